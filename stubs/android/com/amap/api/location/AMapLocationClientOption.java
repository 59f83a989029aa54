// Stand-in for the AMap location SDK's AMapLocationClientOption: once or every interval, with or without the address.
package com.amap.api.location;

public class AMapLocationClientOption {
	public enum AMapLocationMode { Hight_Accuracy, Device_Sensors }

	boolean needAddress = true, once;
	long interval = 2000;

	public AMapLocationClientOption setLocationMode(AMapLocationMode mode) { return this; }
	public AMapLocationClientOption setNeedAddress(boolean b) { needAddress = b; return this; }
	public AMapLocationClientOption setOnceLocation(boolean b) { once = b; return this; }
	public AMapLocationClientOption setWifiActiveScan(boolean b) { return this; }
	public AMapLocationClientOption setMockEnable(boolean b) { return this; }
	public AMapLocationClientOption setInterval(long ms) { interval = ms; return this; }
}
