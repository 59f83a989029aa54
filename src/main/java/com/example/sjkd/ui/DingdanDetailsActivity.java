/*
 * Displays one order fetched by the "id" extra and lets the user dial either party, open either
 * address in an installed map app, and, when launched with flag "1", grab the order. onCreate runs
 * initView before initData because the reply callback writes into the view fields. The flag extra
 * changes the screen: "1" shows the grab button and replaces names and phones with placeholders,
 * while "101" with order status 3 reveals a button that opens CourierActivity. A successful grab
 * schedules a reminder alarm and updates an ongoing notification through state kept on App, then
 * moves to ClientOrderActivity.
 */
package com.example.sjkd.ui;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravinex.android.libs.service.IServiceLogic;
import com.bravinex.android.libs.service.ServiceController;
import com.bravinex.commondata.AbstractCommonData;
import com.bravinex.factory.DataConvertFactory;
import com.example.sjkd.App;
import com.example.sjkd.BaseActivity;
import com.example.sjkd.R;

import java.net.URISyntaxException;

public class DingdanDetailsActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView start_address;
	private TextView end_address;
	private TextView name;
	private TextView name1;
	private TextView start_phone;
	private TextView end_phone;
	private TextView type;
	private TextView price;
	private TextView meter;
	private TextView weiget;
	private TextView beizhu;
	private TextView qujiantime;
	private Button btn_qiangdan;
	private TextView fanshi;
	private ImageView iv1;
	private ImageView iv2;
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
		}

	};
	/**
	 * Names and coordinates of the sending and receiving addresses, stored by the load callback so
	 * the address click listeners can read them when tapped.
	 */
	private String faAddressName;
	private String faLat;
	private String faLon;
	private String shouAddressName;
	private String shouLat;
	private String shouLon;
	private Button btn_look;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(baseUi.getConvertView());
		initTitle();
		initView();
		initData();
	}

	private void initData() {
		// TextUtils.isEmpty skips a null or empty flag; the grab button is shown only for the
		// exact value "1".
		if (!TextUtils.isEmpty(getIntent().getStringExtra("flag"))) {
			if ("1".equals(getIntent().getStringExtra("flag"))) {
				btn_qiangdan.setVisibility(View.VISIBLE);
			}
		}
		mSVProgressHUD.showWithStatus("加载中...");
		AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
		acd.putStringValue("url", App.ROOTURL + "/Api/index/getOrderOneInfo");
		acd.putStringValue("id", getIntent().getStringExtra("id"));
		acd.putObjectValue("iservice", new IServiceLogic() {

			@Override
			public AbstractCommonData doSuccess(AbstractCommonData acd) {
				mSVProgressHUD.dismiss();
				faAddressName = acd.getDataValue("data").getStringValue(
						"start_address_name");
				faLat = acd.getDataValue("data")
						.getStringValue("start_address_lat");
				faLon = acd.getDataValue("data")
						.getStringValue("start_address_lng");
				shouAddressName = acd.getDataValue("data").getStringValue(
						"end_address_name");
				shouLat = acd.getDataValue("data").getStringValue(
						"end_address_lat");
				shouLon = acd.getDataValue("data").getStringValue(
						"end_address_lng");
				// The address listeners are attached inside this callback, so tapping an address
				// before the reply arrives does nothing.
				start_address.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						startMap(faAddressName,faLat,faLon,"发货地");
					}
				});
				end_address.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						startMap(shouAddressName,shouLat,shouLon,"收货地");
					}
				});
				start_address.setText(acd.getDataValue("data").getStringValue(
						"start_address_name"));
				end_address.setText(acd.getDataValue("data").getStringValue(
						"end_address_name"));
				name.setText(acd.getDataValue("data").getStringValue(
						"start_username"));
				name1.setText(acd.getDataValue("data").getStringValue(
						"end_username"));

				start_phone.setText(acd.getDataValue("data").getStringValue(
						"start_username_tel"));

				end_phone.setText(acd.getDataValue("data").getStringValue(
						"end_username_tel"));
				// For flag "1" the contact details set just above are overwritten with placeholder
				// labels, so the real numbers are not shown; the dial icons then read these
				// placeholders from the phone views.
				if (!TextUtils.isEmpty(getIntent().getStringExtra("flag"))) {
					if ("1".equals(getIntent().getStringExtra("flag"))) {

						name.setText("发件人");
						name1.setText("收件人");
						start_phone.setText("抢单成功后显示");
						end_phone.setText("抢单成功后显示");
					}
				}

				type.setText(acd.getDataValue("data").getStringValue(
						"goods_name"));
				price.setText("总价:"
						+ acd.getDataValue("data").getStringValue(
								"payment_amount") + "元");
				meter.setText("距离:"
						+ acd.getDataValue("data").getStringValue("meter"));

				beizhu.setText(acd.getDataValue("data").getStringValue(
						"goods_note"));
				fanshi.setText(acd.getDataValue("data").getStringValue(
						"vehicle_name"));
				weiget.setText("重量:"
						+ acd.getDataValue("data").getStringValue("goods_kg")
						+ "kg");

				// An empty fetch_time means pickup now, so a fixed label replaces the time.
				if ("".equals(acd.getDataValue("data").getStringValue(
						"fetch_time"))) {
					qujiantime.setText("立即取件");
				} else {
					qujiantime.setText(acd.getDataValue("data").getStringValue(
							"fetch_time"));
				}

				// The courier button appears only when both conditions hold: order status is 3 and
				// flag is "101". It forwards the same order id under "id".
				if (acd.getDataValue("data").getIntValue("status") == 3
						&& "101"
								.equals(getIntent().getStringExtra("flag"))) {
					btn_look.setVisibility(View.VISIBLE);
					btn_look.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(
									DingdanDetailsActivity.this,
									CourierActivity.class);
							intent.putExtra("id", getIntent()
									.getStringExtra("id"));
							startActivity(intent);
						}
					});
				}

				return null;
			}

			@Override
			public AbstractCommonData doError(AbstractCommonData acd) {
				mSVProgressHUD.dismiss();
				return null;
			}
		});
		ServiceController.addService(acd, this);
	}

	private void initView() {
		btn_qiangdan = getView(R.id.btn_qiangdan);
		btn_qiangdan.setOnClickListener(this);
		start_address = getView(R.id.start_address);
		end_address = getView(R.id.end_address);
		name = getView(R.id.name);
		name1 = getView(R.id.name1);
		start_phone = getView(R.id.start_phone);
		end_phone = getView(R.id.end_phone);
		type = getView(R.id.type);
		price = getView(R.id.price);
		meter = getView(R.id.meter);
		weiget = getView(R.id.weiget);
		beizhu = getView(R.id.beizhu);
		qujiantime = getView(R.id.qujiantime);
		fanshi = getView(R.id.fanshi);
		btn_look = getView(R.id.btn_look_person);
		getView(R.id.iv1).setOnClickListener(this);
		getView(R.id.iv2).setOnClickListener(this);
	}

	private void initTitle() {
		setBack();
		showTitle("订单详情");
	}

	@Override
	public int setLayout() {
		return R.layout.activity_dingdan_details;
	}

	@Override
	public void onClick(View v) {
		// The dial icons pass whatever text the phone views hold at the time of the tap.
		switch (v.getId()) {
		case R.id.iv1:
			initDialog(start_phone.getText().toString());
			break;
		case R.id.iv2:
			initDialog(end_phone.getText().toString());
			break;
		case R.id.btn_qiangdan:
			initQiangdan();
			break;
		}

	}

	/**
	 * Sends the logged-in user's id and ticket from App.acd together with the order id. On success
	 * the activity starts ClientOrderActivity and finishes with result 1; on error the server
	 * message is shown.
	 */
	private void initQiangdan() {
		mSVProgressHUD.showWithStatus("加载中...");
		AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
		acd.putStringValue("url", App.ROOTURL + "/Api/order/addUserGrabOrderOneInfo");
		acd.putStringValue("user_id", App.acd.getStringValue("id"));
		acd.putStringValue("id", getIntent().getStringExtra("id"));
		acd.putStringValue("ticket", App.acd.getStringValue("ticket"));
		acd.putObjectValue("iservice", new IServiceLogic() {

			@SuppressLint("NewApi")
			@Override
			public AbstractCommonData doSuccess(AbstractCommonData acd) {
				mSVProgressHUD.dismiss();
				mSVProgressHUD.showSuccessWithStatus("抢单成功");
				// must_time is multiplied by 1000 to give milliseconds for the RTC alarm, and the
				// alarm fires 600,000 ms (10 minutes) earlier. For example, 1,000,000 becomes
				// 1,000,000,000 ms and the alarm is set at 999,400,000. The value must parse as a
				// decimal long.
				long must_time = Long.parseLong(acd.getStringValue("must_time"))*1000;
				String trade_sn = acd.getStringValue("trade_sn");
				// App.intentMap keyed by trade_sn makes the alarm, the counter increment and the
				// notification happen once per order. A repeated success for the same trade_sn
				// skips straight to navigation.
				if (App.intentMap.get(trade_sn) == null) {
					// The broadcast carries trade_sn. The PendingIntent below uses
					// trade_sn.hashCode() as its request code, so each order gets its own alarm
					// instead of replacing the one already set for another order.
					Intent intent = createIntent("msg", "您有一个订单即将超时");// 创建Intent
					intent.putExtra("trade_sn", trade_sn);
					// 获取系统AlarmManager服务
					AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
					// 创建PendingIntent 
					PendingIntent pi = PendingIntent.getBroadcast(
							DingdanDetailsActivity.this, trade_sn.hashCode(), intent, 0);
					// 设置闹钟操作
					am.set(AlarmManager.RTC_WAKEUP, must_time - 10 * 60 * 1000, pi);
					// The stored PendingIntent is the marker that the check above reads on later
					// grabs.
					App.intentMap.put(trade_sn, pi);
					Log.v("TAG",
							"-------设置闹钟抢单成功" + trade_sn + "   "
									+ must_time);
					App.dingDanCount++;
					// The NotificationManager is fetched lazily and kept on App, so every grab
					// works with the same instance.
					if (App.appNotficationManager == null) App.appNotficationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
					// Notification id 0 is cancelled and posted again, so one ongoing notification
					// shows the latest App.dingDanCount; for example, the third new grab changes
					// its text to a count of 3.
					App.appNotficationManager.cancel(0);

					Notification noti = new Notification.Builder(
							DingdanDetailsActivity.this)
							.setContentTitle("正在配送")
							.setContentText(
									"您有" + App.dingDanCount + "笔订单正在配送")
							.setSmallIcon(R.drawable.logo)
							.setWhen(System.currentTimeMillis()).build();
					// Assigning FLAG_ONGOING_EVENT replaces any other flags and marks the
					// notification as ongoing, so the user cannot swipe it away.
					noti.flags = Notification.FLAG_ONGOING_EVENT;
					App.appNotficationManager.notify(0, noti);
				}

				Intent intents = new Intent();
				intents.setClass(DingdanDetailsActivity.this, ClientOrderActivity.class);
				startActivity(intents);
				// setResult must come before finish() for the caller to receive result 1.
				setResult(1);
				finish();
				return null;
			}

			@Override
			public AbstractCommonData doError(AbstractCommonData acd) {
				mSVProgressHUD.dismiss();
				mSVProgressHUD.showErrorWithStatus(acd.getStringValue("message"));
				return null;
			}
		});
		ServiceController.addService(acd, this);
	}

	/**
	 * Builds the broadcast for the reminder alarm; the action string must match a receiver's
	 * intent filter for the broadcast to be delivered. The first argument is stored under "id" and
	 * the second under "msg"; the caller in this activity passes "msg" as the id.
	 */
	public static Intent createIntent(String dingdanId, String msString) {
		Intent intent = new Intent("ELITOR_CLOCK");// 创建Intent
		intent.putExtra("msg", msString);
		intent.putExtra("id", dingdanId);
		return intent;
	}

	private void initDialog(final String string) {
		// Asks for confirmation first. ACTION_DIAL only opens the dialer with the number filled in
		// and does not place the call. The negative button simply closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("确定拨打" + string + "?");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:" + string));
				startActivity(intent);
			}

		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.show();
	}

	/**
	 * 
	 * 用高德地图或百度地图显示位置
	 */
	public void startMap(String poiName, String lat, String lon, String faOrShou) {
		// Tries the two map packages in order, so the first one installed is used, and the
		// parameters are concatenated into the URI without encoding. In the second URI the
		// "#Intent;...;end" part sets the scheme and target package when parseUri builds the
		// Intent. A malformed URI is caught and only logged, so no map opens.
		try {
			if (isPkgInstalled("com.autonavi.minimap")) {
				Intent intents = Intent
						.parseUri(
								"androidamap://viewMap?sourceApplication=示例配送"
										+ "&poiname=" + poiName + "&lat=" + lat
										+ "&lon=" + lon + "&dev=0", 0);
				startActivity(intents);                                          
			} else if (isPkgInstalled("com.baidu.BaiduMap")) {
				Intent intents = Intent.parseUri("intent://map/marker?location="
						+ lat + "," + lon + "&title=" + poiName + "&content="
						+ faOrShou
						+ "&src=yourCompanyName|yourAppName"
						+ "#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end", 0);
				startActivity(intents);
			} else {

				// Shown when neither map package is installed.
				Toast.makeText(getApplicationContext(), "请安装高德地图",
						Toast.LENGTH_LONG).show();
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	}

	/**
	 * getPackageInfo throws NameNotFoundException for a package that is not installed. That path
	 * leaves packageInfo null, so the method returns false.
	 */
	private boolean isPkgInstalled(String pkgName) {
		PackageInfo packageInfo = null;
		try {
			packageInfo = getPackageManager().getPackageInfo(pkgName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			packageInfo = null;
			e.printStackTrace();
		}
		return packageInfo != null;
	}

}
