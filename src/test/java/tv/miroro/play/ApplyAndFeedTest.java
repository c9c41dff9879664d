/*
 * Robolectric tests drive the gamemate application form through its game, area and rank pickers
 * and the photo step, then the filter and sort popups and the feed adapter. A fresh PlayEnv is
 * made before each test and stopped after it. The apply test signs in through it and waits with
 * PlayEnv.await. The popup and adapter tests do not touch it and host their views in a bare
 * Activity. Lists are measured and laid out by hand so their rows exist.
 */
package tv.miroro.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static tv.miroro.play.PlayEnv.await;

import android.app.Activity;
import android.app.Application;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalvebex.chudian.common.service.H5Service;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.miroro.basis.router.Router;
import tv.miroro.play.data.bean.CommonBean;
import tv.miroro.play.data.bean.FilterBean;
import tv.miroro.play.data.bean.Meta;
import tv.miroro.play.data.bean.PanelBean;
import tv.miroro.play.data.bean.TargetBean;
import tv.miroro.play.ui.apply.ApplyPlayOrderActivity;
import tv.miroro.play.ui.playlist2.PanelAdapter;
import tv.miroro.play.ui.popup.FilterPopup;
import tv.miroro.play.ui.popup.SortPopup;

/** Applying as a gamemate (game, area, rank, then the photo check), the sort/filter popups and the feed rows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApplyAndFeedTest {
    private PlayEnv env;

    @Before
    public void setUp() throws Exception {
        // The H5Service proxy below answers true from every boolean method and null from all
        // others.
        env = new PlayEnv();
        // signed in: the login check of the app's H5Service passes
        Router.getInstance().register(H5Service.class, (H5Service) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{H5Service.class}, (p, m, a) -> m.getReturnType() == boolean.class ? Boolean.TRUE : null));
    }

    private static Application host() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        env.stop();
    }

    /**
     * Rows exist only after a layout pass, so the list is measured and laid out at 1000 by 2000
     * before its first child is read; without this, getChildAt(0) would be null.
     */
    private static View firstRow(Fragment select) {
        RecyclerView rv = select.getView().findViewById(R.id.recycle);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        return rv.getChildAt(0);
    }

    @Test
    public void applyPicksGameAreaRankAndAsksForAPhoto() throws Exception {
        // The user is signed in through PlayEnv before the form is opened.
        env.use(env.login("13900000044"));
        android.content.Intent intent = new android.content.Intent(host(), ApplyPlayOrderActivity.class).putExtra("fromEdit", false).putExtra("gamemateId", "");
        ApplyPlayOrderActivity apply = Robolectric.buildActivity(ApplyPlayOrderActivity.class, intent).setup().get();
        Fragment form = apply.getSupportFragmentManager().findFragmentByTag("ApplyPlayOrderFragment");
        form.getView().findViewById(R.id.llGame).performClick();
        await(() -> apply.getSupportFragmentManager().findFragmentByTag("ApplyPlaySelectFragmentGame") != null);
        Fragment games = apply.getSupportFragmentManager().findFragmentByTag("ApplyPlaySelectFragmentGame");
        // The game list fills asynchronously, so the test waits for the fragment to resume and its
        // adapter to have items before it taps the first row, whose name is kept for a later
        // check.
        await(() -> games.isResumed() && ((RecyclerView) games.getView().findViewById(R.id.recycle)).getAdapter().getItemCount() > 0);
        View game = firstRow(games);
        String gameName = ((TextView) game.findViewById(R.id.gameName)).getText().toString();
        game.performClick();

        // The area and rank screens follow one after the other and are handled alike: wait for the
        // fragment by its tag, pick its first row, then press next.
        for (String tag : new String[]{"ApplyPlaySelectFragmentArea", "ApplyPlaySelectFragmentRank"}) {
            await(() -> apply.getSupportFragmentManager().findFragmentByTag(tag) != null);
            Fragment select = apply.getSupportFragmentManager().findFragmentByTag(tag);
            await(select::isResumed);
            firstRow(select).findViewById(R.id.rlOrderArea).performClick();
            select.getView().findViewById(R.id.tvNext).performClick();
        }

        // Back on the form, it shows the chosen game's name, and the area and rank fields are not
        // empty.
        await(form::isVisible);
        assertEquals(gameName, ((TextView) form.getView().findViewById(R.id.tvGame)).getText().toString());
        assertTrue(((TextView) form.getView().findViewById(R.id.tvArea)).getText().length() > 0);
        assertTrue(((TextView) form.getView().findViewById(R.id.tvRank)).getText().length() > 0);

        form.getView().findViewById(R.id.tvSubmitOrder).performClick();
        assertEquals(apply.getString(R.string.play_no_select_image), ShadowToast.getTextOfLatestToast());

        // a photo from the camera but no voice: submit refuses, and the add cell still opens the chooser
        PlayEnv.fakeCamera();
        RecyclerView grid = form.getView().findViewById(R.id.recycle);
        grid.getChildAt(0).findViewById(R.id.ivImage).performClick();
        await(() -> form.getChildFragmentManager().findFragmentByTag("chooseImageDialog") != null
                && form.getChildFragmentManager().findFragmentByTag("chooseImageDialog").getView() != null);
        Fragment chooser = form.getChildFragmentManager().findFragmentByTag("chooseImageDialog");
        chooser.getView().findViewById(R.id.takephoto).performClick();
        // Robolectric records the camera launch without running it, so the test writes a 600 by
        // 600 JPEG with ImageIO to the EXTRA_OUTPUT URI; the file then exists before the result
        // arrives.
        android.content.Intent shot = org.robolectric.Shadows.shadowOf(apply).getNextStartedActivityForResult().intent;
        try (java.io.OutputStream out = apply.getContentResolver().openOutputStream(
                (android.net.Uri) shot.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT))) {
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(600, 600, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", out);
        }
        // The result is RESULT_OK with no data, so only the file written above carries the photo.
        org.robolectric.Shadows.shadowOf(apply).receiveResult(shot, Activity.RESULT_OK, null);
        // The grid then has two cells, the photo and the add cell, and the chooser has been
        // removed.
        await(() -> grid.getChildCount() == 2 && !chooser.isAdded());
        form.getView().findViewById(R.id.tvSubmitOrder).performClick();
        assertEquals(apply.getString(R.string.play_no_select_voice), ShadowToast.getTextOfLatestToast());
        grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.ivImage).performClick();
        // A different dialog instance shows that a new chooser was opened, not the old one found
        // again.
        await(() -> form.getChildFragmentManager().findFragmentByTag("chooseImageDialog") != null
                && form.getChildFragmentManager().findFragmentByTag("chooseImageDialog") != chooser);
    }

    @Test
    public void filterAndSortPopupsReportTheChoice() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        View anchor = new FrameLayout(host);
        host.setContentView(anchor);

        FilterBean gender = new FilterBean("Gender", "gender", Arrays.asList(new TargetBean("Female", "2", "gender"), new TargetBean("Male", "1", "gender")));
        FilterPopup filter = new FilterPopup(host, new ArrayList<>(Collections.singletonList(gender)));
        final List<Map<String, String>> applied = new ArrayList<>();
        // Only changed confirmations are recorded, and the values are copied so later edits to the
        // popup's map cannot alter what is asserted.
        filter.setListener((values, changed, count) -> { if (changed) applied.add(new HashMap<>(values)); });
        filter.showAsDropDown(anchor);
        RecyclerView rows = filter.getContentView().findViewById(R.id.rv);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        rows.getChildAt(2).performClick(); // the title row, then "Female", "Male"
        filter.getContentView().findViewById(R.id.tvConfirm).performClick();
        // There is exactly one change, with gender set to Male's value "1".
        assertEquals(1, applied.size());
        assertEquals("1", applied.get(0).get("gender"));

        SortPopup sort = new SortPopup(host, new ArrayList<>(Arrays.asList(new TargetBean("Newest", "new", null), new TargetBean("Cheapest", "price", null))));
        final String[] picked = new String[1];
        // A one-element array works as a writable holder, since the lambda can capture only
        // effectively final locals.
        sort.setListener((position, bean) -> picked[0] = bean.getTargetKey());
        sort.showAsDropDown(anchor);
        RecyclerView sorts = sort.getContentView().findViewById(R.id.rv);
        sorts.measure(0, 0);
        sorts.layout(0, 0, 1000, 1000);
        // Child 1 is Cheapest, so its key "price" is reported and the popup marks index 1 as
        // selected.
        sorts.getChildAt(1).performClick();
        assertEquals("price", picked[0]);
        assertEquals(1, sort.getSelectedIndex());
    }

    @Test
    public void panelAdapterMakesARowPerStyleAndReportsClicks() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Meta meta = new Meta();
        meta.setPrice("20");
        meta.setUnit("game");
        CommonBean lily = new CommonBean("Lily", "", "10001", null, meta);
        final CommonBean[] clicked = new CommonBean[1];
        PanelAdapter adapter = new PanelAdapter((view, bean) -> clicked[0] = bean);
        // There are three panels: ids 1 and 100004, each holding Lily, and id 99 with no items,
        // which still counts as a row.
        adapter.setPanels(Arrays.asList(new PanelBean("1", "For you", Collections.singletonList(lily), null),
                new PanelBean("100004", "Gamemates", Collections.singletonList(lily), null),
                new PanelBean("99", "", null, null)));
        RecyclerView rv = new RecyclerView(host);
        rv.setLayoutManager(new LinearLayoutManager(host));
        rv.setAdapter(adapter);
        host.setContentView(rv);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 3000);

        assertEquals(3, adapter.getItemCount());
        // The view type is the panel id as a number: "1" gives 1 and "100004" gives 100004.
        assertEquals(1, adapter.getItemViewType(0));
        assertEquals(100004, adapter.getItemViewType(1));
        // Row 0 shows the item itself, with title Lily and price 20 from its Meta; row 1 shows the
        // panel's name instead.
        View item = rv.getChildAt(0);
        assertEquals("Lily", ((TextView) item.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("20", ((TextView) item.findViewById(R.id.tvPrice)).getText().toString());
        assertEquals("Gamemates", ((TextView) rv.getChildAt(1).findViewById(R.id.tvName)).getText().toString());
        // clicks within 500 ms of the (clock's) start are dropped by the throttle
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        item.performClick();
        // The click reports the bound bean, whose target key is its third constructor argument,
        // 10001.
        assertEquals("10001", clicked[0].getTargetKey());
    }
}
