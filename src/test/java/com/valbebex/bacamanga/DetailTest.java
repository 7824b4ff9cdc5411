/*
 * Robolectric tests of MangaDetailActivity. The database is filled by ListTabsTest.storeCatalogue,
 * and pointAtServer selects the local content server wherever a sync or download runs. Work
 * finished off the main thread is awaited with waitFor. List rows are read only after the ListView
 * is forced to lay out its items.
 */
package com.valbebex.bacamanga;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valbebex.bacamanga.model.ModelChapter;
import com.valbebex.bacamanga.utils.ChapterDb;
import com.valbebex.bacamanga.utils.ChapterDetailDb;
import com.valbebex.bacamanga.utils.GlobalData;
import com.valbebex.bacamanga.utils.MangaDb;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class DetailTest extends AppTestBase {

	/**
	 * With sync true the screen fetches the chapter list from the selected server on start; with
	 * false it shows only stored rows. The title extra is always Kucing Laut, whatever the key.
	 */
	static MangaDetailActivity detail(String key, boolean sync) {
		Intent i = new Intent().putExtra("mangaHidden", key).putExtra("judulKomik", "Kucing Laut").putExtra("sync", sync);
		return Robolectric.buildActivity(MangaDetailActivity.class, i).setup().get();
	}

	static ChapterDb chapters() {
		return new ChapterDb(RuntimeEnvironment.getApplication());
	}

	/**
	 * populateItems lays out rows without a window; on a freshly opened list, child 0 is position
	 * 0.
	 */
	static View firstRow(MangaDetailActivity a) {
		ListView lv = (ListView) a.findViewById(R.id.listChapter);
		shadowOf(lv).populateItems();
		return lv.getChildAt(0);
	}

	@Test
	public void summaryShowsMangaAndFavouriteTogglePersists() throws Exception {
		ListTabsTest.storeCatalogue();
		MangaDetailActivity a = detail("pedang-angin", false);
		assertEquals("Pedang Angin", ((TextView) a.findViewById(R.id.manga_details_title)).getText().toString());
		assertEquals("Raka Putra", ((TextView) a.findViewById(R.id.manga_details_author)).getText().toString());
		// The last-chapter field shows 3, not the stored newChapter text Chapter 3.
		assertEquals("3", ((TextView) a.findViewById(R.id.manga_details_lastchapter)).getText().toString());
		TextView text = (TextView) a.findViewById(R.id.manga_details_favorite_text);
		assertEquals(a.getString(R.string.manga_details_favorite_not), text.getText().toString());
		a.findViewById(R.id.manga_details_favorite_layout).performClick();
		// The toggle updates the text asynchronously, so it is polled before the asserts.
		waitFor(() -> text.getText().toString().equals(a.getString(R.string.manga_details_favorite)));
		assertEquals(a.getString(R.string.manga_details_favorite), text.getText().toString());
		ImageView star = (ImageView) a.findViewById(R.id.manga_details_favorite_image);
		assertEquals(R.drawable.ic_action_rating_important, shadowOf(star.getDrawable()).getCreatedFromResId());
		// Reads the row for pedang-angin on server 1 back from the database, so the flag must be
		// persisted and not only shown.
		assertEquals(1, new MangaDb(a).getManga("pedang-angin", 1).getFavorite());
	}

	@Test
	public void chapterSyncStoresOnlyNewChaptersAndSortsAndSearches() throws Exception {
		pointAtServer();
		ListTabsTest.storeCatalogue();
		MangaDetailActivity a = detail("kucing-laut", true);
		ListView lv = (ListView) a.findViewById(R.id.listChapter);
		// The sync yields two rows for kucing-laut, and before any sort change chapter 1 is first.
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
		assertEquals("Kucing Laut 1", ((ModelChapter) lv.getAdapter().getItem(0)).getJudul());
		// A second sync of the same manga must not add duplicates: after its save finishes, the
		// table still holds two chapters.
		MangaDetailActivity again = detail("kucing-laut", true);
		// Wait for the second save to run and close its dialog.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog
				&& again.getString(R.string.save_to_db).equals(shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage())
				&& !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(again.getString(R.string.save_to_db), shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
		assertEquals(2, chapters().getAllMangaChapter("kucing-laut", 1).size());

		((android.support.v4.view.ViewPager) again.findViewById(R.id.manga_details_pager)).setCurrentItem(1);
		// Built after the pager has moved to page 1.
		RoboMenu menu = menuOf(again);
		ListView lv2 = (ListView) again.findViewById(R.id.listChapter);
		// Menu item id 10 flips the chapter order: the global ascending flag becomes true and
		// chapter 2 then heads the list.
		select(again, menu.findItem(10));
		assertTrue(GlobalData.getIsAscChapter());
		assertEquals("Kucing Laut 2", ((ModelChapter) lv2.getAdapter().getItem(0)).getJudul());
		EditText search = (EditText) LayoutInflater.from(again).inflate(R.layout.collapsible_edittext_search_chapter, null);
		// The search field is inflated here and set as item 0's action view, so the test holds the
		// EditText the screen reads as it is typed into.
		menu.findItem(0).setActionView(search);
		select(again, menu.findItem(0));
		search.setText("laut 1");
		// Filtering ignores case: laut 1 keeps Kucing Laut 1 and drops Kucing Laut 2.
		assertEquals(1, lv2.getAdapter().getCount());
		assertEquals("Kucing Laut 1", ((ModelChapter) lv2.getAdapter().getItem(0)).getJudul());
	}

	@Test
	public void chapterTapOffersSinglePageOrNextPageReader() throws Exception {
		ListTabsTest.storeCatalogue();
		storeChapters("kucing-laut", "2");
		MangaDetailActivity a = detail("kucing-laut", false);
		ListView lv = (ListView) a.findViewById(R.id.listChapter);
		lv.performItemClick(firstRow(a), 0, 0);
		// Item 0 of the chooser opens Fullpage with the chapter key 2 as its chapter extra; item 1
		// opens ChapterGaleryActivity.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent single = shadowOf(a).getNextStartedActivity();
		assertEquals(Fullpage.class.getName(), single.getComponent().getClassName());
		assertEquals("2", single.getStringExtra("chapter"));
		lv.performItemClick(firstRow(a), 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(ChapterGaleryActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void chapterTabErrors() throws Exception {
		pointAtServer();
		ListTabsTest.storeCatalogue();
		// Stored directly so that the screen has a row for tidak-ada; its sync ends with the toast
		// asserted below, led by the title Tidak Ada.
		new MangaDb(RuntimeEnvironment.getApplication()).insertList(Arrays.asList(
				MainScreenTest.manga("tidak-ada", "Tidak Ada", "", 0, "", 0)));
		detail("tidak-ada", true);
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("Tidak Ada update data baru", ShadowToast.getTextOfLatestToast());
		// With no active network, a screen opened with sync on shows the no-connection alert at
		// once, so no wait is needed.
		goOffline();
		detail("kucing-laut", true);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_connection),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void downloadStoresPagesAndMarksChapter() throws Exception {
		pointAtServer();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ListTabsTest.storeCatalogue();
		storeChapters("kucing-laut", "2");
		MangaDetailActivity a = detail("kucing-laut", false);
		// lytProses is visible on a chapter that is not yet downloaded and gone once it is.
		assertEquals(View.VISIBLE, firstRow(a).findViewById(R.id.lytProses).getVisibility());
		firstRow(a).findViewById(R.id.ivDownload).performClick();
		// The download runs in the background. The chapter's downloaded flag is polled until it is
		// set, and then chapter 2's three pages must be stored.
		waitFor(() -> chapters().getAllMangaChapter("kucing-laut", 1).get(0).isDownloaded() == 1);
		assertEquals(1, chapters().getAllMangaChapter("kucing-laut", 1).get(0).isDownloaded());
		assertEquals(3, new ChapterDetailDb(a).getAllMangaChapter("kucing-laut", "2", 1).size());
		assertEquals(View.GONE, firstRow(a).findViewById(R.id.lytProses).getVisibility());
	}

	@Test
	public void downloadCancelStopsAndNoStorageRefuses() throws Exception {
		pointAtServer();
		ListTabsTest.storeCatalogue();
		storeChapters("kucing-laut", "2");
		MangaDetailActivity a = detail("kucing-laut", false);
		// Storage is marked removed only after the screen is built, so the check is the one made
		// on the tap.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		firstRow(a).findViewById(R.id.ivDownload).performClick();
		assertEquals("SDCard tidak ditemukan!\nGagal Download",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		firstRow(a).findViewById(R.id.ivDownload).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive button of the download dialog cancels; the toast appears once the main
		// looper runs.
		idle();
		assertEquals("Download canceled", ShadowToast.getTextOfLatestToast());
		ChapterDetailDb pages = new ChapterDetailDb(a);
		// Pages may still land after the cancel. The sleep lets any late background write finish,
		// and then the chapter must still not be marked downloaded.
		waitFor(() -> pages.getAllMangaChapter("kucing-laut", "2", 1).size() == 3);
		Thread.sleep(500);
		idle();
		assertEquals(0, chapters().getAllMangaChapter("kucing-laut", 1).get(0).isDownloaded());
	}
}
