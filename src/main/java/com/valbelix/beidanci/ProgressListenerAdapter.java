/*
 * Turns unzip progress counts into a whole percentage for the task.
 */
package com.valbelix.beidanci;

import com.valbelix.beidanci.util.FileUtil;

class ProgressListenerAdapter implements FileUtil.ProgressListener {
	final ActivitySelectDb.UnzipTask task;

	ProgressListenerAdapter(ActivitySelectDb.UnzipTask task){
		this.task = task;
	}

	@Override
	public void onProgress(int total, int progress) {
		// total must be positive; multiplying before dividing keeps integer precision, e.g. 30 of
		// 120 gives 3000 / 120 = 25.
		task.publishProgress(progress * 100 / total);
	}
}
