// Stand-in for the AMap map SDK's MapView (a renderer): draws a plain placeholder (light ground, centre marker,
// compass when enabled); dragging pans the camera; the camera survives onSaveInstanceState/onCreate.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class MapView extends FrameLayout {
	private final AMap map = new AMap(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float x, y;
	private boolean dragged;

	public MapView(Context context) { this(context, null); }

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		setBackgroundColor(0xFFF2EFE9);
	}

	public void onCreate(Bundle state) {
		double[] c = state == null ? null : state.getDoubleArray("amap.camera");
		if (c != null) map.camera = new CameraPosition(new LatLng(c[0], c[1]), (float) c[2]);
	}

	/**
	 * Empty in this stub, whereas the SDK's MapView resumes and pauses its map rendering in these
	 * calls.
	 */
	public void onResume() {}

	public void onPause() {}

	/**
	 * This stub only clears the camera listener; the SDK's onDestroy also releases the map and its
	 * resources.
	 */
	public void onDestroy() { map.setOnCameraChangeListener(null); }

	public void onSaveInstanceState(Bundle out) {
		CameraPosition c = map.camera;
		out.putDoubleArray("amap.camera", new double[] { c.target.latitude, c.target.longitude, c.zoom });
	}

	public AMap getMap() { return map; }

	@Override
	protected void onDraw(Canvas canvas) {
		float d = getResources().getDisplayMetrics().density;
		paint.setColor(0xFFE53935);
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, 6 * d, paint);
		if (map.getUiSettings().compass) {
			paint.setTextSize(14 * d);
			canvas.drawText("N", getWidth() - 20 * d, 24 * d, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		int a = e.getActionMasked();
		if (a == MotionEvent.ACTION_DOWN) dragged = false;
		else if (a == MotionEvent.ACTION_MOVE && (e.getX() != x || e.getY() != y) || a == MotionEvent.ACTION_UP && dragged) {
			dragged = true;
			Point p = new Point(Math.round(getWidth() / 2 + x - e.getX()), Math.round(getHeight() / 2 + y - e.getY()));
			map.move(new CameraPosition(map.getProjection().fromScreenLocation(p), map.camera.zoom), a == MotionEvent.ACTION_UP);
		}
		x = e.getX();
		y = e.getY();
		return true;
	}
}
