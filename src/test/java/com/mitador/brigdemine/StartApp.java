/*
 * A single test that runs the app end to end and writes two screenshots; NATIVE graphics mode
 * makes drawing produce real pixels. It serves stubs/host/data, builds the activity, saves the
 * window, switches tabs, waits a fixed time and saves again. Nothing is asserted, and the server
 * is left running.
 */
package com.mitador.brigdemine;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.mitador.brigdemine.view.MainTabActivity;

import filesserver.FilesServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its host would (README: the start command): the files server of stubs/ behind
 * the proxy settings, external storage mounted, the install-time permissions granted. Saves the
 * window with the All tab as target/start-all.png and, once the list has loaded, with the
 * Download tab as target/start-download.png. Left out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		new FilesServer(new File("stubs/host/data")).start();
		Host.install();
		MainTabActivity activity = Robolectric.setupActivity(MainTabActivity.class);
		save(activity.getWindow().getDecorView(), "target/start-all.png");

		// Index 2 is the Download tab, in the order MainTabActivity adds its tabs.
		activity.getActionBar().selectTab(activity.getActionBar().getTabAt(2));
		// The list, then its thumbnails, arrive through the main looper.
		for (int i = 0; i < 30; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		save(activity.getWindow().getDecorView(), "target/start-download.png");
	}

	static void save(View view, String path) throws Exception {
		// The view must already be laid out; a width or height of 0 makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// FileOutputStream does not create folders, so target/ must already exist.
		try (FileOutputStream out = new FileOutputStream(path)) {
			// PNG is lossless, so the quality of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved " + new File(path).getAbsolutePath());
	}
}
