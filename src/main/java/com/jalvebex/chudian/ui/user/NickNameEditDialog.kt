/*
 * Presents a fixed-size dialog for changing the nickname, with a delayed availability check and a
 * one-tap suggestion. onCreate builds a NickNamePresenter from the old name in the arguments,
 * onViewCreated hands this dialog to it through setValue, and onDestroyView undoes that and drops
 * pending messages. An edit that leaves non-blank text restarts a one-second timer on the
 * WeakHandler, and message 1 makes handleMessage ask the presenter to check the current text. The
 * presenter answers through hidePopup or showRecommend, and after confirm it reports through
 * onUpdateResult.
 */
package com.jalvebex.chudian.ui.user

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jalvebex.chudian.R
import com.jalvebex.chudian.common.ResourceHelper
import com.jalvebex.chudian.common.base.BaseDialogFragment
import kotlinx.android.synthetic.main.main_dialog_edit_user_nickname.*
import tv.miroro.basis.router.Router
import tv.miroro.zues.WeakHandler
import tv.miroro.zues.utils.ToastUtils
import tv.miroro.zues.toolkit.listener.TextWatcherAdapter as SimpleTextWatcher

class NickNameEditDialog : BaseDialogFragment(), Handler.Callback, View.OnClickListener {
    /**
     * 是否跳过检测
     */
    private var skipCheck: Boolean = false

    override fun onClick(v: View?) {
        when {
            v?.id == R.id.tvNickNameRecommend//推荐昵称
            -> {
                // Falls back to empty text if the view is not a TextView; the popup is hidden
                // after the text is placed and the cursor moved to the end.
                val recommend = (v as? TextView)?.text ?: ""
                skipCheck = true
                etNickName?.setText(recommend)
                etNickName?.setSelection(etNickName?.text?.length ?: 0)
                hidePopup()
            }
            v?.id == R.id.tvCancel//取消
            -> this.dismissAllowingStateLoss()
            v?.id == R.id.tvConfirm//确认
            -> {
                val name = etNickName?.text?.toString()
                when {
                    name.isNullOrEmpty() -> ToastUtils.showToast(R.string.main_nickname_min_size)
                    // Comparison is exact with no trimming, so "abc " differs from an old name
                    // "abc" and is submitted.
                    name == presenter?.oldNickName -> ToastUtils.showToast(R.string.main_nickname_equal)
                    else -> {
                        // name is non-null here because the empty case was handled above; the
                        // dialog stays open until the presenter calls onUpdateResult.
                        presenter?.updateNickname(name!!)
                    }
                }

            }
            else -> {
            }
        }
    }

    companion object Factory {
        /**
         * 初始化
         * @param oldName 旧的昵称
         */
        fun newInstance(oldName: String?): NickNameEditDialog {
            val dialog = NickNameEditDialog()
            val bundle = Bundle()
            bundle.putString("nickName", oldName)
            dialog.arguments = bundle
            return dialog
        }
    }

    private var presenter: NickNamePresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing argument becomes the empty string, so the presenter never gets null from this
        // path.
        val oldName: String = arguments?.getString("nickName") ?: ""
        presenter = NickNamePresenter(oldName)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.main_dialog_edit_user_nickname, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //设置旧的昵称信息
        val oldName = presenter?.oldNickName
        if (!oldName.isNullOrEmpty()) {
            etNickName?.setText(oldName)
            etNickName?.setSelection(oldName!!.length)
        }
        //输入框最大长度
        val maxLen = 8
        // LengthFilter caps the raw text, spaces included, at 8 characters, so extra input is
        // dropped rather than shown.
        val filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxLen))
        etNickName.filters = filters
        etNickName.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                super.afterTextChanged(s)
                val newName = s.toString()
                val trimedName = newName.trim()
                // With the filter at 8 the trimmed length can only equal 8 here, so the limit
                // toast appears on every change that leaves 8 non-edge-space characters.
                if (trimedName.length >= maxLen) {
                    ToastUtils.showToast(Router.application().getString(R.string.main_edit_nickname_max_length, maxLen))
                }
                if (trimedName.isNotEmpty()) {
                    // Removing the pending message before posting keeps only the last edit's
                    // check: typing a, b, c within a second gives one check of "abc" one second
                    // after the c.
                    handler.removeMessages(1)
                    if (!skipCheck) {
                        handler.sendEmptyMessageDelayed(1, 1000)
                    } else {
                        skipCheck = false
                    }
                } else {//输入为空
                    // Text that is empty or only spaces schedules nothing new and hides the
                    // suggestion.
                    hidePopup()
                }
            }
        })
        etNickName.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                hidePopup()
            }

        })
        tvConfirm.setOnClickListener(this)
        tvCancel.setOnClickListener(this)
        tvNickNameRecommend.setOnClickListener(this)
        // Gives the presenter this dialog to call back into; clearValue in onDestroyView reverses
        // it.
        presenter?.setValue(this)
    }

    override fun onStart() {
        super.onStart()
        resizeDialog(ResourceHelper.dpToPx(300f), ResourceHelper.dpToPx(201f))
    }

    override fun onDestroyView() {
        presenter?.clearValue()
        // Passing null removes every pending message, so no delayed check runs after the view is
        // destroyed.
        handler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    /**
     * Messages posted here are delivered to this dialog's handleMessage as the Handler.Callback.
     */
    private val handler: WeakHandler = WeakHandler(this)

    override fun handleMessage(msg: Message?): Boolean {
        // Only message 1, the delayed check, does any work; returning true marks every message as
        // handled.
        if (msg?.what == 1) {
            val nickName = etNickName?.text?.toString() ?: ""
            if (nickName.isNotEmpty()) {
                presenter?.checkNickname(nickName)
            }
        }
        return true
    }

    /**
     * 显示推荐昵称
     * @param recommend
     */
    fun showRecommend(recommend: String) {
        llPopup?.visibility = View.VISIBLE
        tvNickNameRecommend?.text = recommend
    }

    fun hidePopup() {
        llPopup?.visibility = View.GONE
    }

    fun onUpdateResult(isSuccess: Boolean, msg: String?) {
        if (isSuccess) {
            ToastUtils.showToast(R.string.main_edit_nickname_success)
            this@NickNameEditDialog.dismissAllowingStateLoss()
        } else {
            // A non-null server message is passed to getStringOrDefault with the failure string as
            // the other argument; a null message passes null to showToast.
            ToastUtils.showToast(if (msg != null) ResourceHelper.getStringOrDefault(msg, R.string.main_edit_nickname_failure) else null)
        }
    }

}
