package com.bralerix.inputmethod.keyboard.service;

import com.bralerix.inputmethod.keyboard.settings.AnalyticsTracker;
import com.bralerix.inputmethod.keyboard.settings.CrashReporter;
import com.bralerix.inputmethod.keyboard.settings.EmojiPanelLoader;
import com.bralerix.inputmethod.keyboard.settings.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.settings.ServiceLifecycle;
import com.bralerix.inputmethod.keyboard.settings.ReportManager;

/**
 * Each constant pairs a ServiceLifecycle class with the thread its init runs on. ServiceManager
 * adds the ordinal to its message codes, so reordering the constants changes those codes.
 */
public enum ServiceType {
    /**
     * {@link ReportManager} inits in the work thread
     *
     */
    SERVICE_LOG(ReportManager.class, ServiceLifecycle.ThreadType.WORK_THREAD),

    /**
     * {@link com.bralerix.inputmethod.keyboard.settings.CrashReporter} inits in the main thread
     *
     */
    SERVICE_FABRIC(CrashReporter.class, ServiceLifecycle.ThreadType.MAIN_THREAD),

    /**
     * {@link com.bralerix.inputmethod.keyboard.settings.EmojiPanelLoader} inits in the work thread
     *
     */
    SERVICE_EMOJI(EmojiPanelLoader.class, ServiceLifecycle.ThreadType.WORK_THREAD),

    /**
     * {@link com.bralerix.inputmethod.keyboard.settings.AnalyticsTracker} inits in the main thread
     *
     */
    SERVICE_KOCHAVA(AnalyticsTracker.class, ServiceLifecycle.ThreadType.MAIN_THREAD),

    /**
     * {@link KeyboardSettings} inits in the work thread
     *
     */
    SERVICE_SETTING(KeyboardSettings.class, ServiceLifecycle.ThreadType.WORK_THREAD);

    private Class serviceClass;
    private ServiceLifecycle.ThreadType threadType;

    ServiceType(Class serviceClass, ServiceLifecycle.ThreadType threadType) {
        this.serviceClass = serviceClass;
        this.threadType = threadType;
    }

    /**
     * Builds the service through the class's no-arg constructor. Any exception is swallowed and
     * null is returned. The cast to T is unchecked.
     */
    public <T extends ServiceLifecycle> T createService() {
        ServiceLifecycle service = null;
        try {
            service = (ServiceLifecycle) serviceClass.newInstance();
        } catch (Exception e) {
        }
        return (T) service;
    }

    public ServiceLifecycle.ThreadType getThreadType() {
        return threadType;
    }
}
