/*
 * Shows the favourite manga of the selected server in a grid, reloading them from MangaDb into
 * listKomik and binding a fresh MangaListAdapter in onCreate and again in every onResume. A
 * collapsible search field in the action bar filters that list by case-insensitive title prefix
 * into listKomikSort and swaps the grid's adapter on each keystroke. Tapping a cell opens
 * MangaDetailActivity for that manga, and menu items lead to MainActivity or ListMangaActivity.
 * SaveToDbTask writes a list to the database off the UI thread and reloads the grid when the
 * insert succeeds.
 */
package com.valbebex.bacamanga;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.AQuery;
import com.valbebex.bacamanga.model.ModelManga;
import com.valbebex.bacamanga.utils.GlobalData;
import com.valbebex.bacamanga.utils.MangaDb;
import com.valbebex.bacamanga.utils.MangaListAdapter;

import java.util.ArrayList;
import java.util.List;

public class FavoriteMangaActivity extends SherlockActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * Full favourite list for the current server, replaced on every refreshList; the search filter
	 * reads from it.
	 */
	ArrayList<ModelManga> listKomik;
	Context mContext;
	AQuery aq;
	GridView gv;
	MangaDb db;
	ActionMode actionMode;
	/**
	 * Filtered subset, created once and cleared on each text change, so an adapter bound to it
	 * always shows the latest filter result.
	 */
	ArrayList<ModelManga> listKomikSort;
	int textInput = 0;

	public FavoriteMangaActivity() {
		super();

		this.listKomikSort = new ArrayList<ModelManga>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_manga);

		getSupportActionBar().setTitle("Manga Favorit");

		gv = (GridView) findViewById(R.id.gvManga);
		mContext = this;

		aq = new AQuery(this);
		aq.hardwareAccelerated11();

		db = new MangaDb(mContext);
		// Favourites are scoped to the selected server's id, so GlobalData must hold a selected
		// server before this activity starts.
		listKomik = db.getAllFavorite(GlobalData.getSelectedServer().getId());

		refreshList();

	}

	@Override
	protected void onResume() {
		// Reloading here picks up favourites changed while the activity was in the background, and
		// it also drops any active search filter because the full list is rebound.
		refreshList();
		super.onResume();
	}

	/**
	 * A new adapter is built each time rather than updating the old one, so the grid always
	 * reflects the list just read.
	 */
	private void refreshList() {

		listKomik = db.getAllFavorite(GlobalData.getSelectedServer().getId());

		MangaListAdapter adapter = new MangaListAdapter(mContext, listKomik,
				R.layout.item_manga_grid);
		gv.setAdapter(adapter);
		gv.setOnItemClickListener(this);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// Added with a title only, this item gets id 0, which is the id onOptionsItemSelected
		// checks to wire up the search field.
		menu.add(R.string.search_manga).setIcon(R.drawable.ic_action_search)
				.setActionView(R.layout.collapsible_edittext)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS
						| MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

		// Ids 10 and 11 are the values matched in onOptionsItemSelected.
		menu.add(0, 10, 0, "Daftar Manga")
				.setIcon(R.drawable.ic_action_collections_collection)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		menu.add(0, 11, 0, "Pengaturan")
				.setIcon(R.drawable.ic_action_settings)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		return true;
	}

	public boolean onOptionsItemSelected(final MenuItem item) {

		// Clear-top reuses a MainActivity already in the back stack and closes the activities
		// above it; the checks below still run afterwards.
		if (item.getItemId() == android.R.id.home) {
			Intent intent = new Intent(this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("isStart", true);
			startActivity(intent);
		}

		if (item.getItemId() == 0) {
			final EditText etSearch = (EditText) item.getActionView()
					.findViewById(R.id.etSearch);
			setKeyboardFocus(etSearch);
			// The action view is kept between openings, so its watcher is attached on the first only.
			boolean watched = etSearch.getTag() != null;
			etSearch.setTag(Boolean.TRUE);
			if (!watched) etSearch.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// Example: typing "na" keeps "Naruto" because its first two characters "Na"
					// equal the text ignoring case; titles shorter than the text are skipped so
					// substring cannot throw, and empty text restores the full list.
					textInput = etSearch.getText().length();

					listKomikSort.clear();

					if (textInput > 0) {

						for (int i = 0; i < listKomik.size(); i++) {

							if (textInput <= listKomik.get(i).getJudul()
									.length()) {

								if (etSearch
										.getText()
										.toString()
										.equalsIgnoreCase(
												listKomik
														.get(i)
														.getJudul()
														.substring(0,
																textInput))) {

									listKomikSort.add(listKomik.get(i));
								}

							}

						}

						MangaListAdapter adapter = new MangaListAdapter(
								mContext, listKomikSort, R.layout.item_manga_grid);
						gv.setAdapter(adapter);

					} else {
						MangaListAdapter adapter = new MangaListAdapter(
								mContext, listKomik, R.layout.item_manga_grid);
						gv.setAdapter(adapter);

					}

                }

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
		} else if (item.getItemId() == 10) {
			Intent intent = new Intent(this, ListMangaActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("isStart", true);
			startActivity(intent);
		}

		// Returns true for every item, handled or not.
		return true;
	}

	/**
	 * Gives the field focus as if tapped by sending a synthetic down and up touch at (0, 0) after
	 * 100 ms; the Handler binds to the calling thread's looper, so this must be called on the UI
	 * thread.
	 */
	public static void setKeyboardFocus(final EditText primaryTextField) {

		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				primaryTextField.dispatchTouchEvent(MotionEvent.obtain(
						SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
						MotionEvent.ACTION_DOWN, 0, 0, 0));
				primaryTextField.dispatchTouchEvent(MotionEvent.obtain(
						SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
						MotionEvent.ACTION_UP, 0, 0, 0));
			}
		}, 100);
	}

	/**
	 * Shows a progress dialog on the UI thread, inserts params[0] through its own MangaDb in the
	 * background, then dismisses the dialog and either reloads the grid or shows a failure toast.
	 */
	private class SaveToDbTask extends
			AsyncTask<List<ModelManga>, Void, Integer> {

		private ProgressDialog dialog;

		@Override
		protected void onCancelled() {
		}

		@Override
		protected void onPreExecute() {
			this.dialog = new ProgressDialog(mContext);
			dialog.setMessage(mContext.getString(R.string.save_to_db));
			dialog.show();

		}

		@Override
		protected void onPostExecute(Integer result) {
			dialog.dismiss();
			// Any positive value from insertList counts as success; zero or less is a failure.
			if (result > 0) {
				refreshList();
			} else {
				GlobalData.toast(mContext, "Gagal Menyimpan Data");
			}
		}

		@Override
		protected Integer doInBackground(List<ModelManga>... params) {
			Log.i("manga", "params background: " + params);
			MangaDb dbLocal = new MangaDb(mContext);
			int id = dbLocal.insertList(params[0]);
			return id;

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The item comes from the grid's current adapter, so during a search the position maps
		// into the filtered list, not listKomik.
		ModelManga mm = (ModelManga) gv.getItemAtPosition(position);

		Intent intent = new Intent(mContext,
				MangaDetailActivity.class);
		intent.putExtra("mangaHidden", mm.getHiddenKomik());
		intent.putExtra("sync", true);
		startActivity(intent);
	}
}
