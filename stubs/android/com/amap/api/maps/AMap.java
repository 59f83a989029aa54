// Stand-in for the AMap map SDK's AMap (the renderer's controller): keeps the camera and reports its changes.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class AMap {
	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);

		void onCameraChangeFinish(CameraPosition position);
	}

	private final MapView view;
	private final UiSettings uiSettings = new UiSettings();
	private OnCameraChangeListener listener;
	CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10);

	AMap(MapView view) { this.view = view; }

	public UiSettings getUiSettings() { return uiSettings; }

	/**
	 * This stub fixes the value at 19; the SDK returns the highest zoom the current map supports.
	 */
	public float getMaxZoomLevel() { return 19; }

	public void setOnCameraChangeListener(OnCameraChangeListener l) { listener = l; }

	public void moveCamera(CameraUpdate update) { move(update.apply(camera), true); }

	public Projection getProjection() { return new Projection(camera, view.getWidth(), view.getHeight()); }

	void move(CameraPosition p, boolean finished) {
		camera = p;
		view.invalidate();
		if (listener == null) return;
		listener.onCameraChange(p);
		if (finished) listener.onCameraChangeFinish(p);
	}
}
