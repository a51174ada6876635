/*
 * Runs MapActivity under Robolectric with a map fragment whose GoogleMap the tests read back:
 * camera, map type, markers, polylines, circles and style. The tests drive it through simulated
 * location fixes, raw touch events on the map view, the settings popup and the dialogs that open.
 * Marks, tracks and settings are checked both on the map and in the delimited text they are saved
 * to in storage. Export and import run end to end: the activity's document request is taken from
 * the shadow, the shadow content resolver backs a content URI with a temporary file, and a
 * RESULT_OK is handed back as if a user had picked that file.
 */
package selvonex.fishingweather;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import selvonex.fishingweather.specialUtils.StorageManager;
import selvonex.fishingweather.specialUtils.StorageManager.Keys;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shares the application with the activity, so keys saved here before open() are the ones the
     * activity loads.
     */
    private final StorageManager storage = new StorageManager(app);
    private MapActivity activity;
    /**
     * Filled by the getMapAsync callback in open(); the tests read it only after open() has
     * returned.
     */
    private GoogleMap map;
    /**
     * The fragment's view, which receives the raw touch events of tap, longPress and the camera
     * test.
     */
    private View mapView;

    // The main screen's menu opens the map with its place's coordinates as text extras.
    private void open() {
        // Granted before setup so the activity can ask for fixes from its start.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        activity = Robolectric.buildActivity(MapActivity.class, new Intent(app, MapActivity.class)
                .putExtra("lat", "55.75").putExtra("lon", "37.62")).setup().get();
        SupportMapFragment fragment = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map);
        fragment.getMapAsync(googleMap -> map = googleMap);
        idle();
        mapView = fragment.getView();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void fix(double latitude, double longitude, float bearing) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setBearing(bearing);
        location.setTime(System.currentTimeMillis());
        // Hands the fix to the activity's location listeners; the idle then lets any work they
        // posted run.
        shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(location);
        idle();
    }

    private Point at(double latitude, double longitude) {
        // Uses the current camera's projection, so the point is right even after the camera has
        // moved.
        return map.getProjection().toScreenLocation(new LatLng(latitude, longitude));
    }

    private void touch(int action, Point point, long down) {
        // Every event of one gesture shares the same down time, and its event time is the current
        // uptime.
        mapView.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, point.x, point.y, 0));
    }

    private void tap(Point point) {
        // Advancing the clock by a second first keeps this tap apart in time from any earlier tap
        // or gesture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, point, down);
        touch(MotionEvent.ACTION_UP, point, down);
        idle();
    }

    // A long press that ends at "to": a drag when it starts on a draggable marker.
    private void longPress(Point from, Point to) {
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, from, down);
        // Holding the press for a second is longer than the system long-press timeout, so the
        // gesture counts as a long press before it moves.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(MotionEvent.ACTION_MOVE, to, down);
        touch(MotionEvent.ACTION_UP, to, down);
        idle();
    }

    private void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    private Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void menu(int item) {
        click(activity.getWindow().getDecorView(), R.id.imageView1);
        // performIdentifierAction runs an item by its id, not by its position in the popup.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
        idle();
    }

    private View row(int position) {
        // Reads the list inside the latest dialog; position counts the children shown, from the
        // top.
        ListView list = dialog().findViewById(R.id.listView);
        return list.getChildAt(position);
    }

    private String toast() {
        // The toast is built with its own layout, so its text is read from that layout's text
        // view.
        return text(ShadowToast.getLatestToast().getView(), R.id.toastText);
    }

    @Test
    public void opensAtThePlaceOfTheMainScreen() {
        open();
        assertEquals(55.75, map.getCameraPosition().target.latitude, 0);
        assertEquals(37.62, map.getCameraPosition().target.longitude, 0);
        // The map opens at zoom 8 on the given place, as a hybrid map.
        assertEquals(8, map.getCameraPosition().zoom, 0);
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        // The status text waits for a first fix, then shows the speed; a fix with no speed gives 0
        // km/h.
        assertEquals("Wait\u2026", text(activity.getWindow().getDecorView(), R.id.textView));
        fix(55.70, 37.60, 0);
        assertEquals("0 km/h", text(activity.getWindow().getDecorView(), R.id.textView));
    }

    @Test
    public void markIsCreatedShownEditedMovedListedAndDeleted() {
        open();
        Point point = new Point(100, 100);
        // A long press on empty map with no movement asks for a new mark.
        longPress(point, point);
        ((EditText) dialog().findViewById(R.id.editText_name)).setText("Pier");
        click(dialog().getWindow().getDecorView(), R.id.i2);
        click(dialog().getWindow().getDecorView(), R.id.b_ok);
        // Marks are stored as ','-separated fields: split on ',', ",55.7,37.6,1%%0" gives "",
        // 55.7, 37.6 and "1%%0", so latitude and longitude sit at indexes 1 and 2.
        assertTrue(storage.load(Keys.markers_uni).endsWith(",2%%0"));

        // A tap on the mark opens its info dialog, and editing it rewrites the info key, whose
        // fields are joined by "%,%" with the name third.
        tap(point);
        assertEquals("Pier", text(dialog().getWindow().getDecorView(), R.id.textView));
        click(dialog().getWindow().getDecorView(), R.id.b_edit);
        assertEquals("Edit mark", text(dialog().getWindow().getDecorView(), R.id.tV));
        ((EditText) dialog().findViewById(R.id.editText_name)).setText("Bay");
        click(dialog().getWindow().getDecorView(), R.id.b_ok);
        assertTrue(storage.load(Keys.markers_uni_info).startsWith("%,%0%,%Bay%,%"));

        Point to = new Point(200, 250);
        // A long press that starts on the mark drags it. The stored position must equal the map
        // position under the drop point, to within 1e-6.
        longPress(point, to);
        LatLng moved = map.getProjection().fromScreenLocation(to);
        String[] mark = storage.load(Keys.markers_uni).split(",");
        assertEquals(moved.latitude, Double.parseDouble(mark[1]), 1e-6);
        assertEquals(moved.longitude, Double.parseDouble(mark[2]), 1e-6);

        menu(R.id.itemMarks);
        assertEquals("Bay", text(row(0), R.id.t0));
        // Long-pressing a listed mark asks to delete it; confirming empties the stored marks and
        // the map.
        row(0).findViewById(R.id.relativeLayout).performLongClick();
        idle();
        click(dialog().getWindow().getDecorView(), R.id.bYes);
        assertEquals("", storage.load(Keys.markers_uni));
        assertTrue(map.markers.isEmpty());
    }

    @Test
    public void trackIsRecordedSavedShownHiddenListedAndDeleted() {
        open();
        fix(55.70, 37.60, 0);
        click(activity.getWindow().getDecorView(), R.id.button_track);
        // 121 fixes follow the first one while recording, each 0.00001 degrees of latitude, about
        // 1.1 m, further north.
        for (int i = 1; i <= 121; i++) fix(55.70 + i * 0.00001, 37.60, 0);
        // The recording track's start marker only tells that the track is still recording.
        tap(at(55.70001, 37.60));
        assertEquals("This track is still being recorded", toast());

        click(activity.getWindow().getDecorView(), R.id.button_track);
        ((EditText) dialog().findViewById(R.id.et1)).setText("Evening");
        // The keyboard of the name dialog opens and closes: the window shrinks and grows again.
        View decor = activity.getWindow().getDecorView();
        int height = decor.getHeight();
        decor.layout(0, 0, decor.getWidth(), height + 200);
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
        decor.layout(0, 0, decor.getWidth(), height);
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
        idle();
        // A track is stored as fields split by ",%,": the flag after ";%;", the name, two more
        // text fields, the line starting with "Way", then a latitude and a longitude per point,
        // giving 5 + 2 × 121 pieces.
        String[] track = storage.load(Keys.track).split(",%,");
        assertEquals(";%;1", track[0]);
        assertEquals("Evening", track[1]);
        assertTrue(track[4].startsWith("Way: 0"));
        assertEquals(5 + 2 * 121, track.length);

        // Once the track is saved, its start marker opens the track dialog instead of the
        // recording toast.
        tap(at(55.70001, 37.60));
        assertEquals("Evening", text(dialog().getWindow().getDecorView(), R.id.textView));
        click(dialog().getWindow().getDecorView(), R.id.buttonVisibility);
        // Hiding the track sets the flag after ";%;" to 0 and removes its line from the map.
        assertTrue(storage.load(Keys.track).startsWith(";%;0,%,Evening"));
        assertTrue(map.polylines.isEmpty());
        click(dialog().getWindow().getDecorView(), R.id.b_close);

        // The track list opens from this button, and deleting a track works as it does for marks.
        click(decor, R.id.imageView3);
        assertEquals("Evening", text(row(0), R.id.t0));
        row(0).findViewById(R.id.relativeLayout).performLongClick();
        idle();
        click(dialog().getWindow().getDecorView(), R.id.bYes);
        assertEquals("", storage.load(Keys.track));
    }

    @Test
    public void aTrackWhoseNameDialogIsClosedBeforeTheKeyboardOpensIsSaved() {
        open();
        fix(55.70, 37.60, 0);
        click(activity.getWindow().getDecorView(), R.id.button_track);
        fix(55.71, 37.60, 0);
        click(activity.getWindow().getDecorView(), R.id.button_track);
        ((EditText) dialog().findViewById(R.id.et1)).setText("Evening");
        // Cancelling the name dialog before any keyboard layout change must still save the track
        // under the typed name.
        dialog().cancel();
        idle();
        assertTrue(storage.load(Keys.track).startsWith(";%;1,%,Evening,%,"));
    }

    @Test
    public void aMarkNamedWithAnAmpersandGoesOutAsKmlAndComesBackFromCoordinatesOnTheirOwnLine() throws Exception {
        storage.save(Keys.markers_uni, ",55.7,37.6,1%%0");
        // An '&' in the name must be escaped for KML to stay valid XML, and import must turn it
        // back into '&'.
        storage.save(Keys.markers_uni_info, "%,%0%,%Pike & perch%,%Deep%,%01.05.25 - 10:00%,%_%,%_");
        open();
        menu(R.id.itemMarks);
        // The mark is attached before export; the attached test below does the same for each
        // export round.
        click(row(0), R.id.buttonAttach);
        click(dialog().getWindow().getDecorView(), R.id.b_ok);
        menu(R.id.itemExport);
        click(dialog().getWindow().getDecorView(), R.id.tV2);
        File file = File.createTempFile("mapData", null);
        // Export asks for a document to create with request code 2, and the URI given back is
        // backed by the temp file.
        pick(Intent.ACTION_CREATE_DOCUMENT, 2).registerOutputStreamSupplier(uri(1), () -> writing(file));
        returnPick(uri(1));
        // Other apps' KML often puts the coordinates on a line of their own.
        String kml = Files.readString(file.toPath());
        Files.writeString(file.toPath(), kml.replace("<coordinates>", "<coordinates>\n  ").replace("</coordinates>", "\n</coordinates>"));

        // Storage is emptied so that whatever appears after import can only have come from the
        // file.
        storage.save(Keys.markers_uni, "");
        storage.save(Keys.markers_uni_info, "");
        menu(R.id.itemImport);
        click(dialog().getWindow().getDecorView(), R.id.tV2);
        pick(Intent.ACTION_OPEN_DOCUMENT, 5).registerInputStreamSupplier(uri(1), () -> reading(file));
        returnPick(uri(1));
        assertEquals("Marks and tracks loaded", toast());
        // The imported mark keeps its position; only the start is compared, because the part after
        // "%%" may differ.
        assertTrue(storage.load(Keys.markers_uni).startsWith(",55.7,37.6,1%%"));
        assertTrue(storage.load(Keys.markers_uni_info).contains("%,%Pike & perch%,%Deep%,%"));
    }

    @Test
    public void attachedMarksAndTracksGoOutAsTxtKmlAndGpxAndComeBack() throws Exception {
        storage.save(Keys.markers_uni, ",55.7,37.6,1%%0");
        storage.save(Keys.markers_uni_info, "%,%0%,%Pier%,%Deep%,%01.05.25 - 10:00%,%_%,%_");
        storage.save(Keys.track, ";%;1,%,Evening,%,Date: 01.05.25,%,Time: 10:00:00 - 11:00:00,%,Way: 1.20,%,55.7,%,37.6,%,55.71,%,37.61");
        open();
        // The TXT, KML and GPX choices in that order, as the asserts on the three files show.
        int[] formats = {R.id.tV1, R.id.tV2, R.id.tV3};
        File[] files = new File[3];
        for (int i = 0; i < 3; i++) {
            // Both the mark and the track are attached again at the start of every export round.
            menu(R.id.itemMarks);
            click(row(0), R.id.buttonAttach);
            click(dialog().getWindow().getDecorView(), R.id.b_ok);
            click(activity.getWindow().getDecorView(), R.id.imageView3);
            click(row(0), R.id.buttonAttach);
            click(dialog().getWindow().getDecorView(), R.id.b_ok);
            menu(R.id.itemExport);
            click(dialog().getWindow().getDecorView(), formats[i]);
            files[i] = File.createTempFile("mapData", null);
            File file = files[i];
            // Export uses request codes 1, 2 and 3 for TXT, KML and GPX, and import uses 4, 5 and
            // 6.
            pick(Intent.ACTION_CREATE_DOCUMENT, i + 1).registerOutputStreamSupplier(uri(i), () -> writing(file));
            returnPick(uri(i));
        }
        assertTrue(Files.readString(files[0].toPath()).startsWith("%%%%%markers_uni%%%%%,55.7,37.6,1%%"));
        assertTrue(Files.readString(files[1].toPath()).contains("<name>Pier</name>"));
        assertTrue(Files.readString(files[2].toPath()).contains("<trkpt lat=\"55.71\" lon=\"37.61\">"));

        storage.save(Keys.markers_uni, "");
        storage.save(Keys.markers_uni_info, "");
        storage.save(Keys.track, "");
        for (int i = 0; i < 3; i++) {
            menu(R.id.itemImport);
            click(dialog().getWindow().getDecorView(), formats[i]);
            File file = files[i];
            pick(Intent.ACTION_OPEN_DOCUMENT, i + 4).registerInputStreamSupplier(uri(i), () -> reading(file));
            returnPick(uri(i));
            assertEquals("Marks and tracks loaded", toast());
        }
        // Each import adds one mark of three fields, so splitting on ',' gives the leading empty
        // piece plus 3 × 3.
        assertEquals(1 + 3 * 3, storage.load(Keys.markers_uni).split(",").length);
        // With limit -1, splitting keeps trailing pieces, so the piece count minus one counts the
        // copies: three.
        assertEquals(3, storage.load(Keys.markers_uni_info).split("%,%Pier%,%Deep%,%", -1).length - 1);
        String[] tracks = storage.load(Keys.track).split(";%;");
        // Splitting on ";%;" leaves an empty piece before the first track, so three tracks give
        // four pieces.
        assertEquals(4, tracks.length);
        for (int i = 1; i < 4; i++) assertTrue(tracks[i].startsWith("1,%,Evening,%,") && tracks[i].endsWith(",%,55.71,%,37.61"));
        // Each of the three imported tracks is drawn as one polyline.
        assertEquals(3, map.polylines.size());
    }

    /**
     * The latest document request, kept so that returnPick can answer it.
     */
    private ShadowActivity.IntentForResult picked;

    private org.robolectric.shadows.ShadowContentResolver pick(String action, int requestCode) {
        // Takes the next request the activity started for a result; its action and request code
        // must match.
        picked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(action, picked.intent.getAction());
        assertEquals(requestCode, picked.requestCode);
        return shadowOf(activity.getContentResolver());
    }

    private static FileOutputStream writing(File file) {
        try {
            // Wrapping the checked exception lets the method serve as a stream supplier lambda.
            return new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    private static FileInputStream reading(File file) {
        try {
            return new FileInputStream(file);
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    private Uri uri(int i) {
        return Uri.parse("content://documents/mapData" + i);
    }

    private void returnPick(Uri uri) {
        // Delivers RESULT_OK with the URI as its data, as a document picker would.
        shadowOf(activity).receiveResult(picked.intent, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
    }

    @Test
    public void mapTypeAndNightModeAreChosenAndKept() {
        open();
        // The satellite choice is stored as 2 under maptype.
        menu(R.id.item1);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        assertEquals(2, storage.loadInt(Keys.maptype));
        // Night mode switches to the normal map type with a JSON style and a black action bar, and
        // stores 1.
        menu(R.id.itemNight);
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
        assertTrue(map.style.json.contains("geometry"));
        assertEquals(activity.getColor(R.color.black),
                ((ColorDrawable) activity.findViewById(R.id.relativeLayout_actionbar).getBackground()).getColor());
        assertEquals(1, storage.loadInt(Keys.nightMode));
    }

    @Test
    public void settingsShowTheStoredMapTypeCheckedBesideTheMeasuring() {
        storage.save(Keys.maptype, 2);
        open();
        click(activity.getWindow().getDecorView(), R.id.imageView1);
        Menu popup = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        // A stored map type of 2 opens the popup with that choice checked, and the first measuring
        // option checked beside it.
        assertTrue(popup.findItem(R.id.item1).isChecked());
        assertTrue(popup.findItem(R.id.itemMeasuring0).isChecked());
    }

    @Test
    public void measuringCirclesFollowTheFixAndRulersAddUp() {
        open();
        // In the first measuring mode a fix draws 11 circles: the one at index 10 is centred on
        // the fix and shown, while the one at index 0 stays hidden.
        menu(R.id.itemMeasuring1);
        fix(55.70, 37.60, 0);
        assertEquals(11, map.circles.size());
        assertEquals(55.70, map.circles.get(10).getCenter().latitude, 0);
        assertFalse(map.circles.get(0).isVisible());
        assertTrue(map.circles.get(10).isVisible());

        // The second mode removes the circles. Two long presses on empty map then each add a text
        // mark, joined by one ruler line, with no dialog opened.
        menu(R.id.itemMeasuring2);
        assertTrue(map.circles.isEmpty());
        longPress(new Point(100, 100), new Point(100, 100));
        longPress(new Point(100, 300), new Point(100, 300));
        assertEquals(2, map.markers.stream().filter(m -> m.getTitle().equals("circleTextMark")).count());
        assertEquals(1, map.polylines.size());
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertEquals(2, storage.loadInt(Keys.measuringCircles));
    }

    @Test
    public void lineWidthAndColourApplyAndTheRedrawnLineStillBreaks() {
        // Two points on one latitude; their middle longitude, (37.37 + 37.87) / 2 = 37.62, is
        // where the tap below lands on the line.
        storage.save(Keys.markers, ",55.75,37.37,55.75,37.87");
        open();
        menu(R.id.itemLines);
        click(dialog().getWindow().getDecorView(), R.id.bWidthRight1);
        click(dialog().getWindow().getDecorView(), R.id.bColorRight1);
        // The line settings are stored as six values joined by "::".
        assertEquals("5::1::5::1::2::5", storage.load(Keys.map_settings1));
        click(dialog().getWindow().getDecorView(), R.id.b_ok);
        assertEquals(activity.getColor(R.color.map_track), map.polylines.get(0).getColor());

        // A tap on the line asks whether to break it there; confirming stores the break and leaves
        // no polyline drawn.
        tap(at(55.75, 37.62));
        assertEquals("Break the line here?", text(dialog().getWindow().getDecorView(), R.id.tV));
        click(dialog().getWindow().getDecorView(), R.id.bYes);
        assertEquals(",3", storage.load(Keys.markers_stop));
        assertTrue(map.polylines.isEmpty());
    }

    @Test
    public void cameraFollowsTheFixUntilMovedByHandAndTurnsWithTravel() {
        open();
        fix(55.70, 37.60, 0);
        // The first fix sets zoom 16.5, and later fixes move the camera onto them.
        assertEquals(16.5, map.getCameraPosition().zoom, 0);
        fix(55.701, 37.60, 0);
        assertEquals(55.701, map.getCameraPosition().target.latitude, 0);

        // A drag by hand stops the camera from following: the next fix leaves it in place until
        // imageView2 centres it on the fix again.
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, new Point(160, 150), down);
        touch(MotionEvent.ACTION_MOVE, new Point(160, 250), down);
        touch(MotionEvent.ACTION_UP, new Point(160, 250), down);
        fix(55.702, 37.60, 0);
        assertNotEquals(55.702, map.getCameraPosition().target.latitude, 0);
        click(activity.getWindow().getDecorView(), R.id.imageView2);
        assertEquals(55.702, map.getCameraPosition().target.latitude, 0);

        // With the camera button on, the camera also turns to the fix's bearing, 90 here.
        click(activity.getWindow().getDecorView(), R.id.button_camera);
        fix(55.703, 37.60, 90);
        assertEquals(55.703, map.getCameraPosition().target.latitude, 0);
        assertEquals(90, map.getCameraPosition().bearing, 0);
    }
}
