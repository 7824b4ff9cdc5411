/*
 * Database helper at fixed schema version 1. onCreate builds the four tables only when the
 * database file does not exist yet. onUpgrade is empty, so changing a CREATE statement here does
 * not alter an existing install. Callers must call openDataBase before any query helper, because
 * those helpers use the public db field.
 */
package com.valbebex.bacamanga.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app database and holds its schema. The column order of each table is the one the
 * cursor readers in MangaDb, ChapterDb, ChapterDetailDb and ServerDb read by position.
 */
public class DBHelper extends SQLiteOpenHelper {

	/**
	 * Null until openDataBase runs. ServerDb also calls insert and replace on this field directly.
	 */
	public SQLiteDatabase db;

	public DBHelper(Context ctx) {
		super(ctx, GlobalData.DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The UNIQUE pair lets a manga key appear once per server; SQLiteDatabase.insert returns
		// -1 for a second row with the same pair.
		db.execSQL("CREATE TABLE manga (id INTEGER PRIMARY KEY AUTOINCREMENT, judul TEXT, hiddenKomik TEXT,"
				+ " waktu TEXT, newChapter TEXT, namaLain TEXT, iconKomik TEXT, pengarang TEXT, read TEXT,"
				+ " status TEXT, published TEXT, genre TEXT, summary TEXT, favorite INTEGER DEFAULT 0,"
				+ " hiddenNewChapter INTEGER, lastModified TEXT, idServer INTEGER,"
				+ " UNIQUE (hiddenKomik, idServer))");
		// hiddenChapter is NUMERIC so updateDownload's float comparison matches "12" as 12.0.
		db.execSQL("CREATE TABLE chapter (id INTEGER PRIMARY KEY AUTOINCREMENT, idChapterManga INTEGER,"
				+ " judul TEXT, waktu TEXT, hiddenKomik TEXT, hiddenChapter NUMERIC, dateUpdate TEXT,"
				+ " download INTEGER DEFAULT 0, pined INTEGER DEFAULT 0, idServer INTEGER)");
		db.execSQL("CREATE TABLE chapterDetail (id INTEGER PRIMARY KEY AUTOINCREMENT, komik TEXT,"
				+ " chapter TEXT, url TEXT, halaman INTEGER, pin INTEGER DEFAULT 0, idServer INTEGER)");
		// id has no AUTOINCREMENT and is supplied by the caller, so ServerDb.updateList's replace
		// matches rows on the server's own id.
		db.execSQL("CREATE TABLE server (id INTEGER PRIMARY KEY, serverName TEXT, imgUrl TEXT,"
				+ " urlNewRelease TEXT, urlChapterList TEXT, urlImageChapter TEXT, language TEXT)");
	}

	/**
	 * Never called while the version passed to the constructor stays 1.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void openDataBase() {
		db = getWritableDatabase();
	}

	public Cursor selectRecordsFromDB(String table, String[] columns, String where, String[] whereArgs,
			String groupBy, String having, String orderBy) {
		return db.query(table, columns, where, whereArgs, groupBy, having, orderBy);
	}

	public Cursor selectRecordsCursor(String sql, String[] args) {
		return db.rawQuery(sql, args);
	}

	public int deleteRecordInDB(String table, String where, String[] whereArgs) {
		return db.delete(table, where, whereArgs);
	}

	/**
	 * Deletes every row but keeps the table; AUTOINCREMENT ids keep counting from where they were.
	 */
	public void removeAll(String table) {
		db.delete(table, null, null);
	}
}
