/*
 * Shows a bottom-anchored dialog of per-contact chat settings: follow or unfollow, blacklist, and
 * clear history. onCreate reads the uid and name that newInstance stored and builds a
 * SettingsPresenter, whose items list is the adapter's data. The dialog hands itself to the
 * presenter in onViewCreated and takes itself back in onDestroyView, so the presenter's network
 * callbacks can reach it only in between. Clicks are routed by actionType, with a SweetAlertDialog
 * confirmation before unfollow, blacklist and clear history. The presenter reports back through
 * refreshList, onSubscribeResult and onBlacklistResult.
 */
package tv.miroro.play.ui.im

import android.app.Dialog
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.jalvebex.chudian.common.ResourceHelper
import com.jalvebex.chudian.common.base.BaseDialogFragment
import tv.miroro.basis.router.Router
import tv.miroro.play.R
import tv.miroro.zues.utils.ToastUtils
import tv.miroro.zues.widget.adapterview.OnItemClickListener
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.BaseRecyclerAdapter
import tv.miroro.zues.widget.adapterview.recyclerview.layoutmanager.WrapContentLinearLayoutManager
import tv.miroro.zues.widget.sweetalert.SweetAlertDialog

class ConversationSettingsDialog : BaseDialogFragment() {

    /**
     * Assigned in onCreate; onViewCreated, the click handlers and onDestroyView all depend on it
     * being set first.
     */
    private lateinit var presenter: SettingsPresenter
    /**
     * Stays null until onViewCreated, so a refreshList call before then does nothing.
     */
    private var adapter: BaseRecyclerAdapter<SettingItem>? = null
    /**
     * Used as the header text and as the format argument of the unfollow and blacklist
     * confirmation and toast strings.
     */
    private var name: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing arguments bundle or a missing key gives an empty uid, and the presenter starts
        // its request with that value.
        val uid = arguments?.getString("uid", "") ?: ""
        // newInstance may store a null name; Bundle.getString with a default returns "" for an
        // explicit null as well.
        name = arguments?.getString("name", "") ?: ""

        // Building the presenter immediately fires the follow-state request, before any view
        // exists.
        presenter = SettingsPresenter(uid)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        // Pins the window to the bottom edge at full width with the slide animation; onStart sets
        // the width again in pixels.
        val window = dialog.window
        if (window != null) {
            val layoutParams = window.attributes
            layoutParams.gravity = Gravity.BOTTOM
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
            window.attributes = layoutParams
            window.setWindowAnimations(R.style.im_share_alert_dialog_animation)
        }
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.play_dialog_conversation_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tvName).text = name
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = WrapContentLinearLayoutManager(context)
        // The adapter reads presenter.items directly, so changes the presenter makes to an item
        // appear only after refreshList.
        adapter = object : BaseRecyclerAdapter<SettingItem>(presenter.items, R.layout.play_item_im_setting_dialog, object : OnItemClickListener {
            override fun onChildClick(view: View?, position: Int) {
                // Rejects positions outside the list, such as -1 for a holder that is no longer
                // bound.
                if (position >= 0 && position < presenter.items.size) {
                    val item = presenter.items[position]
                    handleItemClick(item)
                }
            }
        }) {
            override fun convert(holder: BaseRecyclerAdapter.BaseViewHolder, data: SettingItem) {
                // Only the title is bound, so an item's checked state is visible only through the
                // titleRes the presenter swaps.
                holder.setTextRes(R.id.tv_text, data.titleRes)
            }
        }
        recyclerView.adapter = adapter
        view.findViewById<ImageView>(R.id.tvCancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismissAllowingStateLoss()
            }
        })
        // Registered after the adapter exists, so the presenter's refreshList reaches a real
        // adapter. If the follow-state request finished earlier, its edits to subscribeItem are
        // already in the items the adapter was built from.
        presenter.setValue(this)
    }

    override fun onDestroyView() {
        // Detaches before the view goes away, so later HTTP callbacks find no dialog to update.
        presenter.clearValue()
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        val displayMetrics = DisplayMetrics()
        // Throws if the fragment is no longer attached to an activity.
        activity!!.windowManager.defaultDisplay.getMetrics(displayMetrics)

        val window = dialog.window
        if (window != null) {
            // Widens the window to the full display width in pixels and keeps the current height.
            window.setLayout(displayMetrics.widthPixels, window.attributes.height)
        }

    }

    fun refreshList() {
        adapter?.notifyDataSetChanged()
    }

    private fun handleItemClick(item: SettingItem) {
        // Throws if the dialog has been detached from its context.
        val context = context!!
        // These action codes match the ones SettingsPresenter assigns: 2 follow, 3 blacklist, 4
        // clear history. Any other code is ignored.
        when (item.actionType) {
            // 关注 / 取消关注
            2 -> {
                // Following happens at once. Unfollowing (checked is true) asks for confirmation
                // first.
                if (!item.checked) {
                    presenter.toggleSubscribe()
                } else {
                    SweetAlertDialog(context).apply { setCancelClickListener(UnsubscribeDialogDismisser) }
                            .setConfirmClickListener(object : SweetAlertDialog.SweetAlertClickListener {
                                override fun onClick(sd: SweetAlertDialog) {
                                    sd.dismiss()
                                    presenter.toggleSubscribe()
                                }
                            }).setCancelText(context.getString(R.string.im_cancel))
                            .setConfirmText(context.getString(R.string.im_confirm))
                            .setTitleText(context.getString(R.string.im_contact_unsubscribe_confirm, name))
                            .show()
                }
            }
            // 拉黑
            3 -> {
                // Blacklisting always asks for confirmation, with the contact name in the title.
                SweetAlertDialog(context).apply { setCancelClickListener(BlacklistDialogDismisser) }
                        .setConfirmClickListener(object : SweetAlertDialog.SweetAlertClickListener {
                            override fun onClick(sd: SweetAlertDialog) {
                                sd.dismiss()
                                presenter.addToBlacklist()
                            }
                        }).setCancelText(context.getString(R.string.im_cancel))
                        .setConfirmText(context.getString(R.string.im_confirm))
                        .setTitleText(context.getString(R.string.im_add_to_blacklist_confirm, name))
                        .show()
            }
            // 清空聊天记录
            4 -> {
                // On confirm, presenter.clearHistory also closes this settings dialog.
                SweetAlertDialog(context).apply { setCancelClickListener(ClearHistoryDialogDismisser) }
                        .setConfirmClickListener(object : SweetAlertDialog.SweetAlertClickListener {
                            override fun onClick(sd: SweetAlertDialog) {
                                sd.dismiss()
                                presenter.clearHistory()
                            }
                        })
                        .setCancelText(context.getString(R.string.im_cancel))
                        .setConfirmText(context.getString(R.string.im_confirm))
                        .setTitleText(context.getString(R.string.im_clear_history_messages_hint))
                        .show()
            }
        }
    }

    /**
     * subscribed is the state the request tried to reach. A success shows the matching toast and
     * closes the dialog. A failure toasts the string ResourceHelper builds from msg and the
     * fallback resource, and the dialog stays open.
     */
    fun onSubscribeResult(subscribed: Boolean, success: Boolean, msg: String?) {
        if (success) {
            if (subscribed) {
                ToastUtils.showRes(R.string.im_subscribe_success)
            } else {
                ToastUtils.showRes(R.string.im_unsubscribe_success)
            }
            dismissAllowingStateLoss()
        } else {
            ToastUtils.showText(ResourceHelper.getStringOrDefault(msg, R.string.im_subscribe_failed))
        }
    }

    /**
     * Strings come from the application context rather than the dialog's own context. A null or
     * empty msg falls back to the formatted failure string.
     */
    fun onBlacklistResult(success: Boolean, msg: String?) {
        if (success) {
            ToastUtils.showText(Router.application().getString(R.string.im_add_to_blacklist_success, name))
            dismissAllowingStateLoss()
        } else {
            ToastUtils.showText(if (msg.isNullOrEmpty()) Router.application().getString(R.string.im_add_to_blacklist_failture, name) else msg)
        }
    }


    /**
     * This listener and the next two hold no state; each only dismisses the confirmation it is
     * attached to.
     */
    private object UnsubscribeDialogDismisser : SweetAlertDialog.SweetAlertClickListener {
        override fun onClick(sd: SweetAlertDialog) {
            sd.dismiss()
        }
    }
    private object BlacklistDialogDismisser : SweetAlertDialog.SweetAlertClickListener {
        override fun onClick(sd: SweetAlertDialog) {
            sd.dismiss()
        }
    }

    private object ClearHistoryDialogDismisser : SweetAlertDialog.SweetAlertClickListener {
        override fun onClick(sd: SweetAlertDialog) {
            sd.dismiss()
        }
    }

    /**
     * A mutable holder shared between the presenter and the adapter, so the presenter's edits show
     * on the next refresh.
     */
    class SettingItem {
        var actionType: Int = 0
        var titleRes: Int = 0
        var checked: Boolean = false
    }

    companion object {
        /**
         * name may be null; onCreate turns it into an empty string.
         */
        fun newInstance(uid: String, name: String?): ConversationSettingsDialog {
            val dialog = ConversationSettingsDialog()
            val bundle = Bundle()
            bundle.putString("uid", uid)
            bundle.putString("name", name)
            dialog.arguments = bundle
            return dialog
        }
    }
}
