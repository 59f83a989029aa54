// Stand-in for ShareSDK's Platform (no QQ or WeChat client here): share logs what is shared and reports its
// completion, with the shared fields, to the listener on the main looper.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;

public class Platform {
	public static final int SHARE_WEBPAGE = 4;
	public static final int ACTION_SHARE = 9;

	public static class ShareParams {
		final HashMap<String, Object> map = new HashMap<String, Object>();

		public void setShareType(int type) { map.put("shareType", type); }

		public void setTitle(String s) { map.put("title", s); }

		public void setTitleUrl(String s) { map.put("titleUrl", s); }

		public void setUrl(String s) { map.put("url", s); }

		public void setText(String s) { map.put("text", s); }

		public void setImageUrl(String s) { map.put("imageUrl", s); }
	}

	private final String name;
	private PlatformActionListener listener;

	Platform(String name) { this.name = name; }

	public void setPlatformActionListener(PlatformActionListener l) { listener = l; }

	public void share(ShareParams sp) {
		final HashMap<String, Object> res = new HashMap<String, Object>(sp.map);
		Log.i("ShareSDK", name + " share " + res);
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener != null) listener.onComplete(this, ACTION_SHARE, res);
		});
	}
}
