/*
 * Tests the request layer on its own. request() builds an AbstractCommonData holding a url and
 * string fields, and call() attaches an IServiceLogic under "iservice", hands it to
 * ServiceController.addService and waits for BaseService to call back. The callback records
 * whether doSuccess or doError ran and whether it ran on the main looper, in fields the tests read
 * right after call returns. Host.backend() in boot makes the backend available to answer. The last
 * test checks typed getters and key order on parsed JSON without sending any request.
 */
package com.example.sjkd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.bravinex.android.libs.service.BaseService;
import com.bravinex.android.libs.service.IServiceLogic;
import com.bravinex.android.libs.service.ServiceController;
import com.bravinex.commondata.AbstractCommonData;
import com.bravinex.commondata.CommonDataElement;
import com.bravinex.factory.DataConvertFactory;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The rules the jobs rest on: ServiceController/BaseService carry fields and replies; AbstractCommonData reads JSON. */
@RunWith(RobolectricTestRunner.class)
public class RequestLayerTest {
	/**
	 * Set by call's callback; they describe only the most recent call.
	 */
	private boolean succeeded, onMain;

	@Before
	public void boot() {
		Host.backend();
	}

	@Test
	public void stringAndObjectFieldsReachTheBackendAndTheReplyReachesDoSuccess() throws Exception {
		// Counted first so the service built and destroyed next can be shown to leave no control
		// thread behind.
		long before = controlThreads();
		Robolectric.buildService(BaseService.class).create().destroy(); // a service that came and went
		AbstractCommonData user = call(request("/Api/user/login", "mobile", "13800000001", "password", "123456"));
		assertTrue(succeeded && onMain);
		assertEquals("0", user.getStringValue("code"));
		user = user.getDataValue("data");
		AbstractCommonData acd = request("/Api/user/addUserComplaintInfo", "user_id", user.getStringValue("id"), "type", "2");
		// The content mixes &, =, + and % to check that fields reach the backend unaltered.
		String content = "司机态度差 & 迟到=30分钟+ 100%";
		acd.putObjectValue("ticket", user.getStringValue("ticket"));
		acd.putObjectValue("content", content);
		AbstractCommonData reply = call(acd);
		assertTrue(succeeded && onMain);
		assertEquals("投诉已提交，我们会尽快处理", reply.getStringValue("message"));
		List<Map<String, Object>> rows = Host.backend().rows("complaints");
		Map<String, Object> last = rows.get(rows.size() - 1);
		assertEquals(user.getStringValue("id") + "|2|" + content, last.get("user_id") + "|" + last.get("type") + "|" + last.get("content"));
		// Gives the destroyed service's thread time to end before the count.
		Thread.sleep(1000);
		assertEquals(before, controlThreads()); // its control thread ended with it
	}

	@Test
	public void refusedConnectionAndNonZeroCodeReachDoError() throws Exception {
		int port;
		// Port 0 picks a free loopback port; closing the socket leaves nothing listening there, so
		// the request is refused.
		try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
			port = s.getLocalPort();
		}
		AbstractCommonData acd = request("/Api/user/login", "mobile", "13800000001", "password", "123456");
		acd.putStringValue("url", "http://127.0.0.1:" + port + "/Api/user/login");
		AbstractCommonData reply = call(acd);
		assertFalse(succeeded);
		assertTrue(onMain);
		// A network failure reaches doError with a fixed message that is also shown as a toast.
		assertEquals("网络异常，请稍后再试", reply.getStringValue("message"));
		assertEquals("网络异常，请稍后再试", ShadowToast.getTextOfLatestToast());
		reply = call(request("/Api/user/login", "mobile", "13800000001", "password", "wrong"));
		assertFalse(succeeded);
		// A reply with a non-zero code also reaches doError, carrying the backend's message.
		assertEquals("1", reply.getStringValue("code"));
		assertEquals("手机号或密码错误", reply.getStringValue("message"));
		assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void typedGettersOnJsonStringsAndNumbers() throws Exception {
		AbstractCommonData acd = DataConvertFactory.getInstanceByJson("{\"z\":\"2\",\"a\":2,\"m\":12.5,\"n\":null,\"code\":0,"
				+ "\"t\":\" 7 \",\"big\":12345678901,\"data\":{\"user\":{\"nickname\":\"张先生\"},\"list\":[{\"id\":1},{\"id\":\"2\"}]}}");
		// Strings and numbers convert both ways: "2" reads as int 2, and 2 reads as "2".
		assertEquals(2, acd.getIntValue("z"));
		assertEquals(2, acd.getIntValue("a"));
		assertEquals("2", acd.getStringValue("a"));
		assertEquals(12.5, acd.getDoubleValue("m"), 0);
		assertEquals("12.5", acd.getStringValue("m"));
		// 12.5 read as an int truncates to 12; " 7 " is trimmed and read as 7.
		assertEquals(12, acd.getIntValue("m"));
		assertEquals("0", acd.getStringValue("code"));
		assertEquals(7, acd.getIntValue("t"));
		assertEquals(12345678901L, acd.getLongValue("big"));
		// A JSON null and a missing key read alike: null for strings, objects and arrays, 0 for
		// numbers.
		for (String k : new String[] { "n", "missing" }) {
			assertNull(acd.getStringValue(k));
			assertEquals(0, acd.getIntValue(k));
			assertEquals(0, acd.getDoubleValue(k), 0);
			assertNull(acd.getDataValue(k));
			assertNull(acd.getArrayValue(k));
		}
		assertEquals("张先生", acd.getDataValue("data").getDataValue("user").getStringValue("nickname"));
		List<AbstractCommonData> list = acd.getDataValue("data").getArrayValue("list");
		assertEquals(2, list.size());
		assertEquals(1, list.get(0).getIntValue("id"));
		assertEquals(2, list.get(1).getIntValue("id"));
		List<String> keys = new ArrayList<>();
		for (Map.Entry<String, CommonDataElement> e : acd.entrySet()) keys.add(e.getKey());
		// Entries keep the JSON order and leave out n, whose value was null.
		assertEquals("[z, a, m, code, t, big, data]", keys.toString());
		acd.remove("a");
		acd.putStringValue("a", "x");
		assertEquals(7, acd.size());
		// Removing a key and adding it back moves it to the end; size stays at 7.
		assertEquals("a", new ArrayList<>(acd.entrySet()).get(6).getKey());
	}

	private static long controlThreads() {
		// Counts live threads that have a BaseService$ControlThread frame on their stack.
		return Thread.getAllStackTraces().values().stream().filter(s -> Arrays.stream(s).anyMatch(f -> f.getClassName().endsWith("BaseService$ControlThread"))).count();
	}

	private static AbstractCommonData request(String path, String... kv) {
		AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
		acd.putStringValue("url", App.ROOTURL + path);
		// kv must alternate key and value; each pair becomes a string field.
		for (int i = 0; i < kv.length; i += 2) acd.putStringValue(kv[i], kv[i + 1]);
		return acd;
	}

	/** Sends the request through ServiceController and waits for the callback BaseService runs. */
	private AbstractCommonData call(AbstractCommonData acd) {
		// A one-element array lets the anonymous callback hand its reply back to this method.
		AbstractCommonData[] got = new AbstractCommonData[1];
		acd.putObjectValue("iservice", new IServiceLogic() {
			public AbstractCommonData doSuccess(AbstractCommonData r) {
				return done(r, true);
			}

			public AbstractCommonData doError(AbstractCommonData r) {
				return done(r, false);
			}

			private AbstractCommonData done(AbstractCommonData r, boolean ok) {
				succeeded = ok;
				onMain = Looper.myLooper() == Looper.getMainLooper();
				got[0] = r;
				return null;
			}
		});
		ServiceController.addService(acd, RuntimeEnvironment.getApplication());
		// Ends once either callback has stored a reply.
		Host.until(() -> got[0] != null);
		return got[0];
	}
}
