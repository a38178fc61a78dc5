/*
 * Two-phase contract for managed services: init runs before start, and ThreadType picks whether
 * start runs on the main thread or a worker thread.
 */
package com.bralerix.inputmethod.keyboard.settings;

/**
 * A service kept by ServiceManager. init runs when the service is created, on the creating thread;
 * start runs about 10 s later on the thread named by the service's ThreadType.
 */
public interface ServiceLifecycle {

    enum ThreadType {
        MAIN_THREAD,
        WORK_THREAD
    }

    void init();

    void start();
}
