package selvonex.fishingweather;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.Xml;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import selvonex.fishingweather.specialUtils.CustomToast;
import selvonex.fishingweather.utils.Converter;
import selvonex.fishingweather.utils.Size;
import selvonex.fishingweather.utils.Utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.xmlpull.v1.XmlPullParser;

/**
 * Activity that hosts the map; the nested ExportImportData class converts the selected markers and
 * tracks between the in-memory text form and .txt or .kml files.
 */
public class MapActivity extends AppCompatActivity implements OnMapReadyCallback, GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraMoveListener {

    private CustomToast customToast;

    private Utils utils;

    private Converter converter;

    private Size size;

    /**
     * Selection flags, one per marker slot (5000 slots, indices 0 to 4999). Every successful or
     * failed save clears them all.
     */
    private final boolean[] markersAttach = new boolean[5000];

    private final boolean[] traksAttach = new boolean[5000];

    /**
     * Marker records joined with commas, always starting with a separator. Export reads them from
     * index 1 in steps of three: latitude, longitude, then icon with an optional "%%" and number.
     */
    private String markersAttachText = "";

    /**
     * Track records, each starting with ";%;". Within a record, fields are split on ",%,": index 1
     * is the name, 2 to 4 are three info lines, and from index 5 on come latitude and longitude
     * pairs.
     */
    private String tracksAttachText = "";

    /**
     * Marker details split on "%,%" in groups of six: number, name, description and three extra
     * fields. A group is matched to a marker through the number after "%%".
     */
    private String markersInfoAttachText = "";

    // Format selection dialog and reading/writing of map data as text or KML
    private class ExportImportData {





        /**
         * The same three-row layout serves export and import. toExport only changes the hint texts
         * and which request codes are sent: 1 to 3 for creating .txt/.kml/.gpx, 4 to 6 for opening
         * them. onActivityResult has to use these same codes.
         */
        void dialog(boolean toExport){
            final Dialog dialog = new Dialog(MapActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.map_dialog_save_load_format);
            if (dialog.getWindow()!=null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }

            LinearLayout linearLayout = dialog.findViewById(R.id.linearLayout);
            TextView bOk = dialog.findViewById(R.id.b_ok);
            TextView tVTitle = dialog.findViewById(R.id.tVTitle);
            TextView tV1 = dialog.findViewById(R.id.tV1);
            TextView tV2 = dialog.findViewById(R.id.tV2);
            TextView tV3 = dialog.findViewById(R.id.tV3);
            TextView tVDop1 = dialog.findViewById(R.id.tVDop1);
            TextView tVDop2 = dialog.findViewById(R.id.tVDop2);
            TextView tVDop3 = dialog.findViewById(R.id.tVDop3);

            TextView[] tVTabs = new TextView[3];
            tVTabs[0] = tV1;
            tVTabs[1] = tV2;
            tVTabs[2] = tV3;

            TextView[] tVDopArray = new TextView[3];
            tVDopArray[0] = tVDop1;
            tVDopArray[1] = tVDop2;
            tVDopArray[2] = tVDop3;


            size.setWidth(linearLayout, 280);
            size.setHeightAndTextSize(tVTitle, 35, 16);
            for(TextView textView : tVTabs) {
                size.setSizeAndTextSize(textView, 35, 240, 15);
            }
            for(TextView textView : tVDopArray) {
                size.setTextSize(textView, 12);
                size.setPadding(textView, 20, 0, 20, 0);
            }
            size.setSizeAndTextSize(bOk, 25, 120, 14);

            tV1.setText(String.format(getString(R.string.mapDataSaveLoadFormat), ".txt"));
            tV2.setText(String.format(getString(R.string.mapDataSaveLoadFormat), ".kml"));
            tV3.setText(String.format(getString(R.string.mapDataSaveLoadFormat), ".gpx"));

            if (toExport) {
                tVDop1.setText(String.format(getString(R.string.mapDataSave), ".txt") + " " + getString(R.string.mapDataSaveLoadStandart));
                tVDop2.setText(String.format(getString(R.string.mapDataSave), ".kml"));
                tVDop3.setText(String.format(getString(R.string.mapDataSave), ".gpx"));
            } else {
                tVDop1.setText(String.format(getString(R.string.mapDataLoad), ".txt") + " " + getString(R.string.mapDataSaveLoadStandart));
                tVDop2.setText(String.format(getString(R.string.mapDataLoad), ".kml"));
                tVDop3.setText(String.format(getString(R.string.mapDataLoad), ".gpx"));
            }

            // One listener is shared by the three format rows and the OK button. For OK it skips
            // straight to dismissing the dialog.
            View.OnClickListener ocl = view -> {
                utils.vibrate();

                int viewId = view.getId();
                if (viewId == R.id.tV1 || viewId == R.id.tV2 || viewId == R.id.tV3) {
                    if (toExport) {
                        Intent intent;
                        intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                        intent.addCategory(Intent.CATEGORY_OPENABLE);

                        if(viewId == R.id.tV1) {
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TITLE, "mapData.txt");
                            startActivityForResult(intent, 1);
                        } else if(viewId == R.id.tV2) {
                            intent.setType("application/vnd.google-earth.kml+xml");
                            intent.putExtra(Intent.EXTRA_TITLE, "mapData.kml");
                            startActivityForResult(intent, 2);
                        } else {
                            // .gpx has no specific MIME type here, so a generic binary type is
                            // used. Export and import both use it for the picker.
                            intent.setType("application/octet-stream");
                            intent.putExtra(Intent.EXTRA_TITLE, "mapData.gpx");
                            startActivityForResult(intent, 3);
                        }
                    } else {
                        Intent intent;
                        intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                        intent.addCategory(Intent.CATEGORY_OPENABLE);

                        if(viewId == R.id.tV1) {
                            intent.setType("text/plain");
                            startActivityForResult(intent, 4);
                        } else if(viewId == R.id.tV2) {
                            intent.setType("application/vnd.google-earth.kml+xml");
                            startActivityForResult(intent, 5);
                        } else {
                            intent.setType("application/octet-stream");
                            startActivityForResult(intent, 6);
                        }
                    }
                }
                dialog.dismiss();
            };
            dialog.findViewById(R.id.tV1).setOnClickListener(ocl);
            dialog.findViewById(R.id.tV2).setOnClickListener(ocl);
            dialog.findViewById(R.id.tV3).setOnClickListener(ocl);
            dialog.findViewById(R.id.b_ok).setOnClickListener(ocl);

            dialog.show();
        }

        /**
         * Writes each non-empty section after its header marker, in the order markers, marker
         * info, tracks. Empty sections get no header at all.
         */
        void saveMapDataTxt(Uri uri) {
            try {
                StringBuilder text = new StringBuilder();
                if(!markersAttachText.isEmpty()) {
                    text.append("%%%%%markers_uni%%%%%");
                    text.append(markersAttachText);
                }
                if(!markersInfoAttachText.isEmpty()) {
                    text.append("%%%%%markers_uni_info%%%%%");
                    text.append(markersInfoAttachText);
                }
                if(!tracksAttachText.isEmpty()) {
                    text.append("%%%%%track%%%%%");
                    text.append(tracksAttachText);
                }

                OutputStream outputStream = getContentResolver().openOutputStream(uri);
                if (outputStream != null) {
                    // getBytes() without a charset uses the platform default encoding.
                    outputStream.write(text.toString().getBytes());
                    outputStream.close();
                    customToast.toast(String.format(getString(R.string.mapDataSaveComplete), ".txt"));
                } else {
                    customToast.toast(String.format(getString(R.string.mapDataSaveNotComplete), ".txt"));
                }
            } catch (Exception ignored) {
                customToast.toast(String.format(getString(R.string.mapDataSaveNotComplete), ".txt"));
            }

            // The selection and the attach texts are cleared on every path, even after a failed
            // write, so the user must select again before retrying.
            Arrays.fill(markersAttach, false);
            Arrays.fill(traksAttach, false);

            markersAttachText = "";
            tracksAttachText = "";
            markersInfoAttachText = "";
        }

        /**
         * Reads the whole file line by line and puts "\n" back after each line, including the
         * last. If the stream is null, an empty string is still handed to
         * addDataToSharedPreferences.
         */
        void loadMapDataTxt(Uri uri) {
            try {
                StringBuilder text = new StringBuilder();
                InputStream inputStream = getContentResolver().openInputStream(uri);
                if (inputStream != null) {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                    String receiveString;
                    while ((receiveString = bufferedReader.readLine()) != null) {
                        text.append(receiveString);
                        text.append("\n");
                    }
                    inputStream.close();
                }

                addDataToSharedPreferences(text.toString());
            } catch (Exception e) {
                customToast.toast(getString(R.string.mapDataLoadNotComplete));
            }
        }

        /**
         * Builds a KML 2.2 document by string concatenation. Names and descriptions are not
         * escaped. The nonstandard specialIcon/specialParameters elements carry the extra data
         * that loadMapDataKml reads back.
         */
        void saveMapDataKml(Uri uri) {
            try {
                StringBuilder text = new StringBuilder();

                text.append("<?xml version=\"1.0\" encoding=\"utf-8\" ?>");
                text.append("<kml xmlns=\"http://www.opengis.net/kml/2.2\">");
                text.append("<Document id=\"root_doc\">");
                text.append("<name>MAP_data</name>");

                //маркеры
                if(!markersAttachText.isEmpty()) {
                    String markersAttachTextTmp[] = markersAttachText.split(",");
                    // Each marker uses three fields. For example, ",55.7,37.6,3%%42" gives
                    // lat=55.7, lng=37.6, icon "3", number 42.
                    for(int i = 1; i< markersAttachTextTmp.length; i+=3){
                        //соберем информацию о конкретном маркере
                        String name = "", description = "", coordinatesNeed;
                        String specialIcon, specialParameters = "";
                        //разбор спец. маркера на значок и номер
                        coordinatesNeed = markersAttachTextTmp[i+2];
                        String specMarkerIParametersTmp[] = coordinatesNeed.split("%%");
                        specialIcon = specMarkerIParametersTmp[0];

                        //теперь найдем в списке данных по маркеру с таким же номером, чтобы взять расширенную информацию
                        if(specMarkerIParametersTmp.length>1 && !markersInfoAttachText.isEmpty()) {
                            String [] markersInfoAttachTmp = markersInfoAttachText.split("%,%");
                            for(int j = 1; j< markersInfoAttachTmp.length; j+=6){
                                // Compared by their integer value, so a string like "042" matches
                                // the number 42. The loop does not stop at the first match, so if
                                // the same number appears twice, the last one wins.
                                if(converter.stringToInteger(markersInfoAttachTmp[j]) == converter.stringToInteger(specMarkerIParametersTmp[1])){
                                    name = markersInfoAttachTmp[j+1];
                                    description = markersInfoAttachTmp[j+2];
                                    // The three extra fields are joined with "%,%", the same
                                    // separator the loader appends back into the info text.
                                    specialParameters = markersInfoAttachTmp[j+3]+"%,%"+markersInfoAttachTmp[j+4]+"%,%"+markersInfoAttachTmp[j+5];
                                }
                            }
                        }

                        text.append("<Placemark>");
                        text.append("<name>").append(name).append("</name>");
                        text.append("<description>").append(description).append("</description>");
                        text.append("<specialIcon>").append(specialIcon).append("</specialIcon>");
                        text.append("<specialParameters>").append(specialParameters).append("</specialParameters>"); //клиентская инф-ция по маркеру
                        // KML orders coordinates longitude first. For lat 55.7 and lng 37.6 this
                        // writes "37.6,55.7".
                        text.append("<Point>").append("<coordinates>").append(markersAttachTextTmp[i+1]).append(",").append(markersAttachTextTmp[i]).append("</coordinates>").append("</Point>");
                        text.append("</Placemark>");
                    }
                }

                //треки
                if(!tracksAttachText.isEmpty()) {
                    String tracksAttachTextTmp[] = tracksAttachText.split(";%;");
                    // Starts at 1 because splitting on ";%;" yields an empty or header element
                    // before the first record.
                    for(int i = 1; i<tracksAttachTextTmp.length; i++){
                        String trackItem[] = tracksAttachTextTmp[i].split(",%,");
                        String name = trackItem[1];
                        // Gives a readable description with one info field per line. The same
                        // three fields are also stored raw in specialParameters so they survive a
                        // round trip.
                        String description = trackItem[2]+"\n"+trackItem[3]+"\n"+trackItem[4];
                        String specialParameters = trackItem[2]+",%,"+trackItem[3]+",%,"+trackItem[4];
                        String coordinatesNeed = "";

                        StringBuilder coordTmp = new StringBuilder();
                        // Coordinate pairs run from index 5, stepping by two. The bound length-1
                        // ensures j+1 exists, so a trailing lone value is dropped. For example,
                        // [...,55.7,37.6,55.8,37.7] becomes "37.6,55.7 37.7,55.8".
                        for(int j = 5; j<trackItem.length-1; j+=2){
                            if(coordTmp.length()==0) coordTmp.append(trackItem[j+1]).append(",").append(trackItem[j]);
                            else coordTmp.append(" ").append(trackItem[j+1]).append(",").append(trackItem[j]);
                        }
                        if(coordTmp.length()!=0) coordinatesNeed = coordTmp.toString();

                        text.append("<Placemark>");
                        text.append("<name>").append(name).append("</name>");
                        text.append("<description>").append(description).append("</description>");
                        text.append("<specialParameters>").append(specialParameters).append("</specialParameters>"); //клиентская инф-ция по треку
                        text.append("<LineString>").append("<coordinates>").append(coordinatesNeed).append("</coordinates>").append("</LineString>");
                        text.append("</Placemark>");
                    }
                }

                text.append("</Document>");
                text.append("</kml>");

                OutputStream outputStream = getContentResolver().openOutputStream(uri);
                if (outputStream != null) {
                    outputStream.write(text.toString().getBytes());
                    outputStream.close();
                    customToast.toast(String.format(getString(R.string.mapDataSaveComplete), ".kml"));
                } else {
                    customToast.toast(String.format(getString(R.string.mapDataSaveNotComplete), ".kml"));
                }
            } catch (Exception ignored) {
                customToast.toast(String.format(getString(R.string.mapDataSaveNotComplete), ".kml"));
            }

            Arrays.fill(markersAttach, false);
            Arrays.fill(traksAttach, false);

            markersAttachText = "";
            tracksAttachText = "";
            markersInfoAttachText = "";
        }

        /**
         * Parses KML back into the txt-style section format and hands it to
         * addDataToSharedPreferences. Nothing is stored when the file holds no Placemark.
         */
        void loadMapDataKml(Uri uri) {
            try {
                StringBuilder text = new StringBuilder();
                InputStream inputStream = getContentResolver().openInputStream(uri);
                if (inputStream != null) {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                    String receiveString;
                    while ((receiveString = bufferedReader.readLine()) != null) {
                        text.append(receiveString);
                        text.append("\n");
                    }
                    inputStream.close();
                }

                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(new StringReader(text.toString()));
                int eventType = parser.getEventType();
                String name = "";
                String description = "";
                String coordinates =  "";
                String specialParameters =  "";
                // "1" is the default icon for markers imported without specialIcon. Every
                // Placemark resets it back to this value.
                String specialIcon = "1";

                StringBuilder markers = new StringBuilder();
                StringBuilder markersInfo = new StringBuilder();
                StringBuilder tracks = new StringBuilder();

                //"кэш" даты
                Date date = Calendar.getInstance().getTime();
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yy' - 'HH:mm", Locale.getDefault());

                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG) {
                        // The Document's own <name> is also read here, but it is overwritten by
                        // the first Placemark name or cleared at the first Placemark end, so it
                        // never reaches the output.
                        if (parser.getName().equalsIgnoreCase("name")) {
                            name = parser.nextText();
                        } else if (parser.getName().equalsIgnoreCase("description")) {
                            description = parser.nextText();
                        } else if (parser.getName().equalsIgnoreCase("specialIcon")) {
                            specialIcon = parser.nextText();
                        } else if (parser.getName().equalsIgnoreCase("specialParameters")) {
                            specialParameters = parser.nextText();
                        } else if (parser.getName().equalsIgnoreCase("coordinates")) {
                            coordinates = parser.nextText();
                        }
                    } else if (eventType == XmlPullParser.END_TAG) {
                        // All collected fields are used at the closing Placemark tag, because the
                        // child elements can come in any order.
                        if (parser.getName().equalsIgnoreCase("Placemark")) {
                            String markersData[] = coordinates.split(" ");
                            // A single space-free coordinate tuple counts as a marker; several
                            // tuples separated by spaces count as a track.
                            if (markersData.length < 2) { //если это маркер
                                String latLng[] = coordinates.split(",");
                                Random rand = new Random();
                                // A random number from 100000 up to 1000099999 links the marker to
                                // its info record. Uniqueness is not checked, so two imported
                                // markers could get the same number.
                                int m = rand.nextInt(1000000000) + 100000;
                                // The section headers are created lazily, so a file with no
                                // markers adds no marker sections. The info header is only added
                                // together with the marker header.
                                if(markers.length()==0){
                                    markers = new StringBuilder("%%%%%markers_uni%%%%%");
                                    markersInfo = new StringBuilder("%%%%%markers_uni_info%%%%%");
                                }
                                if(specialParameters.isEmpty()) {
                                    // KML's "lng,lat" is swapped back to lat,lng. An info record
                                    // without extra parameters gets the import date plus "_"
                                    // placeholders, making up the six-field group.
                                    markers.append(",").append(latLng[1]).append(",").append(latLng[0]).append(",").append(specialIcon).append("%%").append(m);
                                    markersInfo.append("%,%").append(m).append("%,%").append(name).append("%,%").append(description).append("%,%").append(dateFormat.format(date)).append("%,%").append("_").append("%,%").append("_");
                                } else {
                                    markers.append(",").append(latLng[1]).append(",").append(latLng[0]).append(",").append(specialIcon).append("%%").append(m);
                                    // specialParameters are expected to already hold the three
                                    // "%,%"-joined fields written by saveMapDataKml.
                                    markersInfo.append("%,%").append(m).append("%,%").append(name).append("%,%").append(description).append("%,%").append(specialParameters);
                                }
                            } else {
                                if(tracks.length()==0) tracks.append("%%%%%track%%%%%");
                                if(specialParameters.isEmpty())
                                {
                                    // The leading "1" fills field index 0. Tracks without stored
                                    // parameters get "unknown" date, time and distance lines, so
                                    // the coordinates still start at index 5.
                                    tracks.append(";%;1,%,").append(name).append(",%,").append(getString(R.string.date)).append(": ").append(getString(R.string.unknown)).append(",%,").append(getString(R.string.time)).append(": ").append(getString(R.string.unknown)).append(",%,").append(getString(R.string.way)).append(": ").append(getString(R.string.unknown));
                                } else {
                                    tracks.append(";%;1,%,").append(name).append(",%,").append(specialParameters);
                                }
                                for (String markersDatum : markersData) {
                                    String latLng[] = markersDatum.split(",");
                                    // Each tuple is swapped to lat,lng. An altitude field, if
                                    // present, is ignored because only indices 0 and 1 are read.
                                    tracks.append(",%,").append(latLng[1]).append(",%,").append(latLng[0]);
                                }
                            }

                            // Resets the fields after each Placemark so a value missing from the
                            // next one is not carried over.
                            name = "";
                            description = "";
                            coordinates = "";
                            specialParameters = "";
                            specialIcon = "1";
                        }
                    }
                    eventType = parser.next();
                }

                String tracksFinal = "";
                if(tracks.length()!=0){
                    tracksFinal =  tracks.toString();
                }

                StringBuilder finalMapData = new StringBuilder();
                // After lazy creation a builder is either empty or starts with its header, so the
                // check against a single space never matches. The length check is what decides.
                if(!markers.toString().equals(" ")) {
                    if(markers.length()>0) {
                        finalMapData.append(markers);
                        finalMapData.append(markersInfo);
                    }
                }
                if(!tracksFinal.equals(" ")) {
                    if(!tracksFinal.isEmpty()) {
                        finalMapData.append(tracksFinal);
                    }
                }

                if(finalMapData.length()!=0){
                    addDataToSharedPreferences(finalMapData.toString());
                }
            }
            catch (Exception e) {
                customToast.toast(getString(R.string.mapDataLoadNotComplete));
            }
        }

    }

}
