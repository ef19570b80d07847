/*
 * Static settings shared by every caller, plus three helpers: a resource decoder that saves
 * memory, a toast shortcut and a full-screen ad call. The fields are mutable statics, so a change
 * to one, such as a test setting count_show_full_ads, holds for the rest of the process.
 */
package com.mitador.brigdemine.config;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.google.ads.InterstitialAd;

/**
 * App-wide settings and helpers: where downloads are saved, the preference key of the downloaded
 * names, the full-screen ad counter and the test switch for raw error texts.
 */
public class Config {
	/** Folder under external storage that downloads are saved in. */
	public static String dir_file_download = "BrigdeMine";
	/** Prefix of each saved file name. */
	public static String name_file_download = "wallpaper_";
	/** Preference key of the comma list of downloaded names. */
	public static String key_of_file_downloaded = "file_downloaded";
	/** Pages built and refreshes since the last full-screen ad. */
	public static int count_show_full_ads = 0;
	/** Shows raw error and server texts. */
	public static boolean test = false;

	/**
	 * Decodes a resource at the largest power-of-two sample size that keeps it at least
	 * reqWidth x reqHeight.
	 */
	public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId,
			int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass only reads the dimensions into options and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);
		int inSampleSize = 1;
		// The size doubles while halving again still meets both limits. Example: a 2000 x 1000
		// resource asked for 300 x 300 stops at 2, since 4 would leave a height of 250.
		while (options.outHeight / (inSampleSize * 2) >= reqHeight
				&& options.outWidth / (inSampleSize * 2) >= reqWidth) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		// The flag must be cleared, or the second pass would also return no bitmap.
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}

	public static void showToast(String message, Context context, boolean longDuration) {
		Toast.makeText(context, message,
				longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	public static void showFull(Activity activity) {
		// A new ad object is built on every call.
		new InterstitialAd(activity, "full-screen-ad-unit").show();
	}
}
