// Stand-in for the Google Maps add-on (com.google.android.maps): draws one marker per item.
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
    private final Drawable defaultMarker;
    private List<Item> items = new ArrayList<Item>();
    private int lastFocusedIndex = -1;

    public ItemizedOverlay(Drawable defaultMarker) {
        this.defaultMarker = defaultMarker;
    }

    protected abstract Item createItem(int i);

    public abstract int size();

    protected final void populate() {
        List<Item> made = new ArrayList<Item>();
        for (int i = 0; i < size(); i++) {
            made.add(createItem(i));
        }
        items = made;
    }

    protected void setLastFocusedIndex(int i) {
        lastFocusedIndex = i;
    }

    /**
     * Every item is drawn with the default marker, the shadow pass is ignored, and taps are not
     * handled. The add-on's ItemizedOverlay draws a shadow when shadow is true and reports taps on
     * items.
     */
    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        for (Item item : items) {
            Point p = mapView.toPixels(item.getPoint());
            canvas.save();
            canvas.translate(p.x, p.y);
            defaultMarker.draw(canvas);
            canvas.restore();
        }
    }
}
