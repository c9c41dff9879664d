/*
 * Bottom sheet listing actions for one dynamic, identified by the type and id read from its
 * arguments in onCreate. When type equals defaultType the list holds a single delete entry; any
 * other type leaves it empty. Tapping delete opens a confirmation, and confirming calls
 * GameMateApi.deleteTimeline. On success it shows a toast, posts MessageEvent(9, id) on RxBus and
 * closes both dialogs. On failure it reports the API error and leaves both open.
 */
package com.jalvebex.chudian.ui.dynamic

import android.app.Dialog
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import com.jalvebex.chudian.R
import com.jalvebex.chudian.bean.event.MessageEvent
import com.jalvebex.chudian.bootstrap.GameMateApi
import com.jalvebex.chudian.common.base.BaseDialogFragment
import org.json.JSONObject
import tv.miroro.basis.http.callback.HttpCallback
import tv.miroro.basis.router.Router
import tv.miroro.zues.event.RxBus
import tv.miroro.zues.utils.ToastUtils
import tv.miroro.zues.widget.adapterview.OnItemClickListener
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.BaseRecyclerAdapter
import tv.miroro.zues.widget.sweetalert.SweetAlertDialog

class OperationDialogFragment : BaseDialogFragment() {
    /**
     * Backs the adapter directly, so populateOperations refills it in place rather than replacing
     * it.
     */
    val operations: MutableList<OperationItem> = mutableListOf()
    private var adapter: BaseRecyclerAdapter<OperationItem>? = null
    /**
     * Holds defaultType until onCreate; arguments lacking ARG_TYPE read as 0, which adds no delete
     * entry.
     */
    private var type: Int = defaultType
    private var id: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            type = it.getInt(ARG_TYPE)
            // A missing or null id becomes empty.
            id = it.getString(ARG_ID, "")
        }
    }

    /**
     * Pins the window to the bottom at full width with the share dialog animation; onStart passes
     * the same values to resizeDialog again.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setCanceledOnTouchOutside(true)
        dialog.window?.let { window ->
            val p = window.attributes
            p.gravity = Gravity.BOTTOM
            p.width = WindowManager.LayoutParams.MATCH_PARENT
            window.attributes = p
            window.setWindowAnimations(R.style.im_share_alert_dialog_animation)
        }
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.main_dialog_dynamic_operation, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<ImageView>(R.id.ivBack).setOnClickListener { dismissAllowingStateLoss() }
        view.findViewById<RecyclerView>(R.id.recycle).layoutManager = LinearLayoutManager(context)
        adapter = object : BaseRecyclerAdapter<OperationItem>(operations, R.layout.main_item_dynamics_one_operation,
            OnItemClickListener { _, position ->
                if (operations[position].text == Router.application().getString(R.string.main_str_delete_dynamic)) {
                    confirmDelete()
                }
            }) {
            override fun convert(helper: BaseRecyclerAdapter.BaseViewHolder?, item: OperationItem?) {
                helper?.setText(R.id.tv_select, item?.text)
                // select_line shows only for selected items; a null item counts as unselected.
                helper?.setVisible(item?.isSelected ?: false, R.id.select_line)
            }
        }
        view.findViewById<RecyclerView>(R.id.recycle).adapter = adapter
        populateOperations()
    }

    private fun populateOperations() {
        operations.clear()
        // Only defaultType, 1 here, gets the delete entry.
        if (type == defaultType) {
            operations.add(OperationItem().apply {
                isSelected = false
                text = Router.application().getString(R.string.main_str_delete_dynamic)
            })
        }
        // The adapter is built before the list is filled, so it must be told of the new rows.
        adapter?.notifyDataSetChanged()
    }

    override fun onStart() {
        super.onStart()
        resizeDialog(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM, R.style.im_share_alert_dialog_animation)
    }

    private fun confirmDelete() {
        val dialog = SweetAlertDialog(context)
        dialog.setContentText(getString(R.string.main_str_delete_dynamic_content)).showTitle(false)
            .setCancelText(Router.application().getString(R.string.play_str_cancel))
            .setConfirmText(Router.application().getString(R.string.play_str_delete)).showCloseButton(false)
            .setConfirmClickListener(SweetAlertDialog.SweetAlertClickListener {
                // The id from the arguments is sent as it is, even when empty.
                GameMateApi.deleteTimeline(id, object : HttpCallback() {
                    override fun onStart() {
                        // Each callback skips all UI work once the activity is finishing, since
                        // the request can finish after the screen closes.
                        if (!isActivityFinishing()) showProgressDialog(true)
                    }

                    override fun onSuccess(s: String?, obj: JSONObject?) {
                        if (!isActivityFinishing()) {
                            showProgressDialog(false)
                            ToastUtils.show(getString(R.string.main_dynamic_delete_success))
                            dialog.dismiss()
                            // what 9 tells the dynamic lists that this dynamic was deleted
                            RxBus.post(MessageEvent(9, id))
                            // Closes this sheet after the confirmation dialog, allowing state loss
                            // because the callback may arrive after state was saved.
                            dismissAllowingStateLoss()
                        }
                    }

                    override fun onFailure(i: Int, s: String?, s1: String?) {
                        if (!isActivityFinishing()) {
                            showProgressDialog(false)
                            // Progress is hidden, but the confirmation dialog stays open so the
                            // user can retry or cancel.
                            showApiError(false, i, s)
                        }
                    }
                })
            }).setCancelClickListener(SweetAlertDialog.SweetAlertClickListener { dialog.dismiss() })
        dialog.show()
    }

    /**
     * Plain holder for one row's label and selection; as an inner class each instance keeps a
     * reference to its fragment.
     */
    inner class OperationItem { var text: String? = null; var isSelected: Boolean = false }

    companion object {
        private const val ARG_TYPE = "type"
        private const val ARG_ID = "id"

        /**
         * Only this class can change it, and nothing here does, so it stays 1.
         */
        var defaultType = 1
            private set

        fun newInstance(type: Int, id: String?) = OperationDialogFragment().apply {
            arguments = Bundle().apply {
                putInt(ARG_TYPE, type)
                putString(ARG_ID, id)
            }
        }
    }
}
