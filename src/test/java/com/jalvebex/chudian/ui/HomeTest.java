/*
 * Exercises the home screen on a freshly started main activity: the recommend feed, its banners
 * and gender filter, the category grid leading into a game tab, the timed chat bubble and the
 * Moments timeline. Lists and pages fill asynchronously, so each check waits on the views it
 * reads, and started screens are read from Robolectric's shadow intent queue. scrollToTheEnd is
 * shared by the recommend feed and a game tab, since both lists end the same way. The bubble test
 * swaps RxJava's computation scheduler for a TestScheduler so its delay runs on a clock the test
 * advances, and it resets that scheduler in finally.
 */
package com.jalvebex.chudian.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvebex.chudian.R;
import com.jalvebex.chudian.bootstrap.LoginManager;
import com.jalvebex.chudian.ui.category.CategoryActivity;
import com.jalvebex.chudian.ui.category.GameTabActivity;
import com.jalvebex.chudian.ui.h5.H5Activity;
import com.jalvebex.chudian.ui.home.HomeRecommendFragment;
import com.jalvebex.miroro.widget.convenientbanner.ConvenientBanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import tv.miroro.play.ui.im.PlayConversationActivity;
import tv.miroro.play.ui.panel.BannerHolder;
import tv.miroro.zues.widget.adapterview.recyclerview.view.SwipRefreshRecyclerView;

/**
 * Home: the recommend feed and a game tab end with "no more"; the feed's three-up row pages and opens a
 * space; the category grid opens a game tab, whose banner row opens a game;
 * a banner opens its game tab or page; the recommend feed's gender filter reloads it; the bubble
 * comes after the given seconds; following on Moments changes all of that author's cards.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends UiTest {

    /** Scrolls the feed's list past its last card: the app says "no more" and lists no card twice. */
    private static void scrollToTheEnd(View page) {
        SwipRefreshRecyclerView list = page.findViewById(R.id.rv);
        // The card count is taken only once the first page has loaded; with an empty adapter, the
        // equality check at the end would say nothing.
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() > 0));
        int cards = list.getAdapter().getItemCount();
        // Resetting the shadow toasts first means the wait below passes only on a toast raised by
        // this scroll, not one left over from earlier steps.
        ShadowToast.reset();
        // A one-pixel scroll asks the list for its next page. The "no more" toast together with an
        // unchanged count shows that the request added nothing, so no card was listed twice.
        list.getInnerRecyclerView().smoothScrollBy(0, 1);
        String noMore = page.getContext().getString(R.string.play_str_nomoredata);
        assertTrue(waitFor(() -> noMore.equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(cards, list.getAdapter().getItemCount());
    }

    @Test
    public void categoryGridOpensTheGameTab() {
        MainActivity a = startMain();
        scrollToTheEnd(a.getHomeFragment().getRecommendFragment().getView());
        // the feed's three-up row of the four gamemates pages by three; a card opens the gamemate's space
        View top = (View) findText(a.getHomeFragment().getRecommendFragment().getView(), "Top gamemates").getParent();
        // Four gamemates paged by three give ceil(4 / 3) = 2 pages in the row's inner ViewPager.
        assertEquals(2, ((ViewPager) ((ConvenientBanner<?>) top.findViewById(R.id.banner)).getChildAt(0)).getAdapter().getCount());
        tap(findText(top, "Kai"));
        // getNextStartedActivity reads the intent the tap started without running that activity;
        // its uid extra names the tapped card's gamemate.
        assertEquals("10002", shadowOf(a).getNextStartedActivity().getStringExtra("uid"));
        a.findViewById(R.id.ivShowCategory).performClick();
        CategoryActivity category = next(a, CategoryActivity.class);
        assertTrue(waitFor(() -> findText(category.getWindow().getDecorView(), "PUBG Mobile") != null));

        tap(findText(category.getWindow().getDecorView(), "PUBG Mobile"));
        GameTabActivity game = next(category, GameTabActivity.class);
        assertEquals("2", game.getIntent().getStringExtra("gameId"));
        assertEquals("PUBG Mobile", ((TextView) game.findViewById(R.id.tvTitle)).getText().toString());
        // the tab's banner row, first in its list: a banner opens the game it names
        SwipRefreshRecyclerView list = game.findViewById(R.id.rv);
        // The banner row sits right after the list's header views, so its adapter position is
        // getHeaderViewCount(). Waiting for a BannerHolder there covers the row arriving with the
        // tab's data.
        assertTrue(waitFor(() -> list.getInnerRecyclerView().findViewHolderForAdapterPosition(list.getHeaderViewCount()) instanceof BannerHolder));
        ConvenientBanner<?> row = (ConvenientBanner<?>) list.getInnerRecyclerView().findViewHolderForAdapterPosition(list.getHeaderViewCount()).itemView;
        // Child 0 of the row's ViewPager is a laid-out banner page; tapping it must start another
        // game tab.
        tap(((ViewPager) row.getChildAt(0)).getChildAt(0));
        assertEquals(GameTabActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        scrollToTheEnd(game.getWindow().getDecorView());
        // the sort and filter labels: "Sort" before one is picked, the filter's reset reads "Reset"
        assertNotNull(findText(game.getWindow().getDecorView(), "Sort"));
        tap(findText(game.getWindow().getDecorView(), "Filter"));
        ShadowApplication app = shadowOf(game.getApplication());
        // The filter opens a popup window, which the application shadow records as its latest one.
        assertTrue(waitFor(() -> app.getLatestPopupWindow() != null));
        assertNotNull(findText(app.getLatestPopupWindow().getContentView(), "Reset"));
        // turned: the recreated tab holds its page once
        GameTabActivity turned = Robolectric.buildActivity(GameTabActivity.class, game.getIntent()).setup().recreate().get();
        assertEquals(1, ((ViewGroup) turned.findViewById(R.id.flContainer)).getChildCount());
    }

    @Test
    public void bannerOpensItsGameTabOrPage() {
        MainActivity a = startMain();
        HomeRecommendFragment recommend = a.getHomeFragment().getRecommendFragment();
        ConvenientBanner<?> banner = recommend.getView().findViewById(R.id.banner);
        // Stopping the turning keeps the banner from auto-advancing while the test picks and taps
        // its pages.
        banner.stopTurning();
        ViewPager pager = (ViewPager) banner.getChildAt(0);
        assertTrue(waitFor(() -> pager.getAdapter().getCount() == 4));
        // Jumping without animation to index 3 shows the last of the four banners. The pager then
        // keeps that page and its one neighbour, index 2, which is why the wait is for two
        // children and the loop taps both.
        pager.setCurrentItem(3, false);
        // This wait's result is not asserted; the set comparison below fails anyway if the two
        // children are not the expected pages.
        waitFor(() -> pager.getChildCount() == 2);
        Set<String> opened = new HashSet<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            tap(pager.getChildAt(i));
            // Each intent is taken off the shadow's queue as it is read, so the set gathers
            // exactly what the two taps started, whatever order the pager lays its children out
            // in.
            opened.add(shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
        // the last game's tab and the help page
        assertEquals(new HashSet<>(Arrays.asList(GameTabActivity.class.getName(), H5Activity.class.getName())), opened);
    }

    @Test
    public void genderFilterReloadsTheRecommendFeed() {
        MainActivity a = startMain();
        HomeRecommendFragment recommend = a.getHomeFragment().getRecommendFragment();
        assertTrue(waitFor(() -> findText(recommend.getView(), "Female") != null));
        assertTrue(waitFor(() -> findText(recommend.getView(), "Kai") != null));

        tap(findText(recommend.getView(), "Female"));
        // The presenter holds the chosen filter as a lowercase string, which is already set before
        // the reload finishes.
        assertEquals("female", recommend.getPresenter().getGender());
        // only the female gamemates are left
        assertTrue(waitFor(() -> findText(recommend.getView(), "Kai") == null));
        assertNotNull(findText(recommend.getView(), "Lily"));
    }

    @Test
    public void bubbleShowsAfterTheGivenSecondsAndItsChatTheName() {
        TestScheduler clock = new TestScheduler();
        // Every computation scheduler RxJava hands out becomes this TestScheduler, so timed work
        // runs only when the test advances it. It is installed before startMain so that the
        // bubble's timer is created on it.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        try {
            MainActivity a = startMain();
            login(a, "13800000001");
            HomeRecommendFragment recommend = a.getHomeFragment().getRecommendFragment();
            View bubble = recommend.getView().findViewById(R.id.bubbleView);
            // 59 seconds is one short of the 60 this test expects. Idling the looper then lets any
            // posted UI work run before the bubble is checked as still gone.
            clock.advanceTimeBy(59, TimeUnit.SECONDS);
            idle(500);
            assertEquals(View.GONE, bubble.getVisibility());
            // One more second brings the clock to 60 and fires the bubble's timer.
            clock.advanceTimeBy(1, TimeUnit.SECONDS);
            assertTrue(waitFor(() -> bubble.getVisibility() == View.VISIBLE));
            // The bubble's name comes from the presenter's chosen target, and the chat screen's
            // title must repeat it.
            String name = recommend.getPresenter().getTarget().getName();
            assertNotNull(findText(bubble, name));

            tap(bubble);
            PlayConversationActivity chat = next(a, PlayConversationActivity.class);
            assertTrue(waitFor(() -> findText(chat.findViewById(R.id.tvTitle), name) != null));
        } finally {
            // Resetting in finally keeps the swapped scheduler out of later tests, even when an
            // assertion above fails.
            RxJavaPlugins.reset();
        }
    }

    @Test
    public void followFromOneMomentsCardFollowsAllOfTheAuthorsCards() {
        MainActivity a = startMain();
        // The first account posts two moments and then logs out, so the second account sees them
        // as another author's cards.
        login(a, "13800000002");
        post("first words");
        post("second words");
        LoginManager.INSTANCE.clearLoginData();
        login(a, "13800000001");
        tap(findText(a.getHomeFragment().getView(), "Moments"));
        View page = a.getHomeFragment().getTimelineFragment().getView();
        // The timeline may have loaded before the posts existed; its empty page reloads on a tap.
        if (findText(page, "second words") == null) tap(findText(page, "Nothing here yet"));
        assertTrue(waitFor(() -> findText(page, "first words") != null && findText(page, "second words") != null));
        // Only the first Follow found is tapped. Every Follow vanishing shows the change reached
        // all of that author's cards, not just the one tapped.
        tap(findText(page, "Follow"));
        assertTrue(waitFor(() -> findText(page, "Follow") == null));
    }
}
