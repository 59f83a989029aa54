// Stand-in for the AMap map SDK's LocationSource (the map never activates it here: no caller sets it on the map).
package com.amap.api.maps;

public interface LocationSource {
	interface OnLocationChangedListener {}

	void activate(OnLocationChangedListener listener);

	void deactivate();
}
