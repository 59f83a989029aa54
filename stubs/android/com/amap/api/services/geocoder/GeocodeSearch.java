// Stand-in for the AMap search SDK's GeocodeSearch: only its listener type is used (nothing runs a geocode search).
package com.amap.api.services.geocoder;

public class GeocodeSearch {
	public interface OnGeocodeSearchListener {
		void onGeocodeSearched(GeocodeResult result, int rCode);

		void onRegeocodeSearched(RegeocodeResult result, int rCode);
	}
}
