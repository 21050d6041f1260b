package com.valbelix.beidanci;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.robolectric.Robolectric;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Waiting on the net layer's main-looper callbacks, and a download that stalls until released. */
final class NetJobsSupport {

	private NetJobsSupport() {
	}

	/**
	 * Starts the main screen and the ServiceUpdateData start it asks for (null when it asks for
	 * none), then waits until the service has stopped itself.
	 */
	static ServiceUpdateData updateFromMainScreen() throws InterruptedException {
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		Intent start;
		// Starts with other actions are read and dropped. With no UPDATE_SPLASH start the method
		// returns null.
		while ((start = shadowOf(main).getNextStartedService()) != null) {
			if ("com.valbelix.beidanci.action.UPDATE_SPLASH".equals(start.getAction())) {
				ServiceUpdateData service = Robolectric.buildService(ServiceUpdateData.class, start).create().startCommand(0, 1).get();
				// The service must stop itself, or waitFor fails after 10 s.
				waitFor(() -> shadowOf(service).isStoppedBySelf());
				return service;
			}
		}
		return null;
	}

	/** Runs the main looper until condition holds; fails after 10 s. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Wall-clock time, since the net layer's threads run in real time while the looper is
		// idled by hand.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Runs the callbacks that background threads have posted to the main looper.
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			// The sleep gives background threads time to make progress between checks.
			Thread.sleep(20);
		}
	}

	/** The list's child at position, once the list has laid it out. */
	static View row(ListView list, int position) throws InterruptedException {
		waitFor(() -> list.getChildCount() > position);
		return list.getChildAt(position);
	}

	/** Waits until the view shows a bitmap of the given width. */
	static void waitForBitmapWidth(ImageView view, int width) throws InterruptedException {
		waitFor(() -> {
			Drawable d = view.getDrawable();
			return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == width;
		});
	}

	static void wifi(ConnectivityManager cm) {
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/**
	 * Answers one request with the headers and the first 1000 bytes of a body of the given length,
	 * then waits for release() and closes the connection after 1000 more bytes (with a length over
	 * 2000 the body stays short).
	 */
	static final class StalledDownload {
		final CountDownLatch connected = new CountDownLatch(1);
		private final CountDownLatch released = new CountDownLatch(1);
		private final ServerSocket server;
		private final int length;

		StalledDownload(int length) throws Exception {
			this.length = length;
			// Port 0 picks a free port, with a backlog of 1 on loopback only. The socket accepts a
			// single connection.
			server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
			// A daemon thread, so a stalled serve() cannot keep the JVM running.
			Thread thread = new Thread(this::serve, "stalled-download");
			thread.setDaemon(true);
			thread.start();
		}

		String address() {
			return "http://127.0.0.1:" + server.getLocalPort();
		}

		void release() {
			released.countDown();
		}

		private void serve() {
			try (Socket socket = server.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				String line;
				// Reads the request up to the blank line that ends its headers; any request body
				// is not read.
				while ((line = in.readLine()) != null && !line.isEmpty()) {
					// request headers
				}
				OutputStream out = socket.getOutputStream();
				// Content-Length is the given length, but at most 2000 bytes follow. With 3000 the
				// connection closes 1000 bytes short.
				out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/zip\r\nContent-Length: " + length + "\r\n\r\n")
						.getBytes(StandardCharsets.US_ASCII));
				out.write(new byte[1000]);
				out.flush();
				// Counted down only after the first 1000 bytes are flushed, so the test knows the
				// download is under way.
				connected.countDown();
				// Sends the rest after 10 s even without release(), so the thread cannot hang.
				released.await(10, TimeUnit.SECONDS);
				out.write(new byte[1000]);
				out.flush();
			} catch (Exception e) {
				// the test sees the outcome in the app
			} finally {
				try {
					// Closing the server socket ends it after the one connection.
					server.close();
				} catch (Exception e) {
					// closed
				}
			}
		}
	}
}
