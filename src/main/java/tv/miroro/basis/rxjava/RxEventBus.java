/*
 * Decouples senders from receivers: post pushes an event into one serialized PublishSubject, and
 * each registered method has its own subscription, filtered by ofType on its boxed parameter type.
 * registrations maps each subscriber object, by identity, to a Registration holding those
 * subscriptions and an active flag. deliver checks the flag only when the call actually runs,
 * which is how queued events get dropped. Only events posted after register are seen, since a
 * PublishSubject keeps nothing.
 */
package tv.miroro.basis.rxjava;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;
import tv.miroro.basis.rxjava.annotation.Subscribe;
import tv.miroro.basis.rxjava.thread.ThreadType;

/**
 * Event bus over a RxJava subject. {@link #register(Object)} subscribes each method of the object
 * (and of its super classes) that carries {@link Subscribe} and takes one argument; {@link #post(Object)}
 * hands the event to every such method whose argument type fits, on the thread its annotation names
 * (main thread: at once when posted there, else through the main looper; IO: RxJava's io pool).
 * {@link #unregister(Object)} stops the delivery, also of events not yet delivered.
 */
public class RxEventBus {
    private static final String TAG = "RxEventBus";
    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built bus.
     */
    private static volatile RxEventBus instance;

    /**
     * toSerialized lets post be called from several threads at once, since a bare PublishSubject
     * needs its onNext calls serialized; events then reach the subscriptions one at a time.
     */
    private final Subject<Object> bus = PublishSubject.create().toSerialized();
    /**
     * Keyed by identity, so two subscribers that are equal by equals still register separately;
     * every access locks the map itself.
     */
    private final Map<Object, Registration> registrations = new IdentityHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static RxEventBus getInstance() {
        if (instance == null) {
            synchronized (RxEventBus.class) {
                if (instance == null) {
                    instance = new RxEventBus();
                }
            }
        }
        return instance;
    }

    /**
     * Registering the same object twice does nothing. Subscriptions are made after the lock is
     * released, so an event posted meanwhile can reach some of the object's methods and not
     * others.
     */
    public void register(final Object subscriber) {
        if (subscriber == null) {
            return;
        }
        final Registration registration;
        synchronized (registrations) {
            if (registrations.containsKey(subscriber)) {
                return;
            }
            registration = new Registration();
            registrations.put(subscriber, registration);
        }
        for (final Method method : findSubscriberMethods(subscriber.getClass())) {
            // Boxed so a method taking int gets Integer events; ofType also passes subclasses, so
            // a method taking Object gets every event.
            final Class<?> eventType = box(method.getParameterTypes()[0]);
            final ThreadType threadType = method.getAnnotation(Subscribe.class).thread();
            registration.disposables.add(bus.ofType(eventType).subscribe(new Consumer<Object>() {
                @Override
                public void accept(Object event) {
                    deliver(registration, subscriber, method, threadType, event);
                }
            }));
        }
    }

    /**
     * active is cleared before dispose, so a delivery already queued on the main looper or the io
     * scheduler is skipped. A subscription that register adds after dispose is disposed at once by
     * CompositeDisposable.
     */
    public void unregister(Object subscriber) {
        if (subscriber == null) {
            return;
        }
        Registration registration;
        synchronized (registrations) {
            registration = registrations.remove(subscriber);
        }
        if (registration != null) {
            registration.active = false;
            registration.disposables.dispose();
        }
    }

    public boolean isRegistered(Object subscriber) {
        synchronized (registrations) {
            return registrations.containsKey(subscriber);
        }
    }

    public void post(Object event) {
        if (event != null) {
            bus.onNext(event);
        }
    }

    private void deliver(final Registration registration, final Object subscriber, final Method method,
                         ThreadType threadType, final Object event) {
        Runnable call = new Runnable() {
            @Override
            public void run() {
                if (registration.active) {
                    invoke(subscriber, method, event);
                }
            }
        };
        // Each IO delivery is scheduled on its own, so two events for one method may run at once
        // or out of order. Any ThreadType but IO goes to the main looper, and when post is already
        // on it, the method runs before post returns.
        if (threadType == ThreadType.IO) {
            Schedulers.io().scheduleDirect(call);
        } else if (Looper.myLooper() == Looper.getMainLooper()) {
            call.run();
        } else {
            mainHandler.post(call);
        }
    }

    /**
     * Failures are logged and swallowed, so they neither reach the poster nor end the Rx
     * subscription for later events.
     */
    private static void invoke(Object subscriber, Method method, Object event) {
        try {
            method.invoke(subscriber, event);
        } catch (InvocationTargetException e) {
            Log.e(TAG, "subscriber " + method + " failed on " + event, e.getCause());
        } catch (IllegalAccessException e) {
            Log.e(TAG, "cannot call " + method, e);
        }
    }

    private static List<Method> findSubscriberMethods(Class<?> type) {
        List<Method> methods = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        // Stops at Object or at the first class named android. or java., so framework super
        // classes are never scanned.
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            String name = c.getName();
            if (name.startsWith("android.") || name.startsWith("java.")) {
                break;
            }
            for (Method method : c.getDeclaredMethods()) {
                // Annotated methods that are static, bridge methods or that take other than one
                // argument are skipped without notice.
                if (!method.isAnnotationPresent(Subscribe.class) || method.getParameterTypes().length != 1
                        || Modifier.isStatic(method.getModifiers()) || method.isBridge()) {
                    continue;
                }
                // an overriding method is taken once, from the most derived class
                if (seen.add(method.getName() + "(" + method.getParameterTypes()[0].getName() + ")")) {
                    method.setAccessible(true);
                    methods.add(method);
                }
            }
        }
        return methods;
    }

    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == boolean.class) return Boolean.class;
        if (type == double.class) return Double.class;
        if (type == float.class) return Float.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        return Character.class;
    }

    private static final class Registration {
        final CompositeDisposable disposables = new CompositeDisposable();
        /**
         * Volatile because unregister clears it on one thread while deliveries read it on the main
         * looper or on io threads.
         */
        volatile boolean active = true;
    }
}
