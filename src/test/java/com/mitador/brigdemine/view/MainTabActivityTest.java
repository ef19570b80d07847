/*
 * Robolectric test that builds MainTabActivity once. It checks that setup leaves the static
 * preferences and tracker fields set and puts the action bar in tab mode with three tabs. For each
 * tab in turn, it checks the label and that the fragment shown in R.id.tabContent has the expected
 * class.
 */
package com.mitador.brigdemine.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.os.Looper;

import com.mitador.brigdemine.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {

	@Test
	public void startsWithThreeTabsInOrderEachShowingItsFragment() {
		MainTabActivity activity = Robolectric.setupActivity(MainTabActivity.class);
		assertNotNull(MainTabActivity.sharedpreferences);
		assertNotNull(MainTabActivity.mTracker);
		ActionBar bar = activity.getActionBar();
		assertEquals(ActionBar.NAVIGATION_MODE_TABS, bar.getNavigationMode());
		assertEquals(3, bar.getTabCount());
		String[] labels = { "All", "Downloaded", "Download" };
		Class<?>[] fragments = { AllFragment.class, DownloadedFragment.class, DownloadListFragment.class };
		for (int i = 0; i < 3; i++) {
			// Selecting a tab only posts the fragment change, so the looper is idled before the
			// fragment is looked up.
			bar.selectTab(bar.getTabAt(i));
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(labels[i], bar.getTabAt(i).getText());
			assertTrue(fragments[i].isInstance(activity.getFragmentManager().findFragmentById(R.id.tabContent)));
		}
	}
}
