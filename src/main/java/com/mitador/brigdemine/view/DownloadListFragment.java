/*
 * Lists downloadable files fetched as a JSON array with Volley and adds newer ones on swipe
 * refresh. getJsonArrayRequest keeps every usable entry in arrDownloadItem and lists up to
 * file_start not-yet-downloaded ones in arrDownloadItemListview. getNewImage later reveals up to
 * ten more, resuming after current_position_item_not_download. Names already downloaded come from
 * a comma-separated shared preference and are skipped without regard to case. The adapter wraps
 * arrDownloadItemListview itself, so any change to that list needs notifyDataSetChanged.
 */
package com.mitador.brigdemine.view;

import android.app.ListFragment;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.mitador.brigdemine.R;
import com.mitador.brigdemine.adapter.DownloadListAdapter;
import com.mitador.brigdemine.config.Config;
import com.mitador.brigdemine.model.DownloadItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadListFragment extends ListFragment {
	private ProgressDialog pDialog;
	private SwipeRefreshLayout swipeView;
	public DownloadListFragment() {
		
	}

	RelativeLayout reloadLayout;
	/**
	 * The most entries the first fetch puts in the visible list.
	 */
	int file_start = 10;
	String url_json = "http://files.example/filemanager/get_file_list.php?tab=stadium";
	String tag_json = "json_request";
	DownloadListAdapter adapter;
	/**
	 * Index in arrDownloadItem of the last entry added to the visible list, where getNewImage
	 * resumes.
	 */
	int current_position_item_not_download = 0;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		MainTabActivity.mTracker.sendView("Download Tab");
		
		pDialog = new ProgressDialog(getActivity());
		pDialog.setMessage("Loading...");
		pDialog.setCancelable(false);

		View rootView = inflater.inflate(R.layout.listview_fragment, container,
				false);
		
		
		swipeView = (SwipeRefreshLayout) rootView.findViewById(R.id.container);
		swipeView.setColorSchemeColors(Color.GREEN,Color.CYAN,Color.BLUE,Color.MAGENTA);
		
		swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				 // The refresh work runs 5000 ms after the swipe, and the spinner keeps showing
				 // until then.
				 new Handler().postDelayed(new Runnable(){
			            @Override
			            public void run() {
			            	// Once the shared counter reaches 12, it is reset and a full-screen ad
			            	// is shown. After that, every 12th refresh shows another: the counter
			            	// is 1 on the next refresh and 12 on the twelfth.
			            	if(Config.count_show_full_ads>=12){
								Config.count_show_full_ads=0;
								Config.showFull(getActivity());
							}
							Config.count_show_full_ads++;	
							MainTabActivity.mTracker.sendEvent("Event", "Download",
									"Refresh new image", 1L);

			               
							// Once any entries are held, a refresh only reveals more of them. It
							// fetches again only when nothing has loaded yet.
							if(arrDownloadItem.size()>0){
			                	getNewImage();
			                }else{
			                	getJsonArrayRequest();
			                }
			                // To disable swipe refreshing animation.
							swipeView.setRefreshing(false);
			            }
			        }, 5000);

				
			}
		});
		reloadLayout = (RelativeLayout) rootView
				.findViewById(R.id.reload_layout);
		// Stays hidden until a fetch fails, and is hidden again by a successful answer.
		reloadLayout.setVisibility(View.INVISIBLE);

		ImageButton btnReload = (ImageButton) rootView
				.findViewById(R.id.btnReload);
		btnReload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showProgressDialog();
				getJsonArrayRequest();
			}
		});

		 // Starts the first fetch as soon as the view is built. A later fetch happens only through
		 // the reload button or a refresh that finds no entries.
		 getJsonArrayRequest();
		setHasOptionsMenu(true);
		return rootView;

	}

	@Override
	public void onResume() {
		super.onResume();

		

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A list request still running would answer a fragment that has left its activity.
		AppController.getInstance().getRequestQueue().cancelAll(tag_json);
		pDialog.dismiss();
	}

	/**
	 * Every entry from the response whose name has at least four characters, in response order.
	 */
	ArrayList<DownloadItem> arrDownloadItem = new ArrayList<DownloadItem>();
	/**
	 * The entries shown, newest at index 0; the adapter holds this same list object.
	 */
	ArrayList<DownloadItem> arrDownloadItemListview = new ArrayList<DownloadItem>();

	public void getJsonArrayRequest() {
		// Skips the request once more than one entry is listed, so reload only refetches when the
		// list is empty or has a single entry.
		if(arrDownloadItemListview.size()>1)return;
		// Showing progress dialog before making http request
		showProgressDialog();
		JsonArrayRequest req = new JsonArrayRequest(url_json,
				new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray response) {
						Log.d(tag_json, response.toString());
						
						hideProgressDialog();
						int count = 0;
						try {
							for (int i = 0; i < response.length(); i++) {
								
								// An empty preference splits into a single empty string, which
								// never matches a name, because names shorter than four characters
								// are skipped.
								String[] files_download = MainTabActivity.sharedpreferences.getString(Config.key_of_file_downloaded, "").split(",");
								
								// Short names are left out of both lists.
								if(response.getJSONObject(i).getString("name").length()<4) continue;
								// The id is count, which only rises when an entry is listed, so
								// several stored entries can share an id.
								arrDownloadItem.add(new DownloadItem(count, response
										.getJSONObject(i).getString("name"),
										response.getJSONObject(i).getString(
												"size"), response
												.getJSONObject(i).getString(
														"download")));
								// Stops listing once file_start entries are shown. Later entries
								// are still stored for getNewImage.
								if (count < file_start) {
									
									// Check if file has been downloaded before add to list view download
									boolean check_downloaded = false;
									for(int j=0;j<files_download.length;j++){
										if(response.getJSONObject(i).getString("name").equalsIgnoreCase(files_download[j])){
											check_downloaded = true;
											System.out.println("-----------FILE DOWNLOADED------------"+files_download[j]);
											break;
										}
									}
									
									if(check_downloaded==false){
										// Inserting at 0 shows the entries in reverse response
										// order, with the last one listed on top.
										arrDownloadItemListview.add(0,new DownloadItem(count, ""
												+ response.getJSONObject(i)
														.getString("name"), response
												.getJSONObject(i).getString(
														"size"), response
												.getJSONObject(i).getString(
														"download")));
										System.out.println("FIle "+count+" name "+response.getJSONObject(i).getString("name")+" size "+
									response.getJSONObject(i).getString(
											"size"));
										
										// reference to current position except downloaded item
										current_position_item_not_download = arrDownloadItem.size()-1;
										count++;
									}
									
									
								}
							}
							Config.showToast("Swipe down to refresh", getActivity(), true);
							reloadLayout.setVisibility(View.INVISIBLE);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Set also when an entry fails to parse, so the entries read before it are
						// listed and a swipe refresh has an adapter. The adapter wraps the same list
						// object that getNewImage later changes, so notifyDataSetChanged is enough
						// there.
						adapter = new DownloadListAdapter(getActivity(),
								R.layout.item_image_download,
								arrDownloadItemListview);
						setListAdapter(adapter);

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyLog.d(tag_json, "Error: " + error.getMessage());
						if (Config.test)
							Toast.makeText(getActivity(),
									"Error: " + error.getMessage(),
									Toast.LENGTH_LONG).show();
						else
							Toast.makeText(getActivity(),
									"Error. Please check your net work!",
									Toast.LENGTH_LONG).show();
						hideProgressDialog();
						// Offers the reload button, which shows the dialog and fetches again.
						reloadLayout.setVisibility(View.VISIBLE);
					}
				});

		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(req, tag_json);
		
	}

	
	/**
	 * Sends a GET for a JSON object to the same URL and tag. A success only logs the raw response
	 * and toasts it.
	 */
	public void getJsonObjRequest() {

		// Showing progress dialog before making http request
		showProgressDialog();

		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
				url_json, null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.d(tag_json, response.toString());
						Toast.makeText(getActivity(),
								"Success: " + response.toString(),
								Toast.LENGTH_LONG).show();
						hideProgressDialog();

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyLog.d(tag_json, "Error: " + error.getMessage());
						Toast.makeText(getActivity(),
								"Error: " + error.getMessage(),
								Toast.LENGTH_LONG).show();
						hideProgressDialog();

					}
				}) {

			/**
			 * Passing some request headers
			 * */
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// Volley sends these headers with the request.
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Content-Type", "application/json");
				return headers;
			}

			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				// Fixed sample values, returned for Volley to use as request parameters.
				params.put("name", "SampleUser");
				params.put("email", "sample.user@mail.example");
				params.put("pass", "PASSWORD_PLACEHOLDER");

				return params;
			}

		};

		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json);
	}

	private void showProgressDialog() {
		// Checked so the same dialog is never shown twice.
		if (!pDialog.isShowing())
			pDialog.show();
	}

	private void hideProgressDialog() {
		// hide keeps the dialog for reuse; onDestroy is where it is dismissed.
		if (pDialog.isShowing())
			pDialog.hide();
	}
	
	/**
	 * Scans arrDownloadItem after the last listed index and puts up to ten not-yet-downloaded
	 * entries on top of the list, moving the index to each one added. Downloaded entries after the
	 * last addition are scanned again on the next refresh. When nothing remains, the list is left
	 * as it is.
	 */
	private void getNewImage(){
		String[] files_download = MainTabActivity.sharedpreferences.getString(Config.key_of_file_downloaded, "").split(",");
		
		swipeView.setRefreshing(false);
		
		int count = 0;
		
		// Example: with the index at 10 and 30 stored entries, it looks at 11 onwards and stops
		// after ten additions or at index 29.
		for(int i = current_position_item_not_download+1; i< arrDownloadItem.size() && count<10;i++){
			
			
			boolean check_downloaded = false;
			for(int j=0;j<files_download.length;j++){
				if(arrDownloadItem.get(i).name.equalsIgnoreCase(files_download[j])){
					check_downloaded = true;
					System.out.println("-----------FILE DOWNLOADED------------"+files_download[j]);
					break;
				}
			}
			
			if(check_downloaded==false){
				current_position_item_not_download = i;
				// Adds the same object held in arrDownloadItem, not a copy.
				arrDownloadItemListview.add(0,arrDownloadItem.get(i));
				System.out.println("-----------FILE GOOD------------"+arrDownloadItem.get(i).name);
				count++;
			}
		}
		// Relies on the adapter created by the first answered fetch.
		adapter.notifyDataSetChanged();
		hideProgressDialog();
	}
	
	
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.all_menu, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		switch (item.getItemId()) {
		
		case  R.id.menuRateAll:
			// Opens the app's store page through a market: URI. If no activity handles it, the
			// exception is swallowed and nothing happens.
			Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.example.galleryapp"));
			try {
				startActivity(viewIntent);
			} catch (ActivityNotFoundException e) {
			}
			break;
		case R.id.menuShareAll:
			try {
		        // Shares plain text with the store link through a chooser, and any failure is
		        // ignored.
		        Intent i = new Intent(Intent.ACTION_SEND);
		        i.setType("text/plain");
		        i.putExtra(Intent.EXTRA_SUBJECT, "Castle Minecraft Ideas");
		        String sAux = "\nLet me recommend you this application.\n\n";
		        sAux = sAux + "Download here: " + "https://play.google.com/store/apps/details?id=com.example.galleryapp" + " \n\n";
		        i.putExtra(Intent.EXTRA_TEXT, sAux);
		        startActivity(Intent.createChooser(i, "choose one"));
		    } catch(Exception e) {
		    }
			break;
		
		default:
			break;
		}

		// Both handled cases still fall through to the superclass, so its result is what this
		// returns.
		return super.onOptionsItemSelected(item);
	}

}
