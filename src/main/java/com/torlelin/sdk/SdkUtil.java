package com.torlelin.sdk;

import android.os.Build;

import java.lang.reflect.Method;
import java.security.NoSuchAlgorithmException;
import java.sql.Date;
import java.text.SimpleDateFormat;

/**
 * <p>Helper methods for timing, date formatting, version checks and 
 * hexadecimal encoding.</p>
 * <p>The literal strings used here are kept encoded in a table and 
 * decoded at run time.</p>
 */

public final class SdkUtil {
	/**
	 * The constructor is package-private and every member is static, so instances serve no
	 * purpose.
	 */
	SdkUtil() {}
	
	/**
	 * Each decoded string is a start value followed by a run of consecutive entries from this
	 * table. Editing one entry changes every string whose run covers it.
	 */
	private static final byte[] encodedTable = new byte[] {
		((byte) 0x79), ((byte) 0xBF), ((byte) 74), ((byte) 0xF3), ((byte) 0xFE), ((byte) 0xF8), ((byte) 5), ((byte) 22), ((byte) 0xDC), ((byte) 44), ((byte) 12), ((byte) 8), ((byte) 0xF4), ((byte) 20), ((byte) 0xFC), ((byte) 9), ((byte) 7), ((byte) 0xD2), ((byte) 37), ((byte) 7),
		((byte) 0xE9), ((byte) 81), ((byte) 7), ((byte) 7), ((byte) 7), ((byte) 0xAE), ((byte) 47), ((byte) 7), ((byte) 0xF9), ((byte) 58), ((byte) 7), ((byte) 0xD4), ((byte) 64), ((byte) 7), ((byte) 2), ((byte) 0xFB), ((byte) 4),
		((byte) 26), ((byte) 0xF8), ((byte) 12), ((byte) 5), ((byte) 5), ((byte) 21), ((byte) 8), ((byte) 0xFE), ((byte) 28), ((byte) 0xF2), ((byte) 0xD4), ((byte) 76), ((byte) 0xF9), ((byte) 5), ((byte) 25), ((byte) 4), ((byte) 0xFE), ((byte) 18),
		((byte) 12), ((byte) 0xBC), ((byte) 38), ((byte) 31), ((byte) 21), ((byte) 7), ((byte) 0xF5), ((byte) 13), ((byte) 5), ((byte) 0xE6), ((byte) 44), ((byte) 5), ((byte) 5), ((byte) 21), ((byte) 8)
	};
	/**
	 * This is only read as offset >>> 2, which is 40. Changing it moves the start index, the
	 * length and the start value of the first string in computeHex.
	 */
	private static int offset = 160;
	
	
	/**
	 * Get the system nanosecond timer, rounded to seconds.
	 * 
	 * @return The time in seconds.
	 */
	static int currentSeconds(){
		// nanoTime has an arbitrary origin, so the result is only useful as a difference between
		// two calls.
		final long now_nanos = System.nanoTime();
		// Adding half a second before the integer division rounds to the nearest second. For
		// example, 2_600_000_000 ns gives 3.
		final long now_rounded = now_nanos + 500000000;
		// The int cast keeps only the low 32 bits, so very large timer values wrap.
		final int now_seconds = (int)(now_rounded/1000000000);
		return now_seconds;
	}
	
	
	/**
	 * Get the system nanosecond timer, rounded to milliseconds.
	 * 
	 * @return The time in milliseconds
	 */
	static int currentMillis(){
		final long now_nanos = System.nanoTime();
		// Adding half a millisecond rounds to the nearest millisecond. For example, 1_499_999 ns
		// gives 1 and 1_500_000 ns gives 2.
		final long now_rounded = now_nanos + 500000;
		// An int holds only about 24.8 days of milliseconds, so this value wraps and can be
		// negative. Compare results only as short differences.
		final int now_millis = (int)(now_rounded/1000000);
		return now_millis;
	}
	
	
	/**
	 * <p>Format the given time with a date pattern that is 
	 * decoded from the encoded table.</p>
	 * 
	 * @param now	Generate a time string for this date
	 */
	static String formatDate(final long now){
		
		// java.sql.Date extends java.util.Date, so SimpleDateFormat formats every field the
		// pattern asks for, using the default locale and time zone.
		final Date date = new Date(now);
		final byte b = encodedTable[45];
		final byte nextByte = encodedTable[54];
		final String formatString = decodeString(b, nextByte, (byte)(nextByte - 1));
		// SimpleDateFormat is not thread-safe, and a fresh instance per call keeps this method
		// usable from any thread.
		final SimpleDateFormat dateFormat = new SimpleDateFormat(formatString);
		final String result = dateFormat.format(date);
		return result;
	}
	
        
	/**
	 * Compute a value for the source through reflectively resolved 
	 * methods and return its bytes as a hexadecimal string.
	 * 
	 * @param source Compute the value for this string. 
	 * @return Hexadecimal representation of the computed bytes, or an empty string.
	 */
	public static final String computeHex(final String source) throws Throwable {
		String result;

		try {
			String instanceKey;
			// In decodeString, the first argument sets the start index (43 minus it), the second
			// the length (plus one), and the third the first value (117 minus it).
			instanceKey = decodeString((byte) (offset >>> 2), encodedTable[34], (byte)(offset >>> 2));
			
			Object instance = null;
			try {
				// The same class name is decoded before each of the three reflective calls.
				final Class<?> c = Class.forName(decodeString((byte) 0, encodedTable[37], (byte)(-encodedTable[61])));
				final Method method = c.getMethod(decodeString(encodedTable[57], (byte)(encodedTable[15] + 1), (byte)(-encodedTable[46])), String.class);
				instance = method.invoke(null, instanceKey);
			} catch (final Throwable th) {
				// getCause unwraps the exception thrown inside the invoked method. Only a
				// NoSuchAlgorithmException reaches the catch below; anything else propagates to
				// the caller.
				throw th.getCause();
			}
		
			try {
				final Class<?> c = Class.forName(decodeString((byte) 0, encodedTable[37], (byte)(-encodedTable[61])));
				// The instance returned by the first call keeps state across the next two calls,
				// so their order is required.
				final Method method = c.getMethod(decodeString((byte)(encodedTable[15] + 1), encodedTable[6], (byte)(encodedTable[6] - 5)), byte[].class);
				// getBytes uses the platform default charset, so the same source can give
				// different output on different platforms.
				method.invoke(instance, source.getBytes());
			} catch (final Throwable th) {
				throw th.getCause();
			}
			
			byte[] resultBytes;
			try {
				final	Class<?> c = Class.forName(decodeString((byte) 0, encodedTable[37], (byte)(-encodedTable[61])));
				final Method method = c.getMethod(decodeString(encodedTable[6], encodedTable[6], (byte)(encodedTable[54] - 1)), null);
				final Object rawResult = method.invoke(instance, null);
					resultBytes = (byte[])rawResult;
			} catch (final Throwable th) {
				throw th.getCause();
			}

			final StringBuffer hexBuffer = new StringBuffer();
			for (int i = 0; i < resultBytes.length; i++) {
				// Masking with 0xFF stops sign extension. For example, byte -1 becomes "ff", not
				// "ffffffff".
				String hexPart = Integer.toHexString(0xFF & resultBytes[i]);
				// Single-digit values are padded on the left with a decoded prefix, so each byte
				// yields a fixed-width pair.
				while (hexPart.length() < 2) {
					hexPart = decodeString((byte)(encodedTable[15] + 1), (byte)0, (byte)69) + hexPart;
				}
				hexBuffer.append(hexPart);
			}
			result = hexBuffer.toString();
			
		} catch (final NoSuchAlgorithmException e) {
			// On this exception the caller gets an empty string, and the exception is reported
			// first.
			result = "";
			CrashReporter.reportException(e);
		}
		
		return result;
	}
	
	
	/**
	 * Determine if the major Android release version is 5 or higher.
	 * 
	 * @return true for release 5 or later
	 */
	public static boolean isAndroid5OrLater(){
		final String release = Build.VERSION.RELEASE;
		int majorEnd = 0;
		// This collects the leading digits only. For example, "4.4.2" gives "4" and "10" gives
		// "10".
		while (majorEnd < release.length() && Character.isDigit(release.charAt(majorEnd))) {
			majorEnd++;
		}
	    // If the release string does not start with a digit, the substring is empty and parseInt
	    // throws NumberFormatException.
	    if (Integer.parseInt(release.substring(0, majorEnd)) >= 5) {
	    	return true;
	    }
	    return false;
	}
	
	
	/*
	 * Decodes a string from the encoded table.
	 */
	private static String decodeString(final byte rawOffsetIndex, final byte nextOffsetIndex, final byte nextRawFirstValue) {
		// This is the value of the first output byte.
		final int currentOffset = 117 - nextRawFirstValue;
		// This index sits just before the first delta; the loop increments it before each read.
		int offsetIndex = 43 - rawOffsetIndex;
		byte[] outputBuffer;
		
	  	// The output length is nextOffsetIndex + 1. A negative argument below -1 throws
	  	// NegativeArraySizeException.
	  	outputBuffer = new byte[nextOffsetIndex + 1];
	  	final byte[] offsetTable = encodedTable;
	  	
  		int bufferIndex = 0;
  		final int maxBufferIndex = outputBuffer.length - 1;

  		int currentOffsetIndex;
    	// encodedTable is a non-null final field, so only the else branch runs.
    	if (offsetTable == null) {
    		currentOffsetIndex = offsetIndex + currentOffset - 7;
    		bufferIndex = 0;
    	} else {
    		currentOffsetIndex = currentOffset;
    		bufferIndex = 0;
    	}

    	while (true) {
    		outputBuffer[bufferIndex] = (byte) currentOffsetIndex;
    		if (bufferIndex == maxBufferIndex) {
    			break;
    		}
    		offsetIndex += 1;
    		bufferIndex += 1;
    		// Each byte is the previous byte plus the table entry minus 7, truncated to 8 bits.
    		currentOffsetIndex = offsetTable[offsetIndex] + currentOffsetIndex - 7;
    	}
	  	
	    // This constructor builds each char as (0 << 8) | (b & 0xFF), mapping bytes one-to-one
	    // onto chars 0 to 255. intern returns the canonical instance.
	    return new String(outputBuffer, 0).intern();
	}
	
}
