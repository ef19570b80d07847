/*
 * Drives AllFragment inside a new MainTabActivity, which opens on the All tab. It covers the grid
 * layout, the tap into ImageOfflineFragment's pager and back out, the ad counter, and
 * TouchImageView gestures. openFullScreen clicks a laid-out cell and idles the looper so the
 * fragment transaction has run before the pager is looked up. Gestures are sent to the pager, as a
 * finger would send them, so the pager's interception and the image's handling are tested
 * together.
 */
package com.mitador.brigdemine.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.mitador.brigdemine.Host;
import com.mitador.brigdemine.R;
import com.mitador.brigdemine.config.Config;
import com.mitador.brigdemine.model.TouchImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AllFragmentTest {
	private MainTabActivity activity;
	private GridView grid;

	@Before
	public void start() {
		activity = Robolectric.setupActivity(MainTabActivity.class);
		grid = (GridView) activity.findViewById(R.id.gridViewFragment);
	}

	private ViewPager openFullScreen(int position) {
		// getChildAt counts on-screen children, which equals the position only while the grid is
		// scrolled to the top.
		grid.getChildAt(position).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return (ViewPager) activity.findViewById(R.id.pagerFrament);
	}

	@Test
	public void gridShowsBundledImagesInTwoColumnsOfComputedWidth() {
		// 10 dp of padding on both sides and between the columns, the rest split in two: at 320 px
		// and density 1 that is (320 - 30) / 2 = 145.
		float padding = 10 * activity.getResources().getDisplayMetrics().density;
		int width = (int) ((activity.getWindowManager().getDefaultDisplay().getWidth() - 3 * padding) / 2);
		assertEquals(AllFragment.imagePaths.length, grid.getAdapter().getCount());
		assertEquals(2, grid.getNumColumns());
		assertEquals(width, grid.getColumnWidth());
		assertEquals(width, grid.getChildAt(0).getWidth());
		// Cells 0 and 1 share a row, and cell 2 starts below it.
		assertEquals(grid.getChildAt(0).getTop(), grid.getChildAt(1).getTop());
		assertTrue(grid.getChildAt(2).getTop() > grid.getChildAt(0).getBottom());
	}

	@Test
	public void tapOpensFullScreenAtThatImageAndBackClosesIt() {
		ViewPager pager = openFullScreen(3);
		assertEquals(3, pager.getCurrentItem());
		Host.assertFullScreen(activity, true);
		Host.back(activity);
		Host.assertFullScreen(activity, false);
	}

	@Test
	public void pageBuiltAfterTwelveShowsTheFullScreenAdAndCountsAgain() {
		// The counter is a process-wide static, so it is set explicitly rather than relying on an
		// earlier test.
		Config.count_show_full_ads = 12;
		// The ad is seen only through its log tag, so old logs are cleared first.
		ShadowLog.clear();
		openFullScreen(0);
		// Pages 0 and 1 are built: the first shows the ad, both are counted after it.
		assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
		assertEquals(2, Config.count_show_full_ads);
	}

	@Test
	public void pinchZoomsAndDragPansOnlyWhileZoomed() {
		ViewPager pager = openFullScreen(0);
		TouchImageView image = (TouchImageView) pager.getChildAt(0).findViewById(R.id.imgDisplay);
		// The matrix right after fit, the baseline for both the 1x drag and the zoom check.
		float[] fitted = values(image);
		// Fingers touch the pager, as on the screen; it hands them to the image.

		drag(pager, 100, 200, 200, 260);
		// At 1x the drag is ignored and the translation is unchanged.
		assertEquals(fitted[Matrix.MTRANS_X], values(image)[Matrix.MTRANS_X], 0.01f);

		long down = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, 110));
		// Pointer index 1 is shifted into the action, marking the second finger going down.
		pager.dispatchTouchEvent(event(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 110, 210));
		// The fingers move apart from (110, 210) to (10, 310), so their span grows from 100 to 300
		// px, about a threefold pinch.
		for (int spread = 110; spread >= 10; spread -= 20) {
			pager.dispatchTouchEvent(event(down, MotionEvent.ACTION_MOVE, spread, 320 - spread));
		}
		// The second finger lifts first, then the first, ending the gesture as a real pinch would.
		pager.dispatchTouchEvent(event(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 310));
		pager.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, 10));
		float[] zoomed = values(image);
		// Only growth of more than half is required, not the full threefold.
		assertTrue(zoomed[Matrix.MSCALE_X] > 1.5f * fitted[Matrix.MSCALE_X]);

		drag(pager, 100, 200, 160, 260);
		// Once zoomed, a drag must move the image by more than 1 px.
		assertNotEquals(zoomed[Matrix.MTRANS_X], values(image)[Matrix.MTRANS_X], 1f);
	}

	private static float[] values(TouchImageView image) {
		float[] values = new float[9];
		image.getImageMatrix().getValues(values);
		return values;
	}

	/**
	 * Down, one move straight to the end point, and up, 10 ms apart, with one pointer.
	 */
	private static void drag(View view, float x0, float y0, float x1, float y1) {
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, x1, y1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	/** One or two fingers on a line at y 200, at the given x positions. */
	private static MotionEvent event(long down, int action, float... xs) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
		for (int i = 0; i < xs.length; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xs[i];
			coords[i].y = 200;
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		// The pointer count comes from xs; meta and button state are 0, precision 1 and device 0.
		return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, xs.length, properties, coords,
				0, 0, 1, 1, 0, 0, 0, 0);
	}
}
