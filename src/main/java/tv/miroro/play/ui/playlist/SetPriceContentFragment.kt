/*
 * Shows two three-column grids, one of allowed prices and one of allowed units, lets the user pick
 * one of each, and submits the pair for a play list entry. The selection lives in the price and
 * unit strings, seeded from the passed bean. The option lists belong to SetPriceContentPresenter,
 * which fetches them asynchronously and calls bindPriceBean to fill them. Each adapter's convert
 * works out an item's selected state by comparing its text with the current string, so any
 * notifyDataSetChanged repaints the highlight. Confirming calls PlayApi.setPrice and, on success,
 * updates the bean and posts a MyPlayListEvent; other clicks go to the host through
 * OnIdClickListener.
 */
package tv.miroro.play.ui.playlist

import android.graphics.Color
import android.os.Bundle
import android.os.Parcelable
import android.support.v7.widget.GridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.jalvebex.chudian.common.base.BaseFragment
import kotlinx.android.synthetic.main.play_dialog_view_set_price_content.*
import org.json.JSONObject
import tv.miroro.basis.http.callback.HttpCallback
import tv.miroro.play.R
import tv.miroro.play.api.PlayApi
import tv.miroro.play.data.bean.AllowPrice
import tv.miroro.play.data.bean.AllowUnit
import tv.miroro.play.data.bean.PlayListBean
import tv.miroro.play.data.bean.PriceBean
import tv.miroro.play.data.event.MyPlayListEvent
import tv.miroro.zues.event.RxBus
import tv.miroro.zues.utils.ToastUtils
import tv.miroro.zues.widget.adapterview.OnItemClickListener
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.BaseRecyclerAdapter

class SetPriceContentFragment : BaseFragment(), View.OnClickListener {

    companion object FACTORY {
        /**
         * @param bean 玩单资料
         * @param position 当前玩单的下标
         * */
        fun newInstance(bean: PlayListBean, position: Int): SetPriceContentFragment {
            val fragment = SetPriceContentFragment()
            val bundle = Bundle()
            bundle.putParcelable("bean", bean)
            bundle.putInt("position", position)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Set by the host dialog; it is not saved with the fragment, so the host must set it again
     * after re-creation.
     */
    private var clickListener: OnIdClickListener? = null

    fun setClickListener(listener: OnIdClickListener) {
        clickListener = listener
    }

    private var bean: PlayListBean? = null
    /**
     * Passed unchanged into MyPlayListEvent so receivers can locate the entry; it is -1 only until
     * onCreate reads the arguments.
     */
    private var position: Int = -1

    private var priceAdapter: BaseRecyclerAdapter<AllowPrice>? = null
    private var unitAdapter: BaseRecyclerAdapter<AllowUnit>? = null


    /**
     * Created on first use in onViewCreated; it holds the option lists that both adapters are
     * built on.
     */
    private val presenter: SetPriceContentPresenter by lazy {
        SetPriceContentPresenter()
    }

    /**
     * Currently chosen price and unit; an empty string means nothing is chosen, which blocks
     * submitPrice.
     */
    var price: String = ""
    var unit: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {
            // The safe cast leaves bean null if the argument is missing or of another type, and
            // submitPrice then does nothing.
            bean = getParcelable<Parcelable>("bean") as? PlayListBean
            position = getInt("position")
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.play_dialog_view_set_price_content, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Binds this fragment to the presenter before any fetch, so its callbacks can reach
        // bindPriceBean; onDestroyView clears it again.
        presenter.setValue(this)
        ivClose.setOnClickListener(this)
        tvSure.setOnClickListener(this)

        val priceLayoutManager = GridLayoutManager(context, 3)
        val priceRecyclerView = priceRecycle
        priceRecyclerView.layoutManager = priceLayoutManager

        priceAdapter = object : BaseRecyclerAdapter<AllowPrice>(presenter.prices,
                R.layout.play_item_set_price,
                object : OnItemClickListener {
                    override fun onChildClick(parent: View?, position: Int) {
                        // Example: with prices 10, 20, 30, tapping position 1 sets price to "20"
                        // and the flags to false, true, false. A null price becomes an empty
                        // string, which submitPrice treats as no choice.
                        price = presenter.prices[position].price ?: ""
                        for (i in 0 until presenter.prices.size) {
                            presenter.prices[i].click = i == position
                        }
                        priceAdapter?.notifyDataSetChanged()
                    }
                }) {
            override fun convert(holder: BaseViewHolder?, item: AllowPrice?) {
                item?.apply {
                    holder?.setClickListeners(R.id.llPriceUnit)
                    holder?.setText(R.id.tvPriceUnit, String.format(getString(R.string.play_str_play_prices), this.price))
                    // The flag set in the click listener is overwritten here by string comparison,
                    // so the highlighted item is whichever one matches price, including a value
                    // seeded from the bean before the list arrived.
                    this.click = (this@SetPriceContentFragment.price == this.price)
                    if (this.click) {
                        holder?.setTextColor(R.id.tvPriceUnit, Color.parseColor("#FF9B00"))
                    } else {
                        holder?.setTextColor(R.id.tvPriceUnit, Color.parseColor("#666666"))
                    }
                }
            }
        }
        priceRecyclerView.adapter = priceAdapter


        val unitLayoutManager = GridLayoutManager(context, 3)
        val unitRecyclerView = unitRecycle
        unitRecyclerView.layoutManager = unitLayoutManager

        unitAdapter = object : BaseRecyclerAdapter<AllowUnit>(presenter.units,
                R.layout.play_item_set_price,
                object : OnItemClickListener {
                    override fun onChildClick(parent: View?, position: Int) {
                        // Same pattern as the price grid: record the tapped unit text and mark
                        // only that entry.
                        unit = presenter.units[position].units ?: ""
                        for (i in 0 until presenter.units.size) {
                            presenter.units[i].click = i == position
                        }
                        unitAdapter?.notifyDataSetChanged()
                    }
                }) {
            override fun convert(holder: BaseViewHolder?, item: AllowUnit?) {
                item?.apply {
                    holder?.setClickListeners(R.id.llPriceUnit)
                    holder?.setText(R.id.tvPriceUnit, this.units)
                    this.click = (this@SetPriceContentFragment.unit == this.units)
                    if (this.click) {
                        holder?.setTextColor(R.id.tvPriceUnit, Color.parseColor("#FF9B00"))
                    } else {
                        holder?.setTextColor(R.id.tvPriceUnit, Color.parseColor("#666666"))
                    }
                }
            }
        }
        unitRecyclerView.adapter = unitAdapter

        // Called after both adapters exist, so the seeded strings and the later bindPriceBean
        // refresh reach them.
        initSelection()
    }

    private fun initSelection() {
        // Seeds the selection from the entry's current settings; an entry with no price or unit
        // starts with nothing selected.
        price = bean?.price.orEmpty()
        unit = bean?.unit.orEmpty()

        // Asynchronous; results arrive through bindPriceBean, or through the presenter's failure
        // path.
        presenter.fetchPriceInfo()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvSure -> {
                submitPrice()
            }
            else -> {
                // Every click other than the confirm button, here the close icon, is forwarded to
                // the host with its view id; with no listener set, the click is ignored.
                clickListener?.onIdClick(v?.id)
            }
        }
    }

    private fun submitPrice() {
        // Requires a price, a unit and the entry; otherwise the tap does nothing and shows no
        // message.
        if (price.isNotEmpty() && unit.isNotEmpty() && bean != null) {
            PlayApi.setPrice(bean?.gamemateId, price, unit, object : HttpCallback() {
                override fun onStart() {
                    // Disabled for the duration of the request so it cannot be submitted twice;
                    // both result callbacks enable it again.
                    tvSure.isClickable = false
                    if (isActivityFinishing()) {
                    }
                }

                override fun onSuccess(responseString: String?, jsonObject: JSONObject?) {
                    tvSure?.isClickable = true
                    // The button is re-enabled before this check, so it is restored even when the
                    // result is otherwise dropped.
                    if (isActivityFinishing()) {
                        return
                    }
                    // Writes the confirmed values into the same bean instance that is posted, so
                    // receivers get the updated entry.
                    bean?.apply {
                        this.price = this@SetPriceContentFragment.price
                        this.unit = this@SetPriceContentFragment.unit
                    }
                    RxBus.post(MyPlayListEvent(0, bean, position))
                }

                override fun onFailure(statusCode: Int, rawData: String?, error: String?) {
                    tvSure?.isClickable = true
                    if (isActivityFinishing()) {
                        return
                    }
                    // Shows the raw response body as the error text.
                    ToastUtils.show(rawData)
                }
            })
        }
    }

    /**
     * Called by the presenter when the option list arrives.
     */
    fun bindPriceBean(priceBean: PriceBean?) {
        if (priceBean == null) {
            return
        }
        // If either list is missing or empty, the current options stay untouched, so the grids
        // never show prices without units or the reverse.
        if (priceBean.allowPriceList.isNullOrEmpty() || priceBean.allowUnitList.isNullOrEmpty()) {
            return
        }
        // Cleared and refilled in place because the adapters were built on these same list
        // instances. Every option starts unselected, and convert then marks the ones equal to
        // price and unit.
        presenter.prices.clear()
        presenter.units.clear()
        priceBean.allowPriceList?.forEach {
            presenter.prices.add(AllowPrice(it, false))
        }
        priceBean.allowUnitList?.forEach {
            presenter.units.add(AllowUnit(it, false))
        }

        unitAdapter?.notifyDataSetChanged()
        priceAdapter?.notifyDataSetChanged()
    }

    /**
     * Implemented by the host to receive clicks this fragment does not handle itself; id is the
     * clicked view's id, or null.
     */
    interface OnIdClickListener {
        fun onIdClick(id: Int?)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches this fragment from the presenter, so a fetch that completes after the view is
        // gone returns early instead of touching the fragment.
        presenter.clearValue()
    }

}
