/*
 * Runs one of three selection screens in a play-order application flow, chosen by the "type"
 * argument: 0 shows a four-column grid of games, 1 a list of areas, 2 a list of ranks. The list
 * screens show the areaList passed through newInstanceWithAreas, while the game grid shows the
 * presenter's games list. The current area and rank choices live on the host
 * ApplyPlayOrderActivity, not in this fragment. Taps are forwarded to that activity: a game tap
 * goes to gameGoToNext, and tvNext goes to areaToRank or selectSureFromArea. The presenter is
 * attached in onViewCreated and detached in onDestroyView, and it drives the grid through
 * showStatus and refreshGames.
 */
package tv.miroro.play.ui.apply

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.jalvebex.chudian.common.base.BaseFragment
import com.jalvebex.chudian.common.ResourceHelper

import kotlinx.android.synthetic.main.play_fragment_apply_select.*

import tv.miroro.play.R
import tv.miroro.play.data.bean.OrderGameAreaRank
import tv.miroro.play.data.bean.OrderGameInfo
import tv.miroro.zues.utils.IntentUtils as DensityUtils
import tv.miroro.zues.widget.fresco.FrescoSizes
import tv.miroro.zues.widget.fresco.FrescoThumbnailView

class ApplyOrderGameFragment : BaseFragment(), View.OnClickListener {
    /**
     * Built on first use, which is the setValue call in onViewCreated.
     */
    private val present by lazy { ApplyOrderGamePresent() }
    private var gameAdapter: GameAdapter? = null
    private var areaAdapter: AreaAdapter? = null
    private var rankAdapter: AreaAdapter? = null
    /**
     * Filled by a safe cast, so it is null when the host is any other activity; onClick then
     * ignores every tap.
     */
    private var activity:ApplyPlayOrderActivity? = null
    private var areaList:ArrayList<OrderGameAreaRank>? =null
    /**
     * When true, the area screen confirms straight away even if the game has ranks.
     */
    private var areaFromEdit = false
    // 0: game list, 1: area list, 2: rank list
    private var type:Int=-1
    // 0: continue to rank selection, 1: confirm selection
    private var nextAction = -1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
         val bundle = arguments
        if (bundle!=null){
            // If there are no arguments, type stays -1 and onViewCreated builds no screen; a
            // bundle without "type" reads as 0, the game grid.
            type = bundle.getInt("type")
            if (type!=0) {
                // A bundle made by newInstance has no "obj", so areaList stays null and the type 1
                // and 2 branches below are skipped.
                areaList = bundle.getParcelableArrayList("obj")
                areaFromEdit = bundle.getBoolean("typeAreaFromEdit",false)
            }
        }
       activity = getActivity() as? ApplyPlayOrderActivity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.play_fragment_apply_select,container,false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        present.setValue(this)
        backicon.setOnClickListener (this)
        tvNext.setOnClickListener (this)

        // Side padding of 16 dp and top padding of 20 dp; clipToPadding false lets rows scroll
        // through the padding instead of being cut at it.
        if (type == 0&&context!=null){
            recycle.setPadding(DensityUtils.dpToPx(context,16f),DensityUtils.dpToPx(context,20f),DensityUtils.dpToPx(context,16f),0)
            recycle.clipToPadding = false
            // The adapter holds the presenter's own games list, so refreshGames only has to call
            // notifyDataSetChanged to show what that list holds.
            gameAdapter = GameAdapter(present.games, context!!,
                object: GameSelectListener {
                    override fun onGameSelected(bean: OrderGameInfo) {
                        if (activity!=null){
                            activity!!.gameGoToNext(bean)
                        }
                    }
                })
            val gridLayoutManager = GridLayoutManager(context,4)
            recycle.layoutManager = gridLayoutManager
            recycle.adapter = gameAdapter
            present.loadGames()
            tvNext.visibility = View.GONE
            tittlename.text = getString(R.string.play_apply_order_game)
        }else if (type==1&&context!=null&&areaList!=null) {
            tvNext.visibility = View.VISIBLE
            if (activity!=null&&activity!!.bean!=null) {
                // Example: if gameRanks is null or empty, or the screen was opened from edit, the
                // button reads confirm and nextAction is 1. If ranks exist and it was not opened
                // from edit, it reads next and nextAction is 0. With no activity or bean,
                // nextAction stays -1, so tvNext does nothing.
                if (activity?.bean?.gameRanks==null||activity?.bean?.gameRanks!!.isEmpty()||areaFromEdit){
                    tvNext.text = getString(R.string.play_str_confirm)
                    nextAction = 1
                }
                else {
                    tvNext.text = getString(R.string.play_apply_order_next)
                    nextAction = 0
                }
            }
            tittlename.text = getString(R.string.play_apply_order_area)
            recycle.setPadding(0,DensityUtils.dpToPx(context,20f),0,0)
            recycle.clipToPadding = false
            recycle.layoutManager = LinearLayoutManager(context!!)
            areaAdapter = AreaAdapter(areaList!!, context!!, object : AreaSelectListener{
                // Keeps a single selection: the previous area's flag is cleared before the new one
                // is set. The full redraw then leaves exactly one check, because each row reads
                // select when it binds.
                override fun onAreaSelected(bean: OrderGameAreaRank) {
                    if (activity!!.beanArea != null) {
                        activity!!.beanArea!!.select = false
                    }
                    activity!!.beanArea = bean
                    activity!!.beanArea!!.select = true
                    areaAdapter!!.notifyDataSetChanged()
                }
            })
            recycle.adapter = areaAdapter
        }else if (type ==2 && context!=null&&areaList!=null){
            tvNext.visibility = View.VISIBLE
            tvNext.text = getString(R.string.play_str_confirm)
            tittlename.text = getString(R.string.play_apply_order_rank)
            recycle.setPadding(0,DensityUtils.dpToPx(context,20f),0,0)
            recycle.clipToPadding = false
            recycle.layoutManager = LinearLayoutManager(context!!)
            // The rank screen is the last step, so its button always confirms.
            nextAction = 1
            rankAdapter = AreaAdapter(areaList!!, context!!, object : AreaSelectListener{
                override fun onAreaSelected(bean: OrderGameAreaRank) {
                    // Same single-selection rule as the area screen, applied to beanRank.
                    if (activity!!.beanRank != null) {
                        activity!!.beanRank!!.select = false
                    }
                    activity!!.beanRank = bean
                    activity!!.beanRank!!.select = true
                    rankAdapter!!.notifyDataSetChanged()
                }
            })
            recycle.adapter = rankAdapter
        }
    }

    /**
     * Status 1 and 3 to 6 hide the list and pass the code to empty.showView; 2 shows the list. Any
     * other value leaves both views unchanged.
     */
    fun showStatus(status: Int) {
        when (status) {
            1 -> {
                empty.visibility = View.VISIBLE
                empty.showView(1)
                recycle.visibility = View.GONE
            }
            2 -> {
                empty.visibility = View.GONE
                recycle.visibility = View.VISIBLE
            }
            3, 4, 5, 6 -> {
                recycle.visibility = View.GONE
                empty.visibility = View.VISIBLE
                empty.showView(status)
            }
        }
    }

    fun refreshGames(){
        gameAdapter?.notifyDataSetChanged()
    }

    companion object {
        /**
         * Sets only the type, so it suits the game grid; types 1 and 2 need the list from
         * newInstanceWithAreas.
         */
        fun newInstance(type: Int):ApplyOrderGameFragment{
            val fragment = ApplyOrderGameFragment()
            val bundle = Bundle()
            bundle.putInt("type",type)
            fragment.arguments = bundle
            return fragment
        }

        fun newInstanceWithAreas(type: Int,typeAreaFromEdit:Boolean,obj:ArrayList<OrderGameAreaRank>):ApplyOrderGameFragment{
            val fragment = ApplyOrderGameFragment()
            val bundle = Bundle()
            bundle.putInt("type",type)
            bundle.putParcelableArrayList("obj",obj)
            bundle.putBoolean("typeAreaFromEdit",typeAreaFromEdit)
            fragment.arguments = bundle
            return fragment
        }


    }

    class GameAdapter(val items: ArrayList<OrderGameInfo>,
                      private val context:Context,
                      val listener: GameSelectListener): RecyclerView.Adapter<GameViewHolder>() {
        override fun onBindViewHolder(holder: GameViewHolder, position: Int) {
            val info = items[position]
            holder.bind(info)
            // The listener is replaced on each bind and reads items with the position captured at
            // that bind.
            holder.itemView.setOnClickListener {
                listener.onGameSelected(items[position])
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GameViewHolder = GameViewHolder(LayoutInflater.from(context).inflate(R.layout.play_item_order_game,parent,false))

        override fun getItemCount(): Int = items.size
    }

    class  GameViewHolder(view: View):RecyclerView.ViewHolder(view){
        /**
         * Both views are looked up as nullable, so a layout without them just skips that part of
         * bind.
         */
        private val icon: FrescoThumbnailView? = itemView.findViewById(R.id.gameicon)
        private val nameText: TextView? = itemView.findViewById(R.id.gameName)
        fun bind(info: OrderGameInfo){
            if (icon != null) {
                ResourceHelper.displayUrl(icon,info.icon,FrescoSizes.FrescoDefaults.DEFAULT_SIZE,FrescoSizes.FrescoDefaults.DEFAULT_SIZE)
            }
            nameText?.text = info.name
        }
    }

    class AreaAdapter(private val items:ArrayList<OrderGameAreaRank>,
                      private val context: Context,private val listener:AreaSelectListener):RecyclerView.Adapter<AreaViewHolder>(){
        override fun onBindViewHolder(holder: AreaViewHolder, position: Int) {
            // The list is read by position, so rows follow the order of areaList.
            if (items[position] != null) {
                holder.bind(items[position])
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AreaViewHolder = AreaViewHolder(LayoutInflater.from(context).inflate(R.layout.play_item_order_area,parent,false),listener)

        override fun getItemCount(): Int = items.size

    }

    class AreaViewHolder(view: View, val listener:AreaSelectListener):RecyclerView.ViewHolder(view){
        private val nameText = view.findViewById<TextView>(R.id.tvcontent)
        private val check = view.findViewById<ImageView>(R.id.ivCheck)
        private val areaContainer = view.findViewById<RelativeLayout>(R.id.rlOrderArea)
        /**
         * The check starts hidden and bind then sets it from the bean.
         */
        init {
            check.visibility = View.GONE
        }
        fun bind(bean: OrderGameAreaRank){
            nameText.text = bean.name
            // Visibility is set on every bind, so a recycled holder never keeps a check from an
            // earlier row.
            check.visibility = if (bean.select) View.VISIBLE else View.GONE
            // The click passes the bean bound now, so a recycled row reports its current item.
            areaContainer.setOnClickListener {
                listener.onAreaSelected(bean)
            }
        }

    }

    interface GameSelectListener {
        fun onGameSelected(bean:OrderGameInfo)
    }

    interface AreaSelectListener{
        fun onAreaSelected(bean: OrderGameAreaRank)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with setValue in onViewCreated, so the presenter does not reach a destroyed
        // view.
        present.clearValue()
    }

    /**
     * The back icon always calls back, while tvNext depends on type; type 0 hides tvNext, so only
     * 1 and 2 reach it.
     */
    override fun onClick(v: View?) {
        if (activity != null) {
            when(v?.id){
                R.id.backicon ->{
                    activity!!.back()
                }
                R.id.tvNext ->{
                    when(type){
                        1 ->{
                            // nextAction 0 moves on to rank selection, and 1 confirms from the
                            // area screen.
                            if (nextAction==0){
                                activity!!.areaToRank()
                            }else if(nextAction==1){
                                activity!!.selectSureFromArea()
                            }
                        }
                        2->{
                            activity!!.selectSureFromArea()
                        }
                    }
                }

            }
        }
    }

}
