/*
 * Shows a scrollable page of twelve text blocks under eleven titles, styled from saved settings.
 * onCreate applies locale and theme before inflating the layout, then wires the views and toolbar,
 * and applies saved window, vibration, background and text settings. Two toolbar handlers open
 * popups that step font size or line spacing, save the new value and re-run setTextSize; a third
 * toggles the background. A double tap on the content hides or shows the action bar and system
 * bars. Every handler that reacts to a user action vibrates for the stored duration when it is
 * nonzero and a vibrator exists.
 */
package selvonex.fishingweather;

import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import selvonex.fishingweather.specialUtils.ChangeLocale;
import selvonex.fishingweather.specialUtils.ChooseBackground;
import selvonex.fishingweather.specialUtils.CustomToolbar;
import selvonex.fishingweather.specialUtils.PopupMenuHelper;
import selvonex.fishingweather.specialUtils.SharedPreferencesData;
import selvonex.fishingweather.specialUtils.StorageManager;
import selvonex.fishingweather.utils.Converter;
import selvonex.fishingweather.utils.Screen;
import selvonex.fishingweather.utils.TextRemake;

import java.util.Locale;

public class BobberActivity extends AppCompatActivity {

    /**
     * Can be null, so every use checks it before vibrating.
     */
    private Vibrator vibrator;
    /**
     * Vibration length in milliseconds, loaded in setSavedParameters; 0 turns haptic feedback off.
     */
    private int vibroDuration;
    private ScrollView scrollView;
    /**
     * Body views; tV[0] is the reference whose pixel size, divided by density, is shown and
     * range-checked in the font popup.
     */
    private TextView[] tV;
    private TextView[] tVTitle;
    private final Screen screen = new Screen(this);
    private final SharedPreferencesData sharedPreferences
            = new SharedPreferencesData(this);
    private StorageManager storageManager;
    private final Converter converter = new Converter();
    private final PopupMenuHelper popupMenuHelper = new PopupMenuHelper(this);
    /**
     * Stops a second popup from opening while one is shown; cleared by the popup's dismiss
     * listener.
     */
    private boolean popupOpen = false;
    /**
     * True while the action bar and system bars are hidden by the double tap.
     */
    private boolean hideBars = false;
    /**
     * Tap counter for double-tap detection, reset to 0 after 250 ms or after a toggle.
     */
    private int doubleClick = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        storageManager = new StorageManager(this);
        // Locale and theme have to be set before setContentView so the inflated views pick them
        // up.
        Locale chosenLocale = setTextStyleAndLanguage();
        setContentView(R.layout.bobber_activity);
        new ChangeLocale(BobberActivity.this).changePrevious(chosenLocale);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        scrollView = findViewById(R.id.scrollView);
        tV = new TextView[]{
                findViewById(R.id.tV1), findViewById(R.id.tV2),
                findViewById(R.id.tV3), findViewById(R.id.tV4),
                findViewById(R.id.tV5), findViewById(R.id.tV6),
                findViewById(R.id.tV7), findViewById(R.id.tV8),
                findViewById(R.id.tV9), findViewById(R.id.tV10),
                findViewById(R.id.tV11), findViewById(R.id.tV12)
        };
        tVTitle = new TextView[]{
                findViewById(R.id.tVTitle1), findViewById(R.id.tVTitle2),
                findViewById(R.id.tVTitle3), findViewById(R.id.tVTitle4),
                findViewById(R.id.tVTitle5), findViewById(R.id.tVTitle6),
                findViewById(R.id.tVTitle7), findViewById(R.id.tVTitle8),
                findViewById(R.id.tVTitle9), findViewById(R.id.tVTitle10),
                findViewById(R.id.tVTitle11)
        };
        new TextRemake(BobberActivity.this).deleteFantomSpace(tV);
        new CustomToolbar(BobberActivity.this).icons3(getSupportActionBar(), scrollView,
                R.drawable.ic_back, R.drawable.ic_text_scale,
                R.drawable.ic_line_spacing, R.drawable.ic_black_background,
                getString(R.string.activityBobber));
        // Scrollbar thickness goes through screen.scale, so the 3 is scaled per device rather than
        // used as raw pixels.
        scrollView.setScrollBarSize(screen.scale(3));
        // Loads vibroDuration, so the handlers below only vibrate once this has run.
        setSavedParameters();
        setTextSize();
        // The first tap sets the counter to 1 and schedules a reset 250 ms later; a second tap
        // inside that window reaches 2 and toggles the bars. For example, taps at 0 and 200 ms
        // toggle, but with taps at 0 and 300 ms the counter is already back to 0, so the second
        // tap counts as a new first tap.
        findViewById(R.id.linearLayout).setOnClickListener(v -> {
            doubleClick++;
            Runnable r = () -> doubleClick = 0;
            if (doubleClick == 1) {
                new Handler().postDelayed(r, 250);
            } else if (doubleClick == 2) {
                doubleClick = 0;
                if (hideBars) {
                    if (vibroDuration != 0) {
                        if (vibrator != null) {
                            vibrator.vibrate(vibroDuration);
                        }
                    }
                    hideBars = false;
                    // To show the bars again, this rebuilds the toolbar, shows the action bar and
                    // sets system UI visibility to 0, which clears the hiding flags.
                    new CustomToolbar(BobberActivity.this)
                            .icons3(getSupportActionBar(), scrollView,
                            R.drawable.ic_back, R.drawable.ic_text_scale,
                            R.drawable.ic_line_spacing,
                            R.drawable.ic_black_background,
                            getString(R.string.activityBobber));
                    new CustomToolbar(BobberActivity.this).hideShow(getSupportActionBar(), false);
                    getWindow().getDecorView().setSystemUiVisibility(0);
                } else {
                    if (vibroDuration != 0) {
                        if (vibrator != null) {
                            vibrator.vibrate(vibroDuration);
                        }
                    }
                    hideBars = true;
                    new CustomToolbar(BobberActivity.this)
                            .hideShow(getSupportActionBar(), true);
                    // Sticky immersive mode lets the user swipe the bars back briefly, after which
                    // they hide again.
                    getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                }
            }
        });
    }

    public void onClickImage3(View view) {
        if (vibroDuration != 0) {
            if (vibrator != null) {
                vibrator.vibrate(vibroDuration);
            }
        }
        // Any value other than 0 is saved as 0, and 0 is saved as 1. setSavedParameters then
        // reapplies the background through ChooseBackground.
        sharedPreferences.saveInt("black_background",
                sharedPreferences.loadInt("black_background") == 0 ? 1 : 0);
        setSavedParameters();
    }

    /**
     * Line-spacing popup. The disabled first item acts as a header showing the stored multiplier,
     * and the plus and minus items step it by 0.1.
     */
    public void onClickImage2(View view) {
        if (!popupOpen) {
            if (vibroDuration != 0) {
                if (vibrator != null) {
                    vibrator.vibrate(vibroDuration);
                }
            }
            PopupMenu popup = new PopupMenu(BobberActivity.this, view);
            popup.inflate(R.menu.popup_text_scale);
            popupMenuHelper.enableIcons(popup);
            Menu menu = popup.getMenu();
            menu.findItem(R.id.iTitle)
                    .setTitle(getString(R.string.lineSpacing)
                            + ": "
                            + storageManager.load(StorageManager.Keys.lineSpacing));
            menu.findItem(R.id.iTitle).setEnabled(false);
            menu.findItem(R.id.iPlus)
                    .setTitle(getString(R.string.increaseLineSpacing));
            menu.findItem(R.id.iMinus)
                    .setTitle(getString(R.string.reduceLineSpacing));
            popupMenuHelper.setResizeIcon(
                    menu.findItem(R.id.iPlus), R.drawable.ic_plus);
            popupMenuHelper.setResizeIcon(
                    menu.findItem(R.id.iMinus), R.drawable.ic_minus);
            popupMenuHelper.changeItemHeadlineColor(menu, 0);
            popup.setOnMenuItemClickListener(item -> {
                switch (item.getItemId()) {
                    case R.id.iPlus:
                        // Steps up only while the stored value is below 2. For example, 1.9
                        // becomes 2.0 and further taps do nothing. "%.1f" rounds away float drift
                        // from the addition.
                        if (converter.stringToFloat
                                (storageManager.load(StorageManager.Keys.lineSpacing)) < 2) {
                            storageManager.save(StorageManager.Keys.lineSpacing,
                                    String.format(Locale.getDefault(), "%.1f",
                                            converter.stringToFloat(
                                                    storageManager.load(
                                                            StorageManager.Keys.lineSpacing))
                                                    + 0.1f));
                            setTextSize();
                        }
                        break;
                    case R.id.iMinus:
                        // Steps down only while the value is above 1, so 1.0 is the lowest value
                        // saved.
                        if (converter.stringToFloat
                                (storageManager.load(StorageManager.Keys.lineSpacing)) > 1) {
                            storageManager.save(StorageManager.Keys.lineSpacing,
                                    String.format(Locale.getDefault(), "%.1f",
                                            converter.stringToFloat(
                                                    storageManager.load(
                                                            StorageManager.Keys.lineSpacing))
                                                    - 0.1f));
                            setTextSize();
                        }
                        break;
                }
                if (vibroDuration != 0) {
                    if (vibrator != null) {
                        vibrator.vibrate(vibroDuration);
                    }
                }
                // The header is refreshed after the change so it shows the newly saved value.
                menu.findItem(R.id.iTitle)
                        .setTitle(getString(R.string.lineSpacing)
                                + ": "
                                + storageManager.load(StorageManager.Keys.lineSpacing));
                popupMenuHelper.changeItemHeadlineColor(menu, 0);
                // Giving the item a collapsible action view with an expand listener that returns
                // false, and returning false from the click listener, keeps the popup open for
                // repeated taps.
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
            popup.setOnDismissListener(popupMenu -> popupOpen = false);
            // Set before show so a fast second tap on the icon is ignored until dismissal clears
            // it.
            popupOpen = true;
            popup.show();
        }
    }

    /**
     * Font-size popup. The header shows tV[0]'s size in pixels divided by screen density; for
     * example, 54 px at density 3.0 shows 18. Unlike the line-spacing popup, the plus and minus
     * items keep their titles from the menu resource.
     */
    public void onClickImage1(View view) {
        if (!popupOpen) {
            if (vibroDuration != 0) {
                if (vibrator != null) {
                    vibrator.vibrate(vibroDuration);
                }
            }
            PopupMenu popup = new PopupMenu(BobberActivity.this, view);
            popup.inflate(R.menu.popup_text_scale);
            popupMenuHelper.enableIcons(popup);
            Menu menu = popup.getMenu();
            menu.findItem(R.id.iTitle)
                    .setTitle(getString(R.string.fontSize)
                            + ": "
                            + ((int) (tV[0].getTextSize()
                            / screen.getScreenDensity())));
            menu.findItem(R.id.iTitle).setEnabled(false);
            popupMenuHelper.setResizeIcon(
                    menu.findItem(R.id.iPlus), R.drawable.ic_plus);
            popupMenuHelper.setResizeIcon(
                    menu.findItem(R.id.iMinus), R.drawable.ic_minus);
            popupMenuHelper.changeItemHeadlineColor(menu, 0);
            popup.setOnMenuItemClickListener(item -> {
                switch (item.getItemId()) {
                    case R.id.iPlus:
                        // The check uses the size shown now, before the change. A step up is
                        // allowed below 44 and a step down above 8, and the saved text_scale moves
                        // by 1 each time.
                        if ((tV[0].getTextSize()
                                / screen.getScreenDensity()) < 44) {
                            sharedPreferences.saveInt("text_scale",
                                    sharedPreferences.loadInt("text_scale") + 1);
                            // setTextSize reapplies the sizes through screen.txtForLit, and the
                            // header below is then read back from tV[0], so it shows the size that
                            // results.
                            setTextSize();
                        }
                        break;
                    case R.id.iMinus:
                        if ((tV[0].getTextSize()
                                / screen.getScreenDensity()) > 8) {
                            sharedPreferences.saveInt("text_scale",
                                    sharedPreferences.loadInt("text_scale") - 1);
                            setTextSize();
                        }
                        break;
                }
                if (vibroDuration != 0) {
                    if (vibrator != null) {
                        vibrator.vibrate(vibroDuration);
                    }
                }
                menu.findItem(R.id.iTitle)
                        .setTitle(getString(R.string.fontSize)
                                + ": "
                                + ((int) (tV[0].getTextSize() / screen.getScreenDensity())));
                popupMenuHelper.changeItemHeadlineColor(menu, 0);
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
            popup.setOnDismissListener(popupMenu -> popupOpen = false);
            popupOpen = true;
            popup.show();
        }
    }

    @Override
    public void onBackPressed() {
        if (vibroDuration != 0) {
            if (vibrator != null) {
                vibrator.vibrate(vibroDuration);
            }
        }
        finish();
        // The transition is set right after finish so the exit uses these animations instead of
        // the default.
        overridePendingTransition(R.anim.animation1, R.anim.animation2);
    }

    /**
     * Toolbar back button, with the same vibration and exit animation as the system back key.
     */
    public void onClickBack(View view) {
        if (vibroDuration != 0) {
            if (vibrator != null) {
                vibrator.vibrate(vibroDuration);
            }
        }
        finish();
        overridePendingTransition(R.anim.animation1, R.anim.animation2);
    }

    /**
     * Applies the saved locale and picks the theme from "b7": 1 gives NormalText, any other value
     * gives ItalicText. Returns the chosen locale so onCreate can restore it after inflation.
     */
    private Locale setTextStyleAndLanguage() {
        // change() applies and returns the user's chosen locale; changeLiterature may then switch
        // to English, and onCreate restores the chosen locale after inflation.
        Locale chosenLocale = new ChangeLocale(BobberActivity.this).change();
        new ChangeLocale(BobberActivity.this).changeLiterature(
                new String[]{"fi", "lt", "lv", "ro", "sv", "fr", "ja",
                        "es", "it", "ko", "cs", "da", "nl", "hr", "el", "tr"});
        if (sharedPreferences.loadInt("b7") == 1) {
            setTheme(R.style.NormalText);
        } else {
            setTheme(R.style.ItalicText);
        }
        return chosenLocale;
    }

    /**
     * Titles use base size 20 and body text 18, both passed through screen.txtForLit. Body views
     * also get the stored line-spacing multiplier with 0 added spacing. This runs in onCreate and
     * after each size or spacing step, so the views pick up saved changes.
     */
    private void setTextSize() {
        for (TextView view : tVTitle) {
            view.setTextSize(screen.txtForLit(20));
        }
        for (TextView textView : tV) {
            textView.setTextSize(screen.txtForLit(18));
            // The stored value is a string, so it is converted to the float multiplier on every
            // call.
            textView.setLineSpacing(0, converter.stringToFloat
                    (storageManager.load(StorageManager.Keys.lineSpacing)));
        }
    }

    /**
     * "b1" equal to 1 clears fullscreen so the status bar shows; any other value sets fullscreen.
     * This also reloads the vibration duration and background, and it runs in onCreate and after
     * each background toggle.
     */
    private void setSavedParameters() {
        if (sharedPreferences.loadInt("b1") == 1) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        vibroDuration = storageManager.loadInt(StorageManager.Keys.vibrationTimeMS);
        new ChooseBackground(BobberActivity.this).backgroundRead(scrollView);
    }
}
