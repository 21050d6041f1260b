/*
 * Lets subclasses write a parameterless doInBackground: the final varargs override drops execute's
 * params and calls it.
 */
package com.valbelix.beidanci.util;

/**
 * A BackgroundTask whose subclasses write doInBackground without parameters.
 */
public abstract class BaseTask<Params, Progress, Result> extends BackgroundTask<Params, Progress, Result> {

	protected abstract Result doInBackground();

	@Override
	protected final Result doInBackground(Params... params) {
		return doInBackground();
	}

	public boolean isRunning() {
		// True from execute until onPostExecute has returned.
		return getStatus() == Status.RUNNING;
	}
}
