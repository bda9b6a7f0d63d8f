/*
 * Keeps favorite car posts in the car_collection table, storing each post's whole JSON text beside
 * its user_id and post_id and reading it back as Gson JsonObjects. Every method works on an
 * SQLiteDatabase the caller opens and closes only the cursors it creates. A user_id above zero
 * narrows a read, count or delete to that user, while zero or below covers every row. Adding takes
 * the user from App's current UserInfo, and the existence check matches a post under any user.
 */
package com.lorritix.autoapp.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorritix.autoapp.App;
import com.lorritix.autoapp.dataModel.UserInfo;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class CarCollectionManager {

	/**
	 * stCarSummary
	 * <p>
	 * 仅使用主键：ID
	 * @param db
	 * @param user_id 	若为0，再所有帐号使用，否则只为某用户使用
	 * @return
	 */
	public static List<JsonObject> getCarFavorites(SQLiteDatabase db, int user_id) {
		List<JsonObject> favoriteList = new ArrayList();
		Cursor cursor = null;
		String[] columns={
				"user_id",
				"post_id",
				"content",
		};
		
		String selection=null;
		String[] selectionArgs=null;
		// A user_id of 0 or below leaves selection and its args null, so the query returns the
		// rows of every user.
		if(user_id>0){
			selection="user_id=?";
			selectionArgs=new String[]{String.valueOf(user_id)};
		}
		try {
			cursor = db.query("car_collection",columns, selection,selectionArgs,null,null,null);
			if(cursor!=null&&cursor.getCount()>0){
				JsonObject item;
				Gson gson = new Gson();
				cursor.moveToFirst();
				while(!cursor.isAfterLast()){
					// Each row is parsed on its own; a row whose content Gson can't parse, or
					// parses to null, is skipped and the loop still moves on.
					try{
						item = gson.fromJson(cursor.getString(cursor.getColumnIndex("content")), new TypeToken<JsonObject>(){}.getType());
						if(item!=null){
							favoriteList.add(item);
						}
					}catch (Exception e) {
					}
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			// The finally block closes the cursor even when the query throws, and the list then
			// holds whatever rows were parsed before the failure, possibly none.
			if(cursor!=null){
				cursor.close();
			}
		}
		return favoriteList;
	}
	/**
	 * stCarSummary
	 * <p>
	 * 仅使用主键：ID
	 * @param db
	 * @param postJson
	 * @return
	 */
	public static boolean addCarFavorites(SQLiteDatabase db, JsonObject postJson) {
		
		//检测主键是否存在，不存不在无法保存：
		JsonElement idElement = postJson.get("ID");
		// postJson must hold an ID that reads as an int; with no ID key get returns null and this
		// line throws outside the try, so the caller gets the exception and nothing is inserted.
		int post_id = idElement.getAsInt();
		
		//取得用户ID：
		UserInfo userInfo = App.getInstance().getUserInfo();
		// With no UserInfo the row is saved under user_id 0, which a read for a specific user
		// (user_id above 0) won't return.
		int user_id = userInfo==null?0:userInfo.getUser_id();
		
		boolean success = true;
		try{
			ContentValues cv = new ContentValues();
			cv.put("user_id", user_id);
			cv.put("post_id", post_id);
			cv.put("content", postJson.toString());
			// Each call inserts a new row and the table declares no key, so adding one post twice
			// gives two rows.
			db.insert("car_collection", null, cv);
		}catch(Exception e){
			e.printStackTrace();
			success = false;
		}
		return success;
	}
	/**
	 * stCarSummary
	 * <p>
	 * 仅使用主键：ID
	 * @param db
	 * @param postJson
	 * @param user_id 	若为0，再所有帐号使用，否则只为某用户使用
	 * @return
	 */
	public static boolean removeCarFavorite(SQLiteDatabase db, JsonObject postJson, int user_id) {
		
		//检测主键是否存在，不存不在无法保存：
		JsonElement idElement = postJson.get("ID");
		int post_id = idElement.getAsInt();
		
		boolean success = true;
		String whereClause="post_id=?";
		String[] whereArgs=new String[]{String.valueOf(post_id)};
		// For post 12 and user 7 the clause becomes post_id=? and user_id=? with args {"12","7"};
		// the args array is rebuilt so its order matches the placeholders.
		if(user_id>0){
			whereClause+=" and user_id=?";
			whereArgs=new String[]{String.valueOf(post_id),String.valueOf(user_id)};
		}
		// delete returns the count of rows removed; 0, when nothing matched, still counts as
		// success.
		int deleteRow= db.delete("car_collection", whereClause, whereArgs);
		if(deleteRow<0){
			success=false;
		}
		return success;
	}
	/**
	 * stCarSummary
	 * <p>
	 * 仅使用主键：ID
	 * @param db
	 * @param user_id 	若为0，再所有帐号使用，否则只为某用户使用
	 * @return
	 */
	public static boolean deleteAllFavorite(SQLiteDatabase db, int user_id) {
		
		boolean success = true;
		String whereClause=null;
		String[] whereArgs=null;
		// With user_id 0 or below the null where clause makes delete remove every row of the
		// table.
		if(user_id>0){
			whereClause="user_id=?";
			whereArgs=new String[]{String.valueOf(user_id)};
		}
		int deleteRow= db.delete("car_collection", whereClause, whereArgs);
		if(deleteRow<0){
			success=false;
		}
		return success;
	}
	/**
	 * stCarSummary
	 * <p>
	 * 仅使用主键：ID
	 * @param db
	 * @param post_id
	 * @return
	 */
	public static boolean existsFavorite(SQLiteDatabase db, int post_id) {
		boolean isExists = false;
		Cursor cursor = null;
		String[] columns={
				"user_id",
				"post_id",
				"content",
		};
		
		// Only post_id is matched, so a row saved under any user makes this true.
		String selection="post_id=?";
		String[] selectionArgs=new String[]{String.valueOf(post_id)};
		try {
			cursor = db.query("car_collection",columns, selection,selectionArgs,null,null,null);
			if(cursor!=null&&cursor.getCount()>0){
				isExists = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return isExists;
	}
	/**
	 * stCarSummary 的个数
	 * <p>
	 * 仅使用主键：ID
	 * @param db
	 * @param user_id 	若为0，再所有帐号使用，否则只为某用户使用
	 * @return
	 */
	public static int countFavorites(SQLiteDatabase db, int user_id) {
		int count = 0;
		Cursor cursor = null;
		String[] columns={
				"user_id",
				"post_id",
				"content",
		};
		
		String strSql="select count(*)from car_collection";
		if(user_id>0){
			// user_id is an int, so for user 5 the text becomes select count(*)from car_collection
			// where user_id=5.
			strSql +=" where user_id="+user_id;
		}
		try {
			cursor = db.rawQuery(strSql, null);
			if(cursor!=null){
				// count(*) yields exactly one row, so the first column of the first row is the
				// total.
				cursor.moveToFirst();
				count=cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return count;
	}

}
