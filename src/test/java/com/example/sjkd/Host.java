package com.example.sjkd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.net.URI;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.bravinex.android.libs.service.BaseService;
import com.bravinex.android.libs.service.ServiceController;

import sjkd.server.Backend;

/** The host's part in tests: the backend stand-in on the port the build reserved with the app's request service, services the app starts, the clock. */
public final class Host {
	private static Backend backend;
	private static final Set<String> created = new HashSet<>();

	public static synchronized Backend backend() {
		if (backend == null) {
			backend = Backend.start(URI.create(App.ROOTURL).getPort());
			created.add(BaseService.class.getName());
			Robolectric.buildService(BaseService.class).create();
		}
		return backend;
	}

	/** Creates each service the app started, once, as Android would (Robolectric only records startService). */
	public static void services() {
		Application app = RuntimeEnvironment.getApplication();
		Intent i;
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			String name = i.getComponent().getClassName();
			if (created.add(name)) {
				try {
					Class<? extends Service> c = Class.forName(name).asSubclass(Service.class);
					Robolectric.buildService(c, i).create().startCommand(0, 1);
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}

	/** Lets the main looper and the request threads run until cond holds (10 s at most). */
	public static void until(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			services();
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			try { Thread.sleep(30); } catch (InterruptedException e) { throw new AssertionError(e); }
		}
	}

	/** Takes the step with the backend down (every /Api request a server error) until the requests it queued have gone out and been answered, then lets 2 s pass. */
	public static void failing(Runnable step) {
		int shown = ShadowToast.shownToastCount();
		backend().down = true;
		try {
			step.run();
			until(() -> ServiceController.getServiceCount() == 0 && ShadowToast.shownToastCount() > shown);
			long answered = System.currentTimeMillis() + 1000;
			until(() -> System.currentTimeMillis() > answered);
		} finally {
			backend().down = false;
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/** Starts the activity the given one started, with its intent. */
	public static <T extends Activity> T next(Activity from, Class<T> c) {
		Intent i = shadowOf(from).getNextStartedActivity();
		if (i == null || !i.getComponent().getClassName().equals(c.getName())) throw new AssertionError("next: " + i);
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** The texts a screen shows, in view order. */
	public static String texts(View v) {
		StringBuilder b = new StringBuilder();
		if (v.getVisibility() != View.VISIBLE) return "";
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) b.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup) for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) b.append(texts(((ViewGroup) v).getChildAt(k)));
		return b.toString();
	}
}
