/*
 * Shows one manga in two tabs, summary and chapters, with an ad banner. onCreate reads the manga
 * key, title, server id and sync flag from the launching intent, and the pager adapter copies them
 * into an argument bundle for each tab's fragment. The home action returns to MainActivity with
 * sync turned off.
 */
package com.valbebex.bacamanga;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.valbebex.bacamanga.utils.DefaultFragment;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.viewpagerindicator.TabPageIndicator;

public class MangaDetailActivity extends SherlockFragmentActivity {
	
	private FragmentPagerAdapter fragmentAdapter;
	private Context ctx;
    private ViewPager mPager;
    /**
     * Filled from the intent before initView; the adapter reads them when it builds fragments, so
     * they must be set first.
     */
    String mangaHidden, judulKomik;
    boolean sync;
    int idServer;
    
    // Google Admob 
    AdView adView;
    AdRequest adRequest;
    
	/**
	 * Its two entries set the page count and the tab titles.
	 */
	private static final String[] CONTENT = new String[] { "Summary","Chapter"};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manga_detail);
		
		// untuk google admob
		adView = (AdView) this.findViewById(R.id.adView);
	    adRequest = new AdRequest.Builder().build();
	    adView.loadAd(adRequest);
	   
	    mangaHidden = getIntent().getStringExtra("mangaHidden");
	    judulKomik = getIntent().getStringExtra("judulKomik");
	    // Defaults to 0 when the extra is absent; sync below defaults to false.
	    idServer = getIntent().getIntExtra("idServer", 0);
	    getSupportActionBar().setTitle(judulKomik);
	    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
	    getSupportActionBar().setIcon(
	    		new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		sync = getIntent().getBooleanExtra("sync",false);
		ctx = this;
		initView();
	}

	// tambah analytic tracker
	@Override
	public void onStart(){
		super.onStart();
		
		MangacanApplication application = (MangacanApplication) getApplication();
		Tracker t = application.getTracker(MangacanApplication.TrackerName.APP_TRACKER);
		t.setScreenName(judulKomik);
		t.send(new HitBuilders.AppViewBuilder().build());
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The method always returns false, so the home event is still passed on to other handlers
		// after starting MainActivity.
		boolean kembali = false;
		if(item.getItemId() == android.R.id.home){
			Intent intent = new Intent(MangaDetailActivity.this, MainActivity.class);
			// CLEAR_TOP removes the activities above an existing MainActivity; if it is recreated,
			// its initView reads sync as false and skips the fetch.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("sync", false);
			startActivity(intent);
			
		}
		return kembali;
	}
	
	
	private void initView(){
		fragmentAdapter = new FragmentAdapterActivity(getSupportFragmentManager());
	    mPager = (ViewPager) findViewById(R.id.manga_details_pager);
	    mPager.setAdapter(fragmentAdapter);
	    // Keeps both tab fragments alive while the user swipes between them.
	    mPager.setOffscreenPageLimit(2);
	    TabPageIndicator indicator = (TabPageIndicator)findViewById(R.id.indicator);
	    indicator.setViewPager(mPager);
    }
	
	
	@Override
	protected void onPause() {
		if (adView != null) {
	      adView.pause();
	    }
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (adView != null) {
	        adView.resume();
	      }
		
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		if (adView != null) {
	      adView.destroy();
	    }
		super.onDestroy();
	}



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
				// Both tabs get the same three values so each fragment can load its part of the
				// manga on its own.
				Bundle bundle1 = new Bundle();
				bundle1.putString("mangaHidden", mangaHidden);
				bundle1.putInt("idServer", idServer);
				bundle1.putBoolean("sync", sync);
				fragment = new MangaDetailFragment();
				fragment.setArguments(bundle1);
				return fragment;
			
			case 1:
				fragment = new MangaDetailFragmentChapter();
				Bundle bundle2 = new Bundle();
				bundle2.putString("mangaHidden", mangaHidden);
				bundle2.putBoolean("sync", sync);
				bundle2.putInt("idServer", idServer);
				fragment.setArguments(bundle2);
				return fragment;
			default:
				// Reached only if getCount ever exceeds the two handled positions.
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
}
