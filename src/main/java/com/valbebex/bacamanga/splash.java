/*
 * Shows the splash layout with no title bar for two seconds, then opens the verify screen and
 * finishes. Because it finishes, pressing back does not return to the splash.
 */
package com.valbebex.bacamanga;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.valbebex.bacamanga.utils.MangaDb;

@SuppressLint("NewApi")
public class splash extends Activity {
	MangaDb dbManga;
	public void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(splash.this, verify.class));
				finish();
			}
		}, 2000);
	}
	
}
