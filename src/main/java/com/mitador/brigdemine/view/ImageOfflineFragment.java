/*
 * Shown in layoutFull while a bundled image is full screen. The pager in its layout is filled only
 * once the activity exists, starting at the tapped image. When back pops the fragment, onDestroy
 * undoes what the tap did: it hides the frame and shows the action bar again.
 */
package com.mitador.brigdemine.view;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mitador.brigdemine.R;
import com.mitador.brigdemine.adapter.ImageOfflineAdapter;

/**
 * Full-screen pager over the bundled images of AllFragment, opened at the "position" argument.
 */
public class ImageOfflineFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_full, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The pager is found through the activity, so the lookup has to wait until this view is
		// attached, which is why it happens here and not in onCreateView.
		ViewPager viewPager = (ViewPager) getActivity().findViewById(R.id.pagerFrament);
		viewPager.setAdapter(new ImageOfflineAdapter(getActivity(), AllFragment.imagePaths));
		// If the "position" key is missing, getInt returns 0 and the pager opens at the first
		// image.
		viewPager.setCurrentItem(getArguments().getInt("position"));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().findViewById(R.id.layoutFull).setVisibility(View.INVISIBLE);
		getActivity().getActionBar().show();
	}
}
