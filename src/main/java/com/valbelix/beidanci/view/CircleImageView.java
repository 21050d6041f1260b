/*
 * Draws the image as a circle. On the first onDraw after an image is set, the bitmap is cropped to
 * a square with toCircle, masked to a disc, and scaled to the view's width. The result is cached
 * in a ShapeDrawable with a BitmapShader, and either setImage method clears that cache so the next
 * draw rebuilds it. With no drawable, a zero size or a null bitmap, drawing falls back to the
 * plain ImageView.
 */
package com.valbelix.beidanci.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircleImageView extends ImageView {
	
	/**
	 * Cached circle for the current image; null means it must be rebuilt on the next draw.
	 */
	private ShapeDrawable circleDrawable;
	
	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public void setImageBitmap(Bitmap bm) {
		circleDrawable = null;
		super.setImageBitmap(bm);
	}
	
	@Override
	public void setImageDrawable(Drawable drawable) {
		circleDrawable = null;
		super.setImageDrawable(drawable);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		BitmapDrawable drawable = (BitmapDrawable) getDrawable();
		if (drawable == null) {
			super.onDraw(canvas);
			return;
		}
		
		// Before layout the size is zero, and scaling a bitmap to zero width would throw, so the
		// plain drawing is used until the view has a size.
		if (getWidth() == 0 || getHeight() == 0) {
			super.onDraw(canvas);
			return;
		}
		
		Bitmap rawBitmap = drawable.getBitmap();
		if (rawBitmap == null) {
			super.onDraw(canvas);
		} else {
			// Only the width is used, so on a view that is not square the circle's diameter is the
			// width and it is anchored at the top-left.
			int circleWidth = getWidth();
			if (circleDrawable == null) {
				circleDrawable = new ShapeDrawable(new OvalShape());
				Bitmap circleBitmap = toCircle(rawBitmap);
				circleBitmap = Bitmap.createScaledBitmap(circleBitmap, circleWidth, circleWidth, true);
				BitmapShader bitmapShader = new BitmapShader(circleBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
				circleDrawable.getPaint().setShader(bitmapShader);
				circleDrawable.setBounds(0, 0, circleWidth, circleWidth);
			}
			if (circleDrawable != null) {
				circleDrawable.draw(canvas);
			}
		}
	}
	
	/**
	 * Crops the bitmap to a square and masks it to a disc. A tall image keeps its top square:
	 * 200x300 uses rows 0 to 200. A wide image is centred: 300x200 clips 50 from each side. The
	 * clip uses integer division, so 301x200 gives a 201-pixel source squeezed into 200.
	 */
	public Bitmap toCircle(Bitmap bitmap) {
		// calculate rect
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float roundRadius = 0;
		float left, top, right, bottom;
		float dstLeft, dstTop, dstRight, dstBottom;
		if (width <= height) {
			roundRadius = width / 2;
			top = 0;
			bottom = width;
			left = 0;
			right = width;
			height = width;
			dstLeft = 0;
			dstTop = 0;
			dstRight = width;
			dstBottom = width;
		} else {
			roundRadius = height / 2;
			float clip = (width - height) / 2;
			left = clip;
			right = width - clip;
			top = 0;
			bottom = height;
			width = height;
			dstLeft = 0;
			dstTop = 0;
			dstRight = width;
			dstBottom = height;
		}
		
		// ARGB_8888 keeps an alpha channel, so the corners outside the disc can stay transparent.
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(output);
		final Paint paint = new Paint();
		final Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);
		final Rect dst = new Rect((int) dstLeft, (int) dstTop, (int) dstRight, (int) dstBottom);
		final RectF rectF = new RectF(dst);

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		// A round rect whose radius is half its side is a circle. Its colour only serves as a
		// mask, since SRC_IN below keeps the bitmap's pixels and not this colour.
		canvas.drawRoundRect(rectF, roundRadius, roundRadius, paint);
		
		// SRC_IN draws the bitmap only where the disc already has pixels, cutting away the
		// corners.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, dst, paint);
		return output;
	
	}
}
