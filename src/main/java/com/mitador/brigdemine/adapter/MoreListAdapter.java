/*
 * List adapter that shows DownloadItems in rows laid out like those of DownloadListAdapter. Each
 * row has size and download-count texts tagged with the item id, a Volley-loaded thumbnail from
 * the upload/small path and a progress bar set from per_download. The download button is hidden
 * when the item name is a key in MainTabActivity.sharedpreferences.
 */
package com.mitador.brigdemine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.mitador.brigdemine.R;
import com.mitador.brigdemine.model.DownloadItem;
import com.mitador.brigdemine.view.AppController;
import com.mitador.brigdemine.view.MainTabActivity;

import java.util.ArrayList;

public class MoreListAdapter extends ArrayAdapter<DownloadItem> {
	private String link = "http://files-host.example/filemanager/";
	ArrayList<DownloadItem> data = null;

	int layoutResourceId;

	private LayoutInflater mInflater;

	public MoreListAdapter(Context context, int textViewResourceId,
			ArrayList<DownloadItem> objects) {
		super(context, textViewResourceId, objects);

		layoutResourceId = textViewResourceId;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Shares the list given to super, so get(position) matches ArrayAdapter's items.
		this.data = objects;


	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		// A recycled row is reused; texts, thumbnail, progress and button visibility are set again
		// below for the new item.
		if (convertView == null) {
			view = mInflater.inflate(layoutResourceId, parent, false);
		} else {
			view = convertView;
		}

		DownloadItem objectItem = data.get(position);

		TextView txtMore = (TextView) view.findViewById(R.id.txtMore);
		// The size is shown as stored, with "kb" appended.
		txtMore.setText("Size: " + objectItem.size + "kb");
		txtMore.setTag(objectItem.id);
		
		TextView txtDowload = (TextView) view.findViewById(R.id.txtDownload);
		txtDowload.setText("Download: " + objectItem.download);
		txtDowload.setTag(objectItem.id);

		NetworkImageView networkImageView = (NetworkImageView) view.findViewById(R.id.imgItem);
		
		
		downloadSmallImageRequest(networkImageView, objectItem);

		final ProgressBar bar  = (ProgressBar)view.findViewById(R.id.progressBar1);
		bar.setProgress(objectItem.per_download);

		
		final ImageButton btnDown = (ImageButton) view.findViewById(R.id.btnDown);
		btnDown.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {						
					
				}
		
		});
		
		// DownloadListAdapter writes the item name as a preference key after a successful
		// download, so those items show no button here either.
		if(MainTabActivity.sharedpreferences.contains(objectItem.name)){
			btnDown.setVisibility(View.INVISIBLE);
				
		}else{
			btnDown.setVisibility(View.VISIBLE);
			
		}
		return view;
	}


	private void downloadSmallImageRequest(NetworkImageView networkImageView,
			DownloadItem objectItem) {
		// Thumbnails come from upload/small, not the stadium/small path that DownloadListAdapter
		// uses.
		String full_link = link + "upload/small/"+objectItem.name;

		ImageLoader imageLoader = AppController.getInstance().getImageLoader();
		networkImageView.setImageUrl(full_link, imageLoader);
		networkImageView.setDefaultImageResId(R.drawable.icon);
		

	}



	/**
	 * False for every row, so the rows themselves take no clicks.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}
	

}
