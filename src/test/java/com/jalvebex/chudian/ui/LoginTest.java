package com.jalvebex.chudian.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.EditText;

import com.jalvebex.chudian.R;
import com.jalvebex.chudian.bootstrap.LoginManager;
import com.jalvebex.chudian.ui.login.LoginActivity;
import com.jalvebex.chudian.ui.login.LoginCodeActivity;
import com.jalvebex.chudian.ui.mine.MineFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Login from the Mine tab: the login screen, then the SMS code from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends UiTest {

    @Test
    public void smsCodeLoginFromTheMineTab() {
        MainActivity a = startMain();
        a.<com.jalvebex.chudian.widgets.bottomtab.BottomTab>findViewById(R.id.bottomTab).getChildAt(2).performClick();
        assertTrue(waitFor(() -> a.getMineFragment() != null && a.getMineFragment().getView() != null));
        MineFragment mine = a.getMineFragment();
        mine.getView().findViewById(R.id.rlHead).performClick();
        LoginActivity login = next(a, LoginActivity.class);
        waitFor(() -> login.findViewById(R.id.rlPhoneLogin) != null);

        login.findViewById(R.id.rlPhoneLogin).performClick();
        LoginCodeActivity code = next(login, LoginCodeActivity.class);
        waitFor(() -> code.findViewById(R.id.clEd) != null);
        ((EditText) code.findViewById(R.id.clEd)).setText("13800000001");
        code.findViewById(R.id.ivNext).performClick();
        assertTrue(waitFor(() -> api.getStore().smsCode("13800000001") != null));

        String sms = api.getStore().smsCode("13800000001");
        for (char c : sms.toCharArray()) {
            code.findViewById(R.id.code).onKeyDown(KeyEvent.KEYCODE_0 + (c - '0'),
                    new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0 + (c - '0')));
        }
        assertTrue(waitFor(LoginManager.INSTANCE::isLoggedIn));
        assertEquals("10001", LoginManager.INSTANCE.getCurrentUser().getUser().getUid());
        // the login screens close on the login event
        assertTrue(waitFor(() -> code.isFinishing() && login.isFinishing()));
        // and the Mine tab shows the user
        assertTrue(waitFor(() -> findText(mine.getView(), "Lily") != null));
        assertFalse(mine.getView().findViewById(R.id.tvClickLogin).isShown());
    }
}
