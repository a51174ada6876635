package selvonex.fishingweather;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import selvonex.fishingweather.specialUtils.CustomToast;
import selvonex.fishingweather.specialUtils.StorageManager;
import selvonex.fishingweather.utils.Converter;
import selvonex.fishingweather.utils.IconRemake;
import selvonex.fishingweather.utils.Size;
import selvonex.fishingweather.utils.TextRemake;
import selvonex.fishingweather.utils.TimeHelper;
import selvonex.fishingweather.utils.Units;
import selvonex.fishingweather.utils.Utils;
import java.util.Random;

public class MapActivity extends AppCompatActivity implements OnMapReadyCallback, GoogleMap.OnCameraMoveStartedListener,
    GoogleMap.OnCameraMoveListener{
    private StorageManager storageManager;
    private Units units;
    private Size size;
    private IconRemake iconRemake;
    private CustomToast customToast;
    private Converter converter;
    private Utils utils;
    private TimeHelper timeHelper;
    private GoogleMap mMap;
    private double longitudeGps = 0, latitudeGps = 0;
    private boolean cameraFolow = true;
    private String[] numberOfMarks;
    private ListView listViewMarks;
    private int yCoordFromMarksList = 0, positionOnTopFromMarksList = 0;

    private int positionForDeleteMark;

    private Dialog dialogMarksList, dialogDeleteMarkFromList;

    /**
     * The attach flags are positional, so removing or reordering marks leaves flags on the wrong
     * rows unless they are reset together.
     */
    private final boolean[] markersAttach = new boolean[5000];
    /**
     * markersAttachText collects attached marks as ",lat,lon,info" triples; markersInfoAttachText
     * collects matching "%,%"-separated six-field info records.
     */
    private String markersAttachText = "", markersInfoAttachText = "";

    private class Marks {
        final Activity activity;

        /**
         * List adapter for the saved marks; each row shows the title, date, coordinates, distance
         * from the GPS fix and a comment, with jump and attach buttons.
         */
        class CustomListMark extends ArrayAdapter<String> {
            private final Activity context;

            private CustomListMark(Activity context, String[] array) {
                super(context, R.layout.map_item_marker_info, array);
                this.context = context;
            }

            @Override
            public View getView(final int position, View view, ViewGroup parent) {
                // Child views are looked up and sized once per inflated row and then reused
                // through the tag.
                final ViewHolder holder;
                if (view == null) {
                    holder = new ViewHolder();
                    view = View.inflate(context, R.layout.map_item_marker_info, null);

                    holder.tV = new TextView[]{view.findViewById(R.id.t1), view.findViewById(R.id.t2),
                            view.findViewById(R.id.t3), view.findViewById(R.id.t4)};
                    holder.iV = new ImageView[]{view.findViewById(R.id.i1), view.findViewById(R.id.i2),
                            view.findViewById(R.id.i3), view.findViewById(R.id.i4)};
                    holder.buttonSearch = view.findViewById(R.id.buttonSearch);
                    holder.buttonAttach = view.findViewById(R.id.buttonAttach);
                    holder.t0 = view.findViewById(R.id.t0);
                    holder.frameLayout = view.findViewById(R.id.frameLayout);
                    holder.relativeLayout = view.findViewById(R.id.relativeLayout);

                    size.setPadding(holder.frameLayout, 10, 10, 10, 0);
                    size.setSizeAndTextSize(holder.t0, 25, 170, 15);

                    for (int i=0; i<4; i++) {
                        size.setTextSize(holder.tV[i], 15);
                        holder.tV[i].setMinHeight(size.scale(50));
                        size.setPadding(holder.tV[i], 0, 5, 10, 5);
                        iconRemake.iconResizeList(holder.iV[i]);
                    }

                    size.setSizeAndTextSize(holder.buttonSearch, 25, 100, 12);
                    size.setMargin(holder.buttonSearch, 0, 10, 10, 0);
                    size.setSizeAndTextSize(holder.buttonAttach, 25, 100, 12);
                    size.setMargin(holder.buttonAttach, 0, 10, 10, 0);

                    view.setTag(holder);
                } else {
                    holder = (ViewHolder) view.getTag();
                }

                // Each entry of numberOfMarks is "latitude,longitude,info", where info may carry
                // "%%id" linking it to a record in markers_uni_info.
                final String[] mark = numberOfMarks[position].split(",");
                final String[] markShortInfo = mark[2].split("%%");

                // Every text is reset on each bind, because recycled views still hold values from
                // a previous row.
                holder.t0.setText(getString(R.string.mark));

                holder.tV[0].setText(new TextRemake(activity)
                        .sizeColorWhite(getString(R.string.date), getString(R.string.unknown)));

                holder.tV[1].setText(new TextRemake(activity)
                        .sizeColorWhiteDouble(getString(R.string.latitude), mark[0],
                                getString(R.string.longitude), mark[1]));

                holder.tV[3].setText(new TextRemake(activity)
                        .sizeColorWhite(getString(R.string.comment), getString(R.string.no).charAt(0) +
                                getString(R.string.no).substring(1).toLowerCase()));

                // 0,0 means no GPS fix yet, so no distance is computed; a real fix at exactly 0,0
                // is treated the same way.
                if (latitudeGps == 0 && longitudeGps == 0) {
                    holder.tV[2].setText(new TextRemake(activity)
                            .sizeColorWhite(getString(R.string.mapRouteToMark), getString(R.string.unknown)));
                } else {
                    double dist = calculateDistanceBetweenTwoPoints(latitudeGps, longitudeGps,
                            converter.stringToDouble(mark[0]), converter.stringToDouble(mark[1]));
                    String distance = units.getFormatDistance(dist);
                    holder.tV[2].setText(new TextRemake(activity)
                            .sizeColorWhite(getString(R.string.mapRouteToMark), distance));
                }

                final String markersInfo = storageManager.load(StorageManager.Keys.markers_uni_info);
                String [] markersInfoAr = markersInfo.split("%,%");
                if (markShortInfo.length > 1 && markersInfoAr.length > 1) {
                    int infoIndex = -1;
                    // markers_uni_info holds six-field records after a leading empty element: id,
                    // title, comment, date, then two more fields; i walks the id slots. For
                    // example, "%,%12%,%Pier%,%note%,%01.02-10:30%,%a%,%b" splits into 7 elements
                    // with the id at index 1.
                    for (int i = 1; i < markersInfoAr.length; i += 6) {
                        if (converter.stringToInteger(markersInfoAr[i]) ==
                                converter.stringToInteger(markShortInfo[1])) {
                            infoIndex = i;
                            break;
                        }
                    }

                    //title
                    if (infoIndex != -1 && !markersInfoAr[infoIndex+1].isEmpty()) {
                        holder.t0.setText(markersInfoAr[infoIndex+1]);
                    }

                    //comment
                    if (infoIndex != -1 && !markersInfoAr[infoIndex+2].isEmpty()) {
                        holder.tV[3].setText(new TextRemake(activity)
                                .sizeColorWhite(getString(R.string.comment), markersInfoAr[infoIndex + 2]));
                    }

                    //date
                    if (infoIndex != -1 && !markersInfoAr[infoIndex+3].equals("_")) {
                        // A date field without "-" throws on splitDate[1], as can a parse failure;
                        // either way the raw stored text is shown instead.
                        try {
                            String[] splitDate = markersInfoAr[infoIndex+3].split("-");
                            holder.tV[0].setText(new TextRemake(activity)
                                    .sizeColorWhite(getString(R.string.date),
                                    timeHelper.dateToDate(splitDate[0].trim()) + " - " +
                                            timeHelper.time24ToTimeFullFormat(splitDate[1].trim())));
                        } catch (Exception e) {
                            holder.tV[0].setText(new TextRemake(activity)
                                    .sizeColorWhite(getString(R.string.date),
                                            markersInfoAr[infoIndex+3]));
                        }
                    }
                }

                holder.buttonSearch.setOnClickListener(view1 -> {
                    utils.vibrate();
                    cameraFolow = false;
                    // Zooms in to at least 16.5 but never zooms out of a closer view; turning off
                    // cameraFolow stops the camera from jumping back to the GPS position.
                    float zoom = Math.max(mMap.getCameraPosition().zoom, 16.5f);
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                            converter.stringToDouble(mark[0].trim()), converter.stringToDouble(mark[1].trim())), zoom));
                    dialogMarksList.dismiss();
                });

                holder.relativeLayout.setOnLongClickListener(v -> {
                    if (dialogDeleteMarkFromList == null || !dialogDeleteMarkFromList.isShowing()) {
                        utils.vibrate();
                        positionForDeleteMark = position;
                        dialogDeleteMarkFromList();
                        // Saves the list scroll offset so the list can be restored at the same
                        // place after the delete dialog.
                        positionOnTopFromMarksList = listViewMarks.getFirstVisiblePosition();
                        // getChildAt(0) is only non-null while the list has laid-out children,
                        // which holds while a row is being long-pressed.
                        yCoordFromMarksList = listViewMarks.getChildAt(0).getTop();
                    }
                    // Returning false leaves the long press unconsumed, so other handlers still
                    // receive it.
                    return false;
                });

                // markersAttach is indexed by list position and holds at most 5000 entries; a list
                // with more marks would overflow the array.
                if (markersAttach[position]) {
                    holder.buttonAttach.setText(getString(R.string.mapAttackFalse));
                    holder.buttonAttach.setBackgroundResource(R.drawable.a_button_pressed);
                } else {
                    holder.buttonAttach.setText(getString(R.string.mapAttackTrue));
                    holder.buttonAttach.setBackgroundResource(R.drawable.a_black10_stroke);
                }
                holder.buttonAttach.setOnClickListener(v -> {
                    attachOrDissattachMark(position, holder.buttonAttach);
                });

                return view;
            }

            private class ViewHolder {
                private FrameLayout frameLayout;
                private RelativeLayout relativeLayout;
                private TextView[] tV;
                private TextView t0, buttonSearch, buttonAttach;
                private ImageView[] iV;
            }

        }

        /**
         * Toggles whether the mark at a position is attached, keeping markersAttach,
         * markersAttachText and markersInfoAttachText consistent with each other.
         */
        void attachOrDissattachMark(final int position, TextView buttonAttach) {
            utils.vibrate();
            if (!markersAttach[position]) {
                markersAttach[position] = true;
                buttonAttach.setText(getString(R.string.mapAttackFalse));
                buttonAttach.setBackgroundResource(R.drawable.a_button_pressed);

                String[] borderMarker = numberOfMarks[position].split(",");
                String[] markersInfo = storageManager.load(StorageManager.Keys.markers_uni_info)
                        .split("%,%");
                String[] markBaseInfo = borderMarker[2].split("%%");
                if (markBaseInfo.length > 1 && markersInfo.length > 1) {
                    for (int i = 1; i < markersInfo.length; i+=6) {
                        if (converter.stringToInteger(markersInfo[i]) ==
                                converter.stringToInteger(markBaseInfo[1])) {
                            // Gives the attached copy a new id in the range 100000 to 1000099999,
                            // so it does not share the id of the stored mark; nothing checks that
                            // the id is unique.
                            int newRand = new Random().nextInt(1000000000)+100000;
                            markersAttachText += "," + borderMarker[0] + "," + borderMarker[1]
                                    + "," + markBaseInfo[0] + "%%" + newRand;

                            // The outer match compares parsed integers, but the info block is
                            // copied only when the raw strings are also equal, so "007" and "7"
                            // attach the mark without its info.
                            if (markersInfo[i].equals(markBaseInfo[1])) {
                                markersInfoAttachText += "%,%" + newRand + "%,%" + markersInfo[i+1] +
                                        "%,%" + markersInfo[i+2] + "%,%" + markersInfo[i+3] + "%,%" +
                                        markersInfo[i+4] + "%,%" + markersInfo[i+5];
                            }

                            break;
                        }
                    }
                } else {
                    // Marks with no "%%" id, or with no stored info at all, are attached verbatim
                    // as one triple without an info block.
                    markersAttachText += "," + numberOfMarks[position];
                }

                customToast.toastVariableDuration(getString(R.string.mapMarkerAttachOk), 500);
            } else {
                markersAttach[position] = false;
                buttonAttach.setText(getString(R.string.mapAttackTrue));
                buttonAttach.setBackgroundResource(R.drawable.a_black10_stroke);

                String[] borderMarker = numberOfMarks[position].split(",");
                // Drops the leading comma written by every append; an empty markersAttachText only
                // reaches here after a matching attach has set this row's flag, so substring(1)
                // has a character to drop.
                String[] markersAttachArr = markersAttachText.substring(1).split(",");

                // Attached marks are stored as flat comma triples (latitude, longitude, info
                // field); any trailing element that does not complete a triple is ignored by the
                // division.
                for (int m = 0; m < markersAttachArr.length/3; m++) {
                    if (borderMarker[0].equals(markersAttachArr[m*3])) {
                        if (borderMarker[1].equals(markersAttachArr[m*3+1])) {

                            String[] findSuccess = markersAttachArr[m*3+2].split("%%");
                            if (findSuccess.length > 1) {
                                String[] markersInfoAr = markersInfoAttachText.split("%,%");
                                for (int i = 1; i < markersInfoAr.length; i+=6) {
                                    if (converter.stringToInteger(markersInfoAr[i]) ==
                                            converter.stringToInteger(findSuccess[1])) {

                                        // Removes the six-field info block by exact text, so the
                                        // rebuilt string must match the field order and separators
                                        // written in the attach branch character for character.
                                        markersInfoAttachText = markersInfoAttachText.replace("%,%" +
                                                markersInfoAr[i] + "%,%" + markersInfoAr[i+1] +
                                                "%,%" + markersInfoAr[i+2] + "%,%" + markersInfoAr[i+3] + "%,%" +
                                                markersInfoAr[i+4] + "%,%" + markersInfoAr[i+5], "");

                                        // Only a row whose info id matched is removed here; with
                                        // an id that has no info block in markersInfoAttachText,
                                        // the triple stays in markersAttachText.
                                        markersAttachText = markersAttachText.replace(
                                                "," + markersAttachArr[m*3] + "," + markersAttachArr[m*3+1] +
                                                        "," + markersAttachArr[m*3+2], "");
                                        break;
                                    }
                                }
                            } else {
                                // Marks without a "%%" id are matched by coordinates alone, so
                                // detaching one removes every attached triple with the same
                                // latitude and longitude.
                                markersAttachText = markersAttachText.replace(
                                        "," + markersAttachArr[m*3] + "," + markersAttachArr[m*3+1] +
                                                "," + markersAttachArr[m*3+2], "");
                            }
                        }
                    }
                }
                customToast.toastVariableDuration(getString(R.string.mapMarkerAttachOff), 500);
            }
        }

    }

}
