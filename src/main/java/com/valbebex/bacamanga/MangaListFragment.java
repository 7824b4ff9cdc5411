/*
 * Lists every manga that MangaDb holds for the selected server, in a grid or a list, with an
 * action bar search that filters by getJudul, a layout toggle and a settings entry. onCreateView
 * inflates the layout and binds both views. onActivityCreated, which runs after it, enables the
 * menu and calls initView for the first load, and onResume reloads again. The context, AQuery,
 * views, adapter, db and list are static so that the static refreshList can run without an
 * instance, acting on the views of the most recently created fragment. Tapping an item opens
 * MangaDetailActivity.
 */
package com.valbebex.bacamanga;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.AQuery;
import com.valbebex.bacamanga.model.ModelManga;
import com.valbebex.bacamanga.utils.GlobalData;
import com.valbebex.bacamanga.utils.MangaDb;
import com.valbebex.bacamanga.utils.MangaListAdapter;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class MangaListFragment extends SherlockFragment implements
		AdapterView.OnItemClickListener {

	private static final String KEY_CONTENT = "mangalist:Content";
	private String mContent = "list";
	/**
	 * Length of the search text at the last change; zero means the full list is shown.
	 */
	int textInput = 0;

	/**
	 * Static so that the static refreshList can reach them; they hold whatever the latest onAttach
	 * and onCreateView set.
	 */
	static AQuery aq;
	static Context ctx;

	static GridView gv;
	static ListView lv;
	static MangaListAdapter adapter;
	static MangaDb db;

	static ArrayList<ModelManga> listKomik;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		ctx = activity;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// initView runs here because it needs ctx, aq, gv and lv, and all of them are set by this
		// point.
		setHasOptionsMenu(true);
		initView();
	}
	
	@Override
	public void onStart() {
		super.onStart();	
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if ((savedInstanceState != null)
				&& savedInstanceState.containsKey(KEY_CONTENT)) {
			mContent = savedInstanceState.getString(KEY_CONTENT);
		}

		View result = setLayout(inflater, container);

		aq = new AQuery(result);

		aq.hardwareAccelerated11();

		gv = aq.id(R.id.gvManga).getGridView();
		lv = aq.id(R.id.lvManga).getListView();

		gv.setOnItemClickListener(this);
		lv.setOnItemClickListener(this);

		return result;
	}

	private View setLayout(LayoutInflater inflater, ViewGroup container) {
		View result = inflater.inflate(R.layout.activity_list_manga, container,
				false);

		return result;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu,
			MenuInflater inflater) {
		// Added without an id, so this search item has id 0, the value onOptionsItemSelected tests
		// for; its action view is the collapsible layout holding etSearch.
		menu.add(R.string.search_manga)
				.setIcon(R.drawable.ic_action_search)
				.setActionView(R.layout.collapsible_edittext)
				.setShowAsAction(
						MenuItem.SHOW_AS_ACTION_ALWAYS
								| MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

		menu.add(0, 10, 0, "SwtichView")
				.setIcon(R.drawable.ic_action_view_as_list)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		menu.add(0, 11, 0, R.string.settings)
				.setIcon(R.drawable.ic_action_settings)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// With the add order above, index 1 is the view toggle with id 10, so the id 11 branch
		// runs only if another item sits at that index.
		MenuItem item = menu.getItem(1);

		if (item.getItemId() == 10) {
			// The icon follows the current grid flag; supportInvalidateOptionsMenu after a toggle
			// brings control back here.
			if (GlobalData.getIsGridDaftar()) {
				item.setIcon(R.drawable.ic_action_view_as_list);

			} else {
				item.setIcon(R.drawable.ic_action_view_as_grid);

			}
		} else if (item.getItemId() == 11) {
			startActivity(new Intent(ctx, SettingsActivity.class));
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == 0) {
			// The EditText is found inside the expanded action view, setKeyboardFocus taps it
			// after a delay, and another TextWatcher is attached on each selection.
			final EditText etSearch = (EditText) item.getActionView()
					.findViewById(R.id.etSearch);
			setKeyboardFocus(etSearch);
			etSearch.addTextChangedListener(
				
				new TextWatcher() {
					// This method is called to notify you that, within s, the
					// count characters beginning at start have just replaced
					// old text that had length before
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {

						textInput = etSearch.getText().length();
						// listKomikSort is cleared and rebuilt from listKomik on every change, so
						// it reflects the whole current query, not just the last keystroke.
						listKomikSort.clear();
						if (textInput > 0) {
							for (int i = 0; i < listKomik.size(); i++) {
								// Entries whose getJudul is shorter than the query cannot contain
								// it and are skipped. Example: the query "ar" keeps "Naruto",
								// since "naruto".indexOf("ar") is 1, and drops "One", where
								// indexOf gives -1; case is ignored.
								if (textInput <= listKomik.get(i).getJudul()
										.length()) {
									String judul = listKomik.get(i).getJudul();
									String search = etSearch.getText()
											.toString();
									int ada = judul.toLowerCase().indexOf(
											search.toLowerCase());
									if (ada != -1) {

										listKomikSort.add(listKomik.get(i));
									}
								}
							}

							// The filtered list goes to the view that matches the grid flag;
							// visibility is left unchanged, so the view refreshList showed stays
							// on screen.
							if (GlobalData.getIsGridDaftar()) {
								adapter = new MangaListAdapter(ctx,
										listKomikSort, R.layout.item_manga_grid);
								gv.setAdapter(adapter);
								gv.setOnItemClickListener(MangaListFragment.this);
							} else {
								adapter = new MangaListAdapter(ctx,
										listKomikSort, R.layout.item_manga_listview);
								lv.setAdapter(adapter);
								lv.setOnItemClickListener(MangaListFragment.this);
							}
						} else {
							// With the field empty, the adapter is rebuilt over the full
							// listKomik.
							if (GlobalData.getIsGridDaftar()) {
								adapter = new MangaListAdapter(ctx, listKomik,
										R.layout.item_manga_grid);
								gv.setAdapter(adapter);
							} else {
								adapter = new MangaListAdapter(ctx, listKomik,
										R.layout.item_manga_listview);
								lv.setAdapter(adapter);

							}
							
						}

					}

					// This method is called to notify you that, within s, the
					// count characters beginning at start are about to be
					// replaced by new text with length after
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					// This method is called to notify you that, somewhere
					// within s, the text has been changed
					public void afterTextChanged(Editable s) {

					}

				});

		} else if (item.getItemId() == 10) {
			// Flips the shared grid flag, then invalidates the menu so onPrepareOptionsMenu swaps
			// the icon, and calls refreshList to rebuild the adapter and swap the visible view.
			if (GlobalData.getIsGridDaftar()) {
				GlobalData.setGridDaftar(false);
			} else {
				GlobalData.setGridDaftar(true);
			}
			getSherlockActivity().supportInvalidateOptionsMenu();
			refreshList();
		} else if (item.getItemId() == 11) {
			startActivity(new Intent(ctx, SettingsActivity.class));
		}
		return true;
	}

	public static void setKeyboardFocus(final EditText primaryTextField) {

		// The Handler posts to the calling thread's looper; after 100 ms a down event and then an
		// up event at (0, 0) are dispatched to the field, acting as a tap so it takes focus once
		// the action view has expanded.
		new Handler().postDelayed(new Runnable() {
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

	private void initView() {

		db = new MangaDb(ctx);
		// Loads every entry for the server selected in GlobalData; when the result is non-empty,
		// refreshList reads the same data again.
		listKomik = db.getAll(GlobalData.getSelectedServer().getId());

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
		refreshList();
	}

	public static void refreshList() {
		// Works only through the static db, aq, gv and lv, so initView must have run before any
		// call.
		listKomik = db.getAll(GlobalData.getSelectedServer().getId());
		if (listKomik.size() < 1) {
			aq.id(R.id.lytData).visibility(View.GONE);
			aq.id(R.id.lytNoData).visibility(View.VISIBLE);
		} else {
			aq.id(R.id.lytData).visibility(View.VISIBLE);
			aq.id(R.id.lytNoData).visibility(View.GONE);
			if (GlobalData.getIsGridDaftar()) {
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

		setHasOptionsMenu(true);
		
		outState.putString(KEY_CONTENT, mContent);
	}

	/**
	 * Holds the search results; the adapter built while filtering refers to this same list, which
	 * is cleared on the next change.
	 */
	ArrayList<ModelManga> listKomikSort = new ArrayList<ModelManga>();

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Both views use this listener, so the tapped item comes from whichever adapter is
		// current, filtered or full; the extras carry the hidden value, the getJudul value and
		// sync set to true.
		ModelManga mm = (ModelManga) parent.getItemAtPosition(position);
		Intent intent = new Intent(ctx, MangaDetailActivity.class);
		intent.putExtra("mangaHidden", mm.getHiddenKomik());
		intent.putExtra("judulKomik", mm.getJudul());
		intent.putExtra("sync", true);
		startActivity(intent);

	}

}
