/*
 * Application subclass. onCreate stores the application context in a static field and builds a
 * bitmap LRU cache with its memory tier enabled and sized from the heap. getContext and
 * getApplication let other code reach both without holding a reference. Analytics trackers are
 * created lazily, one per TrackerName, and kept in a map.
 */
package com.valbebex.bacamanga;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

import uk.co.senab.bitmapcache.BitmapLruCache;

/**
 * Keeps the application context for GlobalData, the shared bitmap cache for the cacheable image
 * views and the analytics trackers.
 */
public class MangacanApplication extends Application {

	public enum TrackerName {
		APP_TRACKER
	}

	private static Context context;
	private BitmapLruCache mCache;
	private final HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		mCache = new BitmapLruCache.Builder(this).setMemoryCacheEnabled(true)
				.setMemoryCacheMaxSizeUsingHeapSize().build();
	}

	public static Context getContext() {
		return context;
	}

	/**
	 * The cast works only while this class is the manifest's application class; otherwise it
	 * throws ClassCastException.
	 */
	public static MangacanApplication getApplication(Context ctx) {
		return (MangacanApplication) ctx.getApplicationContext();
	}

	public BitmapLruCache getBitmapCache() {
		return mCache;
	}

	/**
	 * Synchronized so that two threads asking for the same id at once share one Tracker, which is
	 * named after the constant, for example APP_TRACKER.
	 */
	public synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {
			mTrackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(trackerId.name()));
		}
		return mTrackers.get(trackerId);
	}
}
