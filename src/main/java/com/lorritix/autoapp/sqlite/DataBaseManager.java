package com.lorritix.autoapp.sqlite;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Shares one open database among its users: each openDatabase is paired with a closeDatabase,
 * and the database is closed when the last user closes it.
 */
public class DataBaseManager {

	private static DataBaseManager instance;
	private final SQLiteOpenHelper helper;
	private SQLiteDatabase database;
	private int openCounter;

	private DataBaseManager(SQLiteOpenHelper helper) {
		this.helper = helper;
	}

	public static synchronized DataBaseManager getInstance(SQLiteOpenHelper helper) {
		if (instance == null) {
			instance = new DataBaseManager(helper);
		}
		return instance;
	}

	public synchronized SQLiteDatabase openDatabase() {
		if (openCounter++ == 0) {
			database = helper.getWritableDatabase();
		}
		return database;
	}

	public synchronized void closeDatabase() {
		if (--openCounter == 0) {
			database.close();
		}
	}
}
