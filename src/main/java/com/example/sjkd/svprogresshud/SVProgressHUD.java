/*
 * Shows a status box over the activity content. showWithStatus leaves a spinner up until dismiss,
 * while the info, error and success variants show a platform icon and dismiss themselves after 1.5
 * s. The view is inflated on first use and then reused. Each show cancels any pending dismiss and
 * removal so a new message replaces the old one in place. dismiss plays the exit animation and
 * detaches the view after the animation's length. Nothing appears when the context is not an
 * Activity.
 */
package com.example.sjkd.svprogresshud;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.sjkd.R;

/**
 * 提示框：加载中（一直显示）、信息/错误/成功（自动消失），盖在界面内容之上
 */
public class SVProgressHUD {
	/**
	 * Milliseconds before the icon variants dismiss themselves.
	 */
	private static final long DISMISS_DELAY = 1500;
	private final Context context;
	/**
	 * Bound to the main looper, so the posted runnables run on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private View rootView, box, progress;
	private ImageView icon;
	private TextView tvMsg;
	/**
	 * Set when the entry animation starts and cleared when dismiss starts the exit, so neither
	 * animation is replayed while already in that state.
	 */
	private boolean showing;

	private final Runnable dismissRunnable = new Runnable() {
		@Override
		public void run() {
			dismiss();
		}
	};
	private final Runnable removeRunnable = new Runnable() {
		@Override
		public void run() {
			// The parent check lets this run when the view was never attached or has already been
			// removed.
			if (rootView.getParent() != null) {
				((ViewGroup) rootView.getParent()).removeView(rootView);
			}
		}
	};

	public SVProgressHUD(Context context) {
		this.context = context;
	}

	public void showWithStatus(String status) {
		// Icon 0 means the spinner shows and no auto-dismiss is scheduled.
		show(status, 0);
	}

	public void showInfoWithStatus(String status) {
		show(status, android.R.drawable.ic_dialog_info);
	}

	public void showErrorWithStatus(String status) {
		show(status, android.R.drawable.ic_dialog_alert);
	}

	public void showSuccessWithStatus(String status) {
		show(status, android.R.drawable.checkbox_on_background);
	}

	private void show(String status, int iconRes) {
		ViewGroup content = context instanceof Activity
				? ((Activity) context).findViewById(android.R.id.content) : null;
		if (content == null) {
			return;
		}
		if (rootView == null) {
			rootView = LayoutInflater.from(context).inflate(R.layout.svprogress_hud, content, false);
			box = rootView.findViewById(R.id.svprogress_box);
			progress = rootView.findViewById(R.id.svprogress_pb);
			icon = rootView.findViewById(R.id.svprogress_icon);
			tvMsg = rootView.findViewById(R.id.tv_msg);
		}
		// Cancelling both keeps the view attached when a show arrives during the exit animation.
		handler.removeCallbacks(dismissRunnable);
		handler.removeCallbacks(removeRunnable);
		progress.setVisibility(iconRes == 0 ? View.VISIBLE : View.GONE);
		icon.setVisibility(iconRes == 0 ? View.GONE : View.VISIBLE);
		if (iconRes != 0) {
			icon.setImageResource(iconRes);
		}
		tvMsg.setText(status);
		// An empty or null status hides the text row, leaving only the spinner or icon.
		tvMsg.setVisibility(TextUtils.isEmpty(status) ? View.GONE : View.VISIBLE);
		// A view can have only one parent, so it is detached before being added; if it is already
		// in this content, bringToFront keeps it above views added since.
		if (rootView.getParent() != content) {
			removeRunnable.run();
			content.addView(rootView);
		} else {
			rootView.bringToFront();
		}
		if (!showing) {
			box.startAnimation(AnimationUtils.loadAnimation(context,
					SVProgressHUDAnimateUtil.getAnimationResource(Gravity.CENTER, true)));
			showing = true;
		}
		if (iconRes != 0) {
			handler.postDelayed(dismissRunnable, DISMISS_DELAY);
		}
	}

	public void dismiss() {
		// The timer is cancelled even when nothing is showing, so a stale auto-dismiss cannot fire
		// later.
		handler.removeCallbacks(dismissRunnable);
		if (!showing) {
			return;
		}
		showing = false;
		Animation out = AnimationUtils.loadAnimation(context,
				SVProgressHUDAnimateUtil.getAnimationResource(Gravity.CENTER, false));
		box.startAnimation(out);
		handler.postDelayed(removeRunnable, out.getDuration());
	}
}
