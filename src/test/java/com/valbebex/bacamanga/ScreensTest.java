/*
 * Covers the secondary screens: the daftarManga index, FavoriteMangaActivity, ListMangaActivity
 * with its offline start, and aplikasilain. The list screens read the catalogue stored by
 * ListTabsTest.storeCatalogue, which holds two manga with one favourite, and re-filter as search
 * text changes.
 */
package com.valbebex.bacamanga;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.valbebex.bacamanga.utils.GlobalData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

public class ScreensTest extends AppTestBase {

	/**
	 * Sets an inflated collapsible EditText as menu item 0's action view before selecting the
	 * item, so the activity wires its search to that field; the field is returned for typing.
	 */
	static EditText searchIn(android.app.Activity a, RoboMenu menu) {
		EditText search = (EditText) LayoutInflater.from(a).inflate(R.layout.collapsible_edittext, null);
		menu.findItem(0).setActionView(search);
		select(a, menu.findItem(0));
		return search;
	}

	@Test
	public void mangaIndexFiltersByTitleOrAuthorAndOpensDetail() throws Exception {
		ListTabsTest.storeCatalogue();
		daftarManga a = Robolectric.buildActivity(daftarManga.class).setup().get();
		EditText search = (EditText) a.findViewById(R.id.et_search);
		// The search field becomes visible only once the index has loaded, so waiting for it
		// avoids reading an empty list.
		waitFor(() -> search.getVisibility() == View.VISIBLE);
		ListView lv = (ListView) a.findViewById(R.id.lvManga);
		assertEquals(2, lv.getAdapter().getCount());
		// Matching ignores case: "SARI" and "angin", a later word of a title, each leave one row.
		search.setText("SARI");
		assertEquals(1, lv.getAdapter().getCount());
		search.setText("angin");
		assertEquals(1, lv.getAdapter().getCount());
		// populateItems lays out the list's child views, so getChildAt(0) exists and can be
		// clicked.
		shadowOf(lv).populateItems();
		lv.getChildAt(0).performClick();
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals("pedang-angin", detail.getStringExtra("mangaHidden"));
	}

	@Test
	public void favouritesScreenSearchesByPrefixAndLeadsToTheList() {
		ListTabsTest.storeCatalogue();
		FavoriteMangaActivity a = Robolectric.buildActivity(FavoriteMangaActivity.class).setup().get();
		GridView gv = (GridView) a.findViewById(R.id.gvManga);
		assertEquals(1, gv.getAdapter().getCount());
		assertFirstRowShows(gv);
		RoboMenu menu = menuOf(a);
		EditText search = searchIn(a, menu);
		// Favourites match by prefix: "kuc" keeps the one favourite, while "laut", a later word of
		// its title, drops it.
		search.setText("kuc");
		assertEquals(1, gv.getAdapter().getCount());
		search.setText("laut");
		assertEquals(0, gv.getAdapter().getCount());
		// On this screen, item 10 leads to ListMangaActivity.
		select(a, menu.findItem(10));
		assertEquals(ListMangaActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void listScreenSwitchesLayoutSearchesByPrefixAndGoesHomeToFavourites() {
		ListTabsTest.storeCatalogue();
		ListMangaActivity a = Robolectric.buildActivity(ListMangaActivity.class).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.lvManga);
		GridView gv = (GridView) a.findViewById(R.id.gvManga);
		assertEquals(2, lv.getAdapter().getCount());
		assertTrue((a.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
		RoboMenu menu = menuOf(a);
		// Here item 10 switches to the grid, records that in GlobalData, and swaps which view is
		// visible.
		select(a, menu.findItem(10));
		assertTrue(GlobalData.getIsGridDaftar());
		assertEquals(View.VISIBLE, gv.getVisibility());
		assertEquals(View.GONE, lv.getVisibility());
		EditText search = searchIn(a, menu);
		// "ped" is a prefix of one title, so one row remains.
		search.setText("ped");
		assertEquals(1, gv.getAdapter().getCount());
		select(a, new RoboMenuItem(android.R.id.home));
		assertEquals(FavoriteMangaActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void listScreenOfflineWithNothingStoredShowsError() {
		goOffline();
		// With isStart set, nothing stored and no connection, the screen shows the no_connection
		// dialog.
		Robolectric.buildActivity(ListMangaActivity.class, new Intent().putExtra("isStart", true)).setup();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_connection),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void otherAppsScreenShowsTheDownloadPage() {
		aplikasilain a = Robolectric.buildActivity(aplikasilain.class).setup().get();
		assertEquals("http://comicreader.example/resources/index.html",
				shadowOf((WebView) a.findViewById(R.id.webView1)).getLastLoadedUrl());
	}
}
