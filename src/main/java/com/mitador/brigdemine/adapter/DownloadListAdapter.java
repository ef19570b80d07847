/*
 * List adapter for downloadable images. Each row shows an item's size and download count, a
 * thumbnail loaded by Volley from the small-image path, a progress bar and a download button. The
 * button starts a DownloadFileFromURL task on the thread pool. The task streams the large image
 * into the download folder and publishes a percentage to the item and the row. On success it
 * records the item name in MainTabActivity.sharedpreferences and sends a GET to
 * put_new_download.php. Row state lives in each DownloadItem, so recycled rows redraw from it, and
 * the bar's tag ties a row to its item.
 */
package com.mitador.brigdemine.adapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.mitador.brigdemine.R;
import com.mitador.brigdemine.config.Config;
import com.mitador.brigdemine.model.DownloadItem;
import com.mitador.brigdemine.view.AppController;
import com.mitador.brigdemine.view.MainTabActivity;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class DownloadListAdapter extends ArrayAdapter<DownloadItem> {
	private String link = "http://files-host.example/filemanager/";
	/**
	 * Static, so one flag is shared by every running download task. When it is set, each copy loop
	 * stops after its current chunk. Volatile, so the tasks' pool threads see it once it is set.
	 */
	public static volatile boolean stopDownload = false;
	/**
	 * The same list that is passed to super, so get(position) returns the item ArrayAdapter holds
	 * at that position.
	 */
	ArrayList<DownloadItem> data = null;

	int layoutResourceId;

	private LayoutInflater mInflater;

	public DownloadListAdapter(Context context, int textViewResourceId,
			ArrayList<DownloadItem> objects) {
		super(context, textViewResourceId, objects);

		layoutResourceId = textViewResourceId;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.data = objects;
		// Creating an adapter clears the shared flag, so a stop set earlier does not end tasks
		// started from this adapter.
		stopDownload = false;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		if (convertView == null) {
			view = mInflater.inflate(layoutResourceId, parent, false);
		} else {
			view = convertView;
		}

		final DownloadItem objectItem = data.get(position);
		System.out.println("position " + position);
		TextView txtImage = (TextView) view.findViewById(R.id.txtSizeimage);
		// The size is shown as stored, with "kb" appended and no conversion.
		txtImage.setText("Size: " + objectItem.size + "kb");
		txtImage.setTag(objectItem.id);
		
		TextView txtDowload = (TextView) view.findViewById(R.id.txtDownload);
		txtDowload.setText("Download: " + objectItem.download);
		txtDowload.setTag(objectItem.id);

		NetworkImageView networkImageView = (NetworkImageView) view.findViewById(R.id.imgItem);
		
		
		downloadSmallImageRequest(networkImageView, objectItem);

		final ProgressBar bar  = (ProgressBar)view.findViewById(R.id.progressBar1);
		// Restored from the item because the row may be a recycled view that belonged to another
		// item.
		bar.setProgress(objectItem.per_download);
		// A running task draws on this row only while the row still shows its item.
		bar.setTag(objectItem);

		final ImageView imgOk = (ImageView) view.findViewById(R.id.imageView1);
		
		// The check mark is shown once per_download reaches 100, for example after a task
		// publishes 100 for its last chunk.
		if (objectItem.per_download >= 100) {
			imgOk.setVisibility(View.VISIBLE);
		} else {
			imgOk.setVisibility(View.INVISIBLE);
		}
		

		if (objectItem.downloading) {
			bar.setVisibility(View.VISIBLE);
		} else {
			bar.setVisibility(View.INVISIBLE);
		}

		
		final ImageButton btnDown = (ImageButton) view.findViewById(R.id.btnDown);
		btnDown.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {						
					MainTabActivity.mTracker.sendEvent("Event", "Download",
							"Download image", 1L);
					
						String url = link + "stadium/large/"+ objectItem.name;
						// Each click starts a new task holding this row's views; the task checks
						// the bar's tag before it draws on them.
						DownloadFileFromURL task = new DownloadFileFromURL(objectItem, bar,btnDown,imgOk);						
						StartAsyncTaskInParallel(task, url);					
				}
		
		});
		
		// onPostExecute writes the item name as a preference key on success, so downloaded items
		// show no button.
		if(MainTabActivity.sharedpreferences.contains(objectItem.name)){
			btnDown.setVisibility(View.INVISIBLE);
				
		}else{
			btnDown.setVisibility(View.VISIBLE);
			
		}
		return view;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void StartAsyncTaskInParallel(DownloadFileFromURL task, String url) {
		// From Honeycomb on, plain execute() runs tasks one after another, so the thread-pool
		// executor lets several downloads run at once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
			System.out.println("---- Mutil task ---- ");
		}
		else
		{
			System.out.println("---- Single task ---- ");
			task.execute(url);
		}
			
	}

	private void downloadSmallImageRequest(NetworkImageView networkImageView,
			DownloadItem objectItem) {
		// Thumbnails come from stadium/small, while clicks download from stadium/large;
		// R.drawable.icon is the default image.
		String full_link = link + "stadium/small/"+objectItem.name;
	

		ImageLoader imageLoader = AppController.getInstance().getImageLoader();
		networkImageView.setImageUrl(full_link, imageLoader);
		networkImageView.setDefaultImageResId(R.drawable.icon);

	}

	class DownloadFileFromURL extends AsyncTask<String, String, String> {
		ProgressBar bar;
		DownloadItem item;
		ImageButton btnDown;
		ImageView imgOk;
		

		public DownloadFileFromURL(DownloadItem item, ProgressBar bar,ImageButton btnDown,ImageView imageOk) {
			this.bar = bar;
			this.item = item;
			this.btnDown =btnDown;
			this.imgOk =imageOk;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Set on the item so that a rebind of whichever row shows it keeps the bar visible.
			item.downloading = true;
			bar.setVisibility(View.VISIBLE);

		}

		@SuppressLint("SdCardPath")
		@Override
		protected String doInBackground(String... f_url) {

			int count;
			InputStream input = null;
			OutputStream output = null;
			try {
				URL url = new URL(f_url[0]);
				URLConnection conection = url.openConnection();
				// Asking for identity encoding keeps the server from compressing, so
				// getContentLength counts the same bytes that the loop reads.
				conection.setRequestProperty("Accept-Encoding", "identity");
				conection.connect();
				// getting file length
				int lenghtOfFile = conection.getContentLength();

				// input stream to read file - with 8k buffer
				input = new BufferedInputStream(url.openStream(),
						8192);
				
				String path_save = "" ;
				File baseDir;
				// Target is Config.dir_file_download under external storage when mounted, else
				// /sdcard/; the file name is Config.name_file_download followed by item.name.
				Boolean isSDPresent = android.os.Environment
						.getExternalStorageState().equals(
								android.os.Environment.MEDIA_MOUNTED);

				if(isSDPresent){
					String root = Environment.getExternalStorageDirectory()
							.toString();

					File myDir = new File(root + "/"
							+ Config.dir_file_download);
					myDir.mkdirs();
					baseDir = myDir;
					 path_save =		 myDir.getAbsolutePath() +"/"+ Config.name_file_download+ item.name;

				}else{
					baseDir = new File("/sdcard/");
					 path_save =	"/sdcard/" + Config.name_file_download + item.name;
				}
				
				// The canonical-path check throws when item.name resolves outside baseDir, for
				// example through "../"; the catch then ends in a null result.
				ensureInsideFolder(baseDir, path_save);
				// Stored before writing so that the success toast can show where the file went.
				item.path_save =path_save;
				output = new FileOutputStream(path_save);

				byte data[] = new byte[1024];
				long total = 0;
				
				// total is a long, so total * 100 cannot overflow; for example 102400 of 204800
				// bytes gives 102400 * 100 / 204800 = 50 percent.
				while ((count = input.read(data)) != -1) {
					total += count;
					// publishing the progress....
					// After this onProgressUpdate will be called
					// With no length given (-1 or 0), no percentage is published.
					if (lenghtOfFile > 0)
						publishProgress("" + (int) ((total * 100) / lenghtOfFile));
					// writing data to file
					output.write(data, 0, count);
					// Checked after the write; the partial file is removed below.
					if(stopDownload){
						break;
					}
				}
				// flushing output
				output.flush();
				// The finally block closes both streams again, quietly, which also covers the
				// exception path.
				output.close();
				input.close();

				// A stopped loop leaves count at its last chunk, not -1: the file is partial.
				if (count != -1) {
					new File(path_save).delete();
					return null;
				}
				return path_save;
			} catch (Exception e) {
				// Every exception is logged and falls through to return null, which onPostExecute
				// treats as a failure.
				Log.e("Error: ", "" + e.getMessage());
				
			} finally {
				closeQuietly(output);
				closeQuietly(input);
			}

			return null;
		}

		/**
		 * Whether the row's views still show this item. When the list has recycled them for another
		 * item, the rows are drawn again from their items instead.
		 */
		private boolean rowShowsItem() {
			// Identity comparison with the tag set in getView; once the row is rebound, the tag
			// holds another item.
			if (bar.getTag() == item) {
				return true;
			}
			// Redrawing all rows picks up the per_download and downloading values this task stored
			// on its item.
			notifyDataSetChanged();
			return false;
		}

		@Override
		protected void onProgressUpdate(String... progress) {
			System.out.println("phan tram down "+ progress +"  "+ Integer.parseInt(progress[0]));
			// Stored on the item first, so a later rebind shows the latest percentage even when
			// the row no longer shows this item.
			item.per_download =  Integer.parseInt( progress[0]);
			if (rowShowsItem())
				bar.setProgress(Integer.parseInt(progress[0]));
		}

		@Override
		protected void onPostExecute(String file_url) {
			// file_url is null when the download failed or was stopped: nothing is recorded or
			// counted, and the button stays for another try.
			if (file_url == null) {
				item.downloading = false;
				if (rowShowsItem())
					bar.setVisibility(View.INVISIBLE);
				Toast.makeText(mInflater.getContext(), "Download failed", Toast.LENGTH_LONG).show();
				return;
			}

			// Only a name's first success is appended. The key holds comma-joined names: ""
			// becomes ",a.jpg", then ",a.jpg,b.jpg".
			if (!MainTabActivity.sharedpreferences.contains(item.name)) {
				SharedPreferences.Editor editor = MainTabActivity.sharedpreferences.edit();
				editor.putBoolean(item.name, true);
				
				String oldArray = MainTabActivity.sharedpreferences.getString(Config.key_of_file_downloaded, "");
				oldArray += "," + item.name;
				editor.putString(Config.key_of_file_downloaded, oldArray);
				editor.commit();
			}
			
			item.downloading =false;
			if (rowShowsItem()) {
				btnDown.setVisibility(View.INVISIBLE);
				imgOk.setVisibility(View.VISIBLE);
				bar.setVisibility(View.INVISIBLE);
			}
			Toast.makeText(mInflater.getContext(), "Download success to "+item.path_save, Toast.LENGTH_LONG).show();
			

			// Reports the download to the server; the response is shown only when Config.test is
			// set, and no error listener is given.
			String url = link+ "put_new_download.php?tab=file&name="+ item.name;
			
			  StringRequest stringRequest =new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						System.out.println("---------------UPDATE DOWNLOAD SUCCESS-----------"+ response);
						if(Config.test)
							Config.showToast(response,getContext(), true);
					}
				}, null);
			  AppController.getInstance().addToRequestQueue(stringRequest);
		}

	}

	/**
	 * Close failures are swallowed so they cannot replace the task's result or the exception
	 * already being handled.
	 */
	private static void closeQuietly(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * The separator is appended to the base so that a sibling such as "/sdcard2/x" does not pass
	 * as being inside "/sdcard".
	 */
	private static void ensureInsideFolder(File baseDir, String path) throws IOException {
		String basePath = baseDir.getCanonicalPath();
		String targetPath = new File(path).getCanonicalPath();
		if (!targetPath.startsWith(basePath + File.separator)) {
			throw new IOException("Invalid file name: " + path);
		}
	}

	/**
	 * False for every row, so rows take no clicks themselves; only the download button reacts.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

}
