/*
 * Drives MainActivity under Robolectric through its start-up paths. These cover the two-tab screen
 * filled from the selected server, a sync merged into stored manga and server rows, offline and
 * error answers, a version mismatch that hands over to the update screen, the back-button exit
 * dialog, a server switch made in SettingsActivity, and push registration. Each test builds the
 * activity with setup() and then polls with waitFor on MangaListFragment's static list or on the
 * latest toast, because fetched rows and toasts appear only after setup returns. The listed and
 * manga helpers are shared by several tests.
 */
package com.valbebex.bacamanga;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valbebex.bacamanga.model.ModelManga;
import com.valbebex.bacamanga.model.ModelServer;
import com.valbebex.bacamanga.utils.GlobalData;
import com.valbebex.bacamanga.utils.MangaDb;
import com.valbebex.bacamanga.utils.ServerDb;
import com.viewpagerindicator.TabPageIndicator;

import contentserver.ContentServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends AppTestBase {

	/**
	 * Counts the rows in MangaListFragment's static list view and reads 0 while no adapter is set
	 * yet. Because of that, waitFor can poll it from the moment the activity starts, before any
	 * rows have arrived.
	 */
	static int listed() {
		return MangaListFragment.lv.getAdapter() == null ? 0 : MangaListFragment.lv.getAdapter().getCount();
	}

	/**
	 * Builds a manga row shaped like a synced one, always for server id 1, so that
	 * MangaDb.getManga(key, 1) and getAll(1) find it.
	 */
	static ModelManga manga(String key, String judul, String lastModified, int hiddenNewChapter, String summary, int favorite) {
		ModelManga m = new ModelManga();
		m.setHiddenKomik(key);
		m.setJudul(judul);
		m.setLastModified(lastModified);
		m.setHiddenNewChapter(hiddenNewChapter);
		m.setSummary(summary);
		m.setFavorite(favorite);
		m.setIdServer(1);
		return m;
	}

	@Test
	public void showsTwoTabsAndSyncsFromSelectedServer() throws Exception {
		pointAtServer();
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		TabPageIndicator tabs = (TabPageIndicator) a.findViewById(R.id.indicator);
		// The indicator's first child holds one view per tab, so a child count of 2 means two
		// tabs.
		assertEquals(2, ((LinearLayout) tabs.getChildAt(0)).getChildCount());
		// Three rows is what the pointed-at server lists.
		waitFor(() -> listed() == 3);
		assertEquals(3, listed());
		assertFirstRowShows(MangaListFragment.lv);
		assertNotNull(((LinearLayout) tabs.getChildAt(0)).getChildAt(0).getBackground());
		// The sync also stores those three manga under server id 1 and rewrites the stored server
		// list, whose first row then carries the fetched server name.
		assertEquals(3, new MangaDb(a).getAll(1).size());
		assertEquals("Mangacan", new ServerDb(a).getAll().get(0).getServerName());
	}

	@Test
	public void syncKeepsUnchangedUpdatesChangedAndInsertsNew() throws Exception {
		pointAtServer();
		MangaDb db = new MangaDb(RuntimeEnvironment.getApplication());
		// Two local rows exist before the sync: pedang-angin with a date the test expects to count
		// as unchanged, and kucing-laut with an older date, a new-chapter count of 1 and favorite
		// set.
		db.insertList(Arrays.asList(
				manga("pedang-angin", "Pedang Angin", "2016-05-15 10:00:00", 3, "salinan lokal", 0),
				manga("kucing-laut", "Kucing Laut", "2016-01-01 00:00:00", 1, "lama", 1)));
		ModelServer old = new ModelServer();
		old.setId(1);
		old.setServerName("Lama");
		old.setUrlNewRelease("http://lama/main.php");
		ServerDb servers = new ServerDb(RuntimeEnvironment.getApplication());
		servers.insertList(Arrays.asList(old));
		Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> listed() == 3);
		// The unchanged row keeps its local summary, so the sync must not overwrite a row whose
		// lastModified matches.
		assertEquals("salinan lokal", db.getManga("pedang-angin", 1).getSummary());
		ModelManga changed = db.getManga("kucing-laut", 1);
		assertEquals("Kucing pelaut berlayar mencari ikan terbesar di dunia.", changed.getSummary());
		// The changed row takes the server's summary and new-chapter count (1 becomes 2) yet keeps
		// favorite = 1, so an update must not clear the user's favourite flag.
		assertEquals(1, changed.getFavorite());
		assertEquals(2, changed.getHiddenNewChapter());
		// A manga known only to the server is inserted.
		assertEquals("Menara Bulan", db.getManga("menara-bulan", 1).getJudul());
		// The server row stored as "Lama" with id 1 ends up carrying the fetched name.
		assertEquals("Mangacan", servers.getAll().get(0).getServerName());
	}

	@Test
	public void offlineShowsNoConnection() {
		goOffline();
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_connection), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void errorAnswerShowsServerBusy() throws Exception {
		ModelServer ms = pointAtServer();
		// Swapping main.php for hilang.php sends the new-release request to a path that gets an
		// error answer, which the activity reports with the busy toast.
		ms.setUrlNewRelease(ms.getUrlNewRelease().replace("main.php", "hilang.php"));
		GlobalData.setSelectedServer(ms);
		Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> "Server Sibuk".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Server Sibuk", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void otherVersionOpensUpdateScreenWhoseButtonOpensTheLink() throws Exception {
		// Each version line pairs a version with the package name; a version other than the app's
		// own makes MainActivity finish and start the update screen.
		ContentServer s = serverWith("version\t1.0_com.valbebex.bacamanga", "version\t2.0_com.valbebex.bacamanga");
		pointAt(s);
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Finishing is the sign that the hand-over happened, and only then is the server stopped.
		waitFor(() -> a.isFinishing());
		s.stop();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(update.class.getName(), next.getComponent().getClassName());
		// The update screen is built from the very intent MainActivity started, so it sees the
		// same extras.
		update u = Robolectric.buildActivity(update.class, next).setup().get();
		assertEquals("Versi baru tersedia", ((TextView) u.findViewById(R.id.textView1)).getText().toString());
		assertEquals("Perbarui aplikasi untuk fitur terbaru.", ((TextView) u.findViewById(R.id.textView2)).getText().toString());
		// The button opens the download page with an ACTION_VIEW intent and finishes the update
		// screen.
		u.findViewById(R.id.button1).performClick();
		Intent view = shadowOf(u).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://comicreader.example/resources/index.html", view.getDataString());
		assertTrue(u.isFinishing());
	}

	@Test
	public void backOffersExitDialogWithOtherApps() throws Exception {
		pointAtServer();
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> listed() == 3);
		// Back opens the exit dialog instead of finishing. Each press shows a new dialog, so
		// getLatestAlertDialog is read again each time. Negative closes it, neutral starts
		// aplikasilain, and positive finishes the activity.
		a.onBackPressed();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Terima kasih", shadowOf(d).getTitle().toString());
		assertEquals("Sampai jumpa lagi di Baca Manga.", shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(d.isShowing());
		a.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		assertEquals(aplikasilain.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(a.isFinishing());
	}

	@Test
	public void chosenServerInSettingsIsFetchedOnReturn() throws Exception {
		ModelServer local = pointAtServer();
		// The local server gets id 2 and is stored after a row with id 1. That puts it at list
		// position 1 in the settings screen.
		local.setId(2);
		ModelServer first = new ModelServer();
		first.setId(1);
		first.setServerName("Mangacan");
		new ServerDb(RuntimeEnvironment.getApplication()).insertList(Arrays.asList(first, local));
		// With sync set to false the main screen starts without fetching, so the list stays empty
		// until the server is switched.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra("sync", false)).setup();
		assertEquals(0, listed());
		main.pause();
		SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// Clicking position 1 makes the id-2 server the one GlobalData holds and finishes the
		// settings screen.
		shadowOf(s.getListView()).performItemClick(1);
		assertTrue(s.isFinishing());
		assertEquals(2, GlobalData.getSelectedServer().getId());
		// Resuming the paused main screen fetches from the newly selected server and stores its
		// three manga under id 2.
		main.resume();
		waitFor(() -> listed() == 3);
		assertEquals(3, new MangaDb(s).getAll(2).size());
	}

	@Test
	public void registersForPushAndStoresIdWithAppVersion() throws Exception {
		// Registration happens even offline. The id and appVersion are written to the
		// "MainActivity" shared preferences, which waitFor polls.
		goOffline();
		Robolectric.buildActivity(MainActivity.class).setup();
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", 0);
		waitFor(() -> prefs.contains(MainActivity.REG_ID));
		assertEquals("reg-YOUR_GCM_SENDER_ID", prefs.getString(MainActivity.REG_ID, ""));
		assertEquals(1, prefs.getInt("appVersion", 0));
		// The push server can't be reached here, so the id is not marked as accepted and the next
		// start reports it again.
		assertFalse(GlobalData.getIsRegisterGCM());
	}
}
