/*
 * Image view that draws CropOverlay rectangles over a zoomable image and lets the user pick, move
 * and resize them by touch. Each overlay keeps its own copy of the image matrix, so layout, scale
 * and scroll all update that copy and recompute the overlay's rect. Touch handling reads flags on
 * the current ActivityCropImage: touches are ignored while cropping, and in saving mode a tap
 * selects one overlay, dims the rest and hands it to the activity. Otherwise a drag moves or grows
 * the overlay it began on. When a touch is released the image is recentred, and it may zoom to
 * that overlay.
 */
package com.valbelix.beidanci;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.valbelix.beidanci.view.CropOverlay;
import com.valbelix.beidanci.view.ImageViewTouchBase;

import java.util.ArrayList;

class CropImageView extends ImageViewTouchBase {
	ArrayList<CropOverlay> cropRects = new ArrayList<CropOverlay>();
	CropOverlay selectedRect = null;
	float downX, downY;
	/**
	 * Hit code from hitTest at touch down, passed to adjust on every move of the same drag.
	 */
	int dragMode;

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (displayedBitmap != null) {
			for (CropOverlay rect : cropRects) {
				// Focused overlays are zoomed to once their rect is recalculated
				// for the new layout.
				rect.imageMatrix.set(getImageMatrix());
				rect.updateRect();
				if (rect.isFocused()) {
					zoomToRect(rect);
				}
			}
		}
	}

	@Override
	protected void onScale(float scale, float centerX, float centerY) {
		super.onScale(scale, centerX, centerY);
		for (CropOverlay rect : cropRects) {
			rect.imageMatrix.set(getImageMatrix());
			rect.updateRect();
		}
	}

	@Override
	protected void onScroll(float distanceX, float distanceY) {
		super.onScroll(distanceX, distanceY);
		for (int i = 0; i < cropRects.size(); i++) {
			CropOverlay cov = cropRects.get(i);
			// Shifts each overlay's own matrix by the same deltas given to the base onScroll,
			// instead of copying the image matrix again.
			cov.imageMatrix.postTranslate(distanceX, distanceY);
			cov.updateRect();
		}
	}
	
	// Focuses the first overlay under the touch point and clears the focus of all others
	private void handleSelection(MotionEvent event) {
		// The first pass clears focus on every overlay, so at most one ends up focused.
		for (int i = 0; i < cropRects.size(); i++) {
			CropOverlay r = cropRects.get(i);
			r.setFocused(false);
			r.updateRect();
		}
		for (int i = 0; i < cropRects.size(); i++) {
			CropOverlay cov = cropRects.get(i);
			int edge = cov.hitTest(event.getX(), event.getY());
			// A hit test result of GROW_NONE means the point is outside this overlay, so the search
			// moves on.
			if (edge == CropOverlay.GROW_NONE) {
				continue;
			} else if (!cov.isFocused()) {
				cov.setFocused(true);
				cov.updateRect();
				break;
			} else {
				break;
			}
		}
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Assumes the static instance is an ActivityCropImage; its cropping and saving flags steer
		// this handler.
		ActivityCropImage activity = (ActivityCropImage) ActivityCropImage.instance;
		if (activity.cropping) {
			return false;
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (activity.saving) {
				handleSelection(event);
			} else {
				for (int i = 0; i < cropRects.size(); i++) {
					CropOverlay cov = cropRects.get(i);
					int edge = cov.hitTest(event.getX(), event.getY());
					if (edge != CropOverlay.GROW_NONE) {
						dragMode = edge;
						selectedRect = cov;
						downX = event.getX();
						downY = event.getY();
						// Hit code MOVE means the inside of the overlay, which moves it; any edge
						// code resizes it.
						selectedRect.setMode(((edge == CropOverlay.MOVE) ? CropOverlay.Action.Move : CropOverlay.Action.Grow));
						break;
					}
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (activity.saving) {
				handleSelection(event);
			} else if (selectedRect != null) {
				// The deltas are measured from the previous event, not from touch down, because
				// downX and downY are updated after each move.
				selectedRect.adjust(dragMode, event.getX() - downX, event.getY() - downY);
				downX = event.getX();
				downY = event.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (activity.saving) {
				// The first focused overlay becomes the activity's cropView, the others are
				// dimmed, saving mode ends, and the early return skips the recentring below. If
				// none is focused, handling falls through.
				for (int i = 0; i < cropRects.size(); i++) {
					CropOverlay cov = cropRects.get(i);
					if (cov.isFocused()) {
						activity.cropView = cov;
						for (int index = 0; index < cropRects.size(); index++) {
							if (index != i) {
								CropOverlay rect = cropRects.get(index);
								rect.setDimmed(true);
							}
						}
						zoomToRect(cov);
						activity.saving = false;
						return true;
					}
				}
			} else if (selectedRect != null) {
				zoomToRect(selectedRect);
				selectedRect.setMode(CropOverlay.Action.None);
			}
			selectedRect = null;
			break;
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			center(true, true);
			break;
		case MotionEvent.ACTION_MOVE:
			// During a move the image is recentred only at scale 1.
			if (getScale() == 1F) {
				center(true, true);
			}
			break;
		}

		return true;
	}

	private void zoomToRect(CropOverlay cov) {
		Rect r = cov.rect;
		float w = r.width();
		float h = r.height();
		// Example: in a 1000×800 view, a 200×400 rect gives widthScale 3.0 and heightScale 1.2. At
		// scale 1 the target zoom is then 1.2, which makes the rect fill 60% of the limiting side.
		float widthScale = getWidth() / w * 0.6f;
		float heightScale = getHeight() / h * 0.6f;
		float minScale = Math.min(widthScale, heightScale);
		// The zoom never goes below 1.
		float zoom = Math.max(1.0f, minScale * getScale());
		// Changes under 10% of the target are skipped; going from 1.2 to 1.25 gives 0.05/1.25 =
		// 0.04, so there is no zoom.
		if (Math.abs(zoom - getScale()) / zoom > .1) {
			float points[] = new float[] { cov.rectF.centerX(),
					cov.rectF.centerY() };
			// Maps the overlay centre through the image matrix to view coordinates, which serve as
			// the pivot for the animated zoom.
			getImageMatrix().mapPoints(points);
			zoomTo(zoom, points[0], points[1], 300F);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (int i = 0; i < cropRects.size(); i++) {
			cropRects.get(i).draw(canvas);
		}
	}

	/**
	 * Overlays are drawn in the order they were added, and earlier ones win the hit tests in touch
	 * handling.
	 */
	public void addCropRect(CropOverlay cropRect) {
		cropRects.add(cropRect);
		invalidate();
	}
}
