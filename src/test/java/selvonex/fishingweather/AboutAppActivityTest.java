/*
 * Opens the about screen under Robolectric, checks its version and size texts, and checks that the
 * site row and the privacy row each start a view intent for their own page.
 */
package selvonex.fishingweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutAppActivityTest {

    @Test
    public void showsVersionAndSizeAndOpensTheLinks() {
        AboutAppActivity activity = Robolectric.buildActivity(AboutAppActivity.class).setup().get();
        assertTrue(((TextView) activity.findViewById(R.id.tvAppVersion)).getText().toString().contains("9.2"));
        assertTrue(((TextView) activity.findViewById(R.id.tvAppSize)).getText().toString().endsWith(" MB"));

        activity.findViewById(R.id.llSite).performClick();
        // getNextStartedActivity takes the intent off the queue, so the second call sees only the
        // intent started by the privacy row.
        Intent site = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("https://app-site.example", site.getDataString());
        activity.findViewById(R.id.llPrivacy).performClick();
        assertEquals("https://app-site.example/privacy_policy.html", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
