package com.valbelix.beidanci.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view that shows its bitmap through two matrices: the base matrix fits the bitmap into the
 * view, the supplementary matrix holds the user's zoom and pan on top of it.
 */
public class ImageViewTouchBase extends ImageView {
	/**
	 * The bitmap shown, null when cleared.
	 */
	protected Bitmap displayedBitmap;

	private final Matrix baseMatrix = new Matrix();
	private final Matrix suppMatrix = new Matrix();
	/**
	 * Holds base then supp. getDisplayMatrix returns this same object, so a caller holding it sees
	 * later changes.
	 */
	private final Matrix displayMatrix = new Matrix();
	private final float[] matrixValues = new float[9];
	/**
	 * Bound to the constructing thread's looper, so zoomTo steps run on that thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * Stays 1 until a bitmap is set on a laid-out view, so onScale cannot zoom in before then.
	 */
	private float maxZoom = 1F;
	/**
	 * A setBitmap made before the first layout, run by onLayout once the view has its size.
	 */
	private Runnable pendingLayout;

	public ImageViewTouchBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		// setImageMatrix only takes effect with the MATRIX scale type.
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Cleared before running, since setBitmap stores a new pending call if the width is still
		// zero.
		Runnable r = pendingLayout;
		if (r != null) {
			pendingLayout = null;
			r.run();
		}
		// Refits after every layout so a size change keeps the image fitted. The user's zoom in
		// suppMatrix is kept.
		if (displayedBitmap != null) {
			fitBaseMatrix(displayedBitmap);
			setImageMatrix(getDisplayMatrix());
		}
	}

	/**
	 * Shows the bitmap fitted into the view; resetSupp drops the current zoom and pan. Before the
	 * view is laid out the call waits for onLayout.
	 */
	public void setBitmap(final Bitmap bitmap, final boolean resetSupp) {
		// Width 0 means not laid out yet. Only the last such call survives, because each one
		// replaces pendingLayout.
		if (getWidth() <= 0) {
			pendingLayout = new Runnable() {
				@Override
				public void run() {
					setBitmap(bitmap, resetSupp);
				}
			};
			return;
		}
		if (bitmap != null) {
			fitBaseMatrix(bitmap);
		} else {
			baseMatrix.reset();
		}
		setImageBitmap(bitmap);
		displayedBitmap = bitmap;
		if (resetSupp) {
			suppMatrix.reset();
		}
		setImageMatrix(getDisplayMatrix());
		// Recomputed for each bitmap, and a null bitmap gives 1.
		maxZoom = computeMaxZoom();
	}

	public void clearImage() {
		setBitmap(null, true);
	}

	/**
	 * The user's zoom on top of the fitted size; 1 when not zoomed.
	 */
	public float getScale() {
		suppMatrix.getValues(matrixValues);
		return matrixValues[Matrix.MSCALE_X];
	}

	/**
	 * Centers the image on the chosen axes when it is smaller than the view, otherwise pulls its
	 * edges back to the view's edges.
	 */
	public void center(boolean horizontal, boolean vertical) {
		if (displayedBitmap == null) {
			return;
		}
		RectF rect = new RectF(0, 0, displayedBitmap.getWidth(), displayedBitmap.getHeight());
		getDisplayMatrix().mapRect(rect);

		float deltaX = 0;
		float deltaY = 0;
		if (vertical) {
			int viewHeight = getHeight();
			if (rect.height() < viewHeight) {
				// For example, view 800 and image 600 tall at top 50 give (800 - 600) / 2 - 50 =
				// 50.
				deltaY = (viewHeight - rect.height()) / 2 - rect.top;
			} else if (rect.top > 0) {
				deltaY = -rect.top;
			} else if (rect.bottom < viewHeight) {
				deltaY = viewHeight - rect.bottom;
			}
		}
		if (horizontal) {
			int viewWidth = getWidth();
			if (rect.width() < viewWidth) {
				deltaX = (viewWidth - rect.width()) / 2 - rect.left;
			} else if (rect.left > 0) {
				deltaX = -rect.left;
			} else if (rect.right < viewWidth) {
				deltaX = viewWidth - rect.right;
			}
		}
		onScroll(deltaX, deltaY);
		setImageMatrix(getDisplayMatrix());
	}

	/**
	 * Zooms to the scale around the point, at most to the maximum zoom, then centers.
	 */
	protected void onScale(float scale, float centerX, float centerY) {
		if (scale > maxZoom) {
			scale = maxZoom;
		}
		// A relative factor from the current zoom, so going from 2 to 3 posts 1.5.
		float deltaScale = scale / getScale();
		suppMatrix.postScale(deltaScale, deltaScale, centerX, centerY);
		setImageMatrix(getDisplayMatrix());
		// Recentering after each step keeps the zoomed image from leaving gaps at the view's
		// edges.
		center(true, true);
	}

	/**
	 * Pans the image; the caller applies the matrix afterwards.
	 */
	protected void onScroll(float dx, float dy) {
		suppMatrix.postTranslate(dx, dy);
	}

	/**
	 * Zooms to the scale around the point step by step over durationMs.
	 */
	public void zoomTo(final float scale, final float centerX, final float centerY, final float durationMs) {
		// Linear in scale. From 1 to 3 over 300 ms adds about 0.00667 per ms.
		final float incrementPerMs = (scale - getScale()) / durationMs;
		final float oldScale = getScale();
		final long startTime = System.currentTimeMillis();
		handler.post(new Runnable() {
			@Override
			public void run() {
				long now = System.currentTimeMillis();
				// Clamped so the last step lands exactly on the target, after which posting stops.
				float currentMs = Math.min(durationMs, now - startTime);
				onScale(oldScale + incrementPerMs * currentMs, centerX, centerY);
				if (currentMs < durationMs) {
					handler.post(this);
				}
			}
		});
	}

	private Matrix getDisplayMatrix() {
		displayMatrix.set(baseMatrix);
		// Base first, then supp, so zoom and pan apply in view coordinates after fitting.
		displayMatrix.postConcat(suppMatrix);
		return displayMatrix;
	}

	/**
	 * Fits the bitmap into the view, enlarging it at most twice, and centers it.
	 */
	private void fitBaseMatrix(Bitmap bitmap) {
		float viewWidth = getWidth();
		float viewHeight = getHeight();
		float w = bitmap.getWidth();
		float h = bitmap.getHeight();
		baseMatrix.reset();
		// Smaller of the two fit ratios, each capped at 2. A 400 x 300 bitmap in a 1080 x 1920
		// view gives 2, and 2000 x 1000 in 1000 x 1000 gives 0.5.
		float scale = Math.min(Math.min(viewWidth / w, 2F), Math.min(viewHeight / h, 2F));
		baseMatrix.postScale(scale, scale);
		baseMatrix.postTranslate((viewWidth - w * scale) / 2F, (viewHeight - h * scale) / 2F);
	}

	/**
	 * Four times the ratio of bitmap to view size, so a bitmap as large as the view zooms to 4;
	 * never below 1.
	 */
	private float computeMaxZoom() {
		if (displayedBitmap == null || getWidth() <= 0 || getHeight() <= 0) {
			return 1F;
		}
		float fw = (float) displayedBitmap.getWidth() / getWidth();
		float fh = (float) displayedBitmap.getHeight() / getHeight();
		// For example, a 2000 x 1000 bitmap in a 1000 x 1000 view gives max(2, 1) * 4 = 8.
		return Math.max(1F, Math.max(fw, fh) * 4);
	}
}
