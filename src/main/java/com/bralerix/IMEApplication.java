/*
 * Sets up process-wide services as the application starts, before any activity or the input method
 * service is created. The order matters: the instance, then the event bus, then data collection,
 * subtypes, themes, backgrounds and preloaded services.
 */
package com.bralerix;

import android.app.Application;

import com.android.inputmethod.latin.SubtypeSwitcher;
import com.bralerix.background.BgAlbumManager;
import com.bralerix.background.ThemeManager;
import com.bralerix.datacollect.core.DataCollectDispatcher;
import com.bralerix.eventbus.EventBusSubscriberIndex;
import com.bralerix.inputmethod.keyboard.service.ServiceManager;
import com.bralerix.inputmethod.keyboard.service.ServiceType;

import org.greenrobot.eventbus.EventBus;

/**
 * The application. Holds the process-wide instance and does the start-up that no screen or the
 * input method does for itself.
 */
public class IMEApplication extends Application {

    private static IMEApplication instance;

    public static IMEApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that code run by the inits below, and later callers such as PinyinSettings,
        // can reach the application. getInstance returns null before onCreate.
        instance = this;
        // Installs the default EventBus with the generated subscriber index before anything can
        // post or register. If a default bus had been made earlier, this call would throw.
        EventBus.builder().addIndex(new EventBusSubscriberIndex()).installDefaultEventBus();
        DataCollectDispatcher.init(this);
        // Subtypes first: the settings and language screens read them in a fresh process.
        SubtypeSwitcher.init(this);
        ThemeManager.getInstance().init(this);
        // Styles are loaded only after init has given the theme manager this context.
        ThemeManager.getInstance().loadStyles();
        BgAlbumManager.getInstance().init(this);
        // Crash reporting and install tracking are looked up nowhere, so they only run if
        // preloaded; the log service is preloaded so its periodic upload starts.
        ServiceManager.getInstance().preload(ServiceType.SERVICE_LOG);
        ServiceManager.getInstance().preload(ServiceType.SERVICE_FABRIC);
        ServiceManager.getInstance().preload(ServiceType.SERVICE_KOCHAVA);
    }
}
