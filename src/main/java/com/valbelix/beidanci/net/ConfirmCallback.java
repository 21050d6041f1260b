/*
 * Runs HTTP requests and file downloads on a shared pool thread and hands every outcome to the
 * main thread through one Handler. get and post both go through send, which posts onStart, checks
 * connectivity, copies the current headers and delivers either the 2xx body or an HttpError.
 * download drives a FileDownloader and ends with one of onSuccess, onCancel or onFailure.
 * onConfirm cancels the download kept in the downloader field.
 */
package com.valbelix.beidanci.net;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.valbelix.beidanci.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The asynchronous client: requests and downloads run on a pool thread, every callback is posted
 * to the main thread.
 */
public class ConfirmCallback {
	/**
	 * Static, so every instance shares one cached pool that adds threads as needed.
	 */
	private static final ExecutorService executor = Executors.newCachedThreadPool();

	private final Context context;
	/**
	 * Bound to the main looper, so posted callbacks run on the main thread whatever thread posts
	 * them.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Default headers; send copies them per request, so a later addHeader does not change a
	 * request already queued.
	 */
	private final Map<String, String> headers = new HashMap<String, String>();
	/**
	 * Holds only the latest download, so onConfirm reaches only the most recently started one.
	 */
	private FileDownloader downloader;

	public ConfirmCallback(Context context) {
		this.context = context;
	}

	public void addHeader(String name, String value) {
		headers.put(name, value);
	}

	public void get(String url, Bundle params, HttpCallback cb) {
		send(url, "GET", params, cb);
	}

	public void post(String url, Bundle params, HttpCallback cb) {
		send(url, "POST", params, cb);
	}

	/** Saves url to dir + fileName (dir created); the file exists under that name only once complete. */
	public void download(final String url, final Bundle params, final TaskCallback cb, final String dir, final String fileName) {
		// Without a network the failure is still posted, so it arrives on the main thread like
		// every other outcome.
		if (!NetworkUtils.isConnected(context)) {
			final HttpError error = noNetwork();
			handler.post(new Runnable() {
				@Override
				public void run() {
					cb.onFailure(error);
				}
			});
			return;
		}
		final FileDownloader loader = new FileDownloader(context);
		// Set before the task is queued, so onConfirm can cancel even before the first read.
		downloader = loader;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				boolean complete = false;
				Exception failure = null;
				try {
					complete = loader.download(url, params, new FileDownloader.ProgressCallback() {
						@Override
						public void onProgress(final int progress) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									cb.onProgress(progress);
								}
							});
						}
					}, dir, fileName);
				} catch (Exception e) {
					failure = e;
				}
				final boolean success = complete;
				// A false result without an exception is reported as an IOException unless
				// loader.cancelled shows a cancel.
				final Exception error = failure != null ? failure : new IOException("Download incomplete");
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Success is checked first, then cancelled, so a cancel that made the
						// download throw reports onCancel rather than onFailure.
						if (success) {
							cb.onSuccess();
						} else if (loader.cancelled) {
							cb.onCancel();
						} else {
							cb.onFailure(error);
						}
					}
				});
			}
		});
	}

	/** Aborts the running download: its partial file is deleted, then onCancel follows. */
	public void onConfirm() {
		// Sets a flag only; FileDownloader stops at its next read and deletes the .part file, and
		// the callback above then sees cancelled. With no download started, nothing happens.
		if (downloader != null) {
			downloader.cancel();
		}
	}

	private void send(final String url, final String method, final Bundle params, final HttpCallback cb) {
		// Posted before the connectivity check, so the no-network path still gives onStart then
		// onError, in that order on the same queue.
		handler.post(new Runnable() {
			@Override
			public void run() {
				cb.onStart();
			}
		});
		if (!NetworkUtils.isConnected(context)) {
			deliver(cb, null, noNetwork());
			return;
		}
		final Map<String, String> requestHeaders = new HashMap<String, String>(headers);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection connection = NetworkUtils.openConnection(url, method, params, requestHeaders);
					try {
						int status = connection.getResponseCode();
						String body = NetworkUtils.readBody(connection);
						if (status / 100 == 2) {
							deliver(cb, body, null);
						} else {
							// For example a 404 gives code 404, but a body whose JSON error_code
							// is 20506 gives 1007.
							deliver(cb, null, new HttpError(alreadyFollowed(body) ? 1007 : status, "HTTP " + status));
						}
					} finally {
						connection.disconnect();
					}
				} catch (IOException e) {
					// Any I/O failure while connecting, sending or reading becomes code 1002 with
					// the exception text.
					deliver(cb, null, new HttpError(1002, e.toString()));
				}
			}
		});
	}

	private void deliver(final HttpCallback cb, final String body, final HttpError error) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (error == null) {
					cb.onSuccess(body);
				} else {
					cb.onError(error);
				}
			}
		});
	}

	private HttpError noNetwork() {
		return new HttpError(1001, context.getString(R.string.http_error_nonetwork));
	}

	/** Weibo answers a follow of an already followed user with error_code 20506. */
	private static boolean alreadyFollowed(String body) {
		try {
			// optInt gives 0 when error_code is absent, and a non-JSON body such as an HTML page
			// throws, giving false.
			return new JSONObject(body).optInt("error_code") == 20506;
		} catch (JSONException e) {
			return false;
		}
	}
}
