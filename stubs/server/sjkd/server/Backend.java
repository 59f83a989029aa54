// Stand-in for the app's backend server (the HTTP API under App.ROOTURL: /Api/<group>/<name>, /Public/... pictures, uploads):
// a JDK HttpServer on 127.0.0.1 with its state in memory, seeded from seed.json beside this file. Used by the tests and the start.
package sjkd.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

@SuppressWarnings("unchecked")
public class Backend {
	/** Order states: 2 待接单, 3 已接单(待取件), 4 配送中, 5 已送达, 6 已完成, 0 已取消. */
	private static final Map<String, String> SENDER_TABS = Map.of("2", "2", "3", "34", "4", "56", "5", "0");
	private static final Map<String, String> COURIER_TABS = Map.of("1", "3", "2", "4", "3", "5", "4", "6");
	private static final Set<String> OPEN = new HashSet<>(Arrays.asList("index/sms", "index/getindexlistinfo",
			"index/lastorderuserinfo", "index/getvehiclelistinfo", "index/getorderlistinfo", "index/getorderoneinfo",
			"order/getfare", "order/getinsured", "order/fastuesrinfo", "user/reg", "user/updateuserinfopassword", "user/login"));
	private static final long LIMIT = 2 * 3600, CONFIRM = 24 * 3600;
	private static final double PICKUP_KM = 0.5;
	private static final String PICKED = "派送员已取件，正在为您配送", ARRIVED = "派送员已送达，请及时收货";

	private final HttpServer server;
	private final Map<String, Object> seed;
	private final Map<String, List<Map<String, Object>>> db = new HashMap<>();
	private final Map<String, String> codes = new HashMap<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private final Random random = new Random();
	private int seq = 1000;
	/** Recharges are billing: unpaid unless test code sets this. */
	public volatile boolean paid;
	/** An outage, as test code sets it: every /Api request then answers a server error. */
	public volatile boolean down;

	private static class Refused extends RuntimeException {
		Refused(String m) {
			super(m);
		}
	}

	public static Backend start() {
		return start(0);
	}

	public static Backend start(int port) {
		try {
			return new Backend(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private Backend(int port) throws IOException {
		try (InputStream in = Backend.class.getResourceAsStream("seed.json")) {
			seed = (Map<String, Object>) Json.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		long now = now();
		for (Map.Entry<String, Object> e : seed.entrySet()) {
			if (!(e.getValue() instanceof List) || e.getKey().equals("orders")) continue;
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Object o : (List<Object>) e.getValue()) {
				Map<String, Object> r = e.getKey().equals("users") ? newUser() : new LinkedHashMap<>();
				r.putAll((Map<String, Object>) o);
				if (r.containsKey("days")) {
					r.put("start_time", String.valueOf(now));
					r.put("end_time", String.valueOf(now + (long) number(r, "days") * 86400));
				}
				if (!e.getKey().matches("users|regions|vehicles|banners")) {
					r.putIfAbsent("id", nid());
					r.putIfAbsent("create_time", now);
				}
				rows.add(r);
			}
			db.put(e.getKey(), rows);
		}
		for (Map.Entry<String, Object> e : ((Map<String, Object>) seed.get("images")).entrySet()) {
			files.put(e.getKey().toLowerCase(Locale.ROOT), png(Integer.parseInt((String) e.getValue(), 16)));
		}
		for (Object x : (List<Object>) seed.get("orders")) {
			Map<String, Object> so = (Map<String, Object>) x;
			Map<String, Object> o = createOrder(find("users", "id", so.get("user_id")), (Map<String, String>) so.get("params"));
			int st = (int) number(so, "status");
			if (st >= 3) grab(o, find("users", "id", so.get("courier_id")));
			if (st >= 4) state(o, "4", PICKED);
			if (st >= 5) state(o, "5", ARRIVED);
			if (st >= 6) o.put("status", "6");
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The last SMS code sent to the number (no SMS gateway here; also printed on the console). */
	public synchronized String smsCode(String mobile) {
		return codes.get(mobile);
	}

	/** A copy of the rows of a table: users, orders, messages, coupons, integral, account, complaints, withdrawals, comments. */
	public synchronized List<Map<String, Object>> rows(String table) {
		List<Map<String, Object>> l = new ArrayList<>();
		for (Map<String, Object> r : table(table)) l.add(new LinkedHashMap<>(r));
		return l;
	}

	public synchronized Map<String, Object> user(String mobile) {
		Map<String, Object> u = find("users", "mobile", mobile);
		return u == null ? null : new LinkedHashMap<>(u);
	}

	/** The review of an identity check, as the operator decides it: passed (2) or failed (3). */
	public synchronized void review(String userId, boolean pass) {
		Map<String, Object> u = find("users", "id", userId);
		u.put("identity_status", pass ? "2" : "3");
		if (pass) u.put("role", "2");
		message(userId, "身份认证", pass ? "您的身份认证已通过" : "您的身份认证未通过，请重新提交");
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String low = ex.getRequestURI().getPath().toLowerCase(Locale.ROOT);
			byte[] file = files.get(low);
			if (file != null || !low.startsWith("/api/")) {
				send(ex, file == null ? 404 : 200, low.endsWith(".png") ? "image/png" : "image/jpeg", file == null ? new byte[0] : file);
				return;
			}
			Map<String, String> p = new HashMap<>();
			Map<String, byte[]> up = new HashMap<>();
			form(ex.getRequestURI().getRawQuery(), p);
			byte[] body = ex.getRequestBody().readAllBytes();
			String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			if (ct.startsWith("multipart/")) multipart(body, ct.replaceAll(".*boundary=\"?([^\";]+).*", "$1"), p, up);
			else form(new String(body, StandardCharsets.UTF_8), p);
			if (down) throw new IllegalStateException("down");
			String name = low.substring(5);
			if (name.equals("index/getpageinfo")) {
				page(ex, field(p, "type"));
				return;
			}
			Map<String, Object> r;
			try {
				r = call(name, p, up);
			} catch (Refused e) {
				r = reply(1, e.getMessage(), new LinkedHashMap<>());
			}
			send(ex, 200, "application/json; charset=utf-8", Json.write(r).getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "application/json; charset=utf-8", "{\"code\":1,\"message\":\"服务器错误\"}".getBytes(StandardCharsets.UTF_8));
		}
	}

	private Map<String, Object> call(String name, Map<String, String> p, Map<String, byte[]> up) {
		Map<String, Object> me = null;
		if (!OPEN.contains(name)) {
			me = find("users", "id", p.get("user_id"));
			need(me != null && me.get("ticket").equals(p.get("ticket")), "请重新登录");
		}
		long now = now();
		for (Map<String, Object> o : table("orders")) {
			if ("5".equals(o.get("status")) && now - number(o, "arrive_time") >= CONFIRM) o.put("status", "6");
		}
		switch (name) {
		case "user/login": {
			Map<String, Object> u = find("users", "mobile", field(p, "mobile"));
			need(u != null && u.get("password").equals(field(p, "password")), "手机号或密码错误");
			u.put("ticket", ticket());
			u.put("deviceinfo", field(p, "deviceinfo"));
			return ok("登录成功", pub(u));
		}
		case "index/sms": {
			String m = field(p, "mobile");
			need(m.matches("1\\d{10}"), "请输入正确的手机号");
			boolean known = find("users", "mobile", m) != null;
			need(!"1".equals(field(p, "type")) || !known, "该手机号已注册");
			need("1".equals(field(p, "type")) || known, "该手机号未注册");
			String c = String.format("%06d", random.nextInt(1000000));
			codes.put(m, c);
			System.out.println("SMS " + m + " " + c);
			return ok("验证码已发送", null);
		}
		case "user/reg": {
			String m = field(p, "mobile");
			need(find("users", "mobile", m) == null, "该手机号已注册");
			code(m, field(p, "code"), field(p, "password"));
			Map<String, Object> u = newUser();
			u.putAll(row("id", nid(), "mobile", m, "password", field(p, "password"), "ticket", ticket(), "deviceinfo", field(p, "deviceinfo"),
					"nickname", m.substring(0, 3) + "****" + m.substring(7)));
			table("users").add(u);
			return ok("注册成功", pub(u));
		}
		case "user/updateuserinfopassword": {
			Map<String, Object> u = find("users", "mobile", field(p, "mobile"));
			need(u != null, "该手机号未注册");
			code(field(p, "mobile"), field(p, "code"), field(p, "password"));
			u.put("password", field(p, "password"));
			u.put("ticket", ticket());
			return ok("密码修改成功", null);
		}
		case "user/getuserinfo":
			return ok("", pub(me));
		case "user/updateuserinfo":
			need(!field(p, "nickname").trim().isEmpty(), "请输入昵称");
			me.put("nickname", field(p, "nickname").trim());
			return ok("修改成功", pub(me));
		case "user/edituserheadimginfo":
			need(up.containsKey("headimg[0]"), "请选择图片");
			me.put("headimg", store("head", field(p, "headimg[0]"), up.get("headimg[0]")));
			return ok("头像修改成功", pub(me));
		case "user/adduserldentityinfo": {
			need(!"1".equals(me.get("identity_status")), "身份认证审核中");
			need(!"2".equals(me.get("identity_status")), "您已通过身份认证");
			need(!field(p, "identity_username").isEmpty(), "请输入真实姓名");
			need(idCard(field(p, "identity_certificates_card")), "证件号码有误");
			Map<String, Object> region = region(p), v = find("vehicles", "vehicleid", field(p, "identity_vehicle_id"));
			need(v != null, "请选择车型");
			need(up.containsKey("ldentity[0]") && up.containsKey("ldentity[1]") && up.containsKey("ldentity[2]"), "请上传证件照片");
			for (String k : new String[] { "identity_username", "identity_certificates_name", "identity_certificates_card", "identity_mobile", "identity_vehicle_id" }) {
				me.put(k, field(p, k));
			}
			String[] pics = { "picone", "pictwo", "picthree" };
			for (int i = 0; i < 3; i++) me.put("identity_certificates_" + pics[i], store("identity", field(p, "ldentity[" + i + "]"), up.get("ldentity[" + i + "]")));
			me.put("identity_vehicle_name", v.get("vehicle_name"));
			me.putAll(region);
			me.put("identity_status", "1");
			message(me.get("id"), "身份认证", "您的身份认证资料已提交，请等待审核");
			return ok("提交成功，请等待审核", pub(me));
		}
		case "user/getareainfos":
			me.putAll(region(p));
			return ok("地区登记成功", pub(me));
		case "user/getuserorderlistinfo": {
			boolean courier = "2".equals(field(p, "to"));
			String want = (courier ? COURIER_TABS : SENDER_TABS).get(field(p, "orderType"));
			List<Object> l = new ArrayList<>();
			for (Map<String, Object> o : latest("orders")) {
				if (me.get("id").equals(o.get(courier ? "courier_id" : "user_id")) && (want == null || want.contains((String) o.get("status")))) l.add(o);
			}
			return ok("", page(l, p));
		}
		case "user/reminduserorderoneinfo": {
			Map<String, Object> o = find("orders", "id", field(p, "id"));
			need(o != null && me.get("id").equals(o.get("courier_id")), "订单不存在");
			need("4".equals(o.get("status")), "订单不在配送中");
			state(o, "5", ARRIVED);
			return ok("已提醒收货", o);
		}
		case "user/updateuserorderonelnglatinfo": {
			me.put("lat", field(p, "lat"));
			me.put("lng", field(p, "lng"));
			for (Map<String, Object> o : table("orders")) {
				if (me.get("id").equals(o.get("courier_id")) && "3".equals(o.get("status"))
						&& km(number(p, "lat"), number(p, "lng"), number(o, "start_address_lat"), number(o, "start_address_lng")) <= PICKUP_KM) {
					state(o, "4", PICKED);
				}
			}
			return ok("", null);
		}
		case "user/getuserintegralinfo":
			return ok("", row("integral", me.get("integral"), "integralList", page(mine("integral", me), p)));
		case "index/addshareintegral": {
			int n = (int) number(seed, "share_integral");
			points(me, n, "分享获得积分");
			return ok("分享成功，获得" + n + "积分", row("integral", me.get("integral")));
		}
		case "user/getusercouponinfo": {
			List<Object> l = new ArrayList<>();
			for (Map<String, Object> c : table("coupons")) {
				if (me.get("id").equals(c.get("user_id")) && number(c, "num") >= 1 && number(c, "end_time") >= now) l.add(c);
			}
			return ok("", page(l, p));
		}
		case "user/getuseraccountinfo":
			return ok("", row("money", me.get("money"), "accountList", page(mine("account", me), p)));
		case "user/adduserwithdrawalsinfo": {
			double m = number(p, "money");
			need(m > 0, "请输入正确的金额");
			need(m <= number(me, "money") + 1e-9, "余额不足");
			need(!field(p, "username").isEmpty() && !field(p, "account_number").isEmpty(), "请填写完整的账户信息");
			need(!"3".equals(field(p, "paymentid")) || !field(p, "bank_account").isEmpty(), "请输入开户银行");
			money(me, -m, "提现到" + Map.of("1", "微信", "2", "支付宝", "3", "银行卡").getOrDefault(field(p, "paymentid"), "账户"));
			table("withdrawals").add(row("id", nid(), "user_id", me.get("id"), "money", fmt(m), "paymentid", field(p, "paymentid"), "username", field(p, "username"),
					"account_number", field(p, "account_number"), "bank_account", field(p, "bank_account"), "create_time", now));
			return ok("提现申请已提交", row("money", me.get("money")));
		}
		case "user/adduserrechargeinfo": {
			double m = number(p, "amount");
			need(m > 0, "请输入正确的金额");
			need(paid, "未支付");
			money(me, m, "充值");
			return ok("充值成功", row("money", me.get("money")));
		}
		case "user/getusermessagelistinfo":
			return ok("", page(mine("messages", me), p));
		case "user/delusermessageoneinfo": {
			Map<String, Object> m = find("messages", "messageid", field(p, "messageid"));
			need(m != null && me.get("id").equals(m.get("user_id")), "消息不存在");
			table("messages").remove(m);
			return ok("删除成功", null);
		}
		case "user/getusercommentlistinfo": {
			List<Object> l = new ArrayList<>();
			for (Map<String, Object> c : latest("comments")) {
				if (me.get("id").equals(c.get("courier_id")) || me.get("id").equals(c.get("user_id"))) l.add(c);
			}
			return ok("", page(l, p));
		}
		case "user/addusercomplaintinfo":
			need(!field(p, "content").trim().isEmpty(), "请输入投诉内容");
			table("complaints").add(row("id", nid(), "user_id", me.get("id"), "type", field(p, "type"), "title", field(p, "title"), "content", field(p, "content").trim(), "create_time", now));
			return ok("投诉已提交，我们会尽快处理", null);
		case "order/getpriceinfo": {
			Map<String, Object> rule = rule(field(p, "area_id"));
			need(!field(p, "start_address_lat").isEmpty() && !field(p, "end_address_lat").isEmpty(), "请选择地址");
			double km = km(number(p, "start_address_lat"), number(p, "start_address_lng"), number(p, "end_address_lat"), number(p, "end_address_lng"));
			return ok("", row("price", fmt(price(rule, km, number(p, "goodskg"), field(p, "that_time"))), "km", dist(km), "start_kg", rule.get("start_kg")));
		}
		case "order/getfare":
			return top(ok("", null), "fare", rule(field(p, "area_id")).get("fare"));
		case "order/gettoday_status":
			return top(ok("", null), "today_status", rule(field(p, "area_id")).get("today_status"));
		case "order/getinsured":
			need(number(p, "insured") > 0, "请选择保价金额");
			return top(ok("", null), "insured", fmt(insured(rule(field(p, "area_id")), number(p, "insured"))));
		case "order/adduserorderinfo": {
			Map<String, Object> o = createOrder(me, p);
			return ok("下单成功", row("id", o.get("id"), "trade_sn", o.get("trade_sn"), "payment_amount", o.get("payment_amount")));
		}
		case "order/addusergraborderoneinfo": {
			need("2".equals(me.get("identity_status")), "请先完成身份认证");
			Map<String, Object> o = find("orders", "id", field(p, "id"));
			need(o != null, "订单不存在");
			need("2".equals(o.get("status")), "订单已被抢");
			grab(o, me);
			return top(top(ok("抢单成功", new LinkedHashMap<>(o)), "must_time", String.valueOf(o.get("must_time"))), "trade_sn", o.get("trade_sn"));
		}
		case "order/fastuesrinfo": {
			Map<String, Object> o = find("orders", "id", field(p, "orderid"));
			need(o != null, "订单不存在");
			Map<String, Object> c = find("users", "id", o.get("courier_id"));
			need(c != null, "该订单暂无派送员");
			return ok("", row("id", c.get("id"), "nickname", c.get("nickname"), "mobile", c.get("mobile"), "headimg", c.get("headimg"),
					"identity_certificates_picthree", c.get("identity_certificates_picthree"), "lat", c.get("lat"), "lng", c.get("lng")));
		}
		case "index/getindexlistinfo": {
			List<Object> l = new ArrayList<>(), all = new ArrayList<>();
			for (Map<String, Object> b : table("banners")) {
				if (b.get("area_id").equals(field(p, "area_id"))) l.add(b);
				if ("0".equals(b.get("area_id"))) all.add(b);
			}
			return ok("", l.isEmpty() ? all : l);
		}
		case "index/lastorderuserinfo": {
			for (Map<String, Object> o : latest("orders")) {
				if (o.get("user_id").equals(field(p, "userid"))) return ok("", o);
			}
			throw new Refused("暂无订单");
		}
		case "index/getvehiclelistinfo": {
			List<Object> l = new ArrayList<>();
			for (Map<String, Object> v : table("vehicles")) if (number(p, "goodskg") <= number(v, "max_kg")) l.add(v);
			return ok("", l);
		}
		case "index/getorderlistinfo": {
			boolean at = number(p, "lat") != 0 || number(p, "lng") != 0;
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> o : latest("orders")) {
				if (!"2".equals(o.get("status")) || !field(p, "area_id").isEmpty() && !field(p, "area_id").equals(o.get("area_id"))) continue;
				Map<String, Object> c = new LinkedHashMap<>(o);
				if (at) c.put("distance", km(number(p, "lat"), number(p, "lng"), number(o, "start_address_lat"), number(o, "start_address_lng")));
				l.add(c);
			}
			if (at) l.sort(Comparator.comparingDouble(c -> number(c, "distance")));
			if (at) for (Map<String, Object> c : l) c.put("distance", dist(number(c, "distance")));
			return ok("", page(l, p));
		}
		case "index/getorderoneinfo": {
			Map<String, Object> o = find("orders", "id", field(p, "id"));
			need(o != null, "订单不存在");
			return ok("", o);
		}
		default:
			throw new Refused("接口不存在");
		}
	}

	private Map<String, Object> createOrder(Map<String, Object> u, Map<String, String> p) {
		String[][] must = { { "name", "请输入寄件人姓名" }, { "phone", "请输入寄件人电话" }, { "name1", "请输入收件人姓名" }, { "phone1", "请输入收件人电话" },
				{ "type", "请输入物品名称" }, { "fa_lat", "请选择寄件地址" }, { "shou_lat", "请选择收件地址" } };
		for (String[] m : must) need(!field(p, m[0]).trim().isEmpty(), m[1]);
		String area = field(p, "fa_id3").isEmpty() ? field(p, "area_id") : field(p, "fa_id3");
		Map<String, Object> rule = rule(area), v = find("vehicles", "vehicleid", field(p, "vehicleid"));
		need(v != null, "请选择配送方式");
		double kg = number(p, "num"), km = km(number(p, "fa_lat"), number(p, "fa_lng"), number(p, "shou_lat"), number(p, "shou_lng"));
		need(kg > 0, "请输入重量");
		need(kg <= number(v, "max_kg"), "货物超出该配送方式的载重");
		double freight = price(rule, km, kg, field(p, "that_time"));
		double amount = freight + number(v, "chaprice") + number(v, "tool_price") + Math.max(0, number(p, "plus_amount"));
		if (!field(p, "fp_name").isEmpty()) amount *= 1.17;
		int points = (int) number(p, "integral");
		need(points <= number(u, "integral"), "积分不足");
		if (points > 0) amount *= 0.9;
		List<Map<String, Object>> used = new ArrayList<>();
		for (String id : field(p, "coupon").split(",")) {
			if (id.isEmpty()) continue;
			Map<String, Object> c = find("coupons", "id", id);
			need(c != null && u.get("id").equals(c.get("user_id")) && number(c, "num") >= 1 && number(c, "end_time") >= now(), "优惠券不可用");
			used.add(c);
			amount -= number(c, "denomination");
		}
		double fee = number(p, "insured") > 0 ? insured(rule, number(p, "insured")) : 0;
		amount = Math.max(0, amount) + fee;
		if (points > 0) points(u, -points, "下单使用积分");
		for (Map<String, Object> c : used) c.put("num", String.valueOf((int) number(c, "num") - 1));
		String id = nid();
		long now = now();
		Map<String, Object> o = row("id", id, "trade_sn", "SJ" + now + id, "user_id", u.get("id"), "courier_id", "", "status", "2", "create_time", now,
				"area_id", area, "meter", dist(km), "vehicle_name", v.get("vehicle_name"), "fetch_time", "立即取件".equals(field(p, "time")) ? "" : field(p, "time"),
				"goods_amount", fmt(freight), "insured_fee", fmt(fee), "payment_amount", fmt(amount));
		String[] keys = ("start_address_name ji_address start_username name start_username_tel phone end_address_name shou_address "
				+ "end_username name1 end_username_tel phone1 goods_name type goods_note beizhu goods_kg num start_address_lat fa_lat "
				+ "start_address_lng fa_lng end_address_lat shou_lat end_address_lng shou_lng start_address_province_id fa_id1 "
				+ "start_address_city_id fa_id2 start_address_area_id fa_id3 end_address_province_id shou_id1 end_address_city_id shou_id2 "
				+ "end_address_area_id shou_id3 vehicleid vehicleid that_time that_time invoice_name fp_name invoice_address fp_address "
				+ "plus_amount plus_amount insured insured coupon coupon integral integral").split(" ");
		for (int i = 0; i < keys.length; i += 2) o.put(keys[i], field(p, keys[i + 1]));
		table("orders").add(o);
		message(u.get("id"), "下单成功", "您的订单" + o.get("trade_sn") + "已提交，等待派送员接单");
		return o;
	}

	private void grab(Map<String, Object> o, Map<String, Object> c) {
		long now = now();
		Calendar day = Calendar.getInstance();
		day.set(Calendar.HOUR_OF_DAY, 23);
		day.set(Calendar.MINUTE, 59);
		day.set(Calendar.SECOND, 59);
		o.put("courier_id", c.get("id"));
		o.put("must_time", "1".equals(o.get("that_time")) ? day.getTimeInMillis() / 1000 : now + LIMIT);
		state(o, "3", "派送员" + c.get("nickname") + "（" + c.get("mobile") + "）已接单，正在赶来取件");
	}

	private void state(Map<String, Object> o, String status, String text) {
		o.put("status", status);
		o.put(Map.of("3", "grab_time", "4", "pickup_time", "5", "arrive_time").get(status), now());
		message(o.get("user_id"), Map.of("3", "订单已接单", "4", "订单配送中", "5", "货到提醒").get(status), "订单" + o.get("trade_sn") + "：" + text);
	}

	private void message(Object userId, String title, String content) {
		table("messages").add(row("messageid", nid(), "user_id", userId, "title", title, "content", content, "create_time", now()));
	}

	private void points(Map<String, Object> u, int n, String note) {
		u.put("integral", String.valueOf((int) number(u, "integral") + n));
		table("integral").add(row("id", nid(), "user_id", u.get("id"), "type", n < 0 ? "1" : "2", "integral", String.valueOf(Math.abs(n)), "note", note, "create_time", now()));
	}

	private void money(Map<String, Object> u, double m, String note) {
		u.put("money", fmt(number(u, "money") + m));
		table("account").add(row("id", nid(), "user_id", u.get("id"), "money", (m < 0 ? "-" : "+") + fmt(Math.abs(m)), "note", note, "create_time", now()));
	}

	private void code(String mobile, String code, String password) {
		need(!code.isEmpty() && code.equals(codes.get(mobile)), "验证码错误");
		need(password.length() >= 6, "密码不能少于6位");
		codes.remove(mobile);
	}

	private Map<String, Object> rule(String area) {
		Map<String, Object> r = (Map<String, Object>) ((Map<String, Object>) seed.get("rules")).get(area);
		need(r != null, "该地区暂未开通");
		return r;
	}

	private static double price(Map<String, Object> r, double km, double kg, String thatTime) {
		double v = number(r, "start_price") + Math.max(0, Math.ceil(km) - number(r, "start_km")) * number(r, "km_price")
				+ Math.max(0, Math.ceil(kg) - number(r, "start_kg")) * number(r, "kg_price");
		return "1".equals(thatTime) && "1".equals(r.get("today_status")) ? v * number(r, "today_rate") : v;
	}

	private static double insured(Map<String, Object> r, double value) {
		return Math.max(number(r, "insured_min"), value * number(r, "insured_rate"));
	}

	private Map<String, Object> region(Map<String, String> p) {
		Map<String, Object> r = new LinkedHashMap<>();
		String[] ids = { field(p, "cityid"), field(p, "countryid"), field(p, "circleid") }, keys = { "province", "city", "area" };
		String parent = "0";
		for (int i = 0; i < 3; i++) {
			Map<String, Object> x = find("regions", "id", ids[i]);
			need(x != null && parent.equals(x.get("parent")) || i == 2 && ids[i].isEmpty(), "请选择正确的地区");
			r.put(keys[i] + "_id", ids[i]);
			r.put(keys[i] + "_name", x == null ? "" : x.get("name"));
			parent = ids[i];
		}
		return r;
	}

	private static boolean idCard(String s) {
		if (!s.matches("\\d{17}[\\dXx]")) return false;
		int[] w = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
		int sum = 0;
		for (int i = 0; i < 17; i++) sum += (s.charAt(i) - '0') * w[i];
		return "10X98765432".charAt(sum % 11) == Character.toUpperCase(s.charAt(17));
	}

	private Map<String, Object> newUser() {
		Map<String, Object> u = row("id", "", "mobile", "", "password", "", "ticket", "", "nickname", "", "headimg", "/Public/Api/images/head.png",
				"role", "1", "identity_status", "-1", "honor_point", "100", "money", "0.00", "integral", "0", "lat", "", "lng", "", "deviceinfo", "");
		for (String k : ("province_id province_name city_id city_name area_id area_name identity_username identity_mobile identity_certificates_name "
				+ "identity_certificates_card identity_vehicle_id identity_vehicle_name identity_certificates_picone identity_certificates_pictwo "
				+ "identity_certificates_picthree").split(" ")) {
			u.put(k, "");
		}
		return u;
	}

	/** The user as the app sees it: no password; level from the points earned (100 a level). */
	private Map<String, Object> pub(Map<String, Object> u) {
		Map<String, Object> r = new LinkedHashMap<>(u);
		r.remove("password");
		int earned = 0;
		for (Map<String, Object> x : mine("integral", u)) if ("2".equals(x.get("type"))) earned += (int) number(x, "integral");
		r.put("grade", String.valueOf(earned / 100 + 1));
		r.put("grade_num", String.valueOf(earned % 100));
		return r;
	}

	private void page(HttpExchange ex, String type) throws IOException {
		Map<String, Object> pages = (Map<String, Object>) seed.get("pages");
		Object pg = pages.get(type);
		if (pg instanceof String) pg = pages.get(pg);
		String title = pg == null ? "页面不存在" : (String) ((Map<String, Object>) pg).get("title");
		StringBuilder b = new StringBuilder(pg == null ? "" : (String) ((Map<String, Object>) pg).get("content"));
		if ("1".equals(type)) {
			for (Map.Entry<String, Object> e : ((Map<String, Object>) seed.get("rules")).entrySet()) {
				Map<String, Object> r = (Map<String, Object>) e.getValue();
				b.append("<p>").append(find("regions", "id", e.getKey()).get("name")).append("：起步价").append(r.get("start_price")).append("元（")
						.append(r.get("start_km")).append("公里、").append(r.get("start_kg")).append("公斤内），超出每公里").append(r.get("km_price"))
						.append("元，超出每公斤").append(r.get("kg_price")).append("元").append("1".equals(r.get("today_status")) ? "；当日达" + fmt(number(r, "today_rate") * 10).replaceAll("\\.?0+$", "") + "折" : "")
						.append("</p>");
			}
		}
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3>" + b + "</body></html>";
		send(ex, pg == null ? 404 : 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	private String store(String dir, String fileName, byte[] data) {
		String ext = fileName.matches(".*\\.\\w+") ? fileName.substring(fileName.lastIndexOf('.')) : ".jpg";
		String path = "/Uploads/" + dir + "/" + nid() + ext;
		files.put(path.toLowerCase(Locale.ROOT), data);
		return path;
	}

	private List<Map<String, Object>> table(String table) {
		return db.computeIfAbsent(table, k -> new ArrayList<>());
	}

	private List<Map<String, Object>> latest(String table) {
		List<Map<String, Object>> l = new ArrayList<>(table(table));
		java.util.Collections.reverse(l);
		l.sort(Comparator.comparingLong(r -> -Long.parseLong(String.valueOf(r.get("create_time")))));
		return l;
	}

	private List<Map<String, Object>> mine(String table, Map<String, Object> u) {
		List<Map<String, Object>> l = new ArrayList<>();
		for (Map<String, Object> r : latest(table)) if (u.get("id").equals(r.get("user_id"))) l.add(r);
		return l;
	}

	private Map<String, Object> find(String table, String key, Object value) {
		for (Map<String, Object> r : table(table)) if (value != null && value.equals(r.get(key))) return r;
		return null;
	}

	private static <T> List<T> page(List<T> l, Map<String, String> p) {
		int n = 20, from = Math.min(l.size(), (Math.max(1, (int) number(p, "page")) - 1) * n);
		return l.subList(from, Math.min(l.size(), from + n));
	}

	private static Map<String, Object> reply(int code, String message, Object data) {
		return row("code", code, "message", message, "data", data == null ? new LinkedHashMap<>() : data);
	}

	private static Map<String, Object> ok(String message, Object data) {
		return reply(0, message, data);
	}

	private static Map<String, Object> top(Map<String, Object> r, String key, Object value) {
		r.put(key, value);
		((Map<String, Object>) r.get("data")).put(key, value);
		return r;
	}

	private static Map<String, Object> row(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private static void need(boolean ok, String message) {
		if (!ok) throw new Refused(message);
	}

	private static String field(Map<String, String> p, String k) {
		String v = p.get(k);
		return v == null ? "" : v;
	}

	private static double number(Map<String, ?> m, String k) {
		try {
			return Double.parseDouble(String.valueOf(m.get(k)).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String fmt(double v) {
		return String.format(Locale.ROOT, "%.2f", v);
	}

	private static String dist(double km) {
		return String.format(Locale.ROOT, "%.1f公里", km);
	}

	private static double km(double lat1, double lng1, double lat2, double lng2) {
		double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private String nid() {
		return String.valueOf(++seq);
	}

	private String ticket() {
		return Long.toHexString(random.nextLong() & Long.MAX_VALUE) + nid();
	}

	private static void form(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
	}

	private static void multipart(byte[] body, String boundary, Map<String, String> p, Map<String, byte[]> up) {
		byte[] sep = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, Arrays.copyOfRange(sep, 2, sep.length), 0) + sep.length - 2;
		Pattern name = Pattern.compile("name=\"([^\"]*)\""), file = Pattern.compile("filename=\"([^\"]*)\"");
		while (at >= sep.length - 2 && at + 1 < body.length && body[at] != '-') {
			int head = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), at), end = indexOf(body, sep, head + 4);
			if (head < 0 || end < 0) return;
			String h = new String(body, at + 2, head - at - 2, StandardCharsets.UTF_8);
			byte[] v = Arrays.copyOfRange(body, head + 4, end);
			Matcher n = name.matcher(h), f = file.matcher(h);
			if (n.find()) {
				if (f.find()) {
					up.put(n.group(1), v);
					p.put(n.group(1), f.group(1));
				} else {
					p.put(n.group(1), new String(v, StandardCharsets.UTF_8));
				}
			}
			at = end + sep.length;
		}
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
			return i;
		}
		return -1;
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	/** A 320x160 picture in the given colour, shaded top to bottom. */
	private static byte[] png(int rgb) throws IOException {
		int w = 320, h = 160;
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
			for (int y = 0; y < h; y++) {
				z.write(0);
				double f = 1 - 0.4 * y / h;
				for (int x = 0; x < w; x++) {
					for (int s = 16; s >= 0; s -= 8) z.write((int) (((rgb >> s) & 0xff) * f));
				}
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(out);
		o.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		new DataOutputStream(ihdr).write(new byte[] { 0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0 });
		for (Object[] c : new Object[][] { { "IHDR", ihdr.toByteArray() }, { "IDAT", raw.toByteArray() }, { "IEND", new byte[0] } }) {
			byte[] type = ((String) c[0]).getBytes(StandardCharsets.ISO_8859_1), data = (byte[]) c[1];
			CRC32 crc = new CRC32();
			crc.update(type);
			crc.update(data);
			o.writeInt(data.length);
			o.write(type);
			o.write(data);
			o.writeInt((int) crc.getValue());
		}
		return out.toByteArray();
	}
}
