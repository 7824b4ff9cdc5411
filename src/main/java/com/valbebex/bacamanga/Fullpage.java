/*
 * Shows a whole chapter in a WebView by loading a full-page URL built from the manga key and
 * chapter in the launch extras, with a banner ad and an interstitial. When offline it shows a
 * toast and finishes without reading extras. The menu switches to ChapterGaleryActivity, shares
 * app text, or restarts this activity with the same extras, and the switch and restart show the
 * interstitial if it has loaded. The banner is resumed, paused and destroyed along with the
 * activity lifecycle.
 */
package com.valbebex.bacamanga;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class Fullpage extends Activity {
	ProgressDialog progressDialog;
	Bundle extras;
	String hidenKomik, chapter, judul, judulChapter, onepage;
	WebView webView;
	int idChapter, idServer;
	Activity activity;
	private AdView adView;
	private InterstitialAd interstitial;
	private AdRequest adRequest;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_rekurt);

		
		// finish() does not end onCreate, so the else branch guards the rest; when offline adView
		// stays null, which the lifecycle methods below check for.
		if (!isConnected(this)) {
			Toast.makeText(this, "You are offline ", Toast.LENGTH_SHORT).show();
			finish();
		}else{
		

		extras = getIntent().getExtras();
		judul = extras.getString("judul");
		chapter = extras.getString("chapter");
		hidenKomik = extras.getString("hidenKomik");
		judulChapter = extras.getString("judulChapter");
		// Missing ids default to 0.
		idChapter = extras.getInt("idChapter", 0);
		idServer = extras.getInt("idServer", 0);
		onepage = extras.getString("onepage");
		
		// Loaded now so it may be ready by the time a menu item calls displayInterstitial.
		interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
 
        adView = (AdView) findViewById(R.id.adView);
 

        
        // A single request is shared by the banner and the interstitial.
        adRequest = new AdRequest.Builder()
        .build();
		adView.loadAd(adRequest);
		interstitial.loadAd(adRequest);
		activity = this;
		
	
		webView = (WebView) findViewById(R.id.webView1);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {

				// Every progress step resets the title to "Loading..." until progress reaches 100,
				// when it becomes "judul - chapter".
				getActionBar().setTitle("Loading...");
				getActionBar().setDisplayHomeAsUpEnabled(false);

				if (progress == 100) {
					
					getActionBar().setTitle(judul+" - "+chapter);
					getActionBar().setDisplayHomeAsUpEnabled(false);
				}

			}
		});
		// Passing true also clears cached files on disk, so the page is fetched fresh on each open
		// and on refresh.
		webView.clearCache(true);
		// hidenKomik and chapter are appended as-is, so they must already be URL-safe.
		webView.loadUrl("http://mangareader.example/official/2016/full_page.php?manga="+hidenKomik+"&chapter="+chapter);
		
		}
	}
	
	
	/**
	 * True only when a ConnectivityManager exists and its active network reports connected; no
	 * manager or no active network yields false.
	 */
	public static boolean isConnected(Context context) {
		boolean connected = false;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Activity.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isConnected()) {
				// we're connected!
				connected = true;
			}
		}

		return connected;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_fullpage, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.onepage) {

			// Hands the same chapter identifiers to the gallery and finishes this activity, so
			// Back does not return here.
			Intent intent = new Intent(this, ChapterGaleryActivity.class);
			intent.putExtra("hidenKomik", hidenKomik);
			intent.putExtra("chapter", chapter);
			intent.putExtra("judul", judul);
			intent.putExtra("judulChapter", judulChapter);
			intent.putExtra("idChapter", idChapter);
			intent.putExtra("idServer", idServer);
			startActivity(intent);
			finish();
			
			displayInterstitial();
		}else if (id == R.id.share) {
			String txttitle = getResources().getString(R.string.app_name);
			Intent myIntent = new Intent();
			myIntent.setAction(Intent.ACTION_SEND);
			myIntent.putExtra(Intent.EXTRA_SUBJECT, txttitle);
			myIntent.putExtra(Intent.EXTRA_TEXT, txttitle+" - Baca Manga Bahasa Indonesia Terlengkap\n\nDownload on http://mangareader.example/resources/index.html\n\nInstall Now!");
			myIntent.setType("text/plain");
			startActivity(Intent.createChooser(myIntent, "Share using"));
		} else if (id == R.id.refresh) {

			// Refresh launches a new instance with the same extras and finishes this one,
			// reloading the page and both ads.
			Intent intent = new Intent(this, Fullpage.class);
			intent.putExtra("hidenKomik", hidenKomik);
			intent.putExtra("chapter", chapter);
			intent.putExtra("judul", judul);
			intent.putExtra("judulChapter", judulChapter);
			intent.putExtra("idChapter", idChapter);
			intent.putExtra("idServer", idServer);
			startActivity(intent);
			finish();
			
			displayInterstitial();
		} else
			return super.onOptionsItemSelected(item);

		return true;
	}
	@Override
	public void onResume() {
	    // adView is null when onCreate took the offline path.
	    if (adView != null) {
	        adView.resume();
	    }
	    super.onResume();
	}
	@Override
	public void onPause() {
	    if (adView != null) {
	        adView.pause();
	    }
	    super.onPause();
	}
	@Override
	public void onDestroy() {
	    if (adView != null) {
	        adView.destroy();
	    }
	    super.onDestroy();
	}
	/**
	 * Shows the interstitial only if it has finished loading; otherwise nothing happens and no new
	 * load is requested.
	 */
	public void displayInterstitial() {
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	

}
