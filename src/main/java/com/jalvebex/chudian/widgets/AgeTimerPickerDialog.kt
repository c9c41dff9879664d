/*
 * Shows a date picker docked at the bottom of the screen, with three wheels for year, month and
 * day, and reports the chosen labels through OnDatePickedListener. The label lists are built when
 * the object is constructed. onCreate turns the year, month and day arguments into list indexes,
 * and onViewCreated fills each wheel and selects those indexes. Confirm reads each wheel's current
 * position back out of its list before it calls the listener.
 */
package com.jalvebex.chudian.widgets

import android.app.Dialog
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.jalvebex.chudian.R
import com.jalvebex.chudian.common.ResourceHelper
import com.jalvebex.chudian.common.base.BaseDialogFragment

import tv.miroro.widget.wheelview.adapter.StringWheelAdapter
import tv.miroro.widget.wheelview.widget.WheelView

/**
 * 设置出生日期
 */
class AgeTimerPickerDialog : BaseDialogFragment(), View.OnClickListener {


    /**
     * Only newInstance sets this, and it is not kept in arguments, so a fragment the system
     * recreates has no listener and confirming then reports nothing.
     */
    private var listener: OnDatePickedListener? = null
    private var yearWheel: WheelView<String>? = null
    private var monthWheel: WheelView<String>? = null
    private var dayWheel: WheelView<String>? = null


    /**
     * These are fallback positions; onCreate overwrites all three from the arguments before the
     * view exists, so a year of "2000" becomes index 30.
     */
    private var yearIndex = 29
    private var monthIndex = 1
    private var dayIndex = 1

    /**
     * Holds the two-digit month labels "01" to "12", so 3 becomes "03"; the month argument needs
     * the same padding for indexOf to find it.
     */
    private var monthItems = arrayListOf<String>().apply { for (i in 1..12) if (i <= 9) add("0$i") else add(i.toString()) }
    private val dayItems: ArrayList<String>

    private val yearItems: ArrayList<String>
    /**
     * Both colours feed the style of all three wheels: the selected colour for the centred row,
     * the normal colour for the others.
     */
    private val wheelNormalColor = ResourceHelper.getColor(R.color.play_wheel_normal)

    private val wheelSelectedColor = ResourceHelper.getColor(R.color.play_wheel_selected)

    /**
     * Receives the labels exactly as they appear in the lists, with month and day zero-padded.
     */
    interface OnDatePickedListener {
        fun onPicked(year: String, mounth: String, day: String)
    }

    companion object {

        /**
         * Passes the starting date through arguments under "year", "mounth" and "day", which
         * onCreate reads back; the listener goes straight onto the field.
         */
        fun newInstance(year: String, mounth: String, day: String, listener: OnDatePickedListener?): AgeTimerPickerDialog {
            val dialog = AgeTimerPickerDialog()
            val bundle = Bundle()
            bundle.putString("year", year)
            bundle.putString("mounth", mounth)
            bundle.putString("day", day)
            dialog.arguments = bundle
            dialog.listener = listener
            return dialog
        }

    }


    /**
     * Years run from 1970 to 2019, which is 50 entries with index equal to year minus 1970; days
     * are padded like months, giving 31 entries.
     */
    init {
        yearItems = arrayListOf<String>()
        for (i in 1970..2019){
            yearItems.add(i.toString())
        }
        dayItems =ArrayList<String>()
        for ( i in 1..31){
            if (i <= 9) dayItems.add("0$i")
            else dayItems.add(i.toString())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments or missing keys fall back to "2000", "01" and "01"; a value that is
        // not in its list makes indexOf return -1, which is stored as is.
        val year = arguments?.getString("year", "2000") ?: "2000"
        yearIndex = yearItems.indexOf(year)
        val mounth = arguments?.getString("mounth") ?: "01"
        monthIndex = monthItems.indexOf(mounth)
        val day = arguments?.getString("day") ?: "01"
        dayIndex = dayItems.indexOf(day)
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Pins the window to the bottom of the screen at full width and sets its enter and exit
        // animation style.
        dialog.window?.let { dw ->
            dw.attributes.let {
                it.gravity = Gravity.BOTTOM
                it.width = ViewGroup.LayoutParams.MATCH_PARENT
                dw.attributes = it
            }
            dw.setWindowAnimations(R.style.im_share_alert_dialog_animation)
        }
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.main_dialog_age_timer_picker, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        yearWheel = view.findViewById(R.id.wvYear)
        monthWheel = view.findViewById(R.id.wvMounth)
        dayWheel = view.findViewById(R.id.wvDay)
        // Each wheel shows three rows, uses no built-in skin, has wheel clicking turned off and
        // starts at the index computed in onCreate.
        yearWheel?.apply {
            setWheelAdapter(StringWheelAdapter<String>(context))
            wheelSize = 3
            setWheelData(yearItems)
            skin = WheelView.Skin.None
            val wheelStyle = WheelView.Style()
            wheelStyle.selectedTextColor = wheelSelectedColor

            wheelStyle.textColor = wheelNormalColor
            wheelStyle.dividerWidth = 1

            style = wheelStyle

            // Looping is off for the year wheel, while the month and day wheels below turn it on.
            isLoop = false
            isWheelClickable = false
            setSelection(yearIndex)
        }


        monthWheel?.apply {
            setWheelAdapter(StringWheelAdapter<String>(context))
            wheelSize = 3
            setWheelData(monthItems)
            skin = WheelView.Skin.None
            val wheelStyle = WheelView.Style()
            wheelStyle.selectedTextColor = wheelSelectedColor

            wheelStyle.textColor = wheelNormalColor
            wheelStyle.dividerWidth = 1

            style = wheelStyle

            isLoop = true
            isWheelClickable = false
            setSelection(monthIndex)
        }


        dayWheel?.apply {
            setWheelAdapter(StringWheelAdapter<String>(context))
            wheelSize = 3
            setWheelData(dayItems)
            skin = WheelView.Skin.None
            val wheelStyle = WheelView.Style()
            wheelStyle.selectedTextColor = wheelSelectedColor

            wheelStyle.textColor = wheelNormalColor
            wheelStyle.dividerWidth = 1
            style = wheelStyle

            isLoop = true
            isWheelClickable = false
            setSelection(dayIndex)
        }


        // Both buttons go to onClick, which tells them apart by view id.
        view.findViewById<TextView>(R.id.tvConfirm).setOnClickListener(this)
        view.findViewById<ImageView>(R.id.ivClose).setOnClickListener(this)

    }


    /**
     * Close only dismisses the dialog. Confirm dismisses it and then passes the label at each
     * wheel's currentPosition, so the listener gets strings such as "1999", "05" and "09" rather
     * than indexes.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivClose -> dismissAllowingStateLoss()
            R.id.tvConfirm -> {
                dismissAllowingStateLoss()
                listener?.onPicked(
                        yearItems[yearWheel!!.currentPosition],
                        monthItems[monthWheel!!.currentPosition],
                        dayItems[dayWheel!!.currentPosition])
            }
        }
    }

    /**
     * Stretches the dialog to the display width in pixels and keeps its current height; this runs
     * on every start, after the window setup in onCreateDialog.
     */
    override fun onStart() {
        super.onStart()
        val dm = DisplayMetrics()
        activity!!.windowManager.defaultDisplay.getMetrics(dm)
        dialog.window?.setLayout(dm.widthPixels, dialog.window!!.attributes.height)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
