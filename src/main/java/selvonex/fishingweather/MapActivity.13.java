package selvonex.fishingweather;
import android.graphics.drawable.BitmapDrawable;
import androidx.appcompat.app.AppCompatActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Dot;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import selvonex.fishingweather.specialUtils.StorageManager;
import selvonex.fishingweather.utils.Converter;
import selvonex.fishingweather.utils.Size;
import selvonex.fishingweather.utils.Units;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MapActivity extends AppCompatActivity implements OnMapReadyCallback, GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraMoveListener {

    private double longitudeGps = 0;
    private double latitudeGps = 0;
    private int[] colorAndThiknessDrawing;
    private int trackDirectionDrawRate;
    private Polyline trackCurrentPolyline;
    private String trackCurrentDataSave = "";
    private Marker trackCurrentStartPoint;
    private final String[] iconName = {"map_fish", "map_bobber", "map_hook", "map_grass", "map_rock", "map_attention", "map_anchor", "map_camp", "map_mushroom", "map_hole", "map_ship"};
    private int trackSeconds = 0;
    private ArrayList<Marker> markersArrayList = new ArrayList<>(),
            markersUniArrayList = new ArrayList<>(),
            trackCurrentArrowArrayList = new ArrayList<>();
    private ArrayList<Polyline> markersLineArrayList = new ArrayList<>(),
            trackCurrent2MinArrayList = new ArrayList<>();

    private final ArrayList<Marker> circleTextMarkers = new ArrayList<>();
    private final ArrayList<Circle> circleList = new ArrayList<>();
    private float[] circleDistancesInt;
    private final String[] circleDistances = new String[11];
    private final ArrayList<Polyline> measuringRulerPolylines = new ArrayList<>();
    private final ArrayList<Marker> measuringRulerMarks = new ArrayList<>();
    private int[] lineColors;
    private Size size;
    private StorageManager storageManager;
    private Units units;
    private Converter converter;
    private DrawAndResizeElements drawAndResizeElements;
    private GoogleMap mMap;

    private class DrawMarksAndTraks {

        /**
         * Stored markers are drawn only if the markers key exists; otherwise the map is left
         * untouched.
         */
        void drawMarks() {
            if (storageManager.contains(StorageManager.Keys.markers)) {
                // The gap and dash lengths scale with line thickness and screen density, so the
                // dashes keep their proportions on any display.
                List<PatternItem> pattern = Arrays.asList(new PatternItem[]{
                        new Gap(colorAndThiknessDrawing[0] * 1.5f * size.pixelDensity),
                        new Dash(colorAndThiknessDrawing[0] * 1.5f * size.pixelDensity)});
                // The markers_stop entries are compared with marker indices below. They are read
                // in order, so they must be stored in ascending order.
                String[] stops = storageManager.load(StorageManager.Keys.markers_stop).split(",");
                String[] marks = storageManager.load(StorageManager.Keys.markers).split(",");
                int stopIndex = 1;
                int lineIndex = 0;
                // marks holds latitude/longitude pairs starting at index 1
                for (int i = 1; i < marks.length - 1; i += 2) {
                    // A thickness of 0 hides the point markers. Segments are still added, but with
                    // width 0.
                    if (colorAndThiknessDrawing[0] != 0) {
                        markersArrayList.add(mMap.addMarker(new MarkerOptions()
                                .position(new LatLng(converter.stringToDouble(marks[i]),
                                        converter.stringToDouble(marks[i + 1])))
                                .title(String.valueOf((i + 1) / 2))
                                .anchor(0.5f, 0.5f).draggable(true)
                                .icon(BitmapDescriptorFactory.fromBitmap(new BitmapDrawable(getResources(),
                                        drawAndResizeElements.drawCommonDots()).getBitmap()))));
                    }
                    // Segments begin at the second point (i = 3), which is joined to the point
                    // before it at i - 2 and i - 1.
                    if (i > 2) {
                        // a stop index marks the start of a new line, so no segment joins it to the previous point
                        if (stops.length > stopIndex && converter.stringToInteger(stops[stopIndex]) == i) {
                            // Each stop is used once, so the next comparison checks the following
                            // stop.
                            stopIndex++;
                        } else {
                            PolylineOptions options = new PolylineOptions()
                                    .add(new LatLng(converter.stringToDouble(marks[i - 2]),
                                                    converter.stringToDouble(marks[i - 1])),
                                            new LatLng(converter.stringToDouble(marks[i]),
                                                    converter.stringToDouble(marks[i + 1])))
                                    .width(Math.round(colorAndThiknessDrawing[0] * size.pixelDensity))
                                    .color(lineColors[colorAndThiknessDrawing[1]])
                                    .pattern(pattern);
                            markersLineArrayList.add(mMap.addPolyline(options));
                            // lineIndex counts only segments actually added, so it stays equal to
                            // the last list position even when stops skip a segment.
                            markersLineArrayList.get(lineIndex).setClickable(true);
                            lineIndex++;
                        }
                    }
                }
            }
        }

        /**
         * The data field is "icon" or "icon%%id". The icon number is 1-based, and the id links to
         * a text record in markers_uni_info.
         */
        void drawUniMark(String latitude, String longitude, String data) {
            LatLng position = new LatLng(converter.stringToDouble(latitude), converter.stringToDouble(longitude));
            String[] dataParts = data.split("%%");
            // Without an id, the plain icon is drawn and no info lookup is done.
            if (dataParts.length < 2) {
                markersUniArrayList.add(mMap.addMarker(new MarkerOptions()
                        .position(position).title("a0").draggable(true)
                        .icon(BitmapDescriptorFactory.fromBitmap(drawAndResizeElements.resizeMapIcons(
                                iconName[converter.stringToInteger(dataParts[0]) - 1])))));
                return;
            }
            String[] info = storageManager.load(StorageManager.Keys.markers_uni_info).split("%,%");
            String text = "";
            // info records are 6 entries long: id first, then the text
            for (int i = 1; i < info.length; i += 6) {
                if (converter.stringToInteger(info[i]) == converter.stringToInteger(dataParts[1])) {
                    text = info[i + 1];
                    break;
                }
            }
            // A labelled icon is drawn only when matching non-empty text was found.
            if (!text.isEmpty()) {
                markersUniArrayList.add(mMap.addMarker(new MarkerOptions()
                        .position(position).title("a0").draggable(true)
                        .icon(BitmapDescriptorFactory.fromBitmap(drawAndResizeElements.writeTextOnDrawableMark(
                                iconName_int[converter.stringToInteger(dataParts[0]) - 1], text).getBitmap()))));
                return;
            }
            markersUniArrayList.add(mMap.addMarker(new MarkerOptions()
                    .position(position).title("a0").draggable(true)
                    .icon(BitmapDescriptorFactory.fromBitmap(drawAndResizeElements.resizeMapIcons(
                            iconName[converter.stringToInteger(dataParts[0]) - 1])))));
        }

        void drawRecordingTrack() {
            try {
                // Pending points are first appended to the stored track, so the redraw below
                // includes them and nothing is lost when the buffer is cleared.
                storageManager.save(StorageManager.Keys.temporarilyTrackWayData,
                        storageManager.load(StorageManager.Keys.temporarilyTrackWayData) + trackCurrentDataSave);
                if (storageManager.contains(StorageManager.Keys.temporarilyTrackWayData)
                        && !storageManager.load(StorageManager.Keys.temporarilyTrackWayData).isEmpty()) {
                    // The seconds counter and the pending buffer restart together once their data
                    // is stored.
                    trackSeconds = 0;
                    trackCurrentDataSave = "";
                    // All earlier track overlays are removed before the redraw. Otherwise each
                    // refresh would stack a second copy on the map.
                    for (int i = 0; i < trackCurrent2MinArrayList.size(); i++) {
                        if (trackCurrent2MinArrayList.get(i) != null) {
                            trackCurrent2MinArrayList.get(i).remove();
                        }
                    }
                    trackCurrent2MinArrayList = new ArrayList<>();
                    if (trackCurrentPolyline != null) {
                        trackCurrentPolyline.remove();
                    }
                    if (trackCurrentStartPoint != null) {
                        trackCurrentStartPoint.remove();
                    }
                    for (int i = 0; i < trackCurrentArrowArrayList.size(); i++) {
                        if (trackCurrentArrowArrayList.get(i) != null) {
                            trackCurrentArrowArrayList.get(i).remove();
                        }
                    }
                    trackCurrentArrowArrayList = new ArrayList<>();
                    // The track is split on ",%,". Latitude/longitude pairs start at index 1, and
                    // the final element is not read as a point.
                    String[] trackData = storageManager.load(StorageManager.Keys.temporarilyTrackWayData)
                            .split(",%,");
                    int length = trackData.length;
                    int lastIndex = length - 1;
                    PolylineOptions options = new PolylineOptions();
                    options.width(Math.round(colorAndThiknessDrawing[2] * size.pixelDensity))
                            .color(lineColors[colorAndThiknessDrawing[3]])
                            .jointType(2);
                    for (int i = 1; i < lastIndex; i += 2) {
                        options.add(new LatLng(converter.stringToDouble(trackData[i]),
                                converter.stringToDouble(trackData[i + 1])));
                    }
                    trackCurrentPolyline = mMap.addPolyline(options);
                    // The "A" start marker needs at least one full pair (lastIndex > 2) and a
                    // visible track thickness.
                    if (lastIndex > 2 && colorAndThiknessDrawing[2] != 0) {
                        trackCurrentStartPoint = drawAndResizeElements.drawStartAndEndPointsOnTrack(mMap,
                                new LatLng(converter.stringToDouble(trackData[1]),
                                        converter.stringToDouble(trackData[2])),
                                lineColors[colorAndThiknessDrawing[3]], "A");
                    }
                    // A rate of 0 turns direction arrows off. Otherwise an arrow is placed where
                    // (i + 1) is a multiple of the rate. For example, rate 10 gives arrows at i =
                    // 9, 19, 29. Each arrow points from point i toward the next pair.
                    if (trackDirectionDrawRate != 0 && colorAndThiknessDrawing[2] != 0) {
                        for (int i = 1; i < length - 3; i += 2) {
                            if ((i + 1) % trackDirectionDrawRate == 0) {
                                trackCurrentArrowArrayList.add(drawAndResizeElements.drawArrowHeadOnTrack(mMap,
                                        new LatLng(converter.stringToDouble(trackData[i]),
                                                converter.stringToDouble(trackData[i + 1])),
                                        new LatLng(converter.stringToDouble(trackData[i + 2]),
                                                converter.stringToDouble(trackData[i + 3])),
                                        lineColors[colorAndThiknessDrawing[3]]));
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Malformed stored data only drops this redraw; the error is logged rather than
                // thrown.
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, "errorCatch", e);
            }
        }

        void drawCircles() {
            // Once a full set of circles exists, it is removed before the new set is added.
            // Otherwise repeated calls would duplicate the rings and their labels.
            if (circleList.size() > circleDistancesInt.length - 1) {
                for (int i = 0; i < circleDistancesInt.length; i++) {
                    circleList.get(i).remove();
                    circleTextMarkers.get(i).remove();
                }
                circleList.clear();
                circleTextMarkers.clear();
            }
            for (int i = 0; i < circleDistancesInt.length; i++) {
                circleList.add(mMap.addCircle(new CircleOptions()
                        .center(new LatLng(latitudeGps, longitudeGps))
                        .radius(circleDistancesInt[i])
                        .strokeWidth(colorAndThiknessDrawing[4] * size.pixelDensity)
                        .strokeColor(lineColors[colorAndThiknessDrawing[5]])));
                // radius in metres converted to degrees of latitude
                double offset = circleDistancesInt[i] / 111111.111;
                circleTextMarkers.add(mMap.addMarker(new MarkerOptions()
                        .position(new LatLng(latitudeGps - offset, longitudeGps))
                        .title("circleTextMark").draggable(false)
                        .icon(BitmapDescriptorFactory.fromBitmap(drawAndResizeElements.drawCirclesText(circleDistances[i])
                                .getBitmap()))));
                // circles too small for the current zoom are hidden
                if (mMap.getCameraPosition().zoom <= 22.5 - Math.log(circleDistancesInt[i]) / Math.log(2.0)) {
                    circleList.get(i).setVisible(false);
                    circleTextMarkers.get(i).setVisible(false);
                }
            }
        }

        /**
         * This uses the same zoom threshold as drawCircles. It expects circleList and
         * circleTextMarkers to hold one entry per distance, in the same order.
         */
        void updateCircles() {
            for (int i = 0; i < circleDistancesInt.length; i++) {
                if (mMap.getCameraPosition().zoom > 22.5 - Math.log(circleDistancesInt[i]) / Math.log(2.0)) {
                    double bearing = mMap.getCameraPosition().bearing;
                    double offset = circleDistancesInt[i] / 111111.111;
                    circleList.get(i).setCenter(new LatLng(latitudeGps, longitudeGps));
                    // keep the label at the bottom of the circle relative to the camera bearing
                    circleTextMarkers.get(i).setPosition(new LatLng(
                            latitudeGps - Math.cos(Math.toRadians(bearing)) * offset,
                            longitudeGps - offset * 2.0 * Math.sin(Math.toRadians(bearing))));
                    circleList.get(i).setVisible(true);
                    circleTextMarkers.get(i).setVisible(true);
                } else {
                    circleList.get(i).setVisible(false);
                    circleTextMarkers.get(i).setVisible(false);
                }
            }
        }

        /**
         * The target becomes the next ruler mark. The first mark gets an empty label, and each
         * later mark shows the summed distance.
         */
        void drawAndSetRulers(LatLng target) {
            String formatDistance;
            if (!measuringRulerMarks.isEmpty()) {
                double distance = 0.0;
                for (int i = 0; i < measuringRulerMarks.size(); i++) {
                    LatLng from = measuringRulerMarks.get(i).getPosition();
                    LatLng to = i == measuringRulerMarks.size() - 1
                            ? target : measuringRulerMarks.get(i + 1).getPosition();
                    distance += calculateDistanceBetweenTwoPoints(from.latitude, from.longitude,
                            to.latitude, to.longitude);
                }
                formatDistance = units.getFormatDistance(distance);
                List<PatternItem> pattern = Arrays.asList(new PatternItem[]{
                        new Gap((colorAndThiknessDrawing[4] + 4) * size.pixelDensity), new Dot()});
                // The new segment runs from the previous last mark to the target. It is added
                // before the target mark, so there is always one segment fewer than marks.
                PolylineOptions options = new PolylineOptions()
                        .add(measuringRulerMarks.get(measuringRulerMarks.size() - 1).getPosition(), target)
                        .width(Math.round((colorAndThiknessDrawing[4] * 4 + 16) * size.pixelDensity / 6.0f))
                        .color(lineColors[colorAndThiknessDrawing[5]]).pattern(pattern);
                measuringRulerPolylines.add(mMap.addPolyline(options));
            } else {
                formatDistance = "";
            }
            measuringRulerMarks.add(mMap.addMarker(new MarkerOptions().position(target)
                    .title("circleTextMark").anchor(0.5f, 0.5f).draggable(false)
                    .icon(BitmapDescriptorFactory.fromBitmap(drawAndResizeElements.drawMeasuringMark(formatDistance)
                            .getBitmap()))));
        }

        /** Redraws the ruler marks and segments, each mark showing the total distance up to it. */
        void drawOnlyRulers() {
            if (!measuringRulerMarks.isEmpty()) {
                // Every mark is replaced in place with a new map marker, so the list keeps its
                // order and size. The first mark always carries an empty label.
                measuringRulerMarks.set(0, mMap.addMarker(new MarkerOptions()
                        .position(new LatLng(measuringRulerMarks.get(0).getPosition().latitude,
                                measuringRulerMarks.get(0).getPosition().longitude))
                        .title("circleTextMark").anchor(0.5f, 0.5f).draggable(false)
                        .icon(BitmapDescriptorFactory.fromBitmap(drawAndResizeElements.drawMeasuringMark("")
                                .getBitmap()))));
                for (int i = 1; i < measuringRulerMarks.size(); i++) {
                    double distance = 0.0;
                    // The distance for mark i is summed from the start through every earlier
                    // segment, so each label shows the running total.
                    for (int j = 1; j <= i; j++) {
                        distance += calculateDistanceBetweenTwoPoints(
                                measuringRulerMarks.get(j - 1).getPosition().latitude,
                                measuringRulerMarks.get(j - 1).getPosition().longitude,
                                measuringRulerMarks.get(j).getPosition().latitude,
                                measuringRulerMarks.get(j).getPosition().longitude);
                    }
                    String formatDistance = units.getFormatDistance(distance);
                    List<PatternItem> pattern = Arrays.asList(new PatternItem[]{
                            new Gap((colorAndThiknessDrawing[4] + 4) * size.pixelDensity), new Dot()});
                    PolylineOptions options = new PolylineOptions()
                            .add(measuringRulerMarks.get(i - 1).getPosition(),
                                    measuringRulerMarks.get(i).getPosition())
                            .width(Math.round((colorAndThiknessDrawing[4] * 4 + 16) * size.pixelDensity / 6.0f))
                            .color(lineColors[colorAndThiknessDrawing[5]])
                            .pattern(pattern);
                    // set(i - 1) replaces an existing entry, so measuringRulerPolylines must
                    // already hold one segment per mark after the first.
                    measuringRulerPolylines.set(i - 1, mMap.addPolyline(options));
                    measuringRulerMarks.set(i, mMap.addMarker(new MarkerOptions()
                            .position(measuringRulerMarks.get(i).getPosition())
                            .title("circleTextMark").anchor(0.5f, 0.5f).draggable(false)
                            .icon(BitmapDescriptorFactory.fromBitmap(drawAndResizeElements.drawMeasuringMark(formatDistance)
                                    .getBitmap()))));
                }
            }
        }
    }
}
