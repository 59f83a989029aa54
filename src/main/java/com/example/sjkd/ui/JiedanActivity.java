/*
 * Shows an order's pickup point on an AMap map. It reads lat, lng and name strings from the
 * launching intent, centres the camera on that point and shows the name. Each lifecycle call is
 * forwarded to the MapView, as that view requires.
 */
package com.example.sjkd.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.example.sjkd.BaseActivity;
import com.example.sjkd.R;

/**
 * 订单取件位置
 */
public class JiedanActivity extends BaseActivity {
	private MapView mapView;
	private AMap aMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(baseUi.getConvertView());
		setBack();
		showTitle("取件位置");
		mapView = findViewById(R.id.map);
		// The MapView needs its own onCreate with the saved state before getMap.
		mapView.onCreate(savedInstanceState);
		// The camera is zoomed to four levels below the maximum, so a maximum of 19 gives zoom 15.
		aMap = mapView.getMap();
		// 地图中心即取件点，中心的图标为标记
		aMap.moveCamera(CameraUpdateFactory.zoomTo(aMap.getMaxZoomLevel() - 4));
		// Both extras must be decimal strings, because a missing or unparseable value makes
		// Double.valueOf throw.
		aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(
				Double.valueOf(getIntent().getStringExtra("lat")),
				Double.valueOf(getIntent().getStringExtra("lng")))));
		((TextView) getView(R.id.name)).setText(getIntent().getStringExtra("name"));
	}

	@Override
	public int setLayout() {
		return R.layout.activity_jiedan;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}
}
