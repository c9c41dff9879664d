package com.jalvebex.chudian.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.jalvebex.chudian.R;
import com.jalvebex.chudian.bootstrap.LoginManager;
import com.jalvebex.chudian.bootstrap.Navigator;
import com.jalvebex.chudian.ui.single.SingleWithTitleActivity;
import com.jalvebex.chudian.ui.user.UserspaceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A gamemate's space from a home card: shown from the stand-in, booked with its product, followed, then in my follow list, whose card opens the space again; the gamemate's fans list shows the fan's card. */
@RunWith(RobolectricTestRunner.class)
public class UserTest extends UiTest {

    @Test
    public void followFromTheUserSpaceShowsInTheFollowList() throws Exception {
        MainActivity a = startMain();
        login(a, "13800000002");
        LoginManager.INSTANCE.clearLoginData();
        login(a, "13800000003");
        assertTrue(waitFor(() -> findText(a.getHomeFragment().getRecommendFragment().getView(), "Kai") != null));
        tap(findText(a.getHomeFragment().getRecommendFragment().getView(), "Kai"));
        UserspaceActivity space = next(a, UserspaceActivity.class);
        assertTrue(waitFor(() -> findText(space.getWindow().getDecorView(), "Kai") != null));

        // booking from the space names his product in the order's data
        space.findViewById(R.id.tvBookOrder).performClick();
        String dataInfo = org.robolectric.Shadows.shadowOf(space).getNextStartedActivity().getStringExtra("dataInfo");
        assertTrue(dataInfo, dataInfo.contains("\"gamemateId\":20002") && dataInfo.contains("\"gameId\":3"));

        space.findViewById(R.id.tvSubscribe).performClick();
        assertTrue(waitFor(() -> findText(space.getWindow().getDecorView(), space.getString(R.string.main_subscribed)) != null));

        Navigator.INSTANCE.openFollowPage(a);
        SingleWithTitleActivity follows = next(a, SingleWithTitleActivity.class);
        assertTrue(waitFor(() -> findText(follows.getWindow().getDecorView(), "Kai") != null));
        // Kai's card tells when he last logged in (just now), and opens his space
        View card = findText(follows.getWindow().getDecorView(), "Kai");
        while (card.findViewById(R.id.tvTime) == null) card = (View) card.getParent();
        assertEquals("Just now", ((TextView) card.findViewById(R.id.tvTime)).getText().toString());
        tap(card);
        UserspaceActivity again = next(follows, UserspaceActivity.class);
        assertTrue(waitFor(() -> findText(again.getWindow().getDecorView(), "Kai") != null));

        // Kai's fans list shows Mia's fan card (her id, her signature, Online while the IM server has her), which opens her space
        LoginManager.INSTANCE.clearLoginData();
        login(a, "13800000002");
        api.getStore().setOnline("10003", true);
        Navigator.INSTANCE.openFansPage(a);
        SingleWithTitleActivity fans = next(a, SingleWithTitleActivity.class);
        assertTrue(waitFor(() -> findText(fans.getWindow().getDecorView(), "Sniper, night owl") != null));
        assertEquals("ID: 10003", ((TextView) fans.findViewById(R.id.tvUserId)).getText().toString());
        TextView online = fans.findViewById(R.id.tvOnline);
        assertEquals(View.VISIBLE, online.getVisibility());
        assertEquals("Online", online.getText().toString());
        tap(findText(fans.getWindow().getDecorView(), "Mia"));
        assertEquals("10003", next(fans, UserspaceActivity.class).getIntent().getStringExtra("uid"));

        // with the server gone, the fans list shows the network error page
        int port = api.getPort();
        api.stop();
        Navigator.INSTANCE.openFansPage(a);
        SingleWithTitleActivity offline = next(a, SingleWithTitleActivity.class);
        assertTrue(waitFor(() -> findText(offline.getWindow().getDecorView(), offline.getString(R.string.cdc_empty_network_error)) != null));
        api = com.jalvebex.stubs.server.ApiServer.start(port);
    }
}
