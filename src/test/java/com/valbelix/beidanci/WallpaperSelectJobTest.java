/*
 * Runs the lock-screen wallpaper flow in Robolectric with native graphics, so saved and shown
 * bitmaps carry real pixels that can be sampled. The select screen starts a gallery pick or a
 * camera capture for a result. The test answers through the shadow activity, then builds the crop
 * screen from the intent that follows. MediaProvider takes the media store authority so that
 * picked uris resolve to a file the test writes. writePicture, waitForOverlay and drag produce a
 * two-colour picture, wait until the crop overlay exists and move it with real touch events.
 */
package com.valbelix.beidanci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.valbelix.beidanci.entity.WallpaperSettings;
import com.valbelix.beidanci.util.AppStartup;
import com.valbelix.beidanci.util.AppUtils;
import com.valbelix.beidanci.util.FileUtil;
import com.valbelix.beidanci.view.CropOverlay;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/** J18: choosing the lock-screen wallpaper (ActivitySelectWallpaper, ActivityCropImage). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperSelectJobTest {
	private Context app;

	/**
	 * The media provider: every image uri resolves to {@link #path}, or to no row while it is
	 * unset; a scanned file (the platform scans a camera's file:// output) is kept in
	 * {@link #scanned} and answered with a media uri.
	 */
	public static class MediaProvider extends ContentProvider {
		/**
		 * Static, so it can be set before the activity queries; while it is null, every query
		 * answers an empty cursor, which the last check uses for a vanished picture.
		 */
		static String path;
		static Uri scanned;

		/**
		 * Answers any method by recording arg as a file uri in scanned and returning a fixed media
		 * uri under EXTRA_STREAM; the camera test reads scanned to learn which temp file the
		 * select screen handed over.
		 */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			scanned = Uri.fromFile(new File(arg));
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "9"));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// DATA, the file path column, is the only column offered, and the uri, projection and
			// selection are all ignored, so every image id maps to the same file.
			MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.ImageColumns.DATA});
			if (path != null) {
				cursor.addRow(new Object[] {path});
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshInstall();
		app = RuntimeEnvironment.getApplication();
		// Both fields are static, so they are cleared here to keep an earlier test's picture or
		// scan from leaking in.
		MediaProvider.path = null;
		MediaProvider.scanned = null;
		// Registered under MediaStore.AUTHORITY so that resolver calls on media uris from the
		// activities land in MediaProvider.
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		// The crop activity keeps a static instance; clearing it makes each test start without
		// one.
		ActivityCropImage.instance = null;
		FileUtil.initStorage();
	}

	/** A picture whose top half is red and bottom half blue. */
	private static File writePicture(String path, int width, int height) throws Exception {
		// Filling blue, then clipping to the top half and filling red, gives for 800 by 1600 red
		// rows 0 to 799 and blue rows 800 to 1599, the 800 the crop checks compare with.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.BLUE);
		canvas.clipRect(0, 0, width, height / 2);
		canvas.drawColor(Color.RED);
		File file = new File(path);
		// Creates the DCIM or temp folder the picture goes into, which a fresh install may lack.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/**
	 * Tries up to 250 times with 20 ms sleeps, about 5 seconds, idling the main looper each round
	 * because the overlay appears only once the image has loaded; the idle after the loop lets its
	 * layout settle.
	 */
	private static CropOverlay waitForOverlay(ActivityCropImage cropper) throws InterruptedException {
		for (int i = 0; i < 250 && cropper.cropView == null; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertNotNull(cropper.cropView);
		ShadowLooper.idleMainLooper();
		return cropper.cropView;
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down and event times are both now, and metaState is 0; x and y are in the view's own
		// pixels.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/**
	 * One down, two moves (halfway, then the full distance) and one up, so the view handles a real
	 * move in steps before the gesture ends; the idle runs any redraw it posts.
	 */
	private static void drag(View view, float x, float y, float dx, float dy) {
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		touch(view, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2);
		touch(view, MotionEvent.ACTION_MOVE, x + dx, y + dy);
		touch(view, MotionEvent.ACTION_UP, x + dx, y + dy);
		ShadowLooper.idleMainLooper();
	}

	private static boolean isRed(int pixel) {
		// Loose thresholds leave room for blending where the image is scaled.
		return Color.red(pixel) > 200 && Color.blue(pixel) < 60;
	}

	@Test
	public void aGalleryPictureCroppedToTheScreenBecomesTheLockScreenWallpaper() throws Exception {
		AppStartup.init(app);
		// A 800 by 1600 picture whose rows 0 to 799 are red.
		MediaProvider.path = writePicture(FileUtil.getRootDir() + "DCIM/picked.png", 800, 1600).getPath();
		ActivitySelectWallpaper select = Robolectric.buildActivity(ActivitySelectWallpaper.class).setup().get();

		select.findViewById(R.id.select_user_wallpaper).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(select).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The id is arbitrary: MediaProvider ignores the uri and answers the file above.
		Uri picked = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");
		shadowOf(select).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));

		ShadowActivity.IntentForResult crop = shadowOf(select).getNextStartedActivityForResult();
		assertEquals(ActivityCropImage.class.getName(), crop.intent.getComponent().getClassName());
		assertEquals(picked, crop.intent.getData());
		// The crop request asks for screen width in output and aspect alike, and a height that is
		// positive and no more than the screen height, with aspectY equal to outputY.
		int outputX = crop.intent.getIntExtra("outputX", 0);
		int outputY = crop.intent.getIntExtra("outputY", 0);
		assertEquals(AppUtils.getScreenWidth(app), crop.intent.getIntExtra("aspectX", 0));
		assertEquals(AppUtils.getScreenWidth(app), outputX);
		assertEquals(outputY, crop.intent.getIntExtra("aspectY", 0));
		assertTrue(outputY > 0 && outputY <= AppUtils.getScreenHeight(app));

		ActivityCropImage cropper = Robolectric.buildActivity(ActivityCropImage.class, crop.intent).setup().get();
		CropOverlay overlay = waitForOverlay(cropper);
		// The first rectangle is centred: it takes in both the red and the blue half.
		assertTrue(overlay.rectF.top < 800 && overlay.rectF.bottom > 800);
		// Dragging its inside far up moves it to the top edge, all red.
		drag(cropper.imageView, overlay.rect.centerX(), overlay.rect.centerY(), 0, -1000);
		// Touch positions come from rect, while rectF is compared with image rows: a 1000 pixel
		// drag up clamps its top at 0, and a bottom under 800 keeps it inside the red half.
		assertEquals(0f, overlay.rectF.top, 0.5f);
		assertTrue(overlay.rectF.bottom < 800);

		cropper.findViewById(R.id.save).performClick();
		assertTrue(cropper.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
		Intent result = shadowOf(cropper).getResultIntent();
		String path = result.getStringExtra("path");
		// The crop is saved under the fixed name user_define_bg in the images directory, and its
		// path comes back as the path extra.
		assertEquals(FileUtil.getImagesDir() + "user_define_bg", path);
		Bitmap saved = BitmapFactory.decodeFile(path);
		assertEquals(outputX, saved.getWidth());
		assertEquals(outputY, saved.getHeight());
		// Sampling the middle column 2 pixels from the top and 3 from the bottom, both red, shows
		// the saved picture comes only from the red half.
		assertTrue(isRed(saved.getPixel(outputX / 2, 2)));
		assertTrue(isRed(saved.getPixel(outputX / 2, outputY - 3)));

		// The crop result is fed back to the select screen, which stores kind 1 with that path.
		shadowOf(select).receiveResult(crop.intent, Activity.RESULT_OK, result);
		WallpaperSettings stored = AppUtils.getWallpaperSettings(app);
		assertEquals(1, stored.kind);
		assertEquals(path, stored.wallpaperPath);

		// The lock screen shows the cropped picture.
		ActivityScreen screen = Robolectric.buildActivity(ActivityScreen.class).create().get();
		// The lock screen's wallpaper view must hold a BitmapDrawable of the output width whose
		// bottom is still red.
		Bitmap shown = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.screen_wallpaper)).getDrawable()).getBitmap();
		assertEquals(outputX, shown.getWidth());
		assertTrue(isRed(shown.getPixel(outputX / 2, outputY - 3)));
	}

	@Test
	public void aCameraShotGoesToTheCropWhichResizesWithinTheImageAndDiscardKeepsTheWallpaper() throws Exception {
		ActivitySelectWallpaper select = Robolectric.buildActivity(ActivitySelectWallpaper.class).setup().get();
		select.findViewById(R.id.select_capture_user_wallpaper).performClick();
		ShadowActivity.IntentForResult capture = shadowOf(select).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		// The camera writes into the temp file, handed to it through the media provider.
		Uri shot = MediaProvider.scanned;
		// The select screen hands the camera a fixed temp file, capture_tmp_file.jpg in the temp
		// directory.
		assertEquals(FileUtil.getTempDir() + "capture_tmp_file.jpg", shot.getPath());
		// A 600 by 600 picture, red in rows 0 to 299, written where the camera would write.
		writePicture(shot.getPath(), 600, 600);
		// The capture result has no data: the select screen crops the file it handed out, so the
		// crop intent's data equals shot.
		shadowOf(select).receiveResult(capture.intent, Activity.RESULT_OK, null);

		ShadowActivity.IntentForResult crop = shadowOf(select).getNextStartedActivityForResult();
		assertEquals(shot, crop.intent.getData());
		ActivityCropImage cropper = Robolectric.buildActivity(ActivityCropImage.class, crop.intent).setup().get();
		CropOverlay overlay = waitForOverlay(cropper);
		// Width over height of the requested crop, screen width divided by outputY, which every
		// resize must keep.
		float aspect = crop.intent.getIntExtra("aspectX", 0) / (float) crop.intent.getIntExtra("aspectY", 0);
		// Pulling the right edge far out grows the rectangle on both sides, keeping the screen's
		// aspect, until it meets the image's top and bottom.
		float width = overlay.rectF.width();
		// Grabs the right edge in view pixels, at mid-height, and pulls it 1000 pixels to the
		// right.
		drag(cropper.imageView, overlay.rect.right, overlay.rect.centerY(), 1000, 0);
		assertTrue(overlay.rectF.width() > width);
		assertEquals(0f, overlay.rectF.top, 0.5f);
		assertEquals(600f, overlay.rectF.bottom, 0.5f);
		assertTrue(overlay.rectF.left >= 0 && overlay.rectF.right <= 600);
		assertEquals(aspect, overlay.rectF.width() / overlay.rectF.height(), 0.01f);
		// Pushing it far in stops at 25 image pixels wide.
		drag(cropper.imageView, overlay.rect.right, overlay.rect.centerY(), -1000, 0);
		// The minimum is 25 image pixels wide, with the height following the aspect: an aspect of
		// 0.5, for example, gives 50.
		assertEquals(25f, overlay.rectF.width(), 0.5f);
		assertEquals(25f / aspect, overlay.rectF.height(), 0.5f);

		cropper.findViewById(R.id.discard).performClick();
		assertTrue(cropper.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cropper).getResultCode());
		shadowOf(select).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
		// Discarding writes no user_define_bg and keeps kind at 2, the value after a fresh
		// install.
		assertFalse(new File(FileUtil.getImagesDir() + "user_define_bg").exists());
		assertEquals(2, AppUtils.getWallpaperSettings(app).kind);

		select.findViewById(R.id.select_system_wallpaper).performClick();
		// The system wallpaper button stores kind 0 at once, with no result round trip.
		assertEquals(0, AppUtils.getWallpaperSettings(app).kind);

		// A picked picture that the media provider has no row for closes the crop screen.
		Intent gone = new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "8"));
		// Id 8 behaves like any other, but path is null here, so the empty cursor makes the crop
		// screen finish during setup.
		assertTrue(Robolectric.buildActivity(ActivityCropImage.class, gone).setup().get().isFinishing());
	}
}
