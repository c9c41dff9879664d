/*
 * Builds a grid of icon-and-label shortcuts for the chat input panel. Callers add entries with
 * registerMenu, which appends to a list that the menu and its MenuAdapter share by reference, so
 * notifying the adapter is enough for the grid to show the new entry. The adapter binds each entry
 * to a MenuView cell and sends taps to that entry's MenuClickListener along with the entry's id.
 * Column count and spacing come from XML attributes, with computed defaults when they are absent.
 */
package tv.miroro.im.core.widget.keyboardpanel;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.athena.R;
import tv.miroro.zues.utils.IntentUtils;

public class ChatExtenedMenu extends GridView {

    /**
     * Plain holder for one entry; the grid uses id only when reporting a tap to listener.
     */
    public static class MenuItem {
        public int              id;
        public int              iconRes;
        public String           label;
        public MenuClickListener listener;
    }

    public interface MenuClickListener {
        void onItemClick(int id, View view);
    }

    private Context context;
    private int columns;
    private int horizontalSpacing;
    private int verticalSpacing;
    private List<MenuItem> items = new ArrayList<>();
    private MenuAdapter adapter;

    public ChatExtenedMenu(Context context) {
        this(context, null);
    }

    public ChatExtenedMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatExtenedMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        // Default spacing is a thirteenth of the screen width
        horizontalSpacing = verticalSpacing = IntentUtils.getScreenSize(context).x / 13;

        // Attribute values win over the defaults: menu_nums falls back to 4 columns, and each
        // spacing falls back to the screen-width value computed above, e.g. a 1080 px wide screen
        // gives 1080 / 13 = 83 px.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ChatExtenedMenu);
        columns = a.getInteger(R.styleable.ChatExtenedMenu_menu_nums, 4);
        horizontalSpacing = a.getDimensionPixelSize(R.styleable.ChatExtenedMenu_horizontal_space, horizontalSpacing);
        verticalSpacing = a.getDimensionPixelSize(R.styleable.ChatExtenedMenu_vertical_space, verticalSpacing);
        a.recycle();

        setNumColumns(columns);
        setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        setGravity(Gravity.CENTER_VERTICAL); 
        setVerticalSpacing(verticalSpacing); 
        setHorizontalSpacing(horizontalSpacing);
        // Side padding is a fixed 30 dp on each side, converted to pixels for the current density;
        // there is no top or bottom padding.
        setPadding(IntentUtils.dpToPx(this.context, 30.0F), 0, IntentUtils.dpToPx(this.context, 30.0F), 0);
        // The adapter receives this same items list instance, which is why registerMenu can add to
        // it directly and only needs to notify.
        adapter = new MenuAdapter(items, this.context);
        setAdapter(adapter);
    }


    /**
     * Entries appear in registration order. Nothing checks for duplicate ids, so two entries with
     * the same id both show and both report that id.
     */
    public void registerMenu(int menuId, int menuIconRes, String menuName, MenuClickListener menuListener) {
        MenuItem item = new MenuItem();
        item.id = menuId;
        item.iconRes = menuIconRes;
        item.label = menuName;
        item.listener = menuListener;

        items.add(item);
        adapter.notifyDataSetChanged();
    }

    public static class MenuAdapter extends BaseAdapter {

        private Context context;
        private List<MenuItem> items;

        public MenuAdapter(List<MenuItem> items, Context context) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, though the menu always passes a non-null list.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as row ids; the menu id is kept on MenuItem instead.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views are reused as they are and cast to MenuView, which holds because this
            // adapter only ever creates MenuView cells.
            View view = (convertView == null ? new MenuView(context) : convertView);
            final MenuItem item = items.get(position);
            ((MenuView) view).setImage(item.iconRes).setText(item.label);
            ((MenuView) view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (item.listener != null) {
                        item.listener.onItemClick(item.id, view);
                    }
                }
            });

            return view;
        }

    }

    /**
     * One grid cell, inflated from a layout holding an image and a label; the setters return the
     * cell so calls can be chained.
     */
    public static class MenuView extends LinearLayout {
        private ImageView imageView; 
        private TextView textView;


        public MenuView(Context context) {
            this(context, null);
        }

        public MenuView(Context context, AttributeSet attrs) {
            super(context, attrs);
            // Passing true attaches the inflated children to this LinearLayout, so the
            // findViewById calls below search them.
            LayoutInflater.from(context).inflate(R.layout.im_chat_extended_item, this, true);
            imageView = (ImageView) findViewById(R.id.iv_extended_item_image);
            textView = (TextView) findViewById(R.id.tv_extended_item_name);
        }

        public MenuView setImage(@DrawableRes int resId) {
            imageView.setImageResource(resId);
            return this;
        }

        public MenuView setText(String str) {
            textView.setText(str);
            return this;
        }

    }

}
