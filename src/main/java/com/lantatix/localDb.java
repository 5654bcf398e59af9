package com.lantatix;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's own database "Ddb": typed records, one row each. Type "3" is the signed-in user, read
 * as [1] e-mail, [2] customer id, [3] name, [4] phone, [5] address, [6] notification tone.
 */
public class localDb extends SQLiteOpenHelper {

	private static final String TABLE = "tbl_data";

	public localDb(Context context) {
		super(context, "Ddb", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (type TEXT, email TEXT, userid TEXT, name TEXT,"
				+ " phone TEXT, address TEXT, tone TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** The first record of that type, its columns in table order, or null when there is none. */
	public String[] SelectData(String type) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE + " WHERE type = ? LIMIT 1", new String[] { type });
		String[] arrData = null;
		if (cursor.moveToFirst()) {
			arrData = new String[cursor.getColumnCount()];
			for (int i = 0; i < arrData.length; i++) {
				arrData[i] = cursor.getString(i);
			}
		}
		cursor.close();
		db.close();
		return arrData;
	}

	/** Stores the signed-in user as the type "3" record, with the first tone. */
	public long InsertMemberData(String email, String userId, String name, String phone, String address) {
		ContentValues values = new ContentValues();
		values.put("type", "3");
		values.put("email", email);
		values.put("userid", userId);
		values.put("name", name);
		values.put("phone", phone);
		values.put("address", address);
		values.put("tone", "0");
		SQLiteDatabase db = getWritableDatabase();
		long id = db.insert(TABLE, null, values);
		db.close();
		return id;
	}

	public int UpdateMemberData(String name, String phone, String address) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("phone", phone);
		values.put("address", address);
		return updateUser(values);
	}

	public int UpdateTone(String tone) {
		ContentValues values = new ContentValues();
		values.put("tone", tone);
		return updateUser(values);
	}

	private int updateUser(ContentValues values) {
		SQLiteDatabase db = getWritableDatabase();
		int rows = db.update(TABLE, values, "type = ?", new String[] { "3" });
		db.close();
		return rows;
	}
}
