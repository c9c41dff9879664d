/*
 * Filters rapid clicks: onClick forwards to onDebouncedClick only when over 500 ms passed since
 * the last forwarded click, e.g. 0 passes, 400 drops.
 */
package tv.miroro.zues;

import android.view.View;

public abstract class DebouncedClickListener implements View.OnClickListener {

    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime > 500) {
            lastClickTime = currentTime;
            onDebouncedClick(v);
        }
    }

    public abstract void onDebouncedClick(View v);
}
