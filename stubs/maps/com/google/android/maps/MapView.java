// Stand-in for the Google Maps add-on (com.google.android.maps): no tiles, no network and no key
// check. It keeps the centre, zoom and satellite flag, draws a plain background and its overlays,
// and pans by a drag, using a linear projection of 256 * 2^zoom pixels for 360 degrees.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MapView extends View {
    static final int MIN_ZOOM = 1;
    static final int MAX_ZOOM = 21;

    volatile GeoPoint center = new GeoPoint(0, 0);
    volatile int zoom = MIN_ZOOM;
    private boolean satellite;
    private final List<Overlay> overlays = new CopyOnWriteArrayList<Overlay>();
    private final MapController controller = new MapController(this);
    private float lastX;
    private float lastY;

    /**
     * The API key is ignored here. The add-on's MapView needs it to load map tiles.
     */
    public MapView(Context context, String apiKey) {
        super(context);
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public MapController getController() {
        return controller;
    }

    public GeoPoint getMapCenter() {
        return center;
    }

    public int getZoomLevel() {
        return zoom;
    }

    public boolean isSatellite() {
        return satellite;
    }

    public void setSatellite(boolean on) {
        satellite = on;
        invalidate();
    }

    /**
     * Empty in this stub, so no zoom buttons ever appear. The add-on's MapView shows built-in zoom
     * controls when this is on.
     */
    public void setBuiltInZoomControls(boolean on) {
    }

    /**
     * Latitude is scaled linearly here, the same as longitude. The add-on's map uses the Mercator
     * projection, so pixel positions away from the centre differ.
     */
    private double microdegreesPerPixel() {
        return 360e6 / (256.0 * (1 << zoom));
    }

    /** Where a point falls on this view. */
    Point toPixels(GeoPoint p) {
        double scale = microdegreesPerPixel();
        GeoPoint c = center;
        return new Point(getWidth() / 2 + (int) Math.round((p.getLongitudeE6() - c.getLongitudeE6()) / scale),
                getHeight() / 2 - (int) Math.round((p.getLatitudeE6() - c.getLatitudeE6()) / scale));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(satellite ? 0xff2e4a2e : 0xffe8e4d8);
        for (Overlay o : overlays) {
            o.draw(canvas, this, false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        for (int i = overlays.size() - 1; i >= 0; i--) {
            if (overlays.get(i).onTouchEvent(e, this)) {
                return true;
            }
        }
        if (e.getAction() == MotionEvent.ACTION_MOVE) {
            double scale = microdegreesPerPixel();
            int lat = center.getLatitudeE6() + (int) Math.round((e.getY() - lastY) * scale);
            int lon = center.getLongitudeE6() - (int) Math.round((e.getX() - lastX) * scale);
            controller.setCenter(new GeoPoint(Math.max(-90000000, Math.min(90000000, lat)), lon));
        }
        lastX = e.getX();
        lastY = e.getY();
        return true;
    }
}
