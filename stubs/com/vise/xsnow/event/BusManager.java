// Stand-in for com.vise.xsnow.event.BusManager (XSnow event bus): a small reflective bus that
// hands each posted event to the registered @Subscribe methods taking its type, on the main thread.
package com.vise.xsnow.event;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BusManager {
    private static final BusManager BUS = new BusManager();

    private final Map<Object, Method[]> subscribers = new ConcurrentHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static BusManager getBus() {
        return BUS;
    }

    public void register(Object subscriber) {
        List<Method> methods = new ArrayList<>();
        for (Method method : subscriber.getClass().getMethods()) {
            if (method.isAnnotationPresent(Subscribe.class) && method.getParameterTypes().length == 1) {
                methods.add(method);
            }
        }
        subscribers.put(subscriber, methods.toArray(new Method[0]));
    }

    public void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public void post(final Object event) {
        for (final Map.Entry<Object, Method[]> entry : subscribers.entrySet()) {
            for (final Method method : entry.getValue()) {
                if (method.getParameterTypes()[0].isInstance(event)) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (subscribers.containsKey(entry.getKey())) {
                                invoke(entry.getKey(), method, event);
                            }
                        }
                    });
                }
            }
        }
    }

    private static void invoke(Object subscriber, Method method, Object event) {
        try {
            method.invoke(subscriber, event);
        } catch (IllegalAccessException e) {
            Log.e("BusManager", "cannot call " + method, e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new RuntimeException(cause);
        }
    }
}
