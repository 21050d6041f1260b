package com.valbelix.beidanci.net;

/**
 * Progress and outcome of ConfirmCallback.download, all on the main thread.
 */
public interface TaskCallback {
	void onProgress(int progress);

	void onSuccess();

	void onCancel();

	void onFailure(Exception e);
}
