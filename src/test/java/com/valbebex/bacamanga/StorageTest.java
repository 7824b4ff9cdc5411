/*
 * Checks the storage helpers directly: chapter order and next/previous lookups in ChapterDb,
 * download and pin marks on chapter rows, and the single pinned page per chapter in
 * ChapterDetailDb. It also checks NetworkedCacheableImageView's download-then-memory path. Rows
 * are stored through storeChapters or insertList and read back for server id 1.
 */
package com.valbebex.bacamanga;

import static org.junit.Assert.*;

import android.content.Context;

import com.valbebex.bacamanga.model.ModelChapter;
import com.valbebex.bacamanga.model.ModelChapterGalery;
import com.valbebex.bacamanga.utils.ChapterDb;
import com.valbebex.bacamanga.utils.ChapterDetailDb;
import com.valbebex.bacamanga.utils.NetworkedCacheableImageView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import uk.co.senab.bitmapcache.CacheableBitmapDrawable;

public class StorageTest extends AppTestBase {

	@Test
	public void chapterOrdersAndNeighbours() {
		List<ModelChapter> asc = storeChapters("k", "1", "2", "3");
		ChapterDb db = new ChapterDb(RuntimeEnvironment.getApplication());
		assertEquals("1", asc.get(0).getHiddenChapter());
		// getAllMangaChapterAsc puts "3" first, the reverse of the order storeChapters returned.
		assertEquals("3", db.getAllMangaChapterAsc("k", 1).get(0).getHiddenChapter());
		assertEquals("2", db.getNextChapter("k", asc.get(0).getId(), 1).getHiddenChapter());
		assertEquals("2", db.getBeforeChapter("k", asc.get(2).getId(), 1).getHiddenChapter());
		// Neighbour lookups give null past either end: no next after "3" and no previous before
		// "1".
		assertNull(db.getNextChapter("k", asc.get(2).getId(), 1));
		assertNull(db.getBeforeChapter("k", asc.get(0).getId(), 1));
	}

	@Test
	public void downloadMarkMatchesWholeAndDecimalChaptersAndPinMarksTheRow() {
		storeChapters("k", "12", "12.5");
		ChapterDb db = new ChapterDb(RuntimeEnvironment.getApplication());
		// The chapter is passed as a float, so 12 marks only "12" and not "12.5", and 12.5 then
		// marks "12.5".
		db.updateDownload("k", Float.parseFloat("12"), 1, 1);
		List<ModelChapter> ls = db.getAllMangaChapter("k", 1);
		assertEquals(1, ls.get(0).isDownloaded());
		assertEquals(0, ls.get(1).isDownloaded());
		db.updateDownload("k", Float.parseFloat("12.5"), 1, 1);
		// updatePin marks only the "12.5" row; "12" stays unpinned.
		db.updatePin("k", "12.5", 1, 1);
		ls = db.getAllMangaChapter("k", 1);
		assertEquals(1, ls.get(1).isDownloaded());
		assertEquals(1, ls.get(1).getPined());
		assertEquals(0, ls.get(0).getPined());
	}

	@Test
	public void setPinLeavesOnePinnedPageInTheChapter() {
		Context ctx = RuntimeEnvironment.getApplication();
		List<ModelChapterGalery> pages = new ArrayList<ModelChapterGalery>();
		for (int p = 1; p <= 3; p++) {
			ModelChapterGalery g = new ModelChapterGalery();
			g.setKomik("k");
			g.setChapter("1");
			g.setUrl("u" + p);
			g.setHalaman(p);
			g.setIdServer(1);
			pages.add(g);
		}
		ChapterDetailDb db = new ChapterDetailDb(ctx);
		db.insertList(pages);
		List<ModelChapterGalery> stored = db.getAllMangaChapter("k", "1", 1);
		// Pinning the first page and then the third leaves only the third pinned. The pin flags
		// sum to 1, and getPinGalery returns halaman 3.
		db.setPin(stored.get(0).getId(), "k", 1, "1", 1);
		db.setPin(stored.get(2).getId(), "k", 1, "1", 1);
		int pinned = 0;
		for (ModelChapterGalery g : db.getAllMangaChapter("k", "1", 1)) {
			pinned += g.getPin();
		}
		assertEquals(1, pinned);
		assertEquals(3, db.getPinGalery("k", "1", 1).getHalaman());
	}

	@Test
	public void cacheableImageViewDownloadsThenServesFromMemory() throws Exception {
		pointAtServer();
		String url = "http://127.0.0.1:" + server.getPort() + "/pages/kucing-laut/1/1.png";
		NetworkedCacheableImageView view = new NetworkedCacheableImageView(RuntimeEnvironment.getApplication(), null);
		CacheableBitmapDrawable[] loaded = new CacheableBitmapDrawable[1];
		// loadImage returns false when it has to download. It later calls back with the drawable,
		// a 60-pixel-wide image, and sets it on the view. A second view with the same URL gets
		// true with the drawable set at once, and its callback, which would fail the test, never
		// runs.
		assertFalse(view.loadImage(url, true, result -> loaded[0] = result));
		waitFor(() -> loaded[0] != null);
		assertEquals(60, loaded[0].getBitmap().getWidth());
		assertSame(loaded[0], view.getDrawable());
		NetworkedCacheableImageView other = new NetworkedCacheableImageView(RuntimeEnvironment.getApplication(), null);
		assertTrue(other.loadImage(url, true, result -> fail()));
		assertNotNull(other.getDrawable());
	}
}
