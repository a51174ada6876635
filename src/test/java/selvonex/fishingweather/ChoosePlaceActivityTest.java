/*
 * Opens the place picker as the main screen does and reaches its map through getMapAsync. One test
 * sends a down and an up touch at one screen point and expects the activity to finish with
 * RESULT_OK, returning that point's latitude and longitude joined by a comma under
 * intent_choose_place. The other chooses item0 from the map-type popup and expects a normal map
 * and 1 stored as the saved map type.
 */
package selvonex.fishingweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import selvonex.fishingweather.specialUtils.StorageManager;

@RunWith(RobolectricTestRunner.class)
public class ChoosePlaceActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ChoosePlaceActivity activity;
    private GoogleMap map;

    // The main screen opens the place picker with par "0" and waits for request 101.
    private View open() {
        activity = Robolectric.buildActivity(ChoosePlaceActivity.class,
                new Intent(app, ChoosePlaceActivity.class).putExtra("par", "0")).setup().get();
        SupportMapFragment fragment = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map);
        // The callback fills map later; idling the main looper runs it before open returns.
        fragment.getMapAsync(googleMap -> map = googleMap);
        shadowOf(Looper.getMainLooper()).idle();
        return fragment.getView();
    }

    @Test
    public void tappedPlaceIsReturned() {
        View mapView = open();
        long down = SystemClock.uptimeMillis();
        // Down and up at the same point and time make a tap, not a drag.
        mapView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 250, 100, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, 250, 100, 0));
        // The map's own projection gives the coordinates the activity should report for that
        // point.
        LatLng place = map.getProjection().fromScreenLocation(new Point(250, 100));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(place.latitude + "," + place.longitude,
                shadowOf(activity).getResultIntent().getStringExtra("intent_choose_place"));
    }

    @Test
    public void mapTypeIsChosenFromThePopupAndKept() {
        open();
        activity.findViewById(R.id.imageView1).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.item0, 0);
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
        assertEquals(1, new StorageManager(app).loadInt(StorageManager.Keys.maptypeChoosePlace));
    }
}
