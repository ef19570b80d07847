/*
 * Wraps an activity to read its display's width in pixels.
 */
package com.mitador.brigdemine.config;

import android.app.Activity;
import android.graphics.Point;

public class Utils {
	private Activity _activity;

	public Utils(Activity activity) {
		this._activity = activity;
	}

	/** Width of the display in pixels. */
	public int getScreenWidth() {
		Point size = new Point();
		// getSize fills the point in place, and the width follows the current orientation.
		_activity.getWindowManager().getDefaultDisplay().getSize(size);
		return size.x;
	}
}
