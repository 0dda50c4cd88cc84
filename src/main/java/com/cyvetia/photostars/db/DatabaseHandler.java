/*
 * Creates and versions the local SQLite database whose single table holds the signed-in user;
 * UserService opens it for every read and write.
 */
package com.cyvetia.photostars.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's local database. It holds one table with the signed-in user.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "photostars.db";
	/**
	 * Raising this number makes the next open of the database call onUpgrade.
	 */
	private static final int DATABASE_VERSION = 1;

	public static final String TABLE_USER = "user";

	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_USER + " (username TEXT PRIMARY KEY, session_token TEXT, "
				+ "country TEXT, enable_ads_setting TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrading drops the table along with its row, so the user is signed out and must log in
		// again.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER);
		onCreate(db);
	}
}
