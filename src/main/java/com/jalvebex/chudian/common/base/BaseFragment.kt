/*
 * Base fragment that logs each lifecycle callback through the router's logger and, on destroy,
 * disposes its shared RxJava subscriptions, dismisses a visible progress dialog and passes itself
 * to Sink. A single ProgressDialog is created lazily and reused across showProgress calls until it
 * is dismissed. findView keeps found views in a map per id, and onDestroyView empties that map so
 * no cached view outlives its hierarchy. Subclasses override the key, motion and empty-event
 * hooks; handleResult sends success codes through StatusMapper to onEmptyEvent and failures to a
 * toast.
 */
package com.jalvebex.chudian.common.base

import io.reactivex.disposables.CompositeDisposable
import android.app.Activity
import android.app.ProgressDialog
import android.os.Bundle
import android.support.annotation.StringRes
import android.support.v4.app.Fragment
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.Window
import com.chudian.common.R
import com.jalvebex.chudian.common.ResourceHelper
import com.jalvebex.chudian.common.Sink
import com.jalvebex.chudian.common.widget.StatusMapper
import tv.miroro.basis.router.Router
import tv.miroro.zues.utils.ToastUtils

open class BaseFragment : Fragment() {
	protected val logTag: String = javaClass.simpleName
	/**
	 * Subclasses add their subscriptions here, and onDestroy disposes all of them at once.
	 */
	protected val disposables: CompositeDisposable = CompositeDisposable()
	private var progressDialog: ProgressDialog? = null
	private var viewCache: HashMap<Int, View?>? = null

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		Router.logger().log(logTag, "onCreate")
	}

	override fun onStart() {
		super.onStart()
		Router.logger().log(logTag, "onStart")
	}

	override fun onResume() {
		super.onResume()
		Router.logger().log(logTag, "onResume")
	}

	override fun onPause() {
		super.onPause()
		Router.logger().log(logTag, "onPause")
	}

	override fun onStop() {
		super.onStop()
		Router.logger().log(logTag, "onStop")
	}

	override fun onDestroyView() {
		super.onDestroyView()
		Router.logger().log(logTag, "onDestroyView")
		clearViewCache()
	}

	override fun onDestroy() {
		disposables.dispose()
		progressDialog?.let {
			if (it.isShowing) {
				it.dismiss()
				progressDialog = null
			}
		}
		super.onDestroy()
		Router.logger().log(logTag, "onDestroy")
		Sink.accept(this)
	}

	open fun onKeyEvent(keyCode: Int, event: KeyEvent): Boolean {
		return false
	}

	open fun onMotionEvent(event: MotionEvent): Boolean {
		return false
	}

	fun isActivityFinishing(): Boolean {
		return context?.let {
			// With no context the result is true; otherwise the host context must be an Activity
			// for the cast to succeed.
			return@let (it as Activity).isFinishing
		} ?: true
	}

	@JvmOverloads
	fun showLoading(show: Boolean, @StringRes resId: Int = R.string.cdc_updating) {
		showProgress(show, ResourceHelper.getString(resId), true)
	}

	fun showProgress(show: Boolean, msg: String, cancelable: Boolean) {
		if (show) {
			if (progressDialog == null) {
				// Style and cancelable are fixed when the dialog is built, so a later call with a
				// different cancelable flag only changes the message.
				progressDialog = ProgressDialog(context)
				progressDialog?.let {
					it.setProgressStyle(ProgressDialog.STYLE_SPINNER)
					it.requestWindowFeature(Window.FEATURE_NO_TITLE)
					it.setCancelable(cancelable)
				}
			}
			progressDialog?.let {
				it.setMessage(msg)
				if (!it.isShowing) {
					it.show()
				}
			}
		} else {
			progressDialog?.let {
				if (it.isShowing) {
					it.dismiss()
					// Clearing the reference means the next show builds a new dialog with the
					// cancelable flag given then.
					progressDialog = null
				}
			}
		}
	}

	open fun onEmptyEvent(what: Int) {

	}

	open fun handleResult(success: Boolean, code: Int, msg: String?) {
		if (success) {
			onEmptyEvent(StatusMapper.toPageStatus(code))
		} else {
			// A non-null msg is resolved through ResourceHelper with cdc_http_error_toast as the
			// fallback; a null msg reaches ToastUtils as null.
			ToastUtils.show(msg?.run {
				ResourceHelper.getStringOrDefault(this, R.string.cdc_http_error_toast)
			})
		}
	}

	open fun findView(resId: Int): View? {
		if (viewCache == null) {
			viewCache = HashMap()
		}
		// An id that found nothing is stored as null, so the lookup is repeated on every call
		// until the view exists.
		if (viewCache!![resId] == null) {
			viewCache!![resId] = view?.findViewById(resId)
		}
		return viewCache!![resId]
	}

	open fun clearViewCache() {
		viewCache?.let {
			viewCache!!.clear()
		}
	}
}
