// Stand-in for the AMap map SDK's UiSettings: the compass the placeholder draws.
package com.amap.api.maps;

public class UiSettings {
	boolean compass;

	public void setCompassEnabled(boolean b) { compass = b; }
}
