package com.jalvebex.chudian.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvebex.chudian.R;
import com.jalvebex.chudian.database.a.SearchCache;
import com.jalvebex.chudian.ui.category.GameTabActivity;
import com.jalvebex.chudian.ui.search.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tv.miroro.play.data.bean.CommonBean;
import tv.miroro.play.data.bean.PanelBean;
import tv.miroro.play.ui.panel.UserItemHolder;

/** Search from the home tab: suggestions follow the typed text; a keyword → results from the stand-in, counted per tab, kept in the history; a game found opens its tab. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends UiTest {

    @Test
    public void searchShowsResultsAndKeepsHistory() throws Exception {
        MainActivity a = startMain();
        a.findViewById(R.id.ivLeft).performClick();
        SearchActivity s = next(a, SearchActivity.class);
        EditText box = s.findViewById(R.id.searchText);
        box.setText("Lily");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // the results list (below the search box) shows the matching gamemate
        assertTrue(waitFor(() -> findText(s.findViewById(R.id.fragmentContainer), "Lily") != null));
        assertEquals("Lily", SearchCache.INSTANCE.getAllSearches().get(0).getSearchText());
        // the Users tab counts its results
        tap(findText(s.findViewById(R.id.fragmentContainer), "Users"));
        assertTrue(waitFor(() -> findText(s.findViewById(R.id.fragmentContainer), "1 results in Users") != null));
        // the user's card bound again to a user without details: its time and age are cleared, not kept
        java.util.ArrayList<View> named = new java.util.ArrayList<>();
        s.findViewById(R.id.fragmentContainer).findViewsWithText(named, "Lily", View.FIND_VIEWS_WITH_TEXT);
        View card = null;
        for (View v : named) {
            while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
            if (((RecyclerView) v.getParent()).getChildViewHolder(v) instanceof UserItemHolder) card = v;
        }
        ((UserItemHolder) ((RecyclerView) card.getParent()).getChildViewHolder(card)).bind(new PanelBean("", "",
                java.util.Collections.singletonList(new CommonBean("Lily", "", "10001", "", null)), null));
        assertEquals("", ((TextView) card.findViewById(R.id.tvTime)).getText().toString());
        assertEquals("", ((TextView) card.findViewById(R.id.tvAge)).getText().toString());
        // with the server gone, the Games tab's first page shows the network error page
        int port = api.getPort();
        api.stop();
        tap(findText(s.findViewById(R.id.fragmentContainer), "Games"));
        assertTrue(waitFor(() -> findText(s.findViewById(R.id.fragmentContainer), s.getString(R.string.cdc_empty_network_error)) != null));
        api = com.jalvebex.stubs.server.ApiServer.start(port);

        // a search again after results that hold Kai's video card (its player has a view under the page's emptyView id)
        box.setText("legends");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(waitFor(() -> findText(s.findViewById(R.id.fragmentContainer), "Kai") != null));

        // a word of a game's name finds the game, which opens its tab
        box.setText("Honor");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(waitFor(() -> s.findViewById(R.id.ftv) != null && findText((View) s.findViewById(R.id.ftv).getParent(), "Honor of Kings") != null));
        tap(s.findViewById(R.id.ftv));
        assertEquals("1", next(s, GameTabActivity.class).getIntent().getStringExtra("gameId"));
    }

    @Test
    public void suggestionsFollowTheTypedText() {
        MainActivity a = startMain();
        a.findViewById(R.id.ivLeft).performClick();
        SearchActivity s = next(a, SearchActivity.class);
        EditText box = s.findViewById(R.id.searchText);
        box.setText("Lil");
        assertTrue(waitFor(() -> findText(s.getWindow().getDecorView(), "Lily") != null));
        box.setText("Lilx");
        idle(1000);
        assertNull(findText(s.getWindow().getDecorView(), "Lily"));
        // typed on while the reply for the text before is still coming: the list follows the last text
        box.setText("Lil");
        box.setText("Lilx");
        idle(1000);
        assertNull(findText(s.getWindow().getDecorView(), "Lily"));
        // turned: the recreated screen holds its three pages once
        SearchActivity turned = Robolectric.buildActivity(SearchActivity.class, s.getIntent()).setup().recreate().get();
        assertEquals(3, ((ViewGroup) turned.findViewById(R.id.fragmentContainer)).getChildCount());
    }
}
