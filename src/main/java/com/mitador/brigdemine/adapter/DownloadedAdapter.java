/*
 * Backs a grid of square cells, imageWidth on a side, each showing one name's saved file decoded
 * at a quarter of its size and cropped to fill the cell. The path for each position comes from an
 * ImageDownloadAdapter built over the same list, so a cell and the pager page at that position
 * read the same file. A tap puts ImageDownloadFragment into layoutFull on the back stack, hides
 * the action bar and shows the frame, so back pops the pager.
 */
package com.mitador.brigdemine.adapter;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.mitador.brigdemine.R;
import com.mitador.brigdemine.view.ImageDownloadFragment;

import java.util.ArrayList;

/**
 * Grid of downloaded file names, each cell decoded from its saved file. Tapping a cell opens the
 * full-screen download pager at that position, as AllAdapter does for the bundled images.
 */
public class DownloadedAdapter extends BaseAdapter {
	private Activity _activity;
	private ArrayList<String> _filePaths;
	/**
	 * Side of each square cell in pixels, used for both width and height.
	 */
	private int imageWidth;
	/** Gives the saved file of each name, the same path the full-screen pager reads. */
	private ImageDownloadAdapter files;

	public DownloadedAdapter(Activity activity, ArrayList<String> filePaths, int imageWidth) {
		this._activity = activity;
		this._filePaths = filePaths;
		this.imageWidth = imageWidth;
		this.files = new ImageDownloadAdapter(activity, filePaths);
	}

	@Override
	public int getCount() {
		return _filePaths.size();
	}

	@Override
	public Object getItem(int position) {
		return _filePaths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled view is cast to ImageView, so this grid must only ever be handed views made
		// here.
		ImageView imageView = convertView == null ? new ImageView(_activity) : (ImageView) convertView;
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Layout params are set again on every call, so a recycled cell always takes the current
		// size.
		imageView.setLayoutParams(new AbsListView.LayoutParams(imageWidth, imageWidth));
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A sample size of 4 keeps every fourth pixel each way: a 1080 x 1920 file decodes to 270
		// x 480, a sixteenth of the memory.
		options.inSampleSize = 4;
		imageView.setImageBitmap(BitmapFactory.decodeFile(files.getNameCurrentImage(position), options));
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// The position travels as a fragment argument rather than a field, so the platform
				// keeps it if the fragment is recreated.
				bundle.putInt("position", position);
				Fragment fullview = new ImageDownloadFragment();
				fullview.setArguments(bundle);
				_activity.getFragmentManager().beginTransaction()
						.replace(R.id.layoutFull, fullview).addToBackStack(null).commit();
				_activity.getActionBar().hide();
				_activity.findViewById(R.id.layoutFull).setVisibility(View.VISIBLE);
			}
		});
		return imageView;
	}
}
