/*
 * When App.keepTishi is null, schedules a one-shot wakeup alarm one minute ahead that broadcasts
 * the ELITOR_CLOCK action with id "-1". It stores the PendingIntent there, so repeated starts
 * while it is set schedule nothing new.
 */
package com.example.sjkd.ui.byduan;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.example.sjkd.App;

/**
 * 开启循环提示：一分钟后发出id为-1的广播，TimerReceiver收到后再提示App.tishiI次
 */
public class StartUiServer extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (App.keepTishi == null) {
			Intent in = new Intent("ELITOR_CLOCK");
			in.putExtra("msg", "");
			in.putExtra("id", "-1");
			// 请求码-1，与订单提醒(各订单号的hashCode)区分
			App.keepTishi = PendingIntent.getBroadcast(this, -1, in, 0);
			AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
			// 1 * 60 * 1000 = 60000 ms from now, and RTC_WAKEUP fires even while the device
			// sleeps.
			am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1 * 60 * 1000, App.keepTishi);
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
