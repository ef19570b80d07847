/*
 * End-to-end tests of the Download tab against a FilesServer over a temporary folder, with storage
 * and permissions set by Host.install. Each test gets a new folder, server and activity; the
 * activity is built through a controller so a test can destroy it. Setup records forest.png as
 * downloaded, both as a key and in the comma list, after the activity exists, because onCreate is
 * what assigns sharedpreferences. openTab selects tab 2 and waits until the list has an adapter
 * and rows; most checks then read its DownloadItems or row views.
 */
package com.mitador.brigdemine.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mitador.brigdemine.Host;
import com.mitador.brigdemine.R;
import com.mitador.brigdemine.adapter.DownloadListAdapter;
import com.mitador.brigdemine.config.Config;
import com.mitador.brigdemine.model.DownloadItem;

import filesserver.FilesServer;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The Download tab against the files server. Its folder holds "Forest.png" (recorded as downloaded
 * in other case), "abc" (too short a name) and p01.png ... p12.png.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadListFragmentTest {
	/**
	 * Every served file is a copy of this image, so its bytes are exactly what a finished download
	 * must contain.
	 */
	private static final String IMAGE = "stubs/host/data/stadium/arena.png";
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private File stadium;
	private FilesServer server;
	private ActivityController<MainTabActivity> controller;
	private MainTabActivity activity;

	@Before
	public void start() throws Exception {
		stadium = new File(folder.getRoot(), "stadium");
		// The server has "Forest.png", while setup records the lower-case "forest.png".
		Host.image(IMAGE, stadium, "Forest.png");
		Host.image(IMAGE, stadium, "abc");
		for (int i = 1; i <= 12; i++) {
			// %02d gives p01.png to p12.png, so the names sort in number order.
			Host.image(IMAGE, stadium, String.format("p%02d.png", i));
		}
		Host.install();
		server = new FilesServer(folder.getRoot());
		server.start();
		controller = Robolectric.buildActivity(MainTabActivity.class).setup();
		activity = controller.get();
		// The comma list starts with a comma, in the same form that appending produces:
		// ",forest.png,p10.png" is expected after one download.
		MainTabActivity.sharedpreferences.edit().putBoolean("forest.png", true)
				.putString(Config.key_of_file_downloaded, ",forest.png").commit();
	}

	@After
	public void stop() {
		server.stop();
	}

	private ListView openTab() throws InterruptedException {
		activity.getActionBar().selectTab(activity.getActionBar().getTabAt(2));
		// list() is read again each round, since the ListView appears only once the fragment's
		// view is made.
		Host.settle(() -> list() != null && list().getAdapter() != null && list().getChildCount() > 0);
		return list();
	}

	private ListView list() {
		return (ListView) activity.findViewById(android.R.id.list);
	}

	private static String name(ListView list, int position) {
		return ((DownloadItem) list.getAdapter().getItem(position)).name;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static String fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * The refresh listener that the app set, called as the end of the spinner's animation would
	 * call it (Robolectric draws no frames to run that animation), then the refresh's 5 s.
	 */
	private void swipeDown() throws Exception {
		// The private mListener is read by reflection because it is what SwipeRefreshLayout itself
		// calls; this depends on that field name in the support library.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.container))).onRefresh();
		// 5 s of looper time runs the refresh's delayed work without waiting in real time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
	}

	@Test
	public void listsAtMostTenFilesNotDownloadedNewestOnTop() throws Exception {
		ListView list = openTab();
		// Of p01 to p12, ten are listed, p01 to p10, reversed so p10 is on top; p11 and p12 are
		// what a refresh adds later.
		assertEquals(10, list.getAdapter().getCount());
		assertEquals("p10.png", name(list, 0));
		assertEquals("p01.png", name(list, 9));
		assertEquals("Swipe down to refresh", ShadowToast.getTextOfLatestToast());
		View row = list.getChildAt(0);
		// The size and count texts come from the server's list: 1 kb and no downloads yet.
		assertEquals("Size: 1kb", text(row, R.id.txtSizeimage));
		assertEquals("Download: 0", text(row, R.id.txtDownload));
		Host.settle(() -> Host.showsServerImage((ImageView) row.findViewById(R.id.imgItem)));
	}

	@Test
	public void rowButtonDownloadsRecordsAndCountsTheFile() throws Exception {
		View row = openTab().getChildAt(0);
		row.findViewById(R.id.btnDown).performClick();
		// The key is the last thing the download writes that the test can see, so it waits on the
		// key.
		Host.settle(() -> MainTabActivity.sharedpreferences.contains("p10.png"));

		// The saved path is external storage, then Config.dir_file_download, then
		// Config.name_file_download followed by the name.
		File saved = new File(Environment.getExternalStorageDirectory(),
				Config.dir_file_download + "/" + Config.name_file_download + "p10.png");
		assertArrayEquals(Files.readAllBytes(new File(IMAGE).toPath()), Files.readAllBytes(saved.toPath()));
		// The new name is appended after a comma to the existing list.
		assertEquals(",forest.png,p10.png",
				MainTabActivity.sharedpreferences.getString(Config.key_of_file_downloaded, ""));
		assertEquals(100, ((ProgressBar) row.findViewById(R.id.progressBar1)).getProgress());
		assertEquals(View.INVISIBLE, row.findViewById(R.id.btnDown).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.imageView1).getVisibility());
		assertEquals("Download success to " + saved.getPath(), ShadowToast.getTextOfLatestToast());
		// Polls the server's list until p10.png's count reaches 1; a failed fetch counts as not
		// yet.
		Host.settle(() -> {
			try {
				return fetch("http://files.example/filemanager/get_file_list.php?tab=stadium")
						.contains("{\"name\":\"p10.png\",\"size\":1,\"download\":1}");
			} catch (Exception e) {
				return false;
			}
		});

		// Destroying the activity must raise the static stop flag for running downloads.
		controller.destroy();
		assertTrue(DownloadListAdapter.stopDownload);
	}

	/** A name that would leave the folder, then a download stopped as closing the app stops it. */
	@Test
	public void failedOrStoppedDownloadLeavesNoFileAndIsNotRecorded() throws Exception {
		ListView list = openTab();
		File root = Environment.getExternalStorageDirectory();
		File dir = new File(root, Config.dir_file_download + "/" + Config.name_file_download);
		dir.mkdirs();
		ArrayList<DownloadItem> items = new ArrayList<DownloadItem>();
		// This name climbs out of the download folder if joined to a path; the download must fail
		// and leave nothing at the storage root.
		items.add(new DownloadItem(0, "/../../p01.png", "1", "0"));
		items.add(new DownloadItem(1, "p02.png", "1", "0"));
		DownloadListAdapter adapter = new DownloadListAdapter(activity, R.layout.item_image_download, items);
		for (DownloadItem item : items) {
			// The flag is false for the first item and true for the second, so item 0 fails
			// because of its name and item 1 is stopped.
			DownloadListAdapter.stopDownload = item == items.get(1);
			// The id equals the index here, so it serves as the position.
			View row = adapter.getView(item.id, null, list);
			row.findViewById(R.id.btnDown).performClick();
			// The item's downloading flag clearing is the sign that the attempt has ended.
			Host.settle(() -> !item.downloading);
			assertEquals("Download failed", ShadowToast.getTextOfLatestToast());
			assertFalse(MainTabActivity.sharedpreferences.contains(item.name));
			assertEquals(View.VISIBLE, row.findViewById(R.id.btnDown).getVisibility());
		}
		assertFalse(new File(root, "p01.png").exists());
		// dir.getPath() + "p02.png" has no separator, so it names Config.name_file_download +
		// "p02.png" inside Config.dir_file_download, the path a download would save to.
		assertFalse(new File(dir.getPath() + "p02.png").exists());
	}

	@Test
	public void rowRecycledDuringADownloadKeepsShowingItsNewItem() throws Exception {
		ListView list = openTab();
		DownloadListAdapter adapter = (DownloadListAdapter) list.getAdapter();
		// The row is built outside the list so the test controls when it is recycled.
		View row = adapter.getView(0, null, list);
		row.findViewById(R.id.btnDown).performClick();
		// The row is reused for position 1 while position 0 downloads; once that ends, the row
		// must still show position 1's state: button shown, no done mark, progress 0.
		adapter.getView(1, row, list);
		Host.settle(() -> MainTabActivity.sharedpreferences.contains("p10.png"));
		assertEquals(View.VISIBLE, row.findViewById(R.id.btnDown).getVisibility());
		assertEquals(View.INVISIBLE, row.findViewById(R.id.imageView1).getVisibility());
		assertEquals(0, ((ProgressBar) row.findViewById(R.id.progressBar1)).getProgress());
		// The done mark for p10.png shows on whichever row the list now holds for position 0.
		Host.settle(() -> list.getChildAt(0).findViewById(R.id.imageView1).getVisibility() == View.VISIBLE);
	}

	@Test
	public void swipeRefreshPutsMoreCachedFilesOnTopUntilTheCacheEnds() throws Exception {
		ListView list = openTab();
		ShadowLog.clear();
		// The ad counter is static and other tests change it, so only the difference is checked.
		int ads = Config.count_show_full_ads;
		swipeDown();
		// The refresh puts p11.png and p12.png on top, newest first, giving 12 rows.
		assertEquals(12, list.getAdapter().getCount());
		assertEquals("p12.png", name(list, 0));
		assertEquals("p11.png", name(list, 1));
		// Each refresh counts once toward the next full-screen ad.
		assertEquals(ads + 1, Config.count_show_full_ads);
		// The tracker is checked through its log tag; the first entry after the clear must be the
		// refresh event.
		assertTrue(ShadowLog.getLogsForTag("Tracker").get(0).msg.contains("Refresh new image"));

		// A second refresh finds nothing new, so the count stays at 12.
		swipeDown();
		assertEquals(12, list.getAdapter().getCount());
	}

	@Test
	public void swipeRefreshFetchesWhenNothingIsCached() throws Exception {
		File later = new File(folder.getRoot(), "later");
		// With the folder moved away the server lists nothing, so the tab opens with no rows.
		stadium.renameTo(later);
		activity.getActionBar().selectTab(activity.getActionBar().getTabAt(2));
		// Unlike openTab, this waits only for an adapter, since an empty list has no children.
		Host.settle(() -> list() != null && list().getAdapter() != null);
		assertEquals(0, list().getAdapter().getCount());

		later.renameTo(stadium);
		swipeDown();
		// The refresh on an empty list fetches from the server and gets the same ten as a first
		// load.
		Host.settle(() -> list().getAdapter().getCount() == 10);
	}

	@Test
	public void failedFetchShowsErrorAndReloadFetchesAgain() throws Exception {
		// The server is stopped before the tab opens, so the first fetch fails.
		server.stop();
		activity.getActionBar().selectTab(activity.getActionBar().getTabAt(2));
		Host.settle(() -> "Error. Please check your net work!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.reload_layout).getVisibility());

		// A new server on the same folder lets the reload button's retry succeed, and the reload
		// layout hides again.
		server = new FilesServer(folder.getRoot());
		server.start();
		activity.findViewById(R.id.btnReload).performClick();
		Host.settle(() -> list().getAdapter() != null && list().getAdapter().getCount() == 10);
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.reload_layout).getVisibility());
	}

	@Test
	public void menuRatesInTheMarketAndSharesAText() throws Exception {
		openTab();
		ShadowActivity shadow = shadowOf(activity);
		// clickMenuItem runs the activity's menu handler as a tap would.
		shadow.clickMenuItem(R.id.menuRateAll);
		Intent rate = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market", rate.getData().getScheme());

		shadow.clickMenuItem(R.id.menuShareAll);
		Intent chooser = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the real send intent in EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
	}

	@Test
	public void jsonObjectRequestToastsSuccessOrError() throws Exception {
		openTab();
		DownloadListFragment fragment = (DownloadListFragment) activity.getFragmentManager()
				.findFragmentById(R.id.tabContent);
		// The fragment's default url_json gives an error response, so the toast starts with
		// "Error: ".
		fragment.getJsonObjRequest();
		Host.settle(() -> ShadowToast.getTextOfLatestToast().startsWith("Error: "));

		// url_json is a public field, so the test can point the request at an endpoint whose JSON
		// object comes back in the success toast.
		fragment.url_json = "http://files.example/filemanager/put_new_download.php?tab=stadium&name=p01.png";
		fragment.getJsonObjRequest();
		Host.settle(() -> ("Success: {\"name\":\"p01.png\",\"download\":1}").equals(ShadowToast.getTextOfLatestToast()));
	}
}
