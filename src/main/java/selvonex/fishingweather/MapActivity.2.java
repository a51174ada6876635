package selvonex.fishingweather;
import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.location.Location;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.JointType;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import selvonex.fishingweather.specialUtils.CustomToast;
import selvonex.fishingweather.specialUtils.StorageManager;
import selvonex.fishingweather.utils.Converter;
import selvonex.fishingweather.utils.Size;
import selvonex.fishingweather.utils.Units;
import selvonex.fishingweather.utils.Utils;

import java.util.Objects;
import java.util.ArrayList;

public class MapActivity extends AppCompatActivity implements
        OnMapReadyCallback,
        GoogleMap.OnCameraMoveStartedListener,
        GoogleMap.OnCameraMoveListener {

    private LatLng userTapCoordinates;//координаты долгого нажатия пользователем на Google map для добавления метки
    private double trackWay;//дистанция записываемого трека
    private GoogleMap mMap;// нужно для использования GoogleMap map
    private CustomToast customToast;
    private Dialog dialogMarksList,
            dialogTracksList,
            dialogDeleteCommonMark,
            dialogDeleteCommonMarkPolyline,
            dialogTrackDismiss,
            dialogEnterTrackName,
            dialogTrackInfo,
            dialogUnicMarkInfo,
            dialogCreateMark;
    private TextView textViewToolBar,
            textView_track_info;
    private StorageManager storageManager;
    private Marks marks;
    private Tracks tracks;
    private Converter converter;
    private Utils utils;
    private Units units;
    private Size size;
    private ArrayList<Marker>
            markersUniArrayList = new ArrayList<>(),
            markersArrayList = new ArrayList<>();
    private ArrayList<Polyline> markersLineArrayList = new ArrayList<>();
    private ArrayList<Polyline> trackCurrent2MinArrayList = new ArrayList<>();
    private int[] colorAndThiknessDrawing;
    private int[] lineColors;
    private DrawMarksAndTraks drawMarksAndTraks;
    private Marker marker_dialog_transfer;
    private int createOrEditUnicMark = 0;
    private double longitudeGps = 0.0;
    private double latitudeGps = 0.0;
    private double latitudeGpsPrevious = 0.0;
    private double longitudeGpsPrevious = 0.0;
    private int onlyFirstGpsUpdate = 0;
    private boolean cameraFolow = true;
    private boolean camera_lock = true;
    private boolean trackRecord = false;//Для определения записывается (true)  ли трек или нет (false)
    private String trackCurrentDataSave = "";//данные записываемого трека
    private int trackSeconds = 0;//счетчик обновлений записи трека (после 120 записываемый трек перерисовывается)
    private boolean popupOpen = false;
    private int measuringCircles;
    /**
     * Holds latitude and longitude of the start point, then latitude and longitude of the end
     * point, of the track being recorded.
     */
    double[] currentTrackStartPointCheck = {0d, 0d, 0d, 0d};//координаты начала и конца записываемого трека: их маркеры не открывают информацию о треке

    @Override
    public void onMapReady(GoogleMap googleMap) {

        mMap = googleMap;
        mMap.clear();
        mMap.getUiSettings().setZoomControlsEnabled(true);//включаем кнопки зума +-
        mMap.getUiSettings().setIndoorLevelPickerEnabled(false);//убирает
        // в нижнем правом углу карты кнопки для перехода на верхний или нижние этажи внутри здания при наличии информации о нем на карте
        mMap.setIndoorEnabled(false);

        mMap.getUiSettings().setMapToolbarEnabled(false);//отключаем панель инструментов карты

        mMap.setOnCameraMoveStartedListener(this);//слушатель начала перемещения google map

        changeMapTypeAndNightMode();

        mMap.setOnMapLongClickListener(Longlatitude -> {//long click listener to the map
            utils.vibrate();
            // While measuringCircles is 2, a long tap places rulers instead of opening the mark
            // dialog.
            if (measuringCircles != 2) {//когда работают кольца -измерители расстояний то при долгом нажатии на карту диалог добавления метки не вызывается
                userTapCoordinates = Longlatitude;
                createOrEditUnicMark = 0;//0 - создание новой метки
                marks.dialogCreateMark();
            } else {
                //рисуем линейки там где пользователем был произведен долгий тап
                drawMarksAndTraks.drawAndSetRulers(Longlatitude);
            }
        });

        mMap.setOnMarkerClickListener(markerOnMap -> {
            // Taps are ignored while any dialog or popup is open, so a second dialog cannot stack
            // over the first.
            if (checkDialogWindowsClose()) {
                marker_dialog_transfer = markerOnMap;
                // Titles starting with "a" mark the marks from markersUniArrayList. A marker with
                // a null title throws here.
                if (Objects.requireNonNull(marker_dialog_transfer.getTitle()).startsWith("a")) {//marker with uni_mark (start with a)
                    utils.vibrate();
                    marks.getMarkListData();
                    marks.dialogMarkInfo();
                } else if (Objects.requireNonNull(markerOnMap.getTitle()).equals("startAndEndOfTrack") &&//маркер начала или конца записываемого трека
                        (currentTrackStartPointCheck[0] == markerOnMap.getPosition().latitude && currentTrackStartPointCheck[1] == markerOnMap.getPosition().longitude
                                || currentTrackStartPointCheck[2] == markerOnMap.getPosition().latitude && currentTrackStartPointCheck[3] == markerOnMap.getPosition().longitude)) {
                    utils.vibrate();
                    customToast.toast(getString(R.string.mapTrackIsRecordingNoInfo));
                } else if (Objects.requireNonNull(markerOnMap.getTitle()).equals("startAndEndOfTrack")) {//маркер точки начала или конца сохраненного трека
                    utils.vibrate();
                    tracks.getTrackListData();
                    tracks.dialogTrackInfo();
                } else if (!Objects.requireNonNull(markerOnMap.getTitle()).equals("trackDirection") && !Objects.requireNonNull(markerOnMap.getTitle()).equals("circleTextMark")) {//marker created by the user (by a long tap)
                    utils.vibrate();
                    marks.dialogDeleteCommonMark();//диалог для удаления метки с карты
                }
            }
            // Returning true consumes the tap, so the map does not also center on the marker or
            // show its info window.
            return true;
        });


        mMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDragStart(Marker marker) {
                utils.vibrate();
            }

            @Override
            public void onMarkerDrag(Marker marker) {
                ;
            }

            //новые координаты маркера сохраняются после окончания перетаскивания
            @Override
            public void onMarkerDragEnd(Marker marker) {
                utils.vibrate();
                if (Objects.requireNonNull(marker.getTitle()).startsWith("a")) {//метка из списка markersUniArrayList
                    //сохраненная строка: на каждую метку по три значения - заголовок, широта, долгота
                    String[] REDcoordinatesArrayList = (storageManager.load(StorageManager.Keys.markers_uni)).split(",");
                    // Index of the slot just past this mark's longitude. Each mark takes three
                    // slots: title, latitude, longitude. The saved string starts with a comma, so
                    // slot 0 is empty. For the second mark in the list, i = (1 + 1) * 3 = 6,
                    // latitude is at 4 and longitude at 5. The mark's place in markersUniArrayList
                    // must match its place in the saved string.
                    int i = (markersUniArrayList.indexOf(marker) + 1) * 3;//позиция после долготы этой метки
                    REDcoordinatesArrayList[i - 2] = String.valueOf(converter.doubleDecimalPlaces(marker.getPosition().latitude, 7));
                    REDcoordinatesArrayList[i - 1] = String.valueOf(converter.doubleDecimalPlaces(marker.getPosition().longitude, 7));
                    StringBuilder writeMarkerCoordinates = new StringBuilder();
                    // Slot 0 is the empty text before the leading comma. Starting at 1 and putting
                    // a comma before each value rebuilds the same leading-comma format.
                    for (i = 1; i < REDcoordinatesArrayList.length; i++) {
                        writeMarkerCoordinates.append(",").append(REDcoordinatesArrayList[i]);
                    }
                    storageManager.save(StorageManager.Keys.markers_uni, writeMarkerCoordinates.toString());

                } else {//обычные маркеры добавленные через long tap
                    //сохраненная строка: на каждую метку по два значения - широта, долгота
                    String[] REDcoordinatesArrayList = (storageManager.load(StorageManager.Keys.markers)).split(",");
                    // The title holds the mark's 1-based number. Each mark takes two slots after
                    // the leading empty slot. For mark 3, i = 6: latitude is at 5 and longitude at
                    // 6.
                    int i = converter.stringToInteger(marker.getTitle()) * 2;//позиция долготы метки, широта перед ней
                    REDcoordinatesArrayList[i - 1] = String.valueOf(converter.doubleDecimalPlaces(marker.getPosition().latitude, 7));
                    REDcoordinatesArrayList[i] = String.valueOf(converter.doubleDecimalPlaces(marker.getPosition().longitude, 7));
                    StringBuilder writeMarkerCoordinates = new StringBuilder();
                    for (i = 1; i < REDcoordinatesArrayList.length; i++) {
                        writeMarkerCoordinates.append(",").append(REDcoordinatesArrayList[i]);
                    }
                    storageManager.save(StorageManager.Keys.markers, writeMarkerCoordinates.toString());
                    // Every plain mark and its connecting line are removed and then drawn again
                    // from the saved data. This keeps the lines between marks in step with the
                    // moved position.
                    for (i = 0; i < markersArrayList.size(); i++) {
                        if (markersArrayList.get(i) != null) {
                            markersArrayList.get(i).remove();
                        }
                    }
                    markersArrayList = new ArrayList<>();
                    for (i = 0; i < markersLineArrayList.size(); i++) {
                        if (markersLineArrayList.get(i) != null) {
                            markersLineArrayList.get(i).remove();
                        }
                    }
                    markersLineArrayList = new ArrayList<>();
                    drawMarksAndTraks.drawMarks();
                }
            }
        });

        mMap.setOnMyLocationButtonClickListener(() -> {//React на нажатие кнопки "my location" на Google map
            utils.vibrate();
            cameraFolow = true;
            // Keeps the current zoom if it is closer than 16.5, otherwise zooms in to 16.5.
            float zoom = Math.max(mMap.getCameraPosition().zoom, 16.5f);//zoom = previous camera zoom state. If it is sufficient then leave it (as is), if it is small then leave zoom = 16.5
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitudeGps, longitudeGps), zoom));
            // Returning false lets the map also run its own my-location behaviour after this
            // handler.
            return false;
        });

        mMap.setOnPolylineClickListener(polyline -> {
            utils.vibrate();
            marks.dialogDeleteCommonMarkPolyline(polyline);
        });

        double dataMap_latitude = converter.stringToDouble(getIntent().getStringExtra("lat"));//преобразуем строку в double
        double dataMap_longitude = converter.stringToDouble(getIntent().getStringExtra("lon"));
        // A coordinate of exactly 0 is treated as "nothing passed", so a point on the equator or
        // the prime meridian is not centered on.
        if (dataMap_latitude != 0 && dataMap_longitude != 0) {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(dataMap_latitude, dataMap_longitude), 8));//перемещает камеру на координаты, переданные в intent
        }

        drawMarksAndTraks.drawAllOnMap();//рисуем метки треки и кольца на карте из памяти на карте

    }

    private void updateInfoOnMap(Location location) {
        // The first fix enables the location layer and moves the camera. Later fixes only follow
        // the position or rotate to it.
        if (onlyFirstGpsUpdate == 0) {
            onlyFirstGpsUpdate = 1;
            // With neither location permission granted, the method returns before any track point
            // is saved or the previous point is updated. onlyFirstGpsUpdate is already 1, so this
            // setup is never retried.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            textViewToolBar.setText(getString(R.string.activityMap));
            mMap.setMyLocationEnabled(true);//показываем точку нашего положения на карте
            mMap.setMaxZoomPreference(21.0f);//максимальное увеличение камеры
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitudeGps, longitudeGps), 16.5f));//перемещаем камеру на текущее положение
            if (measuringCircles == 1) {
                // The camera-move listener is attached only after the first fix, because the rings
                // need a known position to be drawn around.
                mMap.setOnCameraMoveListener(this);//обновление кругов вызывается только после первого получения инфы о местоположении gps
                drawMarksAndTraks.drawCircles();//рисуем круги
            }
            // The previous point is set to the current one, so the first track segment does not
            // start from 0,0.
            latitudeGpsPrevious = latitudeGps;
            longitudeGpsPrevious = longitudeGps;


        } else {
            if (!camera_lock) {//camera_lock не включен то
                // When camera_lock is off, the camera turns to the bearing of travel while keeping
                // its zoom and tilt.
                CameraPosition currentPlace = new CameraPosition.Builder(mMap.getCameraPosition()).target(new LatLng(latitudeGps, longitudeGps)).bearing(location.getBearing()).build();//камера поворачивается по направлению движения
                mMap.animateCamera(CameraUpdateFactory.newCameraPosition(currentPlace), 500, null);
            } else {
                if (cameraFolow) {
                    mMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(latitudeGps, longitudeGps)), 500, null);//camera follows the current position
                }
            }
            if (measuringCircles == 1) drawMarksAndTraks.updateCircles();//обновляем круги
        }

        if (trackRecord) {
            // A point is added to the recorded track on every update, including the first one.
            trackCurrentDataSave += ",%," + latitudeGps + ",%," + longitudeGps;//формат: ,%,широта,%,долгота
            // Each update draws one short segment from the previous to the current point. These
            // segments pile up in trackCurrent2MinArrayList until the track is redrawn.
            trackCurrent2MinArrayList.add(mMap.addPolyline(new PolylineOptions()
                    .width(Math.round(colorAndThiknessDrawing[2] * size.pixelDensity))
                    .color(lineColors[colorAndThiknessDrawing[3]])//цвет линии из настроек
                    .jointType(JointType.ROUND)
                    .add(new LatLng(latitudeGpsPrevious, longitudeGpsPrevious), new LatLng(latitudeGps, longitudeGps))));
            trackWay += calculateDistanceBetweenTwoPoints(latitudeGpsPrevious, longitudeGpsPrevious, latitudeGps, longitudeGps);//общая дистанция записываемого трека
            textView_track_info.setText(units.getFormatDistance(trackWay));

            try {
                // After more than 120 updates the recording track is redrawn as a whole. Any
                // exception from the redraw is silently dropped.
                if (++trackSeconds > 120) {
                    drawMarksAndTraks.drawRecordingTrack();
                }
            } catch (Exception e) {
            }
        }

        // Runs on every update, so the next segment and distance start from this point.
        latitudeGpsPrevious = latitudeGps;
        longitudeGpsPrevious = longitudeGps;
    }


    /**
     * True only when no dialog is null-or-shown and no popup is open. A dialog that was never
     * created counts as closed.
     */
    private boolean checkDialogWindowsClose() {
        return (dialogCreateMark == null || !dialogCreateMark.isShowing()) &&
                (dialogUnicMarkInfo == null || !dialogUnicMarkInfo.isShowing()) &&
                (dialogDeleteCommonMark == null || !dialogDeleteCommonMark.isShowing()) &&
                (dialogDeleteCommonMarkPolyline == null || !dialogDeleteCommonMarkPolyline.isShowing()) &&
                (dialogMarksList == null || !dialogMarksList.isShowing()) &&
                (dialogTrackInfo == null || !dialogTrackInfo.isShowing()) &&
                (dialogEnterTrackName == null || !dialogEnterTrackName.isShowing()) &&
                (dialogTrackDismiss == null || !dialogTrackDismiss.isShowing()) &&
                (dialogTracksList == null || !dialogTracksList.isShowing()) && !popupOpen;
    }


}
