/*
 * Shows a list of songs read from a cached JSON file, lets each row download its .mp3R file
 * through DownloadManager and then opens it in MP3Player, showing interstitial ads along the way
 * and registering the device for GCM push messages. onCreate sets up the ad, a download-complete
 * receiver and GCM registration, then starts LoadContentFromServer. That task creates the card
 * folders and fetches the list and thumbnails when the cached test.txt is missing, fills
 * MyArrList, and then ShowThumbnailData attaches ImageAdapter. A row's download button starts a
 * DownloadMovie task that enqueues the file, polls its progress and reports back by list position,
 * and downloadPositions maps download ids to those positions for the receiver. Rows are reached as
 * list position minus first visible position, so UI updates only reach rows that are on screen.
 */
package com.mivora.musikdangdutkoplopanturaterbaru;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that owns the song list; onCreate registers the download receiver, onDestroy
 * unregisters it, and onPause signals the latest download task to stop.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
@SuppressLint("NewApi")
public class ListActivity extends Activity{
	private static final String LOG_TAG = "Iklan";
	private static final String AD_UNIT_ID = "YOUR_AD_UNIT_ID";
	private InterstitialAd interstitialAd;
	AdView adView;
	private Handler handler = new Handler();
	private int pos = 0;
	/**
	 * Id of the most recently enqueued DownloadManager request; each DownloadMovie overwrites it,
	 * so per-download ids live in downloadPositions.
	 */
	private long enqueue;
	String FOLDER_NAME = "Vid";
	private ListView lstView;
	/**
	 * One map per song with keys ImageName, ImagePathFull and ImageThumBitmap;
	 * LoadContentFromServer replaces the whole list, and its onPostExecute treats a null result as
	 * no data.
	 */
	ArrayList<HashMap<String,Object>> MyArrList=new ArrayList <HashMap<String, Object>>();
	private ImageAdapter imageAdapter;
	/**
	 * Download id to list position; written from DownloadMovie's background thread and read by the
	 * receiver on the main thread, hence the concurrent map.
	 */
	ConcurrentHashMap<Long,Integer> downloadPositions=new ConcurrentHashMap<Long,Integer> ();
	/**
	 * Id passed to showDialog, dismissDialog and removeDialog, matched in onCreateDialog.
	 */
	public static final int DIALOG_DOWNLOAD_THUMBNAIL_PROGRESS = 0;
	private ProgressDialog mProgressDialog;
	/**
	 * Only read in this class; its default 0 equals SCROLL_STATE_IDLE, so progress and finish
	 * updates apply unless something else sets it.
	 */
	public int mScrollState;
	/**
	 * Only the most recently started task is kept here, so onPause can stop just that one.
	 */
	DownloadMovie downloadTask=null;
	BroadcastReceiver onComplete;
	
	MediaController media_Controller;
	SurfaceView sur_View;
	VideoView video_player_view;
	DisplayMetrics dm;

	/**
	 * From Honeycomb on, plain execute runs tasks one after another, so the thread pool executor
	 * lets several downloads poll at the same time; older releases already ran execute in
	 * parallel.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static <T> void executeAsyncTask(AsyncTask<T, ?, ?> asyncTask, T... params) {
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	    } else {
	        asyncTask.execute(params);
	    }
	}
	 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		 getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                 WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_main);
		

		lstView=(ListView) findViewById(R.id.listView1);
		
		// Loaded up front so that the delayed show calls below and in the adapter find a ready ad.
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(AD_UNIT_ID);
		AdRequest adRequest1 = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest1);
		// The replacement ad that loadAd creates gets no listener, so only this first ad's close
		// triggers a reload.
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				loadAd();
			}
			@Override
			public void onAdFailedToLoad(int errorCode) {
				String.format("onAdFailedToLoad1 (%s)", getErrorReason(errorCode));
				// Waits 10 ms, then shows the ad only if it reports loaded; otherwise nothing
				// happens.
				new Handler().postDelayed(new Runnable() {
			            @Override
			            public void run() {
			               if (interstitialAd.isLoaded()) {
							      interstitialAd.show();
							    }
			            }
			        }, 10);
			  }
			  
		});
		
		 // Reacts only to downloads this activity enqueued (ids present in downloadPositions),
		 // queries their status by id, and on success updates the matching row.
		 onComplete=new BroadcastReceiver() {
		     public void onReceive(Context ctxt, Intent intent) {
		    	 String action = intent.getAction();
                 if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                     // Falls back to 0 when the broadcast carries no id extra.
                     long downloadId = intent.getLongExtra(
                         DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                     if (downloadPositions.containsKey(downloadId)) {
		        DownloadManager mgr=(DownloadManager)getSystemService(DOWNLOAD_SERVICE);
		        DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);
                Cursor c = null;
		        try {
                    c = mgr.query(query);
                    // moveToFirst is false when the download no longer exists, and then the row is
                    // left untouched.
                    if (c.moveToFirst()) {
                    	int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS); 
                        if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
                            Integer index=downloadPositions.get(downloadId);
                            Log.d("onReceive", index.toString());
                           
                            // For example, index 7 with first visible position 5 gives child 2; a
                            // row off screen gives null, and the resulting exception is caught and
                            // logged below.
                            View v=lstView.getChildAt(index - lstView.getFirstVisiblePosition());
                			ProgressBar pb=(ProgressBar)v.findViewById(R.id.progressBar);
                			Button btnDownload=(Button) v.findViewById(R.id.btnDownload);
                        	Button btnView=(Button) v.findViewById(R.id.btnView);
                        	File file=new File ("/sdcard/musikDangdut/musik/"+MyArrList.get(index).get("ImageName").toString()+".mp3R");
                  		  	// Buttons switch only when the file exists and exceeds 1,000,000
                  		  	// bytes; a smaller file leaves the buttons as they were.
                  		  	if(file.exists() && file.length()>1000000) {
           		   
                			btnDownload.setEnabled(false);
            				btnDownload.setTextColor(Color.GRAY);
            				btnView.setEnabled(true);
            				btnView.setTextColor(Color.RED);
            			
            				File fileDest=new File("/sdcard/musikDangdut/musik/");
            				File fileSource=new File("/sdcard/musikDangdut/.musik/");
            				fileSource.renameTo(fileDest);
            					new Handler().postDelayed(new Runnable() {
            					    @Override
            					    public void run() {
            					       if (interstitialAd.isLoaded()) {
            							      interstitialAd.show();
            							    }
            					    }
            					}, 10);
           					
           		   }
                			// The progress bar is hidden for every successful download, whether or
                			// not the size check passed.
                			pb.setVisibility(View.GONE);		 		    	
                        }
                        }
		        	} catch(Exception e) {
		    	   Log.d("Error Cursor", e.toString()); 
		    } finally {
		    	// Closes the cursor on success, on a missing row and on any exception.
		    	if (c != null) c.close();
		    }
		        }	
		     
		    }
		     }
		  };
		 // Registered for the activity's whole life; onDestroy unregisters it.
		 registerReceiver(onComplete,
                 new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		 
		
		  
			// The loop keeps the name of the last Google account found, or "" when there is none,
			// and the GCM step below is skipped when it stays empty.
			String emailIDFromGoogle = "";
			Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
			for (Account account : accounts) {
				emailIDFromGoogle = account.name;
			}
			// Must be set before checkPlayServices and registerInBackground run, because their
			// toasts use this context.
			applicationContext = getApplicationContext();
			emailET = emailIDFromGoogle;

			prgDialog = new ProgressDialog(this);
			prgDialog.setMessage("Please wait...");
			prgDialog.setCancelable(false);
			// Getting Registration Id from Shared Preferences
			String registrationId = getSharedPreferences("UserDetail", Context.MODE_PRIVATE).getString(REG_ID, "");

			// When no Registration Id is stored yet, the email ID is valid
			// and Google Play Service is installed on the device,
			// register the device to GCM in the background
			if (TextUtils.isEmpty(registrationId) && !TextUtils.isEmpty(emailET) && Utility.validate(emailET)
					&& checkPlayServices()) {
				// Runs only while no regId is stored; storeRegIdinSharedPref saves one, so later
				// launches skip registration.
				registerInBackground(emailET);
			}
			// Shows the ad 10 ms later only if it has finished loading by then.
			new Handler().postDelayed(new Runnable() {
			    @Override
			    public void run() {
			       if (interstitialAd.isLoaded()) {
					      interstitialAd.show();
					    }
			    }
			}, 10);
			// Runs the list load with the default executor, separate from the pooled download
			// tasks.
			new LoadContentFromServer().execute();
			
		}
	/**
	 * Replaces the interstitial field, so later show calls use this new instance.
	 */
	private void loadAd() {
	    interstitialAd = new InterstitialAd(this);
	    // Set the ad unit ID for the Interstitial
	    interstitialAd.setAdUnitId(AD_UNIT_ID);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    // Load ads into Interstitial Ad
	    interstitialAd.loadAd(adRequest);
	}
	
	 /**
	  * Maps the four known ad error codes to text; any other code returns "".
	  */
	 private String getErrorReason(int errorCode) {
	        String errorReason = "";
	        switch(errorCode) {
	            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
	                errorReason = "Internal error";
	                break;
	            case AdRequest.ERROR_CODE_INVALID_REQUEST:
	                errorReason = "Invalid request";
	                break;
	            case AdRequest.ERROR_CODE_NETWORK_ERROR:
	                errorReason = "Network Error";
	                break;
	            case AdRequest.ERROR_CODE_NO_FILL:
	                errorReason = "No fill";
	                break;
	        }
	        return errorReason;
	    }    
		 
	/**
	 * Called only from LoadContentFromServer.onPostExecute once MyArrList is non-null; the new
	 * adapter reads MyArrList directly through getCount and getView.
	 */
	public void ShowThumbnailData() {
			lstView=(ListView) findViewById(R.id.listView1);
			lstView.setClipToPadding(false);

			// The adapter receives the application context, which it uses to inflate row layouts.
			imageAdapter = new ImageAdapter(getApplicationContext());
			lstView.setAdapter(imageAdapter);
		}

		/**
		 * Returns the app folder on the card, or the card root when mkdirs fails; the caller
		 * ignores the return value, so only the folder-creating side effect matters.
		 */
		private File createFoldersAppdata() {
			File baseDir;
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
				baseDir = new File("/sdcard");
			} else {
				baseDir = new File("/sdcard");
			}

			File appFolder;
			if (baseDir == null) {
				appFolder = new File("/sdcard");
			} else {
				appFolder = new File(baseDir, "musikDangdut");

				//if folder not exits then create a folder
				if (!appFolder.exists()) {
					//If unable to make folder then fall back to the card root
					if (!appFolder.mkdirs()) {
						appFolder = new File("/sdcard");
					}
				}
			}

			return appFolder;
		}

		/**
		 * Creates the Json subfolder that downloadAndStoreJson writes into; mkdirs also creates
		 * the app folder if it is missing, so this does not depend on createFoldersAppdata
		 * succeeding.
		 */
		private File createFoldersJson() {
			File baseDir;
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
				baseDir = new File("/sdcard/musikDangdut");
			} else {
				baseDir = new File("/sdcard/musikDangdut");
			}

			File appFolder;
			if (baseDir == null) {
				appFolder = new File("/sdcard/musikDangdut");
			} else {
				appFolder = new File(baseDir, "Json");

				//if folder not exits then create a folder
				if (!appFolder.exists()) {
					//If unable to make folder then fall back to the app folder
					if (!appFolder.mkdirs()) {
						appFolder = new File("/sdcard/musikDangdut");
					}
				}
			}

			return appFolder;
		}
		
		/**
		 * Creates the Image subfolder where getView and ViewVideo look for each song's png
		 * thumbnail.
		 */
		private File createFoldersImage() {
			File baseDir;
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
				baseDir = new File("/sdcard/musikDangdut");
			} else {
				baseDir = new File("/sdcard/musikDangdut");
			}

			File appFolder;
			if (baseDir == null) {
				appFolder = new File("/sdcard/musikDangdut");
			} else {
				appFolder = new File(baseDir, "Image");

				//if folder not exits then create a folder
				if (!appFolder.exists()) {
					//If unable to make folder then fall back to the app folder
					if (!appFolder.mkdirs()) {
						appFolder = new File("/sdcard/musikDangdut");
					}
				}
			}

			return appFolder;
		}
		
		/**
		 * Creates the Video subfolder in the same way as the other folder helpers.
		 */
		private File createFoldersVideo() {
			File baseDir;
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
				baseDir = new File("/sdcard/musikDangdut");
			} else {      
				baseDir = new File("/sdcard/musikDangdut");
			}

			File appFolder;
			if (baseDir == null) {
				appFolder = new File("/sdcard/musikDangdut");
			} else {
				appFolder = new File(baseDir, "Video");

			      //if folder not exits then create a folder
				if (!appFolder.exists()) {
					//If unable to make folder then fall back to the app folder
					if (!appFolder.mkdirs()) {
						appFolder = new File("/sdcard/musikDangdut");
					}
				}
			}

			return appFolder;
		}
		      

		/**
		 * Overload of Activity.finish; with an Integer it only updates one row and does not close
		 * the activity, and onPostExecute calls it only for visible rows, so v is non-null.
		 */
		private void finish(Integer positiona) {
			  View v=lstView.getChildAt(positiona - lstView.getFirstVisiblePosition());
			TextView txtStatus=(TextView)v.findViewById(R.id.ColStatus);
			
			ProgressBar pb=(ProgressBar)v.findViewById(R.id.progressBar);
			Button btnDownload=(Button) v.findViewById(R.id.btnDownload);
			Button btnView=(Button) v.findViewById(R.id.btnView);
		
			Log.d("Finish",positiona.toString());
			File file=new File("/sdcard/musikDangdut/.musik/"+MyArrList.get(positiona).get("ImageName").toString()+".mp3R");
			// Uses the same 1,000,000-byte threshold as getView, so a finished row matches what a
			// later rebind would draw.
			if(file.exists() && file.length()>1000000) {
				
				btnDownload.setEnabled(false);
				btnDownload.setTextColor(Color.GRAY);
				btnView.setEnabled(true);
				btnView.setTextColor(Color.RED);
				Log.d("Finish","/sdcard/musikDangdut/.musik/"+MyArrList.get(positiona).get("ImageName").toString()+".mp3R");
					
			}
			pb.setVisibility(View.GONE);
			    Log.d("Finish","Finish");
			// Resets the status text to the same "..." that getView sets.
			txtStatus.setText("...");
		
		}
		
		/**
		 * Callers check that the row is visible first; for example, Status 42 shows "Load : 42%".
		 */
		private void updateStatus(int positiona,int Status) {
         View v=lstView.getChildAt(positiona - lstView.getFirstVisiblePosition());
        TextView txtStatus=(TextView)v.findViewById(R.id.ColStatus);
     	  
		txtStatus.setPadding(10, 0, 0, 0);
    	txtStatus.setText("Load : "+String.valueOf(Status)+"%");
			}
		
		/**
		 * Deletes the partial file and resets the row to allow a new download; the file is removed
		 * even when the row is off screen.
		 */
		private void statusError(int positiona,String namefile) {
				    View v=lstView.getChildAt(positiona - lstView.getFirstVisiblePosition());
			    //  Delete File     
			     		File file=new File(namefile);
			             // Deletes only files whose canonical path lies inside the hidden .musik
			             // folder, so a name containing ../ cannot make this remove anything
			             // outside it.
			             if (file.exists() && isInsideFolder(new File("/sdcard/musikDangdut/.musik/"), file)) {
			            	 file.delete();
			             }
					
				// v is null while the row is out of view; getView sets it again when it shows
				if (v != null) {
				 TextView txtStatus=(TextView)v.findViewById(R.id.ColStatus);
				 	txtStatus.setPadding(10, 0, 0, 0);
			     		txtStatus.setText("File Error");
		 			Button btnView=(Button) v.findViewById(R.id.btnView);
			    	Button btnDownload=(Button) v.findViewById(R.id.btnDownload);
		 				btnDownload.setEnabled(true);
		 				btnDownload.setTextColor(Color.RED);
		 				btnView.setEnabled(false);
		 				btnView.setTextColor(Color.GRAY);
		 				ProgressBar pb=(ProgressBar)v.findViewById(R.id.progressBar);
		 				pb.setVisibility(View.GONE);
				}
		}

		/**
		 * The separator appended to the base stops a sibling from matching by prefix: for folder
		 * /sdcard/a, file /sdcard/ab/x fails because "/sdcard/a/" is not its prefix. An
		 * IOException gives false, which makes statusError skip deletion and DownloadMovie reject
		 * the name.
		 */
		private static boolean isInsideFolder(File folder, File file) {
			try {
				String base = folder.getCanonicalPath() + File.separator;
				return file.getCanonicalPath().startsWith(base);
			} catch (IOException e) {
				return false;
			}
		}
		/**
		 * Called by showDialog the first time the id is used; onPostExecute removes the dialog, so
		 * the next showDialog builds a new one.
		 */
		@Override
		protected Dialog onCreateDialog(int id) {
			switch (id) {
			case DIALOG_DOWNLOAD_THUMBNAIL_PROGRESS: //we set this to 0
				mProgressDialog = new ProgressDialog(this);
				mProgressDialog.setMessage("Downloading Thumbnail.....");
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mProgressDialog.setCancelable(true);
				mProgressDialog.show();
				return mProgressDialog;
			default:
				return null;
			}
		}
		
		/**
		 * Runs on LoadContentFromServer's background thread. It fetches the list, compares its
		 * length with the cached file's, and only when the counts differ rewrites the file and
		 * saves every thumbnail; for example, 25 items from the server against 25 cached means
		 * nothing is written, even if the contents changed.
		 */
		private void downloadAndStoreJson(String Urlpath, String fileName)      {
			JSONParser jParser = new JSONParser();
			//getting JSON string from URL
			JSONArray json = jParser.getJSONFromUrl1(Urlpath);
			String datasrc=json.toString();
			byte[] jsonArray = datasrc.getBytes();
			ReadFileJSON Readjson = new ReadFileJSON(); 
	        JSONArray jsonData = Readjson.CheckDataFromFiles();
			//////// Get DATA ////////// 
			      
			 FileOutputStream out = null;
			 BufferedOutputStream bos =null;
			    
			 // With fileName "test" this writes Json/test.txt, the same file whose absence makes
			 // LoadContentFromServer call this method.
			 File file = new File(new File("/sdcard/musikDangdut/Json/"), fileName+".txt");
			    int datas=0;
			   // A missing or unreadable cache counts as 0 items, so any non-empty server list is
			   // written.
			   if (jsonData==null) {
				   datas=0;
			   } else {
				   datas=jsonData.length();   
			   }
			 
			    if (json.length()!=datas ) {
			    	if (file.exists() ) {
			    		file.delete();
			    	}
			    	 try {
			    		 out = new FileOutputStream(file);
			    		 bos =new BufferedOutputStream(out);
			    		 bos.write(jsonArray);
			    		 bos.flush();
			    		 bos.close();
			    		 out.flush();
			    		 out.close();
			    		    	
			             } catch (Exception e) {
			                 e.printStackTrace();
			                 // Deletes a partly written file, so the next start sees test.txt
			                 // missing and downloads again.
			                 file.delete();
			             } finally {
			            	 try { if (out != null) out.close(); } catch (IOException e) { }
			            	 // force the system to garbage collect!
			                 System.gc();
			             }
			    	
				//Store Thumbnail from JSON

					for (int i = 0; i < json.length(); i++) {
						try {
							
								JSONObject c = json.getJSONObject(i);
								String title = c.getString("name");
								String thumbnail = c.getString("thumbnail_link");
								ImageSave img=new ImageSave(); 
						        img.save(thumbnail, title);
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
			    }	
		  }
		
		/**
		 * Builds the hidden .musik path and the Image png path for the song, shows an ad if one is
		 * ready after 30 ms, and hands both paths to MP3Player.
		 */
		public void ViewVideo(int positiona,String fileName){
			new Handler().postDelayed(new Runnable() {
			    @Override
			    public void run() {
			       if (interstitialAd.isLoaded()) {
					      interstitialAd.show();
					    }
			    }
			}, 30);
			
			String namefile = "/sdcard/musikDangdut/.musik/"+fileName+".mp3R";
		    String imagePath = "/sdcard/musikDangdut/Image/"+fileName+".png";
		    Intent i = new Intent(this, MP3Player.class);
            i.putExtra("Video_ID",namefile);
            i.putExtra("Image",imagePath);
            startActivity(i);
            // The no-argument finish is Activity.finish, so the list activity closes once the
            // player starts.
            finish();
		}

		@Override
		public void onPause() {
		    super.onPause();  // Always call the superclass method first
		    // stop only clears a flag that doInBackground checks once at its start, so a task
		    // already polling keeps running.
		    if (downloadTask!=null) {
		    	downloadTask.stop();
		    }
		}
		@Override
		public void onResume() {
		    super.onResume();  // Always call the superclass method first
		}
		@Override
		protected void onDestroy() {
		    super.onDestroy();
		    // Pairs with the registerReceiver call in onCreate.
		    unregisterReceiver(onComplete);
		}
	
		/**
		 * The body is empty, so the back key does nothing on this screen.
		 */
		@Override
	public void onBackPressed() {
		// Ignore the back button
	    }
	
	/**
	 * Returns true only on SUCCESS; a recoverable error shows the Play services dialog, and any
	 * other error shows a toast and closes the activity.
	 */
	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				Toast.makeText(applicationContext, "This device doesn't support Play services, App will not work normally", Toast.LENGTH_LONG).show();
				finish();
			}
			return false;
		} else {
			Toast.makeText(applicationContext, "This device supports Play services, App will work normally", Toast.LENGTH_LONG).show();
		}
		return true;
	}

	/**
	 * register blocks on the network, so it runs in doInBackground; regId is written there and
	 * read in onPostExecute on the main thread.
	 */
	private void registerInBackground(final String emailID) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				try {
					if (gcmObj == null) {
						gcmObj = GoogleCloudMessaging.getInstance(applicationContext);
					}
					regId = gcmObj.register("YOUR_GCM_SENDER_ID");
					msg = "Registration ID :" + regId;

				} catch (IOException ex) {
					msg = "Error :" + ex.getMessage();
				}
				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {
				// Checks the regId field rather than msg; after an IOException it keeps its prior
				// value, "" on first use, so the failure toast shows.
				if (!TextUtils.isEmpty(regId)) {
					storeRegIdinSharedPref(applicationContext, regId, emailID);
					Toast.makeText(applicationContext, "Registered with GCM Server successfully.\n\n" + msg, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(applicationContext, "Reg ID Creation Failed.\n\nEither you haven't enabled Internet or GCM server is busy right now. Make sure you enabled Internet and try registering again after some time." + msg, Toast.LENGTH_LONG).show();
				}
			}
		}.execute(null, null, null);
	}

	/**
	 * commit writes synchronously, so the stored regId is there before the server call and before
	 * any restart of this activity.
	 */
	private void storeRegIdinSharedPref(Context context, String regId, String emailID) {
		SharedPreferences prefs = getSharedPreferences("UserDetail", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(REG_ID, regId);
		editor.putString(EMAIL_ID, emailID);
		editor.commit();
		storeRegIdinServer();
	}
	
	
	/**
	 * Share the GCM regId with the server side application.
	 */
	private void storeRegIdinServer() {
		// Posts regId and app "4" through the shared params field; put replaces existing keys, so
		// repeated calls send one value per key.
		prgDialog.show();
		params.put("regId", regId);
		params.put("app", "4");
		// Make RESTful webservice call using AsyncHttpClient object
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("http://musicserver.example/gcm/gcm.php?shareRegId=true", params, new AsyncHttpResponseHandler() {
			// When the response returned by REST has Http response code '200'
			@Override
			public void onSuccess(String response) {
				// Hide Progress Dialog
				prgDialog.hide();
				if (prgDialog != null) {
					prgDialog.dismiss();
				}
				// On success, starts a new ListActivity with the regId and closes this one; the
				// stored regId stops the new instance from registering again.
				Toast.makeText(applicationContext, "Reg Id shared successfully with Web App ", Toast.LENGTH_LONG).show();
				Intent i = new Intent(applicationContext, ListActivity.class);
				i.putExtra("regId", regId);
				startActivity(i);
				finish();
			}

			// When the response returned by REST has Http response code other than '200' such as '404', '500' or '403' etc 
			@Override
			public void onFailure(int statusCode, Throwable error, String content) {
				// Hide Progress Dialog
				prgDialog.hide();
				if (prgDialog != null) {
					prgDialog.dismiss();
				}
				// When Http response code is '404'
				if (statusCode == 404) {
					Toast.makeText(applicationContext, "Requested resource not found", Toast.LENGTH_LONG).show();
				}
				// When Http response code is '500'
				else if (statusCode == 500) {
					Toast.makeText(applicationContext, "Something went wrong at server end", Toast.LENGTH_LONG).show();
				}
				// When Http response code other than 404, 500
				else {
					Toast.makeText(applicationContext, "Unexpected Error occcured! [Most common Error: Device might not be connected to Internet or remote server is not up and running], check for other errors as well", Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	/**
	 * One task per download: the single parameter is the list position, progress values arrive as
	 * (position, percent), and the result is 100 on success or -1 on failure.
	 */
	class DownloadMovie extends AsyncTask<Integer, Integer, Integer> {
		  Integer position=0;
		   protected void onPreExecute() {
		       super.onPreExecute();
		   }    
		   
		   /**
		    * Per-task counters, refreshed on each polling pass while the download runs.
		    */
		   int dl_progress = 0;
		   int bytes_downloaded = 0;
		   int bytes_total = 0;
		   boolean isRunning = true;

           public void stop() {
               isRunning = false;
           }
		   
		   protected Integer doInBackground(Integer... positiona) {
			  //For Background Task
			
			  if (isRunning) { 
			  position=positiona[0];
			  String urlDownload = (MyArrList.get(position).get("ImagePathFull").toString());
			  String fileName = (MyArrList.get(position).get("ImageName").toString());
			  int slashIndex = urlDownload.indexOf('/', urlDownload.indexOf("//") + 2);
			  String web = urlDownload.substring(0, slashIndex);
			  String namefile=null;
			  try {
				    File target=new File ("/sdcard/musikDangdut/.musik/"+fileName+".mp3R");
				    // Rejects names that would resolve outside the hidden .musik folder before any
				    // network request is made.
				    if (!isInsideFolder(new File("/sdcard/musikDangdut/.musik/"), target)) {
				        throw new IOException("Invalid file name: " + fileName);
				    }
				    // Ask the server for the real download path of the file
				    URL textUrl = new URL("http://www.musicserver.example/musik/tes.php?url="+urlDownload);
				    // The response lines are joined with no separators into a path that is
				    // appended to web to form the real download URL.
				    BufferedReader bufferReader = new BufferedReader(new InputStreamReader(textUrl.openStream()));
				    String realPath = "";
				    String stringText = "";
				    try {
				        while ((stringText = bufferReader.readLine()) != null) {
				            realPath += stringText;
				        }
				    } finally {
				        bufferReader.close();
				    }
				    urlDownload=web+realPath;
				    namefile=fileName+".mp3R";
			        
					DownloadManager.Request request = new DownloadManager.Request(Uri.parse(urlDownload));
	    
	    			request.allowScanningByMediaScanner();
	    			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
	    			// Saves under the same folder and name that getView, finish and ViewVideo
	    			// check later.
	    			request.setDestinationInExternalPublicDir("/musikDangdut/.musik/",namefile);	
	    			request.setTitle(namefile);
	    			DownloadManager mgr = (DownloadManager)getSystemService(DOWNLOAD_SERVICE);
	    			enqueue = mgr.enqueue(request);
	    			// Records the id right after enqueue so the completion receiver can map the
	    			// broadcast back to this row.
	    			downloadPositions.put(enqueue,position);
	    			boolean downloading = true;
		 
		 
					DownloadManager.Query q = new DownloadManager.Query();
					q.setFilterById(enqueue);
				 	// Poll the download every half second and report its progress
				 	while (downloading) { 
						Cursor mCursor = mgr.query(q);
						try {
							Thread.sleep(500);
						} catch (InterruptedException ie) {
							ie.printStackTrace();
						}
						mCursor.moveToFirst();
						if (DownloadManager.STATUS_RUNNING == mCursor.getInt(mCursor.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
							bytes_downloaded = mCursor.getInt(mCursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
							bytes_total = mCursor.getInt(mCursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
							if (mCursor.getInt(mCursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
								publishProgress(position,dl_progress);
								mCursor.close();
								return 100;
							}  
							// For example, 3,000,000 of 6,000,000 bytes gives 50; the 100L keeps
							// the product in long, since 30,000,000 × 100 would overflow an int.
							dl_progress = (int) (bytes_downloaded * 100L / bytes_total);
							mCursor.close();
							publishProgress(position,dl_progress);
							} else if (mCursor.getInt(mCursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
								publishProgress(position,dl_progress);
								mCursor.close();
								return 100;
							} else if (mCursor.getInt(mCursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED) {
								mCursor.close();
								throw new IOException("Download failed");
							} else {
								mCursor.close();
							}
						}
			 }
			     catch(Exception e) {
						// Views may only be touched on the main thread, so the reset is posted
						// there; returning -1 stops onPostExecute from calling finish.
						final int errorPosition = positiona[0];
						final String errorFile = "/sdcard/musikDangdut/.musik/"+namefile;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								statusError(errorPosition,errorFile);
							}
						});
						return -1;
				}
			     
			 }
			  // Reached only when stop ran before doInBackground started, in which case nothing is
			  // enqueued.
			  return 100;
		   }
		   /**
		    * Runs on the main thread; progress[0] is the list position and progress[1] the
		    * percent, and the text changes only for visible rows while the list is idle.
		    */
		   protected void onProgressUpdate(Integer... progress) {
			   super.onProgressUpdate(progress);
			   
			   if (mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			   if(progress[0] >= lstView.getFirstVisiblePosition() && progress[0] <= lstView.getLastVisiblePosition() ) {
					  updateStatus(progress[0],progress[1]);
					  Log.d("pos-"+progress[0].toString(),progress[1].toString()+"%");
					 
				   }
			   }
			   Log.d("pos-"+progress[0].toString(),progress[1].toString()+"%");
		   }
		   @Override
		   protected void onPostExecute(Integer result) {
			   Log.d("pos-"+position.toString(),result.toString());
			   if (result==100)  {
				   super.onPostExecute(result);
				   
				   if (mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				   if (position >= lstView.getFirstVisiblePosition() && position <= lstView.getLastVisiblePosition() ) {
						    finish(position);
				    }   
		    	   }
			   }
		   }
	}

	/**
	 * Reads MyArrList live, so its size and entries are whatever LoadContentFromServer last
	 * stored.
	 */
	class ImageAdapter extends BaseAdapter{

			private Context mContext;
			public ImageAdapter(Context applicationContext) {
				mContext=applicationContext;
					}

			@Override
			public int getCount() {
				return MyArrList.size();
			}

			@Override
			public Object getItem(int position) {
				return MyArrList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			 public View getView(final int position, View view, ViewGroup parent) {
			    LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			    // Rows are recycled, so both branches below must set the enabled state and color
			    // of both buttons.
			    if (view == null) {
			       		view = inflater.inflate(R.layout.activity_column, null);
			    }
			        
			    ImageView imageView = (ImageView) view.findViewById(R.id.ColImgPath);
			    // Fixed size in pixels, regardless of screen density.
			    imageView.getLayoutParams().height = 250;
				 imageView.getLayoutParams().width = 220;
			    imageView.setPadding(10, 10, 10, 10);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			    	  
			    // Prefers the png saved in the Image folder, then the bitmap stored in the map;
			    // any exception shows the stock image icon.
			    try {
			        String fileName=("/sdcard/musikDangdut/Image/"+MyArrList.get(position).get("ImageName").toString()+".png");
			        File file=new File(fileName);
			            
			        if (file.exists()) {
			            Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
			            imageView.setImageBitmap(bmp);
			        } else {
			        	imageView.setImageBitmap((Bitmap) MyArrList.get(position).get("ImageThumBitmap"));
			        }
			        } catch (Exception e) {
			            imageView.setImageResource(android.R.drawable.ic_menu_report_image);
			        }
			        TextView txtPicName=(TextView)view.findViewById(R.id.ColImgName);
			        txtPicName.setPadding(10, 0, 0, 0);
			        txtPicName.setText(MyArrList.get(position).get("ImageName").toString());	 
			        
			        /// Status
			        final TextView txtStatus=(TextView)view.findViewById(R.id.ColStatus);
				    txtStatus.setPadding(10, 0, 0, 0);
				    
				    
				    txtStatus.setText("...");
				    
				    // The same name drives the file-size check here and the path ViewVideo opens.
				    final String fileName=MyArrList.get(position).get("ImageName").toString();
				    File file=new File ("/sdcard/musikDangdut/.musik/"+fileName+".mp3R");
		    		 final Button btnDownload=(Button) view.findViewById(R.id.btnDownload);
			    	 final Button btnView=(Button) view.findViewById(R.id.btnView);
				    
						
						final ProgressBar pb = (ProgressBar)view.findViewById(R.id.progressBar);
						pb.setPadding(10, 0, 0, 0);

			    	// 1,000,000 bytes is the same threshold that the receiver and finish use to
			    	// treat a download as complete.
			    	if (file.exists() && file.length()>1000000) {
			    		btnDownload.setEnabled(false);
			    		btnDownload.setTextColor(Color.GRAY);
		    			btnView.setEnabled(true);
		    			btnView.setTextColor(Color.RED);
		    			
		    			btnView.setOnClickListener(new View.OnClickListener() {
		    				  
		   				@Override
		   				public void onClick(View v) {
		   						ViewVideo(position,fileName) ;  
		   				}
		  
		  });
		   			}	
		  else {
			  btnDownload.setEnabled(true);
	    		btnDownload.setTextColor(Color.RED);
		 		btnDownload.setOnClickListener(new View.OnClickListener() {
		    				  
		    	@SuppressLint("NewApi")
				@Override
		    	public void onClick(View v) {
			    		// Shows the ad 10 ms after the click if it is ready, while the download
			    		// starts at once.
			    		new Handler().postDelayed(new Runnable() {
		    			    @Override
		    			    public void run() {
		    			       if (interstitialAd.isLoaded()) {
		    					      interstitialAd.show();
		    					    }
		    			    }
		    			}, 10);
		    				  // Every click starts a new task, and downloadTask keeps only the
		    				  // latest one for onPause.
		    				  downloadTask = new DownloadMovie();
		    				  executeAsyncTask(downloadTask, position);
		  		}
		 		}
		  );
		  	
		 // The view button stays disabled until a completed download passes the size check.
		 btnView.setEnabled(false);
			btnView.setTextColor(Color.GRAY);
		 		btnView.setOnClickListener(new View.OnClickListener() {
		  
		 				@Override
		 				public void onClick(View v) {
		 						ViewVideo(position,fileName) ;  
		 				}
		  
		 		});
		}
			 
			        return view;
				}
	
	}
	
	/**
	 * Loads the song list off the main thread behind a spinner dialog and then binds the adapter.
	 */
	class LoadContentFromServer extends AsyncTask<Object, Integer, Object> {
		/**
		 * These fields are set when the task is constructed on the main thread, before execute.
		 */
		ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
		Boolean isInternetPresent = cd.isConnectingToInternet();
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The first showDialog with this id calls onCreateDialog, which builds and shows the
			// spinner.
			showDialog(DIALOG_DOWNLOAD_THUMBNAIL_PROGRESS);
		}

		@Override
		protected Object doInBackground(Object... params) {

			isInternetPresent = cd.isConnectingToInternet();
			ReadFileJSON json = new ReadFileJSON();
			File yourFile = new File("/sdcard/musikDangdut/Json/", "test.txt");
			
			// The server is contacted only while Json/test.txt is missing; once it exists, the
			// list always comes from the cached file.
			if (!yourFile.exists()){
				
				createFoldersAppdata();
				createFoldersJson();
				createFoldersImage();
				createFoldersVideo();
				
					downloadAndStoreJson("http://musicserver.example/music/music.php?app=4","test");
					
			}

			// Replaces MyArrList on the background thread; the adapter is attached only
			// afterwards, in onPostExecute.
			MyArrList = json.getJSONFromFiles();
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			new Handler().postDelayed(new Runnable() {
			    @Override
			    public void run() {
			       if (interstitialAd.isLoaded()) {
					      interstitialAd.show();
					    }
			    }
			}, 10);
			// Only a null list is reported as no data; an empty list still binds an adapter with
			// zero rows.
			if (MyArrList!=null){
				ShowThumbnailData();
			} else {
				Toast.makeText(applicationContext,"There's no data found",Toast.LENGTH_LONG).show();
			}
			// Dismiss hides the dialog and remove drops it, so the next showDialog builds a new
			// one.
			dismissDialog(DIALOG_DOWNLOAD_THUMBNAIL_PROGRESS);
			// closing dialog
			removeDialog(DIALOG_DOWNLOAD_THUMBNAIL_PROGRESS);
		}
	}
	/**
	 * Keys in the UserDetail preferences; REG_ID is also read in onCreate to decide whether to
	 * register.
	 */
	public static final String REG_ID = "regId";
	public static final String EMAIL_ID = "eMailId";
	AsyncTask<Void, Void, String> createRegIdTask;
	ProgressDialog prgDialog;
	String emailET;
	Context applicationContext;
	GoogleCloudMessaging gcmObj;
	/**
	 * Starts as "", so a failed registration leaves onPostExecute's isEmpty check true.
	 */
	String regId = "";
			String stringKey;
			String stringKey2;
			String stringIV;
			String KEY ="K";
			String KEY2 ="E";		
			String PARAM ="Y";
			/**
			 * Shared across storeRegIdinServer calls; each call overwrites regId and app in it.
			 */
			RequestParams params = new RequestParams();
			private static final String ALGO_SECRET_KEY_GENERATOR = "AES";
		    private static final String ALGO_RANDOM_NUM_GENERATOR = "SHA1PRNG";
		    private static final String ALGO_VIDEO_ENCRYPTOR = "AES/CBC/PKCS5Padding";
		    private static final int IO_BUFFER_SIZE = 4 * 1024;
		    private static final int DEFAULT_READ_WRITE_BLOCK_BUFFER_SIZE = 1024;
		    private static final int IV_LENGTH = 16;
		    /**
		     * Request code passed to the Play services error dialog.
		     */
		    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
			private static final String TAG = "Image";
}
