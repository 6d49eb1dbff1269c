package jp.mellevio.photomapmaker;

import android.view.MotionEvent;

import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

// 地図が動かされたら GPS 追従を止める

public class MyOverlay extends Overlay {
	private photomapmaker app;  // 本体のアクティビティを示す

	public MyOverlay(MapView mapView, photomapmaker app) {
		this.app = app;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e, MapView mapView) {
		// The touch is not consumed, so the map still pans.
		if (e.getAction() == MotionEvent.ACTION_MOVE) {
			app.curfollowoff();
		}
		return false;
	}
}
