/*
 * Exercises the chapter reader ChapterGaleryActivity and the Fullpage web view. The tests cover
 * fetching page lists and images, the seek bar and page counter, pinning, sharing, refreshing,
 * moving to a neighbouring chapter by swiping past an end, the tap that toggles full screen, and
 * error paths. Each test either lets the reader fetch pages from the pointed-at server or first
 * stores chapters and pages with storeChaptersAndPages, then opens the reader with an intent from
 * chapter(). Reader menu items are found by numeric id through menuOf and fired with select: 8
 * opens the full page, 9 pins, 10 shares and 11 refreshes.
 */
package com.valbebex.bacamanga;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.webkit.WebView;

import com.valbebex.bacamanga.model.ModelChapter;
import com.valbebex.bacamanga.model.ModelChapterGalery;
import com.valbebex.bacamanga.model.ModelServer;
import com.valbebex.bacamanga.utils.ChapterDb;
import com.valbebex.bacamanga.utils.ChapterDetailDb;
import com.valbebex.bacamanga.utils.GlobalData;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ReaderTest extends AppTestBase {

	/**
	 * Keys are spelled as the reader reads them. Every chapter is for server 1 and carries the
	 * same title; idChapter 0 is passed when the chapter row is not stored.
	 */
	static Intent chapter(String key, String chapter, int idChapter) {
		return new Intent().putExtra("hidenKomik", key).putExtra("chapter", chapter).putExtra("judul", "Kucing Laut")
				.putExtra("idChapter", idChapter).putExtra("idServer", 1);
	}

	static ChapterGaleryActivity open(Intent i) {
		return Robolectric.buildActivity(ChapterGaleryActivity.class, i).setup().get();
	}

	/** Stores both kucing-laut chapters, as a chapter sync does, and the pages of each. */
	static List<ModelChapter> storeChaptersAndPages(String pageUrl) {
		// The returned list follows the stored order, so index 0 is chapter "1" and index 1 is
		// chapter "2". Tests pass their ids into the reader intent.
		List<ModelChapter> chapters = storeChapters("kucing-laut", "1", "2");
		List<ModelChapterGalery> pages = new ArrayList<ModelChapterGalery>();
		for (String ch : new String[] {"1", "2"}) {
			// Each chapter gets three pages, numbered from 1. For example, chapter 2, page 3 gets
			// pageUrl + "2/3.png".
			for (int p = 1; p <= 3; p++) {
				ModelChapterGalery g = new ModelChapterGalery();
				g.setKomik("kucing-laut");
				g.setChapter(ch);
				g.setUrl(pageUrl + ch + "/" + p + ".png");
				g.setHalaman(p);
				g.setIdServer(1);
				pages.add(g);
			}
		}
		new ChapterDetailDb(RuntimeEnvironment.getApplication()).insertList(pages);
		return chapters;
	}

	static String pagesUrl() throws Exception {
		pointAtServer();
		// The page URLs point at the local test server's /pages/kucing-laut/ path, so stored pages
		// can actually be downloaded.
		return "http://127.0.0.1:" + server.getPort() + "/pages/kucing-laut/";
	}

	/**
	 * Feeds a horizontal drag at the pager's mid height: a down, ten evenly spaced moves 10 ms
	 * apart, and an up at 120 ms. It then idles the main looper so the pager settles and any
	 * dialog opens. Going from 0.8w to 0.1w, the fifth move lands at 0.8w + (-0.7w) * 5 / 10 =
	 * 0.45w.
	 */
	static void swipe(View pager, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		float y = pager.getHeight() / 2f;
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		for (int s = 1; s <= 10; s++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + s * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * s / 10, y, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, toX, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static ImageView image(ChapterGaleryActivity a, int page) {
		// Indexes the pager's child views by page, so it reaches only pages the pager currently
		// holds as children.
		return (ImageView) a.mPager.getChildAt(page).findViewById(R.id.chapter_gallery_image);
	}

	/** The page image has replaced the layout's placeholder. */
	static boolean loaded(ImageView iv) {
		// A page only counts as loaded once its drawable exists and was not created from the
		// ic_launcher placeholder.
		return iv.getDrawable() != null && shadowOf(iv.getDrawable()).getCreatedFromResId() != R.drawable.ic_launcher;
	}

	@Test
	public void fetchesPagesAndShowsThemWithSeekBarAndCounter() throws Exception {
		pointAtServer();
		ChapterGaleryActivity a = open(chapter("pedang-angin", "2", 0));
		waitFor(() -> a.mPager != null);
		// The server has four pages for pedang-angin chapter 2, and they are stored too. The seek
		// bar max is count - 1, which is 3.
		assertEquals(4, a.mPager.getAdapter().getCount());
		assertEquals(4, new ChapterDetailDb(a).getAllMangaChapter("pedang-angin", "2", 1).size());
		assertEquals(3, ((SeekBar) a.findViewById(R.id.chapter_gallery_seekbar)).getMax());
		a.mPager.setCurrentItem(1);
		waitFor(() -> loaded(image(a, 1)));
		assertTrue(loaded(image(a, 1)));
		assertEquals(View.VISIBLE, image(a, 1).getVisibility());
		// The counter is 1-based, so item index 1 reads "2/4".
		assertEquals("2/4", ((TextView) a.findViewById(R.id.chapter_gallery_counter)).getText().toString());
		a.mPager.setCurrentItem(2);
		// Reaching the third page shows a custom toast whose view is a TextView.
		assertTrue(((TextView) ShadowToast.getLatestToast().getView()).getText().toString().startsWith("Jangan Lupa"));
	}

	@Test
	public void pinPersistsAndReopeningJumpsToIt() throws Exception {
		List<ModelChapter> chapters = storeChaptersAndPages(pagesUrl());
		ChapterGaleryActivity a = open(chapter("kucing-laut", "2", chapters.get(1).getId()));
		// Item index 2 is page 3. Pinning stores halaman 3 and marks the chapter row, and
		// reopening the chapter jumps back to index 2 with the counter at 3/3.
		a.mPager.setCurrentItem(2);
		select(a, menuOf(a).findItem(9));
		assertEquals(3, new ChapterDetailDb(a).getPinGalery("kucing-laut", "2", 1).getHalaman());
		// In the chapter list, index 1 is chapter "2".
		assertEquals(1, new ChapterDb(a).getAllMangaChapter("kucing-laut", 1).get(1).getPined());
		ChapterGaleryActivity again = open(chapter("kucing-laut", "2", chapters.get(1).getId()));
		assertEquals(2, again.mPager.getCurrentItem());
		assertEquals("3/3", ((TextView) again.findViewById(R.id.chapter_gallery_counter)).getText().toString());
	}

	@Test
	public void shareSinglePageAndRefresh() throws Exception {
		List<ModelChapter> chapters = storeChaptersAndPages(pagesUrl());
		ChapterGaleryActivity a = open(chapter("kucing-laut", "2", chapters.get(1).getId()));
		// Sharing needs a loaded page, so the first image is awaited before the menu is used.
		waitFor(() -> loaded(image(a, 0)));
		RoboMenu menu = menuOf(a);
		// Share wraps an ACTION_SEND intent in a chooser.
		select(a, menu.findItem(10));
		Intent share = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		// Item 8 starts Fullpage and finishes this reader, so the next test step opens a new
		// reader.
		select(a, menu.findItem(8));
		assertEquals(Fullpage.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
		ChapterGaleryActivity b = open(chapter("kucing-laut", "2", chapters.get(1).getId()));
		// Refresh asks for confirmation. Confirming deletes the chapter's stored pages and
		// restarts the reader on the same chapter.
		select(b, menuOf(b).findItem(11));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, new ChapterDetailDb(b).getAllMangaChapter("kucing-laut", "2", 1).size());
		assertEquals("2", shadowOf(b).getNextStartedActivity().getStringExtra("chapter"));
		assertTrue(b.isFinishing());
	}

	@Test
	public void swipingPastTheEndsOffersOtherChapters() throws Exception {
		List<ModelChapter> chapters = storeChaptersAndPages(pagesUrl());
		ChapterGaleryActivity first = open(chapter("kucing-laut", "1", chapters.get(0).getId()));
		first.mPager.setCurrentItem(2);
		// Dragging leftwards on the last page of chapter 1 offers the next chapter. Confirming
		// starts a reader for chapter "2".
		swipe(first.mPager, first.mPager.getWidth() * 0.8f, first.mPager.getWidth() * 0.1f);
		AlertDialog next = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Baca Chapter Berikutnya?", shadowOf(next).getMessage().toString());
		next.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent toNext = shadowOf(first).getNextStartedActivity();
		assertEquals("2", toNext.getStringExtra("chapter"));
		ChapterGaleryActivity last = open(toNext);
		last.mPager.setCurrentItem(2);
		swipe(last.mPager, last.mPager.getWidth() * 0.8f, last.mPager.getWidth() * 0.1f);
		// Chapter "2" is the last one stored, so passing its end shows a waiting message instead.
		// Dragging rightwards from the first page offers the previous chapter.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Nantikan Chapter Berikutnya"));
		last.mPager.setCurrentItem(0);
		swipe(last.mPager, last.mPager.getWidth() * 0.1f, last.mPager.getWidth() * 0.8f);
		assertEquals("Baca Chapter Sebelumnya?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void tapTogglesFullScreen() throws Exception {
		List<ModelChapter> chapters = storeChaptersAndPages(pagesUrl());
		ChapterGaleryActivity a = open(chapter("kucing-laut", "2", chapters.get(1).getId()));
		ImageView page = image(a, 0);
		long t = SystemClock.uptimeMillis();
		page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
		// Advancing the main looper by a second lets any delayed reaction to the tap run before
		// the action bar and bottom tab are checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(a.getSupportActionBar().isShowing());
		assertEquals(View.GONE, a.findViewById(R.id.chapter_gallery_bottom_tab).getVisibility());
	}

	@Test
	public void failedPageShowsErrorTextWhoseTapRetries() throws Exception {
		// Replacing /pages/ with /hilang/ stores page URLs that answer 404. The page then shows
		// its error text with the image hidden, and tapping the text retries and toasts the
		// status.
		List<ModelChapter> chapters = storeChaptersAndPages(pagesUrl().replace("/pages/", "/hilang/"));
		ChapterGaleryActivity a = open(chapter("kucing-laut", "2", chapters.get(1).getId()));
		View error = a.mPager.getChildAt(0).findViewById(R.id.chapter_gallery_error_text);
		waitFor(() -> error.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, image(a, 0).getVisibility());
		assertFalse(loaded(image(a, 0)));
		error.performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("Network problem!\nStatus : 404", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, error.getVisibility());
	}

	@Test
	public void readerErrors() throws Exception {
		ModelServer ms = pointAtServer();
		// Chapter "9" has no pages on the server, which the reader reports with the noNewData
		// toast.
		open(chapter("kucing-laut", "9", 0));
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.noNewData), ShadowToast.getTextOfLatestToast());
		// Swapping image_list for hilang makes the page-list request fail. The dialog message ends
		// with the status code on its own line.
		ms.setUrlImageChapter(ms.getUrlImageChapter().replace("image_list", "hilang"));
		GlobalData.setSelectedServer(ms);
		open(chapter("kucing-laut", "2", 0));
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith("\n404"));
		goOffline();
		ChapterGaleryActivity offline = open(chapter("kucing-laut", "1", 0));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_connection),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// With no pages loaded, Share and Pin do nothing.
		RoboMenu menu = menuOf(offline);
		select(offline, menu.findItem(10));
		select(offline, menu.findItem(9));
		assertNull(shadowOf(offline).getNextStartedActivity());
	}

	@Test
	public void fullPageLoadsChapterOnlineAndLeavesOffline() {
		// idChapter 5 is carried through unchanged to the reader intent when leaving the full page
		// view.
		Intent i = chapter("kucing-laut", "2", 5);
		Fullpage f = Robolectric.buildActivity(Fullpage.class, i).setup().get();
		WebView web = (WebView) f.findViewById(R.id.webView1);
		// The URL takes manga and chapter from the intent extras.
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("full_page.php?manga=kucing-laut&chapter=2"));
		RoboMenu menu = menuOf(f);
		select(f, menu.findItem(R.id.share));
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(f).getNextStartedActivity().getAction());
		// Refresh starts Fullpage again.
		select(f, menu.findItem(R.id.refresh));
		assertEquals(Fullpage.class.getName(), shadowOf(f).getNextStartedActivity().getComponent().getClassName());
		Fullpage g = Robolectric.buildActivity(Fullpage.class, i).setup().get();
		select(g, menuOf(g).findItem(R.id.onepage));
		Intent reader = shadowOf(g).getNextStartedActivity();
		assertEquals(ChapterGaleryActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals(5, reader.getIntExtra("idChapter", 0));
		assertTrue(g.isFinishing());
		// Offline, Fullpage toasts and finishes straight away.
		goOffline();
		Fullpage off = Robolectric.buildActivity(Fullpage.class, i).setup().get();
		assertEquals("You are offline ", ShadowToast.getTextOfLatestToast());
		assertTrue(off.isFinishing());
	}
}
