package com.valbebex.bacamanga;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.valbebex.bacamanga.model.ModelServer;
import com.valbebex.bacamanga.utils.GlobalData;
import com.valbebex.bacamanga.utils.ServerDb;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the saved servers by name; a tap makes that server the selected one and closes, so the
 * main screen fetches from it on return.
 */
public class SettingsActivity extends ListActivity {
	/**
	 * Same order as the adapter's names, so a list position indexes both.
	 */
	List<ModelServer> lsServer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setTitle(R.string.settings);
		lsServer = new ServerDb(this).getAll();
		List<String> names = new ArrayList<String>();
		for (ModelServer ms : lsServer) {
			names.add(ms.getServerName());
		}
		// An empty server table gives an empty list with nothing to tap.
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Index by tap position; this works because names were added in lsServer order.
		GlobalData.setSelectedServer(lsServer.get(position));
		// Closing returns to the screen that opened this one.
		finish();
	}
}
