package com.valbelix.beidanci.view;

import android.view.animation.Interpolator;

/**
 * Quintic ease-out: fast at first, slowing to a stop.
 */
class ScrollInterpolator implements Interpolator {

	@Override
	public float getInterpolation(float t) {
		// Maps 0 to 0 and 1 to 1. At t = 0.5 it gives 0.96875.
		t -= 1.0f;
		return t * t * t * t * t + 1.0f;
	}
}
