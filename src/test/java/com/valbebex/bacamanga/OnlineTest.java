package com.valbebex.bacamanga;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valbebex.bacamanga.model.ModelChapter;
import com.valbebex.bacamanga.model.ModelManga;
import com.valbebex.bacamanga.utils.ChapterDb;
import com.valbebex.bacamanga.utils.ChapterDetailDb;
import com.valbebex.bacamanga.utils.MangaDb;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

public class OnlineTest extends AppTestBase {

	static void storeManga(String key) {
		ModelManga m = new ModelManga();
		m.setJudul("Kucing Laut");
		m.setHiddenKomik(key);
		m.setLastModified("2016-04-09 09:30:00");
		m.setIdServer(1);
		List<ModelManga> ls = new ArrayList<ModelManga>();
		ls.add(m);
		new MangaDb(RuntimeEnvironment.getApplication()).insertList(ls);
	}

	@Test
	public void mainScreenFillsListTabFromServer() throws Exception {
		pointAtServer();
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> MangaListFragment.lv.getAdapter() != null && MangaListFragment.lv.getAdapter().getCount() == 3);
		assertEquals(3, MangaListFragment.lv.getAdapter().getCount());
		assertEquals(1, new com.valbebex.bacamanga.utils.ServerDb(a).getAll().size());
	}

	@Test
	public void chapterTabListsChapters() throws Exception {
		pointAtServer();
		storeManga("kucing-laut");
		Intent i = new Intent().putExtra("mangaHidden", "kucing-laut").putExtra("sync", true);
		MangaDetailActivity a = Robolectric.buildActivity(MangaDetailActivity.class, i).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.listChapter);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
		assertEquals(2, lv.getAdapter().getCount());
	}

	@Test
	public void readerShowsPages() throws Exception {
		pointAtServer();
		Intent i = new Intent().putExtra("hidenKomik", "pedang-angin").putExtra("chapter", "2").putExtra("idServer", 1);
		ChapterGaleryActivity a = Robolectric.buildActivity(ChapterGaleryActivity.class, i).setup().get();
		waitFor(() -> a.mPager != null);
		assertEquals(4, a.mPager.getAdapter().getCount());
		a.mPager.setCurrentItem(1);
		View page = a.mPager.getChildAt(1);
		waitFor(() -> page.findViewById(R.id.chapter_gallery_image).getVisibility() == View.VISIBLE
				&& ((android.widget.ImageView) page.findViewById(R.id.chapter_gallery_image)).getDrawable() != null);
		assertNotNull(((android.widget.ImageView) page.findViewById(R.id.chapter_gallery_image)).getDrawable());
		assertEquals("2/4", ((TextView) a.findViewById(R.id.chapter_gallery_counter)).getText().toString());
	}

	@Test
	public void downloadStoresPagesAndMarksChapter() throws Exception {
		pointAtServer();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		storeManga("kucing-laut");
		ModelChapter c = new ModelChapter();
		c.setJudul("Kucing Laut 2");
		c.setHiddenKomik("kucing-laut");
		c.setHiddenChapter("2");
		c.setIdServer(1);
		List<ModelChapter> ls = new ArrayList<ModelChapter>();
		ls.add(c);
		ChapterDb chapterDb = new ChapterDb(RuntimeEnvironment.getApplication());
		chapterDb.insertList(ls);
		Intent i = new Intent().putExtra("mangaHidden", "kucing-laut");
		MangaDetailActivity a = Robolectric.buildActivity(MangaDetailActivity.class, i).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.listChapter);
		shadowOf(lv).populateItems();
		lv.getChildAt(0).findViewById(R.id.ivDownload).performClick();
		waitFor(() -> chapterDb.getAllMangaChapter("kucing-laut", 1).get(0).isDownloaded() == 1);
		assertEquals(1, chapterDb.getAllMangaChapter("kucing-laut", 1).get(0).isDownloaded());
		assertEquals(3, new ChapterDetailDb(a).getAllMangaChapter("kucing-laut", "2", 1).size());
		shadowOf(lv).populateItems();
		assertEquals(View.GONE, lv.getChildAt(0).findViewById(R.id.lytProses).getVisibility());
	}
}
