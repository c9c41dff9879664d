/*
 * Base activity that subclasses extend for lifecycle logging through Router, payment-report and H5
 * service callbacks, status bar setup, a progress dialog, API error display and a runtime
 * permission flow. startDefaultAction queues a Runnable in mRunnableList and requests
 * needPermissions through AndPermission. A grant runs and clears the queue; a denial hands over to
 * handlePermissions, which checks only mustPermissions and then either runs the queue or offers
 * the system settings. The context field, progressDialog and compositeDisposable are shared by
 * these paths; context is assigned in onCreate, so the dialog and permission helpers need onCreate
 * to have run first.
 */
package com.jalvebex.chudian.common.base

import android.Manifest
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.annotation.StringRes
import android.support.v7.app.AppCompatActivity
import android.view.Window
import android.view.WindowManager
import com.chudian.common.R
import com.jalvebex.chudian.common.ResourceHelper
import com.jalvebex.chudian.common.Sink
import com.jalvebex.chudian.common.service.H5Service
import com.jalvebex.chudian.common.widget.LoadingDialog
import com.jalvebex.chudian.common.widget.StatusMapper
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.Permission
import com.yanzhenjie.permission.Rationale
import com.yanzhenjie.permission.RequestExecutor
import com.yanzhenjie.permission.checker.DoubleChecker
import io.reactivex.disposables.CompositeDisposable
import tv.miroro.basis.router.Router
import tv.miroro.basis.router.api.service.PayReportService
import tv.miroro.rxgalleryfinal.GalleryLauncher
import tv.miroro.zues.utils.Logger
import tv.miroro.zues.utils.ToastUtils
import tv.miroro.zues.utils.systemBar.StatusBarUtils
import tv.miroro.zues.widget.kpswitch.util.KeyboardUtil
import tv.miroro.zues.widget.sweetalert.SweetAlertDialog

//页面 逻辑实现
open class BaseActivity : AppCompatActivity() {
    /**
     * Assigned in onCreate; reading it earlier throws UninitializedPropertyAccessException because
     * it is lateinit.
     */
    protected lateinit var context: Context
    /**
     * Taken from the runtime class, so a subclass gets its own simple name, which onCreate
     * compares against "MainActivity".
     */
    protected val TAG: String = javaClass.simpleName
    /**
     * Subclasses add their Rx subscriptions here; all of them are disposed together in onDestroy.
     */
    protected val compositeDisposable = CompositeDisposable()
    /**
     * Runnables waiting for a permission result; the grant callback or handlePermissions runs each
     * one once, then clears the list.
     */
    protected val mRunnableList = mutableListOf<Runnable>()
    /**
     * Request code passed to the permission settings screen in handlePermissions.
     */
    protected val REQUEST_PERMISSION = 10086

    private var progressDialog: ProgressDialog? = null
    /**
     * Created lazily on the first handlePermissions call that has permissions to check, then
     * reused.
     */
    protected var mChecker: DoubleChecker? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context = this
        // Clearing FLAG_FULLSCREEN keeps the status bar visible for the styling that
        // setContentView applies.
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        window.setBackgroundDrawable(null)
        // Only a fresh start, or any start of the class named MainActivity, proceeds; for example,
        // a subclass named DetailActivity that is recreated with saved state finishes at once
        // instead of restoring.
        if (TAG == "MainActivity" || savedInstanceState == null) {
            Router.logger()
                    .log(TAG, "onCreate")
        } else {
            finish()
        }
    }

    override fun onStart() {
        super.onStart()
        Router.logger()
                .log(TAG, "onStart")
    }

    override fun onResume() {
        super.onResume()
        Router.getInstance()
                .get(PayReportService::class.java)
                ?.onActivityResumed(this)
        Router.logger()
                .log(TAG, "onResume")
    }

    override fun onPause() {
        Router.getInstance()
                .get(PayReportService::class.java)
                ?.onActivityPaused(this)
        // Hides the soft keyboard before super.onPause so it does not stay open over the next
        // screen.
        KeyboardUtil.hideKeyboard(this)
        super.onPause()
        Router.logger()
                .log(TAG, "onPause")
    }

    override fun onStop() {
        super.onStop()
        Router.logger()
                .log(TAG, "onStop")
    }

    override fun onDestroy() {
        // Disposing cancels every subscription still held; anything added to a disposed
        // CompositeDisposable is disposed immediately.
        compositeDisposable.dispose()
        // Dismissed before the window goes away, otherwise Android reports a leaked window for a
        // dialog still showing.
        val progressDialog = this.progressDialog
        if (progressDialog != null && progressDialog.isShowing) {
            progressDialog.dismiss()
            this.progressDialog = null
        }
        Router.getInstance()
                .get(H5Service::class.java)
                ?.onActivityDestroyed(this)
        GalleryLauncher.release()
        super.onDestroy()
        Router.logger()
                .log(TAG, "onDestroy")
        Sink.accept(this)
    }

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        // Only the layout-ID overload is overridden, so content set with a View does not get
        // setStatusBar.
        setStatusBar()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the three gallery request codes are forwarded; other codes reach subclasses that
        // override this and call super.
        when (requestCode) {
            GalleryLauncher.REQUEST_TAKE_PHOTO -> GalleryLauncher.forwardActivityResult(requestCode, resultCode,
                                                          data)
            GalleryLauncher.REQUEST_PICK_PHOTO -> GalleryLauncher.forwardActivityResult(requestCode, resultCode,
                                                          data)
            GalleryLauncher.REQUEST_CROP -> GalleryLauncher.forwardActivityResult(requestCode, resultCode,
                                                        data)
        }
    }

    override fun finish() {
        KeyboardUtil.hideKeyboard(this)
        super.finish()
        // Runs after super.finish(), so it happens on every finish call, including the one from
        // onCreate and the permission cancel button.
        LoadingDialog.show(this, false)
    }

    /**
     * Subclasses override this to change or skip the status bar styling; the Int result from
     * StatusBarUtils is passed through unchanged.
     */
    protected open fun setStatusBar(): Int {
        return StatusBarUtils.setStatusBar(this)
    }

    open fun showStatus(pageStatus: Int) {}

    /**
     * With showView the error code is mapped to a page status for showStatus, which does nothing
     * unless overridden; otherwise a toast is shown.
     */
    open fun showApiError(showView: Boolean, code: Int, error: String?) {
        if (showView) {
            showStatus(StatusMapper.toPageStatus(code))
        } else {
            // A non-null message goes through ResourceHelper.getStringOrDefault with
            // cdc_http_error_toast as fallback; a null error passes null to ToastUtils.show.
            ToastUtils.show(error?.let {
                ResourceHelper.getStringOrDefault(it, R.string.cdc_http_error_toast)
            })
        }
    }

    /**
     * Permissions requested by startDefaultAction: five on API 16 and above (adding
     * READ_EXTERNAL_STORAGE, which exists from API 16), otherwise four. Overriding this to return
     * an empty array skips the request.
     */
    open fun needPermissions(): Array<String> {
        return if (android.os.Build.VERSION.SDK_INT >= 16) {
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
        } else {
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE)
        }
    }

    /**
     * Subset of needPermissions without the location permissions; only these decide in
     * handlePermissions whether queued work runs after a denial.
     */
    protected fun mustPermissions(): Array<String> {
        return if (android.os.Build.VERSION.SDK_INT >= 16) {
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
        } else {
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
        }
    }

    fun startDefaultAction(runnable: Runnable?) {
        val permissions = needPermissions()
        // Below API 21, or with nothing to request, the runnable runs at once and nothing is
        // queued. A null runnable still triggers the request on API 21 and above.
        if (permissions.isNotEmpty() && android.os.Build.VERSION.SDK_INT >= 21) {
            if (runnable != null) {
                mRunnableList.add(runnable)
            }
            // The Rationale object shows a dialog before a repeated request; its cancel or
            // continue buttons decide whether the system prompt appears again.
            AndPermission.with(this).runtime()
                    .permission(*permissions)
                    .rationale(permissionAction)
                    .onDenied(object : Action<List<String>> {
                        // A partial denial, such as location only, comes here and can still run
                        // the queue if every must permission is held.
                        override fun onAction(list: List<String>?) {
                            handlePermissions()
                        }
                    })
                    .onGranted(object : Action<List<String>> {
                        // Every runnable queued so far runs, including ones from earlier calls
                        // that were still waiting.
                        override fun onAction(list: List<String>?) {
                            for (runnable in mRunnableList) {
                                runnable.run()
                            }
                            mRunnableList.clear()
                        }
                    })
                    .start()
        } else {
            runnable?.run()
        }
    }

    /**
     * Decides after a denial whether queued work may run, judged only by mustPermissions, not by
     * the full needPermissions list.
     */
    protected open fun handlePermissions() {
        var needReentry = false
        val permissions = mustPermissions()
        // An empty mustPermissions array, as a subclass override could give, treats the denial as
        // harmless and runs the queue.
        if (permissions.isEmpty()) {
            needReentry = true
        } else {
            if (mChecker == null) {
                mChecker = DoubleChecker()
            }
            // If the check throws, the error is logged and needReentry stays false, so the code
            // takes the not-granted path.
            try {
                needReentry = mChecker!!.hasPermission(context, *permissions)
            } catch (e: Throwable) {
                Logger.error(TAG, "权限检查,double checker失败", e)
            }
        }
        // Example: location denied, but storage and phone state held, so needReentry is true and
        // the queued runnables run.
        if (needReentry) {
            for (runnable in mRunnableList) {
                runnable.run()
            }
            mRunnableList.clear()
        } else {
            // The settings dialog appears only when some must permission is permanently denied;
            // otherwise nothing happens and the runnables stay queued.
            val showRationable = AndPermission.hasAlwaysDeniedPermission(this, *permissions)
            if (showRationable) {
                val permissionName = Permission.transformText(this, *permissions)
                val setting = AndPermission.permissionSetting(this)
                val sweetAlertDialog = SweetAlertDialog(context)
                sweetAlertDialog.setCancelClickListener(object : SweetAlertDialog.SweetAlertClickListener {
                    override fun onClick(sweetAlertDialog: SweetAlertDialog) {
                        sweetAlertDialog.dismiss()
                        setting.cancel()
                        ToastUtils.show(this@BaseActivity,
                                        getString(R.string.cdc_permissions_request_failure))
                        // Cancelling ends the settings flow, shows a failure toast and closes the
                        // activity.
                        finish()
                    }
                })
                        .setConfirmClickListener(object : SweetAlertDialog.SweetAlertClickListener {
                            override fun onClick(sweetAlertDialog: SweetAlertDialog) {
                                sweetAlertDialog.dismiss()
                                // Opens the system settings page; the base onActivityResult does
                                // not handle REQUEST_PERMISSION, so only overriding subclasses see
                                // the return.
                                setting.execute(REQUEST_PERMISSION)
                            }
                        })
                        .setCancelText(context.getString(R.string.cdc_cancel))
                        .setConfirmText(context.getString(R.string.cdc_permissions_settings))
                        .setContentText(context.getString(R.string.cdc_permissions_always_failed, permissionName))
                        .setCanceledOnTouchOutside(false)
                sweetAlertDialog.show()
            }
        }
    }

    fun showProgressDialog(show: Boolean) {
        showProgressDialog(show, ResourceHelper.getString(R.string.cdc_updating), true)
    }

    fun showProgressDialog(show: Boolean, @StringRes res: Int) {
        showProgressDialog(show, ResourceHelper.getString(res), true)
    }

    /**
     * One dialog instance is reused while shown; setCancelable is applied only at creation, so
     * cancelAble on later calls has no effect until a hide sets the field back to null.
     */
    fun showProgressDialog(show: Boolean, msg: String, cancelAble: Boolean) {
        if (show) {
            if (progressDialog == null) {
                progressDialog = ProgressDialog(context)
                progressDialog?.setProgressStyle(ProgressDialog.STYLE_SPINNER)
                progressDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
                progressDialog?.setCancelable(cancelAble)
            }
            // The message is updated on every show call, even when the dialog is already visible.
            progressDialog?.setMessage(msg)
            if (!progressDialog!!.isShowing) {
                progressDialog?.show()
            }
        } else if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
            progressDialog = null
        }
    }

    /**
     * A singleton shared by every activity; it uses the Context passed by AndPermission rather
     * than an activity field.
     */
    private object permissionAction : Rationale<List<String>> {
        override fun showRationale(context: Context, permissions: List<String>, executor: RequestExecutor) {
            val permissionNames = Permission.transformText(context, permissions)
            val sweetAlertDialog = SweetAlertDialog(context)
            sweetAlertDialog.setCancelClickListener(object : SweetAlertDialog.SweetAlertClickListener {
                override fun onClick(sweetAlertDialog: SweetAlertDialog) {
                    sweetAlertDialog.dismiss()
                    // Cancel ends the request without asking the system again; continue calls
                    // execute to show the system prompt.
                    executor.cancel()
                }
            })
                    .setConfirmClickListener(object : SweetAlertDialog.SweetAlertClickListener {
                        override fun onClick(sweetAlertDialog: SweetAlertDialog) {
                            sweetAlertDialog.dismiss()
                            executor.execute()
                        }
                    })
                    .setCancelText(context.getString(R.string.cdc_cancel))
                    .setConfirmText(context.getString(R.string.cdc_permissions_continue))
                    .setContentText(context.getString(R.string.cdc_permissions_rationale, permissionNames))
                    .setCanceledOnTouchOutside(false)
            sweetAlertDialog.show()
        }
    }
}
