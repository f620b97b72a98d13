/* Stand-in for RxBus (com.blankj.rxbus), which no registry serves: an event bus. Each callback receives the
 * posted events that are instances of its type argument, on the main thread (at once when posted there). */
package com.blankj.rxbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class RxBus {
    private static final RxBus DEFAULT = new RxBus();
    private final List<Subscription> subscriptions = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public abstract static class Callback<T> {
        public abstract void onEvent(T t);
    }

    private static final class Subscription {
        final Object subscriber;
        final Callback<Object> callback;
        final Class<?> type;

        Subscription(Object subscriber, Callback<Object> callback, Class<?> type) {
            this.subscriber = subscriber;
            this.callback = callback;
            this.type = type;
        }
    }

    public static RxBus getDefault() {
        return DEFAULT;
    }

    @SuppressWarnings("unchecked")
    public <T> void subscribe(Object subscriber, Callback<T> callback) {
        Type type = ((ParameterizedType) callback.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        if (type instanceof ParameterizedType) type = ((ParameterizedType) type).getRawType();
        synchronized (subscriptions) {
            subscriptions.add(new Subscription(subscriber, (Callback<Object>) callback, (Class<?>) type));
        }
    }

    public void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(event);
        } else {
            main.post(() -> deliver(event));
        }
    }

    public void unregister(Object subscriber) {
        synchronized (subscriptions) {
            for (Iterator<Subscription> it = subscriptions.iterator(); it.hasNext(); ) {
                if (it.next().subscriber == subscriber) it.remove();
            }
        }
    }

    private void deliver(Object event) {
        List<Subscription> copy;
        synchronized (subscriptions) {
            copy = new ArrayList<>(subscriptions);
        }
        for (Subscription s : copy) {
            boolean live;
            synchronized (subscriptions) {
                live = subscriptions.contains(s); // unregistered by an earlier callback of this event
            }
            if (live && s.type.isInstance(event)) s.callback.onEvent(event);
        }
    }
}
