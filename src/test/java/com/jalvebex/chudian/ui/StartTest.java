package com.jalvebex.chudian.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.ViewGroup;

import com.jalvebex.chudian.R;
import com.jalvebex.chudian.widgets.bottomtab.BottomTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: splash, then home / messages / mine with the home tab's data; back twice exits. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends UiTest {

    @Test
    public void startShowsThreeTabsHomeDataAndExitsOnSecondBack() {
        MainActivity a = startMain();
        BottomTab tabs = a.findViewById(R.id.bottomTab);
        assertEquals(3, tabs.getChildCount());
        // the recommend feed from the stand-in (the seed's gamemates) is on screen
        assertTrue(waitFor(() -> findText(a.getWindow().getDecorView(), "Lily") != null));

        tabs.getChildAt(2).performClick();
        assertTrue(waitFor(() -> a.getMineFragment() != null && a.getMineFragment().isVisible()));
        assertNotNull(a.getMessageFragment());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertFalse(a.isFinishing());
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(a.isFinishing());
    }
}
