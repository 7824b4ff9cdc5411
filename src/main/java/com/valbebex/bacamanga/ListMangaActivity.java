/*
 * Shows the selected server's manga from the local database as either a grid or a list, with a
 * menu toggle that flips a layout flag kept in GlobalData. onCreate loads the stored rows and
 * calls refreshList, which builds an adapter for the active view and hides the other one. The
 * search action filters the loaded list by title prefix into listKomikSort and swaps in a new
 * adapter on each change. Tapping an item opens a detail screen keyed by its hidden value.
 * SaveToDbTask either inserts a whole list into an empty table or updates only entries missing
 * from the stored rows, then refreshes the view.
 */
package com.valbebex.bacamanga;

import android.annotation.SuppressLint;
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
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.AQuery;
import com.valbebex.bacamanga.model.ModelManga;
import com.valbebex.bacamanga.utils.GlobalData;
import com.valbebex.bacamanga.utils.MangaComparator;
import com.valbebex.bacamanga.utils.MangaDb;
import com.valbebex.bacamanga.utils.MangaListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@SuppressLint("NewApi")
public class ListMangaActivity extends SherlockActivity implements
		AdapterView.OnItemClickListener {
	MangaDb db;
	Context mContext;
	AQuery aq;
	ArrayList<ModelManga> listKomik;
	MangaListAdapter adapter;
	GridView gv;
	ListView lv;
	/**
	 * Length of the search text at the last change; zero means the full list is shown.
	 */
	int textInput = 0;
	/**
	 * Holds the prefix matches; it is cleared and refilled on every text change, so the adapter
	 * built from it reflects only the current filter.
	 */
	ArrayList<ModelManga> listKomikSort = new ArrayList<ModelManga>();
	ActionMode actionMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_manga);
		gv = (GridView) findViewById(R.id.gvManga);
		lv = (ListView) findViewById(R.id.lvManga);
		mContext = this;
		aq = new AQuery(this);
		aq.hardwareAccelerated11();
		db = new MangaDb(mContext);
		// Rows are loaded before the launch checks so the offline branch can test whether anything
		// is stored.
		listKomik = db.getAll(GlobalData.getSelectedServer().getId());
		List<ModelManga> lsFavorite = db.getAllFavorite(GlobalData
				.getSelectedServer().getId());
		// The Up button appears only when this server has at least one favorite; selecting it
		// opens FavoriteMangaActivity.
		if (lsFavorite.size() > 0) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		boolean isConnect = GlobalData.CheckConnection(mContext);
		boolean isStart = getIntent().getBooleanExtra("isStart", false);
		// When launched with isStart, the error dialog is shown only if there is no connection and
		// no stored rows; every other case refreshes. For example, offline with 12 stored titles
		// still shows those 12.
		if (isStart) {
			if (isConnect) {
				refreshList();
			} else {
				if (listKomik.size() < 1) {
					GlobalData.showDialogError(mContext,
							mContext.getString(R.string.no_connection));
				} else {
					refreshList();
				}
			}
		} else {
			refreshList();
		}

	}

	private void refreshList() {
		// Re-reads the database each time so rows saved by SaveToDbTask appear; this also drops
		// any active search filter.
		listKomik = db.getAll(GlobalData.getSelectedServer().getId());
		if (GlobalData.getIsGridDaftar()) {
			adapter = new MangaListAdapter(mContext, listKomik,
					R.layout.item_manga_grid);
			gv.setAdapter(adapter);
			gv.setOnItemClickListener(ListMangaActivity.this);
			lv.setVisibility(View.GONE);
			gv.setVisibility(View.VISIBLE);
		} else {
			adapter = new MangaListAdapter(mContext, listKomik,
					R.layout.item_manga_listview);
			lv.setAdapter(adapter);
			lv.setOnItemClickListener(ListMangaActivity.this);
			gv.setVisibility(View.GONE);
			lv.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		menu.add(R.string.search_manga)
				.setIcon(R.drawable.ic_action_search)
				.setActionView(R.layout.collapsible_edittext)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS
						| MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		// Id 10 marks the layout toggle; the search item added above has the default id 0, which
		// onOptionsItemSelected checks for.
		menu.add(0, 10, 0, "SwtichView")
				.setIcon(R.drawable.ic_action_view_as_list)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		// Assumes the toggle is the second item added in onCreateOptionsMenu; its icon is chosen
		// from the current layout flag.
		final MenuItem item = menu.getItem(1);
		if (item.getItemId() == 10) {
			if (GlobalData.getIsGridDaftar()) {
				item.setIcon(R.drawable.ic_action_view_as_grid);
			} else {
				item.setIcon(R.drawable.ic_action_view_as_list);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			Intent intent = new Intent(this, FavoriteMangaActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		if (item.getItemId() == 0) {// cari
			final EditText etSearch = (EditText) item.getActionView()
					.findViewById(R.id.etSearch);
			setKeyboardFocus(etSearch);
			etSearch.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence input, int start,
						int before, int count) {
					textInput = etSearch.getText().length();
					listKomikSort.clear();
					// Prefix match example: typing "na" keeps "Naruto", because its first two
					// characters "Na" equal the text ignoring case, and skips "One Piece". Titles
					// shorter than the typed text are skipped before subSequence, so the substring
					// never runs past their end.
					if (textInput > 0) {
						// keep titles whose prefix matches the typed text
						for (int i = 0; i < listKomik.size(); i++) {
							if (textInput <= listKomik.get(i).getJudul()
									.length()) {
								String search = etSearch.getText().toString();
								String titleStart = listKomik.get(i).getJudul()
										.subSequence(0, textInput).toString();
								if (search.equalsIgnoreCase(titleStart)) {
									listKomikSort.add(listKomik.get(i));
								}

							}

						}
						if (GlobalData.getIsGridDaftar()) {
							adapter = new MangaListAdapter(mContext,
									listKomikSort, R.layout.item_manga_grid);
							gv.setAdapter(adapter);
							gv.setOnItemClickListener(ListMangaActivity.this);
						} else {
							adapter = new MangaListAdapter(mContext,
									listKomikSort, R.layout.item_manga_listview);
							lv.setAdapter(adapter);
							lv.setOnItemClickListener(ListMangaActivity.this);
						}
					} else {
						// Empty text restores an adapter over the full listKomik; the click
						// listener set earlier stays in place.
						if (GlobalData.getIsGridDaftar()) {
							adapter = new MangaListAdapter(mContext,
									listKomik, R.layout.item_manga_grid);
							gv.setAdapter(adapter);
						} else {
							adapter = new MangaListAdapter(mContext,
									listKomik, R.layout.item_manga_listview);
							lv.setAdapter(adapter);
						}
					}
				}

				@Override
				public void beforeTextChanged(CharSequence text, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable editable) {

				}
			});
		} else if (item.getItemId() == 10) {
			// Flips the stored flag; invalidateOptionsMenu re-runs onPrepareOptionsMenu to swap
			// the icon, and refreshList rebuilds the adapter for the new layout.
			if (GlobalData.getIsGridDaftar()) {
				GlobalData.setGridDaftar(false);
			} else {
				GlobalData.setGridDaftar(true);
			}
			invalidateOptionsMenu();
			refreshList();
		}
		return true;
	}

	/**
	 * Posts a down and an up touch at (0,0) to the field after 100 ms on the calling thread's
	 * looper, so the field gets focus and the soft keyboard opens without a real tap.
	 */
	public static void setKeyboardFocus(final EditText primaryTextField) {
		// simulate a tap so the field gains focus and shows the keyboard
		new Handler().postDelayed(new Runnable() {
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

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		// The item is read from the adapter view, so after filtering the position maps to the
		// filtered entry and not to listKomik.
		ModelManga mm = (ModelManga) adapterView.getItemAtPosition(position);
		Intent intent = new Intent(mContext, MangaDetailActivity.class);
		intent.putExtra("mangaHidden", mm.getHiddenKomik());
		intent.putExtra("sync", true);
		startActivity(intent);
	}

	/**
	 * Runs on a background thread and shows a progress dialog while it runs. It takes one list of
	 * manga fetched elsewhere and returns a count from the database call, or 99 when nothing new
	 * was found.
	 */
	private class SaveToDbTask extends
			AsyncTask<List<ModelManga>, Void, Integer> {
		private ProgressDialog dialog;

		@Override
		protected void onCancelled() {

		}

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(mContext);
			dialog.setMessage(mContext.getString(R.string.save_to_db));
			dialog.show();
		}

		@Override
		protected void onPostExecute(Integer result) {
			dialog.dismiss();
			// Both branches refresh the list; only a non-positive result also shows a failure
			// toast.
			if (result > 0) {
				refreshList();
			} else {
				GlobalData.toast(mContext, "Gagal Menyimpan Data");
				refreshList();
			}
		}

		@Override
		protected Integer doInBackground(List<ModelManga>... params) {
			Log.i("manga", "params background: " + params);
			List<ModelManga> lsUpdate = new ArrayList<ModelManga>();
			int result;
			List<ModelManga> lsManga = db.getAllLikeWeb(GlobalData
					.getSelectedServer().getId());
			Comparator<ModelManga> comManga = new MangaComparator();
			Collections.sort(lsManga, comManga);
			// With an empty table the whole input is inserted. Otherwise the stored rows are
			// sorted with the same comparator that binarySearch uses, which the search requires,
			// and only entries with a negative index (not found) are queued. For example, stored A
			// and C with incoming A, B and C updates only B.
			if (lsManga.size() > 0) {
				for (int i = 0; i < params[0].size(); i++) {
					ModelManga m = params[0].get(i);
					int index = Collections.binarySearch(lsManga, m, comManga);
					if (index < 0) {
						Log.i("manga", "new manga: " + m.getJudul());
						lsUpdate.add(m);
					}
				}
				if (lsUpdate.size() > 0) {
					Log.i("manga", "new update: " + lsUpdate.size());
					result = db.updateList(lsUpdate);
				} else {
					// 99 marks that nothing was new, so onPostExecute treats it as success and
					// skips the toast.
					result = 99;
				}
			} else {
				result = db.insertList(params[0]);
			}
			return result;
		}
	}
}
