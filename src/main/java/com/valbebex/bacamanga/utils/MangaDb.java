/*
 * Stores manga records in one local SQLite table and converts them to and from ModelManga. Each
 * public method except isExist opens the shared DBHelper, runs its query or writes, and closes the
 * helper again. isExist does neither, so it relies on the helper already being open. For sync, a
 * row is identified by hiddenKomik together with idServer. Reads map cursor rows by fixed column
 * position, and writes build ContentValues in which only the insert variant carries the favorite
 * flag.
 */
package com.valbebex.bacamanga.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.valbebex.bacamanga.model.ModelManga;

import java.util.ArrayList;
import java.util.List;

public class MangaDb {

	private final DBHelper dbHelper;

	private String TABLE_NAME = "manga";

	public MangaDb(Context ctx) {
		dbHelper = new DBHelper(ctx);
	}

	/**
	 * Insert or Replace
	 * AutoIncrement
	 * @param mm 
	 * @return true when the row was written, false when the write failed
	 */
	public boolean insert(ModelManga mm) {
		SQLiteDatabase db = null;
		boolean result = false;
		try {
			try {
				dbHelper.openDataBase();
				ContentValues cv = getCVInsert(mm);
				db = dbHelper.db;
				
				// replace removes any row that clashes on a unique constraint before inserting, so
				// a record with an existing key is overwritten as a whole, including its favorite
				// value.
				db.replace(TABLE_NAME, null, cv);
				result = true;
			} catch (SQLException e) {
				e.printStackTrace();
				result = false;
			}
			return result;
		} finally {
			// The helper is closed on both the success and the SQLException path, after the return
			// value has been decided.
			dbHelper.close();
		}

	}

	/*
	 * INSERT OR REPLACE EACH ITEM, RETURNS THE LAST ROW ID
	 */
	public int insertList(List<ModelManga> ls) {
		SQLiteDatabase db = null;
		int  id = 0;
		
		// The loop uses one open connection but no transaction, so each replace commits on its own
		// and earlier rows stay written if a later one fails.
		dbHelper.openDataBase();
			db = dbHelper.db;
			for (int i = 0; i < ls.size(); i++) {

				ModelManga mm = ls.get(i);
				ContentValues mpOld = getCVInsert(mm);
				// id is overwritten on each pass, so the result is the row id of the last item. An
				// empty list returns 0.
				id = (int) db.replace(TABLE_NAME, null, mpOld);
			}
			dbHelper.close();
		return id;

	}
	/*
	 * UPDATE MANGA SYNC
	 * UPDATE DATA YANG ADA TANPA MENGUBAH FAVORITE, INSERT YANG BARU
	 */
	public int updateList(List<ModelManga> ls) {
		try {
			dbHelper.openDataBase();
			// A single transaction covers the whole list. On SQLException the catch returns before
			// setTransactionSuccessful, so endTransaction rolls back every row.
			dbHelper.db.beginTransaction();
			
				for (int i = 0; i < ls.size(); i++) {

					ModelManga mm = ls.get(i);
					// Existing rows go through getCVUpdate, which has no favorite field, so a sync
					// keeps the stored favorite flag. New rows are inserted with the model's own
					// favorite value.
					if(isExist(mm)){
						ContentValues mpOld = getCVUpdate(mm);
						// Rows are matched on the same key that isExist checks: hiddenKomik passed
						// as a bound argument, plus idServer written into the clause.
						dbHelper.db.update(TABLE_NAME, mpOld, "hiddenKomik=? and idServer= "+mm.getIdServer(), new String[]{String.valueOf(mm.getHiddenKomik())});
					}else{
						ContentValues mpOld = getCVInsert(mm);
						dbHelper.db.replace(TABLE_NAME, null, mpOld);
					}
				}
			dbHelper.db.setTransactionSuccessful();
		} catch (SQLException e) {
			// 22 means success; 0 tells the caller that the whole list was rolled back.
			return 0;
		} finally {
			dbHelper.db.endTransaction();
			dbHelper.close();
		}
		return 22;
	}
	
	public boolean isExist(ModelManga mm){
		// isExist does not call openDataBase or close, so it only works between those calls, as
		// inside updateList.
		Cursor c = dbHelper.selectRecordsFromDB(TABLE_NAME, null, "hiddenKomik=? and idServer= "+mm.getIdServer(), new String[]{String.valueOf(mm.getHiddenKomik())},
				null, null, null);
		boolean isExist;
		// Any matching row counts, so duplicate rows still give true.
		if (c.moveToFirst()) {
			isExist = true;
		} else {
			isExist = false;
		}
		c.close();
		return isExist;
	}
	
	/**
	 * Matches on the local row id, while the String overload matches on hiddenKomik. Both return
	 * true whether or not a row changed, and false on a database error.
	 */
	public boolean updateFavorite(int idKomik,int favorite,int idServer ) {
		try {
			dbHelper.openDataBase();
			dbHelper.db.beginTransaction();
				ContentValues values = new ContentValues();
				values.put("favorite", favorite);
				// Rows are matched on the local row id and the server, not on hiddenKomik.
				dbHelper.db.update(TABLE_NAME, values, "id="+idKomik+" and idServer= " +idServer, null);
			dbHelper.db.setTransactionSuccessful();
		} catch (SQLException e) {
			return false;
		} finally {
			dbHelper.db.endTransaction();
			dbHelper.close();
		}
		return true;
	}
	public boolean updateFavorite(String hiddenKomik,int favorite,int idServer ) {
		try {
			dbHelper.openDataBase();
			dbHelper.db.beginTransaction();
				ContentValues values = new ContentValues();
				values.put("favorite", favorite);
				// String.valueOf turns a null hiddenKomik into the text "null", which then becomes
				// the bound value.
				dbHelper.db.update(TABLE_NAME, values, "hiddenKomik=? and idServer= "+idServer, new String[]{String.valueOf(hiddenKomik)});
			dbHelper.db.setTransactionSuccessful();
		} catch (SQLException e) {
			return false;
		} finally {
			dbHelper.db.endTransaction();
			dbHelper.close();
		}
		return true;
	}

	public ModelManga getManga(int idKomik,int idServer) {
		// Starts as an empty model, so callers get a non-null object when no row matches. Only the
		// first matching row is read.
		ModelManga mp = new ModelManga();
		try {
			dbHelper.openDataBase();
			Cursor c = dbHelper.selectRecordsFromDB(TABLE_NAME, null, "id= "+idKomik+" and idServer= "+idServer, null, null,
					null, null);
			if (c.moveToFirst()) {
				mp = cursorToManga(c);
			}
			c.close();
			dbHelper.close();

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return mp;
	}
	public ModelManga getManga(String hidden,int server) {
		ModelManga mp = new ModelManga();
		try {
			dbHelper.openDataBase();
			// Same lookup as the id version, but keyed by hiddenKomik and server.
			Cursor c = dbHelper.selectRecordsFromDB(TABLE_NAME, null, "hiddenKomik=? and idServer="+server, new String[]{String.valueOf(hidden)}, null,
					null, null);
			if (c.moveToFirst()) {
				mp = cursorToManga(c);
			}
			c.close();
			dbHelper.close();

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return mp;
	}

	/**
	 * Returns the rows of one server ordered by judul. On SQLException it returns whatever was
	 * collected before the error, possibly an empty list.
	 */
	public ArrayList<ModelManga> getAll(int idServer) {
		ArrayList<ModelManga> list = new ArrayList<ModelManga>();
		try {
			dbHelper.openDataBase();
			Cursor c = dbHelper.selectRecordsFromDB(TABLE_NAME, null, "idServer= "+idServer, null, null, null, "judul ASC");
			while (c.moveToNext()) {
				ModelManga p = cursorToManga(c);
				list.add(p);
			}
			c.close();
			dbHelper.close();
			return list;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
	public ArrayList<ModelManga> getAllBaseWaktu(int idServer) {
		ArrayList<ModelManga> list = new ArrayList<ModelManga>();
		try {
			dbHelper.openDataBase();
			// Newest first by waktu. Each item also gets hitungWaktu, the string
			// GlobalData.getLongDuration derives from its waktu, which MangaUpdateAdapter
			// displays.
			Cursor c = dbHelper.selectRecordsFromDB(TABLE_NAME, null, "idServer= "+idServer, null, null, null, "waktu DESC");
			while (c.moveToNext()) {
				ModelManga p = cursorToManga(c);
				String diff = GlobalData.getLongDuration(p.getWaktu());
				p.setHitungWaktu(diff);
				list.add(p);
			}
			c.close();
			dbHelper.close();
			return list;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	public ArrayList<ModelManga> getAllLikeWeb(int idServer) {
		ArrayList<ModelManga> list = new ArrayList<ModelManga>();
		try {
			dbHelper.openDataBase();
			Cursor c = dbHelper.selectRecordsFromDB(TABLE_NAME, null, "idServer= "+idServer, null, null, null, "judul ASC");
			while (c.moveToNext()) {
				// cursorToMangaWeb skips column 13, so these items do not carry the stored
				// favorite value.
				ModelManga p = cursorToMangaWeb(c);
				list.add(p);
			}
			c.close();
			dbHelper.close();
			return list;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	public ArrayList<String> getAllHiddenKomik(int idServer) {
		ArrayList<String> list = new ArrayList<String>();
		try {
			dbHelper.openDataBase();
			// Only the hiddenKomik column is selected, which is why getString(0) reads it.
			Cursor c = dbHelper.selectRecordsCursor("select hiddenKomik from " + TABLE_NAME
					+ " where idServer="+idServer, null);
			while (c.moveToNext()) {
				String p = c.getString(0);
				list.add(p);
			}
			c.close();
			dbHelper.close();
			return list;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	public ArrayList<ModelManga> getAllFavorite(int idServer) {
		ArrayList<ModelManga> list = new ArrayList<ModelManga>();
		try {
			dbHelper.openDataBase();
			Cursor c = dbHelper.selectRecordsFromDB(TABLE_NAME, null, "favorite = 1 and idServer= "+idServer, null,
					null, null, "judul ASC");
			while (c.moveToNext()) {
				ModelManga p = cursorToManga(c);
				list.add(p);
			}
			c.close();
			dbHelper.close();
			return list;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * Same as the per-server version, but without an idServer filter, so favorites from every
	 * server are returned.
	 */
	public ArrayList<ModelManga> getAllFavorite() {
		ArrayList<ModelManga> list = new ArrayList<ModelManga>();
		try {
			dbHelper.openDataBase();
			Cursor c = dbHelper.selectRecordsFromDB(TABLE_NAME, null, "favorite = 1", null,
					null, null, "judul ASC");
			while (c.moveToNext()) {
				ModelManga p = cursorToManga(c);
				list.add(p);
			}
			c.close();
			dbHelper.close();
			return list;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}


	private ModelManga cursorToMangaWeb(Cursor c) {
		ModelManga mm = new ModelManga();
		mm.setId(c.getInt(0));
		mm.setJudul(c.getString(1));
		mm.setHiddenKomik(c.getString(2));
		mm.setWaktu(c.getString(3));
		mm.setNewChapter(c.getString(4));
		mm.setNamaLain(c.getString(5));
		mm.setIconKomik(c.getString(6));
		mm.setPengarang(c.getString(7));
		mm.setRead(c.getString(8));
		mm.setStatus(c.getString(9));
		mm.setPublished(c.getString(10));
		mm.setGenre(c.getString(11));
		mm.setSummary(c.getString(12));
		//favorite = 13
		mm.setHiddenNewChapter(c.getInt(14));
		mm.setLastModified(c.getString(15));
		mm.setIdServer(c.getInt(16));
		return mm;
	}
	/**
	 * Reads by fixed position, so the query must return all 17 columns in table order: id at 0,
	 * favorite at 13 and idServer at 16. Adding or reordering columns shifts every later index.
	 */
	private ModelManga cursorToManga(Cursor c) {
		ModelManga mm = new ModelManga();
		mm.setId(c.getInt(0));
		mm.setJudul(c.getString(1));
		mm.setHiddenKomik(c.getString(2));
		mm.setWaktu(c.getString(3));
		mm.setNewChapter(c.getString(4));
		mm.setNamaLain(c.getString(5));
		mm.setIconKomik(c.getString(6));
		mm.setPengarang(c.getString(7));
		mm.setRead(c.getString(8));
		mm.setStatus(c.getString(9));
		mm.setPublished(c.getString(10));
		mm.setGenre(c.getString(11));
		mm.setSummary(c.getString(12));
		mm.setFavorite(c.getInt(13));
		mm.setHiddenNewChapter(c.getInt(14));
		mm.setLastModified(c.getString(15));
		mm.setIdServer(c.getInt(16));
		return mm;
	}

	/**
	 * Holds the same fields as getCVInsert except favorite, and neither sets id, so the row id is
	 * chosen by the table on insert and kept on update.
	 */
	private ContentValues getCVUpdate(ModelManga mm) {
		ContentValues cv = new ContentValues();
		cv.put("judul", mm.getJudul());
		cv.put("hiddenKomik", mm.getHiddenKomik());
		cv.put("waktu", mm.getWaktu());
		cv.put("newChapter", mm.getNewChapter());
		cv.put("namaLain", mm.getNamaLain());
		cv.put("iconKomik", "https://images.example/s1600/book-open-page-variant.png");
		cv.put("pengarang", mm.getPengarang());
		cv.put("read", mm.getRead());
		cv.put("status", mm.getStatus());
		cv.put("published", mm.getPublished());
		cv.put("genre", mm.getGenre());
		cv.put("summary", mm.getSummary());
		cv.put("hiddenNewChapter", mm.getHiddenNewChapter());
		cv.put("lastModified", mm.getLastModified());
		cv.put("idServer", mm.getIdServer());
		return cv;
	}
	private ContentValues getCVInsert(ModelManga mm) {
		ContentValues cv = new ContentValues();
		cv.put("judul", mm.getJudul());
		cv.put("hiddenKomik", mm.getHiddenKomik());
		cv.put("waktu", mm.getWaktu());
		cv.put("newChapter", mm.getNewChapter());
		cv.put("namaLain", mm.getNamaLain());
		// iconKomik is written as the same fixed string for every row, not taken from mm, so
		// getIconKomik on a stored record returns that string.
		cv.put("iconKomik", "https://images.example/s1600/book-open-page-variant.png");
		cv.put("pengarang", mm.getPengarang());
		cv.put("read", mm.getRead());
		cv.put("status", mm.getStatus());
		cv.put("published", mm.getPublished());
		cv.put("genre", mm.getGenre());
		cv.put("summary", mm.getSummary());
		cv.put("favorite", mm.getFavorite());
		cv.put("hiddenNewChapter", mm.getHiddenNewChapter());
		cv.put("lastModified", mm.getLastModified());
		cv.put("idServer", mm.getIdServer());
		return cv;
	}


	public void deleteData() {
		dbHelper.openDataBase();
		// The same helper instance is opened and closed around the removal, as in the other
		// methods.
		dbHelper.removeAll(TABLE_NAME);
		dbHelper.close();
		
	}
}
