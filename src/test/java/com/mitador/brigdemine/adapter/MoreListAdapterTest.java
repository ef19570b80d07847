/*
 * Builds MoreListAdapter rows directly, without opening any tab: one item whose name is recorded
 * in the preferences and one that is not. Files are served from a temporary folder. It checks each
 * row's texts, progress, button and enabled state, then waits for the unrecorded row's thumbnail
 * to arrive from the server.
 */
package com.mitador.brigdemine.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mitador.brigdemine.Host;
import com.mitador.brigdemine.R;
import com.mitador.brigdemine.model.DownloadItem;
import com.mitador.brigdemine.view.MainTabActivity;

import filesserver.FilesServer;

import java.io.File;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoreListAdapterTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void rowsShowTheItemAnUploadThumbnailAndNoButtonForRecordedNames() throws Exception {
		// Only upload/ has the image.
		Host.image("stubs/host/data/stadium/arena.png", new File(folder.getRoot(), "upload"), "p02.png");
		FilesServer server = new FilesServer(folder.getRoot());
		server.start();
		MainTabActivity activity = Robolectric.setupActivity(MainTabActivity.class);
		// Written after setup, when sharedpreferences exists; the key alone marks p01.png as
		// downloaded for the rows built below.
		MainTabActivity.sharedpreferences.edit().putBoolean("p01.png", true).commit();
		ArrayList<DownloadItem> items = new ArrayList<DownloadItem>();
		// The two strings fill the row texts, so "3" shows as "Size: 3kb" and "7" as "Download:
		// 7".
		items.add(new DownloadItem(0, "p01.png", "3", "7"));
		items.add(new DownloadItem(1, "p02.png", "5", "9"));
		// Set directly to check that the row's progress bar takes its value from the item.
		items.get(0).per_download = 40;
		MoreListAdapter adapter = new MoreListAdapter(activity, R.layout.item_more, items);
		FrameLayout parent = new FrameLayout(activity);

		View recorded = adapter.getView(0, null, parent);
		assertEquals("Size: 3kb", ((TextView) recorded.findViewById(R.id.txtMore)).getText().toString());
		assertEquals("Download: 7", ((TextView) recorded.findViewById(R.id.txtDownload)).getText().toString());
		assertEquals(40, ((ProgressBar) recorded.findViewById(R.id.progressBar1)).getProgress());
		assertEquals(View.INVISIBLE, recorded.findViewById(R.id.btnDown).getVisibility());
		// A recorded row is disabled in the list as well as losing its button.
		assertFalse(adapter.isEnabled(0));

		View row = adapter.getView(1, null, parent);
		assertEquals(View.VISIBLE, row.findViewById(R.id.btnDown).getVisibility());
		// Laid out at 320 px wide so the thumbnail has a size before the wait.
		row.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), 0);
		row.layout(0, 0, 320, row.getMeasuredHeight());
		// The thumbnail comes from the server thread through the main looper, so this polls with
		// settle instead of asserting once.
		Host.settle(() -> Host.showsServerImage((ImageView) row.findViewById(R.id.imgItem)));
		server.stop();
	}
}
