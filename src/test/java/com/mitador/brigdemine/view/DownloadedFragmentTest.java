/*
 * Robolectric tests of the Downloaded tab of MainTabActivity. Each test puts image files in
 * external storage and a comma-joined list of their names in the activity's shared preferences. It
 * then selects the second action-bar tab and idles the main looper so the tab's grid is built. The
 * tests check the grid, the empty prompt and its button, the full-screen pager that a tap opens,
 * and that pager's share and wallpaper menu items.
 */
package com.mitador.brigdemine.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.mitador.brigdemine.Host;
import com.mitador.brigdemine.R;
import com.mitador.brigdemine.config.Config;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadedFragmentTest {
	private MainTabActivity activity;

	@Before
	public void start() {
		Host.install();
		activity = Robolectric.setupActivity(MainTabActivity.class);
	}

	/** Downloaded files as the download list leaves them, then the Downloaded tab. */
	private GridView openTab(String... names) throws Exception {
		// Each file gets the Config.name_file_download prefix inside the Config.dir_file_download
		// folder on external storage, while the list keeps only the bare names.
		File dir = new File(Environment.getExternalStorageDirectory(), Config.dir_file_download);
		// Pieces of 3 characters or fewer, such as "abc" and the empty first one, are no names.
		String list = ",abc";
		for (String name : names) {
			Host.image("stubs/host/data/stadium/arena.png", dir, Config.name_file_download + name);
			list += "," + name;
		}
		// commit() writes the list synchronously, so it is stored before the tab reads it. For
		// example, openTab("p01.png", "p02.png") stores ",abc,p01.png,p02.png".
		MainTabActivity.sharedpreferences.edit().putString(Config.key_of_file_downloaded, list).commit();
		activity.getActionBar().selectTab(activity.getActionBar().getTabAt(1));
		// Idling runs the tab switch that was posted to the main looper, so the grid exists before
		// it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		return (GridView) activity.findViewById(R.id.gridViewFragment);
	}

	private ViewPager openFullScreen() throws Exception {
		// Child 1 is the second image, so the pager should open at item 1, which the tap test
		// asserts.
		openTab("p01.png", "p02.png").getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return (ViewPager) activity.findViewById(R.id.pagerFrament);
	}

	@Test
	public void gridShowsEachDownloadedFile() throws Exception {
		GridView grid = openTab("p01.png", "p02.png");
		assertEquals(2, grid.getAdapter().getCount());
		assertNotNull(((ImageView) grid.getChildAt(1)).getDrawable());
		// The prompt is hidden once at least one file is listed.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.txtTapdownload).getVisibility());
	}

	@Test
	public void withNothingDownloadedThePromptLeadsToTheDownloadTab() throws Exception {
		openTab();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.txtTapdownload).getVisibility());
		activity.findViewById(R.id.btnGoToDownload).performClick();
		// Index 2 is the third tab; MainTabActivityTest checks that this is the Download tab.
		assertEquals(2, activity.getActionBar().getSelectedNavigationIndex());
	}

	@Test
	public void tapOpensFullScreenAtThatImageAndBackClosesIt() throws Exception {
		assertEquals(1, openFullScreen().getCurrentItem());
		Host.assertFullScreen(activity, true);
		Host.back(activity);
		Host.assertFullScreen(activity, false);
	}

	@Test
	public void shareWritesOneJpegCopyAndOffersIt() throws Exception {
		openFullScreen();
		// A leftover jpg is put in the cache folder first, so the test can show that sharing
		// deletes older copies before writing its own.
		File old = new File(activity.getExternalCacheDir(), "old.jpg");
		assertTrue(old.createNewFile());
		shadowOf(activity).clickMenuItem(R.id.menuShare);

		assertFalse(old.exists());
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		// The stream Uri carries a file path, so its parent folder and size can be checked
		// directly.
		File shared = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals(activity.getExternalCacheDir(), shared.getParentFile());
		assertTrue(shared.getName().endsWith(".jpg") && shared.length() > 0);
	}

	@Test
	public void wallpaperMenuSetsTheImage() throws Exception {
		openFullScreen();
		shadowOf(activity).clickMenuItem(R.id.menuWallpaper);
		assertEquals(activity.getString(R.string.success_set_wallpaper), ShadowToast.getTextOfLatestToast());
		assertEquals(180, shadowOf(WallpaperManager.getInstance(activity))
				.getBitmap(WallpaperManager.FLAG_SYSTEM).getWidth());
	}
}
