/*
 * Shows a bottom-anchored, full-width dialog that hosts SetPriceContentFragment in its content
 * container and closes when that fragment reports a click on its close icon. The entry and its
 * index come from the arguments and are handed to the child as bean and position. After
 * re-creation, the existing child is found by tag and only its click listener is attached again,
 * because the listener is not kept across re-creation; a new child is added only when none exists.
 * Touching outside the dialog does not dismiss it.
 */
package tv.miroro.play.ui.playlist

import android.app.Dialog
import android.os.Bundle
import android.os.Parcelable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.jalvebex.chudian.common.base.BaseDialogFragment
import tv.miroro.play.R
import tv.miroro.play.data.bean.PlayListBean

class SetPriceDialogFragment : BaseDialogFragment(), SetPriceContentFragment.OnIdClickListener {

    companion object FACTORY {
        /**
         * @param bean 玩单资料
         * @param index 当前玩单的下标
         * */
        fun newInstance(bean: PlayListBean, index: Int): SetPriceDialogFragment {
            val dialog = SetPriceDialogFragment()
            val bundle = Bundle()
            bundle.putParcelable("bean", bean)
            bundle.putInt("index", index)
            dialog.arguments = bundle
            return dialog
        }
    }

    private var bean: PlayListBean? = null
    private var index: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {
            bean = getParcelable<Parcelable>("bean") as? PlayListBean
            // Defaults to -1 when no index was stored.
            index = getInt("index", -1)
        }
    }

    private var contentFragment: SetPriceContentFragment? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.play_dialog_view_set_price, container, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setCanceledOnTouchOutside(false)
        val window = dialog.window
        window?.apply {
            val params = attributes
            params.gravity = Gravity.BOTTOM
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
            attributes = params
            setWindowAnimations(R.style.im_share_alert_dialog_animation)
        }
        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without an entry, no content is added and the dialog body stays empty.
        if (bean != null) {
            // The tag must match the one used in the add below; otherwise a restored dialog would
            // stack a second content fragment.
            val restored = childFragmentManager.findFragmentByTag("SetPriceContentFragment") as? SetPriceContentFragment
            if (restored != null) {
                contentFragment = restored
                restored.setClickListener(this@SetPriceDialogFragment)
                return
            }
            contentFragment = SetPriceContentFragment.newInstance(bean!!, index)
            contentFragment?.apply {
                setClickListener(this@SetPriceDialogFragment)
            }
            val transaction = childFragmentManager.beginTransaction()
            transaction.add(R.id.content, contentFragment!!, "SetPriceContentFragment")
            // commitAllowingStateLoss lets the add go ahead even if state was already saved, at
            // the cost of the add not being recorded in that state.
            transaction.show(contentFragment!!).commitAllowingStateLoss()
        }
    }

    override fun onStart() {
        super.onStart()
        // Applies the same size, gravity and animation again here, with the values used in
        // onCreateDialog.
        resizeDialog(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM, R.style.im_share_alert_dialog_animation)
    }

    override fun onIdClick(id: Int?) {
        when (id) {
            R.id.ivClose -> {
                // Allowing state loss lets the close work even after the host's state has been
                // saved; other ids are ignored.
                dismissAllowingStateLoss()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
