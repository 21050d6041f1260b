/*
 * Activity base that passes its create, start, stop and destroy callbacks on to registered
 * listeners. Each callback reaches the listeners only after the superclass has handled it, and the
 * listeners are called in the order they were added. EmptyLifecycleListener lets a caller override
 * just the callbacks it needs.
 */
package com.valbelix.beidanci;

import android.content.res.Configuration;
import android.os.Bundle;

import java.util.ArrayList;

public class ActivityMonitored extends ActivityBase {
    public interface LifecycleListener {

        public void onActivityCreated(ActivityMonitored activity);

        public void onActivityDestroyed(ActivityMonitored activity);

        public void onActivityStarted(ActivityMonitored activity);

        public void onActivityStopped(ActivityMonitored activity);

    }

    public static class EmptyLifecycleListener implements LifecycleListener {

        @Override
        public void onActivityCreated(ActivityMonitored activity) {
        }

        @Override
        public void onActivityDestroyed(ActivityMonitored activity) {
        }

        @Override
        public void onActivityStarted(ActivityMonitored activity) {
        }

        @Override
        public void onActivityStopped(ActivityMonitored activity) {
        }
    }

    /**
     * Holds listeners in registration order with no duplicates. The callbacks iterate this live
     * list, so a listener must not add or remove listeners from inside a callback, or the loop
     * throws ConcurrentModificationException.
     */
    private final ArrayList<LifecycleListener> listeners = new ArrayList<LifecycleListener>();

    /**
     * Adding a listener that is already present (by equals) does nothing, so each listener is
     * called once per event.
     */
    public void addListener(LifecycleListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(LifecycleListener listener)
    {
        listeners.remove(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (LifecycleListener listener : listeners) {
            listener.onActivityCreated(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (LifecycleListener listener : listeners) {
            listener.onActivityDestroyed(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (LifecycleListener listener : listeners) {
            listener.onActivityStarted(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (LifecycleListener listener : listeners) {
            listener.onActivityStopped(this);
        }
    }

    @Override
    public boolean onSearchRequested() {
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
