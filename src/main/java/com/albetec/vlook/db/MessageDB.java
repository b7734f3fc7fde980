/*
 * SQLite helper for a single table, "message", in message.db. saveMsg inserts one row per message
 * under a tag, getNewCount counts the rows of a tag still flagged new, and clearNewCount sets that
 * flag to 0 on every row of the tag.
 */
package com.albetec.vlook.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.albetec.vlook.model.MessageItem;

/**
 * 按标签（群标签或用户id）保存的推送消息与未读数
 */
public class MessageDB extends SQLiteOpenHelper {

	public MessageDB(Context context) {
		super(context, "message.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// isComMsg is stored as 0 or 1. isNew is stored as whatever int the item carries, but only
		// the value 1 counts as unread.
		db.execSQL("CREATE TABLE message (_id INTEGER PRIMARY KEY AUTOINCREMENT, tag TEXT, msgType INTEGER,"
				+ " name TEXT, time INTEGER, message TEXT, headImg TEXT, isComMsg INTEGER, isNew INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void saveMsg(String tag, MessageItem item) {
		ContentValues values = new ContentValues();
		values.put("tag", tag);
		values.put("msgType", item.msgType);
		values.put("name", item.name);
		values.put("time", item.time);
		values.put("message", item.message);
		values.put("headImg", item.headImg);
		values.put("isComMsg", item.isComMsg ? 1 : 0);
		values.put("isNew", item.isNew);
		getWritableDatabase().insert("message", null, values);
	}

	public int getNewCount(String tag) {
		Cursor cursor = getReadableDatabase().rawQuery(
				"SELECT COUNT(*) FROM message WHERE tag = ? AND isNew = 1", new String[] { String.valueOf(tag) });
		try {
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			cursor.close();
		}
	}

	public void clearNewCount(String tag) {
		ContentValues values = new ContentValues();
		values.put("isNew", 0);
		// Marks every message of the tag read in one update, after which getNewCount(tag) returns
		// 0.
		getWritableDatabase().update("message", values, "tag = ?", new String[] { String.valueOf(tag) });
	}
}
