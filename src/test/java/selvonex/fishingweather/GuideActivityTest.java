/*
 * Checks that the guide opens with the FAQ text and that its contents popup and reading settings
 * act on the page.
 */
package selvonex.fishingweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    @Test
    public void faqContentsAndReadingSettings() {
        GuideActivity activity = Robolectric.buildActivity(GuideActivity.class).setup().get();
        // Runs work posted during setup so the texts are filled in.
        shadowOf(Looper.getMainLooper()).idle();
        String[] faq = activity.getResources().getStringArray(R.array.guideFAQarray);
        // tV4 begins with the first two FAQ entries on separate lines and then a blank line.
        assertTrue(((TextView) activity.findViewById(R.id.tV4)).getText().toString()
                .startsWith(faq[0] + "\n" + faq[1] + "\n\n"));

        activity.findViewById(R.id.imageView3).performClick();
        Menu contents = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        // Item id 3 scrolls the page so the third title sits at the top.
        contents.performIdentifierAction(3, 0);
        ScrollView scrollView = activity.findViewById(R.id.scrollView);
        assertEquals(activity.findViewById(R.id.tVTitle3).getTop(), scrollView.getScrollY());

        TextView text = activity.findViewById(R.id.tV1);
        float size = text.getTextSize();
        activity.findViewById(R.id.imageView1).performClick();
        // The reading settings popup opens from imageView1; growing the text size must enlarge
        // tV1.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.iPlusTextSize, 0);
        assertTrue(text.getTextSize() > size);
    }
}
