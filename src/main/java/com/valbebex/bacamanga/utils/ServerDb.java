package com.valbebex.bacamanga.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.valbebex.bacamanga.model.ModelServer;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for the "server" table; every method opens the shared helper and closes it again
 * before returning.
 */
public class ServerDb {

	/**
	 * Must match the table created in DBHelper.onCreate.
	 */
	private String TABLE_NAME = "server";
	private final DBHelper dbHelper;

	public ServerDb(Context ctx) {
		dbHelper = new DBHelper(ctx);
	}

	/**
	 * Inserts in list order; returns the last row id, or 0 for an empty list.
	 */
	public int insertList(List<ModelServer> ls) {
		int lastId = 0;
		// Rows are written one by one without a transaction, so a failure partway keeps the rows
		// written before it.
		dbHelper.openDataBase();
		for (int i = 0; i < ls.size(); i++) {
			// insert returns -1 for a row it rejects, such as a duplicate id, and that becomes
			// lastId.
			lastId = (int) dbHelper.db.insert(TABLE_NAME, null, getCV(ls.get(i)));
		}
		dbHelper.close();
		return lastId;
	}

	/**
	 * Rows are matched on id: a changed server replaces its row and a new one is inserted.
	 * Returns the row id of the last element.
	 */
	public int updateList(List<ModelServer> ls) {
		int lastId = 0;
		dbHelper.openDataBase();
		for (int i = 0; i < ls.size(); i++) {
			// replace deletes the row with the same id and inserts the new values, so the row
			// keeps its id.
			lastId = (int) dbHelper.db.replace(TABLE_NAME, null, getCV(ls.get(i)));
		}
		dbHelper.close();
		return lastId;
	}

	public ArrayList<ModelServer> getAll() {
		ArrayList<ModelServer> list = new ArrayList<ModelServer>();
		try {
			dbHelper.openDataBase();
			// Ordered by id, so the settings list shows servers in a stable order.
			Cursor c = dbHelper.selectRecordsFromDB(TABLE_NAME, null, null, null, null, null, "id ASC");
			while (c.moveToNext()) {
				list.add(fromCursor(c));
			}
			c.close();
			dbHelper.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Column positions must be id, serverName, imgUrl, urlNewRelease, urlChapterList,
	 * urlImageChapter, language.
	 */
	private ModelServer fromCursor(Cursor c) {
		ModelServer ms = new ModelServer();
		ms.setId(c.getInt(0));
		ms.setServerName(c.getString(1));
		ms.setImgUrl(c.getString(2));
		ms.setUrlNewRelease(c.getString(3));
		ms.setUrlChapterList(c.getString(4));
		ms.setUrlImageChapter(c.getString(5));
		ms.setLanguage(c.getString(6));
		return ms;
	}

	private ContentValues getCV(ModelServer ms) {
		ContentValues cv = new ContentValues();
		// The id is written explicitly, so stored rows keep the server's own id.
		cv.put("id", ms.getId());
		cv.put("serverName", ms.getServerName());
		cv.put("imgUrl", ms.getImgUrl());
		cv.put("urlNewRelease", ms.getUrlNewRelease());
		cv.put("urlChapterList", ms.getUrlChapterList());
		cv.put("urlImageChapter", ms.getUrlImageChapter());
		cv.put("language", ms.getLanguage());
		return cv;
	}
}
