/*
 * Two-step SMS login screen: the user enters a phone number, asks LoginCodePresenter for a code,
 * then types the code into a PassWordLayout. The presenter drives the view back through
 * updateNextButton, showCodeStep and resetCountdown, so these must stay callable while the view
 * exists. phone and codeSent are the shared state: phone is set on submit and reused for resend
 * and login, and codeSent decides whether Back asks for confirmation. A 60-second CountDownTimer
 * gates the resend link and is cancelled and dropped in onDestroy.
 */
package com.jalvebex.chudian.ui.login

import android.os.Bundle
import android.os.CountDownTimer
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.jalvebex.chudian.R
import com.jalvebex.chudian.bootstrap.LoginManager
import com.jalvebex.chudian.common.base.BaseFragment
import tv.miroro.zues.utils.ToastUtils
import tv.miroro.zues.utils.AppContext
import tv.miroro.zues.widget.edittext.ClearEditText
import tv.miroro.zues.widget.password.PassWordLayout
import tv.miroro.zues.widget.sweetalert.SweetAlertDialog

/**
 * 验证码登录fragment
 */
class LoginCodeFragment : BaseFragment() {
    /**
     * True only while the code-entry step is shown; set by showCodeStep.
     */
    private var codeSent = false
    /**
     * Login fires only when the entered code has exactly this many characters.
     */
    private val codeLength = 6
    private var phone = ""
    /**
     * The presenter is created on first use, not when the fragment is constructed.
     */
    private val presenterLazy = lazy { LoginCodePresenter() }
    private val presenter get() = presenterLazy.value


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.main_fragment_login_code, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Attaches this fragment to the presenter; onDestroyView detaches it so later responses
        // are not delivered here.
        presenter.setValue(this)
        view!!.findViewById<ClearEditText>(R.id.clEd).setDrawable(ContextCompat.getDrawable(context!!, R.drawable.main_ic_phone_clear))
        view!!.findViewById<ClearEditText>(R.id.clEd).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            // Any non-blank text enables the Next arrow, so "  " disables it; submitPhone trims
            // again before sending.
            override fun afterTextChanged(s: Editable) {
                val s1 = s.toString()
                if (s1.trim().isNotEmpty()) {
                    updateNextButton(true)
                } else {
                    updateNextButton(false)
                }
            }
        })

        view!!.findViewById<ImageView>(R.id.ivNext).setOnClickListener {
            submitPhone()
        }

        // Resend uses the phone stored at submit, not the current field text, and does nothing
        // before a first submit.
        view!!.findViewById<TextView>(R.id.tvCodeAgain).setOnClickListener {
            if (!AppContext.isEmpty(phone)) {
                presenter.requestCode(phone)
            }
        }

        // Starts on the phone step with codeSent false.
        showCodeStep(false, "")

        view!!.findViewById<ImageView>(R.id.icBack).setOnClickListener {
            // Once a code was sent, leaving asks for confirmation; the cancel button only
            // dismisses the dialog.
            if (codeSent) {
                SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE)
                    .setConfirmClickListener(object : SweetAlertDialog.SweetAlertClickListener {
                        override fun onClick(dialog: SweetAlertDialog) {
                            dialog.dismiss()
                            activity?.finish()
                        }
                    })
                    .setCancelClickListener(DismissListener)
                    .setConfirmText(getString(R.string.main_sure_getcodeing_back)).setConfirmHighlighted(false).setCancelText(getString(R.string.main_wait_text)).setCancelHighlighted(false)
                    .setContentText(getString(R.string.main_verify_code_dealy_1)).show()
            } else {
                activity?.finish()
            }
        }

        view!!.findViewById<PassWordLayout>(R.id.code).setPwdChangeListener(object : PassWordLayout.PwdChangeListener {
            override fun onChange(s: String?) {

            }

            override fun onClear() {

            }

            override fun onFinish(s: String?) {
                // A null or short code is ignored; with six characters the stored phone and the
                // code go to LoginManager with this activity.
                if (s != null && s.length == codeLength) {
                    LoginManager.loginWithCode(phone, s, activity, null)
                }
            }
        })
    }

    private fun submitPhone() {
        // The trimmed number is saved before the request so resend and login later use the same
        // value.
        var s = view!!.findViewById<ClearEditText>(R.id.clEd).text.toString()
        phone = s.trim()
        if (!AppContext.isEmpty(phone)) {
            presenter.requestCode(phone)
        } else {
            ToastUtils.show(getString(R.string.main_str_please_input_phone_num))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter.clearValue()
    }

    fun updateNextButton(enable: Boolean): Unit {
        if (enable) {
            view!!.findViewById<ImageView>(R.id.ivNext).setImageResource(R.drawable.main_ic_code_next_click)
            view!!.findViewById<ImageView>(R.id.ivNext).isEnabled = true
        } else {
            view!!.findViewById<ImageView>(R.id.ivNext).setImageResource(R.drawable.main_ic_code_next_unclick)
            view!!.findViewById<ImageView>(R.id.ivNext).isEnabled = false
        }
    }

    fun showCodeStep(show: Boolean, phone: String): Unit {
        if (show) {
            // Starting the timer here disables resend for 60 seconds after a code is sent.
            countDownTimer?.start()
            codeSent = true
            view!!.findViewById<LinearLayout>(R.id.llPhoneInput).visibility = View.GONE
            view!!.findViewById<LinearLayout>(R.id.llCode).visibility = View.VISIBLE
            view!!.findViewById<PassWordLayout>(R.id.code).showInput()
            view!!.findViewById<TextView>(R.id.tvPhone).text = phone
            view!!.findViewById<TextView>(R.id.tvCodeTitle).text = getString(R.string.main_str_input_code)
        } else {
            codeSent = false
            view!!.findViewById<LinearLayout>(R.id.llPhoneInput).visibility = View.VISIBLE
            view!!.findViewById<LinearLayout>(R.id.llCode).visibility = View.INVISIBLE
            view!!.findViewById<TextView>(R.id.tvCodeTitle).text = getString(R.string.main_str_code_phone_login)
        }
    }

    /**
     * 开始60s倒计时
     */
    private var countDownTimer: CountDownTimer? = object : CountDownTimer((60 * 1000).toLong(), 1000) {
        // Shows whole seconds left, e.g. 59400 ms remaining gives 59, and keeps resend disabled on
        // each tick.
        override fun onTick(millisUntilFinished: Long) {
            view!!.findViewById<TextView>(R.id.tvCodeAgain).text =
                String.format(resources.getString(R.string.main_str_code_sending), millisUntilFinished / 1000)
            view!!.findViewById<TextView>(R.id.tvCodeAgain).setTextColor(resources.getColor(R.color.cdc_third_black))
            view!!.findViewById<TextView>(R.id.tvCodeAgain).isEnabled = false
        }

        // Restores the resend label and colour and re-enables it; resetCountdown also calls this
        // directly.
        override fun onFinish() {
            view!!.findViewById<TextView>(R.id.tvCodeAgain).text = resources.getString(R.string.main_str_code_sendagain)
            view!!.findViewById<TextView>(R.id.tvCodeAgain).setTextColor(resources.getColor(R.color.cdc_yellow))
            view!!.findViewById<TextView>(R.id.tvCodeAgain).isEnabled = true
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling and nulling the timer stops ticks that would reach for a destroyed view; the
        // ?. calls then do nothing.
        countDownTimer?.cancel()
        countDownTimer = null
    }

    fun resetCountdown(): Unit {
        // Runs onFinish by hand so the resend link is enabled at once, then cancels so no further
        // ticks overwrite it.
        countDownTimer?.onFinish()
        countDownTimer?.cancel()
    }

    companion object Factory {
        fun create(): LoginCodeFragment {
            return LoginCodeFragment()
        }
    }
}
