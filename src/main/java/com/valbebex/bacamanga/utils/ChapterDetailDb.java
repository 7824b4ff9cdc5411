/*
 * Keeps the page images of chapters in a second SQLite table, one row per page holding its url,
 * page number halaman and a pin flag, scoped by komik, chapter and idServer. Each method opens
 * DBHelper, runs one query or update and closes it. fromCursor maps rows to ModelChapterGalery by
 * column position, and getCV maps them back. setPin changes two sets of rows inside one
 * transaction so that the pin flag sits on a single page.
 */
package com.valbebex.bacamanga.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.valbebex.bacamanga.model.ModelChapterGalery;

import java.util.ArrayList;
import java.util.List;

public class ChapterDetailDb {

	private String TABLE_NAME = "chapterDetail";
	private final DBHelper dbHelper;

	public ChapterDetailDb(Context ctx) {
		dbHelper = new DBHelper(ctx);
	}

	public boolean insert(ModelChapterGalery chapter) {
		try {
			dbHelper.openDataBase();
			ContentValues cv = getCV(chapter);
			dbHelper.db.insert(TABLE_NAME, null, cv);
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			dbHelper.close();
		}
	}

	public int insertList(List<ModelChapterGalery> ls) {
		int lastId = 0;
		dbHelper.openDataBase();
		// Inserts in list order and returns the row id of the last element, or 0 for an empty
		// list.
		for (int i = 0; i < ls.size(); i++) {
			ModelChapterGalery chapter = ls.get(i);
			ContentValues cv = getCV(chapter);
			lastId = (int) dbHelper.db.insert(TABLE_NAME, null, cv);
		}
		dbHelper.close();
		return lastId;
	}

	public ArrayList<ModelChapterGalery> getAllMangaChapter(String komik,
			String chapter, int idServer) {
		ArrayList<ModelChapterGalery> list = new ArrayList<ModelChapterGalery>();
		try {
			dbHelper.openDataBase();
			// Sorting by halaman gives the pages in page-number order.
			Cursor c = dbHelper.selectRecordsFromDB(TABLE_NAME, null,
					"komik=? and chapter=? and idServer= " + idServer,
					new String[] { String.valueOf(komik), String.valueOf(chapter) }, null, null,
					"halaman ASC");
			while (c.moveToNext()) {
				ModelChapterGalery p = fromCursor(c);
				list.add(p);
			}
			c.close();
			dbHelper.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return list;
	}
	
	public ModelChapterGalery getPinGalery(String komik,
			String chapter, int idServer) {
		// Starts from an empty model, so when no page has pin=1 the caller gets a blank object,
		// not null.
		ModelChapterGalery mp = new ModelChapterGalery();
		try {
			dbHelper.openDataBase();
			Cursor c = dbHelper.selectRecordsFromDB(TABLE_NAME, null,
					"komik=? and chapter=? and pin=1 and idServer= " + idServer,
					new String[] { String.valueOf(komik), String.valueOf(chapter) }, null, null,
					null);
			if (c.moveToFirst()) {
				mp = fromCursor(c);
			}
			c.close();
			dbHelper.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return mp;
	}
	
	public ModelChapterGalery getGalery(int id,  int idServer) {
		// Uses the same blank-object fallback when no row has this id on this server.
		ModelChapterGalery mp = new ModelChapterGalery();
		try {
			dbHelper.openDataBase();
			Cursor c = dbHelper.selectRecordsFromDB(TABLE_NAME, null,
					"id= " + id + " and idServer= " + idServer, null, null, null,
					null);
			if (c.moveToFirst()) {
				mp = fromCursor(c);
			}
			c.close();
			dbHelper.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return mp;
	}

	public boolean setPin(int idChapterGallery, String komik, int pin,
			String chapter, int idServer) {
		try {
			dbHelper.openDataBase();
			// Both updates run in one transaction: the first clears pin on every page of the
			// chapter and the second sets the chosen page, so on failure neither change stays. If
			// idChapterGallery is a page of that chapter, at most one page is left with pin=1.
			dbHelper.db.beginTransaction();
			ContentValues clearPins = new ContentValues();
			clearPins.put("pin", 0);
			dbHelper.db.update(TABLE_NAME, clearPins, "komik=? and chapter=? and idServer= "
					+ idServer, new String[] { String.valueOf(komik), String.valueOf(chapter) });

			ContentValues values = new ContentValues();
			values.put("pin", pin);
			dbHelper.db.update(TABLE_NAME, values, "id=" + idChapterGallery
					+ " and idServer=" + idServer, null);
			dbHelper.db.setTransactionSuccessful();
			return true;
		} catch (SQLException e) {
			return false;
		} finally {
			dbHelper.db.endTransaction();
			dbHelper.close();
		}
	}

	/**
	 * Queries select all columns, so the positions assume the order id, komik, chapter, url,
	 * halaman, pin, idServer.
	 */
	private ModelChapterGalery fromCursor(Cursor c) {
		ModelChapterGalery mm = new ModelChapterGalery();
		mm.setId(c.getInt(0));
		mm.setKomik(c.getString(1));
		mm.setChapter(c.getString(2));
		mm.setUrl(c.getString(3));
		mm.setHalaman(c.getInt(4));
		mm.setPin(c.getInt(5));
		mm.setIdServer(c.getInt(6));
		return mm;
	}

	/**
	 * id is left out so SQLite assigns it on insert.
	 */
	private ContentValues getCV(ModelChapterGalery mm) {
		ContentValues cv = new ContentValues();
		cv.put("komik", mm.getKomik());
		cv.put("chapter", mm.getChapter());
		cv.put("url", mm.getUrl());
		cv.put("halaman", mm.getHalaman());
		cv.put("pin", mm.getPin());
		cv.put("idServer", mm.getIdServer());
		return cv;
	}

	public void deleteData() {
		dbHelper.openDataBase();
		dbHelper.removeAll(TABLE_NAME);
		dbHelper.close();
	}
}
