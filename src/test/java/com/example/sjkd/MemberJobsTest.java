/*
 * Drives the member screens under Robolectric against the backend reached through Host.backend(),
 * signed in as the sender or the courier, and checks both what each screen shows and the rows the
 * backend holds afterwards. Each test starts with login, which signs in through LoginActivity and
 * waits for App.acd. The helpers then read backend state through money, points and mine, and read
 * screen state through text and hud. Screens are chained from the activity that launched them, and
 * timed closes are reached by idling the main looper for a second. Within the balance tests the
 * steps depend on order: each withdrawal lowers the courier's money, and the paid flag is reset in
 * a finally block so later recharges are unpaid again.
 */
package com.example.sjkd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bravinex.android.libs.service.BaseService;
import com.example.sjkd.ui.LoginActivity;
import com.example.sjkd.ui.MyActivity;
import com.example.sjkd.ui.my.ChongzhiActivity;
import com.example.sjkd.ui.my.MessageActivity;
import com.example.sjkd.ui.my.PingjiaActivity;
import com.example.sjkd.ui.my.TixianActivity;
import com.example.sjkd.ui.my.TousuActivity;
import com.example.sjkd.ui.my.ZhanghuActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Account, messages, reviews, share for points, complaints, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class MemberJobsTest {
	/**
	 * Phone numbers of the two seeded accounts; their rows carry user_id "1" for the sender and
	 * "2" for the courier, as mine() and the assertions below rely on.
	 */
	private static final String SENDER = "13800000001", COURIER = "13800000002";

	@Test
	public void accountShowsBalanceWithdrawsAndRechargeIsUnpaid() {
		login(COURIER);
		// Balance is read from the backend before the screen opens, so every later amount is
		// checked relative to it rather than to a fixed seed.
		String before = (String) Host.backend().user(COURIER).get("money");
		ZhanghuActivity z = Robolectric.buildActivity(ZhanghuActivity.class).setup().get();
		// The yuan label turning visible marks the balance reply as handled.
		Host.until(() -> z.findViewById(R.id.yuan).getVisibility() == View.VISIBLE);
		assertEquals(before, text(z, R.id.money));
		List<Map<String, Object>> acc = mine("account", "2");
		// The list shows at most 20 rows and puts the newest account row first, so row 0 must
		// match the last backend row.
		Map<String, Object> top = last(acc);
		ListView lv = z.findViewById(R.id.listview);
		assertEquals(Math.min(20, acc.size()), lv.getAdapter().getCount());
		assertEquals(top.get("note") + "\n" + top.get("money") + "\n", Host.texts(lv.getAdapter().getView(0, null, lv)));

		z.findViewById(R.id.btn_tixian).performClick();
		TixianActivity t = Host.next(z, TixianActivity.class);
		assertEquals(before, text(t, R.id.money));
		((TextView) t.findViewById(R.id.et)).setText("12.5");
		((RadioGroup) t.findViewById(R.id.rg)).getChildAt(1).performClick();
		t.findViewById(R.id.btn_tixian).performClick();
		TixianOtherActivity o = Host.next(t, TixianOtherActivity.class);
		int n = Host.backend().rows("withdrawals").size();
		withdraw(o, "提现申请已提交");
		// Worked case: a balance of 100.00 becomes "87.50" after withdrawing 12.5, and fmt gives
		// that two-decimal string for the comparison.
		assertEquals(fmt(Double.parseDouble(before) - 12.5), money());
		// n was taken before submitting, so get(n) is exactly the new row.
		Map<String, Object> w = Host.backend().rows("withdrawals").get(n);
		assertEquals("2|12.50|1|李四|wx_lisi", w.get("user_id") + "|" + w.get("money") + "|" + w.get("paymentid") + "|" + w.get("username") + "|" + w.get("account_number"));
		assertEquals("提现到微信", last(mine("account", "2")).get("note"));
		// Both withdrawal screens close only after a delay; a second of looper time lets it pass.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(o.isFinishing() && t.isFinishing());
		// The account screen is reopened from the last withdrawal screen and must reload the
		// lowered balance.
		ZhanghuActivity z2 = Host.next(o, ZhanghuActivity.class);
		Host.until(() -> money().equals(text(z2, R.id.money)));

		z2.findViewById(R.id.btn_chongzhi).performClick();
		ChongzhiActivity c = Host.next(z2, ChongzhiActivity.class);
		((TextView) c.findViewById(R.id.et)).setText("50");
		c.findViewById(R.id.btn_chongzhi).performClick();
		// With the backend's paid flag off, the recharge ends as unpaid and the balance stays
		// where the withdrawal left it.
		Host.until(() -> "未支付".equals(hud(c)));
		assertEquals(fmt(Double.parseDouble(before) - 12.5), money());
	}

	@Test
	public void withdrawalPastTheBalanceIsRefusedByScreenAndBackend_paidRechargeCredits() {
		login(COURIER);
		String b = money();
		ZhanghuActivity z = Robolectric.buildActivity(ZhanghuActivity.class).setup().get();
		Host.until(() -> b.equals(text(z, R.id.money)));
		z.findViewById(R.id.btn_tixian).performClick();
		TixianActivity t = Host.next(z, TixianActivity.class);
		TextView et = t.findViewById(R.id.et);
		// One yuan above the balance, e.g. "101.00" for "100.00", which the screen rejects before
		// any next screen starts.
		et.setText(fmt(Double.parseDouble(b) + 1));
		((RadioGroup) t.findViewById(R.id.rg)).getChildAt(0).performClick();
		t.findViewById(R.id.btn_tixian).performClick();
		assertEquals("余额不足,请正确输入", hud(t));
		assertNull(shadowOf(t).getNextStartedActivity());
		// the screen still shows the old balance after the whole of it was withdrawn (支付宝): the backend refuses
		et.setText(b);
		t.findViewById(R.id.btn_tixian).performClick();
		withdraw(Host.next(t, TixianOtherActivity.class), "提现申请已提交");
		// Radio child 0 is stored as paymentid 2.
		assertEquals("2", last(Host.backend().rows("withdrawals")).get("paymentid"));
		assertEquals("0.00", money());
		int n = Host.backend().rows("withdrawals").size();
		// The withdrawal screen was not reopened and still checks against the old balance, so only
		// the backend can refuse this 1 yuan.
		et.setText("1");
		t.findViewById(R.id.btn_tixian).performClick();
		TixianOtherActivity o = Host.next(t, TixianOtherActivity.class);
		withdraw(o, "余额不足");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// A refused withdrawal keeps the screen open and writes no row.
		assertFalse(o.isFinishing());
		assertEquals("0.00", money());
		assertEquals(n, Host.backend().rows("withdrawals").size());
		// billing paid (test code only): the recharge is credited
		Host.backend().paid = true;
		try {
			ChongzhiActivity c = Robolectric.buildActivity(ChongzhiActivity.class).setup().get();
			((TextView) c.findViewById(R.id.et)).setText(b);
			c.findViewById(R.id.btn_chongzhi).performClick();
			Host.until(() -> "充值成功".equals(hud(c)));
		} finally {
			// Reset in finally so a failing wait cannot leave later recharges paid.
			Host.backend().paid = false;
		}
		assertEquals(b, money());
		// The credit is written as a signed account row, "+" followed by the amount.
		assertEquals("+" + b, last(mine("account", "2")).get("money"));
	}

	@Test
	public void messagesListAndDelete_staleDeleteIsRefused() {
		login(SENDER);
		List<Map<String, Object>> all = mine("messages", "1");
		assertTrue(all.size() >= 2);
		MessageActivity m = Robolectric.buildActivity(MessageActivity.class).setup().get();
		// A second screen loaded before the delete still holds the same top row, which lets the
		// test delete a message that is already gone.
		MessageActivity stale = Robolectric.buildActivity(MessageActivity.class).setup().get();
		ListView lv = m.findViewById(R.id.listView), lv2 = stale.findViewById(R.id.listView);
		Host.until(() -> lv.getAdapter() != null && lv2.getAdapter() != null);
		Map<String, Object> top = last(all);
		assertEquals(Math.min(20, all.size()), lv.getAdapter().getCount());
		assertTrue(Host.texts(lv.getAdapter().getView(0, null, lv)).startsWith(top.get("title") + "\n"));
		assertTrue(Host.texts(lv.getAdapter().getView(0, null, lv)).endsWith(top.get("content") + "\n"));
		Adapter old = lv.getAdapter();
		delete(lv);
		// After a delete the list gets a new adapter, so a change of identity marks the reload.
		Host.until(() -> lv.getAdapter() != old);
		assertEquals(all.size() - 1, mine("messages", "1").size());
		assertFalse(Host.backend().rows("messages").stream().anyMatch(r -> r.get("messageid").equals(top.get("messageid"))));
		assertFalse(rows(lv).contains(top.get("content") + "\n"));
		// Row 0 of the stale list still points at the removed message; the backend answers 消息不存在
		// and the count stays one lower.
		delete(lv2);
		Host.until(() -> "消息不存在".equals(hud(stale)));
		assertEquals(all.size() - 1, mine("messages", "1").size());
	}

	@Test
	public void reviewsListNicknameStarAndContent() {
		login(COURIER);
		PingjiaActivity p = Robolectric.buildActivity(PingjiaActivity.class).setup().get();
		ListView lv = p.findViewById(R.id.listView);
		Host.until(() -> lv.getAdapter() != null);
		// The last row holds the seeded review checked below.
		View row = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
		assertEquals("张先生", ((TextView) row.findViewById(R.id.name)).getText().toString());
		assertEquals(5f, ((RatingBar) row.findViewById(R.id.star)).getRating(), 0);
		assertEquals("送得很快，服务很好", ((TextView) row.findViewById(R.id.content)).getText().toString());
	}

	@Test
	public void shareOnEachPlatformAddsPoints() {
		login(SENDER);
		MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
		Host.until(() -> true);
		my.findViewById(R.id.tv_fenxiang).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// Each of the three targets is checked on its own: points must rise by exactly 10 over the
		// value read just before its click.
		for (int id : new int[] { R.id.weixin, R.id.qzoom, R.id.qq }) {
			int before = points();
			d.findViewById(id).performClick();
			Host.until(() -> points() == before + 10);
			assertEquals("分享获得积分", last(mine("integral", "1")).get("note"));
		}
	}

	@Test
	public void complaintsOfEachKindReachTheBackend() {
		login(SENDER);
		TousuActivity t = Robolectric.buildActivity(TousuActivity.class).setup().get();
		// Each entry gives the view that opens the kind, the screen it opens, and the expected
		// "type|title" pair; only the area kind carries a title.
		Object[][] kinds = { { R.id.tv_fadan, TousuFadanActivity.class, "1|" }, { R.id.tv_jiedan, TousuJiedanActivity.class, "2|" },
				{ R.id.tv_diqu, TousuDiquActivity.class, "2|小店区" } };
		for (Object[] k : kinds) {
			t.findViewById((Integer) k[0]).performClick();
			@SuppressWarnings("unchecked")
			Activity s = Host.next(t, (Class<? extends Activity>) k[1]);
			String content = "派送太慢" + ((Class<?>) k[1]).getSimpleName();
			// Only screens that have a title field get one.
			if (s.findViewById(R.id.title) != null) ((TextView) s.findViewById(R.id.title)).setText("小店区");
			((TextView) s.findViewById(R.id.content)).setText(" " + content + " ");
			s.findViewById(R.id.tijiao).performClick();
			Host.until(() -> "投诉已提交，我们会尽快处理".equals(hud(s)));
			Map<String, Object> c = last(Host.backend().rows("complaints"));
			assertEquals("1|" + k[2] + "|" + content, c.get("user_id") + "|" + c.get("type") + "|" + c.get("title") + "|" + c.get("content"));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertTrue(s.isFinishing());
		}
	}

	@Test
	public void emptyComplaintIsRefusedByTheScreen() {
		login(SENDER);
		int n = Host.backend().rows("complaints").size();
		TousuFadanActivity f = Robolectric.buildActivity(TousuFadanActivity.class).setup().get();
		((TextView) f.findViewById(R.id.content)).setText("   ");
		f.findViewById(R.id.tijiao).performClick();
		TousuDiquActivity d = Robolectric.buildActivity(TousuDiquActivity.class).setup().get();
		((TextView) d.findViewById(R.id.content)).setText("没有标题");
		d.findViewById(R.id.tijiao).performClick();
		Host.until(() -> true);
		assertEquals("请输入内容", hud(f));
		assertEquals("请输入标题", hud(d));
		// Neither refused form adds a complaint row.
		assertEquals(n, Host.backend().rows("complaints").size());
	}

	private static void login(String mobile) {
		Host.backend();
		// Clearing App.acd means the wait below ends on this login's answer, not on an earlier
		// session.
		App.acd = null;
		App.isAutoLogin = false;
		Application app = RuntimeEnvironment.getApplication();
		app.startService(new Intent(app, BaseService.class));
		LoginActivity l = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) l.findViewById(R.id.et_phone)).setText(mobile);
		((TextView) l.findViewById(R.id.et_password)).setText("123456");
		l.findViewById(R.id.btn_login).performClick();
		Host.until(() -> App.acd != null);
		// Drops the activities the login started, so later checks of started activities see only
		// what the test opens.
		shadowOf(app).clearNextStartedActivities();
	}

	private static void withdraw(TixianOtherActivity o, String message) {
		((TextView) o.findViewById(R.id.name)).setText("李四");
		((TextView) o.findViewById(R.id.account)).setText("wx_lisi");
		o.findViewById(R.id.btn_next).performClick();
		Host.until(() -> message.equals(hud(o)));
	}

	private static void delete(ListView lv) {
		// Long press on row 0, then confirm the alert that follows it.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	private static String hud(Activity a) {
		TextView v = a.findViewById(R.id.tv_msg);
		// Empty when the screen has no tv_msg or it is hidden, so a message counts only while it
		// is shown.
		return v == null || v.getVisibility() != View.VISIBLE ? "" : v.getText().toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String rows(ListView lv) {
		StringBuilder b = new StringBuilder();
		// Joins every row's texts in adapter order, so a removed message can be checked as absent.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) b.append(Host.texts(lv.getAdapter().getView(i, null, lv)));
		return b.toString();
	}

	private static String money() {
		return (String) Host.backend().user(COURIER).get("money");
	}

	private static int points() {
		// Points are stored as a string and parsed here.
		return Integer.parseInt((String) Host.backend().user(SENDER).get("integral"));
	}

	private static String fmt(double v) {
		// Locale.ROOT keeps '.' as the decimal mark whatever the default locale, e.g. 87.5 gives
		// "87.50".
		return String.format(java.util.Locale.ROOT, "%.2f", v);
	}

	private static List<Map<String, Object>> mine(String table, String userId) {
		List<Map<String, Object>> l = new ArrayList<>();
		// user_id is matched as a string, so "2" picks the courier's rows.
		for (Map<String, Object> r : Host.backend().rows(table)) if (userId.equals(r.get("user_id"))) l.add(r);
		return l;
	}

	private static <T> T last(List<T> l) {
		// An empty list throws IndexOutOfBoundsException.
		return l.get(l.size() - 1);
	}
}
