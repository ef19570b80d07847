/*
 * Static helpers that play the device's part under Robolectric. install sets storage and
 * permissions before an activity starts, back and settle drive the main looper, and the rest check
 * views or place files for the files server. Use settle when work ends on another thread, since it
 * lets real time pass between idles.
 */
package com.mitador.brigdemine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The host's part for the tests: storage, permissions, and waiting on the app's threads. */
public class Host {

	/** External storage mounted and the permissions granted, as installing (target 21) does. */
	public static void install() {
		// Called before the activity is built, so the app finds storage mounted on its first
		// check.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.SET_WALLPAPER);
	}

	/** Whether the full-screen frame shows over a hidden action bar, or neither. */
	public static void assertFullScreen(Activity activity, boolean full) {
		assertEquals(full ? View.VISIBLE : View.INVISIBLE,
				activity.findViewById(R.id.layoutFull).getVisibility());
		assertEquals(!full, activity.getActionBar().isShowing());
	}

	/** Back, as the platform does it (Robolectric's onBackPressed only finishes). */
	public static void back(Activity activity) {
		// Pops the top fragment, such as a full-screen pager, then idles so anything the pop
		// posted also runs.
		activity.getFragmentManager().popBackStackImmediate();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper, its clock moving with real time, until done holds (10 s at most). */
	public static void settle(BooleanSupplier done) throws InterruptedException {
		// 200 rounds of 50 ms give the 10 s limit. The sleep lets network threads progress, and
		// idleFor moves the paused looper's clock the same amount so delayed posts fire.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		// Checked once more, so a timeout fails with "timed out" rather than passing silently.
		assertTrue("timed out", done.getAsBoolean());
	}

	/**
	 * Whether a thumbnail shows the server's 9:16 placeholder (45 x 80 in its 80 px cell) and not
	 * the square default icon.
	 */
	public static boolean showsServerImage(ImageView thumbnail) {
		// A 45 x 80 bitmap matches; a square icon, or any drawable that is not a BitmapDrawable,
		// does not.
		return thumbnail.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth() == 45
				&& ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getHeight() == 80;
	}

	/** Copies a placeholder image of the project under a new name. */
	public static File image(String source, File dir, String name) throws IOException {
		// The folder is created first; Files.copy fails if the target file already exists.
		dir.mkdirs();
		File file = new File(dir, name);
		Files.copy(new File(source).toPath(), file.toPath());
		return file;
	}
}
