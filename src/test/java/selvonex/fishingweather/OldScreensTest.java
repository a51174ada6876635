/*
 * Opens each article screen, the fish book, the knots list and the moon-phase screen under
 * Robolectric and checks one action on each. Every screen is built through open, which runs the
 * activity to resumed and drains the main looper so posted work has run before any view is read,
 * and firstRow reaches the relativeLayout of a list's first row. The knots check depends on the
 * vibration time that the fish-book step stores before KnotsActivity opens.
 */
package selvonex.fishingweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import selvonex.fishingweather.fish.FishParameters;
import selvonex.fishingweather.specialUtils.StorageManager;

/** The screens of another version that nothing starts: each opens and does one thing it offers. */
@RunWith(RobolectricTestRunner.class)
public class OldScreensTest {

    /**
     * setup() runs create, start and resume. Idling the main looper afterwards lets anything the
     * activity posted during setup run before a test reads its views.
     */
    private static <T extends Activity> T open(Class<T> screen) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Takes child 0 of the list with the given id, so that list must already have at least one row
     * laid out; otherwise getChildAt(0) is null and the call throws.
     */
    private static View firstRow(Activity activity, int list) {
        return ((ViewGroup) activity.findViewById(list)).getChildAt(0).findViewById(R.id.relativeLayout);
    }

    @Test
    public void eachOpensAndDoesOneThing() {
        for (Class<? extends Activity> article : List.of(BobberActivity.class, FishingReelActivity.class,
                FishingRodActivity.class, HookActivity.class, LineActivity.class, SpoonActivity.class, VoblerActivity.class)) {
            Activity activity = open(article);
            TextView text = activity.findViewById(R.id.tV1);
            float size = text.getTextSize();
            // For every article screen the body text tV1 must have a line spacing of 1.4. Choosing
            // iPlus from the popup opened by imageView1 must then make the text larger than the
            // size read before. The class name labels any failing assertion.
            assertEquals(article.getSimpleName(), 1.4f, text.getLineSpacingMultiplier(), 0);
            activity.findViewById(R.id.imageView1).performClick();
            ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.iPlus, 0);
            assertTrue(article.getSimpleName(), text.getTextSize() > size);
        }

        FishBookActivity fishBook = open(FishBookActivity.class);
        FishParameters fish = new FishParameters(fishBook);
        // Column 1 of each row from sortFishByName is used as an index into fishLiterature, so the
        // first sorted row names the entry whose title the first list row must open into tV1.
        int first = Integer.parseInt(fish.sortFishByName()[0][1]);
        firstRow(fishBook, R.id.listView).performClick();
        assertEquals(fish.fishLiterature()[first][0], ((TextView) fishBook.findViewById(R.id.tV1)).getText().toString());
        assertEquals(1.4f, ((TextView) fishBook.findViewById(R.id.tV1)).getLineSpacingMultiplier(), 0);

        // Stores a 50 ms vibration before KnotsActivity is built, so a click on its first row must
        // vibrate for exactly that time, as read back from the shadow Vibrator.
        new StorageManager(fishBook).save(StorageManager.Keys.vibrationTimeMS, 50);
        KnotsActivity knots = open(KnotsActivity.class);
        firstRow(knots, R.id.recyclerView).performClick();
        assertEquals(View.VISIBLE, knots.findViewById(R.id.scrollView).getVisibility());
        assertEquals(50, shadowOf(knots.getSystemService(Vibrator.class)).getMilliseconds());
    }

    @Test
    public void moonPhaseOpensOnAFreshInstall() {
        MoonPhaseActivity moon = open(MoonPhaseActivity.class);
        moon.findViewById(R.id.button_next).performClick();
        // One click on button_next must show the next month. The expected text is the English
        // month name, a newline and the year, both taken from today plus one month, so a December
        // run expects January of the following year.
        Calendar next = Calendar.getInstance();
        next.add(Calendar.MONTH, 1);
        assertEquals(new DateFormatSymbols(Locale.ENGLISH).getMonths()[next.get(Calendar.MONTH)] + "\n" + next.get(Calendar.YEAR),
                ((TextView) moon.findViewById(R.id.textView)).getText().toString());
    }
}
