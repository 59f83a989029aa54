/*
 * Receives the "ELITOR_CLOCK" alarm broadcasts. An id other than "-1" is an order reminder, which
 * replaces notification 0 and plays a sound. "-1" plays a repeating prompt that re-arms itself one
 * minute later while App.tishiI stays positive.
 */
package com.example.sjkd.ui.byduan;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.example.sjkd.App;
import com.example.sjkd.R;

/**
 * 每一个存在闹钟的订单都会发来一条广播
 *
 */
public class TimerReceiver extends BroadcastReceiver {

	@SuppressLint("NewApi")
	@Override
	public void onReceive(Context context, Intent intent) {
		//id不是-1时为订单提醒，-1为循环提示
		if(!intent.getStringExtra("id").equals("-1")){
			
			// Cancelling and reposting id 0 swaps DingDanManager's ongoing "delivering"
			// notification for the deadline warning.
			App.appNotficationManager.cancel(0);
			Notification noti = new Notification.Builder(context)
					.setContentTitle("时间快到了")
					.setContentText("订单完成的的")
					.setSmallIcon(R.drawable.logo)
					.setWhen(System.currentTimeMillis()).build();
			noti.defaults |= Notification.DEFAULT_SOUND;
			noti.flags = Notification.FLAG_ONGOING_EVENT;
			App.appNotficationManager.notify(0, noti);
			
			App.soundPool.play(1, 1, 1, 0, 0, 1);  
			
			Log.v("TAG", "-------开始闹钟   "+intent.getStringExtra("trade_sn"));
		}else {
			
			// Each round plays the sound and then re-arms if count remains. Starting with tishiI
			// at 3, the sound plays four times a minute apart and the fourth round does not
			// re-arm.
			if(App.keepTishi != null){
				App.soundPool.play(1, 1, 1, 0, 0, 1);  
				// 剩余次数大于0时再次设置提示
				if(App.tishiI > 0){
					AlarmManager am = (AlarmManager) context
							.getSystemService(Context.ALARM_SERVICE);                                                   
					// 设置闹钟，一分钟后启动
					if(App.keepTishi == null){
						Intent in = new Intent("ELITOR_CLOCK");                     
						in.putExtra("msg", "");
						in.putExtra("id", "-1");
						App.keepTishi = PendingIntent.getBroadcast(context,0,in,0);
					}
					// Reuses the stored App.keepTishi intent for a one-shot exact alarm 60,000 ms
					// from now.
					am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+1*60*1000,App.keepTishi);                        
					
					App.tishiI--;
				}
			}
			
		}

	}

}
