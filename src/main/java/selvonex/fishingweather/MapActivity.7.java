package selvonex.fishingweather;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import selvonex.fishingweather.specialUtils.StorageManager;
import selvonex.fishingweather.utils.Converter;
import selvonex.fishingweather.utils.Size;
import selvonex.fishingweather.utils.Utils;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

public class MapActivity extends AppCompatActivity implements OnMapReadyCallback, GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraMoveListener  {

    private StorageManager storageManager;
    private Size size;
    private Utils utils;
    private DrawAndResizeElements drawAndResizeElements;
    private Converter converter;

    private Dialog dialogCreateMark;
    private Dialog dialogMarksList;
    private int yCoordFromMarksList = 0;
    private int positionOnTopFromMarksList = 0;
    private ListView listViewMarks;
    private EditText editText_name;
    private EditText editText_comment;
    private LatLng userTapCoordinates;
    private double userLatitude;
    private double userLongitude;
    private final String[] iconName = {"map_fish", "map_bobber", "map_hook", "map_grass", "map_rock", "map_attention", "map_anchor", "map_camp", "map_mushroom", "map_hole", "map_ship"};
    private int mapIconNumber;
    private final boolean[] markersAttach = new boolean[5000];
    private String markersAttachText = "";
    private String markersInfoAttachText = "";
    private DrawMarksAndTraks drawMarksAndTraks;
    private ArrayList<Marker> markersArrayList = new ArrayList<>();
    private ArrayList<Polyline> markersLineArrayList = new ArrayList<>();
    private ArrayList<Marker> markersUniArrayList = new ArrayList<>();

    private Marks.CustomListMark adapter_mark;
    private String[] numberOfMarks;

    private class Marks {
        final Activity activity;

        void saveEditUnicMark(int isEdit, String userMarkLatitude, String userMarkLongitude, int infoPosition, int runListViewUpdate) {
            String newLatitude = userMarkLatitude;
            String newLongitude = userMarkLongitude;
            String sm_uni = storageManager.load(StorageManager.Keys.markers_uni);
            String sm_uni_info = storageManager.load(StorageManager.Keys.markers_uni_info);
            // isEdit is used as an index into the comma-split list, so it must point at the data
            // element of a triple, not at its latitude or longitude.
            String markersData = sm_uni.split(",")[isEdit];
            // Data is "icon%%id"; a single part means the mark has no id yet and no info record,
            // which sends it to the else branch that assigns one.
            String[] markersDataSplit = markersData.split("%%");

            // 1000 marks an unset user coordinate; if either value is set, the new position is
            // taken from the user coordinates rounded to 7 decimals.
            if (userLatitude != 1000 || userLongitude != 1000) {
                newLatitude = String.valueOf(converter.doubleDecimalPlaces(userLatitude, 7));
                newLongitude = String.valueOf(converter.doubleDecimalPlaces(userLongitude, 7));
            }

            String markersUni;
            if (markersDataSplit.length > 1) {
                int findIndexInfoMark = -1;
                String[] markerInfoSplit = sm_uni_info.split("%,%");
                // Info records are flat groups of six fields joined by "%,%"; starting at 1 and
                // stepping by 6 assumes a leading empty element before the first record, so i
                // always lands on an id field.
                for (int i = 1; i < markerInfoSplit.length; i += 6) {
                    if (converter.stringToInteger(markerInfoSplit[i]) == converter.stringToInteger(markersDataSplit[1])) {
                        findIndexInfoMark = i;
                        break;
                    }
                }
                if (findIndexInfoMark != -1) {
                    String saveData =
                            markerInfoSplit[findIndexInfoMark] + "%,%" +
                            markerInfoSplit[findIndexInfoMark + 1] + "%,%" +
                            markerInfoSplit[findIndexInfoMark + 2] + "%,%" +
                            markerInfoSplit[findIndexInfoMark + 3] + "%,%" +
                            markerInfoSplit[findIndexInfoMark + 4] + "%,%" +
                            markerInfoSplit[findIndexInfoMark + 5];
                    // The record is replaced by matching its whole text, keeping id, date and the
                    // two trailing fields and swapping only name and comment; an identical record
                    // elsewhere would be replaced as well.
                    sm_uni_info = sm_uni_info.replace(
                            saveData,
                            markerInfoSplit[findIndexInfoMark] + "%,%" +
                            editText_name.getText().toString() + "%,%" +
                            editText_comment.getText().toString() + "%,%" +
                            markerInfoSplit[findIndexInfoMark + 3] + "%,%" +
                            markerInfoSplit[findIndexInfoMark + 4] + "%,%" +
                            markerInfoSplit[findIndexInfoMark + 5]
                    );
                    storageManager.save(StorageManager.Keys.markers_uni_info,
                            sm_uni_info
                    );
                } else {
                    // No info record has this id yet, so a new six-field record is appended with
                    // the current time and "_" in the two trailing fields.
                    storageManager.save(StorageManager.Keys.markers_uni_info,
                            sm_uni_info + "%,%" +
                            markersDataSplit[1] + "%,%" +
                            editText_name.getText().toString() + "%,%" +
                            editText_comment.getText().toString() + "%,%" +
                            new SimpleDateFormat("dd.MM.yy' - 'HH:mm", Locale.getDefault()).format(Calendar.getInstance().getTime()) + "%,%" +
                            "_" + "%,%" +
                            "_"
                    );
                }

                // The full "lat,lng,data" text is matched, so the caller's coordinate strings must
                // equal the stored ones exactly, or nothing is replaced and the old entry is saved
                // back unchanged.
                markersUni = sm_uni.replace(
                        userMarkLatitude + "," + userMarkLongitude + "," + markersData,
                        newLatitude + "," + newLongitude + "," + mapIconNumber + "%%" + markersDataSplit[1]
                );
            } else {
                int x = 0;
                String[] split = sm_uni.split(",");

                // find the smallest id not yet used by any unique mark
                loop:for (int i = 0; i < split.length/3+10; i++) {
                    // Unique-mark entries are stored as triples latitude,longitude,data, so every
                    // third element from index 3 is a data field; index 0 is skipped, so the first
                    // triple's data is never compared.
                    for (int j = 3; j < split.length; j+=3) {
                        String[] s1 = split[j].split("%%");
                        if (s1.length>1 && converter.stringToInteger(s1[1])==i) {
                            continue loop;
                        }
                    }
                    x = i;
                    break;
                }

                markersUni = sm_uni.replace(
                        userMarkLatitude + "," + userMarkLongitude + "," + markersData,
                        converter.stringDecimalPlaces(newLatitude,7) + "," + converter.stringDecimalPlaces(newLongitude,7) + "," + mapIconNumber + "%%" + x
                );

                storageManager.save(StorageManager.Keys.markers_uni_info,
                        sm_uni_info + "%,%" +
                        x + "%,%" +
                        editText_name.getText().toString() + "%,%" +
                        editText_comment.getText().toString() + "%,%" +
                        new SimpleDateFormat("dd.MM.yy' - 'HH:mm", Locale.getDefault()).format(Calendar.getInstance().getTime()) + "%,%" +
                        "_" + "%,%" +
                        "_"
                );

                // A newly assigned id changes the list contents, so a plain adapter refresh is
                // upgraded to a full reload of the list data.
                if (runListViewUpdate == 2) runListViewUpdate = 3;
            }

            storageManager.save(StorageManager.Keys.markers_uni, markersUni);

            // Unlike the check above, the marker is moved only when both coordinates are set.
            if (userLatitude != 1000 && userLongitude != 1000) {
                markersUniArrayList.get(infoPosition).setPosition(new LatLng(converter.stringToDouble(newLatitude), converter.stringToDouble(newLongitude)));
            }

            // Without a name the plain icon is drawn; otherwise the name is drawn onto the icon.
            // mapIconNumber is 1-based, so it must lie between 1 and the icon count.
            if (editText_name.getText().toString().isEmpty()) {
                markersUniArrayList.get(infoPosition).setIcon(BitmapDescriptorFactory.fromBitmap(drawAndResizeElements.resizeMapIcons(iconName[mapIconNumber - 1])));
            } else {
                markersUniArrayList.get(infoPosition).setIcon(BitmapDescriptorFactory.fromBitmap(drawAndResizeElements.writeTextOnDrawableMark(iconName_int[mapIconNumber-1],editText_name.getText().toString()).getBitmap()));
            }

            markersAttachText = "";
            markersInfoAttachText = "";

            // Attachment selection is cleared after every save so no later action keeps using
            // stale flags.
            Arrays.fill(markersAttach, false);

            // Refresh in place only when the position did not change; otherwise reload the data
            // and restore the scroll offset saved from the list.
            if (runListViewUpdate == 2 && userLatitude == 1000 && userLongitude == 1000) {
                adapter_mark.notifyDataSetChanged();
            } else if (runListViewUpdate == 3 || (runListViewUpdate == 2 && userLatitude != 1000 && userLongitude != 1000)){
                getMarkListData();
                listViewMarks.setAdapter(adapter_mark);
                listViewMarks.setSelectionFromTop(positionOnTopFromMarksList, yCoordFromMarksList);
            }
        }

        void saveCommonMark() {
            double userMarkLatitude;
            double userMarkLongitude;
            try {
                // Both coordinates at 1000 means none were entered, so the tapped map point is
                // used instead.
                if (userLatitude == 1000 && userLongitude == 1000) {
                    userMarkLatitude = userTapCoordinates.latitude;
                    userMarkLongitude = userTapCoordinates.longitude;
                } else {
                    userMarkLatitude = userLatitude;
                    userMarkLongitude = userLongitude;
                }

                storageManager.save(StorageManager.Keys.markers, storageManager.load(StorageManager.Keys.markers) + "," + converter.doubleDecimalPlaces(userMarkLatitude, 7) + "," + converter.doubleDecimalPlaces(userMarkLongitude,7));

                // Every marker and track line is removed from the map before redrawing from
                // storage, so no stale overlays remain.
                for (int i = 0; i < markersArrayList.size(); i++) {
                    if (markersArrayList.get(i) != null) markersArrayList.get(i).remove();
                }
                markersArrayList = new ArrayList<>();

                for (int i = 0; i < markersLineArrayList.size(); i++) {
                    if (markersLineArrayList.get(i) != null) markersLineArrayList.get(i).remove();
                }
                markersLineArrayList = new ArrayList<>();

                drawMarksAndTraks.drawMarks();
            } catch (Exception ignored) {}
            dialogCreateMark.dismiss();
        }

        void dialogMarkList() {
            dialogMarksList = new Dialog(activity);
            dialogMarksList.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogMarksList.setCancelable(true);
            dialogMarksList.setContentView(R.layout.common_dialog_listview_ok);
            if (dialogMarksList.getWindow() != null) dialogMarksList.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            listViewMarks = dialogMarksList.findViewById(R.id.listView);
            listViewMarks.setAdapter(adapter_mark);

            RelativeLayout relativeLayout = dialogMarksList.findViewById(R.id.relativeLayout);
            TextView b_ok = dialogMarksList.findViewById(R.id.b_ok);
            TextView textView_no_content_tracks = dialogMarksList.findViewById(R.id.textView_no_content);
            size.setTextSize(textView_no_content_tracks,15);
            // An empty mark list shows the no-marks message in place of the list.
            if (numberOfMarks.length == 0) {
                textView_no_content_tracks.setText(getString(R.string.mapNoMark));
            } else {
                textView_no_content_tracks.setText(getString(R.string.nope));
            }
            size.setSize(relativeLayout,580,340);
            size.setSizeAndTextSize(b_ok,25,120,14);

            View.OnClickListener okAction = view -> {
                utils.vibrate();
                dialogMarksList.dismiss();
            };

            dialogMarksList.findViewById(R.id.b_ok).setOnClickListener(okAction);

            dialogMarksList.show();
        }
    }
}
