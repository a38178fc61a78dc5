/*
 * Keeps one instance per ServiceType in a shared map and runs each through two stages: creation
 * with init, then start ten seconds later. A service comes into being either on demand through
 * getService, which creates it on the caller's thread, or through preload, which posts a message
 * so that loadService runs on the type's thread. One background looper serves all work-thread
 * types and the main looper serves the rest, both driven by the same WorkHandler class, which
 * dispatches on the message code. loadService is synchronized and checks the map again, so a
 * preload racing with getService still yields one instance.
 */
package com.bralerix.inputmethod.keyboard.service;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.bralerix.inputmethod.keyboard.settings.ServiceLifecycle;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide singleton that creates each service at most once and runs init on the creating
 * thread. It then schedules start on the service type's own thread.
 */
public class ServiceManager {

    // base of the preload message codes; one code per service type
    private static final int LOG_TYPE_PRELOAD = 2000;


    /**
     * Created eagerly when the class loads, which also starts the work thread.
     */
    private static ServiceManager instance = new ServiceManager();

    /**
     * ConcurrentHashMap lets findService read without the lock that loadService holds while
     * creating.
     */
    private Map<ServiceType, ServiceLifecycle> serviceMap;
    private WorkHandler workHandler, mainHandler;

    private ServiceManager() {
        serviceMap = new ConcurrentHashMap<>();

        HandlerThread handlerThread = new HandlerThread("work_thread");
        handlerThread.start();
        workHandler = new WorkHandler(handlerThread.getLooper());
        mainHandler = new WorkHandler(Looper.getMainLooper());
    }

    private Message createMessage(ServiceType type, int startFlag) {
        Message message = new Message();
        // The code is the base plus the ordinal; for example, a preload of ordinal 2 gives 2002,
        // inside the 2000 to 2999 range the handler accepts.
        message.what = startFlag + type.ordinal();
        message.obj = type;
        return message;
    }

    public static ServiceManager getInstance() {
        return instance;
    }

    public static <T extends ServiceLifecycle> T getService(ServiceType type) {
        return ServiceManager.getInstance().findService(type);
    }

    private <T extends ServiceLifecycle> T findService(ServiceType type) {
        T service = (T) serviceMap.get(type);
        // On a miss, any queued preload for this type is dropped first, since the service is about
        // to be created here and that message would only find it already in the map.
        if (service == null) {
            if (type.getThreadType() == ServiceLifecycle.ThreadType.MAIN_THREAD) {
                mainHandler.removeMessages(LOG_TYPE_PRELOAD + type.ordinal());
            } else {
                workHandler.removeMessages(LOG_TYPE_PRELOAD + type.ordinal());
            }
            service = (T) loadService(type);
        }
        return service;
    }

    private synchronized ServiceLifecycle loadService(ServiceType type) {
        // Checked again under the lock because a preload on another thread may have created the
        // service since findService's unlocked read.
        if (serviceMap.get(type) == null) {
            ServiceLifecycle service = instantiateService(type);
            serviceMap.put(type, service);
            // second init stage runs 10 s after creation
            Message message = new Message();
            // 3000 lies outside the preload range 2000–2999, so handleMessage routes it to
            // start rather than to loading.
            message.what = 3000;
            message.obj = service;
            if (type.getThreadType() == ServiceLifecycle.ThreadType.MAIN_THREAD) {
                mainHandler.sendMessageDelayed(message, 10 * 1000);
            } else {
                workHandler.sendMessageDelayed(message, 10 * 1000);
            }
            return service;
        } else {
            return serviceMap.get(type);
        }
    }

    private ServiceLifecycle instantiateService(ServiceType type) {
        long startTime = SystemClock.elapsedRealtime();
        ServiceLifecycle service = type.createService();
        service.init();

        long endTime = SystemClock.elapsedRealtime();
        long totalTime = endTime - startTime;

        return service;
    }

    /**
     * Returns at once; creation happens when the type's looper handles the message, unless
     * getService gets there first and removes it.
     */
    public void preload(ServiceType type) {
        if (type.getThreadType() == ServiceLifecycle.ThreadType.MAIN_THREAD) {
            mainHandler.sendMessage(createMessage(type, LOG_TYPE_PRELOAD));
        } else {
            workHandler.sendMessage(createMessage(type, LOG_TYPE_PRELOAD));
        }
    }

    private class WorkHandler extends Handler {

        WorkHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Preload codes carry the ServiceType in obj, while code 3000 carries the service
            // object itself.
            if (msg.what >= LOG_TYPE_PRELOAD && msg.what <= LOG_TYPE_PRELOAD + 999) {
                loadService((ServiceType) msg.obj);
            } else if (msg.what == 3000) {
                ((ServiceLifecycle) msg.obj).start();
            }
        }
    }
}
