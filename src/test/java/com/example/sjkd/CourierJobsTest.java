/*
 * Robolectric tests of the courier and sender order flows, run against the backend through Host.
 * Orders, grabs and registrations are created by posting to the backend's API with the same fields
 * the app sends, so each test starts from known rows. The screens are then driven by clicks, and
 * the results are checked in the backend rows, in the lists' adapters, and in the alarms,
 * notifications and intents that Robolectric records. App's static fields are the state the
 * screens and tests share, so setUp clears them before each test.
 */
package com.example.sjkd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Point;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.bravinex.android.libs.service.BaseService;
import com.bravinex.commondata.AbstractCommonData;
import com.example.sjkd.ui.ClientOrderActivity;
import com.example.sjkd.ui.CourierActivity;
import com.example.sjkd.ui.DingdanDetailsActivity;
import com.example.sjkd.ui.JiedanActivity;
import com.example.sjkd.ui.LoginActivity;
import com.example.sjkd.ui.MainActivity;
import com.example.sjkd.ui.QiangdanActivity;
import com.example.sjkd.ui.byduan.RegisterAddressActivity;
import com.example.sjkd.ui.byduan.StartUiServer;
import com.example.sjkd.ui.my.MyOrderActivity;
import com.example.sjkd.ui.my.ShenfenActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The courier's side (grabbing, order tabs, delivery reminders, identity check, area registration) and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class CourierJobsTest {
	/**
	 * Fixed accounts: COURIER has backend id 2 and COURIER3 id 3, as the grab assertions check.
	 */
	private static final String SENDER = "13800000001", COURIER = "13800000002", COURIER3 = "13800000003";
	private Application app;

	@Before
	public void setUp() {
		Host.backend();
		app = RuntimeEnvironment.getApplication();
		App.acd = null;
		// Location and login statics are cleared so each test sets the courier's fix itself.
		App.ok = false;
		App.fa_id3 = null;
		App.lat = null;
		App.lng = null;
	}

	@Test
	public void courierGrabsOrderAndSeesPickupPoint() throws Exception {
		String id = addOrder("37.7600", "112.5500", "取件点");
		// A second waiting order farther from the courier's fix, so the list order can be checked.
		addOrder("37.7364", "112.5650", "较远的新单");
		login(COURIER);
		App.lat = "37.7600"; // the courier's fix, at the pickup point
		App.lng = "112.5500";
		ActivityController<QiangdanActivity> qc = Robolectric.buildActivity(QiangdanActivity.class).setup();
		QiangdanActivity q = qc.get();
		ListView lv = q.findViewById(R.id.listview);
		// The list loads asynchronously, so the test waits until the order's row appears.
		Host.until(() -> row(lv, id) >= 0);
		int pos = row(lv, id);
		assertEquals(0, pos); // nearest first
		View v = lv.getAdapter().getView(pos, null, lv);
		assertEquals("取件点", text(v, R.id.fa_address));
		// weizhi opens a map screen for the row's pickup point.
		v.findViewById(R.id.weizhi).performClick();
		JiedanActivity j = Host.next(q, JiedanActivity.class);
		MapView map = j.findViewById(R.id.map);
		// Projects the map view's centre pixel back to coordinates to find where the map is
		// centred.
		LatLng at = map.getMap().getProjection().fromScreenLocation(new Point(map.getWidth() / 2, map.getHeight() / 2));
		assertEquals(37.76, at.latitude, 1e-9);
		assertEquals(112.55, at.longitude, 1e-9);
		assertEquals("取件点", text(j.getWindow().getDecorView(), R.id.name));
		// Clicking the row opens the order details from the grab list.
		lv.performItemClick(v, pos, pos);
		DingdanDetailsActivity d = Host.next(q, DingdanDetailsActivity.class);
		Host.until(() -> "取件点".equals(text(d.getWindow().getDecorView(), R.id.start_address)));
		// The sender's phone stays hidden until the order has been grabbed.
		assertEquals("抢单成功后显示", ((TextView) d.findViewById(R.id.start_phone)).getText().toString());
		View grab = d.findViewById(R.id.btn_qiangdan);
		assertEquals(View.VISIBLE, grab.getVisibility());
		grab.performClick();
		// A successful grab closes the details and opens the courier's order list.
		Host.until(d::isFinishing);
		ClientOrderActivity c = Host.next(d, ClientOrderActivity.class);
		Map<String, Object> o = order(id);
		// After the grab the order has status 3 and courier_id 2, which is COURIER.
		assertEquals("3", o.get("status"));
		assertEquals("2", o.get("courier_id"));
		ListView cl = c.findViewById(R.id.client_order_list);
		Host.until(() -> row(cl, id) >= 0);
		String id2 = addOrder("37.7605", "112.5505", "第二单"); // grabbed while the first order's alarm waits
		Intent i2 = new Intent(app, DingdanDetailsActivity.class).putExtra("id", id2).putExtra("flag", "1");
		DingdanDetailsActivity d2 = Robolectric.buildActivity(DingdanDetailsActivity.class, i2).setup().get();
		Host.until(() -> "第二单".equals(text(d2.getWindow().getDecorView(), R.id.start_address)));
		d2.findViewById(R.id.btn_qiangdan).performClick();
		Host.until(d2::isFinishing);
		// Collects the trade_sn extra of every scheduled alarm; the set must hold exactly the two
		// grabbed orders, one alarm each.
		Set<String> sns = new HashSet<>();
		for (ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
			sns.add(shadowOf(a.operation).getSavedIntent().getStringExtra("trade_sn"));
		assertEquals(Set.of(order(id).get("trade_sn"), order(id2).get("trade_sn")), sns);
		Host.failing(() -> qc.pause().resume()); // the list reloads on resume while the network is down
		qc.pause().stop().destroy();
		App.lat = null;
		// Six minutes of looper time pass, so any repeating task the screen set up would have run
		// by now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
		assertNull(hud(q)); // the spinner went
		assertNull(App.lat); // no fixes after the screen closed
	}

	@Test
	public void grabbingTakenOrderShowsBackendRefusal() throws Exception {
		String id = addOrder("37.7610", "112.5510", "已被抢的单");
		// COURIER3 takes the order through the backend before COURIER opens it.
		grab(COURIER3, id);
		login(COURIER);
		Intent i = new Intent(app, DingdanDetailsActivity.class).putExtra("id", id).putExtra("flag", "1");
		DingdanDetailsActivity d = Robolectric.buildActivity(DingdanDetailsActivity.class, i).setup().get();
		Host.until(() -> "已被抢的单".equals(text(d.getWindow().getDecorView(), R.id.start_address)));
		while (shadowOf(d).getNextStartedActivity() != null) continue;
		d.findViewById(R.id.btn_qiangdan).performClick();
		// The backend's refusal appears in the HUD, and the screen stays open.
		Host.until(() -> "订单已被抢".equals(hud(d)));
		assertFalse(d.isFinishing());
		assertNull(shadowOf(d).getNextStartedActivity());
		assertEquals("3", order(id).get("courier_id"));
	}

	@Test
	public void courierOrdersTabsCallAndArrivalReminder() throws Exception {
		String taken = addOrder("37.7620", "112.5520", "待取件"), going = addOrder("37.7800", "112.5300", "配送中");
		login(COURIER);
		grab(COURIER, taken);
		grab(COURIER, going);
		// Posts COURIER's position at the second order's pickup; afterwards that order has status
		// 4.
		post("user/updateUserOrderOneLngLatInfo", "user_id", uid(COURIER), "ticket", ticket(COURIER), "lat", "37.7800", "lng", "112.5300");
		assertEquals("4", order(going).get("status"));
		ClientOrderActivity c = Robolectric.buildActivity(ClientOrderActivity.class).setup().get();
		ListView lv = c.findViewById(R.id.client_order_list);
		Host.until(() -> row(lv, taken) >= 0);
		// The default tab lists the status 3 order and not the one at status 4; rb2 shows the
		// reverse.
		assertEquals(-1, row(lv, going));
		tab(c, lv, R.id.rb2);
		int pos = row(lv, going);
		assertEquals(-1, row(lv, taken));
		View v = lv.getAdapter().getView(pos, null, lv);
		assertEquals("13800000001", text(v, R.id.fa_phone));
		v.findViewById(R.id.iv1).performClick();
		// Tapping the phone icon asks for confirmation, and the positive button then starts the
		// dial.
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定拨打13800000001?", shadowOf(dlg).getMessage().toString());
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the posted work so the dial intent is recorded.
		Host.until(() -> true);
		Intent dial = shadowOf(c).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13800000001", dial.getDataString());
		assertEquals(View.VISIBLE, v.findViewById(R.id.my_order_list_item_layout_btn1).getVisibility());
		v.findViewById(R.id.my_order_list_item_btn1).performClick();
		// The remind button moves the order to status 5, which the rb3 tab then lists.
		Host.until(() -> "已提醒收货".equals(hud(c)));
		assertEquals("5", order(going).get("status"));
		tab(c, lv, R.id.rb3);
		assertTrue(row(lv, going) >= 0);
	}

	@Test
	public void senderOrdersCourierInfoAndMapApp() throws Exception {
		String taken = addOrder("37.7630", "112.5530", "已接单"), waiting = addOrder("37.7640", "112.5540", "待接单");
		grab(COURIER, taken);
		login(SENDER);
		MyOrderActivity m = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		ListView lv = m.findViewById(R.id.my_order_list);
		Host.until(() -> row(lv, taken) >= 0 && row(lv, waiting) >= 0);
		// rb2 lists only the waiting order and rb3 only the taken one; rb1 shows both.
		tab(m, lv, R.id.rb2);
		assertTrue(row(lv, waiting) >= 0);
		assertEquals(-1, row(lv, taken));
		tab(m, lv, R.id.rb3);
		assertTrue(row(lv, taken) >= 0);
		assertEquals(-1, row(lv, waiting));
		tab(m, lv, R.id.rb1);
		int pos = row(lv, taken);
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
		DingdanDetailsActivity d = Host.next(m, DingdanDetailsActivity.class);
		View look = d.findViewById(R.id.btn_look_person);
		Host.until(() -> look.getVisibility() == View.VISIBLE);
		// Once the order is taken, the sender sees the pickup phone instead of the hidden text.
		assertEquals("13800000001", ((TextView) d.findViewById(R.id.start_phone)).getText().toString());
		look.performClick();
		CourierActivity ca = Host.next(d, CourierActivity.class);
		Host.until(() -> "李师傅".equals(text(ca.getWindow().getDecorView(), R.id.tv_name)));
		assertEquals(COURIER, ((TextView) ca.findViewById(R.id.tv_phone)).getText().toString());
		View start = d.findViewById(R.id.start_address);
		start.performClick();
		// Without the map package installed, the click only shows a toast asking to install it.
		assertEquals("请安装高德地图", ShadowToast.getTextOfLatestToast());
		PackageInfo amap = new PackageInfo();
		amap.packageName = "com.autonavi.minimap";
		// After a package with that name is registered, the click sends a VIEW intent with an
		// androidamap URI carrying poiname, lat and lon.
		shadowOf(app.getPackageManager()).installPackage(amap);
		start.performClick();
		Intent i = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		Uri u = i.getData();
		assertEquals("androidamap", u.getScheme());
		assertEquals("已接单", u.getQueryParameter("poiname"));
		assertEquals("37.7630", u.getQueryParameter("lat"));
		assertEquals("112.5530", u.getQueryParameter("lon"));
		post("user/login", "mobile", SENDER, "password", "123456"); // logged in elsewhere: the app's ticket expires
		tab(m, lv, R.id.rb2);
		// With the ticket expired, the tab clears the list's adapter and asks the user to log in
		// again.
		assertNull(lv.getAdapter());
		assertEquals("请重新登录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deliveryRemindersAlarmsAndNotifications() throws Exception {
		// The notification and reminder statics are reset, with tishiI starting at 4.
		App.appNotficationManager = null;
		App.intentMap.clear();
		App.dingDanCount = 0;
		App.keepTishi = null;
		App.tishiI = 4;
		String id = addOrder("37.7650", "112.5550", "提醒"), id2 = addOrder("37.7660", "112.5560", "第二单");
		grab(COURIER, id);
		grab(COURIER, id2);
		MainActivity main = Host.next(login(COURIER), MainActivity.class);
		Intent si = shadowOf(app).peekNextStartedService();
		assertEquals(StartUiServer.class.getName(), si.getComponent().getClassName());
		// Robolectric only records started services, so StartUiServer is created and started by
		// hand with the recorded intent.
		Robolectric.buildService(StartUiServer.class, si).create().startCommand(0, 1);
		Host.until(() -> App.appNotficationManager != null);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		int n = 0;
		Set<Long> due = new HashSet<>();
		for (Map<String, Object> o : Host.backend().rows("orders")) {
			// Counts COURIER's orders (courier_id 2) whose status is 3 or 4.
			if (!"2".equals(o.get("courier_id")) || !"34".contains(String.valueOf(o.get("status")))) continue;
			n++;
			// must_time is in seconds; the reminder is due 600000 ms before it, so 1000 s gives
			// 400000 ms.
			due.add(Long.parseLong(String.valueOf(o.get("must_time"))) * 1000 - 600000);
		}
		// The ongoing notification counts those orders; two orders give "您有2笔订单正在配送".
		assertEquals("您有" + n + "笔订单正在配送", shadowOf(nm).getNotification(0).extras.getString(Notification.EXTRA_TEXT));
		assertTrue(App.intentMap.containsKey(order(id).get("trade_sn")));
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		ScheduledAlarm remind = null, keep = null;
		Set<String> sns = new HashSet<>();
		for (ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
			// The repeating alarm is recognised by its PendingIntent being App.keepTishi; every
			// other alarm is an order reminder, and remind keeps the last one.
			if (a.operation == App.keepTishi) keep = a;
			else sns.add(shadowOf((remind = a).operation).getSavedIntent().getStringExtra("trade_sn"));
		}
		assertTrue(sns.containsAll(Set.of(order(id).get("trade_sn"), order(id2).get("trade_sn")))); // each order its own alarm
		assertNotNull(remind);
		// The reminder fires at one of the orders' due times.
		assertTrue(due.contains(remind.triggerAtTime));
		assertEquals("您有一个订单即将超时", shadowOf(remind.operation).getSavedIntent().getStringExtra("msg"));
		shadowOf(am).fireAlarm(remind);
		Host.until(() -> "时间快到了".equals(shadowOf(nm).getNotification(0).extras.getString(Notification.EXTRA_TITLE)));
		assertNotNull(keep);
		assertEquals("-1", shadowOf(keep.operation).getSavedIntent().getStringExtra("id"));
		// The repeating alarm is set about 60 s ahead, within 5 s.
		assertEquals(System.currentTimeMillis() + 60000, keep.triggerAtTime, 5000);
		int fired = 0;
		// Fires the repeating alarm for as long as it reschedules itself, at most 10 times so the
		// loop always ends.
		for (; keep != null && fired < 10; fired++) {
			shadowOf(am).fireAlarm(keep);
			Host.until(() -> true);
			keep = null;
			for (ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) if (a.operation == App.keepTishi) keep = a;
		}
		// From tishiI 4 it fires five times in all, then stops rescheduling once the counter
		// reaches 0.
		assertEquals(5, fired);
		assertEquals(0, App.tishiI);
		main.finish();
	}

	@Test
	public void identityCheckRefusesWrongIdThenSubmits() throws Exception {
		// A fresh 137 number taken from the last eight digits of nanoTime, so this account is new
		// each run.
		String mobile = String.format("137%08d", System.nanoTime() % 100000000L);
		post("index/sms", "mobile", mobile, "type", "1");
		post("user/reg", "mobile", mobile, "code", Host.backend().smsCode(mobile), "password", "123456", "deviceinfo", "");
		login(mobile);
		ShenfenActivity s = Robolectric.buildActivity(ShenfenActivity.class).setup().get();
		// A new account opens the screen with the unverified hint.
		assertEquals("您还未认证", hud(s));
		Host.failing(s.findViewById(R.id.chexing)::performClick);
		// While requests fail, clicking the vehicle field leaves no HUD open.
		assertNull(hud(s));
		s.findViewById(R.id.chexing).performClick();
		PopupWindow pop = shadowOf(app).getLatestPopupWindow();
		ListView vl = pop.getContentView().findViewById(R.id.listView);
		Host.until(() -> vl.getAdapter() != null);
		// Chooses the first vehicle in the popup list, which is stored later as
		// identity_vehicle_id 1.
		vl.performItemClick(null, 0, 0);
		assertEquals("电动车", text(s.getWindow().getDecorView(), R.id.chexing));
		// The decoded image bytes are written to a separate cache file for each of the three
		// pictures.
		byte[] png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
		for (int iv : new int[] { R.id.iv1, R.id.iv2, R.id.iv3 }) {
			File f = new File(s.getCacheDir(), "id" + iv + ".png");
			try (FileOutputStream o = new FileOutputStream(f)) {
				o.write(png);
			}
			s.findViewById(iv).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.base_sheet_gallery).performClick();
			Intent pick = shadowOf(s).getNextStartedActivityForResult().intent;
			assertEquals(Intent.ACTION_PICK, pick.getAction());
			// Each slot receives its own file as the gallery result.
			shadowOf(s).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		}
		s.findViewById(R.id.shenfen_address).performClick();
		pick(s, "山西省", "太原市", "小店区");
		assertEquals("山西省 太原市 小店区", text(s.getWindow().getDecorView(), R.id.shenfen_address));
		((EditText) s.findViewById(R.id.name)).setText("赵六");
		((EditText) s.findViewById(R.id.phone)).setText("13912345678");
		EditText num = s.findViewById(R.id.shenfenzhengnum);
		num.setText("110105194912310021");
		s.findViewById(R.id.btn_tijiao).performClick();
		// The backend rejects the first ID number and leaves identity_status at -1.
		Host.until(() -> "证件号码有误".equals(hud(s)));
		assertEquals("-1", Host.backend().user(mobile).get("identity_status"));
		// This number differs only in its last character and is accepted.
		num.setText("11010519491231002X");
		s.findViewById(R.id.btn_tijiao).performClick();
		Host.until(() -> "提交成功，请等待审核".equals(hud(s)));
		Map<String, Object> u = Host.backend().user(mobile);
		assertEquals("1", u.get("identity_status"));
		assertEquals("赵六|13912345678", u.get("identity_username") + "|" + u.get("identity_mobile"));
		assertEquals("1", u.get("identity_vehicle_id"));
		// The area chosen in the picker is stored as area_id 140105.
		assertEquals("140105", u.get("area_id"));
		for (String k : new String[] { "picone", "pictwo", "picthree" }) {
			// Each uploaded picture is stored under /Uploads/identity/.
			assertTrue(String.valueOf(u.get("identity_certificates_" + k)).startsWith("/Uploads/identity/"));
		}
	}

	@Test
	public void courierRegistersArea() throws Exception {
		// For COURIER3, the home screen goes straight on to area registration.
		MainActivity main = Host.next(login(COURIER3), MainActivity.class);
		RegisterAddressActivity r = Host.next(main, RegisterAddressActivity.class);
		r.findViewById(R.id.r_a_btn1).performClick();
		pick(r, "山西省", "太原市", "迎泽区");
		assertEquals("山西省 太原市 迎泽区", text(r.getWindow().getDecorView(), R.id.r_a_btn1));
		r.findViewById(R.id.register_address_btn2).performClick();
		Host.until(r::isFinishing);
		Map<String, Object> u = Host.backend().user(COURIER3);
		// The three levels chosen in the picker are stored as province_id, city_id and area_id.
		assertEquals("140000", u.get("province_id"));
		assertEquals("140100", u.get("city_id"));
		assertEquals("140106", u.get("area_id"));
		main.finish();
	}

	/** Logs in through LoginActivity; returns it (it started MainActivity). */
	private LoginActivity login(String mobile) {
		// BaseService is started before the login screen is built.
		app.startService(new Intent(app, BaseService.class));
		LoginActivity l = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) l.findViewById(R.id.et_phone)).setText(mobile);
		((EditText) l.findViewById(R.id.et_password)).setText("123456");
		l.findViewById(R.id.btn_login).performClick();
		// Waits for any login, then checks it is this account's.
		Host.until(() -> App.acd != null);
		assertEquals(mobile, App.acd.getStringValue("mobile"));
		return l;
	}

	private static String post(String path, String... kv) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(App.ROOTURL + "/Api/" + path).openConnection();
		c.setDoOutput(true);
		StringBuilder b = new StringBuilder();
		// Pairs are URL-encoded into a form: ("a","1","b","x y") gives a=1&b=x+y.
		for (int i = 0; i < kv.length; i += 2) b.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		c.getOutputStream().write(b.toString().getBytes(StandardCharsets.UTF_8));
		String r = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// Each call must get code 0, and the body is shown in the assertion message if it does
		// not.
		assertTrue(r, r.contains("\"code\":0"));
		return r;
	}

	private static String uid(String mobile) {
		return String.valueOf(Host.backend().user(mobile).get("id"));
	}

	private static String ticket(String mobile) {
		return String.valueOf(Host.backend().user(mobile).get("ticket"));
	}

	/** A waiting order of the sender, sent to the backend's real endpoint as TijiaoOrderActivity sends it. */
	private static String addOrder(String lat, String lng, String name) throws Exception {
		// The regex takes the first "id" key, quoted or not, so "id":"17" and "id":17 both give
		// 17; "user_id" does not match because a quote must come right before id.
		Matcher m = Pattern.compile("\"id\":\"?(\\d+)").matcher(post("order/addUserOrderInfo", "user_id", uid(SENDER), "ticket", ticket(SENDER),
				"ji_address", name, "name", "张先生", "phone", SENDER, "shou_address", "柳巷商业街", "name1", "陈女士", "phone1", "13900000001",
				"type", "文件", "vehicleid", "1", "num", "2", "that_time", "2", "time", "立即取件", "fa_id1", "140000", "fa_id2", "140100",
				"fa_id3", "140105", "shou_id1", "140000", "shou_id2", "140100", "shou_id3", "140106", "fa_lat", lat, "fa_lng", lng,
				"shou_lat", "37.8680", "shou_lng", "112.5700", "area_id", "140105"));
		assertTrue(m.find());
		return m.group(1);
	}

	private static void grab(String courier, String id) throws Exception {
		post("order/addUserGrabOrderOneInfo", "user_id", uid(courier), "ticket", ticket(courier), "id", id);
	}

	private static Map<String, Object> order(String id) {
		// Ids are compared through String.valueOf, so a number or a string stored in the row both
		// match.
		for (Map<String, Object> o : Host.backend().rows("orders")) if (id.equals(String.valueOf(o.get("id")))) return o;
		throw new AssertionError("no order " + id);
	}

	private static int row(ListView lv, String id) {
		ListAdapter a = lv.getAdapter();
		// Returns -1 when there is no adapter or no item with that id.
		for (int i = 0; a != null && i < a.getCount(); i++) if (id.equals(((AbstractCommonData) a.getItem(i)).getStringValue("id"))) return i;
		return -1;
	}

	/** Checks a tab and waits for its list. */
	private static void tab(Activity a, ListView lv, int rb) {
		ListAdapter before = lv.getAdapter();
		a.findViewById(rb).performClick();
		// Waits until the adapter object changes, which also covers the tab clearing it to null.
		Host.until(() -> lv.getAdapter() != before);
	}

	/** Chooses province, city, area in the picker and confirms. */
	private static void pick(Activity a, String... names) {
		int[] ids = { R.id.pickerview_options1, R.id.pickerview_options2, R.id.pickerview_options3 };
		// Sets the wheels in order: province, then city, then area.
		for (int k = 0; k < 3; k++) {
			ListView lv = a.findViewById(ids[k]);
			int i = 0;
			while (!names[k].equals(String.valueOf(lv.getItemAtPosition(i)))) i++;
			lv.performItemClick(null, i, i);
		}
		a.findViewById(R.id.pickerview_submit).performClick();
	}

	private static String text(View v, int id) {
		TextView t = v.findViewById(id);
		// Returns null when the view has no such id.
		return t == null ? null : t.getText().toString();
	}

	private static String hud(Activity a) {
		// Returns null, not "", when no HUD is showing.
		return text(a.getWindow().getDecorView(), R.id.tv_msg);
	}
}
