package selvonex.fishingweather;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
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
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import selvonex.fishingweather.specialUtils.CustomToast;
import selvonex.fishingweather.specialUtils.StorageManager;
import selvonex.fishingweather.utils.Converter;
import selvonex.fishingweather.utils.IconRemake;
import selvonex.fishingweather.utils.Size;
import selvonex.fishingweather.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MapActivity extends AppCompatActivity implements OnMapReadyCallback,
        GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraMoveListener {

    // general
    private Converter converter;
    private Size size;
    private Utils utils;
    private IconRemake iconRemake;
    private StorageManager storageManager;
    private CustomToast customToast;
    private DrawMarksAndTraks drawMarksAndTraks;

    // dialogs
    private Dialog dialogTrackInfo;
    private Dialog dialogTracksList;
    private Dialog dialogTrackDismiss;
    private Dialog dialogDeleteTrackFromList;
    private Dialog dialogEnterTrackName;

    // google maps
    private GoogleMap mMap;
    private boolean cameraFolow = true;
    private int keyboardExpandStatus = 0;
    private int yCoordFromTracksList = 0;
    private int positionOnTopFromTracksList = 0;
    private final boolean[] traksAttach = new boolean[5000];
    private String tracksAttachText = "";

    // variables
    private String[] numberOfTracks;
    private int positionForDeleteTrack;

    private ListView listViewTracks;
    private Tracks.CustomListTrack adapter_track;

    // views
    private EditText et1;

    private ArrayList<Polyline> tracksArrayList = new ArrayList<>(); // all tracks
    private ArrayList<Marker> tracksStartPointArrayList = new ArrayList<>(); // all tracks start point
    private ArrayList<Marker> tracksEndPointArrayList = new ArrayList<>(); // all track end point
    private List<List<Marker>> tracksArrowsTwoDimensionalArrayList = new ArrayList<>(); // all track arrows

    private class Tracks {
        final Activity activity = MapActivity.this;

        class CustomListTrack extends ArrayAdapter<String> {

            private final Activity context;

            private CustomListTrack(Activity context, String[] numberOfTracks)
            {
                super(context, R.layout.map_item_track_info , numberOfTracks);
                this.context = context;
            }

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                ViewHolder holder;
                if (view == null)
                {
                    holder = new ViewHolder();
                    view = View.inflate(context, R.layout.map_item_track_info, null);
                    TextView t1 = view.findViewById(R.id.t1);
                    TextView t2 = view.findViewById(R.id.t2);
                    TextView t3 = view.findViewById(R.id.t3);
                    TextView t4 = view.findViewById(R.id.t4);
                    holder.tV = new TextView[]{t1, t2, t3, t4};
                    holder.iV = new ImageView[]{view.findViewById(R.id.i1),
                            view.findViewById(R.id.i2),
                            view.findViewById(R.id.i3),
                            view.findViewById(R.id.i4)};
                    holder.buttonVisibility = view.findViewById(R.id.buttonVisibility);
                    holder.buttonSearch = view.findViewById(R.id.buttonSearch);
                    holder.buttonAttach = view.findViewById(R.id.buttonAttach);

                    holder.t0 = view.findViewById(R.id.t0);

                    holder.frameLayout = view.findViewById(R.id.frameLayout);
                    holder.relativeLayout = view.findViewById(R.id.relativeLayout);

                    size.setPadding(holder.frameLayout, 10, 10, 10, 0);
                    size.setSizeAndTextSize(holder.t0, 25, 170, 15);

                    for (int i = 0; i < 4; i++) {
                        size.setTextSize(holder.tV[i], 15);
                        holder.tV[i].setMinHeight(size.scale(50));
                        size.setPadding(holder.tV[i], 0, 5, 10, 5);
                        iconRemake.iconResizeList(holder.iV[i]);
                    }
                    size.setSizeAndTextSize(holder.buttonVisibility, 25, 100, 12);
                    size.setMargin(holder.buttonVisibility, 0, 10, 10, 0);
                    size.setSizeAndTextSize(holder.buttonSearch, 25, 100, 12);
                    size.setMargin(holder.buttonSearch, 0, 10, 10, 0);
                    size.setSizeAndTextSize(holder.buttonAttach, 25, 100, 12);
                    size.setMargin(holder.buttonAttach, 0, 10, 10, 0);
                    view.setTag(holder);
                }
                else{
                    holder = (ViewHolder) view.getTag();
                }

                final ViewHolder finalHolder = holder;
                setTrackDataIntoView(position, finalHolder.t0, finalHolder.tV, finalHolder.buttonAttach, finalHolder.buttonVisibility);

                //: buttons
                finalHolder.buttonVisibility.setOnClickListener(v ->
                {
                    utils.vibrate();
                    // The stored track string is split on ";%;"; element 0 is a header kept as is,
                    // and list position p maps to element p + 1. The first character of each track
                    // entry is its visibility flag, 1 shown and 0 hidden.
                    String[] split = storageManager.load(StorageManager.Keys.track).split(";%;");
                    if (converter.stringToInteger(split[position + 1].trim().substring(0, 1)) == 1) {
                        // Only the leading flag character is rewritten; the rest of the entry is
                        // kept unchanged so the other fields stay in place.
                        split[position + 1] = "0" + split[position + 1].substring(1);
                        finalHolder.buttonVisibility.setText(getString(R.string.mapVisibilityFalse));
                        finalHolder.buttonVisibility.setBackgroundResource(R.drawable.a_button_pressed);

                    } else {
                        split[position + 1] = "1" + split[position + 1].substring(1);
                        finalHolder.buttonVisibility.setText(getString(R.string.mapVisibilityTrue));
                        finalHolder.buttonVisibility.setBackgroundResource(R.drawable.a_black10_stroke);
                    }

                    // Rebuilds the stored string in the same order with the same separator, so the
                    // indices of every other track stay the same.
                    StringBuilder track = new StringBuilder(split[0]);
                    for (int k = 1; k < split.length; k++) {
                        track.append(";%;").append(split[k]);
                    }
                    // Keeps the adapter's copy in step with storage, so the Search and Attach
                    // buttons see the new flag without reloading the list.
                    numberOfTracks[position] = split[position + 1];
                    storageManager.save(StorageManager.Keys.track, track.toString());
                    drawMarksAndTraks.drawAllOnMap();
                });

                finalHolder.buttonSearch.setOnClickListener(v ->
                {
                    utils.vibrate();
                    // Track fields are separated by ",%,"; fields 5 and 6 are read as the latitude
                    // and longitude of the point to center on.
                    String[] split = numberOfTracks[position].split(",%,");
                    // Turns off camera following, so the camera stays on the chosen track instead
                    // of being pulled back.
                    cameraFolow = false;
                    try {
                        float zoom = mMap.getCameraPosition().zoom;
                        // Zooms in to at least 16.5 but never zooms out: a current zoom of 18 is
                        // kept, while 12 becomes 16.5.
                        if (zoom < 16.5) {
                            zoom = (float) 16.5;
                        }
                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(converter.stringToDouble(split[5].trim()), converter.stringToDouble(split[6].trim())), zoom));
                    } catch (Exception ignored) {
                        customToast.toast(getString(R.string.mapNoFindTrack));
                    }
                    dialogTracksList.dismiss();
                });

                finalHolder.relativeLayout.setOnLongClickListener(v ->
                {
                    // Guards against long presses that repeat while the delete dialog is open,
                    // which would otherwise stack dialogs and overwrite positionForDeleteTrack.
                    if (dialogDeleteTrackFromList == null || !dialogDeleteTrackFromList.isShowing()) {
                        utils.vibrate();
                        positionForDeleteTrack = position;
                        dialogDeleteTrack();
                        // Saves the scroll offset so the list can come back to the same place
                        // after it is rebuilt.
                        positionOnTopFromTracksList = listViewTracks.getFirstVisiblePosition();
                        yCoordFromTracksList = listViewTracks.getChildAt(0).getTop();
                    }
                    return false;
                });

                finalHolder.buttonAttach.setOnClickListener(v ->
                {
                    // traksAttach is indexed by list position and has 5000 slots, so a position of
                    // 5000 or more throws here.
                    if (!traksAttach[position]) {
                        utils.vibrate();
                        traksAttach[position] = true;
                        finalHolder.buttonAttach.setText(getString(R.string.mapAttackFalse));
                        finalHolder.buttonAttach.setBackgroundResource(R.drawable.a_button_pressed);
                        // Attached tracks are collected as a ";%;"-prefixed concatenation of whole
                        // track entries, using the storage separator.
                        tracksAttachText = tracksAttachText + ";%;" + numberOfTracks[position];
                        customToast.toastVariableDuration(getString(R.string.mapTrackAttachOk), 500);
                    }
                    else{
                        utils.vibrate();
                        traksAttach[position] = false;
                        finalHolder.buttonAttach.setText(getString(R.string.mapAttackTrue));
                        finalHolder.buttonAttach.setBackgroundResource(R.drawable.a_black10_stroke);
                        // The loop starts at 1 because the text begins with ";%;", which makes
                        // split element 0 empty.
                        String[] split = tracksAttachText.split(";%;");
                        for (int k = 1; k < split.length; k++) {
                            if (numberOfTracks[position].equals(split[k])) {
                                // replace removes every matching occurrence, so identical entries
                                // attached twice are all removed together.
                                tracksAttachText = tracksAttachText.replace(";%;" + numberOfTracks[position], "");
                                break;
                            }
                        }
                        customToast.toastVariableDuration(getString(R.string.mapTrackAttachOff), 500);
                    }
                });

                return view;
            }
            private static class ViewHolder {
                private TextView[] tV;
                private ImageView[] iV;
                private TextView buttonVisibility;
                private TextView buttonSearch;
                private TextView buttonAttach;
                private TextView t0;
                private FrameLayout frameLayout;
                private RelativeLayout relativeLayout;
            }
        }

        /**
         * Asks before deleting the track at positionForDeleteTrack, both from storage and from the
         * map overlays.
         */
        void dialogDeleteTrack() {
            dialogDeleteTrackFromList = new Dialog(activity);
            dialogDeleteTrackFromList.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogDeleteTrackFromList.setCancelable(true);
            dialogDeleteTrackFromList.setContentView(R.layout.common_dialog_yes_no);
            if (dialogDeleteTrackFromList.getWindow() != null) {
                dialogDeleteTrackFromList.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }

            //: views
            RelativeLayout relativeLayout = dialogDeleteTrackFromList.findViewById(R.id.relativeLayout);
            TextView tV = dialogDeleteTrackFromList.findViewById(R.id.tV);
            TextView yes = dialogDeleteTrackFromList.findViewById(R.id.bYes);
            TextView no = dialogDeleteTrackFromList.findViewById(R.id.bNo);

            //: Setup views
            size.setWidth(relativeLayout, 280);
            size.setTextSize(tV, 16);
            size.setSizeAndTextSize(yes, 35, 140, 14);
            size.setSizeAndTextSize(no, 35, 140, 14);

            tV.setText(R.string.mapTrackDeleteQuestion);

            //: button click
            View.OnClickListener listener = v ->
            {
                utils.vibrate();
                switch (v.getId()) {
                    case R.id.bYes:
                        String[] split = storageManager.load(StorageManager.Keys.track).split(";%;");
                        StringBuilder track = new StringBuilder(split[0]);
                        for (int k = 1; k < split.length; k++) {
                            // Skips element positionForDeleteTrack + 1, which drops exactly one
                            // track entry and keeps the header and all other entries.
                            if (k != positionForDeleteTrack + 1) {
                                track.append(";%;").append(split[k]);
                            }
                        }
                        storageManager.save(StorageManager.Keys.track, track.toString());
                        // The four overlay lists must stay index-aligned with the stored tracks,
                        // so each is trimmed at the same position. Each map object is removed from
                        // the map before its slot is dropped, and null slots are allowed.
                        if (tracksArrayList.get(positionForDeleteTrack) != null) {
                            tracksArrayList.get(positionForDeleteTrack).remove();
                        }
                        // remove(int) shifts the later entries down, which matches the shift in
                        // the stored string.
                        tracksArrayList.remove(positionForDeleteTrack);
                        if (tracksStartPointArrayList.get(positionForDeleteTrack) != null) {
                            tracksStartPointArrayList.get(positionForDeleteTrack).remove();
                        }
                        tracksStartPointArrayList.remove(positionForDeleteTrack);
                        if (tracksEndPointArrayList.get(positionForDeleteTrack) != null) {
                            tracksEndPointArrayList.get(positionForDeleteTrack).remove();
                        }
                        tracksEndPointArrayList.remove(positionForDeleteTrack);
                        if (tracksArrowsTwoDimensionalArrayList.get(positionForDeleteTrack) != null) {
                            List<Marker> markersTwoDimensionalArrayList = tracksArrowsTwoDimensionalArrayList.get(positionForDeleteTrack);
                            for (int j = 0; j < markersTwoDimensionalArrayList.size(); j++) {
                                if (markersTwoDimensionalArrayList.get(j) != null) {
                                    markersTwoDimensionalArrayList.get(j).remove();
                                }
                            }
                        }
                        tracksArrowsTwoDimensionalArrayList.remove(positionForDeleteTrack);

                        // edit listview every time, after delete track from list
                        getTrackListData();

                        // Attach flags are indexed by position, and positions have just shifted,
                        // so all attachments are cleared instead of being left pointing at the
                        // wrong tracks.
                        tracksAttachText = "";
                        Arrays.fill(traksAttach, false);
                        if (listViewTracks != null) {
                            listViewTracks.setAdapter(adapter_track);
                            // Brings the list back to the scroll position saved on the long press.
                            listViewTracks.setSelectionFromTop(positionOnTopFromTracksList, yCoordFromTracksList);
                        }
                        // With no tracks left, shows the empty-list message in the tracks dialog.
                        if (numberOfTracks.length == 0 && dialogTracksList != null) {
                            TextView tt = dialogTracksList.findViewById(R.id.textView_no_content);
                            size.setTextSize(tt, 15);
                            tt.setText(getString(R.string.mapNoTrack));
                        }
                        dialogDeleteTrackFromList.dismiss();
                        // Also closes the track info dialog, which may still show the deleted
                        // track.
                        if (dialogTrackInfo != null) {
                            dialogTrackInfo.dismiss();
                        }
                        break;
                    case R.id.bNo:
                        dialogDeleteTrackFromList.dismiss();
                }
            };

            // Click on yes or no
            dialogDeleteTrackFromList.findViewById(R.id.bYes).setOnClickListener(listener);
            dialogDeleteTrackFromList.findViewById(R.id.bNo).setOnClickListener(listener);

            dialogDeleteTrackFromList.show();
        }

        /**
         * Opens the dialog for entering a track name and brings up the keyboard for et1.
         */
        void dialogChooseTrackName() {
            dialogEnterTrackName = new Dialog(activity);
            dialogEnterTrackName.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogEnterTrackName.setCancelable(true);
            dialogEnterTrackName.setContentView(R.layout.map_dialog_track_name);
            // Outside touches are ignored so the name isn't lost by accident, but back still
            // cancels.
            dialogEnterTrackName.setCanceledOnTouchOutside(false);
            if (dialogEnterTrackName.getWindow() != null) {
                dialogEnterTrackName.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }

            //: views
            FrameLayout frameLayout = dialogEnterTrackName.findViewById(R.id.frameLayout);
            et1 = dialogEnterTrackName.findViewById(R.id.et1);

            //: Setup views
            size.setWidth(frameLayout, 280);
            size.setTextSize(et1, 16);

            // On open the keyboard
            et1.requestFocus();
            Handler keyboard = new Handler();
            // The keyboard is shown after a 500 ms delay, once the dialog and the focused EditText
            // exist.
            keyboard.postDelayed(utils::showKeyboard, 500);

            dialogEnterTrackName.setOnDismissListener(dialog ->
            {
                // Hides the keyboard on close only when keyboardExpandStatus is 1.
                if (keyboardExpandStatus == 1) {
                    utils.hideKeyboard(et1);
                }
            });

            dialogEnterTrackName.show();
        }

        /**
         * Asks for confirmation before leaving the map screen while a track is being recorded.
         */
        void dialogInterraptTrackRecord() {
            dialogTrackDismiss = new Dialog(activity);
            dialogTrackDismiss.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogTrackDismiss.setCancelable(true);
            dialogTrackDismiss.setContentView(R.layout.common_dialog_yes_no);
            if (dialogTrackDismiss.getWindow() != null) {
                dialogTrackDismiss.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }

            //: views
            RelativeLayout relativeLayout = dialogTrackDismiss.findViewById(R.id.relativeLayout);
            TextView tV = dialogTrackDismiss.findViewById(R.id.tV);
            TextView yes = dialogTrackDismiss.findViewById(R.id.bYes);
            TextView no = dialogTrackDismiss.findViewById(R.id.bNo);

            //: Setup views
            size.setWidth(relativeLayout, 280);
            size.setTextSize(tV, 16);
            size.setSizeAndTextSize(yes, 35, 140, 14);
            size.setSizeAndTextSize(no, 35, 140, 14);

            tV.setText(R.string.mapTrackDismiss);

            //: button click
            View.OnClickListener listener = v ->
            {
                utils.vibrate();
                switch (v.getId()) {
                    case R.id.bYes:
                        // Exit map activity
                        activity.finish();
                        overridePendingTransition(R.anim.animation1, R.anim.animation2);
                        break;
                    case R.id.bNo:
                        dialogTrackDismiss.dismiss();
                }
            };

            // Click on yes or no
            dialogTrackDismiss.findViewById(R.id.bYes).setOnClickListener(listener);
            dialogTrackDismiss.findViewById(R.id.bNo).setOnClickListener(listener);

            dialogTrackDismiss.show();
        }
    }

}
