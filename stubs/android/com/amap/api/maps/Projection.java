// Stand-in for the AMap map SDK's Projection: screen pixels to LatLng (Web Mercator, 256-pixel tiles);
// the view's centre is the camera target.
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class Projection {
	private final CameraPosition c;
	private final int w, h;

	Projection(CameraPosition c, int w, int h) {
		this.c = c;
		this.w = w;
		this.h = h;
	}

	public LatLng fromScreenLocation(Point p) {
		int dx = p.x - w / 2, dy = p.y - h / 2;
		if (dx == 0 && dy == 0) return c.target;
		double size = 256 * Math.pow(2, c.zoom), s = Math.sin(Math.toRadians(c.target.latitude));
		double x = (c.target.longitude + 180) / 360 * size + dx;
		double y = (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * size + dy;
		return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / size)))), x / size * 360 - 180);
	}
}
