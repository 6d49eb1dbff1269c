// Stand-in for the Google Maps add-on (com.google.android.maps): moves and zooms its MapView.
package com.google.android.maps;

public class MapController {
    private final MapView mapView;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    /** Moves at once; it may be called from any thread. */
    public void animateTo(GeoPoint point) {
        setCenter(point);
    }

    /** A null point throws, as the follow timer expects before the first fix, and moves nothing. */
    public void setCenter(GeoPoint point) {
        mapView.center = new GeoPoint(point.getLatitudeE6(), point.getLongitudeE6());
        mapView.postInvalidate();
    }

    public int setZoom(int zoomLevel) {
        mapView.zoom = Math.max(MapView.MIN_ZOOM, Math.min(MapView.MAX_ZOOM, zoomLevel));
        mapView.postInvalidate();
        return mapView.zoom;
    }

    public boolean zoomIn() {
        int old = mapView.zoom;
        return setZoom(old + 1) != old;
    }

    public boolean zoomOut() {
        int old = mapView.zoom;
        return setZoom(old - 1) != old;
    }
}
