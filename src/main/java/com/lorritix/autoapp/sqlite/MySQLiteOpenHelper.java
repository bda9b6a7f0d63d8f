/*
 * Opens the carbuyer.db database through one shared helper and creates its two tables,
 * car_collection and car_compare, with the same user_id, post_id and content columns.
 */
package com.lorritix.autoapp.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MySQLiteOpenHelper extends SQLiteOpenHelper{
	
	private final static String DATABASE_NAME="carbuyer.db";
	private static MySQLiteOpenHelper instance=null;

	/**
	 * Only the first call builds the helper; later calls return it and ignore the Context and
	 * version they pass.
	 */
	public static MySQLiteOpenHelper getInstance(Context c,int version_db) {
		if (instance==null){
			instance=new MySQLiteOpenHelper(c,version_db);
		}
		return instance;
	}
	public MySQLiteOpenHelper(Context c,int version_db){
		super(c,DATABASE_NAME,null,version_db);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder sb=null;
		sb=new StringBuilder();
		sb.append("create table if not exists ");
		sb.append("car_collection (");
		sb.append("user_id INTEGER,");
		sb.append("post_id INTEGER,");
		// NTEXT gives the column text affinity under SQLite's type rules, so the JSON is stored as
		// text.
		sb.append("content NTEXT");
		sb.append(");");
		db.execSQL(sb.toString());
		
		sb=new StringBuilder();
		sb.append("create table if not exists ");
		sb.append("car_compare (");
		sb.append("user_id INTEGER,");
		sb.append("post_id INTEGER,");
		sb.append("content NTEXT");
		sb.append(");");
		db.execSQL(sb.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A version change just reruns onCreate; both statements use if not exists, so existing
		// tables and their rows stay as they are.
		if (oldVersion!=newVersion){
			String message="Upgrading database from version "+oldVersion+" to "+newVersion+", which will destroy all old data";
			onCreate(db);
		}
	}

}
