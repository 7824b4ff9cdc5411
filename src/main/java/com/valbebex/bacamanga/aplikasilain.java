/*
 * Activity that inflates the webview layout, gives the action bar a fixed title and loads one
 * fixed page into the WebView when it is created.
 */
package com.valbebex.bacamanga;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * The "other apps" screen: shows the app's download page.
 */
public class aplikasilain extends Activity {
	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_rekurt);
		getActionBar().setTitle("Aplikasi Lainnya");
		webView = (WebView) findViewById(R.id.webView1);
		webView.loadUrl("http://comicreader.example/resources/index.html");
	}
}
