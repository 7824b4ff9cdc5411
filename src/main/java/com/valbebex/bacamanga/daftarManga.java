/*
 * Shows the manga stored in the local database for the selected server as a searchable list, with
 * a banner ad and an interstitial ad. onCreate starts a background task that reads the rows
 * through MangaDb and copies each row into a SampleDataIsi. It then passes the list to
 * handlePostsList, which builds a SampleAdapter on the UI thread and attaches it to the list view.
 * The search field stays hidden until the task finishes. After that, its text drives
 * SampleAdapter.filter, which rebuilds the visible rows from a full copy kept in the adapter.
 * Tapping a row opens MangaDetailActivity with that item's hidden value and title.
 */
package com.valbebex.bacamanga;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.valbebex.bacamanga.model.ModelManga;
import com.valbebex.bacamanga.utils.GlobalData;
import com.valbebex.bacamanga.utils.MangaDb;
import com.valbebex.bacamanga.utils.MangaListAdapter;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class daftarManga extends Activity {
    static AQuery aq;
    ArrayList<ModelManga> listKomikSort = new ArrayList<ModelManga>();
    /**
     * Raw rows from the most recent database read; the background task fills it.
     */
    static ArrayList<ModelManga> listKomik;
    static MangaListAdapter adapter;
    static MangaDb db;
    ArrayList<ModelManga> listManga;
	GridView gd;
    static ListView lv;
    private EditText etSearch;
	/**
	 * Items built from the database rows; the background task replaces this list on every load.
	 */
	private List<SampleDataIsi> sampleData;
	private SampleAdapter sampleAdapter;
    static Context ctx;
    static GridView gv;
    private InterstitialAd interstitial;
    /**
     * The list handed to the adapter; SampleAdapter.filter clears and refills this same object in
     * place.
     */
    private ArrayList<SampleDataIsi> sampleList;
    private AdRequest adRequest;
    private AdView adView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activiti_list_manga_lv);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setTitle("Daftar Manga");

        // The database must exist before the task below starts, because doInBackground reads from
        // it.
        db = new MangaDb(this);
        lv = (ListView) findViewById(R.id.lvManga);
        interstitial = new InterstitialAd(this);
	    interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
	    adView = (AdView) findViewById(R.id.adView);
	    adRequest = new AdRequest.Builder().build();
	    adView.loadAd(adRequest);
	    interstitial.loadAd(adRequest);
        // The read runs off the UI thread, so sampleAdapter stays null until the task delivers its
        // results.
        BackGroundTask bt = new BackGroundTask();
		bt.execute();
		etSearch = (EditText) this.findViewById(R.id.et_search);
		etSearch.setSingleLine(true);
		// The field stays hidden until loading ends, because a keystroke before then would call
		// filter on an adapter that does not exist yet.
		etSearch.setVisibility(View.GONE);

		etSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				String text = etSearch.getText().toString().toLowerCase(Locale.getDefault());
				sampleAdapter.filter(text);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence text, int start, int before,
									  int count) {
			}

		});


    }
    /**
     * Called from the background thread. It copies each item's five fields into new SampleDataIsi
     * objects, then switches to the UI thread to create and attach a new adapter, because views
     * may only be touched on that thread. If any field is null, toString throws inside the try,
     * the stack trace is printed and no new adapter is attached.
     */
    private void handlePostsList(final List<SampleDataIsi> sampleData) {
		this.sampleData = sampleData;
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					sampleList = new ArrayList<SampleDataIsi>();
					for (int i = 0; i < sampleData.size(); i++) {
						sampleList.add(new SampleDataIsi(sampleData.get(i).getJudul().toString(), sampleData.get(i).getIcon().toString(),sampleData.get(i).getPengarang().toString(),sampleData.get(i).getHidden().toString(),sampleData.get(i).getNewchapter().toString()));
					}
											
	    			sampleAdapter = new SampleAdapter(daftarManga.this,sampleList);
					lv.setAdapter(sampleAdapter);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
    /**
     * Shows the interstitial only if the load started in onCreate has completed; otherwise the
     * call does nothing.
     */
    public void displayInterstitial() {
	    if (interstitial.isLoaded()) {
	        interstitial.show();
	    }
	}
	/**
	 * Displays sampleData, the very list passed in, while arraylist keeps its own full copy of the
	 * items so that filter can restore them after narrowing.
	 */
	public class SampleAdapter extends BaseAdapter {
		Context context;
		List<SampleDataIsi> sampleData = null;
		ArrayList<SampleDataIsi> arraylist;
		LayoutInflater inflater;
		public SampleAdapter(Context context,
							 List<SampleDataIsi> sampleData) {
			this.context = context;
			this.sampleData = sampleData;
			this.arraylist = new ArrayList<SampleDataIsi>();
			this.arraylist.addAll(sampleData);
		}
		public class ViewHolder {
			TextView txtJudul;
			TextView txtPengarang;
			TextView txtNo;
			TextView txtChapter;
			ImageView img;
		}
		@Override
		public int getCount() {
			return sampleData.size();
		}
		@Override
		public Object getItem(int position) {
			return sampleData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Returns the index of the first equal item, which is the same as the position unless
			// an equal item appears earlier in the list.
			return sampleData.indexOf(getItem(position));
		}
		
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater mInflater = (LayoutInflater)
			daftarManga.this.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			ViewHolder holder;
			// A row view is inflated only when none is recycled; its lookups are cached in the
			// tag, so a reused row skips findViewById.
			if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_manga_listview, null, false);

			holder = new ViewHolder();
			holder.txtJudul = (TextView) convertView.findViewById(R.id.manga_gridview_title);
			holder.txtPengarang = (TextView) convertView.findViewById(R.id.manga_gridview_author);
			holder.img = (ImageView) convertView.findViewById(R.id.manga_image);
			convertView.setTag(holder);
			} else {
			holder = (ViewHolder) convertView.getTag();
			}

			holder.txtJudul.setText(sampleData.get(position).getJudul());
			holder.txtPengarang.setText(sampleData.get(position).getPengarang());
			// Glide loads the icon into the image view asynchronously, replacing whatever the
			// recycled row showed before.
			Glide.with(daftarManga.this).load(sampleData.get(position).getIcon()).into(holder.img);
			// The listener is set on every bind, so a recycled row always opens the item currently
			// at its position.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(daftarManga.this, MangaDetailActivity.class);
					intent.putExtra("mangaHidden", sampleData.get(position).getHidden());
					intent.putExtra("judulKomik", sampleData.get(position).getJudul());
					intent.putExtra("sync", true);
					startActivity(intent);
				}
			});
			return convertView;
		}	
		// Keeps the items whose title or author contains the text
		public void filter(String charText) {
			charText = charText.toLowerCase(Locale.getDefault());
			sampleData.clear();
			// An empty query restores every item. Otherwise a title match is tested first and the
			// author only if the title fails, so an item matching both is added once. For example,
			// "one" keeps an item titled "One Piece" whatever its author.
			if (charText.length() == 0) {
				sampleData.addAll(arraylist);
			} else {
				for (SampleDataIsi st : arraylist) {
					if (st.getJudul().toLowerCase(Locale.getDefault()).contains(charText)) {
						sampleData.add(st);
					}else if(st.getPengarang().toLowerCase(Locale.getDefault()).contains(charText)){
						sampleData.add(st);
					}
				}
			}
			// Redraws the list from the refilled sampleData.
			notifyDataSetChanged();
		}
	}
    private class BackGroundTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {

						sampleData = new ArrayList<SampleDataIsi>();
						// Fetches every manga for the selected server's id; GlobalData must
						// already hold a selected server.
						listKomik = db.getAll(GlobalData.getSelectedServer().getId());
						for (int i = 0; i < listKomik.size(); i++){
							String judul = listKomik.get(i).getJudul();
							String icon = listKomik.get(i).getIconKomik();
							String pengarang = listKomik.get(i).getPengarang();
							String hidden = listKomik.get(i).getHiddenKomik();
							String newchapter = listKomik.get(i).getNewChapter();
							sampleData.add(new SampleDataIsi(judul, icon,pengarang,hidden,newchapter));
						}
						// handlePostsList posts its own UI-thread work, so it can be called here
						// on the worker thread.
						handlePostsList(sampleData);


			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);
			// Runs on the UI thread after doInBackground; by then the adapter runnable has already
			// been queued ahead of this call.
			etSearch.setVisibility(View.VISIBLE);

		}
	}
	/**
	 * The banner is paused, resumed and destroyed along with the activity; the null checks cover a
	 * layout that has no adView.
	 */
	@Override
	public void onResume() {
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
     * Closes the list and then shows the interstitial if it has finished loading.
     */
    public void onBackPressed() {
    	finish();
		displayInterstitial();
	}
}
