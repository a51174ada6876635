/*
 * Shows a scrollable page of fourteen title and body text pairs, with toolbar buttons for font
 * size, line spacing and a black background, plus a double tap that hides or shows the bars.
 * onCreate applies the locale and theme before inflating the layout, collects the views, builds
 * the toolbar, then applies the saved window, vibration and background settings and the text
 * sizes. Both popup menus write a persisted value and call setTextSize, which rereads everything,
 * so the screen always reflects storage. The popupOpen flag is shared by both popups, and
 * vibroDuration, loaded in setSavedParameters, gates every vibration.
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

public class FishingRodActivity extends AppCompatActivity {
	private Vibrator vibrator;
	private int vibroDuration;
	private ScrollView scrollView;
	private final Screen screen = new Screen(this);
	private final SharedPreferencesData sharedPreferences = new SharedPreferencesData(this);
	private StorageManager storageManager;
	private final Converter converter = new Converter();
	private TextView [] tV;
	private TextView [] tVTitle;
	private final PopupMenuHelper popupMenuHelper = new PopupMenuHelper(this);
	/**
	 * Set true when a popup is shown and reset by that popup's dismiss listener, so tapping either
	 * icon while a popup is open does nothing.
	 */
	private boolean popupOpen = false;
	private boolean hideBars = false;
	/**
	 * Counts taps inside the 250 ms window that the first tap opens.
	 */
	private int doubleClick = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		storageManager = new StorageManager(this);
		// setTheme only affects views inflated afterwards, so the theme has to be chosen before
		// setContentView. The returned locale is handed to changePrevious once the layout exists.
		Locale locale = setTextStyleAndLanguage();
		setContentView(R.layout.fishingrod_activity);
		new ChangeLocale(this).changePrevious(locale);
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		scrollView = findViewById(R.id.scrollView);
		// The order matters: tV[0] is the reference view whose size the font popup reads and
		// limits.
		tV = new TextView[] { findViewById(R.id.tV1), findViewById(R.id.tV2),
				findViewById(R.id.tV3), findViewById(R.id.tV4),
				findViewById(R.id.tV5), findViewById(R.id.tV6),
				findViewById(R.id.tV7), findViewById(R.id.tV8),
				findViewById(R.id.tV9), findViewById(R.id.tV10),
				findViewById(R.id.tV11), findViewById(R.id.tV12),
				findViewById(R.id.tV13), findViewById(R.id.tV14) };
		tVTitle = new TextView[] { findViewById(R.id.tVTitle1),
				findViewById(R.id.tVTitle2), findViewById(R.id.tVTitle3),
				findViewById(R.id.tVTitle4), findViewById(R.id.tVTitle5),
				findViewById(R.id.tVTitle6), findViewById(R.id.tVTitle7),
				findViewById(R.id.tVTitle8), findViewById(R.id.tVTitle9),
				findViewById(R.id.tVTitle10), findViewById(R.id.tVTitle11),
				findViewById(R.id.tVTitle12), findViewById(R.id.tVTitle13),
				findViewById(R.id.tVTitle14) };
		new TextRemake(this).deleteFantomSpace(tV);
		new CustomToolbar(this).icons3(getSupportActionBar(), scrollView, R.drawable.ic_back,
				R.drawable.ic_text_scale, R.drawable.ic_line_spacing,
				R.drawable.ic_black_background, getString(R.string.activityFishingRod));

		scrollView.setScrollBarSize(screen.scale(3));
		// This loads vibroDuration, so it runs before any click handler can vibrate.
		setSavedParameters();
		setTextSize();
		// A double tap toggles the toolbar and the system bars
		findViewById(R.id.linearLayout).setOnClickListener(view -> {
			doubleClick++;
			// The first tap schedules a reset after 250 ms. Taps at 0 and 200 ms reach 2 and
			// toggle the bars. Taps at 0 and 300 ms are both counted as first taps, because the
			// reset fired in between.
			Runnable runnable = () -> doubleClick = 0;
			if (doubleClick == 1) {
				new Handler().postDelayed(runnable, 250);
			} else if (doubleClick == 2) {
				doubleClick = 0;
				if (hideBars) {
					if (vibroDuration != 0 && vibrator != null) vibrator.vibrate(vibroDuration);
					hideBars = false;
					// The toolbar icons are rebuilt before the bar is shown again.
					new CustomToolbar(FishingRodActivity.this).icons3(getSupportActionBar(), scrollView, R.drawable.ic_back,
							R.drawable.ic_text_scale, R.drawable.ic_line_spacing,
							R.drawable.ic_black_background, getString(R.string.activityFishingRod));
					new CustomToolbar(FishingRodActivity.this).hideShow(getSupportActionBar(), false);
					// Zero clears every system UI flag and brings back the status and navigation
					// bars.
					getWindow().getDecorView().setSystemUiVisibility(0);
				} else {
					if (vibroDuration != 0 && vibrator != null) vibrator.vibrate(vibroDuration);
					hideBars = true;
					new CustomToolbar(FishingRodActivity.this).hideShow(getSupportActionBar(), true);
					// Sticky immersive mode lets a swipe reveal the navigation bar for a while
					// without leaving the hidden state.
					getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
				}
			}
		});
	}

	public void onClickImage3(View v) {
		if (vibroDuration != 0 && vibrator != null) vibrator.vibrate(vibroDuration);
		// Flips between 0 and 1. Any stored value other than 0 becomes 0.
		sharedPreferences.saveInt("black_background", sharedPreferences.loadInt("black_background") == 0 ? 1 : 0);
		setSavedParameters();
	}

	public void onClickImage2(View v) {
		if (!popupOpen) {
			if (vibroDuration != 0 && vibrator != null) vibrator.vibrate(vibroDuration);
			PopupMenu popupMenu = new PopupMenu(this, v);
			popupMenu.inflate(R.menu.popup_text_scale);
			popupMenuHelper.enableIcons(popupMenu);
			Menu menu = popupMenu.getMenu();
			// The header shows the stored line-spacing string exactly as it was saved.
			menu.findItem(R.id.iTitle).setTitle(getString(R.string.lineSpacing)
					+ ": " + storageManager.load(StorageManager.Keys.lineSpacing));
			// Disabled so the header line can't be picked as an action.
			menu.findItem(R.id.iTitle).setEnabled(false);
			menu.findItem(R.id.iPlus).setTitle(getString(R.string.increaseLineSpacing));
			menu.findItem(R.id.iMinus).setTitle(getString(R.string.reduceLineSpacing));
			popupMenuHelper.setResizeIcon(menu.findItem(R.id.iPlus), R.drawable.ic_plus);
			popupMenuHelper.setResizeIcon(menu.findItem(R.id.iMinus), R.drawable.ic_minus);
			popupMenuHelper.changeItemHeadlineColor(menu, 0);
			popupMenu.setOnMenuItemClickListener(ite -> {
				if (ite.getItemId() == R.id.iPlus) {
					// Keeps the spacing multiplier between 1 and 2 in steps of 0.1, checked before
					// the change. For example, 1.9 becomes "2.0", and at 2.0 a further plus is
					// ignored. Formatting with "%.1f" rounds away float drift such as 1.9 + 0.1.
					if (converter.stringToFloat(storageManager.load(StorageManager.Keys.lineSpacing)) < 2) {
						storageManager.save(StorageManager.Keys.lineSpacing, String.format(Locale.getDefault(), "%.1f",
								converter.stringToFloat(storageManager.load(StorageManager.Keys.lineSpacing)) + 0.1F));
						setTextSize();
					}
				} else {
					if (ite.getItemId() == R.id.iMinus) {
						if (converter.stringToFloat(storageManager.load(StorageManager.Keys.lineSpacing)) > 1) {
							storageManager.save(StorageManager.Keys.lineSpacing, String.format(Locale.getDefault(), "%.1f",
									converter.stringToFloat(storageManager.load(StorageManager.Keys.lineSpacing)) - 0.1F));
							setTextSize();
						}
					}
				}
				// Runs after either item, even when the limit blocked the change, and the header
				// is refreshed to show the current value.
				if (vibroDuration != 0 && vibrator != null) vibrator.vibrate(vibroDuration);
				menu.findItem(R.id.iTitle).setTitle(getString(R.string.lineSpacing)
						+ ": " + storageManager.load(StorageManager.Keys.lineSpacing));
				popupMenuHelper.changeItemHeadlineColor(menu, 0);
				// A collapsible action view, together with an expand listener that returns false,
				// is used so the popup stays open after a tap and the user can press plus or minus
				// repeatedly.
				ite.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW
						| MenuItem.SHOW_AS_ACTION_NEVER);
				ite.setActionView(new View(getApplicationContext()));
				ite.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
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
			popupMenu.setOnDismissListener(dismissedMenu -> popupOpen = false);
			popupOpen = true;
			popupMenu.show();
		}
	}

	public void onClickImage1(View v) {
		if (!popupOpen) {
			if (vibroDuration != 0 && vibrator != null) vibrator.vibrate(vibroDuration);
			PopupMenu popupMenu = new PopupMenu(this, v);
			popupMenu.inflate(R.menu.popup_text_scale);
			popupMenuHelper.enableIcons(popupMenu);
			Menu menu = popupMenu.getMenu();
			// getTextSize returns pixels, so dividing by the density gives dp, and the cast
			// truncates. For example, 54 px at density 3 shows 18.
			menu.findItem(R.id.iTitle).setTitle(getString(R.string.fontSize)
					+ ": " + (int) (tV[0].getTextSize() / screen.getScreenDensity()));
			menu.findItem(R.id.iTitle).setEnabled(false);
			popupMenuHelper.setResizeIcon(menu.findItem(R.id.iPlus), R.drawable.ic_plus);
			popupMenuHelper.setResizeIcon(menu.findItem(R.id.iMinus), R.drawable.ic_minus);
			popupMenuHelper.changeItemHeadlineColor(menu, 0);
			popupMenu.setOnMenuItemClickListener(ite -> {
				if (ite.getItemId() == R.id.iPlus) {
					// text_scale changes by one per tap, and setTextSize reapplies the sizes. The
					// 44 and 8 bounds are tested on the size before the change, so the last
					// permitted step can land slightly beyond them.
					if (tV[0].getTextSize() / screen.getScreenDensity() < 44) {
						sharedPreferences.saveInt("text_scale", sharedPreferences.loadInt("text_scale") + 1);
						setTextSize();
					}
				} else {
					if (ite.getItemId() == R.id.iMinus) {
						if (tV[0].getTextSize() / screen.getScreenDensity() > 8) {
							sharedPreferences.saveInt("text_scale", sharedPreferences.loadInt("text_scale") - 1);
							setTextSize();
						}
					}
				}
				if (vibroDuration != 0 && vibrator != null) vibrator.vibrate(vibroDuration);
				menu.findItem(R.id.iTitle).setTitle(getString(R.string.fontSize)
						+ ": " + (int) (tV[0].getTextSize() / screen.getScreenDensity()));
				popupMenuHelper.changeItemHeadlineColor(menu, 0);
				ite.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW
						| MenuItem.SHOW_AS_ACTION_NEVER);
				ite.setActionView(new View(getApplicationContext()));
				ite.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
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
			popupMenu.setOnDismissListener(dismissedMenu -> popupOpen = false);
			popupOpen = true;
			popupMenu.show();
		}
	}

	/**
	 * The system back button and the toolbar back icon share the same exit with the same
	 * transition animation.
	 */
	@Override
	public void onBackPressed() {
		if (vibroDuration != 0 && vibrator != null) vibrator.vibrate(vibroDuration);
		finish();
		overridePendingTransition(R.anim.animation1, R.anim.animation2);
	}
	
	public void onClickBack(View v) {
		if (vibroDuration != 0 && vibrator != null) vibrator.vibrate(vibroDuration);
		finish();
		overridePendingTransition(R.anim.animation1, R.anim.animation2);
	}

	private Locale setTextStyleAndLanguage() {
		Locale locale = new ChangeLocale(this).change();
		// Language codes passed to changeLiterature.
		new ChangeLocale(this).changeLiterature(new String[] { "fi", "lt", "lv",
				"ro", "sv", "fr", "ja", "es", "it", "ko", "cs", "da", "nl", "hr",
				"el", "tr" });
		// Only a stored 1 selects the normal style. Any other value gives italics.
		if (sharedPreferences.loadInt("b7") == 1) {
			setTheme(R.style.NormalText);
		} else {
			setTheme(R.style.ItalicText);
		}
		return locale;
	}

	/**
	 * Titles use base 20 and body text base 18, both passed through screen.txtForLit. Only the
	 * body views get the stored line-spacing multiplier, with no extra fixed spacing added.
	 */
	private void setTextSize() {
		for (TextView textView : tVTitle) {
			textView.setTextSize(screen.txtForLit(20));
		}
		for (TextView textView : tV) {
			textView.setTextSize(screen.txtForLit(18));
			textView.setLineSpacing(0,
					converter.stringToFloat(storageManager.load(StorageManager.Keys.lineSpacing)));
		}
	}

	private void setSavedParameters() {
		// A stored 1 keeps the status bar visible. Anything else makes the window fullscreen.
		if (sharedPreferences.loadInt("b1") == 1) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		// A value of 0 turns vibration off in every handler, because each one checks for 0 before
		// vibrating.
		vibroDuration = storageManager.loadInt(StorageManager.Keys.vibrationTimeMS);
		new ChooseBackground(this).backgroundRead(scrollView);
	}
}
