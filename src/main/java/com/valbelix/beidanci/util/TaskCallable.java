package com.valbelix.beidanci.util;

import android.os.Process;

class TaskCallable extends BackgroundTask.WorkerRunnable {
	final BackgroundTask owner;

	TaskCallable(BackgroundTask task) {
		super();
		this.owner = task;
	}

	@Override
	public Object call() throws Exception {
		// Marked before work starts, so postResult logic can tell the task actually ran.
		this.owner.taskInvoked.set(true);
		// Priority 10 is Android's background priority, so the UI thread gets CPU first.
		Process.setThreadPriority(10);
		return this.owner.postResult(this.owner.doInBackground(this.params));
	}
}
