/*
 * Gates the app behind an access code. The typed code is trimmed, lowercased and compared with a
 * fixed value. A match is stored in SharedPreferences, and then MainActivity opens. onResume
 * checks the stored flag on every resume, so after one accepted code the screen forwards straight
 * to MainActivity. A code is checked only while a network connection is active.
 */
package com.valbebex.bacamanga;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class verify extends Activity{
	Button proses;
	EditText veri;
	Context context=this;
	ActionBar actionBar;
	ProgressDialog mProgressDialog; 
	RequestQueue requestQueue;
	String check_password;
	 private com.google.android.gms.ads.AdRequest adRequest;
	 private com.google.android.gms.ads.AdView adView;
	  private InterstitialAd interstitial;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verify);
		interstitial = new InterstitialAd(this);
	    interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

	    adRequest = new AdRequest.Builder().build();
	    interstitial.loadAd(adRequest);	
	    actionBar = getActionBar();
		actionBar.hide();
	    proses=(Button) findViewById(R.id.button1);
		veri=(EditText) findViewById(R.id.veri);
		proses.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A null NetworkInfo means there is no active network, which is treated the same
				// as being disconnected.
				ConnectivityManager cn=(ConnectivityManager)verify.this.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo nf=cn.getActiveNetworkInfo();
				if(nf != null && nf.isConnected()==true )
				{
					// Input is trimmed and lowercased before comparing; for example, "  ABC "
					// becomes "abc".
					check_password = veri.getText().toString().trim().toLowerCase();
					// A matching code is remembered in preferences so later launches skip this screen
		            if(check_password.equals("kodeakses.example")) {
		               // onResume reads the same preferences name and key, and it only tests the
		               // value for null.
		               SharedPreferences login = getSharedPreferences("getmaids", 0);
		               SharedPreferences.Editor edit = login.edit();
		               edit.putString("sudahlogin","sudah");
		               // commit writes the flag synchronously, so it is saved before the screen
		               // closes.
		               edit.commit();
		               finish();
		               Intent i=new Intent(verify.this, MainActivity.class);
		   				startActivity(i);
		   				finish();
		            } 
		            else
		            {
		            	// After trimming, an empty entry gets its own message; any other mismatch
		            	// gets the lowercase hint.
		            	if(check_password.trim().length() ==0){
		            		Toast.makeText(getApplicationContext(), "Password tidak cocok Kosong", Toast.LENGTH_LONG).show();
		                }else{
		                	Toast.makeText(getApplicationContext(), "Password tidak cocok (gunakan huruf kecil)", Toast.LENGTH_LONG).show();
		                }
		            }
				}else
				{
					Toast.makeText(getApplicationContext(),"Network Not Available, Please Check your connection!", Toast.LENGTH_LONG).show();
				}
			}
		});
			}
	/**
	 * Any stored value counts as logged in, not just "sudah". Because onResume also runs after the
	 * first onCreate, a returning user never sees the form.
	 */
	@Override
	protected void onResume() {
		SharedPreferences sharedPreferences = getSharedPreferences("getmaids", 0);
		 String islogin = sharedPreferences.getString("sudahlogin", null);
	        if (islogin != null) {
	        	Intent i=new Intent(verify.this, MainActivity.class);
				startActivity(i);
				finish();
	        } 
		super.onResume();
	}
	/**
	 * Back closes the screen without opening MainActivity.
	 */
	public void onBackPressed() {
			finish();
			
	}
}
