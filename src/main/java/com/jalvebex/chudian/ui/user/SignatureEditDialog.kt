/*
 * Shows a fixed-size dialog that edits the personal signature, limited to 20 characters, and saves
 * it directly through GameMateApi. The old signature from the arguments fills the field, and the
 * hint and counter are formatted with the limit 20. A text watcher keeps the counter current and
 * turns it red at the limit. On confirm the text is checked and sent. On success the cached user
 * is updated, the dialog closes and an RxBus event of type 5 carries the new text, while a failure
 * shows a toast and leaves the dialog open.
 */
package com.jalvebex.chudian.ui.user

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.jalvebex.chudian.R
import com.jalvebex.chudian.bean.event.MessageEvent
import com.jalvebex.chudian.bootstrap.GameMateApi
import com.jalvebex.chudian.bootstrap.LoginManager
import com.jalvebex.chudian.common.ResourceHelper
import com.jalvebex.chudian.common.base.BaseDialogFragment
import kotlinx.android.synthetic.main.main_dialog_edit_signature.*
import org.json.JSONObject
import tv.miroro.basis.http.callback.HttpCallback
import tv.miroro.basis.router.Router
import tv.miroro.zues.event.RxBus
import tv.miroro.zues.utils.ToastUtils
import tv.miroro.zues.toolkit.listener.TextWatcherAdapter as SimpleTextWatcher

class SignatureEditDialog : BaseDialogFragment(), View.OnClickListener {

    companion object Factory {
        /**
         * 支持单独修改个性签名，并限制字数在20个字符以内。
         */
        fun newInstance(signature: String?): SignatureEditDialog {
            val dialog = SignatureEditDialog()
            val bundle = Bundle()
            bundle.putString("signature", signature)
            dialog.arguments = bundle
            return dialog
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.main_dialog_edit_signature, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //设置旧的个性签名
        val oldSignature = arguments?.getString("signature")
        // With no old signature, the counter keeps its layout text until the first edit, since
        // only this branch and the watcher set it.
        if (!oldSignature.isNullOrEmpty()) {
            etSignature?.setText(oldSignature)
            etSignature?.setSelection(oldSignature!!.length)
            tvCount?.text = Router.application().getString(R.string.main_edit_signature_count, oldSignature.length, 20)
        }
        //输入框最大长度
        val maxLen = 20
        // The filter makes 20 the hard limit, so the watcher's equality test is the at-limit case:
        // 19 characters formats the count with 19 and 20 in grey, and 20 characters formats it
        // with 20 and 20 in red.
        val filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxLen))
        etSignature.filters = filters
        etSignature?.hint = Router.application().getString(R.string.main_edit_signature_hint, 20)
        etSignature.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                super.afterTextChanged(s)
                val newSignature = s.toString()
                tvCount?.text = Router.application().getString(R.string.main_edit_signature_count, newSignature.length, 20)
                if (newSignature.length == 20) {
                    tvCount?.setTextColor(ResourceHelper.getColor(R.color.cdc_red))
                } else {
                    tvCount?.setTextColor(ResourceHelper.getColor(R.color.cdc_third_black))

                }
            }
        })
        tvCancel?.setOnClickListener(this)
        tvConfirm?.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvCancel -> this.dismissAllowingStateLoss()
            R.id.tvConfirm -> {
                submitSignature()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        super.onStart()
        // Width 300dp and height 227dp are converted to pixels and applied on every start.
        resizeDialog(ResourceHelper.dpToPx(300f), ResourceHelper.dpToPx(227f))
    }

    private fun submitSignature() {
        val newSignature = etSignature?.text?.toString()
        // Only null or empty text is refused; a signature of spaces passes and is sent unchanged.
        if (newSignature.isNullOrEmpty()) {
            ToastUtils.showToast(R.string.main_edit_signature_empty)
        } else {
            GameMateApi.setSignature(newSignature!!, object : HttpCallback() {
                override fun onSuccess(s: String?, jsonObject: JSONObject?) {
                    ToastUtils.showToast(R.string.main_edit_signature_success)
                    // newSignature is captured when confirm is pressed, so edits made while the
                    // request runs do not change what is stored or posted.
                    LoginManager.currentUser?.user?.signature = newSignature
                    this@SignatureEditDialog.dismissAllowingStateLoss()
                    RxBus.post(MessageEvent(5, newSignature))
                }

                override fun onFailure(i: Int, s: String?, s1: String?) {
                    // The server message s, which may be null, goes to getStringOrDefault with the
                    // failure string as the other argument.
                    ToastUtils.showToast(ResourceHelper.getStringOrDefault(s, R.string.main_edit_signature_failure))
                }

                override fun onStart() {
                }

            })
        }
    }


}
