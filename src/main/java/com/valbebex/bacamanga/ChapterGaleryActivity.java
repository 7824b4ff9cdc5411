/*
 * Shows one manga chapter as a swipeable page gallery. onCreate reads the chapter identity from
 * the launching intent and asks ChapterDetailDb for its pages. When none are stored, it fetches a
 * JSON page list from the selected server, inserts it on a background thread in SaveToDbTask, and
 * only then calls initView. initView rereads the list from the database and wires the pager,
 * indicator, seek bar and pin restore together. listChapter is the page list shared by the
 * adapter, seek bar, counter and the share and pin actions, so it must be filled before the pager
 * is built.
 */
package com.valbebex.bacamanga;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.AQuery;
import com.androidquery.callback.AbstractAjaxCallback;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.valbebex.bacamanga.model.ModelChapter;
import com.valbebex.bacamanga.model.ModelChapterGalery;
import com.valbebex.bacamanga.model.ModelServer;
import com.valbebex.bacamanga.utils.ChapterDb;
import com.valbebex.bacamanga.utils.ChapterDetailDb;
import com.valbebex.bacamanga.utils.GlobalData;
import com.valbebex.bacamanga.utils.HackyViewPager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.viewpagerindicator.UnderlinePageIndicator;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ChapterGaleryActivity extends SherlockFragmentActivity {
	Context ctx;
	AQuery aq;
	String judulKomik;
	String chapter;
	/**
	 * hidenKomik, chapter and idServer together are the keys passed to every ChapterDetailDb and
	 * ChapterDb lookup in this activity.
	 */
	String hidenKomik;
	String judulChapter;
	int idChapter;
	int idServer;
	/**
	 * Null until initView runs, so the menu actions that read the current page check it first.
	 */
	HackyViewPager mPager;
	/**
	 * Page list in pager order; setPinPage treats a stored page number n as pager index n - 1.
	 */
	List<ModelChapterGalery> listChapter;
	PhotoPagerAdapter adapter;
	ChapterDetailDb db;
	String onepage;
	private LinearLayout mBottomTab;
	private SeekBar mSeekBar;
	private TextView mPageCounter;
	private AdView adView;
	private InterstitialAd interstitial;
	private AdRequest adRequest;
	/**
	 * Set only by the pin action; onCreateOptionsMenu picks the pin icon from it when
	 * invalidateOptionsMenu rebuilds the menu.
	 */
	boolean pined = false;
	UnderlinePageIndicator mIndicator;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chapter_galery);
		
		
		ctx = this;
		aq = new AQuery(this);
		aq.hardwareAccelerated11();
		
		interstitial = new InterstitialAd(ctx);
		interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		
		adView = (AdView) this.findViewById(R.id.adView);
		adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		// The same request object serves the banner and the interstitial; displayInterstitial
		// shows the interstitial only once this load has finished.
		interstitial.loadAd(adRequest);

		judulKomik = getIntent().getStringExtra("judul");
		chapter = getIntent().getStringExtra("chapter");
		hidenKomik = getIntent().getStringExtra("hidenKomik");
		judulChapter = getIntent().getStringExtra("judulChapter");
		// Missing int extras default to 0.
		idChapter = getIntent().getIntExtra("idChapter", 0);
		idServer = getIntent().getIntExtra("idServer", 0);
		getSupportActionBar().setTitle(judulKomik + " - " + chapter);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setIcon(
				new ColorDrawable(getResources().getColor(
						android.R.color.transparent)));
		
		mBottomTab = (LinearLayout) findViewById(R.id.chapter_gallery_bottom_tab);
		// #aa000000 is black at about two-thirds opacity, so the page stays visible behind the
		// bottom bar.
		mBottomTab.setBackgroundColor(Color.parseColor("#aa000000"));

		mSeekBar = (SeekBar) findViewById(R.id.chapter_gallery_seekbar);
		mPageCounter = (TextView) mBottomTab
				.findViewById(R.id.chapter_gallery_counter);
		

		db = new ChapterDetailDb(ctx);
		// An empty result means no pages are stored locally for this manga, chapter and server.
		listChapter = db.getAllMangaChapter(hidenKomik, chapter, idServer);
		if (listChapter.size() < 1) {
			boolean isConnect = GlobalData.CheckConnection(ctx);
			if (isConnect) {
				// initView is deferred until the fetched pages are saved;
				// SaveToDbTask.onPostExecute calls it.
				getChapterDetail();
			} else {
				// With no stored pages and no connection, the pager is never set up.
				GlobalData.showDialogError(ctx, ctx.getString(R.string.no_connection));
			}
		} else {
			initView();
			
		}
		
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 8 to 11 are the values onOptionsItemSelected dispatches on.
		MenuItem mitem = menu.add(0, 8, 0, "Single Page");
		mitem.setIcon(R.drawable.atasbawah);
		mitem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		// Both branches add the same pin item and differ only in the icon chosen from pined.
		if (pined) {
			mitem = menu.add(0, 9, 0, "Pin");
			mitem.setIcon(R.drawable.ic_action_pin);
			mitem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		} else {
			mitem = menu.add(0, 9, 0, "Pin");
			mitem.setIcon(R.drawable.ic_action_pin_on);
			mitem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		
		mitem = menu.add(0, 10, 0, "Share");
		mitem.setIcon(R.drawable.ic_action_social_share);
		mitem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		
		mitem = menu.add(0, 11, 0, "Refresh");
		mitem.setIcon(R.drawable.refresh);
		mitem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Looks only at the first item added and swaps the pin icon if that item has id 9.
		MenuItem mitem = menu.getItem(0);
		if (mitem.getItemId() == 9) {
			if (pined) {
				mitem.setIcon(R.drawable.ic_action_pin);
			}else{
				mitem.setIcon(R.drawable.ic_action_pin_on);
			}
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {		
		// Refresh asks for confirmation, calls deleteData, then relaunches this activity with the
		// same extras. The new instance goes through onCreate again and fetches from the server if
		// the database returns no pages.
		if(item.getItemId() == 11){
			new AlertDialog.Builder(ctx)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(judulKomik + " - " + chapter)
					.setMessage(
							"jika anda merefresh maka cache chapter ini akan dihapus\n\n1. Pin tidak akan hilang.\n\n2. Bookmark tidak akan hilang.")
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									
									ChapterDetailDb detail = new ChapterDetailDb(ctx);
									detail.deleteData();
									
									Intent intenta = new Intent(ChapterGaleryActivity.this, ChapterGaleryActivity.class);
									intenta.putExtra("judul", judulKomik);
									intenta.putExtra("chapter", chapter);
									intenta.putExtra("hidenKomik", hidenKomik);
									intenta.putExtra("judulChapter", judulChapter);
									intenta.putExtra("idChapter", idChapter);
									intenta.putExtra("idServer", idServer);
									intenta.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intenta);
									// finish removes the current instance so the relaunched one
									// takes its place.
									finish();
									displayInterstitial();
									
								}
							}).setNegativeButton("No", null).show();
		}else if(item.getItemId() == 8){
			// Switches to Fullpage with identical extras and closes this gallery.
			Intent intenta = new Intent(this, Fullpage.class);
			intenta.putExtra("judul", judulKomik);
			intenta.putExtra("chapter", chapter);
			intenta.putExtra("hidenKomik", hidenKomik);
			intenta.putExtra("judulChapter", judulChapter);
			intenta.putExtra("idChapter", idChapter);
			intenta.putExtra("idServer", idServer);
			intenta.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intenta);
			finish();
			displayInterstitial();
		}else if(item.getItemId() == android.R.id.home){
			Intent intent = new Intent(this, MangaDetailActivity.class);
			intent.putExtra("mangaHidden", hidenKomik);
			intent.putExtra("judulKomik", judulKomik);
			intent.putExtra("idServer", idServer);
			intent.putExtra("sync", false);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			
		}else if(item.getItemId() == 10 && mPager != null){
			// Shares the image of the page currently shown; makeSharedFile builds a file from
			// AQuery's copy of that URL, and a null file means nothing is shared.
			ModelChapterGalery mcg = listChapter.get(mPager.getCurrentItem());
			String photo_url = mcg.getUrl();
			File file = aq.makeSharedFile(photo_url, "ic_launcher.png");
			if (file != null) {
					if(mcg != null){
						Intent intent=new Intent(Intent.ACTION_SEND);    
						intent.setType("image/jpeg");
						intent.putExtra(Intent.EXTRA_TEXT, "Komik : " + judulChapter + " | page : " + mcg.getHalaman() + "\nLink Download - http://comicreader.example/resources/index.html");    
						intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));    
						startActivityForResult(Intent.createChooser(intent,"Share via:"),100);    
					}
				}
		}else if(item.getItemId() == 9 && mPager != null){
			ModelChapterGalery mcg = listChapter.get(mPager.getCurrentItem());
			// Reloads the page record from the database so the toggle starts from the stored pin
			// rather than the copy held in listChapter.
			mcg = db.getGalery(mcg.getId(), mcg.getIdServer());
			int pin; 
			// A stored pin of 1 becomes 0 with pined false; any other value becomes 1 with pined
			// true.
			if(mcg.getPin() == 1){
				pin = 0;
				pined = false;
			}else{
				pin = 1;
				pined = true;
			}
			boolean success = db.setPin(mcg.getId(), mcg.getKomik(), pin, mcg.getChapter(), mcg.getIdServer());
			if(success){
				ChapterDb cDb = new ChapterDb(ctx);
				// Mirrors the new pin onto the chapter row, then redraws the pages and rebuilds
				// the menu so the icon follows pined.
				cDb.updatePin(hidenKomik, chapter, pin, idServer);
				mPager.getAdapter().notifyDataSetChanged();
				invalidateOptionsMenu();
			}
		}
		
		return true;
	}

	private void initView() {
		mPager = (HackyViewPager) findViewById(R.id.chapter_gallery_pager);
		mIndicator = (UnderlinePageIndicator) this.findViewById(R.id.chapter_gallery_indicator);
		
		// Rereads the list so pages just inserted by SaveToDbTask are used instead of the empty
		// list from onCreate.
		listChapter = db.getAllMangaChapter(hidenKomik, chapter, idServer);
		adapter = new PhotoPagerAdapter();
		mPager.setAdapter(adapter);
		// Fetched here but applied last by setPinPage, after the seek bar's max is set, so the
		// restored progress is not clamped to the default range.
		ModelChapterGalery mcgPin = db.getPinGalery(hidenKomik, chapter, idServer);
		mIndicator.setViewPager(mPager);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int itemIndex) {
				// Keeps the seek bar and counter in step with swipes.
				setCurrentPage();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				Log.i("manga", "Scroll state Changed : " + state);
			}
		});
		mPager.setOnSwipeOutListener(new HackyViewPager.OnSwipeOutListener() {
			@Override
			public void onSwipeOutAtStart() {
				// A backward swipe past the first page looks up the previous chapter; when there
				// is none, nothing happens.
				ChapterDb ctDb = new ChapterDb(ctx);
				final ModelChapter mc = ctDb.getBeforeChapter(hidenKomik, idChapter, idServer);
				if(mc != null){
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
					builder.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(judulKomik + " - " + chapter + " Selesai.")
					.setMessage("Baca Chapter Sebelumnya?")
					.setPositiveButton("Ya",new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									
									// The new gallery takes its identity from the chapter row, and
									// finish removes this one.
									Intent intent = new Intent(ctx,
											ChapterGaleryActivity.class);
									intent.putExtra("hidenKomik",
											mc.getHiddenKomik());
									intent.putExtra("chapter",
											mc.getHiddenChapter());
									intent.putExtra("judul", mc.getJudul());
									intent.putExtra("idChapter", mc.getId());
									intent.putExtra("idServer", mc.getIdServer());
									startActivity(intent);
									finish();
									displayInterstitial();
								}
							});

					final AlertDialog dialog = builder.create();

					if (!dialog.isShowing()) {
						dialog.show();
					}
				}
			}

			@Override
			public void onSwipeOutAtEnd() {
				ChapterDb ctDb = new ChapterDb(ctx);
				// A forward swipe past the last page offers the next chapter. Without one, the
				// dialog only offers going back to the list by finishing.
				final ModelChapter mc = ctDb.getNextChapter(hidenKomik, idChapter, idServer);
				if(mc != null){
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
					builder.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(judulKomik + " - " + chapter + " Selesai.")
					.setMessage("Baca Chapter Berikutnya?")
					.setPositiveButton("Ya",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									Intent intent = new Intent(ctx,
											ChapterGaleryActivity.class);
									intent.putExtra("hidenKomik",
											mc.getHiddenKomik());
									intent.putExtra("chapter",
											mc.getHiddenChapter());
									intent.putExtra("judul", mc.getJudul());
									intent.putExtra("idChapter", mc.getId());
									intent.putExtra("idServer", mc.getIdServer());
									startActivity(intent);
									finish();
									displayInterstitial();
								}
							});

					final AlertDialog dialog = builder.create();

					if (!dialog.isShowing()) {
						dialog.show();
					}
				
				}else{
					AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
					builder.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(judulKomik + " - " + chapter + " Selesai.")
					.setMessage("Nantikan Chapter Berikutnya Minggu Depan - www.comicreader.example.")
					.setPositiveButton("Kembali ke List Chapter",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
								finish();
								displayInterstitial();
								}
							});
					final AlertDialog dialog = builder.create();
					dialog.show();
				}

			}
		});

		// Progress runs from 0 to size - 1, matching pager indexes; with 20 pages the max is 19.
		mSeekBar.setMax(listChapter.size() - 1);
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				mPager.setCurrentItem(seekBar.getProgress());
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Fires for user drags and for setProgress calls from setCurrentPage and
				// setPinPage, so the pager and counter follow either source.
				mPager.setCurrentItem(progress);
				// Index 0 of a 20-page chapter reads 1/20.
				mPageCounter.setText(progress + 1 + "/" + listChapter.size());
				
				// With 20 pages middlePage is 10, so the hint appears when the counter reads
				// 11/20; with 21 pages it is also 10.
				int middlePage = listChapter.size()/2;
				if(progress == middlePage){
					// A text toast has no view of its own from API 30, so the styled view is built here.
					Toast toast = new Toast(ctx);
					TextView hintView = new TextView(ctx);
					hintView.setText("Jangan Lupa setelah membaca komiknya,  klik tombol share diatas!");
					hintView.setTextColor(Color.WHITE);
					hintView.setBackgroundResource(R.drawable.toast_play_video); 
					toast.setDuration(Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.setView(hintView);
					toast.show();
				}
			}
		});
		setPinPage(mcgPin);

	}


	/**
	 * Restores the pinned page: stored page number 5 becomes index 4 for the pager, indicator and
	 * seek bar. A pin value other than 1 leaves the pager on the first page.
	 */
	private void setPinPage(ModelChapterGalery mcgPin) {
		if(mcgPin.getPin() == 1){
			int page = mcgPin.getHalaman() - 1;
			mPager.setCurrentItem(page);
			mIndicator.setCurrentItem(page);
			mSeekBar.setProgress(page);
		}
		
	}

	/**
	 * Copies the pager position to the seek bar and counter; the seek bar change then also runs
	 * onProgressChanged.
	 */
	private void setCurrentPage() {
		SeekBar seekBar = (SeekBar) findViewById(R.id.chapter_gallery_seekbar);
		if (listChapter == null) {
			mPageCounter.setText("0/0");
			seekBar.setProgress(0);
		} else {
			seekBar.setProgress(mPager.getCurrentItem());
			mPageCounter.setText(mPager.getCurrentItem() + 1 + "/"
					+ listChapter.size());

		}

	}

	/**
	 * Builds one page view per listChapter entry on demand. The inflated view itself is the key
	 * returned by instantiateItem, which isViewFromObject compares and destroyItem removes from
	 * the container.
	 */
	private class PhotoPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return listChapter.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			LayoutInflater inflater = getLayoutInflater();
			// Inflated with no parent and added to the container by hand just before returning.
			View pageView = inflater.inflate(
					R.layout.fragment_chapter_galery, null, false);
			final AQuery aqItem = new AQuery(pageView);
			final ModelChapterGalery currentChapter = listChapter.get(position);
			
			// Memory and file caching are both on, target width 0 loads the full image, and
			// fallback 0 means no placeholder; the progress view shows while loading.
			aqItem.id(R.id.chapter_gallery_image)
			.progress(R.id.chapter_progress).image(
					currentChapter.getUrl(), true, true, 0, 0,
					new BitmapAjaxCallback() {

						@Override
						public void callback(String url, ImageView iv,
								Bitmap bm, AjaxStatus status) {
							// Any status other than 200 hides the image and shows the error text,
							// which also acts as the retry button.
							if (status.getCode() == 200) {
								iv.setImageBitmap(bm);
								iv.setVisibility(View.VISIBLE);
								aqItem.id(R.id.chapter_gallery_error_text)
										.visibility(View.GONE);
							} else {
								iv.setVisibility(View.GONE);
								aqItem.id(R.id.chapter_gallery_error_text)
										.visibility(View.VISIBLE);
							}
						}
					});
			

			// Tapping the error text retries loading the image
			aqItem.id(R.id.chapter_gallery_error_text)
					.clicked(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							aqItem.id(R.id.chapter_gallery_error_text)
									.visibility(View.GONE);
							// Clearing first drops the previous bitmap before the reload starts.
							aqItem.id(R.id.chapter_gallery_image)
									.clear();
							aqItem.id(R.id.chapter_gallery_image)
									.progress(R.id.chapter_progress)
									.image(currentChapter.getUrl(), true, true,
											0, 0, new BitmapAjaxCallback() {

												@Override
												public void callback(
														String url,
														ImageView iv,
														Bitmap bm,
														AjaxStatus status) {
													if (status.getCode() == 200) {
														iv.setImageBitmap(bm);
														iv.setVisibility(View.VISIBLE);
														aqItem.id(R.id.chapter_gallery_error_text)
																.visibility(View.GONE);
													} else {
														// Unlike the first load, a failed retry also reports
														// the status code in a toast.
														GlobalData
																.toast(ctx,
																		"Network problem!\nStatus : "
																				+ status.getCode());
														iv.setVisibility(View.GONE);
														aqItem.id(R.id.chapter_gallery_error_text)
																.visibility(View.VISIBLE);
													}
												}
											});
						}
					});
			// Image gestures
			final ImageViewTouch imageView = (ImageViewTouch) aqItem.id(R.id.chapter_gallery_image).getView();
			// FIT_TO_SCREEN with FIT_XY stretches the page to the view. A single tap toggles
			// fullscreen and resets to this state, which drops any zoom.
			imageView
					.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView
					.setSingleTapListener(new ImageViewTouch.OnImageViewTouchSingleTapListener() {
						@Override
						public void onSingleTapConfirmed() {
							toggleFullscreenMode();
							imageView
									.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
							imageView.setScaleType(ImageView.ScaleType.FIT_XY);
						}
					});

			// Lock paging on zooming image
			imageView
					.setOnScaleListener(new ImageViewTouch.OnPageScaleListener() {
						@Override
						public void onScaleBegin() {
							mPager.deactivate();
						}

						@Override
						public void onScaleEnd(float scale) {
							// Ending at scale 1.5 keeps swiping locked so a drag pans the image;
							// ending at 1.0 or below unlocks it.
							if (scale > 1) {
								mPager.deactivate();
							} else {
								mPager.activate();

							}
						}
					});

			container.addView(pageView);
			return pageView;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

	}

	/**
	 * Inserts the fetched pages off the UI thread behind a progress dialog. onPostExecute runs on
	 * the UI thread, so it can build the views in initView.
	 */
	private class SaveToDbTask extends AsyncTask<List<ModelChapterGalery>, Void, Integer> {
        private ProgressDialog dialog;
        
        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(ctx);
            dialog.setMessage(ctx.getString(R.string.save_to_db));
            dialog.show();
        }

        @Override
        protected void onPostExecute(Integer result) {
        	dialog.dismiss();
			// A positive insert count builds the gallery; zero or less shows the failure toast and
			// leaves the pager unbuilt.
			if (result > 0) {
				initView();
			} else {
				GlobalData.toast(ctx, R.string.failedSaveData);
			}
        }

        @Override
        protected Integer doInBackground(List<ModelChapterGalery>... params) {
            Log.i("manga", "params background: " + params);
            ChapterDetailDb db = new ChapterDetailDb(ctx);
            // Only the first list argument is stored.
            int inserted = db.insertList(params[0]);
            return inserted;
        }

        @Override
        protected void onCancelled() {
        }
    }

	private void getChapterDetail() {
		// Builds the chapter URL from the selected server's template, fetches the page list as
		// JSON and hands it to SaveToDbTask.
		ModelServer ms = GlobalData.getSelectedServer();
		String SERVER_URL = ms.getUrlImageChapter();
		// Put the manga id in front of every '&' and append the chapter
		String NEW_URL = SERVER_URL.replaceAll("&", hidenKomik + "&") + chapter;
		ProgressDialog dialog = new ProgressDialog(ctx);
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		dialog.setInverseBackgroundForced(false);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setMessage(ctx.getString(R.string.syncChapter));
		// Caps AQuery's concurrent network requests at 8.
		AbstractAjaxCallback.setNetworkLimit(8);
		// AQuery shows this dialog for the length of the request and dismisses it when the request
		// ends.
		aq.progress(dialog).ajax(NEW_URL, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				if (status.getCode() == 200) {
					if (json != null) {
						try {
							// Expects a chapter array whose items carry url and page; a missing
							// key throws JSONException and shows the failure toast.
							JSONArray jArr = json.getJSONArray("chapter");
							if (jArr.length() > 0) {
								List<ModelChapterGalery> lsChapter = new ArrayList<ModelChapterGalery>();
								for (int i = 0; i < jArr.length(); i++) {
									JSONObject jo = jArr.getJSONObject(i);
									ModelChapterGalery mm = new ModelChapterGalery();
									// Each page is tagged with manga, chapter and server so later
									// lookups by those keys find it.
									mm.setKomik(hidenKomik);
									mm.setChapter(chapter);
									String imageUrl = jo.getString("url");
									mm.setUrl(imageUrl);
									mm.setHalaman(jo.getInt("page"));
									mm.setIdServer(ms.getId());
									lsChapter.add(mm);

								}
								// save chapter to db
								
								new SaveToDbTask().execute(lsChapter);

							} else {
								// An empty array leaves the pager unbuilt and shows the
								// no-new-data toast.
								GlobalData.toast(ctx, R.string.noNewData);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							GlobalData.toast(ctx, R.string.failedSaveData);
						}
					}
				} else {
					// A non-200 status shows the message and code in an error dialog.
					GlobalData.showDialogError(ctx, status.getMessage()
							+ "\n" + status.getCode());
				}
			}
		}.expire(1000));
	}

	/**
	 * The action bar's visibility is the single switch: hiding it also hides the bottom bar and
	 * sets the window fullscreen, and showing it reverses all three.
	 */
	private void toggleFullscreenMode() {
		if (getSupportActionBar().isShowing()) {
			getSupportActionBar().hide();
			mBottomTab.setVisibility(View.GONE);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getSupportActionBar().show();
			mBottomTab.setVisibility(View.VISIBLE);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}
	
	@Override
	public void onResume() {
		// The banner is paused, resumed and destroyed along with the activity.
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
	
	@Override
	public void onStart() {
		super.onStart();
		// Reports a screen view named after the manga title and chapter each time the activity
		// starts.
		Tracker t = ((MangacanApplication) getApplication()).getTracker(
				MangacanApplication.TrackerName.APP_TRACKER); // Get tracker.
		t.setScreenName(judulKomik + " - " + chapter);
		t.send(new HitBuilders.AppViewBuilder().build());
		 // Send a screen view.
	}
	
	
	@Override
	public void onStop(){
		super.onStop();
	}
	
	public void displayInterstitial() {
		// Does nothing when the interstitial has not finished loading.
		if (interstitial.isLoaded()) {
			interstitial.show();
		}
	}
	
	@Override
	public void onBackPressed(){
		super.onBackPressed();
		finish();
	}
	
	@Override
    public void onLowMemory() {
        // Drops AQuery's in-memory bitmap cache when the system runs low on memory.
        BitmapAjaxCallback.clearCache();
    }

}
