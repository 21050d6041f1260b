package com.valbelix.beidanci.net;

import android.content.Context;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Collections;

/**
 * A synchronous file download on the calling (worker) thread. The data goes to a ".part" file that
 * is renamed to the final name only once complete, so no partial file stays under that name.
 */
public class FileDownloader {
	public interface ProgressCallback {
		void onProgress(int progress);
	}

	/**
	 * Set by cancel and read by the download loop; volatile so a write from another thread is
	 * seen. It is never cleared, so once set, later calls on this instance also return false.
	 */
	volatile boolean cancelled;

	public FileDownloader(Context context) {
	}

	/**
	 * Saves url to dir + fileName, reporting percent 0-100 to cb (may be null) on this thread.
	 * Returns true only when the file is complete; false when cancelled or cut short.
	 */
	public boolean download(String url, Bundle params, ProgressCallback cb, String dir, String fileName) throws IOException {
		File folder = new File(dir);
		folder.mkdirs();
		File target = new File(folder, fileName);
		File part = new File(folder, fileName + ".part");
		HttpURLConnection connection = NetworkUtils.openConnection(url, "GET", params, Collections.<String, String>emptyMap());
		InputStream in = null;
		OutputStream out = null;
		boolean complete = false;
		try {
			int status = connection.getResponseCode();
			// Any status outside 2xx throws before the part file is created, e.g. 206 passes and
			// 404 throws.
			if (status / 100 != 2) {
				throw new IOException("HTTP " + status);
			}
			// -1 when the server sends no length; then no progress is reported and the size check
			// after the loop is skipped.
			long total = connection.getContentLength();
			in = connection.getInputStream();
			out = new FileOutputStream(part);
			byte[] buffer = new byte[8192];
			long done = 0;
			int reported = -1;
			int count;
			while ((count = in.read(buffer)) != -1) {
				if (cancelled) {
					return false;
				}
				out.write(buffer, 0, count);
				done += count;
				if (cb != null && total > 0) {
					// For example 4096 of 8192 bytes gives 50; reported keeps each percent from
					// being sent twice.
					int progress = (int) (done * 100 / total);
					if (progress != reported) {
						reported = progress;
						cb.onProgress(progress);
					}
				}
			}
			// Closed before the rename so every byte is on disk; nulling it keeps the finally
			// block from closing it again.
			out.close();
			out = null;
			// A body shorter than the announced length returns false, and the finally block
			// deletes the part file.
			if (cancelled || (total > 0 && done != total)) {
				return false;
			}
			complete = part.renameTo(target);
			return complete;
		} finally {
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
			connection.disconnect();
			// Only a renamed file survives: cancel, a short body, an exception or a failed rename
			// all delete the part file.
			if (!complete) {
				part.delete();
			}
		}
	}

	/** Makes a running download stop at its next read and delete its partial file. */
	void cancel() {
		cancelled = true;
	}
}
