package com.valbebex.bacamanga;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MenuItem;
import android.view.Window;
import android.preference.PreferenceManager;

import com.valbebex.bacamanga.model.ModelChapter;
import com.valbebex.bacamanga.model.ModelServer;
import com.valbebex.bacamanga.utils.ChapterDb;
import com.valbebex.bacamanga.utils.GlobalData;

import contentserver.ContentServer;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

/** Shared set-up: fresh default preferences, the content-server stand-in, and waiting on the app. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * Static so the next pointAtServer call can stop the server started by the previous test.
	 */
	static ContentServer server;

	@Before
	public void freshPreferences() throws Exception {
		// GlobalData keeps the preferences of the first application it saw; give it this test's.
		Field f = GlobalData.class.getDeclaredField("prefsDefault");
		// The field name must match GlobalData's; a rename makes this lookup throw
		// NoSuchFieldException.
		f.setAccessible(true);
		f.set(null, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()));
	}

	/**
	 * Starts a content server and makes it the selected server, as the settings screen does. Each
	 * test gets its own port, so no image request left open by another test (AQuery queues requests
	 * for a URL behind the one in flight) shares its URLs.
	 */
	static ModelServer pointAtServer() throws Exception {
		// Stops the old server before a new one starts, so requests cannot reach it.
		if (server != null) {
			server.stop();
		}
		// Port 0 lets the system pick a free port, which getPort then reports.
		server = new ContentServer(0, ContentServer.DATA);
		return pointAt(server);
	}

	static ModelServer pointAt(ContentServer s) {
		// All three URLs share this base, so they all point at this server's port.
		String base = "http://127.0.0.1:" + s.getPort() + "/official/2016/";
		ModelServer ms = new ModelServer();
		// Id 1 matches the idServer 1 that storeChapters writes and the tests look up.
		ms.setId(1);
		ms.setServerName("Lokal");
		ms.setImgUrl("image");
		ms.setLanguage("Indonesia");
		ms.setUrlNewRelease(base + "main.php");
		ms.setUrlChapterList(base + "chapter_list.php?manga=");
		ms.setUrlImageChapter(base + "image_list.php?manga=&chapter=");
		GlobalData.setSelectedServer(ms);
		return ms;
	}

	/** A ContentServer on a copy of the data file with one line replaced, for answers that differ. */
	static ContentServer serverWith(String oldLine, String newLine) throws Exception {
		// The original data file stays untouched. replace changes every occurrence, and an absent
		// oldLine leaves the copy identical.
		java.nio.file.Path data = java.nio.file.Files.createTempFile("catalogue", ".tsv");
		java.nio.file.Files.writeString(data, java.nio.file.Files.readString(ContentServer.DATA).replace(oldLine, newLine));
		return new ContentServer(0, data);
	}

	/** Stores a manga's chapters as a chapter sync does (newest first, so the first key gets the lowest id). */
	static java.util.List<ModelChapter> storeChapters(String komik, String... keys) {
		java.util.List<ModelChapter> ls = new java.util.ArrayList<ModelChapter>();
		// Keys are added from last to first: keys "1", "2" give the list [2, 1].
		for (int i = keys.length - 1; i >= 0; i--) {
			ModelChapter c = new ModelChapter();
			c.setJudul(komik + " " + keys[i]);
			c.setHiddenKomik(komik);
			c.setHiddenChapter(keys[i]);
			c.setIdServer(1);
			ls.add(c);
		}
		ChapterDb db = new ChapterDb(RuntimeEnvironment.getApplication());
		db.insertList(ls);
		// The chapters are read back from the database rather than returning ls, so the stored ids
		// are filled in.
		return db.getAllMangaChapter(komik, 1);
	}

	static void goOffline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clears both the network list and the active network, so any connectivity check sees
		// none.
		shadowOf(cm).clearAllNetworks();
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/** The options menu as the screen fills it (ABS screens included). */
	static RoboMenu menuOf(Activity a) {
		RoboMenu menu = new RoboMenu(a);
		// Fills the menu through the activity's own panel path, the one ActionBarSherlock (ABS)
		// screens also use.
		a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		return menu;
	}

	static void select(Activity a, MenuItem item) {
		a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
	}

	/** Fails unless the list's first row is laid out on screen: a nonzero height, inside the window. */
	static void assertFirstRowShows(android.widget.AbsListView list) {
		idle();
		android.view.View row = list.getChildAt(0);
		org.junit.Assert.assertNotNull("no row laid out", row);
		int[] at = new int[2];
		row.getLocationInWindow(at);
		// The row is visible when its top is at or below the window's top and its bottom fits
		// within the root view's height.
		org.junit.Assert.assertTrue(row.getHeight() > 0 && at[1] >= 0
				&& at[1] + row.getHeight() <= list.getRootView().getHeight());
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, for at most about ten seconds. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// 500 rounds of 20 ms is about ten seconds. On timeout it returns without failing, so
		// callers assert afterwards.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// One more idle runs any work posted by whatever made the condition true.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
