/*
 * Collects a newly registered user's avatar, nickname, gender and birthday and submits them to
 * finish registration. The token, phone number and role come in through the arguments and are read
 * in onViewCreated. The token goes with both the avatar upload and the final request. All three
 * are written into the user info that is stored on success. Picking a photo uploads it at once and
 * keeps the returned url in avatarUrl, and the date picker reports back through onPicked. Tapping
 * next builds the request from these fields and, on a parsed user, hands it to LoginManager and
 * closes the activity.
 */
package com.jalvebex.chudian.ui.regist

import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.jalvebex.chudian.R
import com.jalvebex.chudian.bootstrap.GameMateApi
import com.jalvebex.chudian.bootstrap.LoginManager
import com.jalvebex.chudian.bean.MyUserInfo
import com.jalvebex.chudian.common.ResourceHelper
import com.jalvebex.chudian.common.service.Uploader
import com.jalvebex.chudian.common.base.BaseFragment
import com.jalvebex.chudian.common.widget.AvatarPlaceholder
import com.jalvebex.chudian.widgets.AgeTimerPickerDialog
import kotlinx.android.synthetic.main.main_fragment_complete_info.*
import org.json.JSONObject
import tv.miroro.basis.http.callback.HttpCallback
import tv.miroro.basis.router.Router
import tv.miroro.internal.core.file.FileUtils
import tv.miroro.play.data.Response
import tv.miroro.play.ui.apply.ChooseImageDialog
import tv.miroro.zues.utils.AppContext
import tv.miroro.zues.utils.IntentUtils
import tv.miroro.zues.utils.JsonUtils
import tv.miroro.zues.utils.Logger as LogUtils
import tv.miroro.zues.utils.ToastUtils
import tv.miroro.zues.widget.sweetalert.SweetAlertDialog
import java.io.File

class CompleteInfoFragment : BaseFragment(), View.OnClickListener,
    AgeTimerPickerDialog.OnDatePickedListener {
    companion object {
        /**
         * Packs the three values into arguments under the keys that onViewCreated reads back, so
         * they are kept when the fragment is re-created.
         */
        fun newInstance(token: String?, phoneNum: String?, role: Int): CompleteInfoFragment {
            return CompleteInfoFragment().apply {
                arguments = Bundle().apply {
                    putString("token", token)
                    putString("phoneNum", phoneNum)
                    putInt("role", role)
                }
            }
        }
    }

    /**
     * Form state: male drives the gender views and the submitted value, and year/month/day stay
     * 2000-01-01 until the picker reports a date.
     */
    private var male: Boolean = true
    private var year: String = "2000"
    private var month: String = "01"
    private var day: String = "01"
    private var nickname: String = ""
    /**
     * Stays empty until an avatar upload succeeds; submission sends whatever is here, so an empty
     * value goes out if no upload finished.
     */
    private var avatarUrl: String = ""
    private var token: String = ""
    private var phoneNum: String = ""
    private var role: Int = 1

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.main_fragment_complete_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without arguments the field defaults stay; if arguments exist but lack role, getInt
        // gives 0, not the field's 1.
        arguments?.let {
            token = it.getString("token", "")
            phoneNum = it.getString("phoneNum", "")
            role = it.getInt("role")
        }

        backIcon.setOnClickListener(this)
        ivHeadIcon.setOnClickListener(this)
        // The default avatar shows until uploadAvatar previews a picked photo.
        ivHeadIcon.loadResource(R.drawable.cdc_default_avatar)
        llMan.setOnClickListener(this)
        llWoman.setOnClickListener(this)
        tvBrithday.setOnClickListener(this)
        updateGenderViews()

        userName.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                val name = s.toString()
                // Next is enabled only when the name has a non-blank character; e.g. "  " trims to
                // length 0, which disables it with the _n background.
                ivNext.isEnabled = if (name.trim().length > 0) {
                    ivNext.setBackgroundResource(R.drawable.main_ic_complete_next_p)
                    true
                } else {
                    ivNext.setBackgroundResource(R.drawable.main_ic_complete_next_n)
                    false
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        ivNext.setOnClickListener(this)
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.backIcon -> {
                showExitDialog()
            }
            R.id.ivHeadIcon -> {
                val dialog = ChooseImageDialog.create(1, true)
                dialog.show(childFragmentManager, "ImageDialog")
                // The pick callback dismisses with state loss allowed, so it does not throw if
                // state was already saved, then hands the uri to upload.
                dialog.setListener(object : ChooseImageDialog.PhotoCallback {
                    override fun onPhotoPicked(uri: Uri?) {
                        dialog.dismissAllowingStateLoss()
                        uploadAvatar(uri)
                    }
                })
            }
            R.id.llMan -> {
                male = true
                updateGenderViews()
            }
            R.id.llWoman -> {
                male = false
                updateGenderViews()
            }
            R.id.tvBrithday -> {
                // Seeds the picker with the current date; the choice returns through onPicked
                // because this fragment is the listener.
                val dialog = AgeTimerPickerDialog.newInstance(year, month, day, this)
                dialog.show(childFragmentManager, "picker")
            }
            R.id.ivNext -> {
                submitRegistration()
            }
        }
    }

    private fun submitRegistration() {
        // The watcher runs only on edits, so an untouched empty name is still rejected here.
        nickname = userName.text.toString().trim()
        if (nickname.isEmpty()) {
            ToastUtils.show(getString(R.string.main_str_nickname_not_empty))
            return
        }
        // With the defaults this is "2000-01-01"; picker strings are joined as given, so any
        // padding they carry goes through unchanged.
        val birthday = "$year-$month-$day"
        val gender = if (male) "male" else "female"
        GameMateApi.completeUserInfo(
            avatarUrl,
            nickname,
            birthday,
            gender,
            token,
            object : HttpCallback() {
                override fun onStart() {
                    // Callbacks can arrive after the activity has begun finishing, so each UI
                    // update is guarded by isActivityFinishing.
                    if (!isActivityFinishing()) {
                        showLoading(true)
                    }
                }

                override fun onSuccess(body: String?, json: JSONObject?) {
                    if (isActivityFinishing()) return
                    showLoading(false)
                    val response: Response<MyUserInfo>? =
                        JsonUtils.fromJson<Response<MyUserInfo>>(body, UserInfoResponseToken().type)
                    if (response != null) {
                        val userInfo = response.data
                        if (userInfo != null) {
                            val loginData = LoginManager.LoginData()
                            loginData.userInfo = userInfo
                            // Role, token and phone number from this fragment's arguments
                            // overwrite whatever the server returned before LoginManager stores
                            // the data.
                            loginData.userInfo?.role = role
                            loginData.userInfo?.token = token
                            loginData.userInfo?.phoneNum = phoneNum
                            LoginManager.onLoginSuccess(loginData)
                            // Without a host activity the result is reported as a failure
                            activity?.finish() ?: onFailure(response.code, response.message, body)
                        } else {
                            // A parsed response without data goes to onFailure with the server's
                            // code and message.
                            onFailure(response.code, response.message, body)
                        }
                    } else {
                        // A body that does not parse is reported with code -1 and no message.
                        onFailure(-1, null, body)
                    }
                    showLoading(false)
                }

                override fun onFailure(code: Int, message: String?, body: String?) {
                    if (!isActivityFinishing()) {
                        showLoading(false)
                        handleResult(false, code, message)
                    }
                }
            })
    }

    private fun uploadAvatar(uri: Uri?) {
        // context!! throws if the fragment is no longer attached when the picker returns.
        val path = FileUtils.getPath(context!!, uri)
        // Each early exit (no path, missing file, no network) shows a toast and leaves avatarUrl
        // as it was.
        if (path == null) {
            ToastUtils.show(R.string.main_update_userinfo_failed)
            return
        }
        val f = File(path)
        if (!f.exists()) {
            ToastUtils.show(R.string.main_update_userinfo_failed)
            return
        }
        if (!IntentUtils.isNetworkAvailable()) {
            ToastUtils.show(R.string.main_str_no_wifi)
            return
        }

        // The local file is previewed at 78dp square before the uploader is looked up or the
        // upload starts.
        ivHeadIcon.loadLocalPath(
            path,
            AvatarPlaceholder.forGender(null),
            ResourceHelper.dpToPx(78f),
            ResourceHelper.dpToPx(78f)
        )
        // If the Router has no Uploader, the upload is dropped with a failure toast.
        val uploader: Uploader? = Router.getInstance().get(Uploader::class.java)
        if (uploader == null) {
            ToastUtils.show(R.string.main_update_userinfo_failed)
            return
        }
        // The fragment's token is passed as the last argument; onStart shows loading and the
        // success or failure callbacks hide it.
        uploader.upload(
            "100",
            f,
            object : Uploader.Callback {
                override fun onStart() {
                    if (!isActivityFinishing()) {
                        showLoading(true)
                    }
                }

                override fun onProgress(progress: Int) {

                }

                override fun onSuccess(result: Uploader.UploadResult?) {
                    if (isActivityFinishing()) return
                    LogUtils.debug(logTag, "fid = " + result?.url)
                    if (!AppContext.isEmpty(result?.url)) {
                        // Only a url that passes the emptiness check replaces avatarUrl, and a
                        // later successful upload overwrites an earlier one.
                        avatarUrl = result!!.url ?: ""
                        showLoading(false)
                    } else {
                        onUploadFailed()
                    }
                }

                override fun onFailure(key: String?, message: String?, e: Throwable?) {
                    if (!isActivityFinishing()) {
                        onUploadFailed()
                    }
                }
            },
            token
        )
    }

    /**
     * The selected gender gets the _p icon and a black label, and the other gets the _n icon and a
     * #BFBFBF label.
     */
    fun updateGenderViews() {
        if (male) {
            ivMan.setImageResource(R.drawable.main_ic_man_p)
            tvMan.setTextColor(Color.parseColor("#000000"))
            ivWomen.setImageResource(R.drawable.main_ic_woman_n)
            tvWoman.setTextColor(Color.parseColor("#BFBFBF"))
        } else {
            ivMan.setImageResource(R.drawable.main_ic_man_n)
            tvMan.setTextColor(Color.parseColor("#BFBFBF"))
            ivWomen.setImageResource(R.drawable.main_ic_woman_p)
            tvWoman.setTextColor(Color.parseColor("#000000"))
        }
    }

    private fun onUploadFailed() {
        showLoading(false)
        ToastUtils.show(R.string.main_update_userinfo_failed)
    }

    override fun onPicked(year: String, mounth: String, day: String) {
        this.year = year
        this.month = mounth
        this.day = day
        // $month reads the field that was just assigned from mounth; e.g. picking "1999", "12",
        // "31" shows 1999-12-31.
        tvBrithday.text = "$year-$month-$day"
    }

    /**
     * The back key is consumed, so the confirmation dialog decides whether to leave instead of the
     * default back handling.
     */
    override fun onKeyEvent(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog()
            return true
        }
        return super.onKeyEvent(keyCode, event)
    }

    fun showExitDialog() {
        // Confirm dismisses and finishes the host activity; cancel only dismisses, through the
        // shared DismissClickListener.
        SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE).setConfirmClickListener(object :
            SweetAlertDialog.SweetAlertClickListener {
            override fun onClick(dialog: SweetAlertDialog?) {
                dialog?.dismiss()
                activity?.finish()
            }
        }).setCancelClickListener(DismissClickListener).setConfirmText(getString(R.string.main_alert_confirm))
            .setConfirmHighlighted(false)
            .setCancelText(getString(R.string.main_alert_cancel)).setCancelHighlighted(false)
            .setContentText(getString(R.string.main_complete_regist_success_1)).show()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
