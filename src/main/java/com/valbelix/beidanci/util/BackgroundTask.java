/*
 * Runs doInBackground on a shared pool through a FutureTask and posts progress and the result to
 * the main thread. execute moves the status from PENDING to RUNNING, calls onPreExecute, stores
 * the params on the worker and queues the future. The status becomes FINISHED on the main thread
 * right after onPostExecute.
 */
package com.valbelix.beidanci.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The project's AsyncTask: doInBackground runs on a pool thread, onPreExecute on the caller's
 * thread, and onProgressUpdate and onPostExecute on the main thread. A task runs once.
 */
public abstract class BackgroundTask<Params, Progress, Result> {
	/**
	 * Static and cached, so all tasks share a pool without a fixed thread limit.
	 */
	private static final Executor executor = Executors.newCachedThreadPool(new AsyncTaskThreadFactory());

	public enum Status {
		PENDING, RUNNING, FINISHED
	}

	static abstract class WorkerRunnable<Params, Result> implements Callable<Result> {
		Params[] params;
	}

	final AtomicBoolean taskInvoked = new AtomicBoolean();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final WorkerRunnable<Params, Result> worker;
	private final FutureTask<Result> future;
	private volatile Status status = Status.PENDING;

	@SuppressWarnings("unchecked")
	public BackgroundTask() {
		worker = new TaskCallable(this);
		future = new FutureTask<Result>(worker) {
			@Override
			protected void done() {
				// If taskInvoked is still false when the future finishes, onPostExecute is still
				// posted, with null.
				if (!taskInvoked.get()) {
					postResult(null);
					return;
				}
				try {
					get();
				} catch (InterruptedException e) {
				} catch (ExecutionException e) {
					// get rethrows an exception from doInBackground; it is raised again on the
					// pool thread with its cause, while an interrupt is ignored.
					throw new RuntimeException("An error occurred while executing doInBackground()", e.getCause());
				}
			}
		};
	}

	public final Status getStatus() {
		return status;
	}

	@SafeVarargs
	public final BackgroundTask<Params, Progress, Result> execute(Params... params) {
		if (status != Status.PENDING) {
			// Any second call throws, even after FINISHED.
			throw new IllegalStateException("The task has already been executed");
		}
		status = Status.RUNNING;
		onPreExecute();
		// Set after onPreExecute and before queuing; handing the future to the executor makes them
		// visible to the pool thread.
		worker.params = params;
		executor.execute(future);
		return this;
	}

	protected abstract Result doInBackground(Params... params);

	protected void onPreExecute() {
	}

	protected void onPostExecute(Result result) {
	}

	protected void onProgressUpdate(Progress... values) {
	}

	@SafeVarargs
	public final void publishProgress(final Progress... values) {
		// Each call posts one runnable, so updates arrive in call order.
		handler.post(new Runnable() {
			@Override
			public void run() {
				onProgressUpdate(values);
			}
		});
	}

	Result postResult(final Result result) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				onPostExecute(result);
				// Set only after onPostExecute returns, so getStatus still reads RUNNING during
				// it.
				status = Status.FINISHED;
			}
		});
		return result;
	}
}
