/*
 * Runs the main screen: a tabbed pager of manga fragments with an ad banner, and on launch it
 * syncs the server list and then the manga list from a remote JSON feed into local databases.
 * Control runs from initView to getServer, which hands a server list to SaveServerToDbTask; that
 * task's onPostExecute calls getManga. getManga fetches the selected server's feed, stores the
 * info text in static fields or opens the update screen, and passes the parsed manga to
 * SaveMangaToDbTask, which records the loaded server id and refreshes the list. Separately,
 * registerGcm reuses or obtains a push registration id and reports it with the device's first
 * Google account.
 */
package com.valbebex.bacamanga;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.valbebex.bacamanga.model.ModelManga;
import com.valbebex.bacamanga.model.ModelServer;
import com.valbebex.bacamanga.utils.DefaultFragment;
import com.valbebex.bacamanga.utils.GlobalData;
import com.valbebex.bacamanga.utils.MangaComparator;
import com.valbebex.bacamanga.utils.MangaDb;
import com.valbebex.bacamanga.utils.ServerComparator;
import com.valbebex.bacamanga.utils.ServerDb;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.viewpagerindicator.TabPageIndicator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends SherlockFragmentActivity {

	/**
	 * Tab titles from the main_fragment string array; the adapter uses its length as the page
	 * count.
	 */
	String[] CONTENT;
	private FragmentPagerAdapter fragmentAdapter;
	private ViewPager mPager;
	/**
	 * Shared by both save tasks, which create and show it; onPause dismisses it and sets it to
	 * null.
	 */
	private ProgressDialog dialog;
	Context ctx;
	
	// untuk dialog jika ada yang di update
	static String dialog_new_ver_head;
	static String dialog_new_ver_body;
	
	/**
	 * Set by getManga only when the feed's version matches; onBackPressed shows them as the exit
	 * dialog's title and message, so they stay null until a fetch succeeds.
	 */
	static String info_json,title_info_json; // Menyimpan informasi dari file object json
	AQuery aq;
	MangaDb dbManga;
	GoogleCloudMessaging gcm;
	/**
	 * Filled from preferences by registerGcm or by RegisterGCM; regToServer sends this field, not
	 * a parameter.
	 */
	String regId;
	
	private static final String APP_VERSION = "appVersion";
	static final String TAG = "manga";
	public static final String REG_ID = "regId";
	
	private AdRequest adRequest;
	private AdView adView;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// GlobalData must already hold a selected server here, or this line fails before any view
		// is built.
		getSupportActionBar().setTitle("Mangacan - "+GlobalData.getSelectedServer().getServerName());
		getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		CONTENT = getResources().getStringArray(R.array.main_fragment);
		ctx = this;
		aq = new AQuery(this);
		aq.hardwareAccelerated11();
		dbManga = new MangaDb(ctx);
		// initView may start the network sync, so the database helper above has to exist before it
		// runs.
		initView();
		// setup tracker
		setTracker();
		
		// proses GCM 
		registerGcm();
		
		// untuk google admob
		adView = (AdView) this.findViewById(R.id.adView);
	    adRequest = new AdRequest.Builder().build();
	    adView.loadAd(adRequest);
	}
	
	@Override
	protected void onResume(){
		// The main server id is updated only after a manga save; the selected id changes in
		// settings. Example: main 1, selected 2 means the title is updated and getManga runs;
		// after the save both are 2 and later resumes skip the fetch.
		int idServerMain = GlobalData.getMainServerId();
		int idServerSet = GlobalData.getSelectedServer().getId();
		
		/*
		 *  jika server di setting berubah,
		 *  ambil lagi data di server yang sekarang
		 */
		if(idServerMain != idServerSet){
			getSupportActionBar().setTitle("Mangacan - "+GlobalData.getSelectedServer().getServerName());
			getManga();
		}
		
	    if (adView != null) {
	        adView.resume();
	      }
		super.onResume();
	}
	
	/**
	 * Sends one screen-view hit named "Main" each time the activity is created.
	 */
	private void setTracker(){
		MangacanApplication application = (MangacanApplication) getApplication();
		Tracker t = application.getTracker(MangacanApplication.TrackerName.APP_TRACKER);
		t.setScreenName("Main");
		t.send(new HitBuilders.AppViewBuilder().build());
	}
	
	@Override
	protected void onStart(){
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}
	
	@Override
	protected void onStop(){
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
	
	/**
	 * An empty id (none stored, or stored under another app version) starts a background
	 * registration, which reports to the server itself. A stored id whose report was never
	 * acknowledged is only reported again.
	 */
	public void registerGcm(){
		gcm = GoogleCloudMessaging.getInstance(this);
		regId = getRegistrationId(ctx);
		
		if(TextUtils.isEmpty(regId)){
			registerInBackground(regId);
		}else{
			if(!GlobalData.getIsRegisterGCM()){
				regToServer();
			}
			
		}
	}
	
	// ambil regId GCM yang tersimpan, kosong jika belum terdaftar
	@SuppressLint("NewApi")
	private String getRegistrationId(Context context) {
	    // The preference file is named after this class; storeRegistrationId writes the same file,
	    // so the two names must match.
	    final SharedPreferences prefs = getSharedPreferences(
	            MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
	    String registrationId = prefs.getString(REG_ID, "");
	    if (TextUtils.isEmpty(registrationId)) {
	        Log.i(TAG, "Registration not found.");
	        return "";
	    }
	    // Check if app was updated; if so, it must clear the registration ID
	    // since the existing regID is not guaranteed to work with the new
	    // app version.
	    
	    int registeredVersion = prefs.getInt(APP_VERSION, Integer.MIN_VALUE);
	    int currentVersion = getAppVersion(context);
	    if (registeredVersion != currentVersion) {
	        Log.i(TAG, "App version changed.");
	        return "";
	    }
	    return registrationId;
	}
	
	
	/**
	 * Returns this package's versionCode; a NameNotFoundException for its own package is rethrown
	 * unchecked.
	 */
	private static int getAppVersion(Context context) {
	    try {
	        PackageInfo packageInfo = context.getPackageManager()
	                .getPackageInfo(context.getPackageName(), 0);
	        return packageInfo.versionCode;
	    } catch (PackageManager.NameNotFoundException e) {
	        // should never happen
	        throw new RuntimeException(e);
	    }
	}
	
	// Register ke server GCM google secara background
	private void registerInBackground(final String regId) {
	    // gcm.register blocks on the network, so it runs on the task's worker thread.
	    new RegisterGCM().execute();
	    
	}

	
	/**
	 * Saves the id together with the current versionCode, which is what lets getRegistrationId
	 * detect an app update; commit writes synchronously, which is acceptable because it is called
	 * from the worker thread.
	 */
	private void storeRegistrationId(Context context, String regId) {
	    final SharedPreferences prefs = getSharedPreferences(
	            MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
	    int appVersion = getAppVersion(context);
	    Log.i(TAG, "Saving regId on app version " + appVersion);
	    SharedPreferences.Editor editor = prefs.edit();
	    editor.putString(REG_ID, regId);
	    editor.putInt(APP_VERSION, appVersion);
	    editor.commit();
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating any items, so the menu stays empty.
		return true;
	}
	
	
	private void initView() {
		fragmentAdapter = new FragmentAdapterActivity(getSupportFragmentManager());
	    mPager = (ViewPager) findViewById(R.id.main_pager);
	    mPager.setAdapter(fragmentAdapter);
	    TabPageIndicator indicator = (TabPageIndicator)findViewById(R.id.indicator);
	    indicator.setViewPager(mPager);
	    
	    boolean isConnect = GlobalData.CheckConnection(ctx);
	    // Defaults to true; MangaDetailActivity's home action passes false so the return trip does
	    // no resync. When offline, only a toast appears and nothing is fetched.
	    boolean issync = getIntent().getBooleanExtra("sync", true);
	    if(issync){
	    	if(isConnect){
			    getServer();
		    }else{
		    	Toast.makeText(getApplicationContext(), getString(R.string.no_connection), Toast.LENGTH_LONG).show();
		    }
	    }
	    
	}
	
	protected void getServer() {	
		GlobalData.getURLServer();
		
  		// The save task is created and executed on the UI thread, as AsyncTask requires.
  		runOnUiThread(new Runnable() {
            @Override
            public void run() {
    			try{
    				List<ModelServer> lsServerJson = new ArrayList<ModelServer>();
    				
    				// The loop body runs once (i is 1 only), so the list always holds a single
    				// server with id 1.
    				for(int i=1;i<2;i++){
    					ModelServer ms = new ModelServer();
    					ms.setId(1);
    					ms.setServerName("Mangacan");
    					ms.setUrlNewRelease("https://comicreader.example/official/2016/main.php");
    					ms.setUrlChapterList("https://comicreader.example/official/2016/chapter_list.php?manga=");
    					ms.setUrlImageChapter("https://comicreader.example/official/2016/image_list.php?manga=&chapter=");
    					ms.setImgUrl("image");
    					
    					lsServerJson.add(ms);
    				}
    				
    				
    				// Its onPostExecute calls getManga, which chains the manga fetch after the
    				// server save.
    				SaveServerToDbTask saveServ = new SaveServerToDbTask(); 
    				saveServ.execute(lsServerJson);
    				
    			}catch(Exception e){
    				e.printStackTrace();
    			}
        	}
        });
	}
	
	
	protected void getManga(){
		// Captured as final so every parsed manga is tagged with the server selected when the
		// request started.
		final ModelServer ms = GlobalData.getSelectedServer();
		String SERVER_URL = ms.getUrlNewRelease();
		
		// This local dialog shadows the field; AQuery shows and hides it around the request, so
		// onPause never touches it.
		ProgressDialog dialog = new ProgressDialog(ctx);
		dialog.setIndeterminate(true); dialog.setCancelable(true);
		dialog.setInverseBackgroundForced(false);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setMessage("Fetching data...");
		
		// expire(1000) lets AQuery answer from a cached copy of this URL that is less than 1000 ms
		// old instead of fetching again.
		aq.progress(dialog).ajax(SERVER_URL,JSONObject.class, new AjaxCallback<JSONObject>(){
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
					url(url).type(JSONObject.class);
		        	int code = status.getCode();
		        	// Any other status code gets a "server busy" toast and leaves the stored list
		        	// unchanged.
		        	if(code == 200){
			        	try{
			        		if(json !=null){
			        			// getString throws JSONException when a key is missing; the catch
			        			// below then skips the whole manga list too.
			        			String informasi = json.getString("body_info"); 
			        			String title_info = json.getString("title_info");
			        			String versi = json.getString("versi_fake");
			        			String dialog_update_head = json.getString("dialog_update_head"); 
			        			String dialog_update_body = json.getString("dialog_update_body");
			        			String link_update = json.getString("download_x");
			        			String fake_version = "1.0_com.valbebex.bacamanga";

			        			// When the version matches the built-in constant, the info text is
			        			// kept. Otherwise the update screen opens with head, body and
			        			// link, and this activity finishes, but parsing and saving below
			        			// still run.
			        			if(versi.equals(fake_version)){
			        				info_json = informasi;
			        				title_info_json = title_info;
			        				
			        			} else {
			        				
			        				Intent i = new Intent(MainActivity.this, update.class);
			        				i.putExtra("update_head",dialog_update_head);
			        				i.putExtra("update_body",dialog_update_body);
			        				i.putExtra("link_download",link_update);
			        				startActivity(i);finish();
			        				
			        			}
			        			
			        			JSONArray jArr = json.getJSONArray("komik");
			        			// An empty array saves nothing and leaves the main server id
			        			// unchanged, so a later onResume fetches again.
			        			if(jArr.length() > 0){
			        				List<ModelManga> lsKomikJson = new ArrayList<ModelManga>();
			        				for(int i=0;i<jArr.length();i++){
			        					JSONObject jo = jArr.getJSONObject(i);
			        					ModelManga mm = new ModelManga();
			        					mm.setJudul(jo.getString("judul"));
			        					mm.setWaktu(jo.getString("waktu"));
			        					mm.setHiddenKomik(jo.getString("hidden_komik"));
			        					mm.setNamaLain(jo.getString("nama_lain"));
			        					mm.setIconKomik(jo.getString("icon_komik"));
			        					mm.setPengarang(jo.getString("pengarang"));
			        					mm.setRead(jo.getString("read"));
			        					mm.setStatus(jo.getString("status"));
			        					mm.setPublished(jo.getString("published"));
			        					mm.setGenre(jo.getString("genre"));
			        					mm.setSummary(jo.getString("summary"));
			        					mm.setNewChapter(jo.getString("new_chapter"));
			        					// Read as an int: a non-numeric value throws and discards
			        					// every manga parsed so far.
			        					mm.setHiddenNewChapter(jo.getInt("hiddenNewChapter"));
			        					mm.setLastModified(jo.getString("lastModified"));
			        					mm.setIdServer(ms.getId());
			        					lsKomikJson.add(mm);
			        				}
			        				SaveMangaToDbTask saveManga = new SaveMangaToDbTask(); 
			        				saveManga.execute(lsKomikJson);
			        			}
			        		}
			        	}catch(JSONException e){
			        		e.printStackTrace();
			        	}
		        	}
		        	else{
		        		GlobalData.toast(ctx, "Server Sibuk");
		        	}
			}
		}.expire(1000));
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
		// Dismissing before the activity pauses keeps the dialog's window from outliving it.
		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
		}
		dialog = null;
		
		if (adView != null) {
		      adView.pause();
		    }
		
	}
	
	
	/**
	 * Sends regId and the first Google account name, or an empty email when there is none. A 200
	 * reply of "Done" or "already register" sets the flag that stops registerGcm from reporting
	 * again.
	 */
	private void regToServer() {
		AccountManager accountManager = AccountManager.get(this);
		Account[] accounts = accountManager
				.getAccountsByType("com.google");
		String email = "";
		if (accounts.length > 0) {
			email = accounts[0].name;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("regId", regId);
		params.put("email", email);
		
		String url = "https://push.comicreader.example/gcm_2017/register.php";
		
		aq.ajax(url, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String json, AjaxStatus status) {
				int code = status.getCode();
				if (code == 200) {
					if (json.equals("Done") || json.equals("already register")) {
						GlobalData.setRegisterGCM(true);
					}
				}
			}
		}.expire(1000));
		
	}
	
	@Override
	protected void onDestroy() {
		if (adView != null) {
	      adView.destroy();
	    }
		super.onDestroy();
	}

	
	@Override
	public void onBackPressed() {
		// Not cancelable, so the user must pick a button; title and message are null if no feed
		// was read.
		AlertDialog.Builder alert = new AlertDialog.Builder(ctx);	
    	alert.setTitle(title_info_json);
    	alert.setCancelable(false);
    	alert.setMessage(info_json);

    	alert.setPositiveButton("Keluar", new DialogInterface.OnClickListener() {

    		public void onClick(DialogInterface dialog, int which) {
    		MainActivity.this.finish();
            // finish alone would leave the process alive; this ends the whole process right after.
            android.os.Process.killProcess(android.os.Process.myPid());	
    		}
    		});

    	alert.setNegativeButton("Tidak", new DialogInterface.OnClickListener() {

    		public void onClick(DialogInterface dialog, int which) {
    		
    		dialog.dismiss();
    		
    		}
    		});
    	
    	// more apps information
    	alert.setNeutralButton("Aplikasi Lainnya!", new DialogInterface.OnClickListener() {
		     public void onClick(DialogInterface dialog, int which) {
		    	Intent intent = new Intent(MainActivity.this, aplikasilain.class);
					startActivity(intent);
		     }
			});
    	alert.show();
	}

	
	@Override
	public void onLowMemory() {
	    // Frees AQuery's in-memory bitmap cache when the system reports low memory.
	    BitmapAjaxCallback.clearCache();
	 }
	
	
	/**
	 * Page 0 is the manga list, page 1 the favorites, and any other position gets a placeholder
	 * titled from CONTENT. FragmentPagerAdapter calls getItem only when the manager has no
	 * fragment yet for that position; the fragment field just holds the last one created.
	 */
	class FragmentAdapterActivity extends FragmentPagerAdapter {
		private Fragment fragment;
		public FragmentAdapterActivity(FragmentManager fm) {
	        super(fm);
	    }


	    @Override
	    public Fragment getItem(int position) {
	    	switch(position)
			{
			case 0:
				fragment = new MangaListFragment();
				return fragment;
			case 1:
				fragment = new MangaFavoriteFragment();
				return fragment;
			default:
				// The modulo keeps the index inside CONTENT for any position.
				return DefaultFragment.newInstance(CONTENT[position % CONTENT.length]);
			}	       
	    }
	   
	
	    @Override
	    public CharSequence getPageTitle(int position) {
	      return CONTENT[position % CONTENT.length].toUpperCase();
	    }

	    @Override
	    public int getCount() {
	      return CONTENT.length;
	    }
	}
	
	
	/**
	 * Registers in the background and stores the id with the app version. onPostExecute runs on
	 * the UI thread and reports the id only when one was obtained. After an IOException regId
	 * stays empty, so nothing is sent until the next onCreate tries again.
	 */
	private class RegisterGCM extends AsyncTask<Void, Void, String> {
		
		@Override
		protected String doInBackground(Void... params) {
			String msg = "";
			try {
				if (gcm == null) {
		            gcm = GoogleCloudMessaging.getInstance(ctx);
		        }
				regId = gcm.register("YOUR_GCM_SENDER_ID");
				msg = "Device registered, registration ID=" + regId;
	            storeRegistrationId(ctx, regId);
	            
			} catch (IOException ex) {
				msg = "Error :" + ex.getMessage();
				Log.d(TAG, msg);
            
			}
			return msg;
		}

		@Override
		protected void onPostExecute(String msg) {
			if (!TextUtils.isEmpty(regId)) {
	            regToServer();
			}
		}
	}
	
	
	private class SaveMangaToDbTask extends AsyncTask<List<ModelManga>, Void, Integer>{

		@Override
		protected void onCancelled() {
		}

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(ctx);
			dialog.setMessage(ctx.getString(R.string.save_to_db));
			dialog.show();
		}

		@Override
		protected void onPostExecute(Integer result) {
			if(dialog != null && dialog.isShowing()){dialog.dismiss();} 
			// Below 1 means the database write failed; the 99 returned when nothing is new counts
			// as success.
			if(result < 1){
				GlobalData.toast(ctx, "MANGA Failed Fetch data");
			}
			// jika proses update tampung id server nya
			GlobalData.setMainServerId(GlobalData.getSelectedServer().getId());
			
			// refresh list
			MangaListFragment.refreshList();
			
		}

		@Override
		protected Integer doInBackground(List<ModelManga>... params) {
			Log.i(TAG, "params background: " + params);
			int count;
			List<ModelManga> lsManga, lsUpdate;
			
			lsUpdate = new ArrayList<ModelManga>();
			// Reads stored manga for the server selected when the task runs, which may differ from
			// the one tagged on the fetched items.
			lsManga = dbManga.getAllLikeWeb(GlobalData.getSelectedServer().getId());
			if (lsManga.size()>0){
				Comparator<ModelManga> comManga = new MangaComparator();
				// binarySearch needs the list sorted by the same comparator. Example: stored A and
				// C, fetched A, B and C; only B is not found, so lsUpdate is [B] and count is what
				// updateList returns.
				Collections.sort(lsManga, comManga);
				for (int j=0;j<params[0].size();j++){
					ModelManga m = params[0].get(j);
					int index = Collections.binarySearch (lsManga, m, comManga);
					if (index<0) {
						// data baru belum ada di DB
						Log.i(TAG, "new manga: " + m.getJudul());
						lsUpdate.add(m);
					}
				}
				if (lsUpdate.size() > 0) {
					Log.i(TAG, "new update: " + lsUpdate.size());
					count = dbManga.updateList(lsUpdate);
				} else {
					// Sentinel for nothing new, chosen to be at least 1 so onPostExecute shows no
					// failure toast.
					count = 99; // tak ada yang diupdate
				}
			} else {
				// An empty table for this server means every fetched manga is inserted.
				count = dbManga.insertList(params[0]); // first time
			}
			return count;
		}
	}
	
	
	/**
	 * Same sorted binary-search diff as the manga task, but against every stored server.
	 * onPostExecute calls getManga whatever the result.
	 */
	private class SaveServerToDbTask extends AsyncTask<List<ModelServer>, Void, Integer>{

		@Override
		protected void onCancelled() {
		}

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(ctx);
			dialog.setMessage(ctx.getString(R.string.save_to_db));
			dialog.show();
		}

		@Override
		protected void onPostExecute(Integer result) {
			if(dialog != null && dialog.isShowing()){dialog.dismiss();} 
			if(result < 1){
				GlobalData.toast(ctx, "SERVER Failed Fetch data");
			}
			
			getManga();
			
		}

		@Override
		protected Integer doInBackground(List<ModelServer>... params) {
			Log.i(TAG, "params background: " + params);
			int count;
			List<ModelServer> lsServer, lsUpdate;
			// A new ServerDb is opened on each run, on the worker thread.
			ServerDb dbServer = new ServerDb(ctx);
			lsUpdate = new ArrayList<ModelServer>();
			lsServer = dbServer.getAll();
			if (lsServer.size()>0){
				Comparator<ModelServer> comServer = new ServerComparator();
				Collections.sort(lsServer, comServer);
				for (int j=0;j<params[0].size();j++){
					ModelServer m = params[0].get(j);
					int index = Collections.binarySearch (lsServer, m, comServer);
					if (index<0) {
						// data baru belum ada di DB
						Log.i(TAG, "new manga: " + m.getServerName());
						lsUpdate.add(m);
					}
				}
				if (lsUpdate.size() > 0) {
					Log.i("server", "new update: " + lsUpdate.size());
					count = dbServer.updateList(lsUpdate);
				} else {
					count = 99; // tak ada yang diupdate
				}
			} else {
				count = dbServer.insertList(params[0]); // first time
			}
			return count;
		}
	}
}
