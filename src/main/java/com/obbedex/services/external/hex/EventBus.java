/*
 * A single enum instance keeps one subscriber list that register and unregister change. post only
 * queues the delivery on the main looper, so subscribers are read when the runnable runs, not when
 * post is called.
 */
package com.obbedex.services.external.hex;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Topic-based events inside the SDK: {@link #post} calls, on the main thread, every
 * {@link EventSubscribe} method of the registered subscribers that names the topic and takes the
 * event.
 */
public enum EventBus {
    INSTANCE;

    /**
     * It is copy-on-write so a handler can unregister itself during delivery without a
     * ConcurrentModificationException.
     */
    private final List<Object> subscribers = new CopyOnWriteArrayList<>();

    public void register(Object subscriber) {
        // contains uses equals, so registering the same subscriber twice still gets it one call
        // per post.
        if (!subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
        }
    }

    public void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public void post(final String topic, final Object event) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (Object subscriber : subscribers) {
                    // getMethods lists only public methods, inherited ones included, so a
                    // non-public annotated method is never called.
                    for (Method method : subscriber.getClass().getMethods()) {
                        EventSubscribe subscribe = method.getAnnotation(EventSubscribe.class);
                        // isInstance(null) is false, so a null event reaches no handler.
                        if (subscribe != null && subscribe.value().equals(topic) && method.getParameterTypes().length == 1
                                && method.getParameterTypes()[0].isInstance(event)) {
                            try {
                                method.invoke(subscriber, event);
                            } catch (Exception e) {
                                // A failing handler is only logged, and delivery goes on to the
                                // remaining methods and subscribers.
                                MumuLogger.logException(e);
                            }
                        }
                    }
                }
            }
        });
    }
}
