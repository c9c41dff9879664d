package com.jalvebex.chudian.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.jalvebex.chudian.R;
import com.jalvebex.chudian.ui.category.CategoryActivity;
import com.jalvebex.chudian.ui.category.GameTabActivity;
import com.jalvebex.chudian.ui.home.HomeRecommendFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Home: the category grid opens a game tab; the recommend feed's gender filter reloads it. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends UiTest {

    @Test
    public void categoryGridOpensTheGameTab() {
        MainActivity a = startMain();
        a.findViewById(R.id.ivShowCategory).performClick();
        CategoryActivity category = next(a, CategoryActivity.class);
        assertTrue(waitFor(() -> findText(category.getWindow().getDecorView(), "PUBG Mobile") != null));

        tap(findText(category.getWindow().getDecorView(), "PUBG Mobile"));
        GameTabActivity game = next(category, GameTabActivity.class);
        assertEquals("2", game.getIntent().getStringExtra("gameId"));
        assertEquals("PUBG Mobile", ((TextView) game.findViewById(R.id.tvTitle)).getText().toString());
    }

    @Test
    public void genderFilterReloadsTheRecommendFeed() {
        MainActivity a = startMain();
        HomeRecommendFragment recommend = a.getHomeFragment().getRecommendFragment();
        assertTrue(waitFor(() -> findText(recommend.getView(), "Female") != null));
        assertTrue(waitFor(() -> findText(recommend.getView(), "Kai") != null));

        tap(findText(recommend.getView(), "Female"));
        assertEquals("female", recommend.getPresenter().getGender());
        // only the female gamemates are left
        assertTrue(waitFor(() -> findText(recommend.getView(), "Kai") == null));
        assertNotNull(findText(recommend.getView(), "Lily"));
    }
}
