/*
 * Plain holder of five text fields with no behavior of its own.
 */
package com.valbelix.beidanci.entity;

public class TextEntry {
    public String key;
    public String value;
    public String label;
    public String extra;
    public String note;
}
