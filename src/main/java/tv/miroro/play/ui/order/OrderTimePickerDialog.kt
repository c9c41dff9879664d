/*
 * Shows a bottom-anchored dialog with three wheels for picking a day from caller-supplied items,
 * an hour and a quarter-hour minute, and reports the choice through a listener. newInstance puts
 * the week items and the starting selection into the fragment arguments and keeps the listener in
 * a field. onCreate turns those arguments into wheel positions, onViewCreated sets up the wheels
 * with them, and the confirm click reads the wheels back. Day and hour are reported as wheel
 * positions, while the minute is turned back from its label into a number.
 */
package tv.miroro.play.ui.order

import android.app.Dialog
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.jalvebex.chudian.common.ResourceHelper
import com.jalvebex.chudian.common.base.BaseDialogFragment
import tv.miroro.play.R
import tv.miroro.widget.wheelview.adapter.StringWheelAdapter
import tv.miroro.widget.wheelview.common.WheelItem
import tv.miroro.widget.wheelview.widget.WheelView

class OrderTimePickerDialog : BaseDialogFragment(), View.OnClickListener {
    private var dayWheel: WheelView<WheelItem>? = null
    private var hourWheel: WheelView<String>? = null
    private var minuteWheel: WheelView<String>? = null
    private val weekData = ArrayList<WheelItem>()
    private var selectedDay: Int = 0
    private var selectedHour: Int = 0
    private var selectedMinute: Int = 0
    /**
     * Two-digit labels "00" to "23" in order, so a wheel position equals the hour it shows, which
     * onClick relies on when it reports the hour position directly.
     */
    private val hours = ArrayList<String>().apply {
        var i = 0
        while (i <= 23) {
            if (i <= 9) {
                add("0$i")
            } else {
                add("$i")
            }
            i++
        }
    }
    // Minutes are offered in quarter-hour steps
    private val minutes = ArrayList<String>().apply {
        var i = 0
        while (i <= 59) {
            if (i <= 9) {
                add("0$i")
            } else {
                add("$i")
            }
            // Stepping by 15 from 0 gives exactly "00", "15", "30" and "45", since 60 fails the
            // loop test.
            i += 15
        }
    }
    private val normalColor = ResourceHelper.getColor(R.color.play_wheel_normal)
    private val selectedColor = ResourceHelper.getColor(R.color.play_wheel_selected)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The week list is required: if the argument is missing or is not an ArrayList, data!!
        // throws and the dialog is not created.
        val data = arguments?.get("weekData") as? ArrayList<WheelItem>
        weekData.addAll(data!!)
        // getInt returns 0 for an absent key, so a day or hour that newInstance left out for being
        // out of range starts at position 0.
        selectedDay = arguments?.getInt("selectDay") ?: 0
        selectedHour = arguments?.getInt("selectHour") ?: 0

        val selectedMinuteValue = arguments?.getInt("selectMinute") ?: 0
        val selectedMinuteValueStr = if (selectedMinuteValue <= 9) {
            "0$selectedMinuteValue"
        } else {
            selectedMinuteValue.toString()
        }

        // The minute is matched by its two-digit label: 30 becomes "30" at index 2, an absent
        // value becomes "00" at index 0, and 5 becomes "05", which is not in the list, so indexOf
        // gives -1 and that is what setSelection receives.
        selectedMinute = minutes.indexOf(selectedMinuteValueStr)
    }

    /**
     * Anchors the window to the bottom of the screen at full width and applies the window
     * animation style before the dialog is shown.
     */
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
        return inflater.inflate(R.layout.play_dialog_order_time_picker, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<ImageView>(R.id.ivClose).setOnClickListener(this)
        view.findViewById<TextView>(R.id.tvConfirm).setOnClickListener(this)
        dayWheel = view.findViewById(R.id.wvDay)
        hourWheel = view.findViewById(R.id.wvHour)
        minuteWheel = view.findViewById(R.id.wvMinute)
        // Only the day wheel does not loop; all three wheels otherwise get the same adapter, size,
        // colours and style, and each starts at the position worked out in onCreate.
        dayWheel?.run {
            setWheelAdapter(StringWheelAdapter<WheelItem>(context))
            setWheelSize(3)
            setWheelData(weekData)
            setSkin(WheelView.Skin.None)
            val style = WheelView.Style()
            style.selectedTextColor = selectedColor
            style.textColor = normalColor
            style.dividerWidth = 1
            style.gravity = Gravity.CENTER
            setStyle(style)
            setLoop(false)
            setWheelClickable(false)
            setSelection(selectedDay)
        }
        hourWheel?.run {
            setWheelAdapter(StringWheelAdapter<String>(context))
            setWheelSize(3)
            setWheelData(hours)
            setSkin(WheelView.Skin.None)
            val style = WheelView.Style()
            style.selectedTextColor = selectedColor
            style.textColor = normalColor
            style.dividerWidth = 1
            style.gravity = Gravity.CENTER
            setStyle(style)
            setLoop(true)
            setWheelClickable(false)
            setSelection(selectedHour)
        }
        minuteWheel?.run {
            setWheelAdapter(StringWheelAdapter<String>(context))
            setWheelSize(3)
            setWheelData(minutes)
            setSkin(WheelView.Skin.None)
            val style = WheelView.Style()
            style.selectedTextColor = selectedColor
            style.textColor = normalColor
            style.dividerWidth = 1
            style.gravity = Gravity.CENTER
            setStyle(style)
            setLoop(true)
            setWheelClickable(false)
            setSelection(selectedMinute)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivClose -> {
                dismissAllowingStateLoss()
            }
            R.id.tvConfirm -> {
                // Day and hour go out as positions, while the minute position is mapped back to
                // its label and parsed, so position 3 reports 45. With no listener set, the pick
                // is dropped.
                dismissAllowingStateLoss()
                listener?.onPicked(dayWheel!!.currentPosition, hourWheel!!.currentPosition, minutes[minuteWheel!!.currentPosition].toInt())
            }
        }
    }

    /**
     * Sets the window width to the display width in pixels on every start, keeping the height
     * already in the window attributes.
     */
    override fun onStart() {
        super.onStart()
        val dm = DisplayMetrics()
        activity!!.windowManager.defaultDisplay.getMetrics(dm)
        if (dialog!!.window != null)
            dialog!!.window!!.setLayout(dm.widthPixels, dialog!!.window!!.attributes.height)
    }

    interface OnPickedListener {
        fun onPicked(dayIndex: Int, hour: Int, minute: Int)
    }

    companion object {
        /**
         * A selection is stored only when in range (day 0..1, hour 0..23, minute 0..59); a value
         * outside it is left out and later reads as 0. The listener is kept in a field, not in the
         * arguments.
         */
        fun newInstance(weekData: ArrayList<WheelItem>, selectDay: Int, selectHour: Int, selectMinute: Int, listener: OnPickedListener?): OrderTimePickerDialog {
            val instance = OrderTimePickerDialog()
            val args = Bundle().apply {
                putSerializable("weekData", weekData)
                if (selectDay in 0..1) {
                    putInt("selectDay", selectDay)
                }
                if (selectHour in 0..23) {
                    putInt("selectHour", selectHour)
                }
                if (selectMinute in 0..59) {
                    putInt("selectMinute", selectMinute)
                }
            }
            instance.arguments = args
            instance.listener = listener
            return instance
        }
    }

    private var listener: OnPickedListener? = null
}
