/*
 * Tests a fixed set of file locations. Eight decoded directory strings are each joined to one
 * decoded suffix and checked with File.exists, and isRooted returns true at the first hit. Every
 * string comes from the byte table through decodeString, whose formula differs from the one in
 * FileCache.
 */
package com.torlelin.sdk;

import java.io.File;

public final class RootChecker {
    private static final byte[] encodedData = {64, -111, -83, 2, 63, 1, -11, -4, -20, 3, -67, 68, -27, 2, 0, -68, -3, 48, -8, 14, -24, -55, 56, -2, -17, -7, 6, -66, 68, -27, 2, 0, -68, 63, 1, -11, -4, -20, 3, -67, 63, -20, -58, 68, -27, 2, 0, -68, 63, 1, -11, -4, -20, 3, -67, 46, 2, 0, -68, 50, -10, 3, -2, 2, -23, 0, -6, -59, 48, -8, 14, -24, -55, 56, -2, -17, -7, 6, -66, 48, -8, 14, -24, -55, 56, -2, -17, -7, 6, -66, 46, 2, 0, -68, 63, -22, 2, 0, -68, 63, 1, -11, -4, -20, 3, -67, 46, 2, 0, -68};
    private static int mask = 16;

    RootChecker() {}

    // Returns true if the decoded file name exists in any of the decoded directories.
    public static boolean isRooted() {
        String suffix = decodeString(encodedData[5], encodedData[14], (byte) (-encodedData[6]));
        // The array size must match the loop bound of 8 below.
        String[] paths = new String[8];
        paths[0] = decodeString(encodedData[14], (byte) (-encodedData[7]), (byte) (mask | 73));
        byte b = encodedData[14];
        byte b1 = (byte) (-encodedData[60]);
        paths[1] = decodeString(b, b1, (byte) (b1 | 84));
        paths[2] = decodeString(encodedData[14], (byte) (-encodedData[6]), (byte) (-encodedData[5]));
        byte b2 = encodedData[14];
        byte b3 = (byte) (b2 | 15);
        paths[3] = decodeString(b2, b3, (byte) (b3 - 3));
        paths[4] = decodeString(encodedData[14], encodedData[19], (short) 74);
        byte b4 = encodedData[14];
        byte b5 = encodedData[19];
        paths[5] = decodeString(b4, b5, (byte) (b5 << 1));
        byte b6 = encodedData[14];
        paths[6] = decodeString(b6, (byte) (b6 | 19), (short) 43);
        paths[7] = decodeString(encodedData[14], (byte) (-encodedData[60]), encodedData[4]);
        // The loop stops at the first existing path and returns false only after all eight are
        // checked.
        for (int i = 0; i < 8; i++) {
            String path = paths[i];
            if (new File(path + suffix).exists()) {
                return true;
            }
        }
        return false;
    }

    // Decodes a string from the running-difference table in encodedData.
    private static String decodeString(byte valueBase, int lengthBase, short offset) {
        // The output has lengthBase + 2 bytes. The first byte is valueBase * 68 + 47. position is
        // incremented before each read, so the first table byte used is at offset + 5, and each
        // later byte is that table byte plus the previous byte plus 5.
        int position = offset + 4;
        int length = lengthBase + 2;
        byte[] data = encodedData;
        int value = (valueBase * 68) + 47;
        byte[] out = new byte[length];
        int last = length - 1;
        int index;
        if (data == null) {
            index = 0;
            value = position + last + 5;
        } else {
            index = 0;
        }
        while (true) {
            out[index] = (byte) value;
            position++;
            if (index == last) {
                return new String(out, 0).intern();
            }
            index++;
            value = data[position] + value + 5;
        }
    }
}
