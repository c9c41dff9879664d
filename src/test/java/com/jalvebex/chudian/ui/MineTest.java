/*
 * Checks that the Mine tab follows the session on the same activity: after login it shows the
 * user's name, and logging out from settings through the confirm dialog brings back its logged-out
 * look. The tab is opened before login, so its update in place is covered too.
 */
package com.jalvebex.chudian.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.jalvebex.chudian.R;
import com.jalvebex.chudian.bootstrap.LoginManager;
import com.jalvebex.chudian.ui.settings.SettingsActivity;
import com.jalvebex.chudian.widgets.bottomtab.BottomTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The Mine tab of a logged-in user, then settings → log out. */
@RunWith(RobolectricTestRunner.class)
public class MineTest extends UiTest {

    @Test
    public void mineShowsTheUserAndSettingsLogsOut() {
        MainActivity a = startMain();
        a.<BottomTab>findViewById(R.id.bottomTab).getChildAt(2).performClick();
        assertTrue(waitFor(() -> a.getMineFragment() != null && a.getMineFragment().getView() != null));
        login(a, "13800000001");
        assertTrue(waitFor(() -> findText(a.getMineFragment().getView(), "Lily") != null));

        tap(findText(a.getMineFragment().getView(), a.getString(R.string.main_str_mine_set)));
        SettingsActivity settings = next(a, SettingsActivity.class);
        settings.findViewById(R.id.tvLoginOut).performClick();
        // The confirm dialog is the latest one shown after the logout tap; its confirm button ends
        // the session.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.confirm_button).performClick();
        assertTrue(waitFor(() -> !LoginManager.INSTANCE.isLoggedIn()));
        // the Mine tab is back to its logged-out look
        assertTrue(waitFor(() -> a.getMineFragment().getView().findViewById(R.id.tvClickLogin).isShown()));
        assertFalse(findText(a.getMineFragment().getView(), "Lily") != null);
    }
}
