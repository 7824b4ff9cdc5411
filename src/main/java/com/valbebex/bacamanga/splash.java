package com.valbebex.bacamanga;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.valbebex.bacamanga.utils.MangaDb;

@SuppressLint("NewApi")
public class splash extends Activity {
	MangaDb dbManga;
	public void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before content is set, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
	}
	
}
