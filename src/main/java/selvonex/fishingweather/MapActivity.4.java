package selvonex.fishingweather;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationListener;
import android.location.LocationManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;

import selvonex.fishingweather.specialUtils.ChangeLocale;
import selvonex.fishingweather.specialUtils.CustomToast;
import selvonex.fishingweather.specialUtils.StorageManager;
import selvonex.fishingweather.utils.Converter;
import selvonex.fishingweather.utils.IconRemake;
import selvonex.fishingweather.utils.Size;
import selvonex.fishingweather.utils.TextRemake;
import selvonex.fishingweather.utils.TimeHelper;
import selvonex.fishingweather.utils.Units;
import selvonex.fishingweather.utils.Utils;
import java.util.ArrayList;
import java.util.Arrays;

public class MapActivity extends AppCompatActivity implements OnMapReadyCallback,
        GoogleMap.OnCameraMoveStartedListener,  GoogleMap.OnCameraMoveListener {

    private GoogleMap mMap;
    private Dialog dialogTrackInfo;

    private ArrayList<Marker> tracksStartPointArrayList = new ArrayList<>();
    private ArrayList<Marker> tracksEndPointArrayList = new ArrayList<>();
    private String[] numberOfTracks;
    private ListView listViewTracks;
    private Dialog dialogTracksList;
    private CustomListTrack adapter_track;

    private int nightMode;
    private int trackDirectionDrawRate;
    private int measuringCircles;
    private int mapType;
    private int positionForDeleteTrack;
    private DrawMarksAndTraks drawMarksAndTraks;
    private Units units;
    private TimeHelper timeHelper;
    private StorageManager storageManager;
    private CustomToast customToast;
    private IconRemake iconRemake;
    private Size size;
    private Converter converter;

    private LocationListener listenerGPS;
    private LocationListener listenerNetwork;
    private LocationManager locationManager;
    private double longitudeGps = 0.0;
    private double latitudeGps = 0.0;

    private int enadbleGpsResumeParameter = 0;
    private int[] colorAndThiknessDrawing;

    private Dialog dialogDeleteTrackFromList;
    private Utils utils;
    private Marker marker_dialog_transfer;

    private final boolean[] traksAttach = new boolean[5000];
    private String tracksAttachText = "";
    

    private void setSavedParameters(){
        mapType = storageManager.loadInt(StorageManager.Keys.maptype);
        measuringCircles = storageManager.loadInt(StorageManager.Keys.measuringCircles);
        trackDirectionDrawRate = storageManager.loadInt(StorageManager.Keys.arrowHeadOnTrack);
        nightMode = storageManager.loadInt(StorageManager.Keys.nightMode); //тёмная тема

        //проверка для включения полноэкранного режима
        if (storageManager.loadInt(StorageManager.Keys.b1) == 1) {
            // убираем полноэкранный режим
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            // включаем полноэкранный режим
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
            );
        }

        // The map settings are a "::"-separated list of numbers for drawing colour and line
        // thickness, and the array length follows the stored count. An empty stored value still
        // produces one element.
        String [] parameters = storageManager.load(StorageManager.Keys.map_settings1).split("::");
        colorAndThiknessDrawing = new int[parameters.length];
        for (int i = 0; i < parameters.length; i++) {
            colorAndThiknessDrawing[i] = converter.stringToInteger(parameters[i]);
        }
    }

    //функция меняет разный тип и цвет карты в зависимости от параметров
    private void changeMapTypeAndNightMode(){
        // Night mode forces a normal map with a dark style, because a custom style is applied only
        // to the normal map type. It also dims the toolbar icons to 65% opacity.
        if (nightMode == 1) {
            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(
                    this, R.raw.map_style_dark)); // загрузка стиля из файла
            toolbar.findViewById(R.id.relativeLayout_actionbar).setBackgroundColor(getResources().
                    getColor(R.color.black, getTheme()));
            toolbar.findViewById(R.id.imageViewBack).setAlpha((float) 0.65);
            toolbar.findViewById(R.id.imageView1).setAlpha((float) 0.65);
            toolbar.findViewById(R.id.imageView2).setAlpha((float) 0.65);
            toolbar.findViewById(R.id.imageView3).setAlpha((float) 0.65);
            toolbar.findViewById(R.id.textView).setAlpha((float) 0.65);

        } else {
            // The day branch uses the saved map type and passes null to remove any dark style left
            // over from night mode.
            mMap.setMapType(mapType);
            mMap.setMapStyle(null); // отключение стиля
            toolbar.findViewById(R.id.relativeLayout_actionbar).setBackgroundColor(getResources().
                    getColor(R.color.darkblue, getTheme()));
            toolbar.findViewById(R.id.imageViewBack).setAlpha(1);
            toolbar.findViewById(R.id.imageView1).setAlpha(1);
            toolbar.findViewById(R.id.imageView2).setAlpha(1);
            toolbar.findViewById(R.id.imageView3).setAlpha(1);
            toolbar.findViewById(R.id.textView).setAlpha(1);
        }
    }

    //Устанавливаем язык и начертание текста
    private void setTextStyleAndLanguage(){
        //устанавливаем перевод на нужный язык
        new ChangeLocale(this).change();

        // setTheme only takes effect for views inflated after this call, so this must run before
        // setContentView.
        if (storageManager.loadInt(StorageManager.Keys.b7) == 1) {
            setTheme(R.style.NormalText);
        } else {
            setTheme(R.style.ItalicText);
        }
    }

    private Toolbar toolbar;
    private TextView textViewToolBar;
    
    private class Tracks{
        int trackPos;
        final Activity activity;
        
        Tracks(Activity activity) {
            this.activity = activity;
        }

        // ВЫГРУЖАЕТ ДАННЫЕ ПО ТРЕКАМ ДЛЯ СПИСКА ТРЕКОВ, ЭТИ ДАННЫЕ ИДУТ В listview, dialogTracksList
        // connect the info about tracks to list view
        void getTrackListData(){ // install list track in listviews
            if(!storageManager.load(StorageManager.Keys.track).isEmpty() && !storageManager.load(StorageManager.Keys.track).equals(";%;")){
                // The stored value begins with ";%;", so substring(3) drops it before splitting.
                // An empty value or a bare ";%;" means no tracks, and the else branch gives an
                // empty array so adapters and length checks still work.
                numberOfTracks = storageManager.load(StorageManager.Keys.track).substring(3).split(";%;"); //иногда такая строчка получается пустой ";%;". проверяем на это
            } else {
                numberOfTracks = new String[]{};
            }
            adapter_track = new CustomListTrack(activity, numberOfTracks);
        }

        // диалог со списком треков
        void dialogTrackList(){
            dialogTracksList = new Dialog(activity);
            dialogTracksList.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogTracksList.setCancelable(true);
            dialogTracksList.setContentView(R.layout.common_dialog_listview_ok);

            if (dialogTracksList.getWindow() != null) {
                dialogTracksList.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));// прозрачный задний фон
            }

            listViewTracks=dialogTracksList.findViewById(R.id.listView);
            listViewTracks.setAdapter(adapter_track);


            RelativeLayout relativeLayout = dialogTracksList.findViewById(R.id.relativeLayout);
            TextView b_ok=dialogTracksList.findViewById(R.id.b_ok);
            TextView textView_no_content= dialogTracksList.findViewById(R.id.textView_no_content);

            // The placeholder text is always set. When the list has tracks it gets the "nope"
            // string instead of the "no tracks" message.
            size.setTextSize(textView_no_content,15);
            if (numberOfTracks.length==0){
                textView_no_content.setText(getString(R.string.mapNoTrack));
            } else {
                textView_no_content.setText(getString(R.string.nope));
            }

            size.setSize(relativeLayout, 580, 340);
            size.setSizeAndTextSize(b_ok, 25, 120, 14);
            dialogTracksList.findViewById(R.id.b_ok).setOnClickListener(v -> {
                        utils.vibrate();
                        dialogTracksList.dismiss();
                    }
            );

            dialogTracksList.show();
        }

        void dialogTrackInfo(){
            dialogTrackInfo = new Dialog(activity);
            dialogTrackInfo.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogTrackInfo.setCancelable(true);
            dialogTrackInfo.setContentView(R.layout.map_dialog_track_info);

            if (dialogTrackInfo.getWindow() != null) {
                dialogTrackInfo.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));// прозрачный задний фон
            }

            RelativeLayout relativeLayout = dialogTrackInfo.findViewById(R.id.relativeLayout);
            TextView [] textViews = {
                    dialogTrackInfo.findViewById(R.id.textView),

                    dialogTrackInfo.findViewById(R.id.tV1),
                    dialogTrackInfo.findViewById(R.id.tV2),
                    dialogTrackInfo.findViewById(R.id.tV3),
                    dialogTrackInfo.findViewById(R.id.tV4)};
            ImageView [] imageViews = {
                    dialogTrackInfo.findViewById(R.id.i1),
                    dialogTrackInfo.findViewById(R.id.i2),
                    dialogTrackInfo.findViewById(R.id.i3),
                    dialogTrackInfo.findViewById(R.id.i4)};
            TextView b_close =  dialogTrackInfo.findViewById(R.id.b_close);
            TextView b_delete = dialogTrackInfo.findViewById(R.id.b_delete);
            TextView buttonAttach = dialogTrackInfo.findViewById(R.id.buttonAttach);
            TextView buttonVisibility = dialogTrackInfo.findViewById(R.id.buttonVisibility);

            size.setWidth(relativeLayout,340);
            size.setHeightAndTextSize(textViews[0], 35, 16);
            // Index 0 is the title, and rows 1–4 each pair with icon i-1. All four rows are sized
            // in the same way.
            for (int i = 1; i < 5; i++) {
                size.setTextSize(textViews[i],15);
                textViews[i].setMinHeight(size.scale(50));
                iconRemake.iconResizeList(imageViews[i-1]);
                size.setPadding(textViews[i], 0, 5, 10, 5);
            }
            size.setSizeAndTextSize (b_delete, 35, 170, 14);
            size.setSizeAndTextSize (b_close, 35, 170, 14);
            size.setSizeAndTextSize(buttonAttach,25,100,12);
            size.setMargin(buttonAttach,0,10,10,0);
            size.setSizeAndTextSize(buttonVisibility,25,100,12);
            size.setMargin(buttonVisibility,0,10,10,0);

            // The tapped marker can be either the start or the end point of a track. Both marker
            // lists share the same order as numberOfTracks, so the index found in either list
            // identifies the track.
            trackPos = tracksStartPointArrayList.indexOf(marker_dialog_transfer);

            // If the marker is in neither list, trackPos stays -1, and indexing numberOfTracks and
            // traksAttach with it throws.
            if (trackPos==-1){
                trackPos = tracksEndPointArrayList.indexOf(marker_dialog_transfer);
            }

            setTrackDataIntoView(trackPos, textViews[0], Arrays.copyOfRange(textViews,1,5), buttonAttach, buttonVisibility);


            View.OnClickListener onClickListener = view -> {
                utils.vibrate();

                switch (view.getId()) {
                    case R.id.b_delete:
                        // Opens only one delete confirmation at a time. The position is copied
                        // because the dialog works from positionForDeleteTrack, not trackPos.
                        if (dialogDeleteTrackFromList==null || !dialogDeleteTrackFromList.isShowing()){
                            utils.vibrate();
                            positionForDeleteTrack = trackPos;
                            dialogDeleteTrack();
                        }
                        break;
                    case R.id.b_close:
                        dialogTrackInfo.dismiss();
                        break;

                    case R.id.buttonAttach:
                        // traksAttach is a fixed array of 5000 flags indexed by track position, so
                        // a track position of 5000 or more cannot be tracked here. The flag and
                        // tracksAttachText are changed together so they stay consistent.
                        if (!traksAttach[trackPos]){
                            utils.vibrate();
                            traksAttach[trackPos]=true;
                            buttonAttach.setText(getString(R.string.mapAttackFalse));
                            buttonAttach.setBackgroundResource(R.drawable.a_button_pressed);
                            // The attach text is built as ";%;entry;%;entry…", mirroring the track
                            // storage format. Because of the leading separator, the split below
                            // puts an empty element at index 0 and the loop starts at 1.
                            tracksAttachText += ";%;"+numberOfTracks[trackPos];
                            customToast.toastVariableDuration(getString(R.string.mapTrackAttachOk),500);

                        } else {
                            utils.vibrate();
                            traksAttach[trackPos]=false;
                            buttonAttach.setText(getString(R.string.mapAttackTrue));
                            buttonAttach.setBackgroundResource(R.drawable.a_black10_stroke);

                            String [] strings = tracksAttachText.split(";%;");
                            for (int i = 1; i < strings.length; i++) {
                                if (numberOfTracks[trackPos].equals(strings[i])){
                                    // replace() removes every occurrence of ";%;" followed by the
                                    // entry text. Another attached entry with the same text, or
                                    // one that starts with it, is removed as well.
                                    tracksAttachText = tracksAttachText.replace(";%;" + numberOfTracks[trackPos],"");
                                    break;
                                }
                            }
                            customToast.toastVariableDuration(getString(R.string.mapTrackAttachOff),500);
                        }
                        break;
                    case R.id.buttonVisibility:
                        utils.vibrate();

                        String [] arrayTrack = storageManager.load(StorageManager.Keys.track).split(";%;");
                        // Each stored track entry starts with a visibility digit, 1 for shown and
                        // anything else for hidden. Index trackPos + 1 is used because the saved
                        // string begins with the ";%;" separator, so split() puts an empty element
                        // at index 0.
                        if (converter.stringToInteger(arrayTrack[trackPos + 1].trim().substring(0,1)) == 1){
                            arrayTrack[trackPos + 1] = "0" + arrayTrack[trackPos + 1].substring(1);
                            buttonVisibility.setText(getString(R.string.mapVisibilityFalse));
                            buttonVisibility.setBackgroundResource(R.drawable.a_button_pressed);
                        } else {
                            arrayTrack[trackPos + 1] = "1" + arrayTrack[trackPos + 1].substring(1);
                            buttonVisibility.setText(getString(R.string.mapVisibilityTrue));
                            buttonVisibility.setBackgroundResource(R.drawable.a_black10_stroke);
                        }

                        // Rebuild the saved string, including the leading empty element, so it
                        // keeps its ";%;" prefix. getTrackListData depends on that prefix when it
                        // strips the first three characters.
                        StringBuilder visibilityTrack = new StringBuilder(arrayTrack[0]);

                        for (int i = 1; i < arrayTrack.length; i++) {
                            visibilityTrack.append(";%;");
                            visibilityTrack.append(arrayTrack[i]);
                        }

                        // Keep the in-memory list in step with storage, so the attach text and
                        // this dialog see the new visibility digit without reloading.
                        numberOfTracks[trackPos] = arrayTrack[trackPos + 1];
                        storageManager.save(StorageManager.Keys.track, visibilityTrack.toString());

                        // Redraw everything so the track appears or disappears on the map at once.
                        drawMarksAndTraks.drawAllOnMap();

                        break;
                }
            };

            b_delete.setOnClickListener(onClickListener);
            b_close.setOnClickListener(onClickListener);
            buttonAttach.setOnClickListener(onClickListener);
            buttonVisibility.setOnClickListener(onClickListener);

            dialogTrackInfo.show();
        }

        // Writes the data of the track into the track info dialog
        void setTrackDataIntoView(int trackPos, TextView textView, TextView [] textViews, TextView buttonAttach, TextView buttonVisibility){
            // Fields of an entry are separated by ",%,". Index 0 is the visibility flag, 1 the
            // title, 2 the date, 3 the time range, 4 the distance, and 5 and 6 the coordinates
            // used for the distance to the track.
            String [] arrayTrack = numberOfTracks[trackPos].split(",%,");


            textView.setText(arrayTrack[1]);

            // The date field is expected to look like "label: value". If it does not parse, the
            // raw field is shown instead, so entries in an older or odd format still display.
            try {
                String [] trackDate = arrayTrack[2].split(": ");

                String date = trackDate[1].trim();
                TextRemake textRemake = new TextRemake(activity);
                textViews[0].setText(textRemake.sizeColorWhite(getString(R.string.date), timeHelper.dateToDate(date)));
            } catch (Exception ex){
                textViews[0].setText(arrayTrack[2]);
            }

            try {
                // The time field is expected to look like "label: start - end", for example "Time:
                // 10:00:00 - 11:30:00". Any failure falls back to the raw text.
                String [] trackTime = arrayTrack[3].split(": ");
                String time = trackTime[1];
                String [] timeTime = time.split("-");
                TextRemake textRemake = new TextRemake(activity);
                textViews[1].setText(textRemake.sizeColorWhite(getString(R.string.time), timeHelper.time24SecToTimeFullFormatSec(timeTime[0].trim())
                        + " - " + timeHelper.time24SecToTimeFullFormatSec(timeTime[1].trim())));
            } catch (Exception ex){
                textViews[1].setText(arrayTrack[3]);
            }

            try {
                // The word after the first space is read as the distance and formatted in the
                // user's units.
                String [] stringWay = arrayTrack[4].split(" ");
                String way = units.getFormatDistance(converter.stringToDouble(stringWay[1]));
                TextRemake textRemake = new TextRemake(activity);
                textViews[2].setText(textRemake.sizeColorWhite(getString(R.string.way), way));
            } catch (Exception ex){
                textViews[2].setText(arrayTrack[4]);
            }

            // A coordinate of 0.0 means no location fix has arrived yet, so the distance is shown
            // as unknown. A real position on the equator or the prime meridian is treated the same
            // way. The length check is there to make sure indexes 5 and 6 exist.
            if (latitudeGps !=0 && longitudeGps !=0 && arrayTrack.length>7){

                String routeToTrack = units.getFormatDistance(calculateDistanceBetweenTwoPoints(latitudeGps
                        ,longitudeGps,converter.stringToDouble(arrayTrack[5]), converter.stringToDouble(arrayTrack[6])));
                TextRemake textRemake = new TextRemake(activity);
                textViews[3].setText(textRemake.sizeColorWhite(getString(R.string.mapRouteToTrack), routeToTrack));
            } else {
                TextRemake textRemake = new TextRemake(activity);
                textViews[3].setText(textRemake.sizeColorWhite(getString(R.string.mapRouteToTrack), getString(R.string.unknown)));
            }

            if (converter.stringToInteger(arrayTrack[0])==1) {
                buttonVisibility.setText(getString(R.string.mapVisibilityTrue));
                buttonVisibility.setBackgroundResource(R.drawable.a_black10_stroke);
            } else {
                buttonVisibility.setText(getString(R.string.mapVisibilityFalse));
                buttonVisibility.setBackgroundResource(R.drawable.a_button_pressed);
            }

            if (traksAttach[trackPos]){
                buttonAttach.setText(getString(R.string.mapAttackFalse));
                buttonAttach.setBackgroundResource(R.drawable.a_button_pressed);
            } else {
                buttonAttach.setText(getString(R.string.mapAttackTrue));
                buttonAttach.setBackgroundResource(R.drawable.a_black10_stroke);
            }
        }

    }
    

    @Override
    public void onResume() {
        super.onResume();

        // A value of 2 marks a return from the location settings screen. It is cleared first so
        // later resumes do not check the GPS again.
        if (enadbleGpsResumeParameter == 2){
            enadbleGpsResumeParameter = 0;
            if (locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
                startGpsRequest();
            } else {
                customToast.toast(getString(R.string.mapGpsOff));
                textViewToolBar.setText(getString(R.string.activityMap));
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        utils.hideKeyboard(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy(); //если не отключено локация гпс, то надо отключить
        // Location updates are removed here so the listeners do not outlive the activity. The data
        // for the track being recorded is cleared, so recording does not carry over to the next
        // launch.
        locationManager.removeUpdates(listenerGPS);
        locationManager.removeUpdates(listenerNetwork);

        // очищаем временные данные записываемого трека
        storageManager.save(StorageManager.Keys.temporarilyTrackWayData,"");
    }

}
