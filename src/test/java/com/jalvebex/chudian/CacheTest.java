/*
 * Robolectric tests of the two caches on a plain Application, so each test starts the Router
 * itself. The home cache is written in the background and polled until it reads back. The search
 * cache is exercised for its size cap, ordering, repeats and an empty entry.
 */
package com.jalvebex.chudian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.jalvebex.chudian.bean.HomeBean;
import com.jalvebex.chudian.bean.SearchBean;
import com.jalvebex.chudian.database.a.HomeCache;
import com.jalvebex.chudian.database.a.SearchCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import tv.miroro.basis.router.Router;

/** HomeCache and SearchCache over the greenDAO database. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CacheTest {

    @Before
    public void setUp() {
        // The plain Application starts nothing, so the Router is initialised for every test before
        // the caches are used.
        Router.init(new Router.Builder(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void homeCacheKeepsTheReplyWithOnlyTheTimelineAndRecommendTabs() throws Exception {
        // The reply has three tabs. Only timeline and recommend must survive, in their original
        // order, while g7 is dropped.
        HomeCache.INSTANCE.saveHomeJson("{\"code\":0,\"data\":{\"gender\":\"1\",\"breakpoint\":\"b2\","
                + "\"subNavList\":[{\"name\":\"Feed\",\"targetKey\":\"timeline\"},{\"name\":\"Game\",\"targetKey\":\"g7\"},"
                + "{\"name\":\"For you\",\"targetKey\":\"recommend\"}]}}");
        HomeBean home = null;
        // the row is written in the background; wait until it reads back
        for (int i = 0; i < 200 && (home == null || !"b2".equals(home.getBreakpoint())); i++) {
            Thread.sleep(10);
            // Lets any main-thread step of the save run before reading again.
            shadowOf(Looper.getMainLooper()).idle();
            home = HomeCache.INSTANCE.loadHome();
        }
        assertNotNull(home);
        assertEquals("b2", home.getBreakpoint());
        assertEquals(2, home.getSubNavList().size());
        assertEquals("timeline", home.getSubNavList().get(0).getTargetKey());
        assertEquals("recommend", home.getSubNavList().get(1).getTargetKey());
    }

    @Test
    public void searchCacheKeepsEightNewestFirstAndMovesARepeatToTheFront() {
        // Starts from an empty table, because rows from earlier tests could otherwise count toward
        // the cap.
        SearchCache.INSTANCE.clearSearches();
        // Saves word1 to word9. With a cap of eight, word1 is dropped, leaving word9 to word2,
        // newest first.
        for (int i = 1; i <= 9; i++) {
            SearchCache.INSTANCE.saveSearch(new SearchBean("word" + i, "", i));
        }
        // Repeating word3 moves it to the front rather than adding a copy: word3, word9, word8 …
        // word4, word2. The empty text is not stored, so word3 stays first and word2 stays last at
        // index 7.
        SearchCache.INSTANCE.saveSearch(new SearchBean("word3", "", 10));
        SearchCache.INSTANCE.saveSearch(new SearchBean("", "", 11));

        List<SearchBean> all = SearchCache.INSTANCE.getAllSearches();
        assertEquals(8, all.size());
        assertEquals("word3", all.get(0).getSearchText());
        assertEquals("word9", all.get(1).getSearchText());
        assertEquals("word2", all.get(7).getSearchText());
        for (SearchBean bean : all) {
            assertTrue(!"word1".equals(bean.getSearchText()));
        }

        SearchCache.INSTANCE.clearSearches();
        assertEquals(0, SearchCache.INSTANCE.getAllSearches().size());
    }
}
