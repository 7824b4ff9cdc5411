/*
 * Robolectric tests of the main screen's list and favourites tabs and of the two manga adapters.
 * storeCatalogue writes two manga straight into the database: kucing-laut as a favourite, and
 * pedang-angin. mainWithoutSync opens MainActivity with its sync extra off, so only stored rows
 * appear. The tests reach the tabs through static list and grid views held by the fragments.
 */
package com.valbebex.bacamanga;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valbebex.bacamanga.model.ModelManga;
import com.valbebex.bacamanga.utils.AdapterGridViewManga;
import com.valbebex.bacamanga.utils.GlobalData;
import com.valbebex.bacamanga.utils.MangaDb;
import com.valbebex.bacamanga.utils.MangaUpdateAdapter;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

public class ListTabsTest extends AppTestBase {

	/**
	 * Also used by DetailTest, which reads these rows back with server id 1.
	 */
	static void storeCatalogue() {
		ModelManga fav = MainScreenTest.manga("kucing-laut", "Kucing Laut", "2016-04-09 09:30:00", 2, "", 1);
		fav.setPengarang("Sari Dewi");
		fav.setNewChapter("Chapter 2");
		ModelManga other = MainScreenTest.manga("pedang-angin", "Pedang Angin", "2016-05-15 10:00:00", 3, "", 0);
		other.setPengarang("Raka Putra");
		other.setNewChapter("Chapter 3");
		new MangaDb(RuntimeEnvironment.getApplication()).insertList(Arrays.asList(fav, other));
	}

	static MainActivity mainWithoutSync() {
		return Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("sync", false)).setup().get();
	}

	@Test
	public void listTabShowsNoDataLayoutWhenEmpty() {
		MainActivity a = mainWithoutSync();
		// With no stored manga, the list tab shows its no-data layout and hides the data layout.
		assertEquals(View.VISIBLE, MangaListFragment.aq.id(R.id.lytNoData).getView().getVisibility());
		assertEquals(View.GONE, MangaListFragment.aq.id(R.id.lytData).getView().getVisibility());
	}

	@Test
	public void listTabSwitchesLayoutSearchesAndOpensSettingsAndDetail() {
		storeCatalogue();
		MainActivity a = mainWithoutSync();
		assertEquals(2, MangaListFragment.lv.getAdapter().getCount());
		RoboMenu menu = menuOf(a);
		// Menu item id 10 switches the list tab to the grid and saves that choice in GlobalData;
		// the grid shows the same two rows.
		select(a, menu.findItem(10));
		assertTrue(GlobalData.getIsGridDaftar());
		assertEquals(View.VISIBLE, MangaListFragment.gv.getVisibility());
		assertEquals(View.GONE, MangaListFragment.lv.getVisibility());
		assertEquals(2, MangaListFragment.gv.getAdapter().getCount());

		EditText search = (EditText) LayoutInflater.from(a).inflate(R.layout.collapsible_edittext, null);
		menu.findItem(0).setActionView(search);
		select(a, menu.findItem(0));
		// Search ignores case: LAUT keeps only Kucing Laut, and clearing the text brings both rows
		// back.
		search.setText("LAUT");
		assertEquals(1, MangaListFragment.gv.getAdapter().getCount());
		search.setText("");
		assertEquals(2, MangaListFragment.gv.getAdapter().getCount());

		// Item id 11 opens SettingsActivity. A grid tap at position 1 opens the detail screen with
		// pedang-angin as the mangaHidden extra.
		select(a, menu.findItem(11));
		assertEquals(SettingsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		MangaListFragment.gv.performItemClick(null, 1, 1);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(MangaDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("pedang-angin", detail.getStringExtra("mangaHidden"));
	}

	@Test
	public void favouritesTabShowsOnlyFavouritesInGridAndOpensDetail() {
		storeCatalogue();
		// Set before the screen is built, so the favourites tab uses the grid from creation.
		GlobalData.setGridFavorite(true);
		MainActivity a = mainWithoutSync();
		assertEquals(View.VISIBLE, MangaFavoriteFragment.gv.getVisibility());
		assertEquals(1, MangaFavoriteFragment.gv.getAdapter().getCount());
		MangaFavoriteFragment.gv.performItemClick(null, 0, 0);
		assertEquals("kucing-laut", shadowOf(a).getNextStartedActivity().getStringExtra("mangaHidden"));
	}

	@Test
	public void favouritesTabShowsNoDataLayoutWithoutFavourites() {
		MainActivity a = mainWithoutSync();
		// The no-data layout is looked up from the list's grandparent, the tab's root view.
		View root = (View) MangaFavoriteFragment.lv.getParent().getParent();
		assertEquals(View.VISIBLE, root.findViewById(R.id.lytNoData).getVisibility());
	}

	@Test
	public void updateAndGridAdaptersRenderTheirRows() {
		ModelManga m = MainScreenTest.manga("kucing-laut", "Kucing Laut", "", 2, "", 0);
		m.setHitungWaktu("2 hari lalu");
		ArrayList<ModelManga> ls = new ArrayList<ModelManga>(Arrays.asList(m, m));
		FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
		MangaUpdateAdapter list = new MangaUpdateAdapter(RuntimeEnvironment.getApplication(), ls, R.layout.item_manga_listview);
		// Row 1 gets the metro gray background. Its title joins the manga title and chapter number
		// with " - ", and the author line shows the elapsed-time text.
		View row = list.getView(1, null, parent);
		assertEquals("Kucing Laut - 2", ((TextView) row.findViewById(R.id.manga_gridview_title)).getText().toString());
		assertEquals("2 hari lalu", ((TextView) row.findViewById(R.id.manga_gridview_author)).getText().toString());
		assertEquals(RuntimeEnvironment.getApplication().getColor(R.color.metro_gray),
				((ColorDrawable) row.findViewById(R.id.ListItem).getBackground()).getColor());
		// The grid layout of the same adapter shows the chapter as Chapter - 2.
		View cell = new MangaUpdateAdapter(RuntimeEnvironment.getApplication(), ls, R.layout.item_manga_grid).getView(0, null, parent);
		assertEquals("Chapter - 2", ((TextView) cell.findViewById(R.id.manga_gridview_chapter)).getText().toString());
		View status = new AdapterGridViewManga(RuntimeEnvironment.getApplication(), ls).getView(0, null, parent);
		// AdapterGridViewManga's cell shows From Memory Cache in the title view for this row, not
		// the manga title.
		assertEquals("From Memory Cache", ((TextView) status.findViewById(R.id.manga_gridview_title)).getText().toString());
	}
}
