/*
 * Uploads cached report files to a server one file at a time. sendPendingReports checks that no
 * send started in the last three seconds, then uploadStoredFile reads the oldest cached file and
 * hands its text to sendReport. sendReport stamps lastUploadTime and queues a ReportRequest on the
 * shared RequestManager with a success and an error listener. On success the file is deleted and,
 * if the cache still holds files, uploadStoredFile runs again, so the cache drains through a chain
 * of responses rather than a loop. Strings are rebuilt at run time by decodeString from
 * encodedStrings, and several call arguments are themselves read from that table.
 */
package com.torlelin.sdk;

import android.content.Context;

import com.torlelin.sdk.volley.Response;
import com.torlelin.sdk.volley.VolleyError;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * Batch upload reports to the servers.
 * 
 */

public final class UploadManager {	
	
	/**
	 * Callers read this table at fixed positions, such as encodedStrings[597], and decodeString
	 * walks it from computed start points. Inserting or removing any entry therefore shifts both
	 * the strings that are built and the arguments taken from it. The array is final, but its
	 * entries can still be changed because it is public.
	 */
	final public static byte[] encodedStrings = new byte[] {
		((byte) 91), ((byte) 0x88), ((byte) 0xFB), ((byte) 53), ((byte) 13), ((byte) 0xF9), ((byte) 39), ((byte) 0xCD), ((byte) 12), ((byte) 0xF0), ((byte) 1), ((byte) 0xF8), ((byte) 56), ((byte) 0xD0), ((byte) 2), ((byte) 7), ((byte) 35), ((byte) 0xCD), ((byte) 0xEC),
		((byte) 0xF4), ((byte) 0), ((byte) 0xFC), ((byte) 0xFD), ((byte) 38), ((byte) 0xEB), ((byte) 0xF2), ((byte) 12), ((byte) 0xF9), ((byte) 1), ((byte) 0xF2), ((byte) 67), ((byte) 0xBA), ((byte) 13), ((byte) 0xF6), ((byte) 9), ((byte) 17), ((byte) 0xEC), ((byte) 0xF4),
		((byte) 0), ((byte) 0xFC), ((byte) 0xFD), ((byte) 83), ((byte) 0xCE), ((byte) 0xDB), ((byte) 15), ((byte) 0xEF), ((byte) 15), ((byte) 68), ((byte) 0xD6), ((byte) 0xD5), ((byte) 82), ((byte) 0xB1), ((byte) 0xFE), ((byte) 0xFA), ((byte) 83), ((byte) 0xDA), ((byte) 0xD7),
		((byte) 0xFC), ((byte) 0xFB), ((byte) 0xFA), ((byte) 76), ((byte) 11), ((byte) 0xAC), ((byte) 3), ((byte) 78), ((byte) 0xBE), ((byte) 0xFC), ((byte) 0xFF), ((byte) 30), ((byte) 0xD6), ((byte) 0xF9), ((byte) 10), ((byte) 0xF4), ((byte) 0xFA),
		((byte) 36), ((byte) 0xE4), ((byte) 27), ((byte) 0xDE), ((byte) 4), ((byte) 0xFC), ((byte) 16), ((byte) 0xF9), ((byte) 1), 
		((byte) 0), ((byte) 26), ((byte) 0xDD), ((byte) 17), ((byte) 0xFF), ((byte) 0xFD), ((byte) 0xF1), ((byte) 0xFF), 
		((byte) 70), ((byte) 0xB8), ((byte) 13), ((byte) 0xF6), ((byte) 9), ((byte) 0xFA), ((byte) 0xFA), ((byte) 6), ((byte) 28), ((byte) 0xD4), ((byte) 1), ((byte) 0xFE), ((byte) 37), ((byte) 0xDE), ((byte) 0xF7), ((byte) 86), ((byte) 0xCE), ((byte) 0xDB), ((byte) 15), ((byte) 0xEF), ((byte) 15), ((byte) 27), ((byte) 0xD5), ((byte) 45),
		((byte) 0xD7), ((byte) 0xFC), ((byte) 0xFB), ((byte) 0xFA), ((byte) 76),((byte) 11), ((byte) 0xA8), ((byte) 21), 
		((byte) 0xF7), ((byte) 0xF4), ((byte) 83), ((byte) 13), ((byte) 0xF9), ((byte) 39), 
		((byte) 0xCD), ((byte) 0xEC), ((byte) 0xF4), ((byte) 0), ((byte) 0xFC), ((byte) 0xFD), ((byte) 38), ((byte) 0xEB), ((byte) 0xF2), ((byte) 12), ((byte) 0xF9), ((byte) 1), ((byte) 0xF2), ((byte) 81), ((byte) 0xDE), ((byte) 0xD4), ((byte) 0xF9), ((byte) 12), ((byte) 3), ((byte) 0xFC), ((byte) 0xEA),
		((byte) 0xEC), ((byte) 0xF4), ((byte) 0), ((byte) 0xFC), ((byte) 0xFD), ((byte) 38), ((byte) 0xEB), ((byte) 0xF2), ((byte) 12), ((byte) 0xF9), ((byte) 1), ((byte) 0xF2), ((byte) 67), ((byte) 0xBB), ((byte) 12), ((byte) 0xF0), ((byte) 1), ((byte) 0xF8), ((byte) 33), ((byte) 0xED), ((byte) 0xF4), ((byte) 11), ((byte) 24), ((byte) 0xE2), ((byte) 7), ((byte) 0xFE), ((byte) 0xF1), ((byte) 0xFE), 
		((byte) 33), ((byte) 0xEC), ((byte) 0xF4), ((byte) 0), ((byte) 0xFC), ((byte) 0xFD), ((byte) 71), ((byte) 11), ((byte) 0xBD), ((byte) 0xFC), ((byte) 0xFE), ((byte) 0xF6), ((byte) 0xFC), ((byte) 12), ((byte) 68), ((byte) 0xAF), ((byte) 10), ((byte) 0xF2), ((byte) 11), ((byte) 0xF6), ((byte) 0xFC), ((byte) 4), ((byte) 7), ((byte) 17), ((byte) 0xED), ((byte) 0xF6), ((byte) 9), ((byte) 17), ((byte) 0xEC), ((byte) 0xF4), ((byte) 0), ((byte) 0xFC), ((byte) 0xFD), ((byte) 0xEB), ((byte) 2), ((byte) 0xF2), 
		((byte) 12), ((byte) 68), ((byte) 0xBE), ((byte) 0xEE), ((byte) 12), ((byte) 68), ((byte) 0xB1), ((byte) 0xFE), ((byte) 78), ((byte) 0xAC), ((byte) 17), ((byte) 0xEA), ((byte) 16), ((byte) 0), ((byte) 67), ((byte) 0xAD), ((byte) 12), ((byte) 0xF4), ((byte) 0), ((byte) 0xFC), ((byte) 0xFD), ((byte) 0), ((byte) 0), ((byte) 39), ((byte) 0xE4), ((byte) 0xF7), ((byte) 0xFC), ((byte) 0xF6), ((byte) 2), ((byte) 12), ((byte) 56), 
		((byte) 0xB8), ((byte) 13), ((byte) 0xF6), ((byte) 9), ((byte) 0xFA), ((byte) 0xFA), ((byte) 6), ((byte) 28), ((byte) 0xD4), ((byte) 1), ((byte) 0xFE), ((byte) 37), ((byte) 0xDE), ((byte) 0xF7), ((byte) 86), ((byte) 0xFF), ((byte) 0xBD), ((byte) 0xFC), ((byte) 0xFE), ((byte) 0xF6), ((byte) 0xFC), ((byte) 12), ((byte) 68), ((byte) 0xBE), ((byte) 0xFC), ((byte) 0xFF), ((byte) 30), ((byte) 0xD6), ((byte) 0xF9), ((byte) 10), ((byte) 0xF4), ((byte) 0xFA), ((byte) 36), ((byte) 0xE4), ((byte) 27), ((byte) 0xDE), ((byte) 4), ((byte) 0xFC), ((byte) 16), ((byte) 0xF9), ((byte) 1), ((byte) 68), ((byte) 0xD6), ((byte) 0xF9), ((byte) 10), ((byte) 0xF4), ((byte) 0xFA), ((byte) 88), ((byte) 0xAB), ((byte) 4), ((byte) 78), ((byte) 0xAC), ((byte) 17), ((byte) 0xEA), ((byte) 16), ((byte) 42), ((byte) 25), ((byte) 0xAC), ((byte) 13), ((byte) 0xF6), ((byte) 9), ((byte) 0xFA), ((byte) 0xFA), ((byte) 6), ((byte) 28), ((byte) 0xD4), ((byte) 1), ((byte) 0xFE), ((byte) 37), ((byte) 0xDE), ((byte) 0xF7), ((byte) 86), ((byte) 0xEC), ((byte) 0xF4), ((byte) 0), ((byte) 0xFC), ((byte) 0xFD), ((byte) 38), ((byte) 0xEB), ((byte) 0xF2), ((byte) 12), ((byte) 0xF9), ((byte) 1), ((byte) 0xF2), ((byte) 67), ((byte) 0xBB), ((byte) 12), ((byte) 0xF0), ((byte) 1), ((byte) 0xF8), ((byte) 33), ((byte) 0xED), ((byte) 0xF4), ((byte) 11), ((byte) 24), ((byte) 0xE2), ((byte) 7), ((byte) 0xFE), ((byte) 0xF1), ((byte) 0xFE), 
			((byte) 33), ((byte) 0xEC), ((byte) 0xF4), ((byte) 0), ((byte) 0xFC), ((byte) 0xFD), ((byte) 0), ((byte) 26), ((byte) 0xDD), ((byte) 17), ((byte) 0xFF), ((byte) 0xFD), ((byte) 0xF1), ((byte) 0xFF), 
			((byte) 70), ((byte) 0xB8), ((byte) 13), ((byte) 0xF6), ((byte) 9), ((byte) 0xFA), ((byte) 0xFA), ((byte) 6), ((byte) 28), ((byte) 0xD4), ((byte) 1), ((byte) 0xFE), ((byte) 37), ((byte) 0xDE), ((byte) 0xF7), ((byte) 86), ((byte) 0xFF), ((byte) 0xAD), ((byte) 12), ((byte) 0xF1), ((byte) 0xFD), ((byte) 8), ((byte) 0xF7), ((byte) 57), ((byte) 25), ((byte) 0), ((byte) 26), ((byte) 0xDD), ((byte) 17), ((byte) 0xFF), ((byte) 0xFD), ((byte) 0xF1), ((byte) 0xFF), 
			((byte) 70), ((byte) 0xB8), ((byte) 13), ((byte) 0xF6), ((byte) 9), ((byte) 0xFA), ((byte) 0xFA), ((byte) 6), ((byte) 28), ((byte) 0xD4), ((byte) 1), ((byte) 0xFE), ((byte) 37), ((byte) 0xDE), ((byte) 0xF7), ((byte) 86), ((byte) 0xCE), ((byte) 0xDB), ((byte) 15), ((byte) 0xEF), ((byte) 15), ((byte) 68), ((byte) 0xD6), ((byte) 0xD5), ((byte) 82), ((byte) 0xB1), ((byte) 0xFE), ((byte) 0xFA), ((byte) 83), ((byte) 0xDA), ((byte) 0xD7),
			((byte) 0xFC), ((byte) 0xFB), ((byte) 0xFA), ((byte) 76),((byte) 11), ((byte) 0xBD), ((byte) 0xFC), ((byte) 0xFE), ((byte) 0xF6), ((byte) 0xFC), ((byte) 12), ((byte) 68), ((byte) 0xAD), ((byte) 12), ((byte) 0xF0), ((byte) 1), ((byte) 0xF8), ((byte) 33), ((byte) 0xED), ((byte) 0xF4), ((byte) 11), ((byte) 24), ((byte) 0xE2), ((byte) 7), ((byte) 0xFE), ((byte) 0xF1), ((byte) 0xFE), 
			((byte) 33), ((byte) 0xEC), ((byte) 0xF4), ((byte) 0), ((byte) 0xFC), ((byte) 0xFD), ((byte) 0xE2), ((byte) 7), ((byte) 0xFE), ((byte) 0xF1), ((byte) 0xFE), 
			((byte) 83), ((byte) 0xAD), ((byte) 12), ((byte) 0xF5), ((byte) 0xFC), ((byte) 0xFD), 
			((byte) 83), ((byte) 0xA8), ((byte) 0xD), ((byte) 0xF4), ((byte) 0xB), ((byte) 71), ((byte) 0xB1), ((byte) 0xC), ((byte) 0xF3), ((byte) 7), ((byte) 42), ((byte) 25), ((byte) 0), ((byte) 26), ((byte) 0xDD), ((byte) 17), ((byte) 0xFF), ((byte) 0xFD), ((byte) 0xF1), ((byte) 0xFF), 
			((byte) 70), ((byte) 0xB8), ((byte) 13), ((byte) 0xF6), ((byte) 9), ((byte) 0xFA), ((byte) 0xFA), ((byte) 6), ((byte) 28), ((byte) 0xD4), ((byte) 1), ((byte) 0xFE), ((byte) 37), ((byte) 0xDE), ((byte) 0xF7), ((byte) 86), ((byte) 0xBB), ((byte) 0xFE), ((byte) 0xF8), ((byte) 0xF7), ((byte) 14), ((byte) 18), ((byte) 0xEC), ((byte) 0xF4), ((byte) 0), ((byte) 0xFC), ((byte) 0xFD), ((byte) 45), ((byte) 0xDC), ((byte) 0xFC), ((byte) 6), ((byte) 34), ((byte) 0xC8), ((byte) 42), ((byte) 0xEC), ((byte) 0xF3), ((byte) 7), ((byte) 42), ((byte) 25), ((byte) 13), ((byte) 0xF9), ((byte) 39), 
			((byte) 0xCC), ((byte) 0xED), ((byte) 0xF6), ((byte) 9), ((byte) 67), ((byte) 0xAD), ((byte) 12), ((byte) 0xF4), ((byte) 0), ((byte) 0xFC), ((byte) 0xFD), ((byte) 83), ((byte) 0xCD), ((byte) 0xEC), ((byte) 3), ((byte) 0xF4), ((byte) 61), ((byte) 0xFF), ((byte) 0xFF), ((byte) 0xFF), ((byte) 0xDE), ((byte) 18), ((byte) 0xEE), ((byte) 0xFD), ((byte) 14), ((byte) 0), ((byte) 13), ((byte) 0xF9), ((byte) 39), ((byte) 0xCD), ((byte) 0xEC), ((byte) 0xF4), ((byte) 0), ((byte) 0xFC), ((byte) 0xFD), ((byte) 38), ((byte) 0xEB), ((byte) 0xF2), ((byte) 12), ((byte) 0xF9), ((byte) 1), ((byte) 0xF2), ((byte) 67), ((byte) 0xBA), ((byte) 13), ((byte) 0xF6), ((byte) 9), ((byte) 17), ((byte) 0xEC), ((byte) 0xF4), 
			((byte) 0), ((byte) 0xFC), ((byte) 0xFD), ((byte) 69), ((byte) 0xBA), ((byte) 13), ((byte) 0xF6), ((byte) 9), ((byte) 0xFA), ((byte) 0xFA), ((byte) 6), ((byte) 28), ((byte) 0xD4), ((byte) 1), ((byte) 0xFE), ((byte) 37), ((byte) 0xDE), ((byte) 0xF7), ((byte) 74), ((byte) 11), ((byte) 0xAC), ((byte) 3), ((byte) 78), ((byte) 0xBE), ((byte) 0xFC), ((byte) 0xFF), ((byte) 67), ((byte) 0xBA), ((byte) 0xF6), ((byte) 0xF9), ((byte) 0xFA), ((byte) 4), ((byte) 0xFA), ((byte) 88), ((byte) 0xAB), ((byte) 4), ((byte) 78), ((byte) 0xBE), ((byte) 64), ((byte) 0xB9), ((byte) 0xFC), ((byte) 0xFC), ((byte) 6), ((byte) 68), ((byte) 0xED), ((byte) 13), ((byte) 0xF9), ((byte) 39), ((byte) 0xCD), ((byte) 0xEC), ((byte) 0xF4), ((byte) 0), ((byte) 0xFC), ((byte) 0xFD), ((byte) 38), ((byte) 0xEB), ((byte) 0xF2), ((byte) 12), ((byte) 0xF9), ((byte) 1), ((byte) 0xF2), ((byte) 67), ((byte) 0xBD), ((byte) 10), ((byte) 0xF2), ((byte) 11), ((byte) 0xF6), ((byte) 0xFC), ((byte) 4), ((byte) 25), ((byte) 0xED), ((byte) 0xF6), ((byte) 9), ((byte) 17), ((byte) 0xEC), ((byte) 0xF4), ((byte) 0), ((byte) 0xFC), ((byte) 0xFD), ((byte) 69), ((byte) 0xBA), ((byte) 13), ((byte) 0xF6), ((byte) 9), ((byte) 0xFA), ((byte) 0xFA), ((byte) 6), ((byte) 28), ((byte) 0xD4), ((byte) 1), ((byte) 0xFE), ((byte) 37), ((byte) 0xDE), ((byte) 0xF7), ((byte) 74), ((byte) 11), ((byte) 0xCC), ((byte) 0xED), ((byte) 0xF6), ((byte) 9), ((byte) 0xFA), ((byte) 0xFA), ((byte) 6), ((byte) 70), ((byte) 13), ((byte) 0xF9), ((byte) 39), ((byte) 0xCD), ((byte) 0xEC), ((byte) 0xF4), ((byte) 0), ((byte) 0xFC), ((byte) 0xFD), ((byte) 38), ((byte) 0xEB), ((byte) 0xF2), ((byte) 12), ((byte) 0xF9), ((byte) 1), ((byte) 0xF2), ((byte) 81), ((byte) 0xD6), ((byte) 0xFA), ((byte) 13), ((byte) 0xF9), ((byte) 39), ((byte) 0xCD), ((byte) 0xEC), ((byte) 0xF4), ((byte) 0), ((byte) 0xFC), ((byte) 0xFD), ((byte) 38), ((byte) 0xEB), ((byte) 0xF2), ((byte) 12), ((byte) 0xF9), ((byte) 1), ((byte) 0xF2), ((byte) 81), ((byte) 0xBE), ((byte) 0xFE), ((byte) 0xF2), ((byte) 0xF9), ((byte) 0), ((byte) 83), ((byte) 0xAB), ((byte) 4), ((byte) 64), ((byte) 0xFF), ((byte) 0xFF), ((byte) 0xEC), ((byte) 0xF4), ((byte) 0), ((byte) 0xFC), ((byte) 0xFD), ((byte) 38), ((byte) 0xEB), ((byte) 0xF2), ((byte) 12), ((byte) 0xF9), ((byte) 1), ((byte) 0xF2), ((byte) 67), ((byte) 0xBB), ((byte) 12), ((byte) 0xF0), ((byte) 1), ((byte) 0xF8), ((byte) 33), ((byte) 0xED), ((byte) 0xF4), ((byte) 11), ((byte) 24), ((byte) 0xE2), ((byte) 7), ((byte) 0xFE), ((byte) 0xF1), ((byte) 0xFE), 
			((byte) 33), ((byte) 0xEC), ((byte) 0xF4), ((byte) 0), ((byte) 0xFC), ((byte) 0xFD), ((byte) 71), ((byte) 11), ((byte) 0xBD), ((byte) 0xFC), ((byte) 0xFE), ((byte) 0xF6), ((byte) 0xFC), ((byte) 12), ((byte) 68), ((byte) 0xB8), ((byte) 1), ((byte) 0xF0), ((byte) 46), ((byte) 0xD6), ((byte) 0xF9), ((byte) 10), ((byte) 0xF4), ((byte) 0xFA), ((byte) 50), ((byte) 0xD3), ((byte) 2), ((byte) 1), ((byte) 38), ((byte) 0xDC), ((byte) 0xFC), ((byte) 6), ((byte) 13), ((byte) 0xF9), ((byte) 39), ((byte) 0xCD), ((byte) 0xEC), ((byte) 0xF4), ((byte) 0), ((byte) 0xFC), ((byte) 0xFD), ((byte) 38), ((byte) 0xEB), ((byte) 0xF2), ((byte) 12), ((byte) 0xF9), ((byte) 1), ((byte) 0xF2), ((byte) 67), ((byte) 0xBD), ((byte) 10), ((byte) 0xF2), ((byte) 11), ((byte) 0xF6), ((byte) 0xFC), ((byte) 4), ((byte) 25), ((byte) 0xED), ((byte) 0xF6), ((byte) 9), ((byte) 17), ((byte) 0xEC), ((byte) 0xF4), ((byte) 0), ((byte) 0xFC), ((byte) 0xFD), ((byte) 83), ((byte) 0xCD), ((byte) 2), ((byte) 0xFF), ((byte) 12), ((byte) 0xF6), ((byte) 0xF9), ((byte) 7), ((byte) 0xF2), ((byte) 88), ((byte) 0xBD), ((byte) 0xEC), ((byte) 1), ((byte) 0xF9), ((byte) 76), ((byte) 11), ((byte) 0xB6), ((byte) 1), ((byte) 0xF8), ((byte) 0xFE), ((byte) 0xFC), ((byte) 12), ((byte) 13), ((byte) 0xF9), ((byte) 39), ((byte) 0xCD), ((byte) 0xEC), ((byte) 0xF4), ((byte) 0), ((byte) 0xFC), ((byte) 0xFD), ((byte) 38), ((byte) 0xEB), ((byte) 0xF2), ((byte) 12), ((byte) 0xF9), ((byte) 1), ((byte) 0xF2), ((byte) 67), ((byte) 0xBA), ((byte) 13), ((byte) 0xF6), ((byte) 9), ((byte) 17), ((byte) 0xEC), ((byte) 0xF4), ((byte) 0), ((byte) 0xFC), ((byte) 0xFD), ((byte) 83), ((byte) 0xCE), ((byte) 0xDB), ((byte) 15), ((byte) 0xEF), ((byte) 15), ((byte) 27), ((byte) 0xD5), ((byte) 45),
			((byte) 0xD7), ((byte) 0xFC), ((byte) 0xFB), ((byte) 0xFA), ((byte) 76),((byte) 11), ((byte) 0xAC), ((byte) 3), ((byte) 78), ((byte) 0xAF), ((byte) 10), ((byte) 0xF2), ((byte) 11), ((byte) 0xF6), ((byte) 0xFC), ((byte) 4), ((byte) 7), ((byte) 17), ((byte) 0xED), ((byte) 0xF6), ((byte) 9), ((byte) 17), ((byte) 0xEC), ((byte) 0xF4), ((byte) 0), ((byte) 0xFC), ((byte) 0xFD)
	};
	/**
	 * mask is public, static and not final, and it is OR'd into many decodeString arguments, so
	 * changing it alters every such call. With mask 10, mask | 48 gives 58 and mask | 21 gives 31.
	 */
	public static int mask = 10;
	/**
	 * Holds CommsConfigManager.endpointUrl and is passed as the first ReportRequest argument.
	 */
	public String endpointUrl;
	/**
	 * Set only in sendReport and read only by wasUploadedRecently. It stays null until the first
	 * send, which is what lets the first sendPendingReports call go through.
	 */
	Date lastUploadTime;
	Context context;
	/**
	 * Shared by both listeners through their owner field, so a save or delete from a callback acts
	 * on the same cache that uploadStoredFile reads.
	 */
	public FileCache storage = null;
	
	/* encoded table of the success listener */
	private static final byte[] responseStrings = new byte[] {
		((byte) 112), ((byte) 0xC7), ((byte) 47), ((byte) 0xA0), ((byte) 20), ((byte) 11), ((byte) 0xF8), ((byte) 0xBE), ((byte) 84), ((byte) 0xF5), ((byte) 13), ((byte) 1), ((byte) 5), ((byte) 4), ((byte) 0xAE), ((byte) 85),
		((byte) 4), ((byte) 0xF0), ((byte) 2), ((byte) 4), ((byte) 16), ((byte) 2), ((byte) 0xF4), ((byte) 3), ((byte) 17), ((byte) 0xF9), ((byte) 2), ((byte) 15), ((byte) 0xAA)
	};
	private static int responseKeyOffset = 103;
	
	/* encoded table of the error listener */
	private static final byte[] errorStrings = new byte[] {
		((byte) 8), ((byte) 81), ((byte) 0xF0), ((byte) 0x82), ((byte) 19), ((byte) 10), ((byte) 0xF7), ((byte) 0xBD), ((byte) 83), ((byte) 0xF4), ((byte) 12), ((byte) 0), ((byte) 4), ((byte) 3), ((byte) 0xAD), ((byte) 39),
		((byte) 28), ((byte) 9), ((byte) 4), ((byte) 0xB6)
	};
	private static int errorKeyOffset = 173;
	
	
	public UploadManager(final Context context){		
		this.context = context;
		// Only the reference held at construction time is copied, so reassigning
		// CommsConfigManager.endpointUrl later does not affect this instance.
		this.endpointUrl = CommsConfigManager.endpointUrl;
		// Each UploadManager makes its own FileCache over the given context.
		storage = new FileCache(this.context);
	}
	
	
	/**
	 * Returns a boxed Boolean, which sendPendingReports unboxes in its condition.
	 */
	public final Boolean wasUploadedRecently() {
		final Date lastTime = this.lastUploadTime;
		
		// Before any send there is no time to compare, so the call counts as not recent.
		if (lastTime == null) {
			return false;
		}
		final long lastReportTimeMillis = lastTime.getTime();
		final long checkTime = (new Date()).getTime();
		
		// The test is strictly greater than 3000 ms. If the last send was at t, a check at t+3000
		// still returns true and one at t+3001 returns false. If the wall clock is set back, the
		// difference goes negative and the result is true.
		if (checkTime - lastReportTimeMillis > 3000) {
			return false;
		}
		
		return true;
	}
	
	
	/* batch function is below */
	final public void sendPendingReports() {
		// The arguments are computed from table entries at call time, so they depend on
		// encodedStrings staying unchanged.
		decodeString((short)297, (byte)(encodedStrings[597] - 1), encodedStrings[99]);
		
		// When the gate is open, the files are logged before the upload starts. Inside the
		// three-second window the call does nothing beyond the decode in the else branch.
		if (!wasUploadedRecently()) {
			storage.logFiles();  
			uploadStoredFile();
		} else { 
			decodeString(encodedStrings[122], (byte)(mask | 48), (byte)-encodedStrings[100]);
		}
	}
	
	
	/* step 1 of batch function */
	final public void uploadStoredFile(){
		// uploadStoredFile does not check wasUploadedRecently, so the success listener can chain
		// into it straight after a send without being blocked by the three-second window.
		decodeString((short)529, encodedStrings[114], (byte)(encodedStrings[68] - 1));
		
		// Only one file is taken per call. Any further files are reached through the success
		// listener.
		final File file = storage.getOldestFile();
		
		// A null file means the cache has nothing to send, and only the else branch runs.
		if (file != null){
			decodeString((short)390, encodedStrings[12], (byte) (encodedStrings[12] & 224));
			file.getAbsolutePath();
			
			try{
				decodeString((short)116, (byte)-encodedStrings[169], (byte)(encodedStrings[68] - 1));
				// If data is null, nothing is sent and the unreadable file is removed, so that the
				// next upload picks the next file.
				final String data = storage.readFile(file);
				
				// A non-null result is sent together with its path, so that the success listener
				// can delete exactly this file afterwards.
				if (data != null){
					final String filePath = file.getAbsolutePath();
					decodeString((short)696, encodedStrings[508], (byte)(encodedStrings[68] - 1));
					
					sendReport(data, filePath);
				} else {
					FileCache.deleteFile(file.getAbsolutePath());
				}
			} catch (final IOException e)  {
				// If reading fails with IOException, the exception is reported and the file is
				// left in place. It stays the oldest file and will be tried again on the next
				// pass.
				CrashReporter.reportException(e);
			}

		} else {
			decodeString((short)(mask | 625), (byte)(encodedStrings[3] + 1), encodedStrings[76]);
		}
	}
	
	/* step 2 of batch function */
	final public void sendReport(final String payload, final String filePath){
		// lastUploadTime is set before the request is queued, not when a response arrives. The
		// three-second window therefore runs from the start of the send.
		decodeString(encodedStrings[12], (byte)-encodedStrings[100], (byte)(mask | 21));
		
		lastUploadTime = new Date();
		
		/* send to server */
		final byte requestShift = (byte) -encodedStrings[18];
		decodeString((short)(mask | 212), requestShift, (byte)(requestShift | 11));
		
		final RequestManager requestManager = RequestManager.getInstance();
		
		// The URL, the payload and both listeners are fixed when the request is built. Because the
		// listeners capture filePath and payload, each callback acts on the report it was created
		// for.
		final ReportRequest request = new ReportRequest(this.endpointUrl, 
								    payload, 
								    new Response.Listener(){
										// Captures the enclosing instance so that the callback can
										// reach storage and restart the upload chain.
										final UploadManager owner = UploadManager.this;
										
						                @Override
						                public final void onResponse(final Object obj) {
						                	
						                	/* decode this listener's own string, the result is not used */
						                	final byte shift = (byte) (responseStrings[11] - 1);
						                	// The values come from a single table entry. The
						                	// buffer length is shift*2+26, the first value is
						                	// shift*2+83, and reading starts at index 3-shift*2.
						                	final int length = shift * 2 + 26;
						                	int value = shift * 2 + 83;
						                	int index = 3 - shift * 2;
						                	final byte[] table = responseStrings;
						                	final byte[] decoded = new byte[length];
						                	final int last = length - 1;
						                	int position = 0;
						                	if (table == null) {
						                		value = last + index - 2;
						                	}
						                	while (true) {
						                		// The index moves forward before the next value is
						                		// computed. Each later value is the previous one
						                		// plus the table entry minus 2, so an entry of 5
						                		// raises it by 3. Every index reached must lie
						                		// inside responseStrings, or
						                		// ArrayIndexOutOfBoundsException is thrown on the
						                		// callback thread.
						                		index++;
						                		decoded[position] = (byte) value;
						                		if (position == last) {
						                			break;
						                		}
						                		position++;
						                		value = table[index] + value - 2;
						                	}
						                	new String(decoded, 0).intern();
						                	
						                	decodeString((short)(mask | 485), encodedStrings[776], encodedStrings[20]); 

						                	/* Delete old copy */
						                	if (filePath != null) {
						                		// With mask 10 this is 367, and 367 & 176 gives 32
						                		// for the second argument.
						                		final short deleteCode = (short)(mask | 357);
						                		decodeString(deleteCode, (byte)(deleteCode & 176), encodedStrings[20]);
						                		FileCache.deleteFile(filePath);  									
									   		}
						                	
						                	/* Check for additional files */
											if (owner.storage.isEmpty()){
												decodeString((short)(mask | 753), encodedStrings[74], encodedStrings[20]);
											} else {
												decodeString((short)(mask | 452), encodedStrings[15], encodedStrings[20]);
												// uploadStoredFile is called before logFiles here,
												// which is the reverse of the order in
												// sendPendingReports.
												owner.uploadStoredFile();	
												owner.storage.logFiles();   
											}
						                }
						            }, 
								    new Response.ErrorListener(){
										// Captures the enclosing instance so that a failed payload
										// can be written to the shared cache.
										final UploadManager owner = UploadManager.this;
										
										@Override
										public final void onErrorResponse(final VolleyError error) {
											/* decode this listener's own string, the result is not used */
											final byte shift = errorStrings[11];
											// This loop is like the success listener's, but it
											// stores a value before moving the index and subtracts
											// 1 per step instead of 2. Its length is 17 - shift*2,
											// so a shift of 8 or more gives a length of zero or
											// less and the array allocation throws.
											int index = 3 - shift * 2;
											final byte[] table = errorStrings;
											int value = 83 - shift * 2;
											final int length = 17 - shift * 2;
											final byte[] decoded = new byte[length];
											final int last = length - 1;
											int position = 0;
											if (table == null) {
												value = value + index - 1;
											}
											while (true) {
												decoded[position] = (byte) value;
												index++;
												if (position == last) {
													break;
												}
												value = table[index] + value - 1;
												position++;
											}
											new String(decoded, 0).intern();
							
											/* fail, store file on disk */
											if (filePath == null) {
												decodeString((short)610, encodedStrings[99], encodedStrings[20]);
												decodeString((short)(mask | 549), (byte)(encodedStrings[782] - 1), encodedStrings[300]);
												owner.storage.save(payload);
											}	
											
											// Runs on every error, whether or not anything was
											// saved.
											owner.storage.logFiles();                                                                    
										}
									});
		// The request is only queued here. lastUploadTime is already set, but the cache does not
		// change until one of the listeners runs.
		requestManager.addRequestWithDefaultTag(request);
	}
	
	
	/*
	 * Decodes a string from the encoded table.
	 */
	public static String decodeString(final short rawOffsetIndex, final short nextOffsetIndex, final int nextRawFirstValue){
		// Each later output value is the previous one minus the table entry minus 1. Entries are
		// signed bytes, so 0xFC counts as -4 and raises the value by 3, while 12 lowers it by 13.
		final int currentOffset = 111 - nextRawFirstValue;
		// nextOffsetIndex sets the output length as 80 - nextOffsetIndex, so 74 gives six values.
		// The length must be at least 1: 80 makes the first store throw
		// ArrayIndexOutOfBoundsException, and anything above 80 throws NegativeArraySizeException.
		final int offsetLength = 80 - nextOffsetIndex;
		// Reading begins one entry after 845 - rawOffsetIndex, because the index is incremented
		// before its first use. For example, rawOffsetIndex 845 reads from index 1 onward. The
		// last index read, 845 - rawOffsetIndex + length - 1, must still lie inside
		// encodedStrings.
		int offsetIndex = 845 - rawOffsetIndex;    	
		byte[] outputBuffer;
		
	  	outputBuffer = new byte[offsetLength];
	  	final byte[] offsetTable = encodedStrings;
	  	
  		int bufferIndex = 0;
  		final int maxBufferIndex = outputBuffer.length - 1;
  		
  		int currentOffsetIndex; 
    	if (offsetTable == null){
    		currentOffsetIndex = -offsetIndex + currentOffset - 1;
    		bufferIndex = 0;
    	} else {
    		currentOffsetIndex = currentOffset;
    		bufferIndex = 0;
    	}

    	while (true){
    		// Only the low 8 bits of each running value are kept when it is stored. The running
    		// value itself keeps its full int range between steps.
    		outputBuffer[bufferIndex] = (byte)currentOffsetIndex;
    		if (bufferIndex == maxBufferIndex){
    			break;
    		}
    		offsetIndex += 1;
    		bufferIndex += 1;
    		currentOffsetIndex = -offsetTable[offsetIndex] + currentOffsetIndex - 1;
    	}
	  	
	    // The deprecated String(byte[], int hibyte) constructor with hibyte 0 maps each byte to
	    // the char with the same unsigned value. intern returns the pooled instance, so equal
	    // results from repeated calls share one String object.
	    return new String(outputBuffer, 0).intern();
	}	
}
