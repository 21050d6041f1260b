/*
 * Runs the app in Robolectric from its launch intent and saves a picture of each screen it
 * reaches. The backend replacement is started first, shadow external storage is reported as
 * mounted, and the loop then builds the activity named by the current intent. After each build it
 * idles the main looper and takes the activity that screen started as the next intent. It draws
 * the window's decor view into target/screens. The walk ends after five screens or when a screen
 * starts nothing, and the server is stopped in the finally block even if a build throws.
 */
package com.valbelix.beidanci;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import com.valbelix.beidanci.server.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The README's start command (mvn test -Dtest=LaunchApp; left out of the plain test run): starts
 * the app as a launcher would, follows the activities it starts and writes a PNG of each screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

	@Test
	public void launch() throws Exception {
		BackendServer server = BackendServer.start(0);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.valbelix.beidanci");
		File dir = new File("target/screens");
		dir.mkdirs();
		try {
			// The intent is null once a screen starts no other activity, so a launcher screen that
			// opens the main screen, which starts nothing, gives two files: 1-… and 2-…; five is a
			// hard cap against screens that keep starting each other.
			for (int i = 1; intent != null && i <= 5; i++) {
				Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
						.asSubclass(Activity.class);
				Activity activity = Robolectric.buildActivity(type, intent).setup().get();
				// Runs tasks posted up to two seconds ahead, so a screen that starts its successor
				// after a delay has done so before getNextStartedActivity is read.
				ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
				// Read before drawing, because the next pass of the loop builds whatever this
				// screen started.
				intent = shadowOf(activity).getNextStartedActivity();
				File png = new File(dir, i + "-" + type.getSimpleName() + ".png");
				View root = activity.getWindow().getDecorView();
				// A zero-width decor view has nothing to draw from, and Bitmap.createBitmap
				// rejects a zero size, so this case only logs.
				if (root.getWidth() > 0) {
					Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
					root.draw(new Canvas(bitmap));
					try (FileOutputStream out = new FileOutputStream(png)) {
						// PNG is lossless, so the quality value 100 has no effect on the output.
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
					}
					System.out.println("screen: " + png.getAbsolutePath());
				} else {
					System.out.println("screen: " + type.getSimpleName() + " finished before it was shown");
				}
			}
		} finally {
			server.stop();
		}
	}
}
