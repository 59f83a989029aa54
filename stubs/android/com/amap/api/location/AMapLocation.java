// Stand-in for the AMap location SDK's AMapLocation: a fix read from the system property amap.location
// ("lat,lng,province,city,district,road").
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	static final String DEFAULT = "37.7364,112.5650,山西省,太原市,小店区,长治路";
	private final String province, city, district, road;

	AMapLocation(boolean needAddress) {
		super("lbs");
		String[] f = (System.getProperty("amap.location", DEFAULT) + ",,,,").split(",", -1);
		setLatitude(Double.parseDouble(f[0].trim()));
		setLongitude(Double.parseDouble(f[1].trim()));
		setTime(System.currentTimeMillis());
		province = needAddress ? f[2] : "";
		city = needAddress ? f[3] : "";
		district = needAddress ? f[4] : "";
		road = needAddress ? f[5] : "";
	}

	/**
	 * These are fixed values: every fix reports error code 0 (success) and type 1 (GPS), where the
	 * SDK reports each fix's real outcome and source.
	 */
	public int getErrorCode() { return 0; }
	public int getLocationType() { return 1; }
	public String getProvince() { return province; }
	public String getCity() { return city; }
	public String getDistrict() { return district; }
	public String getRoad() { return road; }
	public String getAddress() { return province + city + district + road; }
}
