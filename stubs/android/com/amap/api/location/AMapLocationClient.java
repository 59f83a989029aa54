// Stand-in for the AMap location SDK's AMapLocationClient (a device): after startLocation it reports the place
// in the system property amap.location on the main looper, once or again every interval, until stopLocation.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AMapLocationListener listener;
	private AMapLocationClientOption option = new AMapLocationClientOption();
	private final Runnable fix = new Runnable() {
		public void run() {
			if (listener != null) listener.onLocationChanged(new AMapLocation(option.needAddress));
			if (!option.once) handler.postDelayed(this, option.interval);
		}
	};

	public AMapLocationClient(Context context) {}

	public void setLocationListener(AMapLocationListener l) { listener = l; }

	public void setLocationOption(AMapLocationClientOption o) { option = o; }

	public void startLocation() {
		handler.removeCallbacks(fix);
		handler.post(fix);
	}

	public void stopLocation() {
		handler.removeCallbacks(fix);
	}
}
