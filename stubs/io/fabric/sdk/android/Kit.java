package io.fabric.sdk.android;

/**
 * Stand-in for the Fabric SDK's kit base class (the Fabric SDK can't be had here). A kit is
 * started by Fabric.with.
 */
public abstract class Kit {

    private boolean started;

    void start() {
        started = true;
    }

    public boolean isStarted() {
        return started;
    }
}
