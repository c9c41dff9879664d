/*
 * Shows a bottom-anchored dialog fragment that lists products and passes the tapped one to a
 * listener before dismissing itself. The factory puts the uid and an optional preloaded list into
 * the arguments, and onCreate builds a ProductPresenter from them. onViewCreated binds the
 * RecyclerView adapter to the presenter's products list, attaches itself to the presenter, then
 * asks it to load. The presenter calls back through setViewState and refreshList to switch between
 * the list and the empty/loading view, and onDestroyView detaches it again.
 */
package tv.miroro.play.ui.order

import android.app.Dialog
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.jalvebex.chudian.common.base.BaseDialogFragment
import com.jalvebex.chudian.common.widget.EmptyLoadingView

import tv.miroro.play.R
import tv.miroro.play.data.bean.ProductBean
import tv.miroro.zues.widget.adapterview.OnItemClickListener
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.BaseRecyclerAdapter

class ProductChangeDialog : BaseDialogFragment() {
    /**
     * Created in onCreate; its products list is the same instance the adapter reads, so a refresh
     * only needs a notify.
     */
    private var presenter: ProductPresenter? = null
    private var listener: OnProductChosenListener? = null
    private var adapter: BaseRecyclerAdapter<ProductBean>? = null

    /**
     * Called by the presenter once products is filled: switches to the list (state 2) and redraws
     * rows from the shared list.
     */
    fun refreshList() {
        setViewState(2)
        adapter?.notifyDataSetChanged()
    }

    companion object ProductDialogFactory {
        /**
         * The listener is set on the instance itself, not in the arguments; the list is stored
         * only when non-null, so the presenter then gets null and fetches instead.
         */
        fun newInstance(uid: String?, list: ArrayList<ProductBean>?, listener: OnProductChosenListener?): ProductChangeDialog {
            val efGiftSenderDialog = ProductChangeDialog()
            efGiftSenderDialog.listener = listener
            val bundle = Bundle()
            bundle.putString("uid", uid)
            if (list != null)
                bundle.putParcelableArrayList("list", list)
            efGiftSenderDialog.arguments = bundle
            return efGiftSenderDialog
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Either value may be null and is handed to the presenter as is.
        arguments?.getString("uid").let { uid ->
            arguments?.getParcelableArrayList<ProductBean>("list").let {
                presenter = ProductPresenter(uid, it)
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val window = dialog.window
        if (window != null) {
            val params = window.attributes
            params.gravity = Gravity.BOTTOM
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            window.attributes = params
            window.setWindowAnimations(R.style.im_share_alert_dialog_animation)
        }
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.play_dialog_change_product, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view!!.findViewById<ImageView>(R.id.ivBack)?.setOnClickListener {
            dismissAllowingStateLoss()
        }
        val layoutManager = LinearLayoutManager(this.activity, LinearLayoutManager.VERTICAL, false)
        view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        // Both binding and clicks read presenter.products, so any change the presenter makes there
        // shows after notifyDataSetChanged.
        adapter = object : BaseRecyclerAdapter<ProductBean>(presenter?.products, R.layout.play_item_change_product, object : OnItemClickListener {
            override fun onChildClick(v: View, position: Int) {
                val list = presenter?.products!!
                // Only in-range taps are handled: with 3 items the range is 0..2, and an empty
                // list gives 0..-1, which matches nothing.
                if (position in 0..(list.size - 1)) {
                    listener?.onChooseProduct(list[position])
                    dismissAllowingStateLoss()
                }
            }
        }) {
            override fun convert(holder: BaseRecyclerAdapter.BaseViewHolder?, bean: ProductBean?) {
                holder?.setText(R.id.tvSkillName, bean?.gameName)
            }
        }
        view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // The empty view's button re-runs loadProducts, which fetches again when the list is still
        // empty.
        view!!.findViewById<EmptyLoadingView>(R.id.emptyView).setLoginListener(View.OnClickListener { presenter?.loadProducts() })
        // Attached before loading so the first callbacks already reach this dialog.
        presenter?.setValue(this)
        presenter?.loadProducts()
    }

    override fun onStart() {
        super.onStart()
        // -1 and -2 are the numeric values of MATCH_PARENT and WRAP_CONTENT.
        resizeDialog(-1, -2, Gravity.BOTTOM, R.style.im_share_alert_dialog_animation)
    }

    override fun onDestroyView() {
        // Detaching first makes late request callbacks see no holder and skip setViewState, which
        // reads view!!.
        presenter?.clearValue()
        super.onDestroyView()
    }

    // 1: loading, 2: content, 3..6: status pages shown by the empty view
    fun setViewState(state: Int) {
        // Any state outside 1..6 leaves both views unchanged; state 1 calls showView(1) without
        // touching the empty view's visibility.
        when (state) {
            1 -> {
                view!!.findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                view!!.findViewById<EmptyLoadingView>(R.id.emptyView).showView(1)
            }

            2 -> {
                view!!.findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
                view!!.findViewById<EmptyLoadingView>(R.id.emptyView).visibility = View.GONE
            }

            3,
            4,
            5,
            6 -> {
                view!!.findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                view!!.findViewById<EmptyLoadingView>(R.id.emptyView).visibility = View.VISIBLE
                view!!.findViewById<EmptyLoadingView>(R.id.emptyView).showView(state)
            }
        }
    }

    /**
     * Called with the tapped product just before the dialog dismisses itself.
     */
    interface OnProductChosenListener {
        fun onChooseProduct(product: ProductBean?)
    }
}
