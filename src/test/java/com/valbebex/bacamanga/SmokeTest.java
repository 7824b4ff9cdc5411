package com.valbebex.bacamanga;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;

import com.viewpagerindicator.TabPageIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Test
	public void mainShowsTwoTabs() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		TabPageIndicator ind = (TabPageIndicator) a.findViewById(R.id.indicator);
		assertEquals(2, ((LinearLayout) ind.getChildAt(0)).getChildCount());
	}

	@Test
	public void everyActivityStarts() {
		Class<?>[] all = {splash.class, verify.class, daftarManga.class, FavoriteMangaActivity.class,
				ListMangaActivity.class, MangaDetailActivity.class, ChapterGaleryActivity.class, Fullpage.class,
				SettingsActivity.class, aplikasilain.class};
		for (Class<?> c : all) {
			Robolectric.buildActivity((Class<Activity>) c, new Intent().putExtra("chapter", "1")).setup();
		}
		Intent u = new Intent().putExtra("update_head", "h").putExtra("update_body", "b").putExtra("link_download", "x");
		Robolectric.buildActivity(update.class, u).setup();
	}
}
