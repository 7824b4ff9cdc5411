/*
 * Chapter list adapter that also downloads a chapter's pages for offline reading. Tapping a row's
 * download icon opens one progress dialog held in a field, then reuses the page list stored in
 * ChapterDetailDb or, if none, fetches it from the selected server as JSON and stores it first.
 * Pages are then fetched one at a time, each callback starting the next, until the last one marks
 * the chapter downloaded in ChapterDb and reloads the list. The cancelDownload flag, reset per
 * download, is checked before each page, so cancelling stops the chain at the next step.
 */
package com.valbebex.bacamanga.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.valbebex.bacamanga.MangacanApplication;
import com.valbebex.bacamanga.R;
import com.valbebex.bacamanga.model.ModelChapter;
import com.valbebex.bacamanga.model.ModelChapterGalery;
import com.valbebex.bacamanga.model.ModelServer;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChapterAdapter extends BaseAdapter {

	Context ctx;
	List<ModelChapter> lsData;
	private static LayoutInflater inflater = null;
	ChapterDb db;
	private ProgressDialog progress;
	boolean cancelDownload = false;

	public ChapterAdapter(Context ctx, List<ModelChapter> lsData) {
		this.ctx = ctx;
		this.lsData = lsData;
		inflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		db = new ChapterDb(ctx);
	}

	public void updateResults(List<ModelChapter> results) {
		// The adapter keeps the caller's list object; prosessDownload calls this with a fresh
		// ChapterDb query result after a download completes.
		lsData = results;
		// Triggers the list update
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return lsData.size();
	}

	@Override
	public ModelChapter getItem(int position) {
		return lsData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		final ModelChapter chapter = getItem(position);
		if (convertView == null) {
			vi = inflater.inflate(R.layout.item_chapter, null);
		}

		// A fresh AQuery is bound to the row each time, and the click listener set next is
		// replaced on every bind, so a recycled row always downloads the chapter currently shown
		// at its position.
		final AQuery aq = new AQuery(vi);
		aq.id(R.id.chapter_list_title).text(chapter.getJudul());

		aq.id(R.id.ivDownload).clicked(new View.OnClickListener() {

				public void onClick(View v) {
						downloadProgress(aq, chapter);
						// The cast requires ctx to be an Activity whose Application is
						// MangacanApplication; any other context throws ClassCastException when
						// the icon is tapped.
						Tracker t = ((MangacanApplication) ((Activity) ctx).getApplication())
						.getTracker(MangacanApplication.TrackerName.APP_TRACKER);
						t.setScreenName("Manga Download");
						t.send(new HitBuilders.AppViewBuilder().build());
				}
		});

		if (position % 2 == 0) {
			aq.id(R.id.ListItemChapter).background(R.color.white);
		} else {
			aq.id(R.id.ListItemChapter).background(R.color.metro_gray);
		}

		if (chapter.isDownloaded() == 1) {
			aq.id(R.id.lytProses).visibility(View.GONE);
		} else {
			aq.id(R.id.lytProses).visibility(View.VISIBLE);
		}

		if (chapter.getPined() == 0) {
			aq.id(R.id.ivPin).visibility(View.GONE);
		} else {
			aq.id(R.id.ivPin).visibility(View.VISIBLE);
		}
		return vi;
	}

	private void downloadProgress(final AQuery aq, final ModelChapter c) {
		Boolean isSDPresent = Environment.MEDIA_MOUNTED
				.equals(Environment.getExternalStorageState());
		if (isSDPresent) {
			progress = new ProgressDialog(ctx);
			progress.setTitle("Downloading Chapter...");
			progress.setMessage("Download proses...");
			progress.setIndeterminate(true);
			// Back presses cannot close it; only the Cancel button can, which sets cancelDownload
			// so the page chain stops at its next step.
			progress.setCancelable(false);
			progress.setButton(DialogInterface.BUTTON_POSITIVE, "Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							cancelDownload = true;
							progress.dismiss();
							GlobalData.toast(ctx, "Download canceled");
						}
					});
			// Reset before showing so a cancel from an earlier download does not stop this one.
			cancelDownload = false;
			progress.show();

			ChapterDetailDb db = new ChapterDetailDb(ctx);
			List<ModelChapterGalery> lsImage = db.getAllMangaChapter(
					c.getHiddenKomik(), c.getHiddenChapter(),c.getIdServer());
			// A stored page list skips the network request; otherwise getChapterDetail fetches and
			// stores one, reusing the row's AQuery.
			if (lsImage.size() > 0) {
				prosessDownload(lsImage, 0);
			} else {
				getChapterDetail(aq, c);
			}
		} else {
			GlobalData.showDialogError(ctx,
					"SDCard tidak ditemukan!\nGagal Download");
		}
	}
	
	private void prosessDownload(final List<ModelChapterGalery> lsImage,
			final int position) {
		if(!cancelDownload){
			// Position equal to size means every page is done, so lsImage must not be empty: with
			// 3 pages, calls with 0, 1 and 2 fetch pages and the call with 3 reads lsImage.get(2).
			if (position == lsImage.size()) {
				// Done downloading
				ModelChapterGalery mcg = lsImage.get(position - 1);
				ChapterDb cDb = new ChapterDb(ctx);
				
				// The chapter key is parsed as a float for updateDownload, so a non-numeric value
				// such as "5b" throws NumberFormatException here.
				float chapter = Float.parseFloat(mcg.getChapter());
				
				cDb.updateDownload(mcg.getKomik(), chapter, 1,mcg.getIdServer());
				progress.dismiss();
				GlobalData
						.showDialogError(
								ctx,
								"File Berhasil di Download. Sekarang kamu bisa membaca komik tanpa harus terhubung dengan internet.");
	
				List<ModelChapter> list = cDb.getAllMangaChapter(
						mcg.getKomik(),mcg.getIdServer());
				updateResults(list);
	
			} else {
				final ModelChapterGalery m = lsImage.get(position);
				ImageView image = new ImageView(ctx);
				final AQuery aq = new AQuery(image);
				aq.image(m.getUrl(), true, true, 0, 0,
								new BitmapAjaxCallback() {
									@Override
									public void callback(String url,
											ImageView iv, Bitmap bm,
											AjaxStatus status) {
										// Only HTTP 200 continues: the next page is requested and
										// the message shows this page's number over the total,
										// e.g. page 3 of 10 gives "Download proses: 3/10"; any
										// other status closes the dialog and leaves the remaining
										// pages unfetched.
										if (status.getCode() == 200) {
											aq.ajax(url, Bitmap.class, 0L,
													new AjaxCallback<Bitmap>() {
														@Override
														public void callback(
																String url,
																Bitmap bitmap,
																AjaxStatus status) {
															super.callback(url,
																	bitmap,
																	status);
														}
													});
											prosessDownload(lsImage,
													position + 1);
											progress.setMessage("Download proses: "
													+ m.getHalaman()
													+ "/"
													+ lsImage.size());
										} else {
											progress.dismiss();
											GlobalData
													.showDialogError(
															ctx,
															"Gagal dowload halaman: "
																	+ m.getHalaman());
										}
									}
								}.expire(-1L));
			}
		}
	}

	private void getChapterDetail(final AQuery aq, final ModelChapter c) {
		final ModelServer ms = GlobalData.getSelectedServer();

		// use image server
		String SERVER_URL = (ms.getUrlImageChapter() + c.getHiddenKomik())
				+ "&chapter=" + c.getHiddenChapter();
		// Collapses the pair left when hiddenKomik is empty, so "...?manga=&chapter=5" becomes
		// "...?manga=5".
		SERVER_URL = SERVER_URL.replace("?manga=&chapter=", "?manga=");
		progress.setMessage("Sinkronisasi Chapter...");
		aq.ajax(SERVER_URL, JSONObject.class,
				new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject json,
							AjaxStatus status) {
						if (status.getCode() == 200) {
							if (json != null) {
								// cek jika ada data komik baru
								try {
									// The reply must hold a "chapter" array whose objects carry
									// "url" and "page"; a missing key throws JSONException,
									// handled below.
									JSONArray jArr = json
											.getJSONArray("chapter");
									if (jArr.length() > 0) {
										List<ModelChapterGalery> lsChapter = new ArrayList<ModelChapterGalery>();
										for (int i = 0; i < jArr.length(); i++) {
											JSONObject jo = jArr
													.getJSONObject(i);
											ModelChapterGalery mm = new ModelChapterGalery();
											// Every page takes its komik and chapter keys from the
											// tapped row and its server id from the selected
											// server; these later drive the ChapterDb update.
											mm.setKomik(c
													.getHiddenKomik());
											mm.setChapter(c
													.getHiddenChapter());
											// use image_server
											String imageUrl = jo.getString("url");
											mm.setUrl(imageUrl);
											mm.setHalaman(jo.getInt("page"));
											mm.setIdServer(ms.getId());
											lsChapter.add(mm);
										}
										// Save to Db
										prosesSaveDbAndDownload(lsChapter);
										
									} else {
										progress.dismiss();
										GlobalData.toast(ctx,
												"Tidak Ada update data baru");
									}
								} catch (JSONException e) {
									// A malformed reply closes the progress dialog and says so.
									e.printStackTrace();
									progress.dismiss();
									GlobalData.showDialogError(ctx, ctx.getString(R.string.failedSaveData));
								}
							}
						} else {
							progress.dismiss();
							GlobalData.showDialogError(ctx,
									status.getMessage() + "\n"
											+ status.getCode());
						}
					}
				}.expire(-1L));
	}

	public void prosesSaveDbAndDownload(final List<ModelChapterGalery> lsChapter) {
		ChapterDetailDb db = new ChapterDetailDb(ctx);
		// Pages are downloaded only when insertList reports a positive count; zero closes the
		// dialog with a failure toast.
		int count = db.insertList(lsChapter);
		if (count > 0) {			
			prosessDownload(lsChapter,0);
		} else {
			progress.dismiss();
			GlobalData.toast(ctx, "Gagal Menyimpan Data");
		}
	}
}
