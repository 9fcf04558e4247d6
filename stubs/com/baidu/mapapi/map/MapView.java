/* STAND-IN for the Baidu map SDK, which no registry serves: only the members the app calls. */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * No map renderer: a plain view that keeps its centre, zoom and overlays, and draws a grey field
 * with a dot for each marked place.
 */
public class MapView extends View {

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController();
	private GeoPoint center = new GeoPoint(39915000, 116404000);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return controller;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public void refresh() {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(224, 224, 214));
		Paint paint = new Paint();
		paint.setColor(Color.RED);
		float scale = 1e-6f * 4000 * (1 << Math.max(0, controller.zoom - 12));
		for (Overlay overlay : overlays) {
			if (overlay instanceof ItemizedOverlay) {
				for (Object item : ((ItemizedOverlay<?>) overlay).getAllItem()) {
					GeoPoint p = ((OverlayItem) item).getPoint();
					float x = getWidth() / 2f + (p.getLongitudeE6() - center.getLongitudeE6()) * scale;
					float y = getHeight() / 2f - (p.getLatitudeE6() - center.getLatitudeE6()) * scale;
					canvas.drawCircle(x, y, 12, paint);
				}
			}
		}
	}

	public class MapController {

		int zoom = 12;

		public void enableClick(boolean enable) {
			setClickable(enable);
		}

		public void setZoom(int zoom) {
			this.zoom = zoom;
			invalidate();
		}

		public void animateTo(GeoPoint point) {
			center = point;
			invalidate();
		}
	}
}
