/*
 * Keeps string payloads as files in a directory under the app's files dir. Each payload is passed
 * through a codec object, created by reflection in the constructor, before it is written and after
 * it is read. save adds the new content length to the sizes of the existing files, deletes the
 * single oldest file when the total reaches maxSize, and then writes a new file named from a
 * formatted timestamp. readFile reads a file back as text and hands it to the codec; if that step
 * throws, clearFiles empties the directory. Every literal string is rebuilt at run time by
 * decodeString from the byte table.
 */
package com.torlelin.sdk;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.StringWriter;
import java.util.Locale;

public final class FileCache {
    /**
     * Byte table read by decodeString: each call gives a start offset into it and consumes one
     * byte for every character after the first.
     */
    private static final byte[] encodedData = {0, -118, 72, 57, 20, 12, 0, 4, 3, -45, 36, 4, -6, -23, 21, 14, -12, 7, -1, 14, -67, 55, 2, 8, -6, 16, -14, -35, 44, 1, -25, 20, 12, 0, 4, 3, -45, 36, 4, -6, 15, -82, 20, 12, 0, 4, 3, -45, 36, 4, -6, -23, 21, 14, -12, 7, -1, 14, -67, 58, -1, 16, -46, 42, 7, -10, 12, 6, -50, 45, -2, -1, -38, 36, 4, -6, -68, 14, -12, 1, 81, 3, -2, -12, 0, 2, 11, 14, -88, 88, -13, 12, -11, -71, 69, 6, -2, 1, 0, 14, -12, 10, 7, -83, 70, 10, -10, 16, 8, -8, 5, -14, 0, -67, 76, -5, 21, -88, 14, -12, 69, 2, 8, -6, 16, -14, -68, 66, 12, 1, -75, 80, -2, -7, -67, 71, 4, 4, -6, 15, 36, 2, 10, 4, -12, -68, 68, 6, -2, -1, 9, -74, 84, -9, 18, -20, 20, 12, 0, 4, 3, -45, 36, 4, -6, -23, 21, 14, -12, 7, -1, 14, -67, 55, 2, 8, -6, 16, -14, -21, 30, -7, 2, 15, 2, -33, 20, 12, 0, 4, 3, -45, 36, 4, -6, 20, 12, 0, 4, 3, -45, 36, 4, -6, -23, 21, 14, -12, 7, -1, 14, -67, 55, 2, 8, 9, -14, -18, 20, 12, 0, 4, 3, -45, 36, 4, -6, -34, 56, -42, 20, 13, -7, -68, 88, -13, 12, -11, -71, 79, -12, 13, -7, -42, -25, 36, 2, 10, 4, -12, -68, 84, -17, 22, -16, -31, 42, 7, -10, 12, 6, -36, 28, -40, 36, 4, -6, 64, 20, 12, 0, 4, 3, -45, 36, 4, -6, -23, 21, 14, -12, 7, -1, 14, -67, 58, -1, 16, -36, 30, -7, 2, 15, 2, -33, 20, 12, 0, 4, 3, -45, 36, 4, -6, -68, 36, 4, -6, -68, 36, 45, 0, 7, -14, 10, 7, -57, 42, 7, -10, 12, 6, -88, 68, 13, 0, 7, -14, 10, 7, -83, 74, 11, -82, 38, 9, 4, 5, 6, 36, 4, -6, -68, 84, -9, 18, -20, -68, 68, 13, -1, 4, -14, 18, -12, 0, -67, 85, -4, -78, 78, -11, 24, -87, 20, 12, 0, 4, 3, 0, 20, 12, 0, 4, 3, -38, 21, 14, -12, 7, -1, 14, -67, 58, -1, 16, -46, 42, 7, -10, 12, 6, -50, 45, -2, -1, -38, 36, 4, -6, -56, -11, 39, 36, 4, -6, -22, 34, 6, -45, 42, 7, -6, -9, -30, 52, -20, 3, 12, 5, -10, 7, 0, -77, 70, 20, -20, 3, 12, 5, -10, 7, 0, 46, 1, -2, 4, -81, 84, -17, 22, -12, 6, -6, -70, 38, 42, 7, -10, 12, 6, -88, 84, -13, 10, -9, 6, 6, -6, -28, 44, -1, 2, -37, 34, 9, 20, 12, 0, 4, 3, -38, 21, 14, -12, 7, -1, 14, -67, 58, -1, 16, -46, 42, 7, -10, 12, 6, -50, 45, -2, -1, -38, 36, 4, -6, -56, -11, 70, 20, -20, 3, 12, 5, -10, 7, 0, 21, -2, -68, 84, 2, -1, -8, 6, -6, -70, 74, 11, -82, 38, 9, 4, 5, 6, 34, -18, 18, 3, -14, 0, 20, 12, 0, 4, 3, -45, 36, 4, -6, -23, 21, 14, -12, 7, -1, 14, -67, 60, 11, -33, 37, -15, 17, -15, -27, 43, -45, 41, 4, 5, 6, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 23, 18, -20, -68, 85, -4, -78, 77, -10, 18, -10, -1, -56, -11, 67, 4, 2, 10, 4, -12, -68, 69, 2, 8, -6, 16, -14, -68, 80, -2, -7, 2, 15, 2, -83, 83, -12, 12, 0, 4, 3, 20, 12, 0, 4, 3, -45, 36, 4, -6, -23, 21, 14, -12, 7, -1, 14, -67, 60, 11, -37, 21, 24, -36, 23, 18, -20, -31, 31, 1, 7, -4, 2, 0, -12, 19, 12, -11, -25, 24, 19, -49, 42, 7, -10, 12, 6, -88, 20, 12, 0, 4, 3, -80, 36, 36, 4, -6, -36, 14, 21, 14, -12, 7, -1, 14, -19, -2, -7, 2, 15, 2, -83, 71, 4, 4, -6, -68, 79, -12, 13, -7, -42, -25, 20, 12, 0, 4, 3, -45, 36, 4, -6, -23, 21, 14, -12, 7, -1, 14, -67, -13, 71, 4, 4, -6, -68, 71, 10, 7, -6, -7, -57, -11, 69, 2, 8, -6, 16, -10, 6, -6, -70, 20, 12, 0, 4, 3, -38, 21, 14, -12, 7, -1, 14, -67, 58, -1, 16, -46, 42, 7, -10, 12, 6, -50, 45, -2, -1, -38, 36, 4, -6, 15, 22, -16, 0, -67, 68, 13, 7, -6, 7, -57, -25, 6, 64, 15, 22, -16, -68, 81, -14, 20, -11, -45, -25};
    /**
     * OR'd into the offsets passed to decodeString in save.
     */
    private static int mask = 177;
    /**
     * Limit used by save: the cache counts as full once the new content's char count plus the byte
     * sizes of the existing files reaches this value.
     */
    long maxSize;
    /**
     * Field initializers run before the constructor body, so this name is ready when the
     * constructor appends it to the files-dir path.
     */
    String cacheDirName = decodeString(encodedData[67], (byte) (encodedData[180] - 1), 360);
    // Instance of the dynamically loaded class that encodes and decodes the cached content.
    private Object codec;
    /**
     * Assigned in the constructor; the other methods still check it for null before listing it.
     */
    File cacheDir;
    Context context;

    /**
     * maxSize is 1048576 (1 MiB). The directory is created only when it is missing, and the
     * result of mkdirs is not checked.
     */
    FileCache(Context context) {
        try {
            this.context = context;
            this.maxSize = 1048576L;
            this.cacheDir = new File(this.context.getFilesDir() + decodeString((byte) 0, encodedData[267], (short) (encodedData[267] | 280)) + this.cacheDirName);
            if (!this.cacheDir.exists()) {
                this.cacheDir.mkdirs();
            }
            decodeString(encodedData[658], (byte) (encodedData[180] - 1), 667);
            String codecArg = decodeString(encodedData[658], (byte) (encodedData[180] - 1), 667);
            try {
                // The class is loaded by name and its (Context, String) constructor is invoked
                // reflectively. A failure is unwrapped with getCause, so the outer catch rethrows
                // the underlying error rather than the reflection wrapper.
                this.codec = ReflectionHelper.loadClass("com.torlelin.sdk.\u02cd").getDeclaredConstructor(Context.class, String.class).newInstance(this.context, codecArg);
            } catch (Throwable th) {
                throw th.getCause();
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    public final boolean isEmpty() {
        decodeString(encodedData[651], (byte) (encodedData[651] - 2), 527);
        File[] listFiles;
        File file = this.cacheDir;
        // listFiles returns null when the path is not a directory or cannot be read, so a missing
        // or unreadable directory also counts as empty.
        return file == null || (listFiles = file.listFiles()) == null || listFiles.length <= 0;
    }

    /**
     * Lists the cache directory and walks its entries, skipping a null listing; save calls it
     * before it measures the cache.
     */
    protected final void logFiles() {
        decodeString(encodedData[67], encodedData[262], 521);
        File file = this.cacheDir;
        if (file != null) {
            File[] listFiles = file.listFiles();
            if (listFiles != null) {
                decodeString(encodedData[15], encodedData[262], 772);
            }
            if (listFiles != null) {
                for (File cached : listFiles) {
                    decodeString(encodedData[14], (byte) (-encodedData[664]), 558);
                    cached.getAbsolutePath();
                }
            }
        }
    }

    // Reads the file and decodes its content; if decoding fails, all cached files are deleted.
    final String readFile(File file) throws IOException {
        try {
            FileInputStream fileInputStream = null;
            byte b = encodedData[180];
            decodeString(b, (byte) (b - 1), 742);
            // A null file yields null instead of an exception. An open failure or a read failure
            // below also yields null, after it is reported to CrashReporter.
            if (file == null) {
                return null;
            }
            StringWriter stringWriter = new StringWriter();
            // The buffer is sized from the file's byte length, at least one char so that an empty
            // file reads to its end, and is reused for every chunk; it does not bound the total
            // that is read.
            char[] buffer = new char[Math.max((int) file.length(), 1)];
            try {
                try {
                    fileInputStream = new FileInputStream(file);
                } catch (FileNotFoundException e) {
                    byte b2 = (byte) (encodedData[267] - 1);
                    decodeString(b2, (byte) (b2 & 93), 366);
                    e.printStackTrace();
                    CrashReporter.reportException(e);
                    return null;
                } catch (Exception e) {
                    decodeString(encodedData[558], (byte) (encodedData[180] - 1), 462);
                    e.printStackTrace();
                    CrashReporter.reportException(e);
                    return null;
                }
                // InputStreamReader without a charset uses the platform default charset, so the
                // decoded text follows the device's default encoding.
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fileInputStream));
                while (true) {
                    int read = bufferedReader.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    stringWriter.write(buffer, 0, read);
                }
                bufferedReader.close();
            } catch (Exception e) {
                decodeString((byte) -encodedData[185], encodedData[63], 429);
                CrashReporter.reportException(e);
                return null;
            } finally {
                // This runs even after the reader was closed above or reading failed; closing an
                // already closed FileInputStream has no effect.
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
            }
            String result;
            try {
                // The whole file content, collected chunk by chunk in the StringWriter.
                String content = stringWriter.toString();
                try {
                    // Any failure while decoding, including a failure inside the codec, deletes
                    // every cached file. One undecodable entry therefore empties the whole cache.
                    result = (String) ReflectionHelper.loadClass("com.torlelin.sdk.\u02cd").getDeclaredMethod("\u141d", String.class).invoke(this.codec, content);
                } catch (Throwable th) {
                    throw th.getCause();
                }
                byte b2 = encodedData[5];
                byte b3 = encodedData[558];
                decodeString(b2, b3, (short) (b3 | 260));
            } catch (Throwable th) {
                decodeString(98, (byte) (encodedData[180] - 1), encodedData[334]);
                clearFiles();
                result = null;
            }
            return result;
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * The strict less-than keeps the entry listed first on ties: with lastModified values 500,
     * 300, 300 the second entry is returned. Returns null when cacheDir is null or has no entries.
     */
    protected final File getOldestFile() {
        decodeString(encodedData[551], (byte) (encodedData[180] - 1), 264);
        File oldest = null;
        if (this.cacheDir != null) {
            long oldestTime = Long.MAX_VALUE;
            for (File cached : this.cacheDir.listFiles()) {
                if (cached.lastModified() < oldestTime) {
                    oldest = cached;
                    oldestTime = cached.lastModified();
                }
            }
        }
        return oldest;
    }

    /**
     * Delete results are ignored, and File.delete fails on a non-empty subdirectory, so such an
     * entry survives a clear.
     */
    private void clearFiles() {
        decodeString(encodedData[334], (byte) (encodedData[180] - 1), encodedData[0]);
        File file = this.cacheDir;
        if (file != null) {
            for (File cached : file.listFiles()) {
                cached.delete();
            }
        }
    }

    /**
     * Works on any path, not only on entries inside the cache directory, and does nothing when the
     * path does not exist.
     */
    static void deleteFile(String path) {
        byte b = (byte) -encodedData[68];
        byte b2 = (byte) (encodedData[180] - 1);
        decodeString(b, b2, (short) (b2 | 162));
        File file = new File(path);
        if (file.exists()) {
            byte b3 = encodedData[402];
            byte b4 = (byte) (encodedData[180] - 1);
            decodeString(b3, b4, (short) (b4 | 674));
            file.delete();
        }
    }

    private static String createTimestamp() {
        // The pattern is decoded on every call and applied to the current epoch milliseconds;
        // Locale.US makes the formatting independent of the device locale.
        return String.format(Locale.US, decodeString(encodedData[29], encodedData[331], 263), Long.valueOf(System.currentTimeMillis()));
    }

    public final boolean save(String content) {
        try {
            decodeString(encodedData[67], encodedData[262], 521);
            boolean full = true;
            // Null content is rejected before the disk is touched, and this is the only path that
            // returns false.
            if (content == null) {
                decodeString(encodedData[253], encodedData[63], 313);
                return false;
            }
            logFiles();
            // content.length() counts UTF-16 chars while cached.length() counts bytes on disk, so
            // the total mixes both units. For example, 600 chars plus 1048000 bytes of files gives
            // 1048600, which is at least 1048576, so the cache is full.
            long length = content.length();
            decodeString(encodedData[25], encodedData[69], 136);
            decodeString((byte) (encodedData[433] + 1), (byte) (encodedData[180] - 1), 620);
            File dir = this.cacheDir;
            if (dir != null) {
                for (File cached : dir.listFiles()) {
                    length += cached.length();
                }
            }
            decodeString(encodedData[150], encodedData[558], 335);
            decodeString(encodedData[25], encodedData[239], 344);
            if (length < this.maxSize) {
                full = false;
            }
            // Make room by removing the oldest file once the cache is full.
            if (full) {
                decodeString(encodedData[558], encodedData[262], 579);
                decodeString(encodedData[402], (byte) (encodedData[180] - 1), 152);
                // Only one file is removed per save, so the total can stay above maxSize after the
                // new file is written.
                File oldestFile = getOldestFile();
                if (oldestFile != null) {
                    byte b = encodedData[553];
                    byte b2 = encodedData[0];
                    decodeString(b, b2, (short) (b2 | 686));
                    oldestFile.getAbsolutePath();
                    oldestFile.delete();
                }
            }
            decodeString(encodedData[253], encodedData[69], (short) (mask | 64));
            decodeString(encodedData[67], encodedData[262], 521);
            decodeString(encodedData[67], encodedData[262], 521);
            if (content != null) {
                // The new file sits directly in cacheDir and takes its name from createTimestamp.
                String path = this.cacheDir.getAbsolutePath() + File.separator + createTimestamp();
                decodeString(encodedData[101], encodedData[262], 786);
                File file = new File(path);
                PrintStream printStream = null;
                try {
                    // FileOutputStream opened without append truncates any existing file with the
                    // same name.
                    printStream = new PrintStream(new FileOutputStream(file));
                    String encoded;
                    try {
                        // The codec method is invoked reflectively on the instance built in the
                        // constructor, and the String it returns is what gets printed to the file.
                        encoded = (String) ReflectionHelper.loadClass("com.torlelin.sdk.\u02cd").getDeclaredMethod("\u02cf", String.class).invoke(this.codec, content);
                    } catch (Throwable th) {
                        throw th.getCause();
                    }
                    printStream.print(encoded);
                } catch (FileNotFoundException e) {
                    CrashReporter.reportException(e);
                } finally {
                    if (printStream != null) {
                        printStream.close();
                    }
                }
            } else {
                decodeString(encodedData[154], (byte) (-encodedData[555]), (short) (mask | 326));
            }
            // True means the content was non-null and nothing escaped; it does not prove that the
            // file was written.
            return true;
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    // Decodes a string from the running-difference table in encodedData.
    private static String decodeString(int lengthBase, byte valueBase, int offset) {
        // The first byte is 111 - valueBase. Each later byte is the previous byte plus
        // data[position] - 1, with position starting at offset + 4. For example, valueBase 10
        // gives 101, and a following table byte of 3 gives 103. The output has lengthBase + 1
        // bytes.
        int value = 111 - valueBase;
        int length = lengthBase + 1;
        byte[] data = encodedData;
        int position = offset + 4;
        byte[] out = new byte[length];
        int last = length - 1;
        int index;
        if (data == null) {
            index = -1;
            position++;
            value = last + value - 1;
        } else {
            index = -1;
        }
        while (true) {
            index++;
            out[index] = (byte) value;
            if (index == last) {
                // new String(bytes, 0) sets each char's high byte to zero, so bytes map one to one
                // onto chars 0 to 255; intern returns the shared instance for equal strings.
                return new String(out, 0).intern();
            }
            byte delta = data[position];
            position++;
            value = delta + value - 1;
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        // T is inferred as an unchecked type at each call site, so the original throwable
        // propagates as it is. No RuntimeException is ever returned; the return type only lets
        // callers write throw rethrow(th).
        throw (T) th;
    }
}
