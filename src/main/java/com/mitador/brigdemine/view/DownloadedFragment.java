/*
 * Shows the downloaded images in the same two-column grid as the bundled gallery. The names come
 * from the comma-separated downloaded-files preference. Entries of three characters or fewer are
 * dropped, so an empty preference gives an empty grid. When nothing is downloaded, a hint and a
 * button are revealed, and the button switches the action bar to the third tab.
 */
package com.mitador.brigdemine.view;

import android.app.Fragment;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mitador.brigdemine.R;
import com.mitador.brigdemine.adapter.DownloadedAdapter;
import com.mitador.brigdemine.config.Config;
import com.mitador.brigdemine.config.Utils;

import java.util.ArrayList;

public class DownloadedFragment extends Fragment {

	private Utils utils;
	private DownloadedAdapter adapter;
	private GridView gridView;
	private int columnWidth;
	/**
	 * Static and replaced on every onActivityCreated, so it holds the names from the last time any
	 * instance was set up.
	 */
	public static ArrayList<String> imagePaths = new ArrayList<String>();

	
	public DownloadedFragment() {
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_grid, container, false);

		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		 gridView = (GridView) getActivity().findViewById(R.id.gridViewFragment);
		
		// *** Initilize each variable when create view
		 utils = new Utils(getActivity());
		 InitilizeGridLayout();
		 String[] files_download = MainTabActivity.sharedpreferences.getString(Config.key_of_file_downloaded, "").split(",");
		 // A new list is assigned rather than the old one cleared, so an adapter built earlier
		 // keeps the names it was given.
		 imagePaths = new ArrayList<String>();
		 for(int i=0;i<files_download.length;i++){
			 // Drops the empty string that an empty preference splits into.
			 if(files_download[i].length()>3){
				 imagePaths.add(files_download[i]);
				 
			 }
		 }
		
		adapter = new DownloadedAdapter(getActivity(), imagePaths,
				columnWidth);
		gridView.setAdapter(adapter);
		// The hint and button are only made visible here and are never hidden again in this class.
		if(imagePaths.size()<1){
			ImageButton bt = (ImageButton)getActivity().findViewById(R.id.btnGoToDownload);
			TextView txt = (TextView)getActivity().findViewById(R.id.txtTapdownload);
			txt.setVisibility(View.VISIBLE);
			bt.setVisibility(View.VISIBLE);
			bt.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Tab index 2 is the third tab.
					getActivity().getActionBar().selectTab(getActivity().getActionBar().getTabAt(2));
				}
			});
		}
	}
	


	private void InitilizeGridLayout() {
		float padding = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 10.0F,
				getResources().getDisplayMetrics());


		// Same sizing as the bundled grid: screen width minus three paddings, split between two
		// columns.
		columnWidth = (int) ((utils.getScreenWidth() - (3.0F * padding)) / 2.0F);

		gridView.setNumColumns(2);
		gridView.setColumnWidth(columnWidth);
		gridView.setStretchMode(GridView.NO_STRETCH);
		gridView.setPadding((int) padding, (int) padding, (int) padding,
				(int) padding);
		gridView.setHorizontalSpacing((int) padding);
		gridView.setVerticalSpacing((int) padding);
	}
}
