/*
 * Maps each listed subscriber class to a prebuilt EventBus SubscriberInfo, so the bus can get that
 * class's subscriber methods from a table instead of scanning the class. A static initializer
 * fills one shared map before any lookup can happen, and getSubscriberInfo only reads from it. All
 * 23 entries describe the same single method: onMessageEvent, taking a FunEvent and delivered on
 * ThreadMode.MAIN, with the superclass flag set to true.
 */
package com.bralerix.eventbus;

import com.bralerix.inputmethod.keyboard.ui.event.FunEvent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

/**
 * Lookups use the exact Class object as key, so a subclass of a listed type has no entry of its
 * own.
 */
public class EventBusSubscriberIndex implements SubscriberInfoIndex {
    /**
     * Written only by putSubscriberInfo, which only the static initializer calls, so the table is
     * fixed once the class is loaded. A HashMap keeps no order, and a second put for the same
     * class would replace the first entry.
     */
    private static final Map<Class<?>, SubscriberInfo> subscriberInfos;

    static {
        // Must be assigned before the putSubscriberInfo calls below, which dereference it. Static
        // initializer code runs in textual order, so moving this line down would throw a
        // NullPointerException while the class loads.
        subscriberInfos = new HashMap<Class<?>, SubscriberInfo>();

        // The true argument is SimpleSubscriberInfo's shouldCheckSuperclass flag. The method is
        // looked up by name and parameter type when EventBus reads this entry, so renaming
        // onMessageEvent or changing its FunEvent parameter in the subscriber makes registration
        // fail with an EventBusException.
        putSubscriberInfo(new SimpleSubscriberInfo(com.bralerix.inputmethod.keyboard.ui.holder.extra.GameInfoHolder.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMessageEvent", FunEvent.class, ThreadMode.MAIN),
        }));

        // ThreadMode.MAIN makes EventBus call onMessageEvent on the Android main thread. A post
        // made on the main thread is delivered at once, and a post from another thread is queued
        // to the main looper.
        putSubscriberInfo(new SimpleSubscriberInfo(com.bralerix.inputmethod.keyboard.ui.popup2.TouchDispatcher.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMessageEvent", FunEvent.class, ThreadMode.MAIN),
        }));

        putSubscriberInfo(new SimpleSubscriberInfo(com.bralerix.inputmethod.keyboard.ui.view.function.FunctionWordView.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMessageEvent", FunEvent.class, ThreadMode.MAIN),
        }));

        putSubscriberInfo(new SimpleSubscriberInfo(com.bralerix.inputmethod.keyboard.ui.module.popup.Key.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMessageEvent", FunEvent.class, ThreadMode.MAIN),
        }));

        putSubscriberInfo(new SimpleSubscriberInfo(com.bralerix.inputmethod.keyboard.session.SessionHandler.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMessageEvent", FunEvent.class, ThreadMode.MAIN),
        }));

        putSubscriberInfo(new SimpleSubscriberInfo(com.bralerix.inputmethod.keyboard.ui.stats.LoadTimeStats.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMessageEvent", FunEvent.class, ThreadMode.MAIN),
        }));

        putSubscriberInfo(new SimpleSubscriberInfo(com.bralerix.inputmethod.keyboard.ui.holder.fun.tab.TextTabHolder.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMessageEvent", FunEvent.class, ThreadMode.MAIN),
        }));

        putSubscriberInfo(new SimpleSubscriberInfo(com.bralerix.inputmethod.keyboard.ui.view.function.FunctionStripView.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMessageEvent", FunEvent.class, ThreadMode.MAIN),
        }));

        putSubscriberInfo(new SimpleSubscriberInfo(com.bralerix.inputmethod.keyboard.ui.holder.fun.bottom.FunBottomTab.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMessageEvent", FunEvent.class, ThreadMode.MAIN),
        }));

        putSubscriberInfo(new SimpleSubscriberInfo(com.bralerix.inputmethod.keyboard.ui.module.entry.ContentEntry.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMessageEvent", FunEvent.class, ThreadMode.MAIN),
        }));

        putSubscriberInfo(new SimpleSubscriberInfo(com.bralerix.inputmethod.keyboard.ui.board.BgAlbumOptionBoard.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMessageEvent", FunEvent.class, ThreadMode.MAIN),
        }));

        putSubscriberInfo(new SimpleSubscriberInfo(com.bralerix.inputmethod.keyboard.ui.entry.WallpaperEntry.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMessageEvent", FunEvent.class, ThreadMode.MAIN),
        }));

        putSubscriberInfo(new SimpleSubscriberInfo(com.bralerix.inputmethod.keyboard.ui.module.popup.PopupPanel.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMessageEvent", FunEvent.class, ThreadMode.MAIN),
        }));

        putSubscriberInfo(new SimpleSubscriberInfo(com.bralerix.inputmethod.keyboard.ui.popup2.KeyPopupController.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMessageEvent", FunEvent.class, ThreadMode.MAIN),
        }));

        putSubscriberInfo(new SimpleSubscriberInfo(com.bralerix.inputmethod.keyboard.ui.entry.VoiceEntry.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onMessageEvent", FunEvent.class, ThreadMode.MAIN),
        }));

        putSubscriberInfo(new SimpleSubscriberInfo(com.bralerix.inputmethod.keyboard.ui.holder.fun.tab.EmojiTabHolder.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onMessageEvent", FunEvent.class, ThreadMode.MAIN),
        }));

        putSubscriberInfo(new SimpleSubscriberInfo(com.bralerix.inputmethod.keyboard.ui.background.AlbumBackgroundHolder.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onMessageEvent", FunEvent.class, ThreadMode.MAIN),
        }));

        putSubscriberInfo(new SimpleSubscriberInfo(com.bralerix.inputmethod.keyboard.ui.module.group.GroupHolder.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onMessageEvent", FunEvent.class, ThreadMode.MAIN),
        }));

        putSubscriberInfo(new SimpleSubscriberInfo(com.bralerix.inputmethod.keyboard.ui.entry.OptionEntry.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onMessageEvent", FunEvent.class, ThreadMode.MAIN),
        }));
        putSubscriberInfo(new SimpleSubscriberInfo(com.bralerix.inputmethod.keyboard.ui.entry.MenuSwitchEntry.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onMessageEvent", FunEvent.class, ThreadMode.MAIN),
        }));

        putSubscriberInfo(new SimpleSubscriberInfo(com.bralerix.ui.activity.BgAlbumChooseActivity.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onMessageEvent", FunEvent.class, ThreadMode.MAIN),
        }));

        putSubscriberInfo(new SimpleSubscriberInfo(com.bralerix.inputmethod.keyboard.ui.board.BoardBgAlbum.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onMessageEvent", FunEvent.class, ThreadMode.MAIN),
        }));

        putSubscriberInfo(new SimpleSubscriberInfo(com.bralerix.inputmethod.keyboard.ui.popup2.RepeatKeyController.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onMessageEvent", FunEvent.class, ThreadMode.MAIN),
        }));

    }

    /**
     * Keys each entry by the class that the info itself reports, so a key and its entry cannot
     * disagree.
     */
    private static void putSubscriberInfo(SubscriberInfo subscriberInfo) {
        subscriberInfos.put(subscriberInfo.getSubscriberClass(), subscriberInfo);
    }

    /**
     * EventBus calls this while it collects a subscriber's methods. It returns the stored entry
     * for the exact class, or null when the class has no entry, in which case EventBus falls back
     * to finding the methods by reflection.
     */
    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // HashMap.get yields null for an unknown class, so both branches below only pass the
        // lookup result through.
        SubscriberInfo info = subscriberInfos.get(subscriberClass);
        if (info != null) {
            return info;
        } else {
            return null;
        }
    }
}
