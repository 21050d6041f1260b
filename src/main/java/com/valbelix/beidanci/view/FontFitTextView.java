/*
 * Sizes its text so a word fits the screen width minus 10dp. Words of up to six characters get a
 * fixed size. Longer words get maxWidth / length scaled by measureScale, which grows for narrow
 * letters and shrinks for wide ones. setFittedText sizes the font before setting the text.
 */
package com.valbelix.beidanci.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.valbelix.beidanci.util.AppUtils;

public class FontFitTextView extends TextView {
	
	private float unitSize;
	private float ratio = 1.64f;
	private float step = 0.05f;
	private int maxWidth;
	
	public FontFitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initFont();
	}
	
	public FontFitTextView(Context context) {
		super(context);
		initFont();
	}
	
	private void initFont() {
		setGravity(Gravity.CENTER);
		maxWidth = AppUtils.getScreenWidth(getContext()) - AppUtils.dipToPx(getContext(), 10);
		// Integer division; for example, a maxWidth of 1070 gives a unitSize of 152, so short
		// words are drawn at 152 * 1.64, about 249px.
		unitSize = maxWidth / 7;
	}
	
	public void fitTextSize(String text) {
		int length = text.length();
		if (length > 6) {
			// For example, "beautiful" has length 9, so 1070 / 9 is 118 by integer division. Its
			// t, i and l make a scale of 1.64 + 3 * 0.05 = 1.79, giving about 211px.
			setTextSize(TypedValue.COMPLEX_UNIT_PX, maxWidth / length * measureScale(text));
		} else {
			setTextSize(TypedValue.COMPLEX_UNIT_PX, unitSize * ratio);
		}
	}
	
	public float measureScale(String str) {
		float scale = 0;
		char narrowI = 'i';
		char narrowR = 'r';
		char narrowT = 't';
		char narrowL = 'l';
		char narrowJ = 'j';
		char wideM = 'm';
		char wideW = 'w';
		
		// Lower-casing first means capital narrow or wide letters are counted too.
		str = str.toLowerCase();
		char[] cs = str.toCharArray();
		for (char c:cs) {
			if (c == narrowI) {
				scale += 1;
			} else if (c == narrowR) {
				scale += 1;
			} else if (c == narrowT) {
				scale += 1;
			} else if (c == narrowL) {
				scale += 1;
			} else if (c == narrowJ) {
				scale += 1;
			}
			
			if (c == wideM) {
				scale -= 1;
			} else if (c == wideW) {
				scale -= 1;
			}
		}

		return scale * step + ratio;
	}
	
	public void setFittedText(String text) {
		fitTextSize(text);
		setText(text);
	}

}
