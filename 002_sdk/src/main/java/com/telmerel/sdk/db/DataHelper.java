/*
 * SQLite store of accounts that have logged in, holding one row per account with its password and
 * a time value, read back newest first for the saved-account list. Because account is the primary
 * key, a second insert for the same account is rejected. Callers therefore check isExist and then
 * choose update or insert.
 */
package com.telmerel.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 已登录账号的数据库，最近登录的在前
 */
public class DataHelper extends SQLiteOpenHelper {
	private static final String TABLE = "account";

	public DataHelper(Context context) {
		super(context, "sdk_account.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// time is stored as TEXT, so getAll casts it to sort the rows numerically.
		db.execSQL("CREATE TABLE account (account TEXT PRIMARY KEY, pwd TEXT, time TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public boolean isExist(String account) {
		Cursor cursor = getReadableDatabase().query(TABLE, null, "account = ?",
				new String[] { account }, null, null, null);
		boolean exist = cursor.moveToFirst();
		cursor.close();
		return exist;
	}

	public void insert(String account, String pwd, String time) {
		ContentValues values = new ContentValues();
		values.put("account", account);
		values.put("pwd", pwd);
		values.put("time", time);
		// Inserting an account that already exists adds no row; update covers that case.
		getWritableDatabase().insert(TABLE, null, values);
	}

	public void update(String account, String pwd, String time) {
		ContentValues values = new ContentValues();
		values.put("pwd", pwd);
		values.put("time", time);
		// Changes nothing and raises no error when the account is not stored.
		getWritableDatabase().update(TABLE, values, "account = ?", new String[] { account });
	}

	public List<Map<String, String>> getAll() {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Cursor cursor = getReadableDatabase().query(TABLE, null, null, null, null, null,
				"CAST(time AS INTEGER) DESC");
		while (cursor.moveToNext()) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("account", cursor.getString(cursor.getColumnIndex("account")));
			map.put("pwd", cursor.getString(cursor.getColumnIndex("pwd")));
			list.add(map);
		}
		cursor.close();
		return list;
	}

	public String getPwd(String account) {
		Cursor cursor = getReadableDatabase().query(TABLE, new String[] { "pwd" }, "account = ?",
				new String[] { account }, null, null, null);
		// Returns null for an unknown account; otherwise returns whatever the caller saved, which
		// the login flow stores encrypted.
		String pwd = cursor.moveToFirst() ? cursor.getString(0) : null;
		cursor.close();
		return pwd;
	}

	public int delete(String account) {
		// Returns the number of rows removed: 1, or 0 if the account was not stored.
		return getWritableDatabase().delete(TABLE, "account = ?", new String[] { account });
	}
}
