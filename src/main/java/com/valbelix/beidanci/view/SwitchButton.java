/*
 * Draws a two-state switch as one of two bitmaps and flips its state on each click. The bitmap
 * pair is picked once at construction from the locale, and onMeasure fixes the view's size to the
 * bitmap. setChecked stores the state, redraws and notifies the listener.
 */
package com.valbelix.beidanci.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;

import com.valbelix.beidanci.R;

import java.util.Locale;

public class SwitchButton extends View implements View.OnClickListener {
	Bitmap onBitmap;
	Bitmap offBitmap;
	int bitmapHeight;
	int bitmapWidth;
	CompoundButton.OnCheckedChangeListener checkedListener;
	private boolean checked = false;

	public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SwitchButton(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		setFocusable(true);
		setDuplicateParentStateEnabled(false);
		// 获取语言
		int on_drawable = R.drawable.switch_on_en;
		int off_drawable = R.drawable.switch_off_en;
		// Only an exact match with simplified Chinese switches to the _cn bitmaps; every other
		// locale keeps the English ones.
		if (getResources().getConfiguration().locale
				.equals(Locale.SIMPLIFIED_CHINESE)) {
			on_drawable = R.drawable.switch_on_cn;
			off_drawable = R.drawable.switch_off_cn;
		}
		onBitmap = BitmapFactory.decodeResource(getResources(),
				on_drawable);
		offBitmap = BitmapFactory.decodeResource(getResources(),
				off_drawable);
		// The size comes from the on bitmap alone and is used for both states.
		bitmapHeight = onBitmap.getHeight();
		bitmapWidth = onBitmap.getWidth();
		setClickable(true);
		setOnClickListener(this);
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		invalidate();
		// The listener fires on every call, even when the value is unchanged, and receives null in
		// place of a CompoundButton.
		if(checkedListener != null) {
			checkedListener.onCheckedChanged(null, this.checked);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (checked) {
			canvas.drawBitmap(onBitmap, new Matrix(), new Paint());
		} else {
			canvas.drawBitmap(offBitmap, new Matrix(), new Paint());
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The measure specs are ignored; the view is always exactly the size of the bitmap.
		setMeasuredDimension(bitmapWidth, bitmapHeight);
	}

	@Override
	public void onClick(View v) {
		setChecked(!isChecked());
	}

	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
		checkedListener = listener;
	}
}
