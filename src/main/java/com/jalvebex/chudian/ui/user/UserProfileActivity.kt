/*
 * Shows the signed-in user's profile (avatar, nickname, signature, gender, birthday) and lets each
 * be edited. onCreate fills the rows from the cached LoginManager.currentUser, then loadProfile
 * refreshes them from the server. Row clicks open dialogs. Avatar, gender and birthday changes are
 * sent through GameMateApi; on success each updates the cached user and its row, then posts a
 * MessageEvent (1, 3 or 4). Nickname and signature rows are refreshed only by MessageEvent 2 and 5
 * arriving in onMessageEvent. That path works only while registered with RxBus, from onCreate
 * until onDestroy.
 */
package com.jalvebex.chudian.ui.user

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.gson.reflect.TypeToken
import com.jalvebex.chudian.R
import com.jalvebex.chudian.bean.MyProfile
import com.jalvebex.chudian.bean.event.MessageEvent
import com.jalvebex.chudian.bootstrap.GameMateApi
import com.jalvebex.chudian.bootstrap.LoginManager
import com.jalvebex.chudian.bootstrap.Navigator
import com.jalvebex.chudian.common.ResourceHelper
import com.jalvebex.chudian.common.service.Uploader
import com.jalvebex.chudian.common.base.BaseActivity
import com.jalvebex.chudian.common.widget.AvatarPlaceholder
import com.jalvebex.chudian.widgets.AgeTimerPickerDialog
import org.json.JSONObject
import tv.miroro.basis.http.callback.HttpCallback
import tv.miroro.basis.rxjava.annotation.Subscribe
import tv.miroro.basis.router.Router
import tv.miroro.internal.core.file.FileUtils
import tv.miroro.play.data.Response
import tv.miroro.play.data.bean.UserBean
import tv.miroro.play.ui.apply.ChooseImageDialog
import tv.miroro.zues.event.RxBus
import tv.miroro.zues.utils.JsonUtils
import tv.miroro.zues.utils.ToastUtils
import tv.miroro.zues.widget.fresco.FrescoSizes
import tv.miroro.zues.widget.fresco.FrescoThumbnailView
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Acts as the click listener for every row and as the birthday picker's callback target, so picked
 * dates come back through onPicked.
 */
class UserProfileActivity : BaseActivity(), View.OnClickListener, AgeTimerPickerDialog.OnDatePickedListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_activity_user_profile)

        findViewById<ImageView>(R.id.backIcon).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.llAvatar).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.llNickName).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.llSignature).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.llGender).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.llBirthday).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.llSpace).setOnClickListener(this)

        // Registers onMessageEvent as a subscriber; the matching unregister is in onDestroy, so
        // events reach this screen only between the two.
        RxBus.register(this)
        findViewById<TextView>(R.id.tvActivityTitle).setText(R.string.main_profile_title)

        val userInfo = LoginManager.currentUser
        // With no logged-in user the screen opens login and closes itself without calling
        // loadProfile, so no request is made.
        if (userInfo == null) {
            Navigator.openLogin(this, null)
            finish()
        } else {
            val user = userInfo.user
            showAvatar(user?.avatar)
            showNickname(user?.nickname)
            showSignature(user?.signature)
            showGender(user?.gender)
            showBirthday(user?.birthday)
            // Role 2 is the only value that shows the space row; loadProfile applies the same rule
            // to fresh server data.
            findViewById<RelativeLayout>(R.id.llSpace)?.visibility = if (userInfo.role == 2) View.VISIBLE else View.GONE
            // Runs after the cached values are shown, so the server response overwrites them when
            // it arrives.
            loadProfile()
        }
    }

    override fun onDestroy() {
        RxBus.unregister(this)
        super.onDestroy()
    }

    override fun onClick(v: View?) {
        // Read on every click so each dialog is seeded with the latest cached values, which the
        // submit methods update on success.
        val userInfo = LoginManager.currentUser
        when (v?.id) {
            R.id.backIcon -> finish()
            R.id.llAvatar -> {
                val dialog = ChooseImageDialog.create(1, true)
                dialog.setListener(object : ChooseImageDialog.PhotoCallback {
                    override fun onPhotoPicked(uri: Uri?) {
                        if (uri != null) {
                            // The dialog is dismissed only for a non-null uri; a null pick leaves
                            // it open and uploads nothing.
                            dialog.dismissAllowingStateLoss()
                            uploadAvatar(uri)
                        }
                    }
                })
                dialog.show(supportFragmentManager, "ChooseImageDialog")
            }
            R.id.llNickName -> {
                val nickName = userInfo?.user?.nickname
                val dialog = NickNameEditDialog.newInstance(nickName)
                dialog.show(supportFragmentManager, "EditNicknameDialog")
            }
            R.id.llSignature -> {
                val signature = userInfo?.user?.signature
                val dialog = SignatureEditDialog.newInstance(signature)
                dialog.show(supportFragmentManager, "EditSignatureDialog")
            }
            R.id.llGender -> {
                val gender = userInfo?.user?.gender
                // Each gender row maps to a fixed string; submitGender then sends it only if it
                // differs from the cached one.
                val dialog = GenderEditDialog.newInstance(gender, View.OnClickListener { v ->
                    when (v.id) {
                        R.id.llMale -> {
                            submitGender("male")
                        }
                        R.id.llFemale -> {
                            submitGender("female")
                        }
                    }
                })
                dialog.show(supportFragmentManager, "EditGenderDialog")
            }
            R.id.llBirthday -> {
                val birthday = userInfo?.user?.birthday
                // Defaults used when no birthday is cached or parsing throws: an empty year and
                // month/day "01"; parse throws before any assignment, so these survive a failure.
                var year = ""
                var month = "01"
                var day = "01"
                if (!birthday.isNullOrEmpty()) {
                    val format = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
                    try {
                        val date = format.parse(birthday)
                        val c = Calendar.getInstance()
                        c.time = date
                        year = c.get(Calendar.YEAR).toString()
                        // Calendar months start at 0, hence +1 and the zero-pad: for "1995-03-07"
                        // MONTH is 2, giving month "03", year "1995" and day "7" (the day is not
                        // padded).
                        val m = c.get(Calendar.MONTH) + 1
                        month = if (m < 10) "0$m" else m.toString()
                        day = c.get(Calendar.DAY_OF_MONTH).toString()
                    } catch (e: Exception) {
                        day = "01"
                    }
                }
                val dialog = AgeTimerPickerDialog.newInstance(year, month, day, this)
                dialog.show(supportFragmentManager, "AgeTimePicker")
            }
            R.id.llSpace -> {
                Navigator.openSingleWithTitle(this)
            }
        }
    }

    override fun onPicked(year: String, mounth: String, day: String) {
        // Joins the picker's strings as given, e.g. "1995", "03", "07" becomes "1995-03-07", which
        // is sent unchanged and later displayed as is.
        submitBirthday("${year}-${mounth}-${day}")
    }

    @Subscribe
    fun onMessageEvent(event: MessageEvent) {
        // Events may still arrive while the activity is closing; they are ignored then.
        if (isFinishing) return
        when (event.what) {
            // what 2 updates the nickname and 5 the signature; a non-String obj becomes null
            // through as?, showing an empty nickname or the unset signature text.
            2 -> showNickname(event.obj as? String)
            5 -> showSignature(event.obj as? String)
        }
    }

    private fun showAvatar(url: String?) {
        findViewById<FrescoThumbnailView>(R.id.ivAvatar)?.let {
            // The placeholder follows the cached gender at call time, so it can differ before and
            // after loadProfile.
            val gender = LoginManager.currentUser?.user?.gender
            it.loadView(url, AvatarPlaceholder.forGender(gender), FrescoSizes.FrescoDefaults.DEFAULT_SIZE, FrescoSizes.FrescoDefaults.DEFAULT_SIZE)
        }
    }

    private fun showNickname(nickName: String?) {
        findViewById<TextView>(R.id.tvNickName)?.let {
            it.text = (nickName ?: "")
        }
    }

    private fun showSignature(signature: String?) {
        findViewById<TextView>(R.id.tvSignature)?.let {
            // A null or empty signature shows the "unset" string rather than blank text.
            it.text = if (signature.isNullOrEmpty()) ResourceHelper.getString(R.string.main_profile_signature_unset) else signature
        }
    }

    private fun showGender(gender: String?) {
        findViewById<TextView>(R.id.tvGender)?.let {
            // Any value other than "female", including null or an unknown string, is displayed
            // with the male label.
            it.text = if ("female" == gender) ResourceHelper.getString(R.string.main_female) else ResourceHelper.getString(R.string.main_male)
        }
    }

    private fun showBirthday(birthday: String?) {
        findViewById<TextView>(R.id.tvBirthday)?.let {
            // A null birthday clears the text; the string is shown exactly as stored.
            it.text = birthday
        }
    }

    private fun uploadAvatar(uri: Uri?) {
        // If the uri cannot be resolved to a path, or no Uploader is registered with the Router,
        // nothing happens and no message is shown.
        val path = FileUtils.getPath(this@UserProfileActivity, uri)
        if (!path.isNullOrEmpty()) {
            Router.getInstance().get(Uploader::class.java)?.let {
                it.upload("100", File(path), object : Uploader.Callback {
                    override fun onFailure(taskId: String?, message: String?, throwable: Throwable?) {
                        if (isFinishing) return
                        // The progress dialog shown in onStart stays up through submitAvatar and
                        // is hidden only when that request ends or the upload fails.
                        showProgressDialog(false)
                        ToastUtils.show(R.string.main_edit_avatar_failure)
                    }

                    override fun onStart() {
                        if (isFinishing) return
                        showProgressDialog(true)
                    }

                    override fun onSuccess(result: Uploader.UploadResult?) {
                        if (isFinishing) return
                        // An upload without a URL is reported as a failure
                        if (result?.url == null) {
                            // A success without a URL is routed through onFailure with a made-up
                            // code, so it hides progress and shows the same failure toast.
                            onFailure("-1000", "", null)
                        } else {
                            submitAvatar(path, result)
                        }
                    }

                    override fun onProgress(progress: Int) {

                    }
                })
            }
        }
    }

    private fun submitAvatar(path: String?, result: Uploader.UploadResult?) {
        // The setAvatar callback's onStart is empty because the upload's onStart already showed
        // the progress dialog.
        GameMateApi.setAvatar(result?.url, object : HttpCallback() {
            override fun onSuccess(msg: String?, data: JSONObject?) {
                if (isFinishing) return
                showProgressDialog(false)
                ToastUtils.show(R.string.main_edit_avatar_success)

                findViewById<FrescoThumbnailView>(R.id.ivAvatar)?.let {
                    // Shows the local file that was uploaded, not the returned URL, while the
                    // cache and the posted event carry the URL.
                    it.loadLocalPath(path, AvatarPlaceholder.placeholderRes(), FrescoSizes.FrescoDefaults.DEFAULT_SIZE, FrescoSizes.FrescoDefaults.DEFAULT_SIZE)
                }
                LoginManager.currentUser?.user?.avatar = result?.url
                // Event 1 carries the new avatar URL; the cache is updated first so subscribers
                // reading LoginManager see it too.
                RxBus.post(MessageEvent(1, result?.url))
            }

            override fun onStart() {

            }

            override fun onFailure(ret: Int, msg: String?, str: String?) {
                if (isFinishing) return
                showProgressDialog(false)
                ToastUtils.show(ResourceHelper.getStringOrDefault(msg, R.string.main_edit_avatar_failure))
            }
        })
    }

    private fun submitBirthday(birthday: String) {
        GameMateApi.setBirthday(birthday, object : HttpCallback() {
            override fun onSuccess(msg: String?, data: JSONObject?) {
                if (isFinishing) return
                showProgressDialog(false)
                // The cache is updated before the row and the event 4 post, so a later birthday
                // click parses the new value.
                LoginManager.currentUser?.user?.birthday = birthday
                ToastUtils.show(R.string.main_edit_birthday_success)
                showBirthday(birthday)
                RxBus.post(MessageEvent(4, birthday))
            }

            override fun onStart() {
                if (isFinishing) return
                showProgressDialog(true)
            }

            override fun onFailure(ret: Int, msg: String?, str: String?) {
                if (isFinishing) return
                showProgressDialog(false)
                ToastUtils.show(ResourceHelper.getStringOrDefault(msg, R.string.main_edit_birthday_failure))
            }
        })
    }

    private fun submitGender(gender: String) {
        val oldGender = LoginManager.currentUser?.user?.gender
        // Compared with the cached gender; an unchanged choice sends no request and shows no
        // toast.
        if (oldGender != gender) {
            GameMateApi.setGender(gender, object : HttpCallback() {
                override fun onSuccess(msg: String?, data: JSONObject?) {
                    if (isFinishing) return
                    LoginManager.currentUser?.user?.gender = gender
                    showGender(gender)
                    showProgressDialog(false)
                    // Event 3 is posted only after the cache and row hold the new gender.
                    RxBus.post(MessageEvent(3, gender))
                    ToastUtils.show(R.string.main_edit_gender_success)
                }

                override fun onStart() {
                    if (isFinishing) return
                    showProgressDialog(true)
                }

                override fun onFailure(ret: Int, msg: String?, str: String?) {
                    if (isFinishing) return
                    showProgressDialog(false)
                    ToastUtils.show(ResourceHelper.getStringOrDefault(msg, R.string.main_edit_gender_failure))
                }
            })
        }
    }

    /**
     * A concrete TypeToken subclass keeps the generic Response<MyProfile> type at runtime so
     * JsonUtils can parse into it.
     */
    private class MyProfileResponseToken: TypeToken<Response<MyProfile>>()

    private fun loadProfile() {
        /**
         * onStart and onFailure are empty: the refresh is silent, and on failure the cached values
         * stay on screen.
         */
        GameMateApi.getUserManage(object : HttpCallback() {
            override fun onSuccess(msg: String?, data: JSONObject?) {
                if (isFinishing) return
                // Parses the raw msg string, not the data object; if parsing yields null or no
                // data, the rows are left unchanged.
                JsonUtils.fromJson<Response<MyProfile>>(msg, MyProfileResponseToken().type)?.data?.let {
                    val user = it.user
                    showAvatar(user?.avatar)
                    showNickname(user?.nickname)
                    showSignature(user?.signature)
                    showGender(user?.gender)
                    showBirthday(user?.birthday)
                    findViewById<RelativeLayout>(R.id.llSpace)?.visibility = if (it.role == 2) View.VISIBLE else View.GONE
                }
            }

            override fun onStart() {

            }

            override fun onFailure(ret: Int, msg: String?, str: String?) {

            }
        })
    }
}
