/*
 * Builds or reuses a TextView for each wheel entry. WheelView calls getView and then sets gravity,
 * color and row height on the result.
 */
package tv.miroro.widget.wheelview.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Shows each wheel entry as one line of text (its toString()). */
public class StringWheelAdapter<T> {

    private final Context context;

    public StringWheelAdapter(Context context) {
        this.context = context;
    }

    public View getView(T item, View convertView, ViewGroup parent) {
        // A recycled TextView is reused, and any other kind of convertView is ignored in favour of
        // a new one.
        TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        text.setSingleLine();
        // Null items show as empty text; WheelView passes null for its padding rows.
        text.setText(item == null ? "" : item.toString());
        return text;
    }
}
