/*
 * Stand-in for the Aria downloader (not served): registers an object for the task events through
 * the $$DownloadListenerProxy of its class, and creates download targets for it.
 */
package com.arialyy.aria.core.download;

import com.arialyy.aria.ProxyClassCounter;
import com.arialyy.aria.core.scheduler.AbsSchedulerListener;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class DownloadReceiver {
    /**
     * The proxy class of each class that ProxyClassCounter lists; a listed class without a proxy
     * gets none.
     */
    private static Map<String, Class<?>> proxyClasses;
    private static final Map<Object, AbsSchedulerListener<DownloadTask, ?>> LISTENERS = new WeakHashMap<>();

    private final Object obj;

    public DownloadReceiver(Object obj) {
        this.obj = obj;
    }

    private static synchronized Map<String, Class<?>> proxyClasses() {
        if (proxyClasses == null) {
            proxyClasses = new HashMap<>();
            for (String name : new ProxyClassCounter().getDownloadCounter()) {
                try {
                    proxyClasses.put(name, Class.forName(name + "$$DownloadListenerProxy"));
                } catch (ClassNotFoundException e) {
                    // a listed class with no @Download methods has no proxy
                }
            }
        }
        return proxyClasses;
    }

    /**
     * From now on the task events of downloads started for obj reach its @Download methods.
     */
    @SuppressWarnings("unchecked")
    public void register() {
        Class<?> proxyClass = proxyClasses().get(obj.getClass().getName());
        if (proxyClass == null) {
            return;
        }
        try {
            AbsSchedulerListener<DownloadTask, ?> proxy = (AbsSchedulerListener<DownloadTask, ?>) proxyClass.newInstance();
            proxy.setListener(obj);
            synchronized (LISTENERS) {
                LISTENERS.put(obj, proxy);
            }
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public DownloadTarget load(String url) {
        return new DownloadTarget(this, url);
    }

    AbsSchedulerListener<DownloadTask, ?> listener() {
        synchronized (LISTENERS) {
            return LISTENERS.get(obj);
        }
    }
}
