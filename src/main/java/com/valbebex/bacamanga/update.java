/*
 * Shows an update notice whose heading, body and download link come from the launching intent's
 * extras. When the button is pressed, it hands the link to the system with ACTION_VIEW and closes
 * itself.
 */
package com.valbebex.bacamanga;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

@SuppressLint("NewApi")
public class update extends Activity {
	String head, body, link;
	Bundle extras;
	TextView headinfo,bodyinfo;
	Button download;
	public void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update);
		headinfo=(TextView) findViewById(R.id.textView1); 
		bodyinfo=(TextView) findViewById(R.id.textView2);
		download=(Button) findViewById(R.id.button1);
		// The caller must supply the extras update_head, update_body and link_download.
		extras=getIntent().getExtras();
		head = extras.getString("update_head");
		body = extras.getString("update_body");
		link = extras.getString("link_download");
		headinfo.setText(head);
		bodyinfo.setText(body);
		download.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    // ACTION_VIEW lets the system choose an app, such as a browser, to open the link.
			    Intent i = new Intent(Intent.ACTION_VIEW);
			    i.setData(Uri.parse(link));
			    startActivity(i);
				finish();
		        
			}
		}
		);
		
	}
	
}
