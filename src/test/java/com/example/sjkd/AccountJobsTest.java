/*
 * Robolectric tests that drive the app's real activities by clicks and typed text against the
 * backend at App.ROOTURL, reached through Host. Each test starts logged out, and App.acd is the
 * shared login state the screens fill in and the tests poll through Host.until. Expected results
 * are read straight from the data that Host.backend() exposes through user, smsCode and rows.
 * Tests that leave requests running end with settle, so their replies cannot land in a later test.
 */
package com.example.sjkd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.GridView;
import android.widget.TextView;

import com.bravinex.android.libs.service.ServiceController;
import com.example.sjkd.ui.CityActivity;
import com.example.sjkd.ui.ForgetPsActivity;
import com.example.sjkd.ui.LoginActivity;
import com.example.sjkd.ui.MainActivity;
import com.example.sjkd.ui.MyActivity;
import com.example.sjkd.ui.RegisterActivity;
import com.example.sjkd.ui.byduan.NextDetailAction;
import com.example.sjkd.ui.my.AboutActivity;
import com.example.sjkd.ui.my.JiageActivity;
import com.example.sjkd.ui.my.MessageActivity;
import com.example.sjkd.ui.my.MyOrderActivity;
import com.example.sjkd.ui.my.PingjiaActivity;
import com.example.sjkd.ui.my.ShenfenActivity;
import com.example.sjkd.ui.my.ShuomingActivity;
import com.example.sjkd.ui.my.TousuActivity;
import com.example.sjkd.ui.my.ZhanghuActivity;
import com.example.sjkd.ui.my.byduan.JiFenActivityV2;
import com.example.sjkd.utils.SPUtil;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

/** Start, login, registration, password reset, the personal center, avatar and nickname, the about pages and the screens with no caller, through the app's screens, with the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	/**
	 * Both accounts must already exist on the backend, and the tests log into them with password
	 * 123456.
	 */
	private static final String SENDER = "13800000001", COURIER = "13800000002";

	@Before
	public void boot() {
		// The backend is reached before any screen is built, and acd is cleared so each test
		// starts logged out with auto-login on.
		Host.backend();
		App.acd = null;
		App.isAutoLogin = true;
	}

	@Test
	public void startGuideOnFirstRunThenLogin() {
		Activity splash = Robolectric.buildActivity(SpalshActivity.class).setup().get();
		// Advances the main looper one second so the splash's posted step runs and starts the next
		// screen.
		idle(1);
		WelcomeActivity w = Host.next(splash, WelcomeActivity.class);
		View start = w.findViewById(R.id.btn_start);
		// The start button stays invisible until the pager reaches page 2, where it becomes
		// visible.
		assertEquals(View.INVISIBLE, start.getVisibility());
		((ViewPager) w.findViewById(R.id.viewpager)).setCurrentItem(2);
		assertEquals("实时提醒，准时送达", text(w, R.id.text));
		assertEquals(View.VISIBLE, start.getVisibility());
		start.performClick();
		Host.next(w, LoginActivity.class);
		assertTrue(w.isFinishing());
		// A second launch skips the guide and goes straight to login, so the guide is shown only
		// on the first run.
		Activity again = Robolectric.buildActivity(SpalshActivity.class).setup().get();
		idle(1);
		Host.next(again, LoginActivity.class);
	}

	@Test
	public void logInAutoLogInLogOut() {
		LoginActivity l = login(SENDER, "654321", false);
		// A wrong password shows the backend's refusal in the HUD and leaves acd null.
		Host.until(() -> hud(l).equals("手机号或密码错误"));
		assertNull(App.acd);
		login(SENDER, "123456", true);
		assertEquals(Host.backend().user(SENDER).get("ticket"), App.acd.getStringValue("ticket"));
		App.acd = null;
		// With acd cleared and isAutoLogin true, opening the login screen logs in without any
		// input.
		LoginActivity auto = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Host.until(() -> App.acd != null);
		// The home screen is built from the intent the login started, so it receives the same
		// extras.
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, shadowOf(auto).getNextStartedActivity()).setup();
		assertFalse(auto.isFinishing()); // the login lies beneath the home, for 退出登录's CLEAR_TOP
		Host.until(() -> "小店区".equals(home.get().title.textView_right.getText().toString().trim()));
		MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
		Host.until(() -> text(my, R.id.name).length() > 0);
		my.findViewById(R.id.tv_exit).performClick();
		LoginActivity out = Host.next(my, LoginActivity.class);
		home.pause().stop().destroy(); // cleared by CLEAR_TOP
		idle(61); // the home's location interval passes on the login screen
		assertNull(App.acd);
		// Logging out stores an empty password; the default "x" would appear only if the key were
		// missing.
		assertEquals("", SPUtil.get(out, "password", "x"));
		assertEquals(SENDER, text(out, R.id.et_phone));
		App.isAutoLogin = true;
		LoginActivity later = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Waits 1.5 s of real time so an auto-login, if one were sent, would have had time to
		// complete.
		long end = System.currentTimeMillis() + 1500;
		Host.until(() -> System.currentTimeMillis() > end);
		assertNull(App.acd);
		assertNull(shadowOf(later).getNextStartedActivity());
		App.isAutoLogin = false; // the same run as the log out
		login(COURIER, "123456", true);
		App.acd = null;
		App.isAutoLogin = true;
		Robolectric.buildActivity(LoginActivity.class).setup();
		Host.until(() -> App.acd != null);
		assertEquals(COURIER, App.acd.getStringValue("mobile"));
		settle();
	}

	@Test
	public void registerWithSmsCodeAndAgreement() {
		// A random number, so registration does not run into an existing account.
		String m = mobile();
		RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		set(r, R.id.et_phone, m);
		r.findViewById(R.id.btn_ma).performClick();
		Host.until(() -> Host.backend().smsCode(m) != null);
		set(r, R.id.et_password, "abc123");
		set(r, R.id.et_password1, "abc123");
		set(r, R.id.et_ma, "000000".equals(Host.backend().smsCode(m)) ? "111111" : "000000");
		((CheckBox) r.findViewById(R.id.ctv_box)).setChecked(false);
		r.findViewById(R.id.btn_login).performClick();
		// The unchecked agreement is refused before any request, so the HUD text is read without
		// waiting.
		assertEquals("请同意注册协议", hud(r));
		((CheckBox) r.findViewById(R.id.ctv_box)).setChecked(true);
		r.findViewById(R.id.btn_login).performClick();
		Host.until(() -> hud(r).equals("验证码错误"));
		// Two seconds after the wrong code the screen is still open and no account exists.
		idle(2);
		assertFalse(r.isFinishing());
		assertNull(Host.backend().user(m));
		set(r, R.id.et_ma, Host.backend().smsCode(m));
		r.findViewById(R.id.btn_login).performClick();
		Host.until(() -> Host.backend().user(m) != null);
		Host.until(() -> hud(r).equals("注册成功"));
		// The backend keeps the password exactly as it was typed.
		assertEquals("abc123", Host.backend().user(m).get("password"));
		idle(1);
		// One second after success the screen closes itself.
		assertTrue(r.isFinishing());
	}

	@Test
	public void resetPasswordThenLogIn() throws IOException {
		// The account is created through the backend directly, so only the reset flow goes through
		// the UI.
		String m = newUser();
		ForgetPsActivity f = Robolectric.buildActivity(ForgetPsActivity.class).setup().get();
		set(f, R.id.et_phone, m);
		f.findViewById(R.id.btn_ma).performClick();
		Host.until(() -> Host.backend().smsCode(m) != null);
		set(f, R.id.et_ma, Host.backend().smsCode(m));
		set(f, R.id.et_password, "newpass9");
		set(f, R.id.et_password1, "newpass9");
		f.findViewById(R.id.btn_login).performClick();
		Host.until(() -> hud(f).equals("密码修改成功"));
		idle(1);
		assertTrue(f.isFinishing());
		login(m, "newpass9", true);
		assertEquals(m, App.acd.getStringValue("mobile"));
	}

	@Test
	public void personalCenterAndMenu() {
		login(SENDER, "123456", true);
		Map<String, Object> u = Host.backend().user(SENDER);
		MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
		// Waits for both the grade in acd and the shown name, since they arrive with the user
		// data.
		Host.until(() -> App.acd.getStringValue("grade") != null && text(my, R.id.name).length() > 0);
		// The name is shown as nickname + "(会员)", honor points as "信誉点:N点" and grade as "LV" +
		// grade.
		assertEquals(u.get("nickname") + "(会员)", text(my, R.id.name));
		assertEquals("信誉点:" + u.get("honor_point") + "点", text(my, R.id.xinyudian));
		assertEquals("LV" + App.acd.getStringValue("grade"), text(my, R.id.tv_dengji));
		// Each row pairs a clickable view id with the screen its click must start.
		Object[][] menu = { { R.id.img, PersonalInfoActivity.class }, { R.id.tv_order, MyOrderActivity.class },
				{ R.id.tv_jifen, JiFenActivityV2.class }, { R.id.tv_zhanghu, ZhanghuActivity.class },
				{ R.id.tv_message, MessageActivity.class }, { R.id.tv_pingjia, PingjiaActivity.class },
				{ R.id.tv_shenfen, ShenfenActivity.class }, { R.id.tv_jiage, JiageActivity.class },
				{ R.id.tv_tousu, TousuActivity.class }, { R.id.tv_about, AboutActivity.class } };
		for (Object[] row : menu) {
			my.findViewById((Integer) row[0]).performClick();
			// asSubclass turns the stored Class into a Class<? extends Activity> for Host.next.
			Host.next(my, ((Class<?>) row[1]).asSubclass(Activity.class));
		}
		my.findViewById(R.id.tv_order1).performClick();
		// SENDER is not verified, so tv_order1 is refused with a HUD message and no screen starts.
		assertEquals("您还未认证", hud(my));
		assertNull(shadowOf(my).getNextStartedActivity());
		settle();
	}

	@Test
	public void avatarAndNickname() throws Exception {
		String m = newUser();
		login(m, "123456", true);
		// The old image path is kept to detect when the upload has replaced it.
		String before = (String) Host.backend().user(m).get("headimg");
		ActivityController<PersonalInfoActivity> c = Robolectric.buildActivity(PersonalInfoActivity.class).setup();
		PersonalInfoActivity p = c.get();
		p.findViewById(R.id.iv).performClick();
		// Opens the photo source sheet and chooses the gallery entry, which fires an ACTION_PICK
		// for a result.
		ShadowDialog.getLatestDialog().findViewById(R.id.base_sheet_gallery).performClick();
		Intent pick = shadowOf(p).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File png = new File(p.getCacheDir(), "avatar.png");
		// An 8×8 RGB PNG written to the cache dir serves as the picked file.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
		shadowOf(p).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		Host.until(() -> !before.equals(Host.backend().user(m).get("headimg")));
		String now = (String) Host.backend().user(m).get("headimg");
		HttpURLConnection h = (HttpURLConnection) new URL(App.ROOTURL + now).openConnection();
		// The file served at ROOTURL plus the new path must match the uploaded bytes exactly.
		assertTrue(java.util.Arrays.equals(Files.readAllBytes(png.toPath()), h.getInputStream().readAllBytes()));
		p.findViewById(R.id.personal_info_nickname_layout).performClick();
		ChangeInfoActivity ci = Host.next(p, ChangeInfoActivity.class);
		assertEquals(App.acd.getStringValue("nickname"), text(ci, R.id.change_personal_info_text));
		set(ci, R.id.change_personal_info_text, "小王");
		// The right title button saves the new nickname and closes the editor.
		ci.title.textView_right.performClick();
		Host.until(ci::isFinishing);
		assertEquals("小王", Host.backend().user(m).get("nickname"));
		// pause then resume makes the info screen show the saved nickname.
		c.pause().resume();
		assertEquals("小王", text(p, R.id.nickname));
		settle();
	}

	@Test
	public void aboutAgreementsAndDescription() throws IOException {
		AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("版本号：1.0", text(a, R.id.version));
		a.findViewById(R.id.tv_xieyi).performClick();
		FuWuXieYi f = Host.next(a, FuWuXieYi.class);
		// Each row holds the view id name, the expected page title and the page type in the query.
		String[][] rows = { { "tv_zhuce", "注册协议", "zhuce" }, { "tv_yonghu", "用户使用条例", "fadan" }, { "tv_peisongyuan", "配送员管理条例", "peisong" } };
		for (String[] r : rows) {
			// getIdentifier resolves the id name at runtime to the R.id value.
			f.findViewById(f.getResources().getIdentifier(r[0], "id", f.getPackageName())).performClick();
			XieYiDetail d = Host.next(f, XieYiDetail.class);
			assertEquals(r[1], d.title.textView_title.getText().toString());
			assertPage(d, App.ROOTURL + "/Api/index/getPageInfo?type=" + r[2], r[1]);
		}
		a.findViewById(R.id.tv_shuoming).performClick();
		ShuomingActivity s = Host.next(a, ShuomingActivity.class);
		// The product description loads type=3 of the same page endpoint.
		assertPage(s, App.ROOTURL + "/Api/index/getPageInfo?type=3", "产品说明");
	}

	@Test
	public void screensWithNoCaller() {
		ActivityController<PeisongActivity> failed = Robolectric.buildActivity(PeisongActivity.class);
		Host.failing(failed::setup);
		// Setup with failing requests leaves no tv_msg view, so hud returns "".
		assertEquals("", hud(failed.get()));
		PeisongActivity p = Robolectric.buildActivity(PeisongActivity.class).setup().get();
		ListView lv = p.findViewById(R.id.listview);
		Host.until(() -> lv.getAdapter() != null);
		assertEquals(3, lv.getAdapter().getCount());
		// Host.texts joins the row's texts, each followed by a newline.
		assertEquals("小面包车\n提货费:20元\n包装费:5元\n", Host.texts(lv.getAdapter().getView(1, null, lv)));
		CityActivity city = Robolectric.buildActivity(CityActivity.class).setup().get();
		assertEquals(21, ((GridView) city.findViewById(R.id.gridview)).getAdapter().getCount());
		Robolectric.buildActivity(NextDetailAction.class).setup();
		login(COURIER, "123456", true);
		// The balance and withdrawal count are read first; the new withdrawal is then the row at
		// index n.
		double money = Double.parseDouble((String) Host.backend().user(COURIER).get("money"));
		int n = Host.backend().rows("withdrawals").size();
		// The screen takes the amount from the "money" extra, here 10.
		TixianCardActivity t = Robolectric.buildActivity(TixianCardActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), TixianCardActivity.class).putExtra("money", "10")).setup().get();
		set(t, R.id.name, "李四");
		set(t, R.id.account, "6222000011112222");
		set(t, R.id.card_name, "工商银行");
		t.findViewById(R.id.btn_next).performClick();
		Host.until(() -> hud(t).equals("提现申请已提交"));
		Map<String, Object> w = Host.backend().rows("withdrawals").get(n);
		assertEquals("3|10.00|李四|6222000011112222|工商银行",
				w.get("paymentid") + "|" + w.get("money") + "|" + w.get("username") + "|" + w.get("account_number") + "|" + w.get("bank_account"));
		// The backend balance drops by exactly the 10 withdrawn, compared with a 1e-6 tolerance
		// for doubles.
		assertEquals(money - 10, Double.parseDouble((String) Host.backend().user(COURIER).get("money")), 1e-6);
		idle(1);
		// One second after the confirmation, the screen goes on to the account screen.
		Host.next(t, ZhanghuActivity.class);
		settle();
	}

	/** The device's geocoder service, absent here as on a phone without one (Robolectric leaves this overload to time out). */
	@Implements(Geocoder.class)
	public static class NoGeocoder {
		@Implementation
		protected void getFromLocationName(String n, int max, double a, double b, double c, double d, Geocoder.GeocodeListener l) {
			// Reports the error straight away through the listener, so screens that geocode get a
			// failure instead of waiting.
			l.onError("Service not Available");
		}
	}

	@Test
	@Config(shadows = NoGeocoder.class)
	public void everyActivityOpens() throws Exception {
		login(SENDER, "123456", true);
		Application app = RuntimeEnvironment.getApplication();
		ActivityInfo[] all = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
		// More than 50 entries shows that the manifest's activity list was actually read.
		assertTrue(all.length > 50);
		List<String> failed = new ArrayList<>();
		// One shared set of extras covers the keys the screens read from their intents.
		Intent extras = new Intent().putExtra("price", "12.00").putExtra("meter", "1.2公里").putExtra("num", "1").putExtra("start_address", "小店区")
				.putExtra("end_address", "迎泽区").putExtra("lat", "37.7364").putExtra("lng", "112.5650").putExtra("name", "取件点");
		for (ActivityInfo i : all) {
			try {
				// A manifest entry that is not an Activity throws here and is recorded like a
				// screen that failed to open.
				Class<? extends Activity> c = Class.forName(i.name).asSubclass(Activity.class);
				// Each intent copies the shared extras and points at its own class.
				Robolectric.buildActivity(c, new Intent(extras).setClass(app, c)).setup();
			} catch (Throwable e) {
				// Failures are collected instead of thrown, so one run reports every screen that
				// failed to open.
				failed.add(i.name + ": " + e);
			}
		}
		// Comparing with an empty list puts every failure in the assertion message.
		assertEquals(new ArrayList<String>(), failed);
		settle();
	}

	/**
	 * With wait false it returns right after the click, for tests that expect a refusal.
	 */
	private static LoginActivity login(String mobile, String password, boolean wait) {
		LoginActivity l = Robolectric.buildActivity(LoginActivity.class).setup().get();
		set(l, R.id.et_phone, mobile);
		set(l, R.id.et_password, password);
		l.findViewById(R.id.btn_login).performClick();
		if (wait) {
			// Matching the mobile ensures acd holds this login and not an earlier account's.
			Host.until(() -> App.acd != null && mobile.equals(App.acd.getStringValue("mobile")));
			// started pops the next started intent, so this checks the login's own navigation to
			// MainActivity.
			assertEquals(MainActivity.class.getName(), started(l));
		}
		return l;
	}

	/** A new account, registered straight at the backend. */
	private static String newUser() throws IOException {
		String m = mobile();
		// The sms request makes the backend issue a code, which reg then reads back from it.
		post("/Api/index/sms", "type=1&mobile=" + m);
		post("/Api/user/reg", "password=123456&mobile=" + m + "&code=" + Host.backend().smsCode(m));
		return m;
	}

	private static String mobile() {
		// "139" and eight zero-padded digits; nextInt returning 42 gives 13900000042.
		return "139" + String.format("%08d", new Random().nextInt(100000000));
	}

	private static String post(String path, String form) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(App.ROOTURL + path).openConnection();
		c.setDoOutput(true);
		try (OutputStream o = c.getOutputStream()) {
			// The form is sent as given, without URL encoding.
			o.write(form.getBytes(StandardCharsets.UTF_8));
		}
		// Returns the response body decoded as UTF-8.
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** The web screen loaded the url, and the backend serves a page with that title there. */
	private static void assertPage(Activity a, String url, String title) throws IOException {
		// The WebView's last loaded URL must equal the expected one.
		assertEquals(url, shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl());
		HttpURLConnection h = (HttpURLConnection) new URL(url).openConnection();
		// The page is then fetched directly to confirm its <title> matches.
		assertTrue(new String(h.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("<title>" + title + "</title>"));
	}

	private static String started(Activity a) {
		// getNextStartedActivity removes the intent it returns, so each started screen is seen
		// once.
		Intent i = shadowOf(a).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	private static void set(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String hud(Activity a) {
		TextView t = a.findViewById(R.id.tv_msg);
		// "" means the screen has no tv_msg view showing.
		return t == null ? "" : t.getText().toString();
	}

	private static void idle(int seconds) {
		// Runs looper tasks due within the given time on the looper's clock, without waiting in
		// real time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** Lets the requests the screens sent finish, so that no reply lands in another test. */
	private static void settle() {
		// The drain stops after at most 60 s of real time.
		long limit = System.currentTimeMillis() + 60000;
		// A first pass runs whatever is already pending.
		Host.until(() -> true);
		while (ServiceController.getServiceCount() > 0 && System.currentTimeMillis() < limit) {
			long step = System.currentTimeMillis() + 5000;
			// Each step waits up to 5 s for ServiceController to report no running requests.
			Host.until(() -> ServiceController.getServiceCount() == 0 || System.currentTimeMillis() > step);
		}
		long end = System.currentTimeMillis() + 1500;
		// A final 1.5 s lets replies that are already on their way be handled.
		Host.until(() -> System.currentTimeMillis() > end);
	}
}
