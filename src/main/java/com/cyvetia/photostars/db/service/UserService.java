/*
 * Reads and writes the single user row in the table created by DatabaseHandler. Sign-in code calls
 * logoutUser and then addUser, so the table holds at most one row. isUserLoggedIn, getUserDetails
 * and updateValue all rely on that one row, and each method opens and closes the database itself.
 */
package com.cyvetia.photostars.db.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyvetia.photostars.db.DatabaseHandler;

import java.util.HashMap;

/**
 * The signed-in user, kept in the local database: username, session token, country and the ads
 * flag the server allows. All values are stored and returned as Strings.
 */
public class UserService {

	private DatabaseHandler dbHandler;

	public UserService(Context context) {
		// Using the application context keeps the helper from holding on to an activity.
		dbHandler = new DatabaseHandler(context.getApplicationContext());
	}

	public void addUser(String username, String sessionToken, String country, Boolean enableAdsSetting) {
		ContentValues values = new ContentValues();
		values.put("username", username);
		values.put("session_token", sessionToken);
		values.put("country", country);
		// Stored as text, so Boolean.TRUE becomes "true" and a null flag becomes "null".
		values.put("enable_ads_setting", String.valueOf(enableAdsSetting));
		SQLiteDatabase db = dbHandler.getWritableDatabase();
		db.insert(DatabaseHandler.TABLE_USER, null, values);
		db.close();
	}

	public boolean isUserLoggedIn() {
		SQLiteDatabase db = dbHandler.getReadableDatabase();
		// COUNT(*) always returns exactly one row, so moveToFirst needs no check.
		Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + DatabaseHandler.TABLE_USER, null);
		cursor.moveToFirst();
		boolean loggedIn = cursor.getInt(0) > 0;
		cursor.close();
		db.close();
		return loggedIn;
	}

	public void logoutUser() {
		SQLiteDatabase db = dbHandler.getWritableDatabase();
		db.delete(DatabaseHandler.TABLE_USER, null, null);
		db.close();
	}

	/**
	 * Keys "username", "session_token", "country" and "enable_ads_setting"; empty when nobody is
	 * signed in.
	 */
	public HashMap<String, Object> getUserDetails() {
		HashMap<String, Object> user = new HashMap<String, Object>();
		SQLiteDatabase db = dbHandler.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT username, session_token, country, enable_ads_setting FROM "
				+ DatabaseHandler.TABLE_USER, null);
		if (cursor.moveToFirst()) {
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				// Column names become the map keys, and every value is a String or null.
				user.put(cursor.getColumnName(i), cursor.getString(i));
			}
		}
		cursor.close();
		db.close();
		return user;
	}

	public void updateValue(String key, Object value) {
		ContentValues values = new ContentValues();
		values.put(key, value == null ? null : String.valueOf(value));
		SQLiteDatabase db = dbHandler.getWritableDatabase();
		// With no where clause every row is updated, which is the one user row; with no row
		// nothing changes. The key must be a column name of the table.
		db.update(DatabaseHandler.TABLE_USER, values, null, null);
		db.close();
	}
}
