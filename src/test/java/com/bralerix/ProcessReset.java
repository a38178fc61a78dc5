/*
 * Puts the app's process-wide statics and singletons back to a new process's state between
 * Robolectric tests, at the point Robolectric prepares each test's application state. It first
 * drains the app's worker loopers so no queued job runs against half-reset state, then walks a
 * fixed list of classes and singletons. get reads a static field; reset empties a collection or
 * map in place or zeroes the field; renew overwrites a singleton's instance fields with those of a
 * freshly constructed object. Any missing field or constructor aborts setup with
 * IllegalStateException; idleWorkers is also used by the tests to wait for background work.
 */
package com.bralerix;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.android.inputmethod.core.dictionary.DictionaryFacilitator;
import com.android.inputmethod.core.dictionary.internal.history.HistoryDictionaryCache;
import com.android.inputmethod.latin.AudioHapticManager;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.RichInputMethodManager;
import com.android.inputmethod.latin.SubtypeSwitcher;
import com.android.inputmethod.pinyin.PinyinSettings;
import com.bralerix.background.BgAlbumManager;
import com.bralerix.background.BgAlbumStorage;
import com.bralerix.billing.BillingService;
import com.bralerix.datacollect.core.DataCollectDispatcher;
import com.bralerix.datacollect.core.state.CollectState;
import com.bralerix.download.DownloadManager;
import com.bralerix.inputmethod.keyboard.PointerTracker;
import com.bralerix.inputmethod.keyboard.dispatch.InputManager;
import com.bralerix.inputmethod.keyboard.gesture.GestureState;
import com.bralerix.inputmethod.keyboard.input.stats.EfficiencyStats;
import com.bralerix.inputmethod.keyboard.service.ServiceManager;
import com.bralerix.inputmethod.keyboard.session.EditorInfoHolder;
import com.bralerix.inputmethod.keyboard.session.InputSessionState;
import com.bralerix.inputmethod.keyboard.ui.extra.FunViewFactory;
import com.bralerix.inputmethod.keyboard.ui.extra.KeyboardViewHelper;
import com.bralerix.language.DictDownloadNotifier;
import com.bralerix.language.LanguageManager;
import com.bralerix.manager.PremiumManager;
import com.bralerix.rate.RateManager;
import com.bralerix.subtype.DictDownloader;
import com.bralerix.subtype.SubtypeContainer;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import io.fabric.sdk.android.Fabric;
import org.greenrobot.eventbus.EventBus;
import org.robolectric.Shadows;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowLooper;

/**
 * Robolectric runs all tests of one SDK in one class loader, so the app's statics outlive each
 * test's Application. Before the next Application is made, this puts them back to what a new
 * process starts with. Registered in META-INF/services; Robolectric loads it inside the sandbox.
 */
public class ProcessReset implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        // The Application static is cleared as the final step below, so a reset that throws
        // partway leaves it set and the next setup runs the whole reset again.
        if (IMEApplication.getInstance() == null) {
            return; // no Application in this class loader yet: a new process
        }
        // Work the last test's threads still do ends before the state it uses is reset.
        idleWorkers();
        // Every field is named by a string, so a renamed or removed field throws
        // NoSuchFieldException here and fails the next test's setup rather than leaving old state
        // behind.
        try {
            // What IMEApplication.onCreate sets up: the bus, the services, the collection thread.
            reset(EventBus.class, "defaultInstance");
            // serviceMap is an instance field of the ServiceManager singleton; reset clears that
            // map in place, so code still holding the map sees it empty.
            reset(ServiceManager.getInstance(), "serviceMap");
            // The collection handler is read before its field is nulled, because after that
            // nothing here can reach its looper to stop the thread.
            Handler collectThread = (Handler) get(DataCollectDispatcher.class, "handler");
            if (collectThread != null) {
                // quitSafely lets messages already due run and then ends the loop, so the old
                // collection thread finishes instead of running on with the last test's context.
                collectThread.getLooper().quitSafely();
            }
            // Object fields become null and primitive ones their zero value, e.g. a long timestamp
            // becomes 0L.
            reset(DataCollectDispatcher.class, "handler", "context", "sessionId", "events", "event",
                    "lastMetaTimestamp");
            // The upload and meta timestamps go back to 0, the value they hold in a new process.
            reset(CollectState.class, "lastNormalUploadTime", "appMetaTime", "keyboardMetaTime");
            // Subtypes, languages and their downloads.
            renew(SubtypeSwitcher.getInstance());
            // The instance is read from its static INSTANCE field, not through a getter, and
            // passed straight to renew.
            renew(get(RichInputMethodManager.class, "INSTANCE"));
            // A new list is assigned rather than the old one cleared, so anything that kept the
            // old list keeps its contents.
            RichInputMethodManager.excludedSubtypes = new ArrayList<>();
            reset(SubtypeContainer.class, "instance");
            reset(LanguageManager.class, "instance");
            // These two are instance fields of singletons, emptied in place if they are
            // collections or maps.
            reset(DictDownloader.getInstance(), "downloadingLocales");
            reset(DownloadManager.getInstance(), "tasks");
            reset(DictDownloadNotifier.class, "progressBuilder", "resultBuilder", "multiLanguage",
                    "pendingWords", "downloadingWords", "completedWords", "failedWords");
            reset(HistoryDictionaryCache.class, "cache", "historyCache");
            reset(DictionaryFacilitator.class, "instance");
            reset(PinyinSettings.getInstance(), "preferences");
            // The keyboard: its sounds, views, pointers and input session.
            reset(AudioHapticManager.class, "instance", "soundPool");
            reset(LatinIME.class, "instance");
            reset(KeyboardViewHelper.class, "controller");
            // PointerTracker is reset through its own static methods: its tracker list is emptied
            // and the last keyboard view it held is dropped.
            PointerTracker.getTrackers().clear();
            PointerTracker.setKeyboardView(null);
            PointerTracker.updateGestureSettings(false, true);
            // These engine singletons keep their identity but get the field values a new instance
            // starts with; their own statics are left alone.
            renew(InputManager.getInstance());
            renew(EditorInfoHolder.getInstance());
            renew(InputSessionState.getInstance());
            renew(EfficiencyStats.getInstance());
            renew(GestureState.getInstance());
            reset(FunViewFactory.class, "contentByType");
            // Shared files, albums, purchase, rating, crash reporting.
            reset(FileProvider.class, "sCache");
            renew(BgAlbumManager.getInstance());
            reset(BgAlbumStorage.class, "savedAlbums");
            reset(PremiumManager.class, "premiumUser");
            reset(BillingService.class, "purchased");
            reset(RateManager.class, "instance");
            // With the static singleton nulled, Fabric can be set up again by the next
            // Application.
            reset(Fabric.class, "singleton");
            reset(IMEApplication.class, "instance");
        } catch (ReflectiveOperationException e) {
            // The plugin method cannot throw checked exceptions, so reflective failures are
            // wrapped.
            throw new IllegalStateException(e);
        }
    }

    /** Waits until the app's threads beside the main one have done their work; the main looper does not run. */
    public static void idleWorkers() {
        // getAllLoopers covers every looper Robolectric knows of; the main one is skipped, and so
        // is any whose thread has already ended.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                // idle runs the messages due on that background looper and returns once they are
                // done.
                Shadows.shadowOf(looper).idle();
            }
        }
        // A worker whose looper was quit (its service destroyed) is off that list: it ends once
        // the message it is handling is done.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Only HandlerThreads whose looper is no longer listed are joined; join has no
            // timeout, so this waits until the thread returns.
            if (thread instanceof HandlerThread
                    && !ShadowLooper.getAllLoopers().contains(((HandlerThread) thread).getLooper())) {
                try {
                    thread.join();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /**
     * Passing null as the instance means this reads static fields only, whatever their access
     * modifier.
     */
    private static Object get(Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /** Empties collections and maps; sets other fields to null, 0 or false. A Class: its statics. */
    private static void reset(Object owner, String... names) throws ReflectiveOperationException {
        // A Class argument selects its statics, with a null target for Field.get and set; for any
        // other object the field is looked up on its runtime class, so only fields that class
        // itself declares are found, not inherited ones.
        Object target = owner instanceof Class ? null : owner;
        for (String name : names) {
            Field field = (target == null ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
            field.setAccessible(true);
            Object value = field.get(target);
            if (value instanceof Collection) {
                ((Collection<?>) value).clear();
            } else if (value instanceof Map) {
                ((Map<?, ?>) value).clear();
            } else {
                // A one-element array of the primitive type holds that type's zero value, so
                // Array.get yields e.g. 0 for int, 0L for long and false for boolean; Field.set
                // unboxes it back into the field.
                field.set(target, field.getType().isPrimitive()
                        ? Array.get(Array.newInstance(field.getType(), 1), 0) : null);
            }
        }
    }

    /** Gives a singleton the fields a newly made instance of its class starts with. */
    private static void renew(Object singleton) throws ReflectiveOperationException {
        // Constructing the fresh instance runs the constructor's side effects once more; its
        // instance fields are then copied by reference, static ones skipped, and only fields
        // declared by the singleton's own class are copied.
        Constructor<?> constructor = singleton.getClass().getDeclaredConstructor();
        constructor.setAccessible(true);
        Object fresh = constructor.newInstance();
        for (Field field : singleton.getClass().getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                field.set(singleton, field.get(fresh));
            }
        }
    }
}
