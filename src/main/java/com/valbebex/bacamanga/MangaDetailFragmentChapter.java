/*
 * Shows one manga's chapter list from the local ChapterDb, optionally refreshing it from the
 * selected server first. initView looks up the manga and its stored chapters, then either shows
 * them or calls getChapter, which parses the server's JSON and hands the chapters to SaveToDbTask;
 * that task inserts only unseen chapters and then calls refreshList. refreshList reloads from the
 * database in the order given by GlobalData's ascending flag, while the search box swaps in a
 * filtered list with its own click listener. Tapping a chapter opens one of two readers, and the
 * scroll position saved in onPause is restored in onResume.
 */
package com.valbebex.bacamanga;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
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
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.AQuery;
import com.androidquery.callback.AbstractAjaxCallback;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.valbebex.bacamanga.model.ModelChapter;
import com.valbebex.bacamanga.model.ModelManga;
import com.valbebex.bacamanga.model.ModelServer;
import com.valbebex.bacamanga.utils.ChapterAdapter;
import com.valbebex.bacamanga.utils.ChapterComparator;
import com.valbebex.bacamanga.utils.ChapterDb;
import com.valbebex.bacamanga.utils.GlobalData;
import com.valbebex.bacamanga.utils.MangaDb;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class MangaDetailFragmentChapter extends SherlockFragment {
	/**
	 * Bundle key under which mContent is saved in onSaveInstanceState and read back in
	 * onCreateView.
	 */
	private static final String KEY_CONTENT = "mangaChapter:Content";
	private String mContent = "chapter";
	Context ctx;

	ListView listView;
	ModelManga manga;
	/**
	 * Key read from the "mangaHidden" argument; together with the selected server id it picks the
	 * manga row in MangaDb.
	 */
	String hiddenManga;
	/**
	 * From the "sync" argument; when true and a connection exists, initView fetches chapters from
	 * the server instead of only showing stored ones.
	 */
	boolean sync;

	AQuery aq;
	private ProgressDialog dialog;
    private InterstitialAd interstitial;
    private AdRequest adRequest;
	ChapterAdapter adapter;
	ChapterDb chapterDb;
	/**
	 * listChapter backs the normal list and listChapterSort holds search hits; each click listener
	 * indexes its own list, so the listener must always match the adapter's list.
	 */
	List<ModelChapter> listChapter;
	ModelChapter chapter;
	int textInput = 0;
	ArrayList<ModelChapter> listChapterSort = new ArrayList<ModelChapter>();
	/**
	 * index and top hold the first visible row and its pixel offset from onPause; index -1 means
	 * nothing was captured yet, so onResume leaves the scroll alone.
	 */
	private int index = -1;
    private int top = 0;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = getActivity();
        // The interstitial starts loading here so displayInterstitial can show it later, but only
        // once loading has finished.
        interstitial = new InterstitialAd(ctx);
        interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);
	}

	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
           super.onActivityCreated(savedInstanceState);
           // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
           // called.
           setHasOptionsMenu(true);
    }
	@Override
	public void onResume()
	{
	  super.onResume();
	  // Reloads from the database on every resume, so a sort order changed elsewhere is picked up;
	  // this runs after onCreateView, which set listView and chapterDb.
	  refreshList();
	  listView.setAdapter(adapter);
      if(index != -1)
	  {
	   listView.setSelectionFromTop(index,top);
	  }
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(KEY_CONTENT)) {
				mContent = savedInstanceState.getString(KEY_CONTENT);
			}
		}
		View result = setLayout(inflater, container);

		// Arguments must be present, and both values must be read before initView, which uses
		// them.
		hiddenManga = getArguments().getString("mangaHidden");
		sync = getArguments().getBoolean("sync");
		initView(result);
		
		

		return result;
	}
	@Override
	public void onCreateOptionsMenu(Menu menu,
            MenuInflater inflater){
	     // Added with the title-only overload, so the item id is 0; onOptionsItemSelected relies
	     // on that id to recognise the search item.
	     menu.add(R.string.search_chapter)
	        .setIcon(R.drawable.ic_action_search)
	        .setActionView(R.layout.collapsible_edittext_search_chapter)
	        .setShowAsAction(
	        MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
	    
	    // Id 10 marks the sort toggle handled in onOptionsItemSelected.
	    menu.add(0, 10, 0,"Sort").setIcon(R.drawable.atasbawah)
        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	    
	    super.onCreateOptionsMenu(menu, inflater);
	 }
	@Override
    public boolean onOptionsItemSelected(MenuItem item){
         // Returns to MainActivity with sync false, clearing the activities above it.
         if(item.getItemId() == android.R.id.home){
              Intent intent = new Intent(ctx,MainActivity.class);
              intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
              intent.putExtra("sync", false);
              startActivity(intent);
         }
         else if(item.getItemId() == 0){
        	 final EditText etSearch = (EditText)
 	    	        item.getActionView().findViewById(R.id.etSearch);
        	 setKeyboardFocus(etSearch);
        	 // The action view is kept between openings, so its watcher is attached on the first only.
        	 boolean watched = etSearch.getTag() != null;
        	 etSearch.setTag(Boolean.TRUE);
        	 if (!watched) etSearch.addTextChangedListener(new TextWatcher() {
 			@Override
 			public void afterTextChanged(Editable s) {
 			}

 			@Override
 			public void beforeTextChanged(CharSequence s, int start, int count,
 					int after) {
 			}
 			
 			@Override
 		    public void onTextChanged(CharSequence s, int start, int before,
 		              int count) {
 				    // Rebuilds the filter from scratch on each change as a case-insensitive
 				    // substring match; for example "10" matches both "Chapter 10" and "Chapter
 				    // 110". Titles shorter than the query are skipped, since they cannot contain
 				    // it.
 				    textInput = etSearch.getText().length();
 				   listChapterSort.clear();
 				    if(textInput>0){
 		                for(int i=0; i<listChapter.size(); i++)
 		                {
 		                    if(textInput<=listChapter.get(i).getJudul().length()){
 		                    String judul = listChapter.get(i).getJudul();
 		                    String search = etSearch.getText().toString();
 		                    if(judul.toLowerCase().indexOf(search.toLowerCase()) != -1)
 		                   {
 		                    	listChapterSort.add(listChapter.get(i));
 		                    }
 		                    }
 		                }
 		               // A new adapter and the sort listener are set together because list
 		               // positions now refer to listChapterSort, not listChapter.
 		               adapter = new ChapterAdapter(ctx, listChapterSort);
 	      	           listView.setAdapter(adapter);
 	      	           listView.setOnItemClickListener(new ChapterSortOnItemClickListener());
 		            }
 				    else
 				    {
 				    	// Clearing the text restores the full list and the normal listener.
 				    	adapter = new ChapterAdapter(ctx, listChapter);
 	      	           listView.setAdapter(adapter);
 	      	         listView.setOnItemClickListener(new ChapterOnItemClickListener());
 				    }
 		    }
 		});
         }
         else if(item.getItemId() == 10){
        	// Only flips the global flag; the refreshList call below reloads in the new order.
        	if(GlobalData.getIsAscChapter()){
        		GlobalData.setIsAscChapter(false);
        	}
        	else{
        		GlobalData.setIsAscChapter(true);
        	}
         }

         // Runs after every menu item, including opening search, so any filtered list is replaced
         // by the full stored list.
         refreshList();
         return true;
    }
	/**
	 * Posts a synthetic touch down and up at (0,0) after 100 ms to put focus in the field. new
	 * Handler() binds to the calling thread's Looper, so this must be called from a thread that
	 * has one, such as the UI thread.
	 */
	public static void setKeyboardFocus(final EditText primaryTextField) {
		   Handler handler = new Handler();
		   handler.postDelayed(new Runnable()
		    {
		        public void run() 
		        {
		            primaryTextField.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
		            primaryTextField.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
		        }
		    }
		    , 100);
		}
	private View setLayout(LayoutInflater inflater, ViewGroup container) {
		View result = inflater.inflate(R.layout.fragment_manga_detail_chapter,
				container, false);

		return result;
	}

	/**
	 * Four outcomes: connected with sync fetches from the server; connected without sync shows
	 * stored chapters; offline with no stored chapters shows an error dialog; offline with stored
	 * chapters shows them.
	 */
	private void initView(View v) {
		aq = new AQuery(ctx);
		aq.hardwareAccelerated11();
		listView = (ListView) v.findViewById(R.id.listChapter);
		MangaDb db = new MangaDb(ctx);
		// The manga must exist for the selected server, because its fields are read right after
		// this lookup.
		manga = db.getManga(hiddenManga,GlobalData.getSelectedServer().getId());
		chapterDb = new ChapterDb(ctx);
		listChapter = chapterDb.getAllMangaChapter(manga.getHiddenKomik(),
				manga.getIdServer());
		boolean isConnect = GlobalData.CheckConnection(ctx);
		if (isConnect) {
			if (sync) {
				getChapter();
			}else {
				refreshList();
			}
		} else {
			if (listChapter.size() < 1) {
				GlobalData.showDialogError(ctx,
						ctx.getString(R.string.no_connection));
			} else {
				refreshList();
			}
		}
	}

	private void getChapter() {
		final ModelServer ms = GlobalData.getSelectedServer();
		// The request URL is the server's chapter-list URL with the manga's hidden key appended.
		final String SERVER_URL = ms.getUrlChapterList()+manga.getHiddenKomik();
		
		ProgressDialog dialog = new ProgressDialog(ctx);
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        dialog.setInverseBackgroundForced(false);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setMessage("Fetching data...");
		// Caps how many AQuery network requests run at once.
		AbstractAjaxCallback.setNetworkLimit(8);
		aq.progress(dialog).ajax(SERVER_URL, JSONObject.class,
				new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject json,
							AjaxStatus status) {
						// A 200 reply with a "komik" array maps each entry to a ModelChapter
						// stamped with one shared update time and the current server id. A 200
						// reply with a null body does nothing.
						if (status.getCode() == 200) {
							if (json != null) {
								try {
									JSONArray jArr = json.getJSONArray("komik");
									if (jArr.length() > 0) {
										List<ModelChapter> lsChapter = new ArrayList<ModelChapter>();
										String dateUpdate = GlobalData
												.GetCurrentDateTime();
										for (int i = 0; i < jArr.length(); i++) {
											JSONObject jo = jArr
													.getJSONObject(i);
											ModelChapter mm = new ModelChapter();
											mm.setIdChapterManga(jo.getInt("id"));
											mm.setJudul(jo.getString("judul"));
											mm.setWaktu(jo.getString("waktu"));
											mm.setHiddenKomik(jo
													.getString("hidden_komik"));
											mm.setHiddenChapter(jo
													.getString("hidden_chapter"));
											mm.setDateUpdate(dateUpdate);
											mm.setIdServer(ms.getId());
											lsChapter.add(mm);
										}

										// Saving runs off the UI thread; the list is refreshed
										// only when the task finishes.
										new SaveToDbTask()
												.execute(lsChapter);

									} else {
										GlobalData.toast(ctx,
												"Tidak Ada update data baru");
									}
								} catch (JSONException e) {
									e.printStackTrace();
									GlobalData.toast(ctx, R.string.failedSaveData);
								}
							}
						} else {
							// On a non-200 reply, an empty local store gets an error dialog;
							// otherwise a toast appears and stored chapters are shown.
							if (listChapter.size() < 1) {
								GlobalData.showDialogError(ctx,	status.getMessage()+"\n" + status.getCode());
							} else {
								GlobalData.toast(ctx, status.getMessage()+"\n" + status.getCode());
								refreshList();
							}
						}

					}
				}.expire(1000));
	}

	/**
	 * Inserts only the fetched chapters that are not already stored, and reports a count to
	 * onPostExecute.
	 */
	private class SaveToDbTask extends
			AsyncTask<List<ModelChapter>, Void, Integer> {
		@Override
		protected void onCancelled() {
		}

		protected void onPreExecute() {
			// Stored in the fragment's dialog field so onPause can dismiss it if the fragment
			// pauses mid-save.
			dialog = new ProgressDialog(ctx);
			dialog.setMessage(ctx.getString(R.string.save_to_db));
			dialog.show();
		}

		@Override
		protected void onPostExecute(final Integer result) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// Any positive result refreshes the list, including 99 when nothing was new; a result
			// of 0 or less shows the failure toast.
			if (result > 0) {
				refreshList();
			} else {
				GlobalData.toast(ctx, "Failed Fetch data");
			}
		}

		@Override
		protected Integer doInBackground(List<ModelChapter>... params) {
			List<ModelChapter> lsNewChapter = new ArrayList<ModelChapter>();
			int insertedCount;
			List<ModelChapter> lsChapter = chapterDb.getAllMangaChapter(
					manga.getHiddenKomik(), manga.getIdServer());
			// Stored chapters are sorted with the same comparator the binary search uses, which
			// binarySearch needs to give correct results.
			Comparator<ModelChapter> comChapter = new ChapterComparator();
			Collections.sort(lsChapter, comChapter);
			if (lsChapter.size() > 0) {
				for (int i = 0; i < params[0].size(); i++) {
					ModelChapter m = params[0].get(i);
					int index = Collections.binarySearch(lsChapter, m,
							comChapter);
					// A negative index means the comparator found no equal stored chapter. For
					// example, if 7 chapters are fetched and 5 match stored ones, only the other 2
					// are inserted.
					if (index < 0) {
						lsNewChapter.add(m);
					}
				}
				if (lsNewChapter.size() > 0) {
					insertedCount = chapterDb.insertList(lsNewChapter);
				} else {
					// Returned when every fetched chapter is already stored, so onPostExecute
					// still treats the sync as a success.
					insertedCount = 99;
				}

			} else {
				// With nothing stored yet, every fetched chapter is inserted without any
				// comparison.
				insertedCount = chapterDb.insertList(params[0]);
			}
			return insertedCount;
		}
	}

	/**
	 * Reloads from the database on each call, then resets the adapter and the normal listener,
	 * which drops any search filter.
	 */
	private void refreshList() {
		if (GlobalData.getIsAscChapter()) {
			listChapter = chapterDb.getAllMangaChapterAsc(
					manga.getHiddenKomik(), manga.getIdServer());
		} else {
			listChapter = chapterDb.getAllMangaChapter(manga.getHiddenKomik(),
					manga.getIdServer());
		}
		adapter = new ChapterAdapter(ctx, listChapter);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ChapterOnItemClickListener());
	}

	/**
	 * Handles taps on the full list by position in listChapter. Both choices send the same extras,
	 * to Fullpage or to ChapterGaleryActivity, then try to show the interstitial.
	 */
	private class ChapterOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, final View view,
				int position, long id) {

			// Kept in a field because the dialog's onClick reads it later, when a choice is
			// tapped.
			chapter = listChapter.get(position);
			CharSequence choices[] = new CharSequence[] { "Read Single Page",
					"Read Next Page" };

			AlertDialog.Builder builder = new AlertDialog.Builder(
					getActivity());
			builder.setTitle(manga.getJudul()+" - "+chapter.getHiddenChapter());
			builder.setItems(choices, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						Intent intenta = new Intent(ctx,Fullpage.class);
						intenta.putExtra("hidenKomik",chapter.getHiddenKomik());
						intenta.putExtra("chapter", chapter.getHiddenChapter());
						intenta.putExtra("judul", manga.getJudul());
						intenta.putExtra("judulChapter", chapter.getJudul());
						intenta.putExtra("idChapter", chapter.getId());
						intenta.putExtra("idServer", chapter.getIdServer());
						startActivity(intenta);
						displayInterstitial();
						break;
					case 1:
						Intent intent = new Intent(ctx,
								ChapterGaleryActivity.class);
						intent.putExtra("hidenKomik",chapter.getHiddenKomik());
						intent.putExtra("chapter", chapter.getHiddenChapter());
						intent.putExtra("judul", manga.getJudul());
						intent.putExtra("judulChapter", chapter.getJudul());
						intent.putExtra("idChapter", chapter.getId());
						intent.putExtra("idServer", chapter.getIdServer());
						startActivity(intent);
						displayInterstitial();
						break;
					}
				}
			});
			builder.show();

		}
	}
	/**
	 * Same as ChapterOnItemClickListener, but positions index listChapterSort while search results
	 * are shown.
	 */
	private class ChapterSortOnItemClickListener implements
	AdapterView.OnItemClickListener {
@Override
public void onItemClick(AdapterView<?> parent, final View view,
		int position, long id) {

	chapter = listChapterSort.get(position);
	CharSequence choices[] = new CharSequence[] { "Read Single Page",
			"Read Next Page" };

	AlertDialog.Builder builder = new AlertDialog.Builder(
			getActivity());
	builder.setTitle(manga.getJudul()+" - "+chapter.getHiddenChapter());
	builder.setItems(choices, new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case 0:
				Intent intenta = new Intent(ctx,Fullpage.class);
				intenta.putExtra("hidenKomik",chapter.getHiddenKomik());
				intenta.putExtra("chapter", chapter.getHiddenChapter());
				intenta.putExtra("judul", manga.getJudul());
				intenta.putExtra("judulChapter", chapter.getJudul());
				intenta.putExtra("idChapter", chapter.getId());
				intenta.putExtra("idServer", chapter.getIdServer());
				startActivity(intenta);
				displayInterstitial();
				break;
			case 1:
				Intent intent = new Intent(ctx,
						ChapterGaleryActivity.class);
				intent.putExtra("hidenKomik",chapter.getHiddenKomik());
				intent.putExtra("chapter", chapter.getHiddenChapter());
				intent.putExtra("judul", manga.getJudul());
				intent.putExtra("judulChapter", chapter.getJudul());
				intent.putExtra("idChapter", chapter.getId());
				intent.putExtra("idServer", chapter.getIdServer());
				startActivity(intent);
				displayInterstitial();
				break;
			}
		}
	});
	builder.show();

}
}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, mContent);
	}

	@Override
	public void onPause() {
		super.onPause();
		// The save dialog is dismissed on pause and the field cleared, so SaveToDbTask's
		// onPostExecute check skips a dialog that is already gone.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
		try{
		   // Records the first visible row and its child's top offset, or 0 when the list has no
		   // children; exceptions are caught and printed so onPause still completes.
		   index = listView.getFirstVisiblePosition();
	       View v = listView.getChildAt(0);
	         top = (v == null) ? 0 : (v.getTop());
		}catch(Throwable t){
			t.printStackTrace();
		}
	}
	/**
	 * Does nothing if the ad has not finished loading; the reader is started either way.
	 */
	public void displayInterstitial() {
	    if (interstitial.isLoaded()) {
	      interstitial.show();
	    }
	}
}
