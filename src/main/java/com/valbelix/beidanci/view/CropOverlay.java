package com.valbelix.beidanci.view;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.valbelix.beidanci.util.AppUtils;

/**
 * Crop rectangle drawn over an image view. The rectangle is kept in image coordinates (rectF) and
 * mapped to the screen (rect) through a copy of the view's image matrix.
 */
public class CropOverlay {
	/**
	 * Drag modes while a finger is down.
	 */
	public enum Action {
		None, Move, Grow
	}

	// Hit test results: outside, an edge to grow, or inside to move.
	public static final int GROW_NONE = 1;
	public static final int GROW_LEFT_EDGE = 2;
	public static final int GROW_RIGHT_EDGE = 4;
	public static final int GROW_TOP_EDGE = 8;
	public static final int GROW_BOTTOM_EDGE = 16;
	public static final int MOVE = 32;

	/**
	 * Copy of the host view's image matrix; the host keeps it in step with zoom and pan.
	 */
	public Matrix imageMatrix;
	/**
	 * The crop rectangle on the screen.
	 */
	public Rect rect;
	/**
	 * The crop rectangle in image coordinates.
	 */
	public RectF rectF;
	/**
	 * Focus state; the host zooms to a focused overlay after each layout.
	 */
	private boolean focused;

	private final View view;
	private RectF imageRect;
	private boolean dimmed;
	private boolean circle;
	private boolean keepAspect;
	private float aspectRatio;
	private Action mode = Action.None;

	private final Paint dimPaint = new Paint();
	private final Paint outlinePaint = new Paint();
	private final Paint handlePaint = new Paint();
	private float hysteresis;
	private float handleRadius;

	public CropOverlay(View view) {
		this.view = view;
	}

	/**
	 * cropRect is taken as the overlay's rectangle; with keepAspect its width to height ratio stays
	 * fixed.
	 */
	public void init(Matrix m, Rect imageRect, RectF cropRect, boolean circle, boolean keepAspect) {
		// Copied, so later changes to the caller's matrix do not move the overlay until
		// imageMatrix is set again.
		imageMatrix = new Matrix(m);
		this.imageRect = new RectF(imageRect);
		// Held by reference, not copied, so moves and growth write straight into the caller's
		// cropRect.
		rectF = cropRect;
		this.circle = circle;
		this.keepAspect = keepAspect;
		// Width over height, taken once from the initial rectangle. A zero-height cropRect gives
		// an infinite or NaN ratio.
		aspectRatio = rectF.width() / rectF.height();
		rect = computeLayout();

		dimPaint.setARGB(125, 50, 50, 50);
		outlinePaint.setStyle(Paint.Style.STROKE);
		outlinePaint.setStrokeWidth(AppUtils.dipToPx(view.getContext(), 1.5f));
		outlinePaint.setAntiAlias(true);
		handlePaint.setColor(0xFFFFFFFF);
		handlePaint.setAntiAlias(true);
		// A touch within 16 dp of an edge grabs that edge.
		hysteresis = AppUtils.dipToPx(view.getContext(), 16);
		handleRadius = AppUtils.dipToPx(view.getContext(), 5);
		mode = Action.None;
	}

	public void setFocused(boolean focused) {
		this.focused = focused;
	}

	public boolean isFocused() {
		return focused;
	}

	/**
	 * A dimmed overlay is not drawn.
	 */
	public void setDimmed(boolean dimmed) {
		this.dimmed = dimmed;
	}

	public void setMode(Action mode) {
		if (mode != this.mode) {
			this.mode = mode;
			view.invalidate();
		}
	}

	public void updateRect() {
		rect = computeLayout();
		view.invalidate();
	}

	/**
	 * GROW_NONE (1) outside, an OR of the edge codes (2 left, 4 right, 8 top, 16 bottom) near the
	 * edges, MOVE (32) inside.
	 */
	public int hitTest(float x, float y) {
		Rect r = computeLayout();
		int result = 0;
		// The edge bands reach hysteresis past the corners, so a touch near a corner picks up both
		// adjoining edges.
		boolean verticalCheck = (y >= r.top - hysteresis) && (y < r.bottom + hysteresis);
		boolean horizontalCheck = (x >= r.left - hysteresis) && (x < r.right + hysteresis);
		// Opposite edges can both match when the rectangle is narrower than twice the hysteresis.
		if (Math.abs(r.left - x) < hysteresis && verticalCheck) {
			result |= GROW_LEFT_EDGE;
		}
		if (Math.abs(r.right - x) < hysteresis && verticalCheck) {
			result |= GROW_RIGHT_EDGE;
		}
		if (Math.abs(r.top - y) < hysteresis && horizontalCheck) {
			result |= GROW_TOP_EDGE;
		}
		if (Math.abs(r.bottom - y) < hysteresis && horizontalCheck) {
			result |= GROW_BOTTOM_EDGE;
		}
		if (result == 0) {
			// Reached only when no edge matched, so MOVE needs the point at least hysteresis
			// inside every edge.
			result = r.contains((int) x, (int) y) ? MOVE : GROW_NONE;
		}
		return result;
	}

	/**
	 * Applies a finger move of (dx, dy) screen pixels: moves the rectangle for MOVE, grows or
	 * shrinks it for edge codes.
	 */
	public void adjust(int edge, float dx, float dy) {
		// Recomputed from rectF, so the pixel scale below matches the current matrix.
		Rect r = computeLayout();
		if (edge == GROW_NONE) {
			return;
		}
		// Screen-to-image factor per axis. For example, 200 image px shown as 400 screen px gives
		// 0.5.
		float toImageX = rectF.width() / r.width();
		float toImageY = rectF.height() / r.height();
		if (edge == MOVE) {
			moveBy(dx * toImageX, dy * toImageY);
		} else {
			// Motion along an axis with no grabbed edge is dropped, so dragging the top edge
			// sideways changes nothing.
			if (((GROW_LEFT_EDGE | GROW_RIGHT_EDGE) & edge) == 0) {
				dx = 0;
			}
			if (((GROW_TOP_EDGE | GROW_BOTTOM_EDGE) & edge) == 0) {
				dy = 0;
			}
			float xDelta = dx * toImageX;
			float yDelta = dy * toImageY;
			// Left and top edges grow when the finger moves toward smaller coordinates, so their
			// delta is negated. growBy widens both sides, so dragging one edge 10 image px widens
			// the rectangle by 20.
			growBy(((edge & GROW_LEFT_EDGE) != 0 ? -1 : 1) * xDelta,
					((edge & GROW_TOP_EDGE) != 0 ? -1 : 1) * yDelta);
		}
	}

	/**
	 * The crop rectangle in image pixels.
	 */
	public Rect getCropRect() {
		// Truncates, so 10.7 becomes 10.
		return new Rect((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
	}

	public void draw(Canvas canvas) {
		if (dimmed) {
			return;
		}
		if (!isFocused()) {
			outlinePaint.setColor(0xFF000000);
			drawOutline(canvas);
			return;
		}
		// The area outside the rectangle is darkened in four bands.
		int width = view.getWidth();
		int height = view.getHeight();
		// The top and bottom bands span the full width and the side bands only the rectangle's
		// height, so no area is darkened twice.
		canvas.drawRect(0, 0, width, rect.top, dimPaint);
		canvas.drawRect(0, rect.bottom, width, height, dimPaint);
		canvas.drawRect(0, rect.top, rect.left, rect.bottom, dimPaint);
		canvas.drawRect(rect.right, rect.top, width, rect.bottom, dimPaint);

		outlinePaint.setColor(0xFFFF8A00);
		drawOutline(canvas);

		// Handles at the middle of each edge.
		canvas.drawCircle(rect.left, rect.exactCenterY(), handleRadius, handlePaint);
		canvas.drawCircle(rect.right, rect.exactCenterY(), handleRadius, handlePaint);
		canvas.drawCircle(rect.exactCenterX(), rect.top, handleRadius, handlePaint);
		canvas.drawCircle(rect.exactCenterX(), rect.bottom, handleRadius, handlePaint);
	}

	private void drawOutline(Canvas canvas) {
		if (circle) {
			canvas.drawOval(new RectF(rect), outlinePaint);
		} else {
			canvas.drawRect(rect, outlinePaint);
		}
	}

	private Rect computeLayout() {
		// Works on a copy so rectF stays in image coordinates.
		RectF r = new RectF(rectF);
		imageMatrix.mapRect(r);
		return new Rect(Math.round(r.left), Math.round(r.top), Math.round(r.right), Math.round(r.bottom));
	}

	/**
	 * Moves the rectangle by image pixels, kept inside the image.
	 */
	private void moveBy(float dx, float dy) {
		rectF.offset(dx, dy);
		// Pushed back inside, first past the left/top edge, then the right/bottom. A rectangle
		// larger than the image ends flush with the right and bottom.
		rectF.offset(Math.max(0, imageRect.left - rectF.left), Math.max(0, imageRect.top - rectF.top));
		rectF.offset(Math.min(0, imageRect.right - rectF.right), Math.min(0, imageRect.bottom - rectF.bottom));
		updateRect();
	}

	/**
	 * Grows the rectangle by dx on each side horizontally and dy vertically (negative shrinks),
	 * within the image and not below 25 image pixels wide.
	 */
	private void growBy(float dx, float dy) {
		// With a fixed aspect, horizontal change drives vertical, and a purely vertical drag sets
		// dx from dy. Ratio 2 and dx 10 give dy 5.
		if (keepAspect) {
			if (dx != 0) {
				dy = dx / aspectRatio;
			} else if (dy != 0) {
				dx = dy * aspectRatio;
			}
		}

		RectF r = new RectF(rectF);
		// Capped at the image size. For example, image width 100, rectangle 80 and dx 15 give dx
		// 10. With keepAspect the other axis follows.
		if (dx > 0F && r.width() + 2 * dx > imageRect.width()) {
			dx = (imageRect.width() - r.width()) / 2F;
			if (keepAspect) {
				dy = dx / aspectRatio;
			}
		}
		if (dy > 0F && r.height() + 2 * dy > imageRect.height()) {
			dy = (imageRect.height() - r.height()) / 2F;
			if (keepAspect) {
				dx = dy * aspectRatio;
			}
		}
		// A negative inset grows by dx on left and right and by dy on top and bottom.
		r.inset(-dx, -dy);

		// Minimum in image pixels. With keepAspect the minimum height is 25 / ratio, so ratio 2
		// gives 12.5.
		float widthCap = 25F;
		if (r.width() < widthCap) {
			r.inset(-(widthCap - r.width()) / 2F, 0F);
		}
		float heightCap = keepAspect ? (widthCap / aspectRatio) : widthCap;
		if (r.height() < heightCap) {
			r.inset(0F, -(heightCap - r.height()) / 2F);
		}

		// Only one side per axis is corrected after growth.
		if (r.left < imageRect.left) {
			r.offset(imageRect.left - r.left, 0F);
		} else if (r.right > imageRect.right) {
			r.offset(-(r.right - imageRect.right), 0F);
		}
		if (r.top < imageRect.top) {
			r.offset(0F, imageRect.top - r.top);
		} else if (r.bottom > imageRect.bottom) {
			r.offset(0F, -(r.bottom - imageRect.bottom));
		}

		rectF.set(r);
		updateRect();
	}
}
