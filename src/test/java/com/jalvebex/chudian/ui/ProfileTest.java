/*
 * Edits the profile on a short 640dp screen, overriding UiTest's tall one, so the user space must
 * be scrolled before its top edit button shows. Another user is renamed through the API to an
 * eight-letter name so that the nickname dialog reports a conflict and offers a suggestion. Checks
 * then run from three places: the profile screen, the LoginManager session, and the Mine tab of
 * the MainActivity that is still alive.
 */
package com.jalvebex.chudian.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvebex.chudian.R;
import com.jalvebex.chudian.bootstrap.LoginManager;
import com.jalvebex.chudian.ui.user.UserProfileActivity;
import com.jalvebex.chudian.ui.user.UserspaceActivity;
import com.jalvebex.chudian.widgets.bottomtab.BottomTab;

import org.junit.Test;
import tv.miroro.widget.wheelview.widget.WheelView;
import tv.miroro.zues.widget.adapterview.recyclerview.view.SwipRefreshRecyclerView;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** My space from the Mine tab → edit profile → a new nickname and birthday, kept by the server and shown on Mine. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ProfileTest extends UiTest {

    @Test
    public void newNicknameIsSavedAndShown() {
        MainActivity a = startMain();
        // another user already goes by an eight-letter name, the most the field takes
        login(a, "13800000001");
        // The flag is set only in onSuccess, so a failed rename makes the wait fail.
        java.util.concurrent.atomic.AtomicBoolean renamed = new java.util.concurrent.atomic.AtomicBoolean();
        com.jalvebex.chudian.bootstrap.GameMateApi.INSTANCE.setNickname("Lilylily", new tv.miroro.basis.http.callback.HttpCallback() {
            @Override public void onSuccess(String body, org.json.JSONObject json) { renamed.set(true); }
            @Override public void onFailure(int code, String message, String extra) { }
        });
        assertTrue(waitFor(renamed::get));
        // Logs out before the Mine tab is opened, so the Mine view first shows no user and must
        // then update for the login that follows.
        LoginManager.INSTANCE.clearLoginData();
        // Child 2 of the bottom tab bar is the Mine tab.
        a.<BottomTab>findViewById(R.id.bottomTab).getChildAt(2).performClick();
        assertTrue(waitFor(() -> a.getMineFragment() != null && a.getMineFragment().getView() != null));
        login(a, "13800000003");
        assertTrue(waitFor(() -> findText(a.getMineFragment().getView(), "Mia") != null));

        a.getMineFragment().getView().findViewById(R.id.rlHead).performClick();
        UserspaceActivity space = next(a, UserspaceActivity.class);
        // the title bar with the edit button comes in once the page is scrolled
        assertTrue(waitFor(() -> findText(space.getWindow().getDecorView(), "Mia") != null));
        ((SwipRefreshRecyclerView) space.findViewById(R.id.commentRecycler)).getInnerRecyclerView().scrollBy(0, 600);
        assertTrue(waitFor(() -> space.findViewById(R.id.ivTopEditUserInfo).isShown()));
        space.findViewById(R.id.ivTopEditUserInfo).performClick();
        UserProfileActivity profile = next(space, UserProfileActivity.class);
        assertTrue(waitFor(() -> "Mia".contentEquals(((TextView) profile.findViewById(R.id.tvNickName)).getText())));

        profile.findViewById(R.id.llNickName).performClick();
        waitFor(() -> profile.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof DialogFragment));
        // The nickname dialog is found by type, as the first DialogFragment the profile screen
        // holds.
        DialogFragment dialog = (DialogFragment) profile.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DialogFragment).findFirst().get();
        // that name is taken; the suggestion is a letter longer and is cut to fit when tapped
        EditText field = dialog.getView().findViewById(R.id.etNickName);
        field.setText("Lilylily");
        TextView recommend = dialog.getView().findViewById(R.id.tvNickNameRecommend);
        // The suggestion is the taken name with "1" appended, 9 letters; tapping it leaves the 8
        // the field takes.
        assertTrue(waitFor(() -> "Lilylily1".contentEquals(recommend.getText())));
        tap(recommend);
        assertEquals("Lilylily", field.getText().toString());
        // only the suggestion hides once it is taken; the field and buttons stay
        assertTrue(!recommend.isShown() && field.isShown());
        ((EditText) dialog.getView().findViewById(R.id.etNickName)).setText("Mimi");
        dialog.getView().findViewById(R.id.tvConfirm).performClick();

        assertTrue(waitFor(() -> "Mimi".contentEquals(((TextView) profile.findViewById(R.id.tvNickName)).getText())));
        // The new name must also be in the logged-in user's session data, not only on screen.
        assertEquals("Mimi", LoginManager.INSTANCE.getCurrentUser().getUser().getNickname());
        assertTrue(waitFor(() -> findText(a.getMineFragment().getView(), "Mimi") != null));

        // The age on Mine is read before the birthday changes, so the wait below can compare
        // against it.
        TextView age = a.getMineFragment().getView().findViewById(R.id.tvAge);
        String oldAge = age.getText().toString();
        profile.findViewById(R.id.llBirthday).performClick();
        assertTrue(waitFor(() -> profile.getSupportFragmentManager().findFragmentByTag("AgeTimePicker").getView() != null));
        View picker = profile.getSupportFragmentManager().findFragmentByTag("AgeTimePicker").getView();
        ((WheelView<?>) picker.findViewById(R.id.wvYear)).setSelection(10); // 1980
        picker.findViewById(R.id.tvConfirm).performClick();
        // Only a change of the shown age is checked, not the value it changes to.
        assertTrue(waitFor(() -> !oldAge.equals(age.getText().toString())));
    }
}
