// Stand-in for the Google Maps add-on (com.google.android.maps): follows the GPS provider of the
// LocationManager and draws the last fix as a dot.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public class MyLocationOverlay extends Overlay implements LocationListener {
    private final LocationManager locationManager;
    private final MapView mapView;
    private volatile GeoPoint myLocation;

    public MyLocationOverlay(Context context, MapView mapView) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.mapView = mapView;
    }

    /**
     * Listens to the GPS provider only and always returns true. The add-on's MyLocationOverlay
     * also uses the network provider and returns false when it can enable no provider.
     */
    public boolean enableMyLocation() {
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
        return true;
    }

    public void disableMyLocation() {
        locationManager.removeUpdates(this);
    }

    public GeoPoint getMyLocation() {
        return myLocation;
    }

    @Override
    public void onLocationChanged(Location location) {
        myLocation = new GeoPoint((int) Math.round(location.getLatitude() * 1e6),
                (int) Math.round(location.getLongitude() * 1e6));
        mapView.postInvalidate();
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Only a fixed-size dot is drawn. The add-on's overlay also draws a circle showing the fix's
     * accuracy.
     */
    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        GeoPoint p = myLocation;
        if (p != null) {
            Point xy = mapView.toPixels(p);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(0xff1e88e5);
            canvas.drawCircle(xy.x, xy.y, 8, paint);
        }
    }
}
