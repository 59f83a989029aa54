/*
 * Fetches the courier's current orders in two chained requests, orderType "1" and then orderType
 * "2". For each order with a deadline, it schedules an exact alarm broadcast ten minutes before
 * that deadline. Pending intents are stored in App.intentMap by trade_sn, so repeated runs don't
 * schedule an order twice. After the second request, if App.dingDanCount is positive, an ongoing
 * "delivering" notification with id 0 is posted. That notification is later replaced by
 * TimerReceiver. The shared App fields act as state that persists between runs.
 */
package com.example.sjkd.ui.byduan;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bravinex.android.libs.service.IServiceLogic;
import com.bravinex.android.libs.service.ServiceController;
import com.bravinex.commondata.AbstractCommonData;
import com.bravinex.factory.DataConvertFactory;
import com.example.sjkd.App;
import com.example.sjkd.R;

import java.util.List;

public class DingDanManager {
	// 字段
	private Context mContext;

	public DingDanManager(Context mContext) {
		super();
		this.mContext = mContext;
	}

	// 方法
	@SuppressLint("NewApi")
	public static void dingDanManager(Context context) {
		// The fetch chain runs only while App.appNotficationManager is null. getDingDan2 sets that
		// field when it posts the notification, so after that, calls here do nothing.
		if (App.appNotficationManager == null) {
			getDingdan(context);
		}
	}

	// 请求网络
	protected static void getDingdan(final Context context) {
		// The user id and ticket are read from App.acd at call time; only page "1" of the list is
		// requested.
		AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
		acd.putStringValue("url",
				App.ROOTURL + "/Api/user/getUserOrderListInfo");
		acd.putStringValue("user_id", App.acd.getStringValue("id"));
		acd.putStringValue("ticket", App.acd.getStringValue("ticket"));
		acd.putStringValue("to", "2");
		acd.putStringValue("orderType", "1");
		acd.putStringValue("page", "1");

		acd.putObjectValue("iservice", new IServiceLogic() {
			public AbstractCommonData doSuccess(AbstractCommonData acd) {
				// 拿到数据
				List<AbstractCommonData> list = acd.getArrayValue("data");
				Log.v("TAG", "-------" + list.size());

				for (int i = 0; i < list.size(); i++) {
					// 循环订单
					AbstractCommonData abstractCommonData = list.get(i);
					final String trade_sn = abstractCommonData
							.getStringValue("trade_sn");
					String sTime = abstractCommonData
							.getStringValue("must_time");
					// Orders without must_time are skipped entirely and are not counted.
					if (sTime == null)
						continue;
					// must_time is in seconds and is converted to milliseconds; "1000" becomes
					// 1,000,000 ms.
					final long must_time = Long.parseLong(sTime) * 1000;
					final long nowTime = System.currentTimeMillis();

					Log.v("TAG", "----------PAYTIME"
							+ abstractCommonData.getStringValue("pay_time"));

					Log.v("TAG", "---------- -------");
					// Every order with a deadline is counted, past or future, and the counts from
					// both requests are added to the same App field.
					App.dingDanCount++;

					// Only future deadlines without an existing entry in intentMap get an alarm;
					// past ones are passed over silently.
					if (must_time >= nowTime && App.intentMap.get(trade_sn) == null) {
						// 设置闹钟
						Intent intent = createIntent("msg", "您有一个订单即将超时");
						intent.putExtra("trade_sn", trade_sn);// app对应的intent
						AlarmManager am = (AlarmManager) context
								.getSystemService(Context.ALARM_SERVICE);
						// Using the trade_sn hash as request code gives each order its own
						// PendingIntent instead of overwriting one shared slot.
						PendingIntent pi = PendingIntent.getBroadcast(context,
								trade_sn.hashCode(), intent, 0);

						// For must_time 1,000,000 ms the alarm is set for 400,000 ms. A deadline
						// less than ten minutes away gives a trigger time already in the past,
						// which AlarmManager delivers immediately.
						am.set(AlarmManager.RTC_WAKEUP, must_time - 10 * 60
								* 1000, pi); // 提前10分钟提醒
						App.intentMap.put(trade_sn, pi);
						Log.v("TAG", "设置闹钟");

					}

				}
				
				// The second request is started only from this success path. If the first request
				// fails, neither the second fetch nor the notification happens.
				getDingDan2(context);

				return null;
			}

			@Override
			public AbstractCommonData doError(AbstractCommonData acd) {
				return null;
			}
		});
		ServiceController.addService(acd, context);
	}
	
	protected static void getDingDan2(final Context context){
		AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
		acd.putStringValue("url",
				App.ROOTURL + "/Api/user/getUserOrderListInfo");
		acd.putStringValue("user_id", App.acd.getStringValue("id"));
		acd.putStringValue("ticket", App.acd.getStringValue("ticket"));
		acd.putStringValue("to", "2");
		acd.putStringValue("orderType", "2");
		acd.putStringValue("page", "1");

		acd.putObjectValue("iservice", new IServiceLogic() {
			
			@SuppressLint("NewApi")
			public AbstractCommonData doSuccess(AbstractCommonData acd) {
				// 拿到数据
				List<AbstractCommonData> list = acd.getArrayValue("data");
				Log.v("TAG", "-------" + list.size());

				for (int i = 0; i < list.size(); i++) {
					// 循环订单
					AbstractCommonData abstractCommonData = list.get(i);
					final String trade_sn = abstractCommonData
							.getStringValue("trade_sn");
					String sTime = abstractCommonData
							.getStringValue("must_time");
					if (sTime == null)
						continue;
					final long must_time = Long.parseLong(sTime) * 1000;
					final long nowTime = System.currentTimeMillis();

					Log.v("TAG", "----------PAYTIME"
							+ abstractCommonData.getStringValue("pay_time"));

					Log.v("TAG", "---------- -------");
					App.dingDanCount++;

					// The logic matches the first request, but it logs both the skipped timed-out
					// orders and the already-scheduled ones.
					if (must_time < nowTime) {
						// 超时，不再设置提醒
						Log.v("TAG", "-------订单超时");

					} else {
						// 订单没超时，且还没设置过提醒
						if (App.intentMap.get(trade_sn) == null) {
							// 订单提醒
							Intent intent = createIntent("msg", "您有一个订单即将超时");
							intent.putExtra("trade_sn", trade_sn);// app对应的intent
							AlarmManager am = (AlarmManager) context
									.getSystemService(Context.ALARM_SERVICE);
							PendingIntent pi = PendingIntent.getBroadcast(
									context, trade_sn.hashCode(), intent, 0);

							am.set(AlarmManager.RTC_WAKEUP, must_time - 10 * 60
									* 1000, pi); // 提前10分钟提醒
							App.intentMap.put(trade_sn, pi);
							Log.v("TAG", "---------设置闹钟");

						}else {
							Log.v("TAG", "---------闹钟已经存在");
						}

					}

				}
				
				// The count includes orders from both requests and from earlier runs, because the
				// field is incremented without being reset here.
				if(App.dingDanCount>0){
					Notification noti = new Notification.Builder(context)
							.setContentTitle("正在配送")
							.setContentText("您有"+App.dingDanCount+"笔订单正在配送")
							.setSmallIcon(R.drawable.logo)
							.setWhen(System.currentTimeMillis()).build();
					noti.defaults |= Notification.DEFAULT_SOUND;
					// Plain assignment replaces any flags set by the builder with just the ongoing
					// flag, so the user can't swipe the notification away.
					noti.flags = Notification.FLAG_ONGOING_EVENT;
					
					// Creating the manager here also closes the gate checked in dingDanManager.
					if (App.appNotficationManager == null) {
						App.appNotficationManager = (NotificationManager) context
								.getSystemService(Context.NOTIFICATION_SERVICE);
					}
					// Id 0 is shared with TimerReceiver, which cancels and reposts under the same
					// id.
					App.appNotficationManager.notify(0, noti);

				}

				return null;
			}

			@Override
			public AbstractCommonData doError(AbstractCommonData acd) {
				return null;
			}
		});
		ServiceController.addService(acd, context);
	}

	// 创建intent，第一个参数订单编号，第二个参数提醒的内容
	public static Intent createIntent(String dingdanId, String msString) {
		// The "ELITOR_CLOCK" action is what TimerReceiver's broadcasts use; the id extra chooses
		// between an order reminder and a repeating prompt.
		Intent intent = new Intent("ELITOR_CLOCK");
		intent.putExtra("msg", msString);
		intent.putExtra("id", dingdanId);
		return intent;
	}

}
