/*
 * Main activity: it stores the preferences and tracker in statics that other classes read
 * directly, then builds three tabs whose listeners swap a fixed fragment into tabContent. The
 * fragment objects are created once per activity and reused on every selection. When the activity
 * is destroyed it raises the adapter's stop flag for downloads still running.
 */
package com.mitador.brigdemine.view;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.analytics.tracking.android.Tracker;
import com.mitador.brigdemine.R;
import com.mitador.brigdemine.adapter.DownloadListAdapter;

/**
 * Action bar tabs All, Downloaded and Download, each showing its fragment in tabContent;
 * layoutFull above them holds the full-screen pagers.
 */
public class MainTabActivity extends Activity {
	/** Downloaded names, as keys and as the comma list under Config.key_of_file_downloaded. */
	public static SharedPreferences sharedpreferences;
	public static Tracker mTracker;

	/**
	 * The order must match labels below: index i of both arrays names the same tab.
	 */
	private final Fragment[] fragments = { new AllFragment(), new DownloadedFragment(),
			new DownloadListFragment() };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is set before the tabs are added, because adding the first tab selects it and shows
		// its fragment straight away.
		sharedpreferences = getSharedPreferences("downloaded_files", MODE_PRIVATE);
		mTracker = new Tracker("wallpaper-tracker");
		setContentView(R.layout.activity_main);

		ActionBar actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		int[] labels = { R.string.tab_all, R.string.tab_downloaded, R.string.tab_download };
		for (int i = 0; i < labels.length; i++) {
			final Fragment fragment = fragments[i];
			actionBar.addTab(actionBar.newTab().setText(labels[i])
					.setTabListener(new ActionBar.TabListener() {
						@Override
						public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
							// The action bar commits ft itself; replace removes the previous tab's
							// fragment, so unselect has nothing to do.
							ft.replace(R.id.tabContent, fragment);
						}

						@Override
						public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
						}

						@Override
						public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
						}
					}));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Running download loops stop after their current chunk.
		DownloadListAdapter.stopDownload = true;
	}
}
