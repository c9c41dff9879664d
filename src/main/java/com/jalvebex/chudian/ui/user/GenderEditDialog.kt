/*
 * Shows a bottom-anchored gender picker that marks the current choice and reports the user's pick.
 * newInstance puts the gender string in the arguments bundle and keeps the listener as a plain
 * field. onViewCreated reads that argument to show either the male or the female mark. onClick
 * updates the marks, passes the clicked row view to the listener and dismisses, so the caller
 * tells the choice apart by the id of the view it gets (llMale or llFemale).
 */
package com.jalvebex.chudian.ui.user

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.jalvebex.chudian.R
import com.jalvebex.chudian.common.base.BaseDialogFragment
import kotlinx.android.synthetic.main.main_dialog_edit_gender.*

class GenderEditDialog : BaseDialogFragment(), View.OnClickListener {
    // Held only on this instance and not in the arguments, so a dialog that the framework
    // recreates has a null listener, and row clicks then only dismiss.
    private var listener: View.OnClickListener? = null
    companion object Factory {
        /**
         *
         * @param gender 性别
         * @param listener 点击监听
         */
        fun newInstance(gender: String?, listener: View.OnClickListener?): GenderEditDialog {
            val dialog = GenderEditDialog()
            dialog.listener = listener
            val bundle = Bundle()
            bundle.putString("gender", gender)
            dialog.arguments = bundle
            return dialog
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.main_dialog_edit_gender, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ivBack.setOnClickListener(this)
        llMale.setOnClickListener(this)
        llFemale.setOnClickListener(this)
        val sex = arguments?.getString("gender")
        // Only the exact string "female" selects the female mark; null, empty or any other value,
        // such as "male", falls through to the male mark.
        if ("female" == sex) {
            ivFemale?.visibility = View.VISIBLE
            ivMale?.visibility = View.GONE
        } else {
            ivFemale?.visibility = View.GONE
            ivMale?.visibility = View.VISIBLE
        }
    }
    override fun onStart() {
        super.onStart()
        // Applied in onStart, each time the dialog starts, with full width, wrap-content height
        // and bottom gravity passed to resizeDialog.
        resizeDialog(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM, R.style.im_share_alert_dialog_animation)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.llMale -> {//男
                ivFemale?.visibility = View.GONE
                ivMale?.visibility = View.VISIBLE
                // The listener receives the clicked row view and can read its id; it is called
                // before the dialog dismisses.
                listener?.onClick(v)
                dismissAllowingStateLoss()
            }
            R.id.llFemale -> {//女
                ivFemale?.visibility = View.VISIBLE
                ivMale?.visibility = View.GONE
                listener?.onClick(v)
                dismissAllowingStateLoss()
            }
            R.id.ivBack -> {//取消
                dismissAllowingStateLoss()
            }
            else -> {
            }
        }
    }

}
