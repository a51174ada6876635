// Stand-in for the Google Maps SDK (drawn by the Play services app, which no machine here has): screen points and map points, 256 px per world width at zoom 0, around the camera target at the view's centre.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Linear in latitude, ignoring tilt and bearing, unlike Google Maps' Web Mercator.
 */
public class Projection {
    private final CameraPosition camera;
    private final double degreesPerPixel, centreX, centreY;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        degreesPerPixel = 360 / (256 * Math.pow(2, camera.zoom));
        centreX = width / 2.0;
        centreY = height / 2.0;
    }

    public Point toScreenLocation(LatLng point) {
        return new Point((int) Math.round(centreX + (point.longitude - camera.target.longitude) / degreesPerPixel),
                (int) Math.round(centreY - (point.latitude - camera.target.latitude) / degreesPerPixel));
    }

    public LatLng fromScreenLocation(Point point) {
        return new LatLng(camera.target.latitude - (point.y - centreY) * degreesPerPixel,
                camera.target.longitude + (point.x - centreX) * degreesPerPixel);
    }
}
