/*
 * Shows the current user's formatted point balance, with cancel and recharge buttons. Recharge
 * opens the pay screen with a source marker and then dismisses. Touches outside the dialog don't
 * close it, and onStart fixes its width at 300dp with the height wrapping the content.
 */
package com.jalvebex.chudian.ui.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jalvebex.chudian.R
import com.jalvebex.chudian.bootstrap.LoginManager
import com.jalvebex.chudian.bootstrap.Navigator
import com.jalvebex.chudian.common.ResourceHelper
import com.jalvebex.chudian.common.base.BaseDialogFragment
import tv.miroro.basis.router.Router
import tv.miroro.zues.utils.NumberFormatter

/**
 * 余额不足弹窗
 */
class BalanceLessDialog : BaseDialogFragment(), View.OnClickListener {

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    val dialog = super.onCreateDialog(savedInstanceState)
    dialog.setCanceledOnTouchOutside(false)
    return dialog
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.main_dialog_recharge, container, false)

  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    view.findViewById<TextView>(R.id.tvCancel)?.setOnClickListener(this)
    view.findViewById<TextView>(R.id.tvRecharge)?.setOnClickListener(this)
    // Falls back to "0" when no user is logged in or the point value is null.
    var point = LoginManager.currentUser?.point ?: "0"
    view.findViewById<TextView>(R.id.tvCurrentCoin).text = Router.application().getString(R.string.main_banlance_less_desc, NumberFormatter.format(point))
  }

  override fun onStart() {
    super.onStart()
    // This runs on every start, so the 300dp width is applied again whenever the dialog becomes
    // visible.
    resizeDialog(ResourceHelper.dpToPx(300f), ViewGroup.LayoutParams.WRAP_CONTENT)
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  override fun onClick(v: View) {
    when {
      v.id == R.id.tvCancel -> dismissAllowingStateLoss()
      v.id == R.id.tvRecharge -> {
        val map: MutableMap<String, Any> = HashMap()
        // The pay screen gets the source value under the _fromView key.
        map.put("_fromView", "5")
        Navigator.openPay(activity, map)
        dismissAllowingStateLoss()
      }
    }
  }
}
