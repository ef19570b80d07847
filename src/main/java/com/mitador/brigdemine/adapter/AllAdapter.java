/*
 * Grid adapter over an array of drawable resource ids. Each cell is a square ImageView decoded
 * through Config.decodeSampledBitmapFromResource. Clicking a cell opens an ImageOfflineFragment
 * for that position inside the activity's layoutFull frame, hides the action bar and shows the
 * frame. The frame is looked up once, in the constructor, and the click handler uses that lookup
 * later.
 */
package com.mitador.brigdemine.adapter;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mitador.brigdemine.R;
import com.mitador.brigdemine.config.Config;
import com.mitador.brigdemine.view.ImageOfflineFragment;

public class AllAdapter extends BaseAdapter {
	private Activity _activity;
    public int[] _filePaths;
     private int imageWidth;
    FrameLayout frameLayout;
 
	public AllAdapter(Activity activity, int[] filePaths, int imageWidth) {
		this._activity = activity;
		this._filePaths = filePaths;
		this.imageWidth = imageWidth;
		// Looked up once here, so the activity must already have its content view set; if
		// layoutFull isn't in it, this is null and the first click fails.
		frameLayout =(FrameLayout) activity.findViewById(R.id.layoutFull);
	}
 
	@Override
	public int getCount() {
		return this._filePaths.length;
	}
 
	@Override
	public Object getItem(int position) {
		return this._filePaths[position];
	}
 
	@Override
	public long getItemId(int position) {
		return position;
	}
 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
 
		ImageView imageView;
		// A recycled cell is reused as it is; scale type, size, bitmap and listener are all set
		// again below, so nothing from its old item remains.
		if (convertView == null) {
			
			imageView = new ImageView(_activity);
		} else {

			imageView = (ImageView) convertView;
		}
 	
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);	
		// Width and height are both imageWidth, so every cell is square, and CENTER_CROP fills
		// that square.
		imageView.setLayoutParams(new AbsListView.LayoutParams(imageWidth, imageWidth));		
		imageView.setImageBitmap( Config.decodeSampledBitmapFromResource(this._activity.getResources(), this._filePaths[position], 100, 100));
		
		// A new listener on each bind carries the current position, so a recycled cell never opens
		// its old item.
		imageView.setOnClickListener(new OnImageClickListener(position));
		return imageView;
	}
 
	class OnImageClickListener implements View.OnClickListener {

		int _postion;
 
	
		public OnImageClickListener(int position) {
			this._postion = position;
		}
 
		@Override
		public void onClick(View v) {
		
			Bundle bundle = new Bundle();
			// The fragment receives the clicked index in its arguments under the key "position".
			bundle.putInt("position", _postion);			
			Fragment fullview= new ImageOfflineFragment();
			fullview.setArguments(bundle);

			FragmentManager fragmentManager = _activity.getFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentTransaction.replace(R.id.layoutFull, fullview);
			// Putting the replace on the back stack lets Back remove the full view again.
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
		 
			_activity.getActionBar().hide();
			frameLayout.setVisibility(View.VISIBLE);

		}
 
 
	}
}
