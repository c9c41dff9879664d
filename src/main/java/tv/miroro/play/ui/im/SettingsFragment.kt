/*
 * Chat settings screen with back, blacklist and clear history rows, and the fragment itself
 * handles every click. The back row finishes the activity, and the blacklist row opens a page
 * through MineRouteService if it is registered. Clear history first asks for confirmation in a
 * SweetAlertDialog. Confirming dismisses the dialog and runs clearHistory, which calls
 * ImSessionManager.logout for the current uid.
 */
package tv.miroro.play.ui.im

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.jalvebex.chudian.common.ResourceHelper
import com.jalvebex.chudian.common.base.BaseFragment
import com.jalvebex.chudian.common.service.DataProvider
import com.jalvebex.chudian.common.service.MineRouteService
import tv.miroro.basis.router.Router
import tv.miroro.play.R
import tv.miroro.play.ui.im.conversation.ImSessionManager
import tv.miroro.zues.utils.ToastUtils
import tv.miroro.zues.widget.sweetalert.SweetAlertDialog

class SettingsFragment : BaseFragment(), View.OnClickListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.play_fragment_im_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<TextView>(R.id.tvTitle).setText(R.string.play_im_settings)
        view.findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)
        view.findViewById<RelativeLayout>(R.id.rlBlackList).setOnClickListener(this)
        view.findViewById<RelativeLayout>(R.id.rlClearHistory).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> {
                activity?.finish()
            }
            R.id.rlBlackList -> {
                val routerService = Router.getInstance().get(MineRouteService::class.java)
                routerService?.openPageTwo(activity)
            }
            R.id.rlClearHistory -> {
                // Throws if the fragment is not attached when the row is clicked.
                val context = context!!
                val dlg = SweetAlertDialog(context)
                    .setCancelClickListener(DismissClickListener)
                    .setConfirmClickListener(object : SweetAlertDialog.SweetAlertClickListener {
                        override fun onClick(sweetAlertDialog: SweetAlertDialog) {
                            sweetAlertDialog.dismissWithAnimation()
                            clearHistory()
                        }
                    })
                    .setCancelText(context.getString(R.string.im_cancel))
                    .setConfirmText(context.getString(R.string.im_confirm))
                    .setContentText(context.getString(R.string.im_settings_clear_history_hint))
                val window = dlg.window
                // The dialog width is the screen width minus the margin on both sides; for
                // example, a 1080px screen with a 48px margin gives 984px.
                window?.setLayout(ResourceHelper.getScreenSize().x - ResourceHelper.getDimensionPixelSize2(R.dimen.im_alert_margin_h) * 2,
                        ViewGroup.LayoutParams.WRAP_CONTENT)
                dlg.show()
            }
        }
    }

    private fun clearHistory() {
        // The loading indicator is shown and hidden within this same synchronous call.
        showLoading(true, R.string.im_settings_clear_progress)
        val provider = Router.getInstance().get(DataProvider::class.java)
        val uid = provider?.getString("uid", "") ?: ""
        // The session is only logged out when a uid is found, but the success toast is shown
        // either way.
        if (!uid.isNullOrEmpty()) {
            ImSessionManager.getInstance().logout(uid)
        }
        ToastUtils.show(R.string.im_settings_clear_success)
        showLoading(false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
