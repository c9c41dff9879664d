/*
 * Static facade that forwards register, unregister and post calls unchanged to the shared
 * RxEventBus instance, so callers need no reference to it.
 */
package tv.miroro.zues.event;

import tv.miroro.basis.rxjava.RxEventBus;

/**
 * 全局事件总线
 */
public class RxBus {
    public static void register(Object subscriber) {
        RxEventBus.getInstance().register(subscriber);
    }

    public static void unregister(Object subscriber) {
        RxEventBus.getInstance().unregister(subscriber);
    }

    public static void post(Object event) {
        RxEventBus.getInstance().post(event);
    }
}
