/*
 * Pager adapter over file names of downloaded images. Each page inflates layout_fullscreen_image
 * and decodes the file from the external download folder at reduced size into a TouchImageView.
 * getNameCurrentImage builds the same path for a given position. Every page created advances
 * Config.count_show_full_ads, which is shared with ImageOfflineAdapter.
 */
package com.mitador.brigdemine.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mitador.brigdemine.R;
import com.mitador.brigdemine.config.Config;
import com.mitador.brigdemine.model.TouchImageView;

import java.util.ArrayList;

public class ImageDownloadAdapter extends PagerAdapter {
	private Activity _activity;
	private ArrayList<String> _imagePaths;
	private LayoutInflater inflater;
	
	// constructor
	public ImageDownloadAdapter(Activity activity,
			ArrayList<String> imagePaths) {
		this._activity = activity;
		this._imagePaths = imagePaths;
	}

	@Override
	public int getCount() {
		return this._imagePaths.size();
	}

	/**
	 * Same path as instantiateItem and as the mounted-storage path used by DownloadListAdapter.
	 */
	public String getNameCurrentImage(int position) {
		String root = android.os.Environment.getExternalStorageDirectory()
				.toString();
		return root + "/" + Config.dir_file_download+"/"+Config.name_file_download+ this._imagePaths.get(position);
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		inflater = (LayoutInflater) _activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View viewLayout = inflater.inflate(R.layout.layout_fullscreen_image,
				container, false);

		TouchImageView nextImage = (TouchImageView) viewLayout.findViewById(R.id.imgDisplay);
		 BitmapFactory.Options options = new BitmapFactory.Options();
	        // An inSampleSize of 2 decodes at half the width and half the height, a quarter of the
	        // pixels.
	        options.inSampleSize = 2;
		String root = Environment.getExternalStorageDirectory()
				.toString();
		String path_image = root + "/" + Config.dir_file_download+"/"+Config.name_file_download+ this._imagePaths.get(position);
		// decodeFile returns null when the file is missing or cannot be decoded, and that null is
		// passed on as is.
		Bitmap bitmap =  BitmapFactory.decodeFile(path_image, options);
		nextImage.setImageBitmap(bitmap);

		container.addView(viewLayout);

		// After a reset the count is 1, and a full ad shows when it reaches 12 again, so one ad
		// appears every 12 pages created.
		if (Config.count_show_full_ads >= 12) {
			Config.count_show_full_ads = 0;
			Config.showFull(_activity);
		}
		Config.count_show_full_ads++;
		return viewLayout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the view returned by instantiateItem; isViewFromObject matches by identity, so
		// page and key are the same object.
		container.removeView((View) object);

	}

}
