/*
 * Sends a POST request built from an AbstractCommonData and parses the JSON reply back into one.
 * sendData first scans the entries for any File to choose between a URL-encoded body and a
 * multipart body. It then writes each String or File entry except "url" into an in-memory buffer,
 * sends that buffer with a fixed length, and hands the reply text to DataConvertFactory. The
 * static flags are read on each call, so setting isData turns on logging for every later reply.
 */
package com.bravinex.android.libs.util;

import android.util.Log;

import com.bravinex.commondata.AbstractCommonData;
import com.bravinex.commondata.CommonDataElement;
import com.bravinex.factory.DataConvertFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 系统工具：请求发送与返回数据解析
 */
public class SystemUtil {
	public static final String LOG_MSG = "bravinex";
	// 返回数据中表示成功的键和值
	public static String successCode = "0";
	public static String successKey = "code";
	// 是否在日志中打印返回数据
	public static boolean isData = false;
	// 请求时是否显示进度框
	public static boolean isShowDialog = false;

	public static void printException(Exception e, String tag) {
		Log.e(LOG_MSG, tag + ": " + e, e);
	}

	/** 以POST发送url之外的字符串值（有文件时用multipart/form-data），返回解析后的数据 */
	public static Object sendData(AbstractCommonData acd) throws Exception {
		String boundary = null;
		// Locks acd because its own methods synchronize on the same object, so no entry can be
		// added mid-scan; a single File anywhere switches the whole body to multipart.
		synchronized (acd) {
			for (Map.Entry<String, CommonDataElement> e : acd.entrySet()) {
				if (e.getValue().getValue() instanceof File) {
					boundary = "----bravinex" + System.currentTimeMillis();
				}
			}
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(acd.getStringValue("url")).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", boundary == null ? "application/x-www-form-urlencoded; charset=UTF-8"
				: "multipart/form-data; boundary=" + boundary);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		synchronized (acd) {
			for (Map.Entry<String, CommonDataElement> e : acd.entrySet()) {
				String key = e.getKey();
				Object v = e.getValue().getValue();
				// The "url" entry is the target rather than a field, and values of any other type,
				// such as callbacks or sub-data, are not sent.
				if ("url".equals(key) || !(v instanceof String || v instanceof File)) {
					continue;
				}
				if (boundary == null) {
					body.write(((body.size() > 0 ? "&" : "") + URLEncoder.encode(key, "UTF-8") + "="
							+ URLEncoder.encode((String) v, "UTF-8")).getBytes("UTF-8"));
				} else if (v instanceof String) {
					body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + key + "\"\r\n\r\n" + v
							+ "\r\n").getBytes("UTF-8"));
				} else {
					File f = (File) v;
					String type = URLConnection.guessContentTypeFromName(f.getName());
					body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + key + "\"; filename=\""
							+ f.getName() + "\"\r\nContent-Type: " + (type == null ? "application/octet-stream" : type)
							+ "\r\n\r\n").getBytes("UTF-8"));
					copy(new FileInputStream(f), body);
					body.write("\r\n".getBytes("UTF-8"));
				}
			}
		}
		if (boundary != null) {
			// The closing boundary, with its trailing "--", ends the multipart body after the last
			// part.
			body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		}
		try {
			// The length is known in advance because the whole body is buffered first, so the
			// request carries a Content-Length instead of being chunked.
			conn.setFixedLengthStreamingMode(body.size());
			OutputStream out = conn.getOutputStream();
			body.writeTo(out);
			out.close();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			copy(conn.getInputStream(), reply);
			String text = reply.toString("UTF-8");
			if (isData) {
				Log.i(LOG_MSG, text);
			}
			return DataConvertFactory.getInstanceByJson(text);
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Closes only the input stream; the output stays open because callers keep writing to it or
	 * read it afterwards.
	 */
	private static void copy(InputStream in, OutputStream out) throws Exception {
		try {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
	}
}
