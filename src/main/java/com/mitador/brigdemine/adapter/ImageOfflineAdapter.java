/*
 * Pager adapter for bundled drawable resource ids. Each page inflates layout_fullscreen_image and
 * decodes its resource into a TouchImageView through Config.decodeSampledBitmapFromResource.
 * Creating pages advances the ad counter shared with ImageDownloadAdapter.
 */
package com.mitador.brigdemine.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mitador.brigdemine.R;
import com.mitador.brigdemine.config.Config;
import com.mitador.brigdemine.model.TouchImageView;

public class ImageOfflineAdapter extends PagerAdapter {
	private Activity _activity;
	private int[] _imagePaths;
	private LayoutInflater inflater;

	// constructor
	public ImageOfflineAdapter(Activity activity, int[] imagePaths) {
		this._activity = activity;
		this._imagePaths = imagePaths;
	}

	@Override
	public int getCount() {
		return this._imagePaths.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		System.out.println("--------ADD-------"+position);
		inflater = (LayoutInflater) _activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View viewLayout = inflater.inflate(R.layout.layout_fullscreen_image,
				container, false);

		TouchImageView nextImage = (TouchImageView) viewLayout
				.findViewById(R.id.imgDisplay);
		
		
		try{
			// The requested size is 1024 by 640; any decoding exception is swallowed, and the page
			// is still added and returned.
			nextImage.setImageBitmap(Config.decodeSampledBitmapFromResource(
					_activity.getResources(), _imagePaths[position], 1024, 640));
		}catch (Exception e) {
		}
		

		container.addView(viewLayout);
		
		// The counter is shared with ImageDownloadAdapter, so it counts pages across both pagers
		// and a full ad shows every 12 pages.
		if (Config.count_show_full_ads >= 12) {
			Config.count_show_full_ads = 0;
			Config.showFull(_activity);
		}
		Config.count_show_full_ads++;

		return viewLayout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the same view that instantiateItem returned as the page key.
		container.removeView((View) object);
		System.out.println("--------REMOVE-------"+position);

	}

}
