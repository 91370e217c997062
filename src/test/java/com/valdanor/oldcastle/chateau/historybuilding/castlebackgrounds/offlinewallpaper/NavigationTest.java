/*
 * Tests AndromoActivity's options menu on Gallery227497: openOptionsMenu fills a RoboMenu, and
 * choose selects an entry and returns the intent it started. Entry 0 is the gallery itself and
 * entry 1 is the store section Market338189, whose link depends on WallpaperUtils' static store
 * flags. playStore resets those flags after each test, so every test starts with the Play store.
 */
package com.valdanor.oldcastle.chateau.historybuilding.castlebackgrounds.offlinewallpaper;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    /**
     * The sublink that Market338189 reads from its string resource, naming this app's store page.
     */
    private static final String SUBLINK =
            "details?id=com.valdanor.oldcastle.chateau.historybuilding.castlebackgrounds.offlinewallpaper";

    private Application app;
    private Gallery227497 gallery;
    private RoboMenu menu;

    @Before
    public void openOptionsMenu() {
        app = RuntimeEnvironment.getApplication();
        gallery = Robolectric.buildActivity(Gallery227497.class).setup().get();
        menu = new RoboMenu(gallery);
        // Called directly, so the test fills the menu itself instead of opening the app bar's
        // menu.
        gallery.onCreateOptionsMenu(menu);
    }

    @After
    public void playStore() {
        WallpaperUtils.amazonMarket = false;
        WallpaperUtils.customMarket = false;
    }

    private Intent choose(int entry) {
        gallery.onOptionsItemSelected(menu.getItem(entry));
        // Activity starts are recorded centrally, so the application's shadow also sees the starts
        // made through the gallery.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void menuStartsActivitySectionsAndRunsTheStoreSection() {
        assertEquals(2, menu.size());
        assertEquals("Castles", menu.getItem(0).getTitle().toString());
        assertEquals(Gallery227497.class.getName(), choose(0).getComponent().getClassName());

        Intent store = choose(1);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://" + SUBLINK, store.getDataString());
    }

    @Test
    public void withNoStoreAppThePlayWebPageOpens() {
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/" + SUBLINK));
        GalleryTest.installAppFor(web);
        shadowOf(app).checkActivities(true);

        assertEquals(web.getData(), choose(1).getData());
    }

    @Test
    public void amazonStoreOpensItsAppLinkOrToastsWithoutAnId() {
        WallpaperUtils.amazonMarket = true;
        assertEquals("amzn://apps/com.valdanor.oldcastle.chateau.historybuilding.castlebackgrounds.offlinewallpaper",
                choose(1).getDataString());

        Resources developerLink = new Resources(app.getAssets(), app.getResources().getDisplayMetrics(),
                app.getResources().getConfiguration()) {
            @Override
            public String getString(int id) {
                // Swaps only the sublink string, for one without details?id=, for which
                // getAmazonAppId gives an empty id.
                return id == R.string.Market338189_sublink ? "developer?id=Valdanor" : super.getString(id);
            }
        };
        new Market338189().runIntent(new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return developerLink;
            }

            @Override
            public android.content.Context getApplicationContext() {
                // Returns itself, so Market338189 sees the swapped resources even when it goes
                // through the application context.
                return this;
            }
        });
        assertNull(shadowOf(app).getNextStartedActivity());
        // With an empty id nothing starts, and the store error toast shows instead.
        assertEquals(app.getString(R.string.unable_to_open_market_link), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void customStoreWithoutUrlOpensNothing() {
        WallpaperUtils.customMarket = true;
        // customMarketUrl is null, so getCustomMarketUrl returns null and no store link starts.
        assertNull(choose(1));
    }

    @Test
    public void noRateDialogShows() {
        assertFalse(gallery.shouldShowRateDialog());
    }
}
