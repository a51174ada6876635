package selvonex.fishingweather;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import selvonex.fishingweather.specialUtils.StorageManager;
import selvonex.fishingweather.utils.Converter;
import selvonex.fishingweather.utils.IconRemake;
import selvonex.fishingweather.utils.Size;
import selvonex.fishingweather.utils.TextRemake;
import selvonex.fishingweather.utils.TimeHelper;
import selvonex.fishingweather.utils.Units;
import selvonex.fishingweather.utils.Utils;
import java.util.ArrayList;

public class MapActivity extends AppCompatActivity implements OnMapReadyCallback, GoogleMap.OnCameraMoveStartedListener,
        GoogleMap.OnCameraMoveListener {

    private Size size;
    private Utils utils;
    private Units units;
    private Converter converter;
    private TimeHelper timeHelper;
    private IconRemake iconRemake;
    private StorageManager storageManager;
    
    private double longitudeGps = 0.0;
    private double latitudeGps = 0.0;
    private Marker marker_dialog_transfer;

    private final String[] edit_par = new String[10];
    private final boolean[] markersAttach = new boolean[5000];
    private ArrayList<Marker> markersArrayList = new ArrayList<>();
    private ArrayList<Polyline> markersLineArrayList = new ArrayList<>();
    private ArrayList<Marker> markersUniArrayList = new ArrayList<>();
    private DrawMarksAndTraks drawMarksAndTraks;
    private int createOrEditUnicMark = 0;
    private Dialog dialogDeleteCommonMarkPolyline;
    private Dialog dialogUnicMarkInfo;
    private Dialog dialogCreateMark;
    private Dialog dialogDeleteUnicMark;


    private class Marks{

        final Activity activity;

        Marks(Activity activity) {
            this.activity = activity;
        }

        /**
         * Builds and shows the info dialog for marker_dialog_transfer, which must be set and must
         * belong to markersUniArrayList before this is called.
         */
        void dialogMarkInfo(){
            dialogUnicMarkInfo = new Dialog(activity);
            dialogUnicMarkInfo.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogUnicMarkInfo.setCancelable(true);
            dialogUnicMarkInfo.setContentView(R.layout.map_dialog_icon_info);
            if (dialogUnicMarkInfo.getWindow() != null)
                dialogUnicMarkInfo.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            RelativeLayout relativeLayout = dialogUnicMarkInfo.findViewById(R.id.relativeLayout);
            TextView textView = dialogUnicMarkInfo.findViewById(R.id.textView);
            TextView[] tV = {
                    dialogUnicMarkInfo.findViewById(R.id.tV1),
                    dialogUnicMarkInfo.findViewById(R.id.tV2),
                    dialogUnicMarkInfo.findViewById(R.id.tV3),
                    dialogUnicMarkInfo.findViewById(R.id.tV4)
            };
            ImageView[] iconView = {
                    dialogUnicMarkInfo.findViewById(R.id.i1),
                    dialogUnicMarkInfo.findViewById(R.id.i2),
                    dialogUnicMarkInfo.findViewById(R.id.i3),
                    dialogUnicMarkInfo.findViewById(R.id.i4)
            };
            TextView[] bV = {
                    dialogUnicMarkInfo.findViewById(R.id.b_delete),
                    dialogUnicMarkInfo.findViewById(R.id.b_close),
                    dialogUnicMarkInfo.findViewById(R.id.b_edit)
            };
            TextView buttonMarkAttach = dialogUnicMarkInfo.findViewById(R.id.buttonAttach);

            size.setWidth(relativeLayout, 340);
            size.setHeightAndTextSize(textView, 35, 16);
            for (int i = 0; i < 4; i++) {
                size.setTextSize(tV[i], 15);
                tV[i].setMinHeight(size.scale(50));
                iconRemake.iconResizeList(iconView[i]);
                size.setPadding(tV[i], 0, 5,10, 5);
            }
            for (int i = 0; i < 3; i++) {
                size.setSizeAndTextSize(bV[i], 35, 100, 14);
                if (i == 2) size.setWidth(bV[i], 140);
            }
            size.setSizeAndTextSize(buttonMarkAttach, 25, 100, 12);
            size.setMargin(buttonMarkAttach, 0, 10, 10, 0);

            textView.setText(getString(R.string.mark));
            tV[0].setText(new TextRemake(activity).sizeColorWhite(
                    getString(R.string.date), getString(R.string.unknown)));
            tV[1].setText(new TextRemake(activity).sizeColorWhiteDouble(
                    getString(R.string.latitude),
                    String.valueOf(converter.doubleDecimalPlaces(marker_dialog_transfer.getPosition().latitude, 7)),
                    getString(R.string.longitude),
                    String.valueOf(converter.doubleDecimalPlaces(marker_dialog_transfer.getPosition().longitude, 7))));
            tV[3].setText(new TextRemake(activity).sizeColorWhite(getString(R.string.comment),
                    getString(R.string.no).charAt(0) + getString(R.string.no).substring(1).toLowerCase()));
            String distance;
            // Exactly 0,0 for both coordinates means no GPS fix has been received, so the distance
            // is shown as unknown rather than measured from that point.
            if(latitudeGps == 0 && longitudeGps == 0) {
                distance = getString(R.string.unknown);
                tV[2].setText(new TextRemake(activity).sizeColorWhite(getString(R.string.mapRouteToMark), distance));
            }else {
                distance = units.getFormatDistance(calculateDistanceBetweenTwoPoints(latitudeGps, longitudeGps,
                        marker_dialog_transfer.getPosition().latitude, marker_dialog_transfer.getPosition().longitude));
                tV[2].setText(new TextRemake(activity).sizeColorWhite(getString(R.string.mapRouteToMark), distance));
            }

            // A marker's stored entry is found at (list index + 1) * 3 in the comma-split
            // markers_uni string. For example, the marker at list index 0 reads element 3 and the
            // one at index 1 reads element 6. Its "%%"-separated second part is the id that links
            // it to a markers_uni_info record. An index of -1 (marker not in the list) would read
            // element 0.
            String[] edit_mark_uni = storageManager.load(StorageManager.Keys.markers_uni)
                    .split(",")[(markersUniArrayList.indexOf(marker_dialog_transfer)+1) * 3].split("%%");
            String[] edit_mark_uni_info = storageManager.load(StorageManager.Keys.markers_uni_info).split("%,%");
            // With no id part or no info records, the title, comment and date keep their defaults.
            if(edit_mark_uni.length >1 && edit_mark_uni_info.length>1) {
                // Info records are six fields long, starting with the mark id
                int ii = -1;
                for (int i = 1; i < edit_mark_uni_info.length; i += 6)
                    if (converter.stringToInteger(edit_mark_uni_info[i]) == converter.stringToInteger(edit_mark_uni[1])) {
                        ii = i;
                        break;
                    }
                // Info records start at index 1 and are six fields long: id, title, comment, date
                // and two further fields. An id match at ii gives the title at ii+1, the comment
                // at ii+2 and the date at ii+3. No match leaves ii at -1, and the defaults set
                // above stay in place.
                if (ii != -1 && !edit_mark_uni_info[ii + 1].isEmpty())
                    textView.setText(edit_mark_uni_info[ii + 1]);
                if (ii != -1 && !edit_mark_uni_info[ii + 2].isEmpty())
                    tV[3].setText(new TextRemake(activity).sizeColorWhite(getString(R.string.comment), edit_mark_uni_info[ii + 2]));
                // An underscore means no date was stored. Otherwise the date is expected as "date
                // - time". If splitting or reformatting fails for any reason, the raw stored text
                // is shown instead.
                if (ii != -1 && !edit_mark_uni_info[ii + 3].equals("_")) {
                    try {
                        String[] edit_mark_uni_info_date = edit_mark_uni_info[ii + 3].split("-");
                        tV[0].setText(new TextRemake(activity).sizeColorWhite(getString(R.string.date),
                                timeHelper.dateToDate(edit_mark_uni_info_date[0].trim()) + " - " + timeHelper.time24ToTimeFullFormat(edit_mark_uni_info_date[1].trim())));
                    } catch (Exception e) {
                        tV[0].setText(new TextRemake(activity).sizeColorWhite(getString(R.string.date), edit_mark_uni_info[ii + 3]));
                    }
                }
            }
            // markersAttach is indexed by the position in markersUniArrayList, so it holds at most
            // 5000 marks. A marker missing from the list gives index -1, which this array lookup
            // does not accept.
            if(markersAttach[markersUniArrayList.indexOf(marker_dialog_transfer)]) {
                buttonMarkAttach.setText(getString(R.string.mapAttackFalse));
                buttonMarkAttach.setBackgroundResource(R.drawable.a_button_pressed);
            }else {
                buttonMarkAttach.setText(getString(R.string.mapAttackTrue));
                buttonMarkAttach.setBackgroundResource(R.drawable.a_black10_stroke);
            }

            View.OnClickListener onClickListener = view -> {
                utils.vibrate();
                int id = view.getId();
                if (id == R.id.b_delete) {
                    dialogDeleteUnicMark();
                } else if (id == R.id.b_edit) {
                    String[] edit_markers_uni = storageManager.load(StorageManager.Keys.markers_uni).split(",");
                    String[] edit_markers_uni_info = storageManager.load(StorageManager.Keys.markers_uni_info).split("%,%");
                    String uni_mark = edit_markers_uni[(markersUniArrayList.indexOf(marker_dialog_transfer)+1) * 3];
                    String[] uni_mark_arr = uni_mark.split("%%");
                    if(uni_mark_arr.length >1 && edit_markers_uni_info.length>1) {
                        // edit_par layout: [0] is "1" when an info record was found and "0"
                        // otherwise, [1] and [2] are latitude and longitude to 7 decimals, [3] is
                        // the raw stored mark entry, and [4..9] are the six record fields.
                        edit_par[0] = "1";
                        int i5 = -1;
                        for (int i = 1; i < edit_markers_uni_info.length; i += 6)
                            if (converter.stringToInteger(edit_markers_uni_info[i]) == converter.stringToInteger(uni_mark_arr[1])) { i5 = i; break; }
                        // Copies the whole six-field record, starting at its id, into
                        // edit_par[4..9].
                        if(i5 != -1)
                            System.arraycopy(edit_markers_uni_info, i5, edit_par, 4, 6);
                        else {
                            edit_par[0] = "0";
                            // Clears edit_par[4..9] so values from an earlier edit are not carried
                            // into the create dialog.
                            for (int i = 3; i < 9; i++) edit_par[i + 1] = "";
                        }
                    }else {
                        edit_par[0] = "0";
                        for (int i = 3; i < 9; i++) edit_par[i + 1] = "";
                    }

                    edit_par[1] = String.valueOf(converter.doubleDecimalPlaces(marker_dialog_transfer.getPosition().latitude, 7));
                    edit_par[2] = String.valueOf(converter.doubleDecimalPlaces(marker_dialog_transfer.getPosition().longitude, 7));
                    edit_par[3] = uni_mark;
                    // The value 1 tells dialogCreateMark to edit the existing mark rather than
                    // create a new one. It is set before that dialog is opened.
                    createOrEditUnicMark = 1;
                    dialogCreateMark();
                    // The info dialog is dismissed only after edit_par has been filled from this
                    // marker.
                    dialogUnicMarkInfo.dismiss();
                } else if (id == R.id.b_close) {
                    dialogUnicMarkInfo.dismiss();
                } else if (id == R.id.buttonAttach) {
                    attachOrDissattachMark(markersUniArrayList.indexOf(marker_dialog_transfer), buttonMarkAttach);
                }
            };
            for (int i = 0; i < 3; i++)
                bV[i].setOnClickListener(onClickListener);
            buttonMarkAttach.setOnClickListener(onClickListener);

            dialogUnicMarkInfo.show();
        }

        /**
         * Asks for confirmation, then stores a stop at the given polyline's segment so that the
         * track is split there, and redraws all marks.
         */
        void dialogDeleteCommonMarkPolyline(Polyline polyline){
            dialogDeleteCommonMarkPolyline = new Dialog(activity);
            dialogDeleteCommonMarkPolyline.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogDeleteCommonMarkPolyline.setCancelable(true);
            dialogDeleteCommonMarkPolyline.setContentView(R.layout.common_dialog_yes_no);
            if (dialogDeleteCommonMarkPolyline.getWindow() != null)
                dialogDeleteCommonMarkPolyline.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            RelativeLayout relativeLayout = dialogDeleteCommonMarkPolyline.findViewById(R.id.relativeLayout);
            TextView textView = dialogDeleteCommonMarkPolyline.findViewById(R.id.tV);
            TextView buttonYes = dialogDeleteCommonMarkPolyline.findViewById(R.id.bYes);
            TextView buttonNo = dialogDeleteCommonMarkPolyline.findViewById(R.id.bNo);

            size.setWidth(relativeLayout, 280);
            textView.setTextSize(size.textScale(16));
            size.setSizeAndTextSize(buttonYes, 35, 140, 14);
            size.setSizeAndTextSize(buttonNo, 35, 140, 14);
            textView.setText(R.string.mapDeleteMarksPolyline);

            View.OnClickListener onClickListener = view -> {
                utils.vibrate();
                int id = view.getId();
                if (id == R.id.bYes) {
                    String[] edit_markers_lat_lng = storageManager.load(StorageManager.Keys.markers).split(",");
                    // The first element of markers_stop is blanked, so the rebuilt string below
                    // always starts with a comma and element 0 stays empty.
                    String[] edit_markers_stop = new StringBuilder(storageManager.load(StorageManager.Keys.markers_stop)).toString().split(",");
                    edit_markers_stop[0] = "";
                    StringBuilder edit_new_markers_stop = new StringBuilder();
                    // Only the polyline's second point is used to find which stored marker starts
                    // the deleted segment. Coordinates are compared for exact equality with the
                    // parsed stored strings.
                    double delete_lat = ((LatLng) polyline.getPoints().get(1)).latitude;
                    double delete_lng = ((LatLng) polyline.getPoints().get(1)).longitude;
                    // Insert the index of the polyline's second point into the ordered stop list
                    for(int i = 1; i < edit_markers_lat_lng.length; i+=2)
                        if(converter.stringToDouble(edit_markers_lat_lng[i]) == delete_lat && converter.stringToDouble(edit_markers_lat_lng[i+1]) == delete_lng) {
                            // The stop list stays in ascending order: i goes in before the first
                            // larger entry, or at the end if there is none. For example, stops
                            // ",3,9" with i = 5 become ",3,5,9". An existing entry equal to i
                            // makes a duplicate.
                            if(edit_markers_stop.length > 1) {
                                boolean flag_mark_edit = true;
                                for (int ii = 1; ii < edit_markers_stop.length; ii++) {
                                    if(i < converter.stringToInteger(edit_markers_stop[ii]) && flag_mark_edit) {
                                        edit_new_markers_stop.append(",").append(i);
                                        flag_mark_edit = false;
                                    }
                                    edit_new_markers_stop.append(",").append(edit_markers_stop[ii]);
                                    if(ii == edit_markers_stop.length-1 && flag_mark_edit)
                                        edit_new_markers_stop.append(",").append(i);
                                }
                            }else edit_new_markers_stop.append(",").append(i);
                            break;
                        }
                    // If no stored point matches, an empty string is saved and every existing stop
                    // is dropped.
                    storageManager.save(StorageManager.Keys.markers_stop, edit_new_markers_stop.toString());

                    // All common markers and polylines are removed from the map and the lists are
                    // recreated before drawMarks redraws them from storage. Otherwise the old
                    // objects would stay on the map next to the new ones.
                    for(int i = 0; i < markersArrayList.size(); i++)
                        if(markersArrayList.get(i) != null)
                            markersArrayList.get(i).remove();
                    markersArrayList = new ArrayList<>();
                    for(int i = 0; i < markersLineArrayList.size(); i++)
                        if(markersLineArrayList.get(i) != null)
                            markersLineArrayList.get(i).remove();
                    markersLineArrayList = new ArrayList<>();
                    drawMarksAndTraks.drawMarks();
                    dialogDeleteCommonMarkPolyline.dismiss();
                } else if (id == R.id.bNo) {
                    dialogDeleteCommonMarkPolyline.dismiss();
                }
            };
            dialogDeleteCommonMarkPolyline.findViewById(R.id.bYes).setOnClickListener(onClickListener);
            dialogDeleteCommonMarkPolyline.findViewById(R.id.bNo).setOnClickListener(onClickListener);
            dialogDeleteCommonMarkPolyline.show();
        }

    }

}
