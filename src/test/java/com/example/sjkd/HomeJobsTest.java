/*
 * Drives the sender's home screen and address screens end to end under Robolectric, checking what
 * they show and what they write into App's static fields. Most tests start with home(), which
 * clears those fields, starts the backend, and walks through splash and login to a located
 * MainActivity. The tests then click views and let the main looper and request threads run through
 * Host.until. Screen text and App fields are compared with backend rows or with values recomputed
 * here by km, quote and nearby. Because screens exchange addresses and ids only through App's
 * statics, the order in which a test sets, resumes and reads them matters.
 */
package com.example.sjkd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.location.Geocoder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.Pois;
import com.example.sjkd.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.example.sjkd.ui.AddressActivity;
import com.example.sjkd.ui.Address_1Activity;
import com.example.sjkd.ui.BuchongAddressActivity;
import com.example.sjkd.ui.BuchongAddress_1Activity;
import com.example.sjkd.ui.LoginActivity;
import com.example.sjkd.ui.MainActivity;
import com.example.sjkd.ui.byduan.RegisterAddressActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The home screen and the address screens as the sender sees them: area by location, banners, picker, price quote, addresses. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
	/**
	 * Phone number typed into the login form by every test except locationMatchedAgainstCityData.
	 */
	private static final String SENDER = "13800000001";

	/** locate → district and its banners (click → WebActivity), the last order's addresses. */
	@Test
	public void homeShowsAreaBannersAndLastOrder() {
		// home() returns only after the first location fix, so the title already shows the located
		// district.
		MainActivity m = home(SENDER).get();
		assertEquals("小店区", right(m));
		assertEquals("140105", App.areaId);
		Map<String, Object> o = lastOrder("1");
		// The last order arrives by request; waiting on the meter text makes sure it has been
		// applied before the other fields are read.
		Host.until(() -> o.get("meter").equals(text(m, R.id.meter)));
		assertEquals(o.get("start_address_name"), text(m, R.id.tv_ji));
		assertEquals(o.get("end_address_name"), text(m, R.id.tv_shou));
		assertEquals(o.get("start_address_name"), App.address);
		assertEquals(o.get("start_address_lat"), App.fa_lat);
		assertEquals(o.get("end_address_lng"), App.shou_lng);
		assertEquals(o.get("start_address_area_id"), App.fa_id3);
		assertEquals(o.get("end_address_area_id"), App.shou_id3);
		Map<String, String> banners = new TreeMap<>();
		// Keeps only the located area's banners and maps each title to its full URL; a TreeMap is
		// used so its key set compares directly with slides().
		for (Map<String, Object> b : Host.backend().rows("banners"))
			if ("140105".equals(b.get("area_id"))) banners.put((String) b.get("banner_title"), App.ROOTURL + b.get("banner_content_url"));
		// Waits until the slider holds exactly the expected titles, no more and no fewer.
		Host.until(() -> slides(m).keySet().equals(banners.keySet()));
		for (Map.Entry<String, View> s : slides(m).entrySet()) {
			s.getValue().performClick();
			// peek leaves the intent queued, so Host.next below can still take it and start
			// WebActivity.
			Intent i = shadowOf(m).peekNextStartedActivity();
			assertEquals(WebActivity.class.getName(), i.getComponent().getClassName());
			assertEquals(s.getKey(), banners.get(s.getKey()), i.getStringExtra("url"));
			WebActivity web = Host.next(m, WebActivity.class);
			// Proves WebActivity loads the URL it received in the "url" extra.
			assertEquals(banners.get(s.getKey()), shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
		}
	}

	/** the area picker: 山西省/太原市/迎泽区 → title and ids change, that area's banners load. */
	@Test
	public void areaPickerChangesAreaAndBanners() {
		MainActivity m = home(SENDER).get();
		// Waits for the located area's two banners before picking, so the later check sees a real
		// change.
		Host.until(() -> slides(m).size() == 2);
		m.title.textView_right.performClick();
		// Columns are clicked in order because each column's items depend on the choice in the
		// previous one.
		pick(m, "山西省", "太原市", "迎泽区");
		m.findViewById(R.id.pickerview_submit).performClick();
		assertEquals("迎泽区", right(m));
		assertEquals("140106", App.areaId);
		// Province, city and district ids are set together from the three picked columns.
		assertEquals("140000,140100,140106", App.fa_id1 + "," + App.fa_id2 + "," + App.fa_id3);
		Host.until(() -> slides(m).keySet().equals(new TreeSet<>(List.of("闪电快递"))));
		m.title.textView_right.performClick();
		pick(m, "山西省", "太原市", "万柏林区");
		m.findViewById(R.id.pickerview_submit).performClick();
		// slides() is keyed by description and would merge two banners that share a title, so this
		// check reads each page's "extra" link instead.
		Set<String> links = new TreeSet<>(List.of(App.ROOTURL + "/Api/index/getPageInfo?type=7", App.ROOTURL + "/Api/index/getPageInfo?type=8"));
		ViewGroup pager = m.findViewById(R.id.slider_pager);
		Host.until(() -> {
			Set<String> shown = new TreeSet<>();
			for (int k = 0; k < pager.getChildCount(); k++) shown.add(((BaseSliderView) pager.getChildAt(k).getTag()).getBundle().getString("extra"));
			return shown.equals(links); // two banners with one title each keep their own link
		});
	}

	/** with both addresses set, weight +/- changes num, the price and distance follow the area's rule. */
	@Test
	public void priceQuoteFollowsWeight() {
		ActivityController<MainActivity> c = home(SENDER);
		MainActivity m = c.get();
		// Waits for the weight counter's starting value before any address is set.
		Host.until(() -> "5".equals(text(m, R.id.num)));
		// Lets earlier requests finish, so their answers cannot arrive after the fields below are
		// set.
		settle();
		App.fa_lat = "37.7366";
		App.fa_lng = "112.5652";
		App.shou_lat = "37.8680";
		App.shou_lng = "112.5700";
		App.fa_id3 = "140105";
		App.address = "长治路公交站";
		App.address1 = "柳巷商业街";
		// Pausing and resuming makes MainActivity show the App fields set above, as the tv_shou
		// check confirms.
		c.pause().resume();
		assertEquals("柳巷商业街", text(m, R.id.tv_shou));
		// About 14.6 km: 0.1314° of latitude gives 14.61 km, and 0.0048° of longitude at 37.8°
		// gives 0.42 km.
		double km = km(37.7366, 112.5652, 37.8680, 112.5700);
		// With 14.6 km and 5 kg: ceil gives 15, (15 − 3) × 2 = 24, plus the base of 10, gives
		// "34.00".
		Host.until(() -> quote(km, 5).equals(text(m, R.id.price)));
		assertEquals(String.format(Locale.ROOT, "%.1f公里", km), text(m, R.id.meter));
		m.findViewById(R.id.iv_jia).performClick();
		assertEquals("6", text(m, R.id.num));
		Host.until(() -> quote(km, 6).equals(text(m, R.id.price)));
		m.findViewById(R.id.iv_jian).performClick();
		assertEquals("5", text(m, R.id.num));
		Host.until(() -> quote(km, 5).equals(text(m, R.id.price)));
		// Confirms the weight term takes effect: 34.00 at 5 kg against 35.00 at 6 kg.
		assertNotEquals(quote(km, 5), quote(km, 6));
	}

	/** sender address: typed text → the city's tips; a tip moves the map; moving the map lists POIs within 1000 m; confirm. */
	@Test
	@Config(shadows = SlowGeocoder.class)
	public void senderAddressByTipsAndMap() {
		ActivityController<MainActivity> c = home(SENDER);
		MainActivity m = c.get();
		// Kept so the test can show that saving a sender address leaves the receiver's coordinates
		// alone.
		String shouLat = App.shou_lat;
		m.findViewById(R.id.tv_ji).performClick();
		// Must come before the screen starts, so that the screen's first geocoder lookup waits on
		// the latch.
		SlowGeocoder.hold();
		CopyAddressActivity a = Host.next(m, CopyAddressActivity.class);
		assertTrue(SlowGeocoder.release());
		assertEquals("小店区", text(a, R.id.address));
		AutoCompleteTextView add1 = a.findViewById(R.id.add1);
		add1.setText("长治路");
		// Tips come from a request, so the adapter stays null or empty until the answer is
		// handled.
		Host.until(() -> add1.getAdapter() != null && add1.getAdapter().getCount() > 0);
		List<String> tips = items(add1.getAdapter());
		assertTrue(tips.toString(), tips.containsAll(List.of("长治路便民超市", "晋阳面馆", "阳光花园小区")));
		// Any tip that also appears in the search rows must have 太原市 in its sixth column, so tips
		// are limited to the current city.
		for (String[] r : Pois.ROWS) assertTrue(r[0], !tips.contains(r[0]) || "太原市".equals(r[5]));
		add1.showDropDown();
		// A condition that is already true runs one round of services and main-looper idling.
		Host.until(() -> true);
		add1.setListSelection(tips.indexOf("长治路便民超市")); // 下拉框按前缀过滤，此项在过滤前后位置相同
		add1.performCompletion();
		assertEquals("长治路便民超市", add1.getText().toString());
		MapView map = a.findViewById(R.id.map);
		// Choosing a tip centres the map on that place's coordinates.
		assertEquals("37.7372,112.5641", at(map));
		// The POI list must equal the search rows within 1 km of the centre, nearest first.
		Host.until(() -> nearby(centre(map)).equals(rows(a)));
		List<String> before = rows(a);
		// Dragging the finger right and down moves the centre north and west, which the next line
		// asserts.
		drag(map, 120, 120);
		LatLng moved = centre(map);
		assertTrue(moved.latitude > 37.7372 && moved.longitude < 112.5641);
		// Waits until the list has been rebuilt for the new centre, not merely until it matches.
		Host.until(() -> !rows(a).equals(before) && nearby(moved).equals(rows(a)));
		((EditText) a.findViewById(R.id.address1)).setText("3号");
		a.title.textView_right.performClick();
		assertTrue(a.isFinishing());
		// The saved sender coordinates are the tip's, not the dragged centre's, and the detail
		// text is appended with no separator.
		assertEquals("37.7372/112.5641/长治路便民超市3号", App.fa_lat + "/" + App.fa_lng + "/" + App.address);
		assertEquals(shouLat, App.shou_lat);
		// Resuming makes MainActivity show the new sender address.
		c.pause().resume();
		assertEquals("长治路便民超市3号", text(m, R.id.tv_ji));
	}

	/** receiver address: the located map's POI list; the district picker sets the receiver's area; a row click fills the address and keeps the list; confirm. */
	@Test
	@Config(shadows = SlowGeocoder.class)
	public void receiverAddressByPoiRow() {
		ActivityController<MainActivity> c = home(SENDER);
		MainActivity m = c.get();
		// Kept so the test can show that saving a receiver address leaves the sender's latitude
		// alone.
		String faLat = App.fa_lat;
		m.findViewById(R.id.tv_shou).performClick();
		CopyAddress_1Activity a = Host.next(m, CopyAddress_1Activity.class);
		MapView map = a.findViewById(R.id.map);
		Host.until(() -> !rows(a).isEmpty());
		// Double.toString drops trailing zeros, so 112.5650 shows as 112.565.
		assertEquals("37.7364,112.565", at(map));
		assertEquals(nearby(centre(map)), rows(a));
		// Snapshot of the sender ids, to show below that the receiver's district picker does not
		// change them.
		String fa = App.fa_id1 + "," + App.fa_id2 + "," + App.fa_id3;
		a.findViewById(R.id.rl).performClick();
		pick(a, "山西省", "太原市", "杏花岭区");
		// Held just before submit, because submitting is what starts the lookup.
		SlowGeocoder.hold();
		a.findViewById(R.id.pickerview_submit).performClick();
		assertTrue(SlowGeocoder.release());
		assertEquals("杏花岭区", text(a, R.id.address));
		assertEquals("140000,140100,140107", App.shou_id1 + "," + App.shou_id2 + "," + App.shou_id3);
		assertEquals(fa, App.fa_id1 + "," + App.fa_id2 + "," + App.fa_id3);
		a.title.textView_right.performClick();
		// Confirming with no detail text shows this prompt; the screen is only checked as
		// finishing after the detail is filled.
		assertEquals("请输入地址", text(a, R.id.tv_msg));
		ListView list = a.findViewById(R.id.address_copy_list);
		// The adapter reference is kept so the row click can be shown to keep the same list rather
		// than reload it.
		ListAdapter shown = list.getAdapter();
		list.performItemClick(null, rows(a).indexOf("阳光花园小区"), 0);
		assertEquals("阳光花园小区", text(a, R.id.add1));
		assertEquals("37.7377,112.561", at(map));
		// One more round lets any reload caused by the map move run before the identity check.
		Host.until(() -> true);
		// Compares identity, not contents: a new adapter with the same rows would fail.
		assertTrue(shown == list.getAdapter());
		((EditText) a.findViewById(R.id.address1)).setText("2单元");
		a.title.textView_right.performClick();
		assertTrue(a.isFinishing());
		assertEquals("37.7377/112.561/阳光花园小区2单元", App.shou_lat + "/" + App.shou_lng + "/" + App.address1);
		assertEquals(faLat, App.fa_lat);
		c.pause().resume();
		assertEquals("阳光花园小区2单元", text(m, R.id.tv_shou));
	}

	/** sender address by location (AddressActivity → BuchongAddressActivity); receiver by search (Serch1Activity → BuchongAddress_1Activity). */
	@Test
	public void addressByLocationOrSearch() {
		// Starts the backend and request service without logging in.
		Host.backend();
		App.locationC = "太原市";
		// Cleared so that the values asserted later can only come from these screens.
		App.address = App.address1 = App.fa_lat = App.shou_lat = null;
		ActivityController<AddressActivity> ac = Robolectric.buildActivity(AddressActivity.class).setup();
		AddressActivity a = ac.get();
		Host.until(() -> !text(a, R.id.address).isEmpty());
		assertEquals("山西省太原市小店区长治路", text(a, R.id.address));
		a.findViewById(R.id.tv).performClick();
		// The tv click starts BuchongAddressActivity for a result; it is built here from that same
		// intent.
		Intent bi = shadowOf(a).getNextStartedActivityForResult().intent;
		BuchongAddressActivity b = Robolectric.buildActivity(BuchongAddressActivity.class, bi).setup().get();
		assertEquals("山西省太原市小店区长治路", text(b, R.id.address));
		((EditText) b.findViewById(R.id.add)).setText("5号");
		b.findViewById(R.id.btn_next).performClick();
		// The detail is appended after a space, and the coordinates come from the located
		// position.
		assertEquals("山西省太原市小店区长治路 5号|37.7364|112.565", App.address + "|" + App.fa_lat + "|" + App.fa_lng);
		assertTrue(b.isFinishing() && shadowOf(b).getResultCode() == 1);
		// Result code 1 from the detail screen makes AddressActivity finish as well.
		shadowOf(a).receiveResult(bi, 1, null);
		assertTrue(a.isFinishing());

		ActivityController<Address_1Activity> a1c = Robolectric.buildActivity(Address_1Activity.class).setup();
		Address_1Activity a1 = a1c.get();
		a1.findViewById(R.id.tv1).performClick();
		Intent si = shadowOf(a1).getNextStartedActivityForResult().intent;
		assertEquals(Serch1Activity.class.getName(), si.getComponent().getClassName());
		Serch1Activity s = Robolectric.buildActivity(Serch1Activity.class, si).setup().get();
		((EditText) s.findViewById(R.id.et)).setText("站");
		ListView lv = s.findViewById(R.id.listView);
		Host.until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
		List<String> names = new ArrayList<>();
		// The first non-empty text in each row is the place name.
		for (int k = 0; k < lv.getAdapter().getCount(); k++) names.add(Host.texts(lv.getAdapter().getView(k, null, lv)).split("\n")[0]);
		// Compared as sets, because the order of search results is not checked.
		assertEquals(new TreeSet<>(List.of("长治路公交站", "长治路加油站", "太原南站", "太原火车站")), new TreeSet<>(names));
		lv.performItemClick(null, names.indexOf("太原火车站"), 0);
		Intent ri = shadowOf(s).getNextStartedActivityForResult().intent;
		assertEquals(BuchongAddress_1Activity.class.getName(), ri.getComponent().getClassName());
		assertEquals("山西省太原市迎泽区|太原火车站|37.857|112.583", ri.getStringExtra("moreAddress") + "|" + ri.getStringExtra("address")
				+ "|" + ri.getStringExtra("lat") + "|" + ri.getStringExtra("lng"));
		BuchongAddress_1Activity b1 = Robolectric.buildActivity(BuchongAddress_1Activity.class, ri).setup().get();
		((EditText) b1.findViewById(R.id.add)).setText("出站口");
		b1.findViewById(R.id.btn_next).performClick();
		// The sender latitude set by the first half of the test is still in place.
		assertEquals("山西省太原市迎泽区太原火车站 出站口|37.857|112.583", App.address1 + "|" + App.shou_lat + "|" + App.shou_lng);
		assertEquals("37.7364", App.fa_lat);
		assertTrue(b1.isFinishing() && shadowOf(b1).getResultCode() == 1);
		// Result code 1 passes up the chain: Serch1Activity finishes with 1, then
		// Address_1Activity finishes.
		shadowOf(s).receiveResult(ri, 1, null);
		assertTrue(s.isFinishing() && shadowOf(s).getResultCode() == 1);
		shadowOf(a1).receiveResult(si, 1, null);
		assertTrue(a1.isFinishing());
		// Both screens are destroyed; a later fix past their location interval must not change
		// their address text.
		ac.pause().stop().destroy();
		a1c.pause().stop().destroy();
		try {
			// Cleared in finally, so later tests see the default location again.
			System.setProperty("amap.location", "37.8680,112.5700,山西省,太原市,杏花岭区,柳巷");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6)); // past the screens' location interval
		} finally {
			System.clearProperty("amap.location");
		}
		assertEquals("山西省太原市小店区长治路|山西省太原市小店区长治路", text(a, R.id.address) + "|" + text(a1, R.id.address));
	}

	/** Rule: MainActivity's location matched against the city data: a known district sets the ids; an unknown city only the province. */
	@Test
	public void locationMatchedAgainstCityData() {
		try {
			System.setProperty("amap.location", "37.8680,112.5700,山西省,太原市,杏花岭区,柳巷");
			// A second user, so that home() can run with this location.
			MainActivity m = home("13800000002").get();
			assertEquals("杏花岭区", right(m));
			assertEquals("140107", App.areaId);
			assertEquals("140000,140100,140107", App.fa_id1 + "," + App.fa_id2 + "," + App.fa_id3);
			Host.until(() -> slides(m).keySet().equals(new TreeSet<>(List.of("闪电快递"))));

			// Clearing the ids, the city and the first-location flag lets the second MainActivity
			// match its location afresh.
			App.fa_id1 = App.fa_id2 = App.fa_id3 = App.locationC = null;
			App.isFristLocation = true;
			System.setProperty("amap.location", "22.5400,113.9300,广东省,深圳市,南山区,科技园");
			MainActivity m2 = Robolectric.buildActivity(MainActivity.class).setup().get();
			Host.until(() -> "深圳市".equals(App.locationC));
			// Lets late answers land before asserting that nothing more was set.
			settle();
			assertEquals("南山区", right(m2));
			// With no known district, areaId keeps the previous 140107, only the province id
			// 440000 is set, and the slider stays empty.
			assertEquals("140107", App.areaId);
			assertEquals("440000", App.fa_id1);
			assertNull(App.fa_id2);
			assertNull(App.fa_id3);
			assertTrue(slides(m2).isEmpty());
		} finally {
			System.clearProperty("amap.location");
		}
	}

	/** Rule: the picker's callbacks for a city with no districts (广东省/东莞市): address(p, c, "") and id(pId, cId, ""). */
	@Test
	public void pickerCityWithoutDistricts() {
		MainActivity m = home(SENDER).get();
		Host.until(() -> slides(m).size() == 2);
		m.title.textView_right.performClick();
		// A full three-level choice comes first, so the next pick must clear the district column
		// rather than keep 迎泽区.
		pick(m, "山西省", "太原市", "迎泽区");
		pick(m, "广东省", "东莞市");
		assertEquals(0, ((ListView) m.findViewById(R.id.pickerview_options3)).getCount());
		m.findViewById(R.id.pickerview_submit).performClick();
		assertEquals("东莞市", right(m));
		// The district id becomes an empty string, not null, and areaId becomes "" too.
		assertEquals("440000,441900,", App.fa_id1 + "," + App.fa_id2 + "," + App.fa_id3);
		assertEquals("", App.areaId);
		Host.until(() -> slides(m).keySet().equals(new TreeSet<>(List.of("闪电快递"))));

		// The registration screen uses the same picker; its button shows province and city
		// separated by a space.
		RegisterAddressActivity r = Robolectric.buildActivity(RegisterAddressActivity.class).setup().get();
		r.findViewById(R.id.r_a_btn1).performClick();
		pick(r, "广东省", "东莞市");
		r.findViewById(R.id.pickerview_submit).performClick();
		assertEquals("广东省 东莞市", text(r, R.id.r_a_btn1));
	}

	/** A geocoder on a slow network: a lookup waits until the test lets it go (5 s at most), notes whether it was let go, and finds nothing. */
	@Implements(Geocoder.class)
	public static class SlowGeocoder {
		/**
		 * A latch at zero lets lookups pass at once until hold() swaps in a closed one.
		 */
		private static CountDownLatch go = new CountDownLatch(0);
		/**
		 * Null means no held lookup has answered; it is written on the lookup's thread and read on
		 * the test thread, hence volatile.
		 */
		private static volatile Boolean letGo;

		@Implementation
		protected void getFromLocationName(String n, int max, double a, double b, double c, double d, Geocoder.GeocodeListener l) {
			try {
				// await returns false after 5 s. A lookup made on the test thread blocks there, so
				// release() cannot count down in time and it returns false.
				letGo = go.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				letGo = false;
			}
			// Every lookup ends with no results, whether or not it was released.
			l.onGeocode(new ArrayList<>());
		}

		/**
		 * Must be called before the action that triggers the lookup; it also clears the previous
		 * outcome.
		 */
		static void hold() {
			letGo = null;
			go = new CountDownLatch(1);
		}

		/** Lets the held lookup answer: true when the screen went on while it waited. */
		static boolean release() {
			go.countDown();
			// Waits until the lookup's thread has recorded whether it was released in time.
			Host.until(() -> letGo != null);
			return letGo;
		}
	}

	// Starts the app (SpalshActivity starts the request service, then moves on), logs in through LoginActivity and opens the MainActivity it starts; waits for the first location fix.
	private static ActivityController<MainActivity> home(String mobile) {
		// The backend and request service must exist before the splash screen sends anything.
		Host.backend();
		// Screens share addresses, ids and location only through these statics, so each test
		// starts with none.
		App.acd = null;
		App.address = App.address1 = App.fa_lat = App.fa_lng = App.shou_lat = App.shou_lng = App.areaId = null;
		App.fa_id1 = App.fa_id2 = App.fa_id3 = App.shou_id1 = App.shou_id2 = App.shou_id3 = null;
		App.locationC = App.locationAddress = null;
		App.ok = false;
		App.isFirst = false;
		App.isFristLocation = true;
		App.isAutoLogin = false;
		SpalshActivity splash = Robolectric.buildActivity(SpalshActivity.class).setup().get();
		// One second of looper time lets the splash screen start its next activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(shadowOf(splash).getNextStartedActivity() != null);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_phone)).setText(mobile);
		((EditText) login.findViewById(R.id.et_password)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		// acd is set once the login answer has been handled.
		Host.until(() -> App.acd != null);
		App.isAutoLogin = true;
		Intent i = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, i).setup();
		// Waits for the first location fix, which most tests' checks rely on.
		Host.until(() -> App.locationC != null);
		return c;
	}

	private static void pick(Activity a, String... names) {
		// One id per picker column; passing fewer names clicks only the first columns.
		int[] ids = { R.id.pickerview_options1, R.id.pickerview_options2, R.id.pickerview_options3 };
		for (int k = 0; k < names.length; k++) {
			ListView lv = a.findViewById(ids[k]);
			// A missing name fails here, with the name as the message, instead of clicking
			// position -1.
			int i = items(lv.getAdapter()).indexOf(names[k]);
			assertTrue(names[k], i >= 0);
			lv.performItemClick(null, i, i);
		}
	}

	private static String right(BaseActivity a) {
		// Trimmed because the title text can carry surrounding spaces.
		return a.title.textView_right.getText().toString().trim();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static List<String> items(ListAdapter ad) {
		List<String> l = new ArrayList<>();
		// A null adapter gives an empty list instead of failing.
		for (int k = 0; ad != null && k < ad.getCount(); k++) l.add(String.valueOf(ad.getItem(k)));
		return l;
	}

	// The banner pages in the slider, by description.
	private static Map<String, View> slides(MainActivity m) {
		// Banners with the same description overwrite each other in this map.
		ViewGroup pager = m.findViewById(R.id.slider_pager);
		Map<String, View> r = new TreeMap<>();
		for (int k = 0; k < pager.getChildCount(); k++)
			r.put(((BaseSliderView) pager.getChildAt(k).getTag()).getDescription(), pager.getChildAt(k));
		return r;
	}

	// POI list titles of a map address screen.
	private static List<String> rows(Activity a) {
		List<String> l = new ArrayList<>();
		ListAdapter ad = ((ListView) a.findViewById(R.id.address_copy_list)).getAdapter();
		// Each item is a map, and its "title" entry is the row's name.
		for (int k = 0; ad != null && k < ad.getCount(); k++) l.add(((Map<?, ?>) ad.getItem(k)).get("title").toString());
		return l;
	}

	// Places of the search data within 1000 m of c, nearest first.
	private static List<String> nearby(LatLng c) {
		List<String[]> l = new ArrayList<>();
		for (String[] r : Pois.ROWS)
			if (km(c.latitude, c.longitude, Double.parseDouble(r[2]), Double.parseDouble(r[3])) <= 1) l.add(r);
		// List.sort is stable, so rows at equal distance keep their data order.
		l.sort(Comparator.comparingDouble(r -> km(c.latitude, c.longitude, Double.parseDouble(r[2]), Double.parseDouble(r[3]))));
		List<String> n = new ArrayList<>();
		for (String[] r : l) n.add(r[0]);
		return n;
	}

	private static LatLng centre(MapView map) {
		// Converts the view's middle pixel to coordinates through the map's projection.
		return map.getMap().getProjection().fromScreenLocation(new Point(map.getWidth() / 2, map.getHeight() / 2));
	}

	private static String at(MapView map) {
		return centre(map).latitude + "," + centre(map).longitude;
	}

	private static void drag(MapView map, float dx, float dy) {
		// All three events share the same time t, so the gesture has no duration.
		float x = map.getWidth() / 2f, y = map.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
	}

	// The latest order the user sent, as the backend holds it.
	private static Map<String, Object> lastOrder(String userId) {
		Map<String, Object> last = null;
		for (Map<String, Object> o : Host.backend().rows("orders"))
			if (userId.equals(o.get("user_id")) && (last == null
					|| Long.parseLong(String.valueOf(o.get("create_time"))) >= Long.parseLong(String.valueOf(last.get("create_time"))))) last = o;
		return last;
	}

	// The seed's rule for 小店区 (140105): 10 yuan for 3 km and 5 kg, then 2 a km and 1 a kg.
	private static String quote(double km, int kg) {
		// For example, 2.4 km and 4 kg gives 10.00, because both excess terms are clamped at zero.
		return String.format(Locale.ROOT, "%.2f", 10 + Math.max(0, Math.ceil(km) - 3) * 2 + Math.max(0, kg - 5) * 1.0);
	}

	private static double km(double lat1, double lng1, double lat2, double lng2) {
		// Haversine distance on a sphere with a radius of 6371 km, so the result is in kilometres.
		double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	// Lets requests still under way finish.
	private static void settle() {
		// Uses the wall clock, because requests run on real threads while until keeps the looper
		// idling.
		long end = System.currentTimeMillis() + 1200;
		Host.until(() -> System.currentTimeMillis() > end);
	}
}
