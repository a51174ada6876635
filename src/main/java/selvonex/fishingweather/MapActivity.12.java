package selvonex.fishingweather;

import android.net.Uri;
import android.util.Xml;
import androidx.appcompat.app.AppCompatActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.JointType;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import selvonex.fishingweather.specialUtils.CustomToast;
import selvonex.fishingweather.specialUtils.StorageManager;
import selvonex.fishingweather.utils.Converter;
import selvonex.fishingweather.utils.Size;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xmlpull.v1.XmlPullParser;

public class MapActivity extends AppCompatActivity implements OnMapReadyCallback,
        GoogleMap.OnCameraMoveStartedListener,
        GoogleMap.OnCameraMoveListener {

    private class ExportImportData {

        void saveMapDataGpx(Uri uri) {
            try {
                StringBuilder content = new StringBuilder().append("<gpx version=\"1.0\"><name>MAP_data</name>");
                if (!markersAttachText.isEmpty()) {
                    String[] markers = markersAttachText.split(",");
                    // markersAttachText starts with a leading element, so triples (lat, lon,
                    // "icon%%id") begin at index 1; a trailing partial triple makes markers[i + 2]
                    // throw and the whole save fails.
                    for (int i = 1; i < markers.length; i+=3) {
                        String nTitle = "";
                        String nDescription = "";
                        String nSpecialParameters = "";
                        String[] markerAttachText = markers[i + 2].split("%%");
                        // Only markers carrying an id ("icon%%id") get a title and description;
                        // the info list is a flat run of six fields per marker starting at index
                        // 1: id, title, description and three extra fields.
                        if (markerAttachText.length > 1 && !markersInfoAttachText.isEmpty()) {
                            String[] markersInfo = markersInfoAttachText.split("%,%");
                            for (int ii = 1; ii<markersInfo.length; ii+=6) {
                                if (converter.stringToInteger(markersInfo[ii]) == converter.stringToInteger(markerAttachText[1])) {
                                    nTitle = markersInfo[ii+1];
                                    nDescription = markersInfo[ii+2];
                                    // The three extra fields are kept joined with "%,%" so
                                    // loadMapDataGpx can append them back verbatim into the info
                                    // list.
                                    nSpecialParameters = markersInfo[ii+3] + "%,%" + markersInfo[ii+4] + "%,%" + markersInfo[ii+5];
                                }
                            }
                        }

                        // Values are appended without XML escaping, so a title containing "<" or
                        // "&" yields a file the parser may reject on load.
                        content.append("<wpt lat=\"").append(markers[i]).append("\" lon=\"").append(markers[i + 1]).append("\"><name>").append(nTitle).append("</name><desc>").append(nDescription).append("</desc><specialIcon>").append(markerAttachText[0]).append("</specialIcon><specialParameters>").append(nSpecialParameters).append("</specialParameters></wpt>");
                    }
                }

                if (!tracksAttachText.isEmpty()) {
                    // Tracks are separated by ";%;" with an empty lead element; inside one, fields
                    // split on ",%,": flag, title, three info lines, then lat/lon pairs from index
                    // 5.
                    String[] tracks = tracksAttachText.split(";%;");
                    for (int it = 1; it<tracks.length; it++) {
                        String[] trackAttachText = tracks[it].split(",%,");
                        String nTitle = trackAttachText[1];
                        String nDescription = trackAttachText[2]+"\n"+trackAttachText[3]+"\n"+trackAttachText[4];
                        String nSpecialParameters = trackAttachText[2]+",%,"+trackAttachText[3]+",%,"+trackAttachText[4];
                        StringBuilder nTrackData_trkpt = new StringBuilder();
                        // Stops one short of the end so ii + 1 stays in range; an odd trailing
                        // coordinate is dropped.
                        for (int ii = 5; ii<trackAttachText.length-1; ii+=2) {
                            nTrackData_trkpt.append("<trkpt lat=\"")
                                    .append(trackAttachText[ii])
                                    .append("\" lon=\"")
                                    .append(trackAttachText[ii+1])
                                    .append("\">")
                                    .append("</trkpt>");
                        }
                        if (nTrackData_trkpt.length() != 0) {
                            nTrackData_trkpt = new StringBuilder(nTrackData_trkpt.toString());
                        } else {
                            nTrackData_trkpt = new StringBuilder();
                        }

                        content.append("<trk>").append("<name>").append(nTitle).append("</name>").append("<desc>").append(nDescription).append("</desc><specialParameters>").append(nSpecialParameters).append("</specialParameters><trkseg>").append(nTrackData_trkpt).append("</trkseg></trk>");
                    }
                }

                content.append("</gpx>");

                OutputStream outputStream = getContentResolver().openOutputStream(uri);
                if (outputStream != null) {
                    // getBytes() uses the platform default charset, while the header declares no
                    // encoding.
                    outputStream.write(content.toString().getBytes());
                    outputStream.close();
                    customToast.toast(String.format(getString(R.string.mapDataSaveComplete), ".gpx"));
                } else {
                    customToast.toast(String.format(getString(R.string.mapDataSaveNotComplete), ".gpx"));
                }
            } catch (Exception ex) {
                customToast.toast(String.format(getString(R.string.mapDataSaveNotComplete), ".gpx"));
            }
            // Selection state is cleared whether or not the write succeeded, so a failed export
            // needs the items picked again.
            Arrays.fill(markersAttach, false);
            Arrays.fill(traksAttach, false);
            markersAttachText = "";
            tracksAttachText = "";
            markersInfoAttachText = "";
        }

        void loadMapDataGpx(Uri uri) {
            try {
                StringBuilder result = new StringBuilder();
                InputStream inputStream = getContentResolver().openInputStream(uri);
                if (inputStream != null) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
                    String line;
                    while ((line = br.readLine()) != null) {
                       result.append(line).append("\n");
                    }
                    inputStream.close();
                }

                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(new StringReader(result.toString()));

                int type = parser.getEventType();
                StringBuilder markersText = new StringBuilder();
                StringBuilder markersInfoText = new StringBuilder();
                StringBuilder tracksText = new StringBuilder();
                StringBuilder trkData = new StringBuilder();

                Calendar calendar = Calendar.getInstance();
                // Imported markers without special parameters get the import time as their date,
                // formatted like "05.03.24 - 14:30".
                SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy' - 'HH:mm", Locale.getDefault());
                Date timeMarker = calendar.getTime();


                String nTitle = "";
                String nDescription = "";
                String nSpecialIcon = "1";
                String nSpecialParameters = "";
                String nPosition = "";
                while (type != XmlPullParser.END_DOCUMENT) {
                    if (type == XmlPullParser.START_TAG) {
                        // name and desc tags are matched at any depth, so the gpx-level name is
                        // read too but overwritten by the next waypoint or track name before it is
                        // stored.
                        if (parser.getName().equalsIgnoreCase("name")) {
                            nTitle = parser.nextText().trim();
                        } else if (parser.getName().equalsIgnoreCase("desc")) {
                            nDescription = parser.nextText();
                        } else if (parser.getName().equalsIgnoreCase("specialIcon")) {
                            nSpecialIcon = parser.nextText();
                        } else if (parser.getName().equalsIgnoreCase("specialParameters")) {
                            nSpecialParameters = parser.nextText();
                        } else if (parser.getName().equalsIgnoreCase("wpt")) {
                            // A wpt without lat or lon gives the text "null" for that coordinate.
                            nPosition = parser.getAttributeValue(null, "lat") + "," + parser.getAttributeValue(null, "lon");
                        } else if (parser.getName().equalsIgnoreCase("trkpt")) {
                            if (trkData.length() == 0) {
                                trkData.append(parser.getAttributeValue(null, "lat")).append(",%,").append(parser.getAttributeValue(null, "lon"));
                            } else {
                                trkData.append(",%,").append(parser.getAttributeValue(null, "lat")).append(",%,").append(parser.getAttributeValue(null, "lon"));
                            }
                        }
                    } else if (type == XmlPullParser.END_TAG) {
                        if (parser.getName().equalsIgnoreCase("wpt")) {
                            // Ids fall in 100000..1000099999; they are random, not checked for
                            // uniqueness.
                            int randomIndex = new Random().nextInt(1000000000) + 100000;
                            if (markersText.length() == 0) {
                                // Prefixes are written with the "%%%%%" separator so
                                // addDataToSharedPreferences can split them into storage key and
                                // payload.
                                markersText = new StringBuilder("%%%%%markers_uni%%%%%");
                                markersInfoText = new StringBuilder("%%%%%markers_uni_info%%%%%");
                            }
                            if (nSpecialParameters.isEmpty()) {
                                markersText.append(",").append(nPosition).append(",").append(nSpecialIcon).append("%%").append(randomIndex);
                                // Without saved parameters the three extra info fields become the
                                // date and two "_" placeholders, keeping six fields per marker.
                                markersInfoText.append("%,%").append(randomIndex).append("%,%").append(nTitle).append("%,%").append(nDescription).append("%,%").append(sdf.format(timeMarker)).append("%,%").append("_").append("%,%").append("_");
                            } else {
                                markersText.append(",").append(nPosition).append(",").append(nSpecialIcon).append("%%").append(randomIndex);
                                markersInfoText.append("%,%").append(randomIndex).append("%,%").append(nTitle).append("%,%").append(nDescription).append("%,%").append(nSpecialParameters);
                            }
                            nTitle = "";
                            nDescription = "";
                            nSpecialParameters = "";
                            nSpecialIcon = "1";
                            nPosition = "";
                        } else if (parser.getName().equalsIgnoreCase("trk")) {
                            if (tracksText.length() == 0) {
                                tracksText = new StringBuilder("%%%%%track%%%%%");
                            }
                            if (nSpecialParameters.isEmpty()) {
                                // The leading "1" is the track flag; drawAllOnMap draws only
                                // tracks whose flag is 1. Unknown date, time and length fill the
                                // three info slots.
                                tracksText.append(";%;").append("1").append(",%,").append(nTitle).append(",%,").append(getString(R.string.date)).append(": ").append(getString(R.string.unknown)).append(",%,").append(getString(R.string.time)).append(": ").append(getString(R.string.unknown)).append(",%,").append(getString(R.string.way)).append(": ").append(getString(R.string.unknown)).append(",%,").append(trkData);
                            } else {
                                tracksText.append(";%;").append("1").append(",%,").append(nTitle).append(",%,").append(nSpecialParameters).append(",%,").append(trkData);
                            }
                            nTitle = "";
                            nDescription = "";
                            nSpecialParameters = "";
                            nSpecialIcon = "1";
                            nPosition = "";
                            // Track points collect across the whole trk element and reset here, so
                            // each track gets only its own points.
                            trkData = new StringBuilder();
                        }
                    }
                    type = parser.next();
                }

                StringBuilder markersAndTracksText = new StringBuilder();
                // Marker and info blocks are emitted together so the info payload sits at index 4
                // after splitting, as addDataToSharedPreferences expects.
                if (!markersText.toString().equals(" ") && markersText.length()>0) {
                    markersAndTracksText.append(markersText).append(markersInfoText);
                }
                if (!tracksText.toString().equals(" ") && tracksText.length() > 0) {
                    markersAndTracksText.append(tracksText);
                }
                if (markersAndTracksText.length() != 0) {
                    addDataToSharedPreferences(markersAndTracksText.toString());
                }
            } catch (Exception ignored) {
                customToast.toast(getString(R.string.mapDataLoadNotComplete));
            }
        }

        void addDataToSharedPreferences(String finalText) {
            try {
                String string = finalText;
                // The "%%%%%" separator splits the text into alternating key and payload slots:
                // index 0 is the empty lead-in, odd indexes are storage keys, even indexes their
                // data. A marker-only import yields 5 parts (lead, markers_uni, data,
                // markers_uni_info, data), so at least 2 and at most 12 parts are accepted.
                String[] loadedData = string.split("%%%%%");
                if (1 >= loadedData.length || loadedData.length >= 13) {
                    customToast.toast(getString(R.string.mapDataLoadNotCompleteIncorrectFile));
                    return;
                }

                // Give the imported markers new ids so they do not collide with stored ones
                if (loadedData[1].equals("markers_uni")) {
                    // Marker payload is ",lat,lon,icon%%id" repeated; after splitting on "," index
                    // 0 is empty, so every third entry from index 3 is an "icon%%id" field.
                    String[] loadedMarkersUniData = loadedData[2].split(",");
                    for (int i = 3; i<loadedMarkersUniData.length; i+=3) {
                        String[] loadedMarkersUniData_id = loadedMarkersUniData[i].split("%%");
                        if (loadedMarkersUniData_id.length > 1) {
                            int randomIndex = new Random().nextInt(1000000000) + 100000;
                            // The old id is replaced by plain substring replace in both the marker
                            // and info payloads, so an id that also occurs inside coordinates or
                            // text is rewritten there too.
                            loadedData[2] = loadedData[2].replace(loadedMarkersUniData_id[1].trim(), String.valueOf(randomIndex));
                            // Assumes loadedData[4] is the markers_uni_info payload, which holds
                            // only when the info block directly follows the marker block as
                            // loadMapDataGpx writes it.
                            loadedData[4] = loadedData[4].replace(loadedMarkersUniData_id[1].trim(), String.valueOf(randomIndex));
                        }
                    }
                }

                // Walks key/payload pairs; an even part count (odd key with no payload) throws and
                // lands in the catch, after earlier pairs may already have been saved.
                for (int i = 1; i<loadedData.length; i+=2) {
                    String key = loadedData[i];
                    String data = loadedData[i + 1];
                    String currentData = storageManager.loadByStringKey(key.trim());
                    // Imported payload is appended to what is stored, so loading the same file
                    // twice keeps both copies under different ids.
                    String newData = currentData + data.trim();
                    storageManager.saveByStringKey(key.trim(), newData);
                }

                drawMarksAndTraks.drawAllOnMap();

                Arrays.fill(markersAttach, false);
                Arrays.fill(traksAttach, false);
                markersAttachText = "";
                tracksAttachText = "";
                markersInfoAttachText = "";

                customToast.toast(getString(R.string.mapDataLoadComplete));
            } catch (Exception ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, "errorCatch", ex);
                customToast.toast(getString(R.string.mapDataLoadNotComplete));
            }
        }
    }

    private class DrawMarksAndTraks {
        void drawAllOnMap() {
            // Clearing the map drops every marker and polyline, so all lists below are rebuilt
            // from storage.
            mMap.clear();
            drawMarks();

            if (storageManager.contains(StorageManager.Keys.markers_uni)) {
                markersUniArrayList =  new ArrayList<>();
                String[] points = storageManager.load(StorageManager.Keys.markers_uni).split(",");

                // Stored marker text has an empty lead element; each marker is a triple lat, lon,
                // "icon%%id" starting at index 1.
                for (int i = 1; i<points.length-1; i+=3) {
                    drawUniMark(points[i], points[i+1], points[i+2]);
                }
            }

            if (storageManager.contains(StorageManager.Keys.track)) {
                tracksArrayList = new ArrayList<>();
                tracksStartPointArrayList = new ArrayList<>();
                tracksEndPointArrayList = new ArrayList<>();
                tracksArrowsTwoDimensionalArrayList = new ArrayList<>();
                String[] tracks = storageManager.load(StorageManager.Keys.track).split(";%;");
                if (tracks.length > 1) {
                    for (int i = 1; i<tracks.length; i++) {
                        String[] track = tracks[i].split(",%,");
                        // trackLength is the last index; more than 5 means at least one coordinate
                        // beyond the info fields.
                        int trackLength = track.length - 1;
                        if (converter.stringToInteger(track[0]) == 1 && trackLength>5) {
                            PolylineOptions polylineOptions = new PolylineOptions();
                            polylineOptions.width(Math.round(colorAndThiknessDrawing[2] * size.pixelDensity)).color(lineColors[colorAndThiknessDrawing[3]]).jointType(JointType.ROUND);
                            // Coordinates start at index 5 after flag, title and three info
                            // fields.
                            for (int i2 = 5; i2<trackLength; i2+=2) {
                                polylineOptions.add(new LatLng(converter.stringToDouble(track[i2]), converter.stringToDouble(track[i2+1])));
                            }
                            tracksArrayList.add(mMap.addPolyline(polylineOptions));

                            //DRAW START AND END POINTS ON THE TRACK
                            if (colorAndThiknessDrawing[2] != 0) {
                                tracksStartPointArrayList.add(drawAndResizeElements.drawStartAndEndPointsOnTrack(mMap, new LatLng(converter.stringToDouble(track[5]), converter.stringToDouble(track[6])), lineColors[colorAndThiknessDrawing[3]], "A"));
                                // End point uses the last two entries, which assumes the
                                // coordinate count is even.
                                tracksEndPointArrayList.add(drawAndResizeElements.drawStartAndEndPointsOnTrack(mMap, new LatLng(converter.stringToDouble(track[track.length-2]), converter.stringToDouble(track[track.length-1])), lineColors[colorAndThiknessDrawing[3]], "B"));
                            }

                            //DRAW ARROWS ON THE TRACK
                            if (trackDirectionDrawRate != 0 && colorAndThiknessDrawing[2] != 0) {
                                List<Marker> trackArrowsTwoDimensionalArrayListOneDimension = new ArrayList<>();
                                for (int i2 = 5; i2<trackLength-2; i2+=2) {
                                    // With rate r, an arrow is drawn at pair indexes where i2 - 3
                                    // is a multiple of r; e.g. r = 4 gives arrows at i2 = 7, 11,
                                    // 15.
                                    if ((i2 - 3) % trackDirectionDrawRate == 0) {
                                        trackArrowsTwoDimensionalArrayListOneDimension.add(drawAndResizeElements.drawArrowHeadOnTrack(mMap, new LatLng(converter.stringToDouble(track[i2]), converter.stringToDouble(track[i2+1])), new LatLng(converter.stringToDouble(track[i2+2]), converter.stringToDouble(track[i2+3])), lineColors[colorAndThiknessDrawing[3]]));
                                    }
                                }
                                tracksArrowsTwoDimensionalArrayList.add(trackArrowsTwoDimensionalArrayListOneDimension);
                            } else {
                                // A null is added so every track list keeps one entry per stored
                                // track and indexes stay aligned.
                                tracksArrowsTwoDimensionalArrayList.add(null);
                            }
                        } else {
                            // Hidden or too-short tracks get null placeholders in all four lists
                            // for the same index alignment.
                            tracksArrayList.add(null);
                            tracksStartPointArrayList.add(null);
                            tracksEndPointArrayList.add(null);
                            tracksArrowsTwoDimensionalArrayList.add(null);
                        }
                    }
                }
            }
            if (measuringCircles == 1) {
                drawMarksAndTraks.drawCircles();
            }
        }
    }

    //VARIABLES
    private final boolean[] markersAttach = new boolean[5000];
    private final boolean[] traksAttach = new boolean[5000];
    //autoDrawing
    private String markersAttachText = "";
    private String tracksAttachText = "";
    private String markersInfoAttachText = "";
    private int[] colorAndThiknessDrawing;
    private int trackDirectionDrawRate;
    //GOOGLE MAPS
    private GoogleMap mMap;
    private int measuringCircles;
    //TRACKS
    private ArrayList<Polyline> tracksArrayList = new ArrayList<>();
    private ArrayList<Marker> tracksStartPointArrayList = new ArrayList<>();
    private ArrayList<Marker> tracksEndPointArrayList = new ArrayList<>();
    private List<List<Marker>> tracksArrowsTwoDimensionalArrayList = new ArrayList<>();
    //MARKERS
    private ArrayList<Marker> markersUniArrayList = new ArrayList<>();
    //OTHER
    private StorageManager storageManager;
    private CustomToast customToast;
    private Converter converter;
    private Size size;
    private int[] lineColors;

    private DrawAndResizeElements drawAndResizeElements;
    private DrawMarksAndTraks drawMarksAndTraks;

}
