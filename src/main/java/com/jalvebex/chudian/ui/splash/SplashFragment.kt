/*
 * Runs the opening screen on one main-thread Handler with two runnables, a WAIT_MS fallback and a
 * one-second countdown. A fallback is posted before the request goes out. A usable answer cancels
 * it and starts the countdown from the picture's duration. Every way out (skip tap, fallback,
 * countdown end, failure, empty answer) goes through start(). start() runs once, cancels both
 * runnables and calls the host. onDestroyView drops whatever is still queued.
 */
package com.jalvebex.chudian.ui.splash

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.reflect.TypeToken
import com.jalvebex.chudian.R
import com.jalvebex.chudian.bean.AppOpening
import com.jalvebex.chudian.bootstrap.GameMateApi
import com.jalvebex.chudian.common.displayUrl
import com.jalvebex.chudian.common.base.BaseFragment
import org.json.JSONObject
import tv.miroro.basis.http.callback.HttpCallback
import tv.miroro.play.data.Response
import tv.miroro.zues.utils.JsonUtils
import tv.miroro.zues.widget.fresco.FrescoThumbnailView

/**
 * The opening screen: asks the server for the opening picture (api/gamemate/opening/screen/get.htm),
 * shows it for its duration with a skip button when allowed, then tells the host to start the app.
 * Without a picture, or when the server does not answer within WAIT_MS, the app starts at once.
 */
class SplashFragment : BaseFragment() {

    interface OnStartAppListener {
        fun startApp()
    }

    private val handler = Handler(Looper.getMainLooper())
    /**
     * Makes start() run at most once, whichever exit comes first, and makes a server answer that
     * arrives after the fallback fired be ignored.
     */
    private var started = false
    private var secondsLeft = 0
    private var skipView: TextView? = null
    private val startTask = Runnable { start() }
    private val tick = object : Runnable {
        override fun run() {
            // Example: with duration 3 the label first reads 3, and this runnable then shows 2,
            // then 1, and on the third run reaches 0 and starts. The picture therefore stays for 3
            // seconds.
            secondsLeft--
            if (secondsLeft <= 0) {
                start()
            } else {
                skipView?.text = getString(R.string.main_splash_skip, secondsLeft)
                handler.postDelayed(this, 1000)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.main_fragment_splash, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        skipView = view.findViewById(R.id.tvSkip)
        skipView?.setOnClickListener { start() }
        // Posted before the request, so a server that never answers still lets the app start after
        // 3 seconds.
        handler.postDelayed(startTask, WAIT_MS)
        GameMateApi.getOpeningScreen(getString(R.string.app_name), object : HttpCallback() {
            override fun onStart() {
            }

            override fun onSuccess(json: String?, result: JSONObject?) {
                if (started || isActivityFinishing()) return
                val type = object : TypeToken<Response<AppOpening>>() {}.type
                val opening = JsonUtils.fromJson<Response<AppOpening>>(json, type)?.data
                // A missing body, an empty image url or a duration of zero or less all skip the
                // picture and start at once.
                if (opening == null || opening.imageUrl.isNullOrEmpty() || opening.duration <= 0) {
                    start()
                    return
                }
                // From here the picture's own duration decides, so a 5-second picture is not cut
                // off by the 3-second fallback.
                handler.removeCallbacks(startTask)
                view.findViewById<FrescoThumbnailView>(R.id.ivSplash).displayUrl(opening.imageUrl)
                secondsLeft = opening.duration
                // The click listener set earlier stays, but a hidden button cannot be tapped, so
                // canSkip false leaves only the countdown.
                skipView?.visibility = if (opening.canSkip) View.VISIBLE else View.GONE
                skipView?.text = getString(R.string.main_splash_skip, secondsLeft)
                handler.postDelayed(tick, 1000)
            }

            override fun onFailure(code: Int, message: String?, result: String?) {
                // Any request failure starts the app at once instead of waiting for the fallback.
                start()
            }
        })
    }

    private fun start() {
        // The host is reached through an as? cast, so an activity that does not implement
        // OnStartAppListener gets nothing, although started is still set.
        if (started) return
        started = true
        handler.removeCallbacks(startTask)
        handler.removeCallbacks(tick)
        (activity as? OnStartAppListener)?.startApp()
    }

    override fun onDestroyView() {
        // Both runnables reference this fragment's views, so they are removed before the view goes
        // away.
        handler.removeCallbacks(startTask)
        handler.removeCallbacks(tick)
        super.onDestroyView()
    }

    companion object {
        const val WAIT_MS = 3000L
    }
}
