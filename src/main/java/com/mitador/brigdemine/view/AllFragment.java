/*
 * Shows 80 bundled raw images in a two-column grid. onCreateView only inflates the layout.
 * onActivityCreated then finds the grid, sizes it through InitilizeGridLayout and hands the image
 * ids and the column width to AllAdapter. The sizing has to run before the adapter is built,
 * because the adapter receives columnWidth when it is constructed and would otherwise get 0.
 */
package com.mitador.brigdemine.view;

import android.app.Fragment;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.mitador.brigdemine.R;
import com.mitador.brigdemine.adapter.AllAdapter;
import com.mitador.brigdemine.config.Utils;

public class AllFragment extends Fragment {

	/**
	 * Read by AllAdapter in this order, so the grid shows image1 first and image80 last.
	 */
	public static int[] imagePaths = new int[] {R.raw.image1,
R.raw.image2,
R.raw.image3,
R.raw.image4,
R.raw.image5,
R.raw.image6,
R.raw.image7,
R.raw.image8,
R.raw.image9,
R.raw.image10,
R.raw.image11,
R.raw.image12,
R.raw.image13,
R.raw.image14,
R.raw.image15,
R.raw.image16,
R.raw.image17,
R.raw.image18,
R.raw.image19,
R.raw.image20,
R.raw.image21,
R.raw.image22,
R.raw.image23,
R.raw.image24,
R.raw.image25,
R.raw.image26,
R.raw.image27,
R.raw.image28,
R.raw.image29,
R.raw.image30,
R.raw.image31,
R.raw.image32,
R.raw.image33,
R.raw.image34,
R.raw.image35,
R.raw.image36,
R.raw.image37,
R.raw.image38,
R.raw.image39,
R.raw.image40,
R.raw.image41,
R.raw.image42,
R.raw.image43,
R.raw.image44,
R.raw.image45,
R.raw.image46,
R.raw.image47,
R.raw.image48,
R.raw.image49,
R.raw.image50,
R.raw.image51,
R.raw.image52,
R.raw.image53,
R.raw.image54,
R.raw.image55,
R.raw.image56,
R.raw.image57,
R.raw.image58,
R.raw.image59,
R.raw.image60,
R.raw.image61,
R.raw.image62,
R.raw.image63,
R.raw.image64,
R.raw.image65,
R.raw.image66,
R.raw.image67,
R.raw.image68,
R.raw.image69,
R.raw.image70,
R.raw.image71,
R.raw.image72,
R.raw.image73,
R.raw.image74,
R.raw.image75,
R.raw.image76,
R.raw.image77,
R.raw.image78,
R.raw.image79,
R.raw.image80

	};	
	

	private Utils utils;
	private AllAdapter adapter;
	private GridView gridView;
	/**
	 * Set by InitilizeGridLayout and only meaningful after it runs.
	 */
	private int columnWidth;

	public AllFragment() {
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_grid, container,
				false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		 // Looked up through the activity rather than rootView, so it depends on the fragment's
		 // layout already being attached, which it is by onActivityCreated.
		 gridView = (GridView) getActivity().findViewById(R.id.gridViewFragment);
		
		// *** Initilize each variable when create view
		 utils = new Utils(getActivity());
		 InitilizeGridLayout();

		adapter = new AllAdapter(getActivity(), imagePaths,
				columnWidth);
		gridView.setAdapter(adapter);

	}

	private void InitilizeGridLayout() {
		float padding = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 10.0F,
				getResources().getDisplayMetrics());


		// The three paddings are the left edge, the right edge and the gap between the two
		// columns. For example, with 10dp at density 2.0, padding is 20px, and a 720px-wide screen
		// gives (720 - 60) / 2 = 330px per column.
		columnWidth = (int) ((utils.getScreenWidth() - (3.0F * padding)) / 2.0F);

		gridView.setNumColumns(2);
		gridView.setColumnWidth(columnWidth);
		// NO_STRETCH keeps the columns at exactly columnWidth, so the padding and spacing below
		// add up to the screen width.
		gridView.setStretchMode(GridView.NO_STRETCH);
		gridView.setPadding((int) padding, (int) padding, (int) padding,
				(int) padding);
		gridView.setHorizontalSpacing((int) padding);
		gridView.setVerticalSpacing((int) padding);
	}
}
