package com.valbelix.beidanci.util;

import android.os.Process;

class TaskCallable extends BackgroundTask.WorkerRunnable {
	final BackgroundTask owner;

	TaskCallable(BackgroundTask task) {
		this.owner = task;
	}

	@Override
	public Object call() throws Exception {
		// Marked before work starts, so postResult logic can tell the task actually ran.
		this.owner.taskInvoked.set(true);
		// The background priority lets the UI thread get CPU first.
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		return this.owner.postResult(this.owner.doInBackground(this.params));
	}
}
