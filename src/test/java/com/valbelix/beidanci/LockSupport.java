package com.valbelix.beidanci;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.valbelix.beidanci.view.CardView;
import com.valbelix.beidanci.view.ScreenView;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Finger drags on the lock screen and the frames that let its cards settle.
 */
final class LockSupport {

	private LockSupport() {
	}

	/** Drags a finger across the window from (x0, y0) to (x1, y1), as fractions of its size. */
	static void drag(ActivityScreen activity, float x0, float y0, float x1, float y1) {
		View root = activity.getWindow().getDecorView();
		int w = root.getWidth();
		int h = root.getHeight();
		long t = SystemClock.uptimeMillis();
		// The decor view must already be laid out, or every point collapses to (0, 0).
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0 * w, y0 * h, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten moves, 10 ms apart. For pageNext each step covers 0.07 of the width.
			root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
					(x0 + (x1 - x0) * i / 10) * w, (y0 + (y1 - y0) * i / 10) * h, 0));
		}
		// The finger lifts at t + 120, 20 ms after the last move.
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x1 * w, y1 * h, 0));
		// One second of frames: the cards settle only when the view is drawn.
		if (!activity.isFinishing()) {
			Canvas canvas = new Canvas(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888));
			// 60 frames of 16 ms, about one second.
			for (int i = 0; i < 60; i++) {
				ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
				root.draw(canvas);
			}
		}
	}

	static void pageNext(ActivityScreen activity) {
		drag(activity, 0.8f, 0.6f, 0.1f, 0.6f);
	}

	/** The card in the middle of the screen. */
	static CardView shownCard(ActivityScreen activity) {
		ScreenView screen = (ScreenView) activity.findViewById(R.id.screen_view);
		for (int i = 0; i < screen.getChildCount(); i++) {
			View child = screen.getChildAt(i);
			// A card whose left edge is 0 is the one in the middle. The result is null when no
			// card is there.
			if (child instanceof CardView && child.getLeft() == 0) {
				return (CardView) child;
			}
		}
		return null;
	}

	/** The word on the card in the middle of the screen. */
	static String shownWord(ActivityScreen activity) {
		CardView card = shownCard(activity);
		return card == null ? null : ((TextView) card.findViewById(R.id.word)).getText().toString();
	}
}
