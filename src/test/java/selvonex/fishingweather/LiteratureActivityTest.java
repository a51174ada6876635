/*
 * Opens LiteratureActivity the way the main screen's left menu does, with the section in the
 * "LiteratureSelection" extra, and checks its pages. Section 0 is a fish list that opens an
 * article and goes back, section 8 is a three-tab knot pager, and other sections check headings,
 * reading settings, black background, contents and double tap. Each test idles the main looper
 * after actions that post work, so views are laid out before they are read.
 */
package selvonex.fishingweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import selvonex.fishingweather.customViewPager.ViewPager;
import selvonex.fishingweather.fish.FishParameters;

@RunWith(RobolectricTestRunner.class)
public class LiteratureActivityTest {

    /** Starts the screen the way the main screen's left menu does. */
    private static LiteratureActivity open(int section) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiteratureActivity.class)
                .putExtra("LiteratureSelection", section);
        LiteratureActivity activity = Robolectric.buildActivity(LiteratureActivity.class, intent).setup().get();
        // Lets posted layout work finish so list rows and titles exist.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String title(LiteratureActivity activity) {
        return ((TextView) activity.findViewById(R.id.textView)).getText().toString();
    }

    /**
     * Clicks the toolbar icon and returns the menu of the popup it opened.
     */
    private static Menu popup(LiteratureActivity activity, int icon) {
        activity.findViewById(icon).performClick();
        PopupMenu popupMenu = ShadowPopupMenu.getLatestPopupMenu();
        return popupMenu.getMenu();
    }

    @Test
    public void sectionShowsItsHeadings() {
        assertEquals("Rod types", ((TextView) open(1).findViewById(R.id.tVTitle1)).getText().toString());
    }

    @Test
    public void fishBookShowsAFishAndGoesBack() {
        LiteratureActivity activity = open(0);
        ListView listView = activity.findViewById(R.id.listView);
        FishParameters fish = new FishParameters(activity);
        // Column 1 of the sorted table holds, as a string, the index of the fish that sorts first
        // by name.
        int first = Integer.parseInt(fish.sortFishByName()[0][1]);
        TextView name = listView.getChildAt(0).findViewById(R.id.textViewItem1);
        assertTrue(name.getText().toString().contains(fish.name(first)));

        // Tapping a row swaps the list for the article's scroll view and puts the fish name in the
        // title.
        listView.getChildAt(0).findViewById(R.id.relativeLayout).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.scrollView).getVisibility());
        assertEquals(fish.name(first), title(activity));
        assertEquals(fish.fishLiterature()[first][0], ((TextView) activity.findViewById(R.id.tV1)).getText().toString());

        // Back closes the article rather than the activity, restoring the list and the section
        // title.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(View.VISIBLE, listView.getVisibility());
        assertEquals(activity.getString(R.string.activityFishBook), title(activity));
    }

    @Test
    public void knotsHaveThreeTabsAndShowAPicture() {
        LiteratureActivity activity = open(8);
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(activity.getString(R.string.knotForLoop), pager.getAdapter().getPageTitle(2));
        // Number of knots expected on each of the three tabs.
        int[] counts = {21, 13, 9};
        for (int tab = 0; tab < 3; tab++) {
            // false switches without smooth scrolling; the idle then lets the new page's list lay
            // out.
            pager.setCurrentItem(tab, false);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(counts[tab], visibleList(pager).getAdapter().getItemCount());
        }
        pager.setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idle();
        View row = visibleList(pager).getChildAt(0);
        row.findViewById(R.id.relativeLayout).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.scrollView).getVisibility());
        // The pager is hidden with INVISIBLE, not GONE, while a knot is shown.
        assertEquals(View.INVISIBLE, pager.getVisibility());
        assertEquals("Berkley braid knot", title(activity));
    }

    /** The knot list of the page the pager shows now. */
    private static RecyclerView visibleList(ViewPager pager) {
        // The pager keeps neighbouring pages as children too; the page on screen is the one whose
        // left edge matches the pager's scroll offset.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child instanceof RecyclerView && child.getLeft() - pager.getScrollX() == 0) return (RecyclerView) child;
        }
        throw new AssertionError("no list on screen");
    }

    @Test
    public void readingSettingsChangeTheText() {
        LiteratureActivity activity = open(3);
        TextView text = activity.findViewById(R.id.tV1);
        float size = text.getTextSize(), spacing = text.getLineSpacingMultiplier();
        int colour = text.getCurrentTextColor();

        Menu menu = popup(activity, R.id.imageView1);
        menu.performIdentifierAction(R.id.iPlusTextSize, 0);
        menu.performIdentifierAction(R.id.iPlusLineSpacing, 0);
        menu.performIdentifierAction(R.id.iMinusContrast, 0);
        assertTrue(text.getTextSize() > size);
        assertTrue(text.getLineSpacingMultiplier() > spacing);
        // The lowest byte of the ARGB colour, the blue channel, must drop after lowering the
        // contrast.
        assertTrue((text.getCurrentTextColor() & 0xff) < (colour & 0xff));
    }

    @Test
    public void blackBackgroundContentsAndDoubleTap() {
        LiteratureActivity activity = open(7);
        ScrollView scrollView = activity.findViewById(R.id.scrollView);
        activity.findViewById(R.id.imageView2).performClick();
        // An opaque black background.
        assertEquals(0xff000000, ((ColorDrawable) scrollView.getBackground()).getColor());

        Menu contents = popup(activity, R.id.imageView3);
        // The item at position 2 is titled "Size", and id 2 scrolls to the second title.
        assertEquals("Size", contents.getItem(2).getTitle().toString());
        contents.performIdentifierAction(2, 0);
        assertEquals(activity.findViewById(R.id.tVTitle2).getTop(), scrollView.getScrollY());

        View page = activity.findViewById(R.id.linearLayout);
        // Two quick clicks count as a double tap and hide the bar that holds the action bar's
        // custom view; another double tap shows it again.
        page.performClick();
        page.performClick();
        assertEquals(View.GONE, ((View) activity.getSupportActionBar().getCustomView().getParent()).getVisibility());
        page.performClick();
        page.performClick();
        assertEquals(View.VISIBLE, ((View) activity.getSupportActionBar().getCustomView().getParent()).getVisibility());
    }
}
