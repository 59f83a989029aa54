/*
 * Runs the sender's order flow under Robolectric. order() logs in and sets App's static address
 * fields, open() starts NextActivityV2 with that intent, and ready() waits for its first requests.
 * The tests then change vehicle, count, coupons, insurance and invoice, checking the total shown
 * after each step. confirm() presses submit, accepts the popup and returns the TijiaoOrderActivity
 * it starts, whose extras and labels carry the priced order. login() can switch accounts mid-test,
 * as submitOrder does to see the new order in the courier's grab list.
 */
package com.example.sjkd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bravinex.android.libs.service.BaseService;
import com.bravinex.android.libs.service.ServiceController;
import com.bravinex.commondata.AbstractCommonData;
import com.example.sjkd.ui.LoginActivity;
import com.example.sjkd.ui.MainActivity;
import com.example.sjkd.ui.NextActivity;
import com.example.sjkd.ui.QiangdanActivity;
import com.example.sjkd.ui.byduan.NextActivityV2;
import com.example.sjkd.ui.my.JiageActivity;
import com.example.sjkd.ui.my.MyOrderActivity;
import com.example.sjkd.ui.my.byduan.JiFenActivityV2;
import com.example.sjkd.utils.SPUtil;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Filling in, pricing and submitting an order as the sender; coupons and points; the price page. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {
	@Test
	public void fillInOrder() {
		// Area 140105 with base price 10.00 offers the same-day dialog used below; 140106 offers
		// none (see orderFormTotalRules).
		NextActivityV2 a = open(order("140105", "10.00"));
		assertEquals("张先生|13800000001|文件|电动车|10.00", String.join("|", text(a, R.id.name), text(a, R.id.phone), text(a, R.id.type),
				text(a, R.id.peisong), text(a, R.id.total)));
		Dialog d = ShadowDialog.getLatestDialog();
		// The same-day choice lowers 10.00 to 8.00 and closes the dialog.
		d.findViewById(R.id.dangrida).performClick();
		Host.until(() -> text(a, R.id.total).equals("8.00"));
		assertFalse(d.isShowing());
		// The second vehicle adds 25: 8.00 becomes 33.00.
		vehicle(a, 1);
		assertEquals("小面包车|33.00", text(a, R.id.peisong) + "|" + text(a, R.id.total));
		// One plus step raises num to 5 and the total by 5, from 33.00 to 38.00.
		a.findViewById(R.id.tv_jia).performClick();
		assertEquals("5|38.00", text(a, R.id.num) + "|" + text(a, R.id.total));
		// The first coupon is worth 5, taking 38.00 back to 33.00.
		coupons(a, 0);
		assertEquals("￥5.0|33.00", text(a, R.id.youhuiquan) + "|" + text(a, R.id.total));
		((EditText) a.findViewById(R.id.name1)).setText("陈女士");
		((EditText) a.findViewById(R.id.phone1)).setText("13900000009");
		// Choosing a later pickup reveals the time field, which submit then requires.
		a.findViewById(R.id.wait).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.time).getVisibility());
		a.findViewById(R.id.btn_tijiao).performClick();
		pop().findViewById(R.id.btn_start).performClick();
		assertEquals("请输入时间", hud(a));
		assertNull(shadowOf(a).peekNextStartedActivity());
		a.findViewById(R.id.time).performClick();
		DatePickerDialog date = shown(DatePickerDialog.class);
		// DatePicker months are zero-based, so month 0 shows as 1 in "2030-1-2"; the time label
		// leaves minutes unpadded, as in "9:5".
		date.updateDate(2030, 0, 2);
		date.onClick(date, DialogInterface.BUTTON_POSITIVE);
		TimePickerDialog time = shown(TimePickerDialog.class);
		time.updateTime(9, 5);
		time.onClick(time, DialogInterface.BUTTON_POSITIVE);
		assertEquals("9:5", text(a, R.id.time));
		TijiaoOrderActivity t = confirm(a, "总价：33.00元");
		// Extras on the confirm screen: vehicleid 2, that_time 1, plus_amount 5, coupon id 11,
		// total 33.0, the pickup time, and insured 0.
		assertEquals("2|1|5|11|33.0|2030-1-2 9:5|0", extras(t, "vehicleid", "that_time", "plus_amount", "coupon", "total", "time", "insured"));
		assertEquals("寄件：长治路便民超市\n张先生  13800000001|收件：阳光花园小区\n陈女士  13900000009|取件时间：2030-1-2 9:5|总价:33.00元",
				String.join("|", text(t, R.id.ji_address), text(t, R.id.shou_address), text(t, R.id.time), text(t, R.id.price)));
	}

	@Test
	public void detailedForm() {
		NextActivityV2 v2 = open(order("140106", "12.00"));
		// The right-hand header text opens the detailed NextActivity, which starts from the same
		// fare.
		v2.findViewById(R.id.base_right_text).performClick();
		NextActivity a = ready(Host.next(v2, NextActivity.class));
		assertEquals("电动车|12.00|文件", text(a, R.id.peisong) + "|" + text(a, R.id.total) + "|" + text(a, R.id.type));
		// Insuring 50 adds 1 (12.00 to 13.00), and row 4 ("0") takes it off again.
		insure(a, 0, "13.00");
		insure(a, 4, "12.00");
		// The second coupon is worth 10: 12.00 − 10 = 2.00.
		coupons(a, 1);
		assertEquals("￥10.0|2.00", text(a, R.id.youhuiquan) + "|" + text(a, R.id.total));
		// Insuring 200 adds 2 to the coupon-reduced 2.00, giving 4.00.
		insure(a, 3, "4.00");
		assertEquals("200元", text(a, R.id.baojia));
		// Vehicle 1 adds 25 (4.00 to 29.00); the plus step below adds 5 for 34.00.
		vehicle(a, 1);
		assertEquals("29.00", text(a, R.id.total));
		a.findViewById(R.id.tv_jia).performClick();
		TijiaoOrderActivity t = confirm(a, "总价：34.00元");
		// The integral extra is empty because no points were used.
		assertEquals("200|12||34.0|2", extras(t, "insured", "coupon", "integral", "total", "that_time"));
	}

	@Test
	public void submitOrder() {
		// A goods name unique to this run lets the loop below find this order among earlier rows;
		// the last match wins.
		String goods = "蛋糕" + System.nanoTime() % 100000;
		NextActivityV2 a = open(order("140106", "12.00"));
		((EditText) a.findViewById(R.id.type)).setText(goods);
		TijiaoOrderActivity t = confirm(a, "总价：12.00元");
		assertEquals("寄件：长治路便民超市\n张先生  13800000001|物品：" + goods + "  重量：2公斤  距离：0.3公里|取件时间：立即取件|总价:12.00元",
				String.join("|", text(t, R.id.ji_address), text(t, R.id.type), text(t, R.id.time), text(t, R.id.price)));
		t.findViewById(R.id.btn_tijiao).performClick();
		Host.until(() -> shadowOf(t).peekNextStartedActivity() != null);
		Map<String, Object> o = null;
		for (Map<String, Object> r : Host.backend().rows("orders")) if (goods.equals(r.get("goods_name"))) o = r;
		StringBuilder b = new StringBuilder();
		for (String k : "user_id status start_address_name end_address_name start_address_area_id end_address_area_id start_address_lat end_address_lng vehicleid end_username payment_amount".split(" ")) {
			b.append(o.get(k)).append('|');
		}
		// Status 2, both area ids 140106 and the coordinates set by order() are what the backend
		// stored.
		assertEquals("1|2|长治路便民超市|阳光花园小区|140106|140106|37.7372|112.5610|1|刘先生|12.00|", b.toString());
		// App.ok is set once the order is submitted and is cleared after MainActivity starts.
		assertTrue(App.ok);
		Host.next(t, MainActivity.class);
		assertFalse(App.ok);
		assertTrue(Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("订单提交成功"));
		MyOrderActivity m = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		ListView ml = m.findViewById(R.id.my_order_list);
		Host.until(() -> ml.getAdapter() != null);
		assertTrue(rows(ml).contains("12.00元\n" + goods + "\n2kg\n0.3公里\n发\n长治路便民超市\n收\n阳光花园小区\n刘先生\n"));
		login("13800000002");
		// The grab list is loaded for the area held in App.fa_id3.
		App.fa_id3 = "140106";
		QiangdanActivity q = Robolectric.buildActivity(QiangdanActivity.class).setup().get();
		ListView ql = q.findViewById(R.id.listview);
		Host.until(() -> ql.getAdapter() != null && rows(ql).contains(goods + "\n2kg\n0.3公里\n12.00元\n发货地址\n长治路便民超市\n"));
	}

	@Test
	public void couponsAndPoints() {
		NextActivityV2 a = open(order("140106", "12.00"));
		a.findViewById(R.id.rl_jifen).performClick();
		JiFenActivityV2 j = Host.next(a, JiFenActivityV2.class);
		ListView lv = j.findViewById(R.id.listView);
		Host.until(() -> lv.getAdapter() != null);
		String shown = rows(lv);
		assertTrue(shown, shown.startsWith("5.00\n元\n优惠券\n剩余2张\n有效期：") && shown.contains("10.00\n元\n优惠券\n剩余1张\n"));
		View first = lv.getAdapter().getView(0, null, lv);
		// Three clicks on row 0 leave it checked, as the result below shows: each click flips its
		// state.
		lv.performItemClick(first, 0, 0);
		lv.performItemClick(first, 0, 0);
		lv.performItemClick(first, 0, 0);
		lv.performItemClick(lv.getAdapter().getView(1, first, lv), 1, 1); // the checked row's view reused for row 1
		j.findViewById(R.id.base_right_text).performClick();
		Intent r = shadowOf(j).getResultIntent();
		// Result code 1, both coupon ids, and money 15.0 = 5 + 10.
		assertEquals("1|11,12|15.0|true", shadowOf(j).getResultCode() + "|" + r.getStringExtra("id") + "|" + r.getStringExtra("money") + "|" + j.isFinishing());
		shadowOf(a).receiveResult(j.getIntent(), shadowOf(j).getResultCode(), r);
		// 15 off a 12.00 fare stops at 0.00 instead of going negative.
		assertEquals("￥15.0|0.00", text(a, R.id.youhuiquan) + "|" + text(a, R.id.total));
		JifenActivity p = Robolectric.buildActivity(JifenActivity.class).setup().get();
		ListView pl = p.findViewById(R.id.listview);
		Host.until(() -> pl.getAdapter() != null);
		long mine = Host.backend().rows("integral").stream().filter(x -> "1".equals(x.get("user_id"))).count();
		// The header shows the sender's integral from the backend, and the list shows at most 20
		// of the sender's rows.
		assertEquals(Host.backend().user("13800000001").get("integral") + "|" + Math.min(mine, 20), text(p, R.id.jifen) + "|" + pl.getAdapter().getCount());
		assertTrue(rows(pl).contains("注册赠送\n"));
		assertTrue(rows(pl).contains("+120\n"));
	}

	@Test
	public void pricePage() throws Exception {
		NextActivityV2 a = open(order("140105", "10.00"));
		ShadowDialog.getLatestDialog().findViewById(R.id.jiage).performClick();
		JiageActivity j = Host.next(a, JiageActivity.class);
		String url = shadowOf((WebView) j.findViewById(R.id.webview)).getLastLoadedUrl();
		assertEquals(App.ROOTURL + "/Api/index/getPageInfo?type=1", url);
		// Fetches the URL the WebView was given to check the page served there.
		String page = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(page, page.contains("<h3>价格说明</h3>") && page.contains("小店区：起步价10元"));
	}

	/** Order form total: no same-day offer where the area has none; fare floor and steps; vehicle fees; invoice 17% (and its check). */
	@Test
	public void orderFormTotalRules() {
		NextActivityV2 a = open(order("140106", "12.00"));
		// Area 140106 offers no same-day choice, so no dialog was shown.
		assertNull(ShadowDialog.getLatestDialog());
		// Minus at zero leaves num at 0.
		a.findViewById(R.id.tv_jian).performClick();
		assertEquals("0|12.00", text(a, R.id.num) + "|" + text(a, R.id.total));
		// The third vehicle adds 60: 12.00 becomes 72.00.
		vehicle(a, 2);
		assertEquals("厢式货车|72.00", text(a, R.id.peisong) + "|" + text(a, R.id.total));
		// Plus twice then minus once: num goes 0, 5, 10, 5, and the total ends at 77.00.
		a.findViewById(R.id.tv_jia).performClick();
		a.findViewById(R.id.tv_jia).performClick();
		a.findViewById(R.id.tv_jian).performClick();
		assertEquals("5|77.00", text(a, R.id.num) + "|" + text(a, R.id.total));
		a.findViewById(R.id.rl_fapiao).performClick();
		View p = pop();
		((EditText) p.findViewById(R.id.fapiao_address)).setText("太原市小店区长治路1号");
		p.findViewById(R.id.tv_publish).performClick();
		// A missing invoice name gives a toast and leaves the total unchanged.
		assertEquals("请输入发票名称|77.00", ShadowToast.getTextOfLatestToast() + "|" + text(a, R.id.total));
		((EditText) p.findViewById(R.id.fapiao_name)).setText("山西某公司");
		p.findViewById(R.id.tv_publish).performClick();
		// The invoice adds 17%: 77.00 × 1.17 = 90.09.
		assertEquals("90.09|总价:90.09元", text(a, R.id.total) + "|" + text(a, R.id.price));
		coupons(a, 0);
		// The coupon after the invoice gives 90.09 − 5 = 85.09.
		assertEquals("85.09", text(a, R.id.total));
		a.findViewById(R.id.rl_fapiao).performClick();
		pop().findViewById(R.id.tv_publish).performClick();
		// Publishing the invoice again does not add the 17% a second time.
		assertEquals("85.09", text(a, R.id.total));
		confirm(a, "总价：85.09元");
	}

	/** Detailed form: a coupon needs a total above 10 yuan; lowering the fare below that drops it from the order. */
	@Test
	public void detailedFormCouponNeedsTotalAboveTen() {
		Intent i = order("140105", "10.0").setClass(RuntimeEnvironment.getApplication(), NextActivity.class);
		// Built straight from the order intent, with the goods type and that_time added as extras.
		NextActivity a = ready(Robolectric.buildActivity(NextActivity.class, i.putExtra("type", "文件").putExtra("that_time", "2")).setup().get());
		coupons(a, 0);
		// 10.00 − 5 = 5.00 with the coupon applied.
		assertEquals("￥5.0|5.00", text(a, R.id.youhuiquan) + "|" + text(a, R.id.total));
		a.findViewById(R.id.tv_jia).performClick();
		// After one plus step the fare is 15.00, and 15.00 − 5 = 10.00.
		assertEquals("￥5.0|10.00", text(a, R.id.youhuiquan) + "|" + text(a, R.id.total));
		a.findViewById(R.id.tv_jian).performClick();
		// Back to a 10.00 fare, which is not above 10, so the coupon is dropped and its label says
		// so.
		assertEquals("十元以上可用用券", text(a, R.id.youhuiquan));
		// Passing null skips the popup text check; the confirm intent carries no coupon.
		assertNull(confirm(a, null).getIntent().getStringExtra("coupon"));
	}

	/** Submitting: a missing field shows the form's message and stays; the backend refusing (stale login) keeps the confirm screen; a failed vehicle list ends the loading. */
	@Test
	public void submitErrorsStay() {
		NextActivityV2 a = open(order("140106", "12.00"));
		// The vehicle list request fails; the form must end its loading and show no message.
		Host.failing(a.findViewById(R.id.rl_peisong)::performClick);
		assertEquals("", hud(a));
		// Kept so the check below proves submit opened no new popup.
		PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((EditText) a.findViewById(R.id.name1)).setText("");
		a.findViewById(R.id.btn_tijiao).performClick();
		assertEquals("请输入收件人姓名", hud(a));
		assertSame(before, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
		assertNull(shadowOf(a).peekNextStartedActivity());
		((EditText) a.findViewById(R.id.name1)).setText("刘先生");
		TijiaoOrderActivity t = confirm(a, "总价：12.00元");
		// Keeping the session data from before a fresh login and restoring it afterwards leaves
		// the confirm screen on the earlier login, which the backend answers with 请重新登录.
		AbstractCommonData stale = App.acd;
		login("13800000001");
		App.acd = stale;
		int n = Host.backend().rows("orders").size();
		t.findViewById(R.id.btn_tijiao).performClick();
		Host.until(() -> hud(t).equals("请重新登录"));
		assertFalse(App.ok);
		assertNull(shadowOf(t).peekNextStartedActivity());
		// The refused submit writes no order row.
		assertEquals(n, Host.backend().rows("orders").size());
	}

	private static void login(String mobile) {
		Host.backend();
		Application app = RuntimeEnvironment.getApplication();
		app.startService(new Intent(app, BaseService.class));
		// Captured so the wait below ends only on a new App.acd, not the one already set.
		AbstractCommonData before = App.acd;
		SPUtil.put(app, "password", "");
		LoginActivity l = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) l.findViewById(R.id.et_phone)).setText(mobile);
		((EditText) l.findViewById(R.id.et_password)).setText("123456");
		l.findViewById(R.id.btn_login).performClick();
		Host.until(() -> App.acd != null && App.acd != before);
		// Drains every activity the login started, so later peek and next checks see only the
		// test's own screens.
		while (shadowOf(l).getNextStartedActivity() != null) {
		}
	}

	/** Logged in as the sender, the intent the home screen's btn_next gives, both addresses chosen in the area (0.3 km, 2 kg). */
	private static Intent order(String area, String price) {
		login("13800000001");
		// App's fields are static and shared across tests, so each order resets them.
		App.ok = false;
		App.fa_id1 = App.shou_id1 = "140000";
		App.fa_id2 = App.shou_id2 = "140100";
		// Sender and receiver share the same three area ids; the area argument also sets
		// App.areaId.
		App.fa_id3 = App.shou_id3 = App.areaId = area;
		App.fa_lat = "37.7372";
		App.fa_lng = "112.5641";
		App.shou_lat = "37.7377";
		App.shou_lng = "112.5610";
		App.address = "长治路便民超市";
		App.address1 = "阳光花园小区";
		App.last_goods_name = "文件";
		return new Intent(RuntimeEnvironment.getApplication(), NextActivityV2.class).putExtra("start_address", App.address)
				.putExtra("end_address", App.address1).putExtra("price", price).putExtra("meter", "0.3公里").putExtra("num", "2")
				.putExtra("p1", "13800000001").putExtra("p2", "13900000002").putExtra("n1", "张先生").putExtra("n2", "刘先生");
	}

	private static NextActivityV2 open(Intent i) {
		return ready(Robolectric.buildActivity(NextActivityV2.class, i).setup().get());
	}

	/** Waits for the form's first vehicle, then until the queued requests (fare, same-day status) have been answered. */
	private static <T extends Activity> T ready(T a) {
		Host.until(() -> text(a, R.id.peisong).length() > 0);
		Host.until(() -> ServiceController.getServiceCount() == 0);
		long end = System.currentTimeMillis() + 400;
		Host.until(() -> System.currentTimeMillis() > end);
		return a;
	}

	private static void vehicle(Activity a, int position) {
		a.findViewById(R.id.rl_peisong).performClick();
		ListView lv = pop().findViewById(R.id.listView);
		Host.until(() -> lv.getAdapter() != null);
		// The vehicle popup lists these three in this order; positions 0 to 2 pick from it.
		assertEquals("电动车\n小面包车\n厢式货车\n", rows(lv));
		lv.performItemClick(null, position, position);
	}

	/** Picks the insurance row on the detailed form and waits for the total. */
	private static void insure(Activity a, int position, String total) {
		a.findViewById(R.id.rl_baojia).performClick();
		ListView lv = pop().findViewById(R.id.listView);
		assertEquals("50\n100\n150\n200\n0\n", rows(lv));
		lv.performItemClick(null, position, position);
		Host.until(() -> text(a, R.id.total).equals(total));
	}

	/** Opens the coupon list from the form, checks the given rows, finishes and hands the result back. */
	private static void coupons(Activity a, int... positions) {
		a.findViewById(R.id.rl_jifen).performClick();
		JiFenActivityV2 j = Host.next(a, JiFenActivityV2.class);
		ListView lv = j.findViewById(R.id.listView);
		Host.until(() -> lv.getAdapter() != null);
		for (int p : positions) pick(lv, p);
		j.findViewById(R.id.base_right_text).performClick();
		shadowOf(a).receiveResult(j.getIntent(), shadowOf(j).getResultCode(), shadowOf(j).getResultIntent());
	}

	private static void pick(ListView lv, int p) {
		// The row's own view is passed with its position, so the list's handler gets the clicked
		// row's view.
		lv.performItemClick(lv.getAdapter().getView(p, null, lv), p, p);
	}

	private static TijiaoOrderActivity confirm(Activity a, String shown) {
		a.findViewById(R.id.btn_tijiao).performClick();
		View p = pop();
		// A null shown skips the check of the popup text.
		if (shown != null) assertEquals(shown, ((TextView) p.findViewById(R.id.text_info)).getText().toString());
		p.findViewById(R.id.btn_start).performClick();
		return Host.next(a, TijiaoOrderActivity.class);
	}

	private static String extras(Activity a, String... keys) {
		StringBuilder b = new StringBuilder();
		// A missing extra is appended as "null"; an empty one leaves nothing between the bars.
		for (String k : keys) b.append(b.length() > 0 ? "|" : "").append(a.getIntent().getStringExtra(k));
		return b.toString();
	}

	private static View pop() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private static <T extends Dialog> T shown(Class<T> c) {
		T r = null;
		// Keeps the last shown dialog of the class, or null when none is shown.
		for (Dialog d : ShadowDialog.getShownDialogs()) if (c.isInstance(d)) r = c.cast(d);
		return r;
	}

	private static String rows(ListView lv) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) b.append(Host.texts(lv.getAdapter().getView(i, null, lv)));
		return b.toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String hud(Activity a) {
		TextView v = a.findViewById(R.id.tv_msg);
		// Visibility is not checked, so the last text set stays readable.
		return v == null ? "" : v.getText().toString();
	}
}
