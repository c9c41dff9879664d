/*
 * Drives two screens through real activities against the PlayEnv servers. The first is the coupon
 * list of a newly signed-up user; the second is a gamemate's play list, where a skill is closed,
 * priced twice and opened again. Each step clicks a view, then polls the server (through first) or
 * the view state with await, because replies arrive on the main looper. RecyclerViews are measured
 * and laid out by hand before their children are read, since no frames run in the test. A new
 * PlayEnv for each test keeps servers and stored values apart.
 */
package tv.miroro.play;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static tv.miroro.play.PlayEnv.await;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import tv.miroro.play.ui.common.SingleFragmentActivity;
import tv.miroro.play.ui.coupon.CouponActivity;
import tv.miroro.zues.widget.adapterview.recyclerview.view.SwipRefreshRecyclerView;

/** My coupons, and a gamemate's own play list: taking orders off, setting a new price, taking orders again. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayListAndCouponTest {
    /**
     * Replaced in setUp before each test and stopped in tearDown.
     */
    private PlayEnv env;

    @Before
    public void setUp() throws Exception {
        env = new PlayEnv();
    }

    @After
    public void tearDown() {
        env.stop();
    }

    private static RecyclerView list(View root, int id) {
        // SwipRefreshRecyclerView wraps the RecyclerView that holds the rows and the adapter.
        return ((SwipRefreshRecyclerView) root.findViewById(id)).getInnerRecyclerView();
    }

    private static int rows(RecyclerView rv) {
        // A list whose adapter is not set yet counts as empty, so await can poll it from the
        // start.
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    @Test
    public void newUserSeesWelcomeCouponsUnderValid() throws Exception {
        // Signing in with a phone for the first time creates the user, so the list holds the
        // coupons given to a new user.
        env.use(env.login("13900000088"));
        AppCompatActivity coupons = Robolectric.buildActivity(CouponActivity.class).setup().get();
        Fragment valid = coupons.getSupportFragmentManager().getFragments().get(0);
        RecyclerView rv = list(valid.getView(), R.id.recyclerView);
        // The adapter can report two items before any row view exists; the measure and layout
        // below create the child views that are read.
        await(() -> rows(rv) >= 2);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        // A sorted set makes the check independent of row order and skips rows that have no title
        // view.
        java.util.Set<String> titles = new java.util.TreeSet<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView title = rv.getChildAt(i).findViewById(R.id.tvTitle);
            if (title != null) titles.add(title.getText().toString());
        }
        assertEquals("[Honor of Kings coupon, Welcome coupon]", titles.toString());
    }

    @Test
    public void gamemateStopsTakingOrdersAndSetsAPrice() throws Exception {
        String[] lily = env.login("13800000001");
        env.use(lily);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleFragmentActivity.class).putExtra("page", 3);
        AppCompatActivity page = Robolectric.buildActivity(SingleFragmentActivity.class, intent).setup().get();
        Fragment playList = page.getSupportFragmentManager().getFragments().get(0);
        RecyclerView rv = list(playList.getView(), R.id.recycleview);
        // Waits for the two skills the server returns for this user before laying out the list.
        await(() -> rows(rv) == 2);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);

        // the first skill is open: close it, then it may get a new price
        View row = rv.getChildAt(0);
        row.findViewById(R.id.tvopenoclose).performClick();
        // Polls the server rather than the screen, so the wait ends only once the change has been
        // saved.
        await(() -> "-1".equals(first(lily).get("show").getAsString()));

        row.findViewById(R.id.tvsetprice).performClick();
        // The dialog is added asynchronously, so the test polls for its tag.
        await(() -> playList.getChildFragmentManager().findFragmentByTag("setpricedialog") != null);
        DialogFragment dialog = (DialogFragment) playList.getChildFragmentManager().findFragmentByTag("setpricedialog");
        Fragment content = dialog.getChildFragmentManager().getFragments().get(0);
        RecyclerView prices = content.getView().findViewById(R.id.priceRecycle);
        RecyclerView units = content.getView().findViewById(R.id.unitRecycle);
        // The price and unit grids fill separately, and both must be complete before their
        // children are clicked.
        await(() -> rows(prices) == 6 && rows(units) == 2);
        for (RecyclerView grid : new RecyclerView[]{prices, units}) {
            grid.measure(0, 0);
            grid.layout(0, 0, 1000, 1000);
        }
        // Picks the sixth price and the second unit; the server must then report a price of 50 per
        // hour.
        prices.getChildAt(5).findViewById(R.id.llPriceUnit).performClick();
        units.getChildAt(1).findViewById(R.id.llPriceUnit).performClick();
        content.getView().findViewById(R.id.tvSure).performClick();
        await(() -> "50".equals(first(lily).get("price").getAsString()));
        assertEquals("hour", first(lily).get("unit").getAsString());

        // a second price, the dialog closed while the save is still running: no crash, and the price is saved
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        rv.getChildAt(0).findViewById(R.id.tvsetprice).performClick();
        // The old dialog can still sit in the manager, so the wait requires a different instance
        // under the tag.
        await(() -> playList.getChildFragmentManager().findFragmentByTag("setpricedialog") instanceof DialogFragment
                && playList.getChildFragmentManager().findFragmentByTag("setpricedialog") != dialog);
        View again = ((DialogFragment) playList.getChildFragmentManager().findFragmentByTag("setpricedialog")).getChildFragmentManager().getFragments().get(0).getView();
        RecyclerView prices2 = again.findViewById(R.id.priceRecycle);
        await(() -> rows(prices2) == 6);
        prices2.measure(0, 0);
        prices2.layout(0, 0, 1000, 1000);
        prices2.getChildAt(2).findViewById(R.id.llPriceUnit).performClick();
        synchronized (env.server.getStore()) { // the stand-in answers under this lock: its reply comes after the dialog is gone
            // Confirm and then close while the lock is held, and idle the main looper inside the
            // block so the dismissal completes before the save can be answered.
            again.findViewById(R.id.tvSure).performClick();
            again.findViewById(R.id.ivClose).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Once the lock is released the server answers, and the third price in the grid must be
        // stored as 20.
        await(() -> "20".equals(first(lily).get("price").getAsString()));

        // priced, it takes orders again
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        rv.getChildAt(0).findViewById(R.id.tvopenoclose).performClick();
        // The same toggle that closed the skill must now bring the server's show value back.
        await(() -> "0".equals(first(lily).get("show").getAsString()));
    }

    /**
     * Reads the user's first play-list item from the server by token. Checked exceptions are
     * wrapped so the method can be called inside the BooleanSupplier lambdas passed to await.
     */
    private JsonObject first(String[] user) {
        try {
            return PlayEnv.call(env.server.getBaseUrl() + "api/gamemate/info/list.htm?token=" + user[1])
                    .getAsJsonObject("data").getAsJsonArray("items").get(0).getAsJsonObject();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
