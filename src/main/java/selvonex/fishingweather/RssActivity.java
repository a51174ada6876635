/*
 * Shows three news feeds in a swipeable pager, with the set of three chosen by a saved language
 * setting, and opens an item's link either in an in-activity web view or in an external browser.
 * PreParsing first re-parses cached feed text from storage, then refetches all three feeds on
 * worker threads when the cache is stale or empty; RunParsing turns each download into one
 * delimited string, and parseDataToArray splits that string into static per-feed arrays and builds
 * a CustomList adapter for it. DummySectionFragment pages attach those adapters, and static fields
 * let the activity, the fragments, the adapters and the web view client share the feed data,
 * settings and pager. Toolbar popups change the language, the way links open, image display and
 * text size, and a toolbar icon toggles the background.
 */
package selvonex.fishingweather;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.google.android.gms.security.ProviderInstaller;

import selvonex.fishingweather.customViewPager.FragmentPagerAdapter;
import selvonex.fishingweather.customViewPager.PagerTitleStrip;
import selvonex.fishingweather.customViewPager.ViewPager;
import selvonex.fishingweather.specialUtils.ChangeLocale;
import selvonex.fishingweather.specialUtils.ChooseBackground;
import selvonex.fishingweather.specialUtils.CustomToast;
import selvonex.fishingweather.specialUtils.CustomToolbar;
import selvonex.fishingweather.specialUtils.PopupMenuHelper;
import selvonex.fishingweather.specialUtils.StorageManager;
import selvonex.fishingweather.utils.Converter;
import selvonex.fishingweather.utils.Size;
import selvonex.fishingweather.utils.TimeHelper;
import selvonex.fishingweather.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class RssActivity extends AppCompatActivity {
    // First three feeds are used for rssLanguage 0, the last three for rssLanguage 1
    private final String[] siteLink = {
            "https://ohotniki.ru/rss/index.xml",
            "https://www.fishing.ru/rss.xml",
            "https://rusfishing.ru/forum/forums/lovlja-na-spinning.34/index.rss",
            "https://thefishingdaily.com/feed",
            "https://onthewater.com/feed",
            "https://asafishing.org/feed"};
    /**
     * Static so that the static nested CustomList and the fragment pages can reach the adapter and
     * pager without an activity reference; each onCreate replaces them.
     */
    private static AppSectionsPagerAdapter mAppSectionsPagerAdapter;
    private static ViewPager mViewPager;

    /**
     * Index i matches rss[i], the parsed array rows and pager page i, so cached text for page i is
     * always saved under the same key whatever the language.
     */
    private final StorageManager.Item[] feedCacheKeys = {
            StorageManager.Keys.rss0,
            StorageManager.Keys.rss1,
            StorageManager.Keys.rss2
    };
    /**
     * Raw delimited text of each page's feed, in the format built by RunParsing; an empty string
     * means no cached or fetched data for that page.
     */
    private final String[] rss = {"","","",};
    /**
     * 1 shows item images and 0 hides them; reloaded from storage by setSavedParameters and
     * toggled from the settings popup.
     */
    private static int rss_image_visibility = 1;

    private RelativeLayout relativeLayout_rss;
    /**
     * One row per pager page with 100 slots, matching RunParsing's cap of 100 items;
     * parseDataToArray replaces a whole row with the split array, so a row's length then equals
     * that feed's item count.
     */
    private static final String[][] headlineRSS = new String[3][100];
    private static final String[][] linkRSS = new String[3][100];
    private static final String[][] descriptionRSS = new String[3][100];
    /**
     * Raw date strings per feed, read only inside parseDataToArray to fill pubDate_formattedRSS.
     */
    private final String[][] pubDateRSS = new String[3][100];
    private static final String[][] pubDate_formattedRSS = new String[3][100];
    private static final String[][] imageRSS = new String[3][100];
    /**
     * 0 selects siteLink entries 0 to 2, 1 selects entries 3 to 5; it also gates image display and
     * the web view request filter.
     */
    private static int rssLanguage;
    /**
     * The no-argument Handler binds to the Looper of the thread that first initialises this class;
     * PreParsing and getInputStream only use it for delayed posts that start new threads.
     */
    private static final Handler handler = new Handler();
    private StorageManager storageManager;
    private Utils utils;
    private Activity activity;
    private Converter converter;
    private PopupMenuHelper popupMenuHelper;
    private boolean popupOpen;
    /**
     * One list adapter per page, built on the UI thread by parseDataToArray; an entry stays null
     * until its feed has been parsed, and fragment pages skip it while null.
     */
    private static final CustomList[] adapter = new CustomList[3];
    private WebView webViewRss;
    /**
     * 0 opens item links in webViewRss inside this activity, 1 hands them to an external browser
     * through an ACTION_VIEW intent.
     */
    private static int rssWebView = 0;

    /**
     * True while the web view covers the pager; both back handlers close the web view first
     * instead of finishing the activity.
     */
    private static boolean rssWebViewOpen = false;
    /**
     * Description text size divided by pixel density, captured when row 0 is bound; the text size
     * popup shows it and limits changes to the range 8 to 44.
     */
    private static float static_textsize;

    /**
     * 25000 ms is used for both connect and read timeouts, and also as the delay after which
     * getInputStream lowers them.
     */
    private final int connectionTimeoutMS = 25000;
    /**
     * 7200000 ms is two hours: cached feeds are refetched once the last stored load time is older
     * than that.
     */
    private final int updateTimeInMS = 7200000;
    /**
     * Read by MyWebViewClient to choose which request filter applies; both counters are reset to 0
     * each time a row's link is opened.
     */
    private static int pagerNumber = 0;
    private static int adsNumber = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initializeClasses has to run first because setTextStyleAndLanguage already reads
        // storageManager; the theme is set before setContentView so the layout inflates with it.
        initializeClasses();
        setTextStyleAndLanguage();
        setContentView(R.layout.rss_activity);
        Size size = new Size(this);
        activity = this;
        // Missing cache keys leave the slot as an empty string, which PreParsing treats as no data
        // for that page.
        for (int i = 0; i < 3; i++) if (storageManager.contains(feedCacheKeys[i])) rss[i] = storageManager.load(feedCacheKeys[i]);
        // A stored language choice wins; otherwise the device language code picks it, for example
        // "ru" gives 0 and "de" gives 1, and the result is saved so later launches skip this
        // check.
        if (storageManager.contains(StorageManager.Keys.rssLanguage)) rssLanguage = converter.stringToInteger(storageManager.load(StorageManager.Keys.rssLanguage));
        else {
            String language = new Locale(Locale.getDefault().getLanguage()).toString();
            rssLanguage = !language.equals("ru") && !language.equals("be") && !language.equals("uk")
                    && !language.equals("kz") && !language.equals("hy") && !language.equals("az")
                    && !language.equals("ab") && !language.equals("sq")?1:0;
            storageManager.save(StorageManager.Keys.rssLanguage,rssLanguage);
        }
        // The stored link mode is a string converted to 0 or 1.
        rssWebView = converter.stringToInteger(storageManager.load(StorageManager.Keys.rss_webview));
        webViewRss = findViewById(R.id.webViewRss);
        // Scripts are enabled so article pages render in the in-activity viewer; zoom works by
        // gesture with the on-screen zoom buttons hidden.
        webViewRss.getSettings().setJavaScriptEnabled(true);
        webViewRss.getSettings().setBuiltInZoomControls(true);
        webViewRss.getSettings().setDisplayZoomControls(false);
        webViewRss.setWebViewClient(new MyWebViewClient());
        // The pager adapter is created here but attached only when the first feed has been parsed,
        // so the pager stays empty until then.
        mAppSectionsPagerAdapter = new AppSectionsPagerAdapter(getSupportFragmentManager());
        mViewPager = findViewById(R.id.pager);
        PagerTitleStrip pagerTitleStrip = findViewById(R.id.pagerTitleStrip);
        new Size(this).setHeight(pagerTitleStrip, 32);
        pagerTitleStrip.setTextSize(TypedValue.COMPLEX_UNIT_SP, size.textScale(16));
        pagerTitleStrip.setGravity(Gravity.CENTER);
        relativeLayout_rss = findViewById(R.id.relativeLayout_rss);
        CustomToolbar customToolbar = new CustomToolbar(this);
        // The toolbar starts with a loading title; parseDataToArray swaps in the activity title
        // once any feed is parsed.
        customToolbar.icons3(getSupportActionBar(),
                relativeLayout_rss,
                R.drawable.ic_back,
                R.drawable.ic_settings_white,
                R.drawable.ic_text_scale,
                R.drawable.ic_black_background,
                getString(R.string.loading) + "…");
        // Needs relativeLayout_rss, found a few lines above, because the saved background is
        // applied to it.
        setSavedParameters();
        PreParsing();
        // Same logic as onClickBack, for the system back gesture: an open web view is blanked,
        // hidden and replaced by the pager, otherwise the activity finishes with the exit
        // animation.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                utils.vibrate();
                if(rssWebViewOpen){
                    webViewRss.destroyDrawingCache();
                    // Loading a blank page stops the article and clears it, so reopening the
                    // viewer never shows the previous page.
                    webViewRss.loadUrl("about:blank");
                    webViewRss.setVisibility(View.INVISIBLE);
                    mViewPager.setVisibility(View.VISIBLE);
                    rssWebViewOpen = false;
                }else {
                    finish();
                    overridePendingTransition(R.anim.animation1, R.anim.animation2);
                }
            }
        });

    }


    /**
     * Creates the helpers every other method relies on; must run before any storageManager access.
     */
    public void initializeClasses() {
        storageManager = new StorageManager(this);
        utils = new Utils(this);
        converter = new Converter();
        popupMenuHelper = new PopupMenuHelper(this);
    }

    /**
     * Toolbar back icon; kept in step with the back callback registered in onCreate.
     */
    public void onClickBack(@SuppressWarnings("unused") View view){
        utils.vibrate();
         if(rssWebViewOpen){
            webViewRss.destroyDrawingCache();
            webViewRss.loadUrl("about:blank");
            webViewRss.setVisibility(View.INVISIBLE);
             mViewPager.setVisibility(View.VISIBLE);
            rssWebViewOpen = false;
        }else {
            finish();
            overridePendingTransition(R.anim.animation1, R.anim.animation2);
        }
    }

    @SuppressLint("NonConstantResourceId")
    public void onClickImage3(@SuppressWarnings("unused") View view) {
        utils.vibrate();
        // Flips the stored black_background flag between 0 and 1, then setSavedParameters
        // reapplies the background to the root layout.
        storageManager.save(StorageManager.Keys.black_background, storageManager.loadInt(StorageManager.Keys.black_background)==0?1:0);
        setSavedParameters();
    }
    @SuppressLint("NonConstantResourceId")
    public void onClickImage2(View view) {
        if(!popupOpen){
            utils.vibrate();
            PopupMenu popup = new PopupMenu(this, view);
            popup.inflate(R.menu.popup_text_scale);
            popupMenuHelper.enableIcons(popup);
            Menu menu = popup.getMenu();
            // The disabled title item only displays the current size, cut to a whole number.
            menu.findItem(R.id.iTitle).setTitle(getString(R.string.fontSize) + ": " + (int) static_textsize);
            menu.findItem(R.id.iTitle).setEnabled(false);
            popupMenuHelper.setResizeIcon(menu.findItem(R.id.iPlus), R.drawable.ic_plus);
            popupMenuHelper.setResizeIcon(menu.findItem(R.id.iMinus), R.drawable.ic_minus);
            popupMenuHelper.changeItemHeadlineColor(menu, 0);
            popup.setOnMenuItemClickListener(item -> {
                int number = item.getItemId();
                if(number==R.id.iPlus){
                    // Example: at size 16, tapping plus stores text_scale + 1 and sets the size to
                    // 17; because getItemPosition returns POSITION_NONE, notifyDataSetChanged
                    // rebuilds the pages so rows are laid out again with the new scale.
                    if(static_textsize<44) {
                        storageManager.save(StorageManager.Keys.text_scale, storageManager.loadInt(StorageManager.Keys.text_scale) + 1);
                        mAppSectionsPagerAdapter.notifyDataSetChanged();
                        static_textsize = static_textsize + 1;
                    }
                }else if(number==R.id.iMinus){
                    if(static_textsize>8) {
                        storageManager.save(StorageManager.Keys.text_scale, storageManager.loadInt(StorageManager.Keys.text_scale) - 1);
                        mAppSectionsPagerAdapter.notifyDataSetChanged();
                        static_textsize = static_textsize - 1;
                    }
                }
                utils.vibrate();
                // The title is refreshed after each change because the popup stays open between
                // taps.
                menu.findItem(R.id.iTitle).setTitle(getString(R.string.fontSize) + ": " + (int) static_textsize);
                popupMenuHelper.changeItemHeadlineColor(menu, 0);
                // Keeps the popup open after a size change
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
                item.setActionView(new View(getApplicationContext()));
                item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        return false;
                    }
                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        return false;
                    }
                });
                return false;
            });
            // Clearing the flag on dismiss lets the next tap open a popup again.
            popup.setOnDismissListener(menu1 -> popupOpen=false);
            popupOpen=true;
            popup.show();
        }
    }

    @SuppressLint("NonConstantResourceId")
    public void onClickImage1(View view) {
        // Settings popup for feed language, link mode and image visibility; shares the popupOpen
        // guard with the text size popup.
        if(!popupOpen){
            utils.vibrate();
            popupOpen=true;
            PopupMenu popup = new PopupMenu(this, view);
            popup.inflate(R.menu.popup_menu_rss_settings);
            popupMenuHelper.enableIcons(popup);
            Menu menu = popup.getMenu();
            popupMenuHelper.setResizeIcon(menu.findItem(R.id.item1),R.drawable.rss_language);
            popupMenuHelper.setResizeIcon(menu.findItem(R.id.item2),R.drawable.rss_browser);
            popupMenuHelper.setResizeIcon(menu.findItem(R.id.item3),R.drawable.rss_image_visible);
            // Marks the current choices so the radio groups open with the saved values checked.
            switch (rssLanguage){
                case 0: menu.findItem(R.id.item1_1).setChecked(true); break;
                case 1: menu.findItem(R.id.item1_2).setChecked(true); break;
            }
            switch(rssWebView){
                case 0: menu.findItem(R.id.item2_1).setChecked(true); break;
                case 1: menu.findItem(R.id.item2_2).setChecked(true); break;
            }
            menu.findItem(R.id.item3).setChecked(rss_image_visibility==1);
            // Recolours the headers of the first two submenus.
            for (int i = 0; i < 2; i++) {
                popupMenuHelper.changeSubmenuHeadlineColor(menu, i);
            }
            popup.setOnMenuItemClickListener(item -> {
                utils.vibrate();
                int number = item.getItemId();
                if(number==R.id.item1_1) {
                    // Only a real change reloads: the toolbar returns to the loading title, the
                    // choice is saved, the last load time is moved back 10800000 ms (three hours,
                    // past the two-hour window) and the cache is cleared, so PreParsing finds no
                    // data and fetches all three feeds for the new language.
                    if(rssLanguage!=0) {
                        CustomToolbar customToolbar = new CustomToolbar(activity);
                        customToolbar.icons3(getSupportActionBar(),
                                relativeLayout_rss,
                                R.drawable.ic_back,
                                R.drawable.ic_settings_white,
                                R.drawable.ic_text_scale,
                                R.drawable.ic_black_background,
                                getString(R.string.loading) + "…");
                        rssLanguage=0;
                        storageManager.save(StorageManager.Keys.rssLanguage,"0");
                        // Backdate the last load so the feeds are fetched again
                        storageManager.save(StorageManager.Keys.last_open_rss,String.valueOf(System.currentTimeMillis() - 10800000L));
                        for (int i=0;i<3;i++) rss[i]="";
                        PreParsing();
                    }
                }
                else if(number==R.id.item1_2) {
                    if(rssLanguage!=1) {
                        CustomToolbar customToolbar = new CustomToolbar(activity);
                        customToolbar.icons3(getSupportActionBar(),
                                relativeLayout_rss,
                                R.drawable.ic_back,
                                R.drawable.ic_settings_white,
                                R.drawable.ic_text_scale,
                                R.drawable.ic_black_background,
                                getString(R.string.loading) + "…");
                        rssLanguage=1;
                        storageManager.save(StorageManager.Keys.rssLanguage,"1");
                        storageManager.save(StorageManager.Keys.last_open_rss,String.valueOf(System.currentTimeMillis() - 10800000L));
                        for (int i=0;i<3;i++) rss[i]="";
                        PreParsing();
                    }
                }
                else if(number==R.id.item2_1) {
                    // Only stored here; the value is read when a row is next tapped.
                    rssWebView=0;
                    storageManager.save(StorageManager.Keys.rss_webview,"0");
                }
                else if(number==R.id.item2_2) {
                    rssWebView=1;
                    storageManager.save(StorageManager.Keys.rss_webview,"1");
                }
                else if(number==R.id.item3){
                    // Toggles the image setting, updates the check mark while the popup is open,
                    // persists it and rebuilds the pages so rows show or hide images.
                    if(rss_image_visibility==1){
                        rss_image_visibility=0;
                        menu.findItem(R.id.item3).setChecked(false);
                    }else {
                        rss_image_visibility=1;
                        menu.findItem(R.id.item3).setChecked(true);
                    }
                    storageManager.save(StorageManager.Keys.rss_image_visibility,String.valueOf(rss_image_visibility));
                    mAppSectionsPagerAdapter.notifyDataSetChanged();
                }
                // Returning true marks the click as handled.
                return true;
            });
            popup.setOnDismissListener(menu1 -> popupOpen=false);
            popup.show();
        }
    }

    /**
     * Without a stored load time, now is used, so refreshTime is false and feeds are fetched only
     * when all three caches are empty.
     */
    private void PreParsing() {
        long last_open = storageManager.contains(StorageManager.Keys.last_open_rss) ?
                storageManager.loadLong(StorageManager.Keys.last_open_rss):System.currentTimeMillis();
        // After a 100 ms delay a worker thread first asks Google Play services to update the
        // security provider used for TLS; a failure is logged and loading goes on.
        handler.postDelayed(() -> new Thread(() -> {
            try {
                ProviderInstaller.installIfNeeded(getApplicationContext());
            } catch (Exception e) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, "errorCatch", e);
            }
            try {
                // Show cached feeds first
                for (int i = 0; i < 3; i++)
                    if(!rss[i].isEmpty()) parseDataToArray(i);
                // Example: with a last load at 10:00 and the clock at 12:30, 10:00 plus two hours
                // is earlier than 12:30, so all three feeds are refetched.
                boolean refreshTime = (last_open + updateTimeInMS) < System.currentTimeMillis();
                boolean noData = rss[0].isEmpty() && rss[1].isEmpty() && rss[2].isEmpty();
                // Each feed gets its own thread; k copies j because the lambda can only capture an
                // effectively final value.
                if (refreshTime || noData) for (int j = 0; j < 3; j++) {
                    int k = j;
                    new Thread(() -> {
                        try {
                            // Tag names in the order RunParsing expects: headline, link,
                            // description, date, image; for page 2 in language 0 the description
                            // comes from the content:encoded element instead.
                            String[] site = new String[]{"title", "link", "description", "pubDate", "enclosure"};
                            if (k == 2 && rssLanguage == 0) site = new String[]{"title", "link", "content:encoded", "pubDate", "enclosure"};
                            // Language 0 reads siteLink[k], language 1 reads siteLink[k + 3].
                            rss[k] = RunParsing(siteLink[rssLanguage==0?k:k+3], site);
                        } catch (Exception e) {
                           // Replace the cache with an error entry when it is empty or older than ten days
                           if(rss[k].isEmpty() || last_open + 240*60*60*1000 < System.currentTimeMillis())
                                rss[k] = errorReturnText(rssLanguage, k);
                        }
                        // Runs after success or failure alike: on a failed fetch with a recent
                        // non-empty cache, the old text is parsed and saved again, and in every
                        // case the stored load time is moved to now.
                        parseDataToArray(k);
                        storageManager.save(feedCacheKeys[k], rss[k]);
                        storageManager.save(StorageManager.Keys.last_open_rss, String.valueOf(System.currentTimeMillis()));
                    }).start();
                }
            } catch (Exception e) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, "errorCatch", e);
            }
        }).start(), 100);
    }

    @SuppressLint("SimpleDateFormat")
    private void parseDataToArray(int number){
        TimeHelper timeHelper = new TimeHelper(this);
        SimpleDateFormat simpleDateFormat_rss = new SimpleDateFormat("E, dd MMM yyyy HH:mm:ss Z", Locale.US);
        SimpleDateFormat simpleDateFormat_pubDate = new SimpleDateFormat("MMM dd yyyy", Locale.US);
        DateFormat dateFormat_current = new SimpleDateFormat("dd.MM.yy", Locale.getDefault());
        // Turns a null slot into an empty string so split below cannot fail on null.
        if(rss[number]==null) rss[number]="";
        String[] arr = rss[number].split("%%:::%%");
        try {
            // An empty string splits into one group, so arr[1] throws and the outer catch fills
            // slot 0 with the site-unavailable texts.
            headlineRSS[number] = arr[0].split(":%:");
            linkRSS[number] = arr[1].split(":%:");
            descriptionRSS[number] = arr[2].split(":%:");
            pubDateRSS[number] = arr[3].split(":%:");
            // Each date is tried in the RSS format with weekday and zone, then in "MMM dd yyyy",
            // and is kept as raw text if neither parses; both parsers use Locale.US so English
            // month and day names are read on any device.
            for (int i = 0; i < pubDateRSS[number].length; i++)
                try {
                    Date dt = simpleDateFormat_rss.parse(pubDateRSS[number][i]);
                    pubDate_formattedRSS[number][i] = timeHelper.dateToDate(dateFormat_current.format(dt));
                } catch (Exception e) {
                    try {
                        Date dt = simpleDateFormat_pubDate.parse(pubDateRSS[number][i]);
                        pubDate_formattedRSS[number][i] = timeHelper.dateToDate(dateFormat_current.format(dt));
                    } catch (Exception ee) {
                        try {
                            pubDate_formattedRSS[number][i] = pubDateRSS[number][i];
                        } catch (Exception ignored) {
                        }
                    }
                }
            // Images are split only for pages 0 and 1 in language 0, the same condition getView
            // uses before loading them.
            if (number != 2 && rssLanguage == 0) imageRSS[number] = arr[4].split(":%:");
            try {
                // This method runs on feed worker threads, so toolbar, adapter and pager changes
                // are posted to the UI thread; a new CustomList replaces the old one on every
                // parse.
                runOnUiThread(() -> {
                    CustomToolbar customToolbar = new CustomToolbar(activity);
                    customToolbar.icons3(getSupportActionBar(),
                            relativeLayout_rss,
                            R.drawable.ic_back,
                            R.drawable.ic_settings_white,
                            R.drawable.ic_text_scale,
                            R.drawable.ic_black_background,
                            getString(R.string.activityRSS));
                    adapter[number] = new CustomList(this, webViewRss, headlineRSS[number], number);
                    // The first parsed feed attaches the adapter; later ones only notify, which
                    // rebuilds every page because of POSITION_NONE.
                    if(mViewPager.getAdapter()==null) mViewPager.setAdapter(mAppSectionsPagerAdapter);
                    else mAppSectionsPagerAdapter.notifyDataSetChanged();
                });
            } catch (Exception e) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, "errorCatch", e);
            }
        } catch (Exception e) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, "errorCatch", e);
            // Writes only into slot 0 of the page's existing rows, so other slots keep whatever
            // they held before.
            headlineRSS[number][0] = getString(R.string.rssSiteOff1);
            descriptionRSS[number][0] = getString(R.string.rssSiteOff2);
            linkRSS[number][0] = "https://google.com";
            pubDate_formattedRSS[number][0] = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(new Date(System.currentTimeMillis()));
        }
    }

    @SuppressLint("SimpleDateFormat")
    private String errorReturnText(int rssLanguage, int number){
        if(number!=2 && rssLanguage==0) return getString(R.string.rssSiteOff1) + "%%:::%%" +
                "https://google.com" + "%%:::%%" +
                getString(R.string.rssSiteOff2) + "%%:::%%" +
                (new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(new Date(System.currentTimeMillis()))) + "%%:::%%" +
                2131231453;
        else return getString(R.string.rssSiteOff1) + "%%:::%%" +
                "https://google.com" + "%%:::%%" +
                getString(R.string.rssSiteOff2) + "%%:::%%" +
                (new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(new Date(System.currentTimeMillis())));
    }

    /**
     * Opens the connection with 25-second timeouts and returns its stream; on a timeout or other
     * I/O error it shows a toast on the UI thread and returns null.
     */
    private InputStream getInputStream(URL url) {
        try {
            final URLConnection urlConnection = url.openConnection();
            urlConnection.setConnectTimeout(connectionTimeoutMS);
            urlConnection.setReadTimeout(connectionTimeoutMS);
            try {
                // Shorten the timeouts once the initial timeout has passed
                handler.postDelayed(() -> new Thread(() -> {
                    urlConnection.setConnectTimeout(3000);
                    urlConnection.setReadTimeout(3000);
                }).start(), connectionTimeoutMS);
            } catch (Exception ignored) {
            }
            return urlConnection.getInputStream();
        }catch (SocketTimeoutException e) {
            // This runs on a feed thread, which has no Looper: the toast is made on the main thread.
            runOnUiThread(() -> new CustomToast(this).toast(getString(R.string.mainSlowInternetConnection)));
        }catch (IOException e) {
            runOnUiThread(() -> new CustomToast(this).toast(getString(R.string.mainNoInternetOrServerOff)));
        }
        return null;
    }

    // Reads up to 100 items; fields are joined with ":%:" and the five field groups with "%%:::%%"
    private String RunParsing(String site, String[] mainStrings) {
        XmlPullParser xmlPullParser;
        int eventType;
        StringBuilder headline = new StringBuilder();
        StringBuilder link = new StringBuilder();
        StringBuilder description = new StringBuilder();
        StringBuilder pubDate = new StringBuilder();
        StringBuilder image = new StringBuilder();
        // Fields are taken only between item start and end tags, so the feed's own channel title,
        // link and date are skipped.
        boolean inItem = false;
        // Counts closed items; the loop stops after the 100th, which keeps every split array
        // within the 100-slot rows.
        int i = 0;
        boolean awaitingImage;
        try {
            URL url = new URL(site);
            XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
            // With namespaces off, "content:encoded" is matched as the literal tag name.
            xmlPullParserFactory.setNamespaceAware(false);
            xmlPullParser = xmlPullParserFactory.newPullParser();
            xmlPullParser.setInput(getInputStream(url), "UTF-8");
            eventType = xmlPullParser.getEventType();
            awaitingImage = true;
            while (eventType != XmlPullParser.END_DOCUMENT && i < 100) {
                if (eventType == XmlPullParser.START_TAG) {
                    // Every "item" start resets awaitingImage, so each item may contribute one image.
                    if (xmlPullParser.getName().equalsIgnoreCase("item")) {
                        inItem = true;
                        awaitingImage = true;
                    }
                    if (inItem) {
                        // Tag names compare without case; nextText reads the element's text and
                        // moves the parser to its end tag.
                        if (xmlPullParser.getName().equalsIgnoreCase(mainStrings[0])) {
                            if (headline.length() > 0) headline.append(":%:");
                            headline.append(xmlPullParser.nextText());
                        } else if (xmlPullParser.getName().equalsIgnoreCase(mainStrings[1])) {
                            if (link.length() > 0) link.append(":%:");
                            link.append(xmlPullParser.nextText());
                        } else if (xmlPullParser.getName().equalsIgnoreCase(mainStrings[2])) {
                            if (description.length() > 0) description.append(":%:");
                            // Markup in the description is converted by Html.fromHtml, and only
                            // its text is appended.
                            description.append(Html.fromHtml(xmlPullParser.nextText()));
                        } else if (xmlPullParser.getName().equalsIgnoreCase(mainStrings[3])) {
                            if (pubDate.length() > 0) pubDate.append(":%:");
                            pubDate.append(xmlPullParser.nextText());
                        } else if (xmlPullParser.getName().equalsIgnoreCase(mainStrings[4])) {
                            // Only the first image of an item is kept
                            if (awaitingImage) {
                                if (image.length() > 0) image.append(":%:");
                                image.append(xmlPullParser.getAttributeValue(null, "url"));
                                awaitingImage = false;
                            }
                        }
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (xmlPullParser.getName().equalsIgnoreCase("item")) {
                        i++;
                        // An item that closes without an image adds "none", keeping image entries
                        // in step with headlines: an item with an image followed by one without
                        // gives "url:%:none".
                        if (awaitingImage) {
                            if (image.length() > 0) image.append(":%:");
                            image.append("none");
                        }
                        inItem = false;
                    }
                }
                eventType = xmlPullParser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, "errorCatch", e);
            // Parse and I/O errors are rethrown unchecked so the caller's per-feed catch can
            // decide whether to store error text.
            throw new RuntimeException(e);
        }
        // Example result for two items:
        // "h1:%:h2%%:::%%l1:%:l2%%:::%%d1:%:d2%%:::%%p1:%:p2%%:::%%i1:%:none".
        return headline + "%%:::%%" +
                link + "%%:::%%" +
                description + "%%:::%%" +
                pubDate + "%%:::%%" +
                image;
    }

    /**
     * Supplies three pages, each a new DummySectionFragment told its page index through arguments.
     */
    public class AppSectionsPagerAdapter extends FragmentPagerAdapter {

        private AppSectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @NonNull
        @Override
        public Fragment getItem(int i) {
            Fragment fragment = new DummySectionFragment();
            Bundle args = new Bundle();
            args.putInt(DummySectionFragment.ARG_SECTION_NUMBER, i);
            fragment.setArguments(args);
            return fragment;
        }

        @NonNull
        @Override
        public CharSequence getPageTitle(int position) {
            String site = siteLink[position+rssLanguage*3].split("//")[1];
            site = site.split("/")[0].trim();
            site = site.replace("www.","");
            site = site.substring(0, 1).toUpperCase() + site.substring(1);
            return site;
        }

        @Override
        public int getCount() {
            // Fixed at three pages, matching the three feed slots and the three links per
            // language.
            return 3;
        }

        // POSITION_NONE: pages are always recreated on notifyDataSetChanged
        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * One pager page; it shows the shared static adapter for its index and holds no feed data
     * itself.
     */
    public static class DummySectionFragment extends Fragment {
        static final String ARG_SECTION_NUMBER = "section_number";
        public DummySectionFragment() {
        }

        @SuppressLint("WrongConstant")
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.rss_listview, container, false);
            Bundle args = getArguments();
            // The index comes from the arguments set in getItem.
            int number = args.getInt(ARG_SECTION_NUMBER);
            ListView listView1 = rootView.findViewById(R.id.listView_rss);
            listView1.setScrollBarSize(new Size(requireContext()).scale(3));
            try {
                // A page created before its feed is parsed stays empty; parseDataToArray's
                // notifyDataSetChanged later recreates it with the adapter.
                if(number>=0 && number<adapter.length && adapter[number]!=null) listView1.setAdapter(adapter[number]);
            } catch (Exception e) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, "errorCatch", e);
            }
            return rootView;
        }
    }

    /**
     * List adapter for one feed: the headline array sets the row count, and every other field is
     * read from the static arrays at the same position using siteNumber.
     */
    private static class CustomList extends ArrayAdapter<String> {
        private final Context context;
        private final WebView webView;
        private final int siteNumber;
        /**
         * Assigned when a row is first inflated and read on every bind for the text_scale setting.
         */
        StorageManager storageManager;

        private static class ViewHolder {
            private FrameLayout frameLayout;
            private TextView textView_rss;
            private TextView textView_rss_description;
            private TextView textView_rss_pubDate;
            private ImageView imageView_rss;
            private View v1;
            private View v2;
            private RelativeLayout relLay2;
        }

        private CustomList(Context context, WebView webView, String[] headlines, int number) {
            super(context, R.layout.rss_item, headlines);
            this.context = context;
            this.webView = webView;
            this.siteNumber = number;
        }

        @SuppressLint("SetJavaScriptEnabled")
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            View rowView;
            CustomList.ViewHolder viewHolder;
            // A new row is inflated, sized through the Size helper and tagged with its holder; a
            // recycled row reuses the holder stored in its tag.
            if (view == null) {
                Size size = new Size(context);
                storageManager = new StorageManager(context);
                viewHolder = new CustomList.ViewHolder();
                rowView = View.inflate(context, R.layout.rss_item, null);
                viewHolder.frameLayout = rowView.findViewById(R.id.frameLayout);
                viewHolder.v1 = rowView.findViewById(R.id.v1);
                viewHolder.v2 = rowView.findViewById(R.id.v2);
                viewHolder.textView_rss = rowView.findViewById(R.id.textView_rss);
                viewHolder.textView_rss_description = rowView.findViewById(R.id.textView_rss_description);
                viewHolder.textView_rss_pubDate = rowView.findViewById(R.id.textView_rss_pubDate);
                viewHolder.imageView_rss = rowView.findViewById(R.id.imageView_rss);
                viewHolder.relLay2 = rowView.findViewById(R.id.relLay2);
                size.setPadding(viewHolder.frameLayout,3,6,3,6);
                size.setPadding(viewHolder.textView_rss,10,0,6,0);
                size.setPadding(viewHolder.textView_rss_description,10,0,6,0);
                size.setPadding(viewHolder.textView_rss_pubDate,10,0,6,0);
                size.setHeight(viewHolder.v1,5);
                size.setHeight(viewHolder.v2,5);
                size.setHeight(viewHolder.textView_rss,40);
                size.setHeight(viewHolder.textView_rss_description,45);
                size.setHeight(viewHolder.textView_rss_pubDate,15);
                size.setTextSizeLit(viewHolder.textView_rss,20);
                size.setTextSizeLit(viewHolder.textView_rss_description,18);
                size.setTextSizeLit(viewHolder.textView_rss_pubDate,14);
                rowView.setTag(viewHolder);
            } else{
                rowView = view;
                viewHolder = (CustomList.ViewHolder) rowView.getTag();
            }
            Size size = new Size(context);
            // The image is set back to 110 on each bind, so a recycled row whose image was shrunk
            // to zero expands again when images are shown.
            size.setSize(viewHolder.imageView_rss, 110,110);
            // Example: a 48 px description at pixel density 3 gives 16, the figure the text size
            // popup shows and limits.
            if(position==0) static_textsize = viewHolder.textView_rss_description.getTextSize() / size.pixelDensity;
            try {
                viewHolder.textView_rss.setText(headlineRSS[siteNumber][position]);
                viewHolder.textView_rss_description.setText(descriptionRSS[siteNumber][position]);
                viewHolder.textView_rss_pubDate.setText(pubDate_formattedRSS[siteNumber][position]);
                // A text_scale of -4 fixes the line counts; any other value sets max lines from
                // the laid-out height, for example 120 px over a 38 px line height gives 3 lines
                // by integer division.
                if(storageManager.loadInt(StorageManager.Keys.text_scale)==-4){
                    viewHolder.textView_rss.setMaxLines(2);
                    viewHolder.textView_rss_description.setMaxLines(2);
                    viewHolder.textView_rss_pubDate.setMaxLines(1);
                }else {
                    // Fit the number of lines to the laid-out height of each text view
                    viewHolder.textView_rss.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (viewHolder.textView_rss.getHeight() > 0 && viewHolder.textView_rss.getLineHeight()>0) {
                                // The listener removes itself after the first layout with a real
                                // height, so each registration runs its fit only once.
                                viewHolder.textView_rss.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                int textViewHeight = viewHolder.textView_rss.getHeight();
                                int textViewLineHeight = viewHolder.textView_rss.getLineHeight();
                                int maxLines = textViewHeight / textViewLineHeight;
                                viewHolder.textView_rss.setMaxLines(maxLines);
                            }
                        }
                    });
                    viewHolder.textView_rss_description.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (viewHolder.textView_rss_description.getHeight() > 0 && viewHolder.textView_rss_description.getLineHeight()>0) {
                                viewHolder.textView_rss_description.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                int textViewHeight = viewHolder.textView_rss_description.getHeight();
                                int textViewLineHeight = viewHolder.textView_rss_description.getLineHeight();
                                int maxLines = textViewHeight / textViewLineHeight;
                                viewHolder.textView_rss_description.setMaxLines(maxLines);
                            }
                        }
                    });
                    viewHolder.textView_rss_pubDate.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (viewHolder.textView_rss_pubDate.getHeight() > 0 && viewHolder.textView_rss_pubDate.getLineHeight()>0) {
                                viewHolder.textView_rss_pubDate.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                int textViewHeight = viewHolder.textView_rss_pubDate.getHeight();
                                int textViewLineHeight = viewHolder.textView_rss_pubDate.getLineHeight();
                                int maxLines = textViewHeight / textViewLineHeight;
                                viewHolder.textView_rss_pubDate.setMaxLines(maxLines);
                            }
                        }
                    });
                }
                // Loads the item's image URL cropped with rounded corners; if loading fails, the
                // placeholder is shown with the same transforms. The radius is 17 times pixel
                // density, for example 17 × 2.5 = 42.5, rounded to 43 px.
                if(rss_image_visibility==1 && rssLanguage==0 && siteNumber!=2)
                    Glide.with(context).load(imageRSS[siteNumber][position]
                    ).error(Glide.with(context).load(R.drawable.rss_placeholder
                    ).transform(new CenterCrop(), new RoundedCorners(Math.round(17 * size.pixelDensity)))
                    ).transform(new CenterCrop(), new RoundedCorners(Math.round(17 * size.pixelDensity))
                    ).into(viewHolder.imageView_rss);
                else size.setSize(viewHolder.imageView_rss, 0,0);
                // A tap resets the web view counters, then opens the link in the in-activity web
                // view, hiding the pager, or in an external browser; if the web view fails, the
                // browser intent is tried instead.
                viewHolder.relLay2.setOnClickListener(view1 -> {
                    try{
                        new Utils(view1.getContext()).vibrate();
                        pagerNumber=0;
                        adsNumber=0;
                        if (rssWebView==0) {
                            try {
                                webView.setVisibility(View.VISIBLE);
                                mViewPager.setVisibility(View.INVISIBLE);
                                webView.loadUrl(linkRSS[siteNumber][position]);
                                rssWebViewOpen = true;
                            } catch (Exception e){
                                try {
                                    Uri uri = Uri.parse(linkRSS[siteNumber][position]);
                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
                                    context.startActivity(browserIntent);
                                }catch (Exception ee){
                                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, "errorCatch", ee);
                                }
                            }
                        }else {
                            Uri uri = Uri.parse(linkRSS[siteNumber][position]);
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
                            context.startActivity(browserIntent);
                        }
                    }
                    catch (Exception e){
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, "errorCatch", e);
                    }
                });
            }
            catch (Exception e) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, "errorCatch", e);
            }
            return rowView;
        }
    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the web view follow redirects and in-page links itself instead
            // of passing them to another app.
            return false;
        }

        // Blocks ad and tracker requests by returning an empty response
        @Override
        public WebResourceResponse shouldInterceptRequest(final WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            String host = String.valueOf(request.getUrl().getHost());
            // In language 0 with pagerNumber 0, requests whose URL contains any of three fixed
            // words, or whose host contains "ads", get an empty reply; with pagerNumber 1, hosts
            // containing "ads" pass twice (adsNumber 0 to 1, then 1 to 2) and are blocked from the
            // third request on.
            if(pagerNumber == 0 && rssLanguage == 0 && (url.contains("google")||url.contains("yandex")||url.contains("facebook")||host.contains("ads")))
                return getTextWebResource(new ByteArrayInputStream("".getBytes()));
            else if(pagerNumber==1 && rssLanguage==0 && host.contains("ads")) {
                if(adsNumber>1) return getTextWebResource(new ByteArrayInputStream("".getBytes()));
                else adsNumber++;
            }
            return super.shouldInterceptRequest(view, request);
        }

        /**
         * Wraps the given stream as a plain-text UTF-8 response, so a blocked request receives
         * empty content instead of a network load.
         */
        private WebResourceResponse getTextWebResource(InputStream data) {
            return new WebResourceResponse("text/plain", "UTF-8", data);
        }
    }

    /**
     * Applies the saved locale, then the text theme: b7 equal to 1 gives normal text, any other
     * value italic; it runs before setContentView so views inflate with it.
     */
    private void setTextStyleAndLanguage() {
        ChangeLocale changeLocale = new ChangeLocale(this);
        changeLocale.change();
        if (storageManager.loadInt(StorageManager.Keys.b7) == 1) setTheme(R.style.NormalText);
        else setTheme(R.style.ItalicText);
    }

    /**
     * Re-reads image visibility, sets fullscreen unless b1 is 1, and redraws the saved background;
     * called from onCreate and after the background toggle.
     */
    private void setSavedParameters() {
        rss_image_visibility = storageManager.loadInt(StorageManager.Keys.rss_image_visibility);
        if (storageManager.loadInt(StorageManager.Keys.b1)==1) getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        else getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ChooseBackground chooseBackground = new ChooseBackground(this);
        chooseBackground.backgroundRead(relativeLayout_rss);
    }
}
