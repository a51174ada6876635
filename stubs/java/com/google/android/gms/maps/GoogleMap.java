// Stand-in for the Google Maps SDK (drawn by the Play services app, which no machine here has): keeps what
// the app adds and sets, and hands taps, long presses, marker drags and scrolls on its plain view to the
// listeners through Projection. A tap within 20 px of a marker is a marker click, within 10 px of a
// clickable polyline a polyline click; a long press on a draggable marker starts a drag.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NONE = 0, MAP_TYPE_NORMAL = 1, MAP_TYPE_SATELLITE = 2,
            MAP_TYPE_TERRAIN = 3, MAP_TYPE_HYBRID = 4;

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1, REASON_API_ANIMATION = 2, REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    public interface OnPolylineClickListener {
        void onPolylineClick(Polyline polyline);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public final List<Marker> markers = new ArrayList<>();
    public final List<Polyline> polylines = new ArrayList<>();
    public final List<Circle> circles = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private int mapType = MAP_TYPE_NORMAL;
    public MapStyleOptions style;
    private boolean myLocationEnabled, indoorEnabled = true;
    private float maxZoom = 21;
    private View view;
    private Marker dragged;
    private OnCameraMoveStartedListener cameraMoveStartedListener;
    private OnCameraMoveListener cameraMoveListener;
    private OnMapClickListener mapClickListener;
    private OnMapLongClickListener mapLongClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnMarkerDragListener markerDragListener;
    private OnMyLocationButtonClickListener myLocationButtonClickListener;
    private OnPolylineClickListener polylineClickListener;

    View createView(Context context) {
        // The view is only filled with one colour; unlike the SDK, it draws no tiles, markers,
        // lines or circles, so map type, style and zoom limits change nothing on screen.
        view = new View(context);
        view.setBackgroundColor(0xFFB8D4A8);
        GestureDetector detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                tap(e);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                longPress(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // Panning is linear in degrees, with no Mercator scaling and no latitude clamp,
                // unlike the SDK: at zoom 2 one pixel is 360/1024, about 0.35 degrees, anywhere on
                // the map.
                double d = 360 / (256 * Math.pow(2, camera.zoom));
                setCamera(new CameraPosition(new LatLng(camera.target.latitude - dy * d,
                        camera.target.longitude + dx * d), camera.zoom, camera.tilt, camera.bearing),
                        OnCameraMoveStartedListener.REASON_GESTURE);
                return true;
            }
        });
        view.setOnTouchListener((v, e) -> dragged != null ? drag(e) : detector.onTouchEvent(e));
        return view;
    }

    private LatLng at(MotionEvent e) {
        return getProjection().fromScreenLocation(new Point((int) e.getX(), (int) e.getY()));
    }

    private Marker markerAt(MotionEvent e) {
        for (int i = markers.size() - 1; i >= 0; i--) {
            Point p = getProjection().toScreenLocation(markers.get(i).getPosition());
            if (markers.get(i).isVisible() && Math.hypot(p.x - e.getX(), p.y - e.getY()) < 20) return markers.get(i);
        }
        return null;
    }

    private void tap(MotionEvent e) {
        Marker marker = markerAt(e);
        if (marker != null) {
            // The listener's return value is ignored here; in the SDK, a false return also centres
            // the camera on the marker and opens its info window.
            if (markerClickListener != null) markerClickListener.onMarkerClick(marker);
            return;
        }
        for (Polyline polyline : polylines) {
            List<LatLng> points = polyline.getPoints();
            for (int i = 1; polyline.isClickable() && i < points.size(); i++) {
                Point a = getProjection().toScreenLocation(points.get(i - 1)), b = getProjection().toScreenLocation(points.get(i));
                double length = Math.max(1, Math.hypot(b.x - a.x, b.y - a.y));
                double t = Math.max(0, Math.min(1, ((e.getX() - a.x) * (b.x - a.x) + (e.getY() - a.y) * (b.y - a.y)) / length / length));
                if (Math.hypot(a.x + t * (b.x - a.x) - e.getX(), a.y + t * (b.y - a.y) - e.getY()) < 10) {
                    if (polylineClickListener != null) polylineClickListener.onPolylineClick(polyline);
                    return;
                }
            }
        }
        if (mapClickListener != null) mapClickListener.onMapClick(at(e));
    }

    private void longPress(MotionEvent e) {
        Marker marker = markerAt(e);
        if (marker != null && marker.isDraggable()) {
            dragged = marker;
            if (markerDragListener != null) markerDragListener.onMarkerDragStart(marker);
        } else if (mapLongClickListener != null) mapLongClickListener.onMapLongClick(at(e));
    }

    private boolean drag(MotionEvent e) {
        Marker marker = dragged;
        marker.setPosition(at(e));
        if (e.getActionMasked() == MotionEvent.ACTION_UP) dragged = null;
        if (markerDragListener == null) return true;
        if (dragged == null) markerDragListener.onMarkerDragEnd(marker);
        else markerDragListener.onMarkerDrag(marker);
        return true;
    }

    private void setCamera(CameraPosition position, int reason) {
        camera = position;
        if (cameraMoveStartedListener != null) cameraMoveStartedListener.onCameraMoveStarted(reason);
        if (cameraMoveListener != null) cameraMoveListener.onCameraMove();
    }

    public Projection getProjection() {
        return new Projection(camera, view == null ? 0 : view.getWidth(), view == null ? 0 : view.getHeight());
    }

    public void clear() {
        markers.clear();
        polylines.clear();
        circles.clear();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public boolean setIndoorEnabled(boolean enabled) {
        indoorEnabled = enabled;
        return true;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        setCamera(update.apply.apply(camera), OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
    }

    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        // Moves at once and calls onFinish before returning, ignoring durationMs; the SDK animates
        // over that time and calls back later.
        moveCamera(update);
        if (callback != null) callback.onFinish();
    }

    public void setMyLocationEnabled(boolean enabled) {
        // Only stored: no location dot or button appears, so the button listener is never called,
        // and no missing location permission throws as it does in the SDK.
        myLocationEnabled = enabled;
    }

    public void setMaxZoomPreference(float zoom) {
        // Stored only; the camera's zoom is never clamped to it, unlike the SDK.
        maxZoom = zoom;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    public boolean setMapStyle(MapStyleOptions style) {
        // Always true, since the JSON is never parsed; the SDK returns false when it finds
        // problems in the style.
        this.style = style;
        return true;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines);
        polylines.add(polyline);
        return polyline;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options, circles);
        circles.add(circle);
        return circle;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        cameraMoveStartedListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        cameraMoveListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mapLongClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        markerDragListener = listener;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        myLocationButtonClickListener = listener;
    }

    public void setOnPolylineClickListener(OnPolylineClickListener listener) {
        polylineClickListener = listener;
    }
}
