/*
 * Holds the map pins shown by a Google Maps ItemizedOverlay, and ignores a new pin whose GeoPoint
 * is already in the list. After each change populateOverlay clears focus and calls populate, so
 * the base class reads the list again through size and createItem.
 */
package jp.mellevio.photomapmaker;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

// すべての点を配置し描画する

public class MyItemizedOverlay extends ItemizedOverlay<OverlayItem> {
	private ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();
	private Context context;
	private static final int NOT_GEOPOINT = -1;

	public MyItemizedOverlay(Drawable pinPoint, Context context) {
		// The marker's bounds are set before the base class stores it.
		super( boundCenterLeft(pinPoint) ); 
		this.context = context;
		// The base class needs populate before it draws, even while the list is empty.
		populateOverlay();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return (items.get(i));
	}

	@Override
	public int size() {
		return (items.size());
	}

	// 新しいPINを追加する
	public void addNewItem(GeoPoint geoPoint, String title, String description) {
		// A point already present is not added again, so each location has at most one pin.
		int index = getIndexGeoPoint(geoPoint);
		if (index == NOT_GEOPOINT) { // 今までにない場所である
			items.add(new OverlayItem(geoPoint, title, description));
			populateOverlay();
		}
	}

	  /**
	   * Marker画像のY位置を合わせる
	   * @param overlay 画像
	   * @return 調整された画像
	   */ 
	  static public Drawable boundCenterLeft(Drawable overlay){ 
		  // Bounds (0, -h, w, 0) place the marker above and right of the point, its bottom-left
		  // corner on the location; a 32x48 image gets (0, -48, 32, 0).
		  overlay.setBounds(0, -overlay.getIntrinsicHeight(), overlay.getIntrinsicWidth(), 0); 
		  return overlay; 
	  } 

	// 最初から数えてi番目を削除
	public void removeItem(int i) {
		// Indexes at or beyond the end are ignored.
		if (i < size()) { // データ個数未満である場合のみ有効
			items.remove(i);
			populateOverlay();
		}
	}

	// 指定された点を削除
	public void removeGeoPoint(GeoPoint geoPoint) {
		int index = getIndexGeoPoint(geoPoint);
		if (index != NOT_GEOPOINT) {
			removeItem(index);
		}
	}

	// 全て削除
	public void clear() {
		items.clear();
		populateOverlay();
	}

	// フォーカスを解除してPINを再構成する
	public void populateOverlay() {
		// Clears the focused index so it cannot refer to an item that was just removed.
		setLastFocusedIndex(NOT_GEOPOINT);
		populate();
	}

	// 新しい点がすでに登録済みのGeoPointなのかを検査する
	private int getIndexGeoPoint(GeoPoint newPoint) {
		int result = NOT_GEOPOINT;
		int size = items.size();
		for (int i = 0; i < size; i++) {
			OverlayItem item = items.get(i);
			GeoPoint point = item.getPoint();
			// Linear scan using GeoPoint equality; the first match wins.
			if (point.equals(newPoint)) {
				result = i;
				break;
			}
		}
		return result;
	}
}
