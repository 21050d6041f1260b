/*
 * Handles the word-list update reply for ServiceUpdateData by passing the body to applyChanges,
 * then marks the word-list part idle and calls stopIfDone.
 */
package com.valbelix.beidanci;

import com.valbelix.beidanci.net.HttpCallback;
import com.valbelix.beidanci.net.HttpError;

class UpdateTextCallback implements HttpCallback {
    final ServiceUpdateData service;

    UpdateTextCallback(ServiceUpdateData updateData) {
        this.service = updateData;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess(String content) {
        // Exceptions from applyChanges are printed and swallowed, so the idle flag below is still
        // set.
        try {
            service.applyChanges(content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        service.cikuUpdateIdle = true;
        service.stopIfDone();
    }

    /**
     * On error this part is marked idle too, so the service can still stop.
     */
    @Override
    public void onError(HttpError error) {
        service.cikuUpdateIdle = true;
        service.stopIfDone();
    }
}
