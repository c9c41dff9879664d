/*
 * Follows a paid order through its life across two accounts, driving the app's screens under
 * Robolectric and checking each step against the backend through PlayEnv.call. The buyer books on
 * BookOrderActivity, and the seller sees the order in a SingleFragmentActivity order list and
 * accepts it from an IM notice. The buyer then agrees to start, finishes and rates the order on
 * OrderDetailActivity, and the rating must show in both lists and on the seller's user space.
 * State is shared only through the backend and the LoginManager singleton, and env.use switches
 * which account the app acts as before each screen is opened. shownList, rowText and soldRows read
 * the first row of whichever order-list page is visible.
 */
package tv.miroro.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.miroro.play.PlayEnv.await;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.jalvebex.chudian.bootstrap.LoginManager;
import com.jalvebex.chudian.ui.user.UserspaceActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import tv.miroro.play.data.bean.ProductBean;
import tv.miroro.play.data.bean.UserBean;
import tv.miroro.play.ui.common.SingleFragmentActivity;
import tv.miroro.play.ui.order.BookOrderActivity;
import tv.miroro.play.ui.order.OrderDetailActivity;
import tv.miroro.zues.widget.adapterview.recyclerview.view.SwipRefreshRecyclerView;

/** Booking a gamemate, the order in the seller's list, accepted, finished by the buyer and rated; both lists and her space show the rating. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OrderFlowTest {
    /**
     * Created per test and stopped in tearDown.
     */
    private PlayEnv env;

    @Before
    public void setUp() throws Exception {
        env = new PlayEnv();
    }

    @After
    public void tearDown() {
        // LoginManager.INSTANCE is a singleton that keeps login data between tests, so it is
        // cleared before the servers stop.
        LoginManager.INSTANCE.clearLoginData();
        env.stop();
    }

    /**
     * Asks the backend for the order with that user's token and returns data.state as a string; a
     * failed call or a missing field throws.
     */
    private String orderState(String[] user, String orderId) throws Exception {
        String url = env.server.getBaseUrl() + "api/gamemate/order/get.htm?orderId=" + orderId + "&token=" + user[1];
        return PlayEnv.call(url).getAsJsonObject("data").get("state").getAsString();
    }

    /**
     * The detail is treated as loaded once tvTop has text; that wait comes before the caller
     * touches any button.
     */
    private OrderDetailActivity openDetail(String orderId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("orderId", orderId);
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
        TextView top = detail.findViewById(R.id.tvTop);
        await(() -> top.getText().length() > 0);
        return detail;
    }

    @Test
    public void bookThenAcceptFinishAndRate() throws Exception {
        // IM is started because the accept, agree and rating notices reach the open screens as IM
        // messages.
        env.startIm();
        String[] buyer = env.login("13900000077");
        String[] seller = env.login("13800000001");
        // booked at 23:45: the first start time offered is tomorrow's
        java.util.Calendar at = java.util.Calendar.getInstance();
        at.set(java.util.Calendar.HOUR_OF_DAY, 23);
        at.set(java.util.Calendar.MINUTE, 45);
        String now = String.valueOf(at.getTimeInMillis());
        // The ClientMessageService registered here answers with that instant, so the booking
        // page's first offered start is 00:00 the next day.
        tv.miroro.basis.router.Router.getInstance().register(tv.miroro.basis.router.api.service.ClientMessageService.class, () -> now);
        // at is then moved to midnight of the following day, the start time expected on the
        // seller's list.
        at.add(java.util.Calendar.DATE, 1);
        at.set(java.util.Calendar.HOUR_OF_DAY, 0);
        at.set(java.util.Calendar.MINUTE, 0);
        at.set(java.util.Calendar.SECOND, 0);
        at.set(java.util.Calendar.MILLISECOND, 0);

        // the buyer books Lily's first skill (20 coins a game), two games
        env.use(buyer);
        // The product is built locally, with gamemate 20001 at 20 coins per game, matching the
        // order the backend will create.
        ProductBean product = new ProductBean();
        product.setGamemateId("20001");
        product.setPrice(20);
        product.setUnit("game");
        product.setGameId("1");
        UserBean lily = new UserBean();
        lily.setUid(seller[0]);
        lily.setNickname("Lily");
        product.setGamemate(lily);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookOrderActivity.class).putExtra("bean", product);
        BookOrderActivity book = Robolectric.buildActivity(BookOrderActivity.class, intent).setup().get();
        await(() -> ((TextView) book.findViewById(R.id.tvContactName)).getText().toString().equals("Lily"));
        assertEquals("Tomorrow 00:00", ((TextView) book.findViewById(R.id.tvTime)).getText().toString());
        // The count starts at 1, so one tap on plus gives 2 games, 40 coins in all.
        book.findViewById(R.id.btnPlus).performClick();
        assertEquals("2", ((EditText) book.findViewById(R.id.etCount)).getText().toString());

        // a welcome coupon of the new user takes some coins off the 40
        book.findViewById(R.id.llCoupon).performClick();
        // The chooser is a dialog fragment added asynchronously, so it is found by tag only after
        // polling.
        await(() -> book.getSupportFragmentManager().findFragmentByTag("ChooseCouponDialog") != null);
        Fragment chooser = book.getSupportFragmentManager().findFragmentByTag("ChooseCouponDialog");
        RecyclerView coupons = chooser.getView().findViewById(R.id.recyclerView);
        await(() -> coupons.getAdapter().getItemCount() > 0);
        coupons.measure(0, 0);
        coupons.layout(0, 0, 1000, 2000);
        // The first coupon is picked, and the chooser closes itself afterwards.
        coupons.getChildAt(0).performClick();
        await(() -> book.getSupportFragmentManager().findFragmentByTag("ChooseCouponDialog") == null);
        book.findViewById(R.id.tvConfirm).performClick();
        // tvConfirm opens a second confirmation that repeats the count, and tvConfirm2 places the
        // order and finishes the activity.
        assertEquals("2", ((TextView) book.findViewById(R.id.tvCount2)).getText().toString());
        book.findViewById(R.id.tvConfirm2).performClick();
        await(book::isFinishing);

        // the order is in the seller's "sold" list, for tomorrow 00:00
        env.use(seller);
        // Page 5 is the order lists; current 1 selects the sold tab here, and current 0 selects
        // the bought tab further down.
        Intent list = new Intent(RuntimeEnvironment.getApplication(), SingleFragmentActivity.class).putExtra("page", 5).putExtra("current", 1);
        AppCompatActivity lists = Robolectric.buildActivity(SingleFragmentActivity.class, list).setup().get();
        JsonArray sold = PlayEnv.call(env.server.getBaseUrl() + "api/gamemate/order/list.htm?type=2&token=" + seller[1])
                .getAsJsonObject("data").getAsJsonArray("items");
        assertEquals(1, sold.size());
        long paid = sold.get(0).getAsJsonObject().get("price").getAsLong();
        // Two games at 20 coins make 40, so a coupon worth 10 or 5 leaves 30 or 35.
        assertTrue(paid == 30 || paid == 35);
        String orderId = sold.get(0).getAsJsonObject().get("orderId").getAsString();
        await(() -> soldRows(lists) == 1);
        // The expected text is built from the same string resource and formatter, with at set to
        // the next day's midnight.
        assertEquals(lists.getString(R.string.play_str_starttime, tv.miroro.zues.utils.NumberFormatter.formatTime(at.getTimeInMillis())), rowText(lists, R.id.tvTime));

        // the seller, in front, gets the new order's dialog and accepts from it; her list follows
        env.connect(seller);
        await(() -> lists.getSupportFragmentManager().findFragmentByTag("orderNotice") != null);
        View notice = lists.getSupportFragmentManager().findFragmentByTag("orderNotice").getView();
        assertEquals("Accept", ((TextView) notice.findViewById(R.id.tvAccept)).getText().toString());
        assertEquals("Refuse", ((TextView) notice.findViewById(R.id.tvRefuse)).getText().toString());
        notice.findViewById(R.id.tvAccept).performClick();
        // The list row changes to the accepted label, and the backend then reports state 1.
        await(() -> lists.getString(R.string.play_list_state2).equals(rowText(lists, R.id.tvOrderStatus)));
        assertEquals("1", orderState(seller, orderId));

        // she asks to start now
        OrderDetailActivity detail = openDetail(orderId);
        TextView confirm = detail.findViewById(R.id.tvOrderConfirm);
        assertEquals(detail.getString(R.string.play_order_serve_now), confirm.getText().toString());
        confirm.performClick();
        // The button turns disabled once the request to start has gone out.
        await(() -> !confirm.isEnabled());

        // the buyer, in front, gets the agree dialog and agrees: serving; then confirms it finished and rates it
        env.use(buyer);
        OrderDetailActivity mine = openDetail(orderId);
        // The buyer's detail is opened before connecting, so the agree notice lands in this
        // activity.
        env.connect(buyer);
        await(() -> mine.getSupportFragmentManager().findFragmentByTag("orderNotice") != null);
        mine.getSupportFragmentManager().findFragmentByTag("orderNotice").getView().findViewById(R.id.tvAccept).performClick();
        // orderStateOrNull is used because a failed call inside the poll should count as not yet,
        // not end the test.
        await(() -> "2".equals(orderStateOrNull(buyer, orderId)));
        TextView finish = mine.findViewById(R.id.tvOrderConfirm);
        await(() -> mine.getString(R.string.play_order_finish_now).contentEquals(finish.getText()));
        finish.performClick();
        Dialog warn = ShadowDialog.getLatestDialog();
        assertNotNull(warn);
        // Finishing asks for confirmation first; confirming it opens the rating dialog, and the
        // order state becomes 3.
        warn.findViewById(tv.miroro.zues.R.id.confirm_button).performClick();
        await(() -> mine.getSupportFragmentManager().findFragmentByTag("ratingOrderDialog") != null);
        assertEquals("3", orderState(buyer, orderId));

        // new Intent(list) copies page 5 and only replaces current with 0, which gives the buyer's
        // bought list.
        AppCompatActivity bought = Robolectric.buildActivity(SingleFragmentActivity.class, new Intent(list).putExtra("current", 0)).setup().get();
        await(() -> "To rate".equals(rowText(bought, R.id.tvOrderStatus)));
        Fragment rating = mine.getSupportFragmentManager().findFragmentByTag("ratingOrderDialog");
        View sheet = rating.getView();
        ((RatingBar) sheet.findViewById(R.id.ratingBar)).setRating(4f);
        ((EditText) sheet.findViewById(R.id.etInput)).setText("Great game");
        sheet.findViewById(R.id.tvSubmit).performClick();
        TextView ratingText = mine.findViewById(R.id.tvRatingContent);
        // The detail shows the rating once the submitted text appears there.
        await(() -> "Great game".contentEquals(ratingText.getText()));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.llOrderDetailRating).getVisibility());
        assertEquals(4f, ((RatingBar) mine.findViewById(R.id.ratingBar)).getRating(), 0f);

        // the rating is an order notice: both open lists show it at once
        await(() -> "Finished".equals(rowText(bought, R.id.tvOrderStatus)));
        env.use(seller);
        // The seller connects again as the current user, so her open sold list receives the notice
        // and shows Rated.
        env.connect(seller);
        await(() -> "Rated".equals(rowText(lists, R.id.tvOrderStatus)));

        // Lily's space, for the buyer signed in again, shows the rating with its game and books her from there
        env.use(buyer);
        // The buyer is given a nickname, and the user info is fetched again before her space is
        // opened.
        PlayEnv.call(env.server.getBaseUrl() + "api/gamemate/user/manage/complete-info.htm?nickname=Ben&token=" + buyer[1]);
        LoginManager.INSTANCE.fetchUserInfo(false);
        await(LoginManager.INSTANCE::isLoggedIn);
        Intent spaceIntent = new Intent(RuntimeEnvironment.getApplication(), UserspaceActivity.class).putExtra("uid", seller[0]);
        UserspaceActivity space = Robolectric.buildActivity(UserspaceActivity.class, spaceIntent).setup().get();
        RecyclerView comments = ((SwipRefreshRecyclerView) space.findViewById(R.id.commentRecycler)).getInnerRecyclerView();
        // The comment list is laid out 20000 px tall on each poll until a tvContent view exists;
        // findViewById then returns the first one.
        await(() -> { comments.measure(0, 0); comments.layout(0, 0, 1000, 20000); return space.findViewById(R.id.tvContent) != null; });
        // The parent of that tvContent is taken as the comment row, so the other views are looked
        // up inside it.
        View row = (View) space.findViewById(R.id.tvContent).getParent();
        assertEquals("Great game", ((TextView) row.findViewById(R.id.tvContent)).getText().toString());
        // The row's top line must end with the game's name after a space.
        assertTrue(((TextView) row.findViewById(R.id.tvTop)).getText().toString().endsWith(" Honor of Kings"));
        assertEquals(4f, ((RatingBar) row.findViewById(R.id.ratingBar)).getRating(), 0f);
        space.findViewById(R.id.tvBookOrder).performClick();
        // Booking from the space starts BookOrderActivity.
        assertEquals(BookOrderActivity.class.getName(), shadowOf(space).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void buyerCancelsOneOrderAndTheSellerRefusesAnother() throws Exception {
        String[] buyer = env.login("13900000078");
        String[] seller = env.login("13800000001");
        // Both orders are created through the API with the same URL, so each call gives a new
        // order id.
        String create = env.server.getBaseUrl() + "api/gamemate/order/create.htm?gamemateId=20001&count=1&price=20&token=" + buyer[1];
        String first = PlayEnv.call(create).get("data").getAsString();
        String second = PlayEnv.call(create).get("data").getAsString();

        env.use(buyer);
        OrderDetailActivity mine = openDetail(first);
        mine.findViewById(R.id.tvOrderCancel).performClick();
        ShadowDialog.getLatestDialog().findViewById(tv.miroro.zues.R.id.confirm_button).performClick();
        TextView bottom = mine.findViewById(R.id.tvBottom);
        await(() -> mine.getString(R.string.play_order_player_bottom_canceled).contentEquals(bottom.getText()));
        // Cancelling as the buyer puts the order in state -1.
        assertEquals("-1", orderState(buyer, first));

        env.use(seller);
        OrderDetailActivity theirs = openDetail(second);
        theirs.findViewById(R.id.tvOrderCancel).performClick();
        ShadowDialog.getLatestDialog().findViewById(tv.miroro.zues.R.id.confirm_button).performClick();
        TextView sellerBottom = theirs.findViewById(R.id.tvBottom);
        await(() -> theirs.getString(R.string.play_order_bottom_rejected).contentEquals(sellerBottom.getText()));
        // The same cancel button pressed by the seller refuses the order, giving state -2 and
        // hiding the accept bar.
        assertEquals("-2", orderState(seller, second));
        assertEquals(View.GONE, theirs.findViewById(R.id.llAccceptOrder).getVisibility());
    }

    /**
     * Turns any failure of orderState into null, so a poll condition can call it without handling
     * exceptions.
     */
    private String orderStateOrNull(String[] user, String orderId) {
        try {
            return orderState(user, orderId);
        } catch (Exception e) {
            return null;
        }
    }

    /** The order list of the page that shows, or null while none does. */
    private static RecyclerView shownList(AppCompatActivity lists) {
        RecyclerView rv = null;
        for (Fragment tab : lists.getSupportFragmentManager().getFragments())
            for (Fragment page : tab.getChildFragmentManager().getFragments())
                if (page.getView() != null && page.getUserVisibleHint()) rv = ((SwipRefreshRecyclerView) page.getView().findViewById(R.id.opderRv)).getInnerRecyclerView();
        return rv;
    }

    /**
     * Lays out the visible list and returns the text of the given view in its first row, or null
     * while there is no list or no row yet.
     */
    private static String rowText(AppCompatActivity lists, int id) {
        RecyclerView rv = shownList(lists);
        if (rv == null) return null;
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        View row = rv.getChildAt(0);
        return row == null ? null : ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Counts 0 while no page is visible or its adapter is not set yet.
     */
    private static int soldRows(AppCompatActivity lists) {
        RecyclerView rv = shownList(lists);
        return rv == null || rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }
}
