/*
 * Pages through the downloaded images full screen and offers share and set-as-wallpaper actions
 * for the current page. The pager's list is rebuilt from the downloaded-files preference using the
 * same filter as the downloaded grid, and the position argument selects the starting page. Both
 * actions decode the current file into a Bitmap. Share writes a timestamped JPEG to the external
 * cache and sends it. show is true from onResume until onDestroy. onDestroy also hides layoutFull
 * and brings back the action bar.
 */
package com.mitador.brigdemine.view;

import android.app.Fragment;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.mitador.brigdemine.R;
import com.mitador.brigdemine.adapter.ImageDownloadAdapter;
import com.mitador.brigdemine.config.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ImageDownloadFragment extends Fragment {
	private ViewPager viewPager;
	private ImageDownloadAdapter adapter;

	/**
	 * Static, so other classes can see whether this fragment is showing.
	 */
	public static boolean show = false;
	
	public ImageDownloadFragment() {
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_full, container, false);

		return rootView;
	}

	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.main, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		switch (item.getItemId()) {
		case  R.id.menuShare:
			try {
				// Gets the file path the adapter holds for the page on screen.
				String filePath = adapter.getNameCurrentImage(viewPager
						.getCurrentItem());
				File f = new File(filePath);
				InputStream ims;

				ims = new FileInputStream(f);
				Bitmap bitmap = BitmapFactory.decodeStream(ims);
				// Closed once decoded, so no later failure leaves it open.
				ims.close();

				Time time = new Time();
				time.setToNow();

				File cache = getActivity()
						.getExternalCacheDir();
				// Deletes any .jpg files in the external cache before writing the new one, so
				// earlier shared copies do not pile up.
				for (int i = 0; i < cache.listFiles().length; i++) {
					if (cache.listFiles()[i].getName().endsWith(".jpg")) {
						cache.listFiles()[i].delete();
					}
				}

				// The timestamp in milliseconds gives each shared file a new name.
				File sharefile = new File(cache, "minecraft-hd-share-"
						+ Long.toString(time.toMillis(false)) + ".jpg");
				try {
					FileOutputStream out = new FileOutputStream(sharefile);
					try {
						// Quality 100 is JPEG's highest. The finally block closes the stream even
						// if compressing or flushing fails.
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
						out.flush();
					} finally {
						out.close();
					}

					Intent share = new Intent(Intent.ACTION_SEND);
					share.setType("image/*");
					// Shares the cached copy as a file: URI, not the original download.
					share.putExtra(Intent.EXTRA_STREAM,
							Uri.parse("file://" + sharefile));
					try {
						// A chooser failure is swallowed, and the success event below is still
						// sent.
						startActivity(Intent.createChooser(share, "Share photo"));
					} catch (Exception e) {
					}
					MainTabActivity.mTracker.sendEvent("Event", "Image View",
							"Share image success", 1L);
				} catch (IOException e) {
					Toast.makeText(getActivity(),
							"" + e.getMessage(), Toast.LENGTH_SHORT).show();
					MainTabActivity.mTracker.sendEvent("Event", "Image View",
							"Share image error", 1L);
				}


			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(getActivity(),
						"" + e.getMessage(), Toast.LENGTH_SHORT).show();
			}
			break;
			
		case R.id.menuWallpaper:
			try {
				String filePath = adapter.getNameCurrentImage(viewPager
						.getCurrentItem());
				File f = new File(filePath);
				InputStream ims;

				ims = new FileInputStream(f);
				Bitmap bitmap = BitmapFactory.decodeStream(ims);
				// Closed once decoded, so no later failure leaves it open.
				ims.close();
				try {
					WallpaperManager myWallpaperManager = WallpaperManager
							.getInstance(getActivity());
					myWallpaperManager.setWallpaperOffsetSteps(1, 1);
					myWallpaperManager.setBitmap(bitmap);

					Toast.makeText(getActivity(),
							getString(R.string.success_set_wallpaper),
							Toast.LENGTH_SHORT).show();
					// Sent only when setBitmap completes without an IOException.
					MainTabActivity.mTracker.sendEvent("Event", "Image View",
							"Set wallpaper success", 1L);
					
				} catch (IOException e1) {
					e1.printStackTrace();
					MainTabActivity.mTracker.sendEvent("Event", "Image View",
							"Set wallpaper error", 1L);
					Toast.makeText(getActivity(),
							getString(R.string.error_cannot_set_wallpaper),
							Toast.LENGTH_SHORT).show();
				}


			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(getActivity(),
						"" + e.getMessage(), Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Without this, the share and wallpaper items would not be added to the action bar.
		setHasOptionsMenu(true);
		
		// Force the AsyncTask class to load here
		try {
			// Any failure is ignored, so setup continues either way.
			Class.forName("android.os.AsyncTask");
		} catch (Throwable ignore) {
		}

		 viewPager = (ViewPager) getActivity()
				.findViewById(R.id.pagerFrament);

		// The caller must supply arguments. A missing "position" key gives 0, which opens the
		// first image.
		int position = getArguments().getInt("position");

		 // Filtered exactly like the downloaded grid, so a grid position points to the same name
		 // here.
		 String[] files_download = MainTabActivity.sharedpreferences
		 .getString(Config.key_of_file_downloaded, "").split(",");
		 ArrayList<String> imagePaths = new ArrayList<String>();
		 for(int i=0;i<files_download.length;i++){
			 if(files_download[i].length()>3){
				 imagePaths.add(files_download[i]);
			 }
		 }
		 
		adapter = new ImageDownloadAdapter(getActivity(), imagePaths);

		viewPager.setAdapter(adapter);

		viewPager.setCurrentItem(position);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onDestroy, which clears the flag.
		show = true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		show  = false;
		try{
			// Any exception from the lookup is printed, and the action bar is still shown
			// afterwards.
			getActivity().findViewById(R.id.layoutFull).setVisibility(View.INVISIBLE);
		}catch(Exception e){
			System.out.println("EXCEPTION "+e.getMessage());
		}
		
		getActivity().getActionBar().show();
	}

	
}
