/*
 * Marks methods that receive events and chooses their delivery thread; runtime retention keeps the
 * annotation readable by reflection while the app runs.
 */
package tv.miroro.basis.rxjava.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import tv.miroro.basis.rxjava.thread.ThreadType;

/**
 * Marks a method with one argument as a receiver of the events that RxEventBus posts and whose
 * type fits the argument. It receives them on {@link #thread()}, the main thread unless said.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscribe {
    ThreadType thread() default ThreadType.MAIN_THREAD;
}
