package selvonex.fishingweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import selvonex.fishingweather.customViewPager.ViewPager;
import selvonex.fishingweather.specialUtils.StorageManager;

/**
 * The news screen without the network: HTTPS goes to a proxy on a closed port, so a feed that is
 * fetched can't be read. (The live fetch from the stand-in server is tested with that server.)
 */
@RunWith(RobolectricTestRunner.class)
public class RssActivityTest {
    private static final String CACHED = "Pike on spoons:%:First ice%%:::%%https://www.fishing.ru/pike:%:https://www.fishing.ru/ice"
            + "%%:::%%Spoons work in autumn.:%:The ice is thin.%%:::%%Mon, 02 Jan 2023 10:00:00 +0000:%:Tue, 03 Jan 2023 10:00:00 +0000"
            + "%%:::%%none:%:none";
    private StorageManager storage;

    @Before
    public void offline() {
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "1");
        storage = new StorageManager(RuntimeEnvironment.getApplication());
        storage.save(StorageManager.Keys.rssLanguage, "0");
    }

    @After
    public void online() {
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    private void cache(long lastOpen) {
        for (StorageManager.Item feed : new StorageManager.Item[]{StorageManager.Keys.rss0, StorageManager.Keys.rss1, StorageManager.Keys.rss2})
            storage.save(feed, CACHED);
        storage.save(StorageManager.Keys.last_open_rss, String.valueOf(lastOpen));
    }

    private static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try { Thread.sleep(20); } catch (InterruptedException ignored) { }
        }
        assertTrue(done.getAsBoolean());
    }

    /** The row of the shown page whose headline is the given text, or null. */
    private static View row(RssActivity activity, String headline) {
        ViewPager pager = activity.findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (!(pager.getChildAt(i) instanceof ListView) || pager.getChildAt(i).getLeft() != pager.getScrollX()) continue;
            ViewGroup list = (ViewGroup) pager.getChildAt(i);
            for (int j = 0; j < list.getChildCount(); j++)
                if (((TextView) list.getChildAt(j).findViewById(R.id.textView_rss)).getText().toString().equals(headline))
                    return list.getChildAt(j);
        }
        return null;
    }

    private static RssActivity openWithRow(String headline) {
        RssActivity activity = Robolectric.buildActivity(RssActivity.class).setup().get();
        waitFor(() -> row(activity, headline) != null);
        return activity;
    }

    @Test
    public void cachedFeedsShowWithoutFetchingWithinTwoHours() {
        long lastOpen = System.currentTimeMillis() - 3600000L;
        cache(lastOpen);
        RssActivity activity = openWithRow("Pike on spoons");
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals("Ohotniki.ru", pager.getAdapter().getPageTitle(0));
        assertEquals("Rusfishing.ru", pager.getAdapter().getPageTitle(2));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(lastOpen, storage.loadLong(StorageManager.Keys.last_open_rss));
        assertEquals(CACHED, storage.load(StorageManager.Keys.rss0));
    }

    @Test
    public void anItemOpensInTheAppOrTheBrowser() {
        cache(System.currentTimeMillis());
        RssActivity activity = openWithRow("First ice");
        row(activity, "First ice").findViewById(R.id.relLay2).performClick();
        WebView webView = activity.findViewById(R.id.webViewRss);
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals("https://www.fishing.ru/ice", shadowOf(webView).getLastLoadedUrl());
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(View.INVISIBLE, webView.getVisibility());

        activity.findViewById(R.id.imageView1).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.item2_2, 0);
        row(activity, "First ice").findViewById(R.id.relLay2).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.fishing.ru/ice", browser.getDataString());
    }

    @Test
    public void imagesCanBeTurnedOff() {
        cache(System.currentTimeMillis());
        RssActivity activity = openWithRow("Pike on spoons");
        assertTrue(row(activity, "Pike on spoons").findViewById(R.id.imageView_rss).getLayoutParams().width > 0);
        activity.findViewById(R.id.imageView1).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.item3, 0);
        assertEquals("0", storage.load(StorageManager.Keys.rss_image_visibility));
        waitFor(() -> row(activity, "Pike on spoons") != null
                && row(activity, "Pike on spoons").findViewById(R.id.imageView_rss).getLayoutParams().width == 0);
    }

    @Test
    public void theLanguageSwitchLoadsTheOtherFeeds() {
        cache(System.currentTimeMillis());
        RssActivity activity = openWithRow("Pike on spoons");
        activity.findViewById(R.id.imageView1).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.item1_2, 0);
        assertEquals("1", storage.load(StorageManager.Keys.rssLanguage));
        assertEquals("Thefishingdaily.com", ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getPageTitle(0));
        // The old language's cache is dropped and the new feeds are fetched: offline, each tab gets the error row.
        waitFor(() -> storage.load(StorageManager.Keys.rss2).startsWith(activity.getString(R.string.rssSiteOff1)));
        waitFor(() -> row(activity, activity.getString(R.string.rssSiteOff1)) != null);
    }

    @Test
    public void aFeedThatCanNotBeReadShowsTheErrorRowAndAToast() {
        RssActivity activity = openWithRow(RuntimeEnvironment.getApplication().getString(R.string.rssSiteOff1));
        waitFor(() -> storage.load(StorageManager.Keys.rss0).length() > 0);
        // The row's image is the placeholder, whose id the error row stores as a number.
        assertEquals(2131231453, R.drawable.rss_placeholder);
        assertTrue(storage.load(StorageManager.Keys.rss0).endsWith("%%:::%%2131231453"));
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.mainNoInternetOrServerOff),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastText)).getText().toString());
    }
}
