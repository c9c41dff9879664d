/*
 * Tracks the resumed activity through lifecycle callbacks and holds it weakly, so tracking alone
 * never keeps an activity alive. It must be registered with the Application before
 * getCurrentActivity returns anything.
 */
package com.jalvebex.chudian.upload

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference

object ActivityTracker : Application.ActivityLifecycleCallbacks {
    private var activityRef: WeakReference<Activity>? = null

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

    }

    override fun onActivityStarted(activity: Activity) {

    }

    override fun onActivityResumed(activity: Activity) {
        activityRef = WeakReference<Activity>(activity)
    }

    /**
     * Any pause drops the reference, so between a pause and the next resume getCurrentActivity
     * returns null.
     */
    override fun onActivityPaused(activity: Activity) {
        activityRef?.clear()
        activityRef = null
    }

    override fun onActivityStopped(activity: Activity) {

    }

    override fun onActivityDestroyed(activity: Activity) {

    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }

    /**
     * Also null once the referenced activity has been garbage-collected.
     */
    fun getCurrentActivity(): Activity? {
        return if (activityRef != null) activityRef!!.get() else null
    }

    fun register(app: Application) {
        app.registerActivityLifecycleCallbacks(this)
    }
}
