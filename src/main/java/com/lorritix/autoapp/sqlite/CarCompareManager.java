/*
 * Keeps cars picked for comparison in the car_compare table, each row holding the post's full JSON
 * text with its user_id and post_id, and rebuilds them as Gson JsonObjects on read. The caller
 * supplies and owns the open SQLiteDatabase; each method closes only its own cursor. A user_id
 * above zero limits reads, counts and deletes to that user, and zero or below spans all rows. New
 * rows take the user from App's current UserInfo, and the existence check ignores the user.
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

public class CarCompareManager {

	/**
	 * stCarSummary
	 * <p>
	 * 仅使用主键：ID
	 * @param db
	 * @param user_id 	若为0，再所有帐号使用，否则只为某用户使用
	 * @return
	 */
	public static List<JsonObject> getCarCompares(SQLiteDatabase db, int user_id) {
		List<JsonObject> compareList = new ArrayList();
		Cursor cursor = null;
		String[] columns={
				"user_id",
				"post_id",
				"content",
		};
		
		String selection=null;
		String[] selectionArgs=null;
		// With user_id 0 or below no where clause is set and rows of all users come back.
		if(user_id>0){
			selection="user_id=?";
			selectionArgs=new String[]{String.valueOf(user_id)};
		}
		try {
			cursor = db.query("car_compare",columns, selection,selectionArgs,null,null,null);
			if(cursor!=null&&cursor.getCount()>0){
				JsonObject item;
				Gson gson = new Gson();
				cursor.moveToFirst();
				while(!cursor.isAfterLast()){
					// A row whose content fails to parse, or parses to null, is left out and the
					// loop continues to the next row.
					try{
						item = gson.fromJson(cursor.getString(cursor.getColumnIndex("content")), new TypeToken<JsonObject>(){}.getType());
						if(item!=null){
							compareList.add(item);
						}
					}catch (Exception e) {
					}
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			// The cursor is closed in finally, so a failed query still releases it and returns the
			// rows gathered so far.
			if(cursor!=null){
				cursor.close();
			}
		}
		return compareList;
	}
	/**
	 * stCarSummary
	 * <p>
	 * 仅使用主键：ID
	 * @param db
	 * @param postJson
	 * @return
	 */
	public static boolean addCarCompares(SQLiteDatabase db, JsonObject postJson) {
		
		//检测主键是否存在，不存不在无法保存：
		JsonElement idElement = postJson.get("ID");
		// The ID key must be present and hold an int; otherwise get returns null or getAsInt
		// throws here, before the try, and the exception reaches the caller with no row written.
		int post_id = idElement.getAsInt();
		
		//取得用户ID：
		UserInfo userInfo = App.getInstance().getUserInfo();
		// Without UserInfo the row is stored under user_id 0 and only an unfiltered read (user_id
		// 0 or below) returns it.
		int user_id =userInfo==null? 0:userInfo.getUser_id();
		
		boolean success = true;
		try{
			ContentValues cv = new ContentValues();
			cv.put("user_id", user_id);
			cv.put("post_id", post_id);
			cv.put("content", postJson.toString());
			// No key is declared on car_compare, so adding the same post again stores a second
			// row.
			db.insert("car_compare", null, cv);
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
	public static boolean removeCarCompare(SQLiteDatabase db, JsonObject postJson, int user_id) {
		
		//检测主键是否存在，不存不在无法保存：
		JsonElement idElement = postJson.get("ID");
		int post_id = idElement.getAsInt();
		
		boolean success = true;
		String whereClause="post_id=?";
		String[] whereArgs=new String[]{String.valueOf(post_id)};
		// For post 30 and user 2 the clause is post_id=? and user_id=? with args {"30","2"}, in
		// placeholder order.
		if(user_id>0){
			whereClause+=" and user_id=?";
			whereArgs=new String[]{String.valueOf(post_id),String.valueOf(user_id)};
		}
		// Zero rows deleted, as when the post isn't stored, still leaves success true.
		int deleteRow= db.delete("car_compare", whereClause, whereArgs);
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
	public static boolean deleteAllCompare(SQLiteDatabase db, int user_id) {
		
		boolean success = true;
		String whereClause=null;
		String[] whereArgs=null;
		// A user_id of 0 or below leaves the where clause null, so delete clears the whole table.
		if(user_id>0){
			whereClause="user_id=?";
			whereArgs=new String[]{String.valueOf(user_id)};
		}
		int deleteRow= db.delete("car_compare", whereClause, whereArgs);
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
	public static boolean existsCompare(SQLiteDatabase db, int post_id) {
		boolean isExists = false;
		Cursor cursor = null;
		String[] columns={
				"user_id",
				"post_id",
				"content",
		};
		
		// The match is on post_id alone, so the post counts as present whichever user saved it.
		String selection="post_id=?";
		String[] selectionArgs=new String[]{String.valueOf(post_id)};
		try {
			cursor = db.query("car_compare",columns, selection,selectionArgs,null,null,null);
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
	public static int countCompares(SQLiteDatabase db, int user_id) {
		int count = 0;
		Cursor cursor = null;
		String[] columns={
				"user_id",
				"post_id",
				"content",
		};
		
		String strSql="select count(*)from car_compare";
		if(user_id>0){
			// For user 3 the query is select count(*)from car_compare where user_id=3.
			strSql +=" where user_id="+user_id;
		}
		try {
			cursor = db.rawQuery(strSql, null);
			if(cursor!=null){
				// count(*) returns a single row, whose first column is the total.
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
