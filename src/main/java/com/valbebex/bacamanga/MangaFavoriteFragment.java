/*
 * Shows the favorites stored in MangaDb for the server that GlobalData currently selects, as a
 * grid or as a list, and opens MangaDetailActivity when one is tapped. onAttach keeps the activity
 * as ctx. onCreateView inflates the layout, wraps it in AQuery and runs initView, which binds both
 * views and does the first load. onResume reloads through refreshList. The views, adapter, db and
 * list are static, so every instance shares them. An interstitial ad request is also built and
 * loaded.
 */
package com.valbebex.bacamanga;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.androidquery.AQuery;
import com.valbebex.bacamanga.model.ModelManga;
import com.valbebex.bacamanga.utils.GlobalData;
import com.valbebex.bacamanga.utils.MangaDb;
import com.valbebex.bacamanga.utils.MangaListAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class MangaFavoriteFragment extends SherlockFragment implements
		AdapterView.OnItemClickListener {

	private static final String KEY_CONTENT = "mangainfo:Content";
	private String mContent = "about";

	AQuery aq;
	Context ctx;

	static GridView gv;
	static ListView lv;
	static MangaListAdapter adapter;
	static MangaDb db;

	static ArrayList<ModelManga> listKomik;
	private InterstitialAd interstitial;
	AdRequest adRequest;
	AdView adView;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		ctx = activity;
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if ((savedInstanceState != null)
				&& savedInstanceState.containsKey(KEY_CONTENT)) {
			mContent = savedInstanceState.getString(KEY_CONTENT);
		}

		View result = setLayout(inflater, container);

		// aq must be set before initView, because initView looks up every view through it.
		aq = new AQuery(result);

		aq.hardwareAccelerated11();

		initView();

		interstitial = new InterstitialAd(ctx);
	   	interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
	   	
	   	adRequest = new AdRequest.Builder()
	   				
	   			.build();
	   	

	   	interstitial.loadAd(adRequest);

		return result;
	}

	private View setLayout(LayoutInflater inflater, ViewGroup container) {
		View result = inflater.inflate(R.layout.activity_list_manga, container,
				false);

		return result;
	}

	private void initView() {

		gv = aq.id(R.id.gvManga).getGridView();
		lv = aq.id(R.id.lvManga).getListView();

		gv.setOnItemClickListener(this);
		lv.setOnItemClickListener(this);

		db = new MangaDb(ctx);
		// Only favorites for the selected server's id are loaded, and because db and this list are
		// static, a later instance replaces what an earlier one loaded.
		listKomik = db.getAllFavorite(GlobalData.getSelectedServer().getId());

		// An empty result hides lytData and shows lytNoData; otherwise refreshList fills the
		// views, reading the database a second time.
		if (listKomik.size() < 1) {
			aq.id(R.id.lytData).visibility(View.GONE);
			aq.id(R.id.lytNoData).visibility(View.VISIBLE);
		} else {
			 aq.id(R.id.lytData).visibility(View.VISIBLE);
			 aq.id(R.id.lytNoData).visibility(View.GONE);
			refreshList();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume makes changes to stored favorites or to the grid flag show on
		// return; it relies on initView having set db and aq.
		refreshList();
	}

	public void refreshList() {
		listKomik = db.getAllFavorite(GlobalData.getSelectedServer().getId());
		if (listKomik.size() < 1) {
			aq.id(R.id.lytData).visibility(View.GONE);
			aq.id(R.id.lytNoData).visibility(View.VISIBLE);
		} else {
			aq.id(R.id.lytData).visibility(View.VISIBLE);
			aq.id(R.id.lytNoData).visibility(View.GONE);
			// The grid flag chooses both the item layout and which view is shown; a fresh adapter
			// is built on each call, while the hidden view keeps its old adapter.
			if (GlobalData.getIsGridFavorite()) {
				adapter = new MangaListAdapter(ctx, listKomik,
						R.layout.item_manga_grid);
				gv.setAdapter(adapter);
				lv.setVisibility(View.GONE);
				gv.setVisibility(View.VISIBLE);
			} else {
				adapter = new MangaListAdapter(ctx, listKomik,
						R.layout.item_manga_listview);
				lv.setAdapter(adapter);
				gv.setVisibility(View.GONE);
				lv.setVisibility(View.VISIBLE);
			}
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, mContent);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// Both views share this listener, so the item is read from whichever AdapterView was
		// tapped; the extras carry the hidden value, the getJudul value and sync set to true.
		ModelManga mm = (ModelManga) parent.getItemAtPosition(position);
		Intent intent = new Intent(ctx, MangaDetailActivity.class);
		intent.putExtra("mangaHidden", mm.getHiddenKomik());
		intent.putExtra("judulKomik", mm.getJudul());
		intent.putExtra("sync", true);
		startActivity(intent);

	}
	
	@Override
	public void onStart() {
		super.onStart();	
	}

}
