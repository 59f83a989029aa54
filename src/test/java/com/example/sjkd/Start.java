/*
 * Runs one launch under Robolectric and carries app state across runs: preferences kept under
 * target/device are copied into the app's data directory first and copied back at the end. In
 * between, the splash activity is set up and the main looper is idled for one second so the splash
 * can start its successor. That successor is then built from the started intent, printed and
 * drawn.
 */
package com.example.sjkd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The start: runs the launcher as a device would, prints the next screen's texts and saves it as target/screen.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		Host.backend();
		File kept = new File("target/device/shared_prefs");
		File prefs = new File(RuntimeEnvironment.getApplication().getDataDir(), "shared_prefs");
		copy(kept, prefs);
		Activity splash = Robolectric.buildActivity(SpalshActivity.class).setup().get();
		Host.services();
		// Without this idle, getNextStartedActivity would give null if the splash starts its next
		// screen only after a delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent i = shadowOf(splash).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
		Host.until(() -> true);
		View root = screen.getWindow().getDecorView();
		System.out.println("== " + screen.getClass().getSimpleName() + " ==\n" + Host.texts(root));
		Bitmap bm = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bm));
		try (FileOutputStream o = new FileOutputStream("target/screen.png")) {
			bm.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		// This runs only if nothing above throws, so a failed run leaves the kept preferences
		// unchanged.
		copy(prefs, kept);
	}

	private static void copy(File from, File to) throws Exception {
		File[] files = from.listFiles();
		// A missing source directory, as on the first run, makes listFiles null, and the copy is
		// then skipped.
		if (files == null) return;
		to.mkdirs();
		for (File f : files) Files.copy(f.toPath(), new File(to, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}
