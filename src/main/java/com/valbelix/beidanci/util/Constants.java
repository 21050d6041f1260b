/*
 * Option values for unlock counts, daily word counts and steps; a daily count of -1 turns off the
 * fixed daily list.
 */
package com.valbelix.beidanci.util;

public class Constants {
    public static final int[] UNLOCK_COUNTS = {1, 3, 5, 10};
    public static final int[] DAILY_WORD_COUNTS = {10, 30, 50, 100, -1};
    public static final int[] THIRD_STEPS = {1, 2, 4, 8};
}
