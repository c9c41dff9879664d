/*
 * Covers three ways into a session from the main screen: the SMS code screens opened from the Mine
 * tab's header, a new number that lands on registration, and one-key login with the SIM's line
 * number. Codes are read back from the test API's store instead of from an SMS.
 * LoginManager.INSTANCE is checked as the holder of the session. Each test then checks what the
 * screens show once login completes.
 */
package com.jalvebex.chudian.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
        // On a logged-out Mine tab, tapping the header starts the login screen.
        mine.getView().findViewById(R.id.rlHead).performClick();
        LoginActivity login = next(a, LoginActivity.class);
        waitFor(() -> login.findViewById(R.id.rlPhoneLogin) != null);

        login.findViewById(R.id.rlPhoneLogin).performClick();
        LoginCodeActivity code = next(login, LoginCodeActivity.class);
        waitFor(() -> code.findViewById(R.id.clEd) != null);
        ((EditText) code.findViewById(R.id.clEd)).setText("13800000001");
        code.findViewById(R.id.ivNext).performClick();
        // The code appears in the store only once the send request has gone through, so polling
        // for it also waits out the network call.
        assertTrue(waitFor(() -> api.getStore().smsCode("13800000001") != null));

        String sms = api.getStore().smsCode("13800000001");
        for (char c : sms.toCharArray()) {
            // Digits map onto key codes by their offset from KEYCODE_0; for example, '7' gives
            // KEYCODE_0 + 7 = KEYCODE_7. Each digit reaches the code view as a key press, and no
            // submit tap follows, so entering the full code is what leads to the login awaited
            // next.
            code.findViewById(R.id.code).onKeyDown(KeyEvent.KEYCODE_0 + (c - '0'),
                    new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0 + (c - '0')));
        }
        assertTrue(waitFor(LoginManager.INSTANCE::isLoggedIn));
        assertEquals("10001", LoginManager.INSTANCE.getCurrentUser().getUser().getUid());
        // the login screens close on the login event
        assertTrue(waitFor(() -> code.isFinishing() && login.isFinishing()));
        // and the Mine tab shows the user
        assertTrue(waitFor(() -> findText(mine.getView(), "Lily") != null));
        // isShown is false when the view or any ancestor is hidden, so the login prompt must be
        // gone from the tab.
        assertFalse(mine.getView().findViewById(R.id.tvClickLogin).isShown());
    }

    @Test
    public void newUserCompletesRegistration() {
        MainActivity a = startMain();
        // Sending the code and logging in through LoginManager directly skips the screens covered
        // above, for a number the store has no user for.
        api.getStore().sendSms("13900000077");
        LoginManager.INSTANCE.loginWithCode("13900000077", api.getStore().smsCode("13900000077"), a, null);
        // Peeking leaves the intent on the queue, so next can still take the registration screen
        // it started.
        assertTrue(waitFor(() -> shadowOf(a).peekNextStartedActivity() != null));
        com.jalvebex.chudian.ui.regist.RegistActivity reg = next(a, com.jalvebex.chudian.ui.regist.RegistActivity.class);
        // An unknown number gets no session until registration completes.
        assertFalse(LoginManager.INSTANCE.isLoggedIn());
        ((EditText) reg.findViewById(R.id.userName)).setText("Newbie");
        reg.findViewById(R.id.llWoman).performClick();
        reg.findViewById(R.id.tvBrithday).performClick();
        // The date picker is held by the CompleteInfoFragment's child fragment manager, so it is
        // looked up there by tag.
        android.support.v4.app.FragmentManager fm = reg.getSupportFragmentManager()
                .findFragmentByTag("CompleteInfoFragment").getChildFragmentManager();
        assertTrue(waitFor(() -> fm.findFragmentByTag("picker") != null && fm.findFragmentByTag("picker").getView() != null));
        android.support.v4.app.Fragment picker = fm.findFragmentByTag("picker");
        ((tv.miroro.widget.wheelview.widget.WheelView<?>) picker.getView().findViewById(R.id.wvYear)).setSelection(3);
        picker.getView().findViewById(R.id.tvConfirm).performClick();
        String birthday = ((android.widget.TextView) reg.findViewById(R.id.tvBrithday)).getText().toString();
        assertFalse(birthday.startsWith("2000-"));
        reg.findViewById(R.id.ivNext).performClick();
        assertTrue(waitFor(() -> LoginManager.INSTANCE.isLoggedIn() && reg.isFinishing()));

        // fetchUserInfo reloads the profile, so the birthday and gender compared next are the ones
        // the server kept, not the form's values.
        LoginManager.INSTANCE.fetchUserInfo(false);
        assertTrue(waitFor(() -> LoginManager.INSTANCE.getCurrentUser() != null
                && birthday.equals(LoginManager.INSTANCE.getCurrentUser().getUser().getBirthday())));
        assertEquals("female", LoginManager.INSTANCE.getCurrentUser().getUser().getGender());
        // A second main activity must show the new name on its Mine tab, so the profile is read
        // from the session and not from the registration screen.
        MainActivity b = startMain();
        b.<com.jalvebex.chudian.widgets.bottomtab.BottomTab>findViewById(R.id.bottomTab).getChildAt(2).performClick();
        assertTrue(waitFor(() -> b.getMineFragment() != null && b.getMineFragment().getView() != null
                && findText(b.getMineFragment().getView(), "Newbie") != null));
    }

    @Test
    public void oneKeyLoginWithTheSimNumber() {
        android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) org.robolectric.RuntimeEnvironment
                .getApplication().getSystemService(android.content.Context.TELEPHONY_SERVICE);
        // The shadow telephony manager reports a ready SIM with this line number, which the
        // one-key path logs in with, without asking for a code.
        shadowOf(tm).setSimState(android.telephony.TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setLine1Number("13800000001");
        MainActivity a = startMain();
        a.<com.jalvebex.chudian.widgets.bottomtab.BottomTab>findViewById(R.id.bottomTab).getChildAt(2).performClick();
        assertTrue(waitFor(() -> a.getMineFragment() != null && a.getMineFragment().getView() != null));
        a.getMineFragment().getView().findViewById(R.id.rlHead).performClick();
        LoginActivity login = next(a, LoginActivity.class);
        assertTrue(waitFor(() -> login.findViewById(R.id.rlCodeLogin) != null));
        login.findViewById(R.id.rlCodeLogin).performClick();
        assertTrue(waitFor(LoginManager.INSTANCE::isLoggedIn));
        assertEquals("10001", LoginManager.INSTANCE.getCurrentUser().getUser().getUid());
        assertTrue(waitFor(login::isFinishing));
    }
}
