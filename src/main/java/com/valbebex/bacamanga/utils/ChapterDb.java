/*
 * Stores and reads chapter rows of one SQLite table through DBHelper, with each row scoped by
 * hiddenKomik, hiddenChapter and idServer. Every public method opens the database, runs its
 * statement and closes it again, so no connection stays open between calls. fromCursor reads
 * columns by position to turn rows into ModelChapter, and getCV builds rows from ModelChapter but
 * leaves out id, download and pined. Chapter navigation relies on the auto-assigned id: insertList
 * stores a list back to front, so ids rise from its last element to its first.
 */
package com.valbebex.bacamanga.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.valbebex.bacamanga.model.ModelChapter;

import java.util.ArrayList;
import java.util.List;

public class ChapterDb {

	private String TABLE_NAME = "chapter";
	private final DBHelper dbHelper;

	public ChapterDb(Context ctx) {
		dbHelper = new DBHelper(ctx);
	}

	/**
	 * The value returned by insert, which is -1 on failure, is not checked, so true means only
	 * that no SQLException escaped.
	 */
	public boolean insert(ModelChapter chapter) {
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

	public int insertList(List<ModelChapter> ls) {
		int lastId = 0;
		dbHelper.openDataBase();
		// Walks the list from its end, so for ls = [c3, c2, c1] the rows are inserted as c1, c2,
		// c3 and get rising ids. lastId ends as the row id of ls.get(0), and stays 0 for an empty
		// list.
		for (int i = ls.size() - 1; i > -1; i--) {
			ModelChapter chapter = ls.get(i);
			ContentValues cv = getCV(chapter);
			lastId = (int) dbHelper.db.insert(TABLE_NAME, null, cv);
		}
		dbHelper.close();
		return lastId;
	}
	
	public int updateList(List<ModelChapter> ls) {
		int count = 0;
		dbHelper.openDataBase();
		for (int i = 0; i < ls.size();i++) {
			ModelChapter chapter = ls.get(i);
			ContentValues cv = getCV(chapter);
			// count is overwritten on each pass, so the result is the number of rows the final
			// element updated, and 0 for an empty list. getCV never sets download or pined, so
			// those columns keep their stored values.
			count = dbHelper.db.update(TABLE_NAME, cv,"hiddenKomik=? and hiddenChapter=? and idServer= "+chapter.getIdServer(), new String[] { String.valueOf(chapter.getHiddenKomik()), String.valueOf(chapter.getHiddenChapter()) });
		}
		dbHelper.close();
		return count;
	}

	public boolean deleteChapterManga(String hiddenKomik, int idServer) {
		try {
			try {
				dbHelper.openDataBase();
				dbHelper.deleteRecordInDB(TABLE_NAME, "hiddenKomik=? and idServer= "+idServer,
						new String[] { String.valueOf(hiddenKomik) });
				return true;
			} catch (SQLException e) {
				e.printStackTrace();
				return false;
			}
		} finally {
			// The nested try lets close run after either return.
			dbHelper.close();
		}
	}

	public ArrayList<ModelChapter> getAllMangaChapter(String hiddenKomik, int idServer) {
		ArrayList<ModelChapter> list = new ArrayList<ModelChapter>();
		try {
			dbHelper.openDataBase();
			// id ASC lists chapters in insertion order, which after insertList is the reverse of
			// the list that was passed in.
			Cursor c = dbHelper.selectRecordsFromDB(TABLE_NAME, null,
					"hiddenKomik=? and idServer= "+idServer, new String[] { String.valueOf(hiddenKomik) }, null, null, "id ASC");
			while (c.moveToNext()) {
				ModelChapter p = fromCursor(c);
				list.add(p);
			}
			c.close();
			dbHelper.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return list;
	}
	
	public ArrayList<ModelChapter> getAllMangaChapterAsc(String hiddenKomik, int idServer) {
		ArrayList<ModelChapter> list = new ArrayList<ModelChapter>();
		try {
			dbHelper.openDataBase();
			// Orders by id descending, the opposite of getAllMangaChapter.
			Cursor c = dbHelper.selectRecordsFromDB(TABLE_NAME, null,
					"hiddenKomik=? and idServer= "+idServer, new String[] { String.valueOf(hiddenKomik) }, null, null, "id DESC");
			while (c.moveToNext()) {
				ModelChapter p = fromCursor(c);
				list.add(p);
			}
			c.close();
			dbHelper.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return list;
	}
	
	public ArrayList<String> getAllHiddenChapter(String hiddenKomik, int idServer) {
		ArrayList<String> list = new ArrayList<String>();
		try {
			dbHelper.openDataBase();
			// Only hiddenChapter is selected, so getString(0) is that value. No ORDER BY is given,
			// so rows come in whatever order SQLite returns.
			Cursor c = dbHelper
					.selectRecordsCursor("select hiddenChapter from "+TABLE_NAME+" where hiddenKomik=? and idServer="+idServer
							, new String[] { String.valueOf(hiddenKomik) });
			while (c.moveToNext()) {
				String p = c.getString(0);
				list.add(p);
			}
			c.close();
			dbHelper.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return list;
	}
	
	/**
	 * Ordered by id ascending, so the row returned as "next" is the one with the smallest greater id.
	 */
	public ModelChapter getNextChapter(String hiddenKomik, int idChapter, int idServer) {

		// Example: if this manga has ids 4, 5 and 7 and idChapter is 5, the result is row 7. With
		// idChapter 7 no row matches and null is returned.
		ModelChapter mc = null;
		try {
			dbHelper.openDataBase();
			Cursor c = dbHelper.selectRecordsFromDB(TABLE_NAME, null,
					"hiddenKomik=? and id >"+idChapter+" and idServer="+idServer, new String[] { String.valueOf(hiddenKomik) }, null, null, "id ASC");
			if (c.moveToFirst()) {
				mc = fromCursor(c);
			}
			c.close();
			dbHelper.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return mc;
	}
	
	public ModelChapter getBeforeChapter(String hiddenKomik, int idChapter, int idServer) {

		ModelChapter mc = null;
		try {
			dbHelper.openDataBase();
			// Sorting by id DESC makes the first row the largest id below idChapter. With ids 4, 5
			// and 7 and idChapter 5, that is row 4.
			Cursor c = dbHelper.selectRecordsFromDB(TABLE_NAME, null,
					"hiddenKomik=? and id <"+idChapter+" and idServer="+idServer, new String[] { String.valueOf(hiddenKomik) }, null, null, "id DESC");
			if (c.moveToFirst()) {
				mc = fromCursor(c);
			}
			c.close();
			dbHelper.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return mc;
	}

	
	public ModelChapter getNextChapter(int idChapter, int idServer) {

		ModelChapter mc = null;
		try {
			dbHelper.openDataBase();
			// There is no hiddenKomik filter, so the next row may belong to another manga on the
			// same server.
			Cursor c = dbHelper.selectRecordsFromDB(TABLE_NAME, null,
					"id >"+idChapter+" and idServer="+idServer, null, null, null, "id ASC");
			if (c.moveToFirst()) {
				mc = fromCursor(c);
			}
			c.close();
			dbHelper.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return mc;
	}

	/**
	 * Queries pass a null projection, so the indices assume the table's column order: id,
	 * idChapterManga, judul, waktu, hiddenKomik, hiddenChapter, dateUpdate, download, pined,
	 * idServer. Reordering the table shifts every field.
	 */
	private ModelChapter fromCursor(Cursor c) {
		ModelChapter mm = new ModelChapter();
		mm.setId(c.getInt(0));
		mm.setIdChapterManga(c.getInt(1));
		mm.setJudul(c.getString(2));
		mm.setWaktu(c.getString(3));
		mm.setHiddenKomik(c.getString(4));
		mm.setHiddenChapter(c.getString(5));
		mm.setDateUpdate(c.getString(6));
		mm.setDownloaded(c.getInt(7));
		mm.setPined(c.getInt(8));
		mm.setIdServer(c.getInt(9));
		return mm;
	}

	public boolean updateDownload(String hiddenKomik, float chapter,
			int download, int idServer) {
		try {
			dbHelper.openDataBase();
			dbHelper.db.beginTransaction();
			ContentValues values = new ContentValues();
			values.put("download", download);
			dbHelper.db.update(TABLE_NAME, values,
					"hiddenKomik=? and hiddenChapter="+ chapter + " and idServer=" + idServer, new String[] { String.valueOf(hiddenKomik) });
			// Marking success lets the endTransaction in finally commit. If update throws before
			// this line, endTransaction rolls the update back. True is returned even when no row
			// matched.
			dbHelper.db.setTransactionSuccessful();
			return true;
		} catch (SQLException e) {
			return false;
		} finally {
			dbHelper.db.endTransaction();
			dbHelper.close();
		}
	}

	public boolean updatePin(String hiddenKomik, String chapter, int pin, int idServer) {
		try {
			dbHelper.openDataBase();
			dbHelper.db.beginTransaction();
			ContentValues values = new ContentValues();
			values.put("pined", pin);
			dbHelper.db.update(TABLE_NAME, values,
					"hiddenKomik=? and hiddenChapter=? and idServer=" + idServer,
					new String[] { String.valueOf(hiddenKomik), String.valueOf(chapter) });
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
	 * id is left for SQLite to assign, and download and pined are absent, so new rows get whatever
	 * the table gives them.
	 */
	private ContentValues getCV(ModelChapter mm) {
		ContentValues cv = new ContentValues();
		cv.put("idChapterManga", mm.getIdChapterManga());
		cv.put("judul", mm.getJudul());
		cv.put("waktu", mm.getWaktu());
		cv.put("hiddenKomik", mm.getHiddenKomik());
		cv.put("hiddenChapter", mm.getHiddenChapter());
		cv.put("dateUpdate", mm.getDateUpdate());
		cv.put("idServer", mm.getIdServer());
		return cv;
	}

	public void deleteData() {
		dbHelper.openDataBase();
		// Deletes every row of the table, across all manga and servers.
		dbHelper.removeAll(TABLE_NAME);
		dbHelper.close();
	} 
}
