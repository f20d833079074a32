/*
 * SQLite helper that records img_id strings in the connect_info table of a database at the path
 * given by FileMgr. onCreate makes no tables, so create must run before insert or haveData. insert
 * adds a row on every call without a unique constraint, and haveData reports whether at least one
 * row has the given img_id.
 */
package com.android.opo.connect;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.opo.util.FileMgr;

public class ConnectDataHandeler extends SQLiteOpenHelper{
	private Context context;
	private static final int VERSION = 1;
	
	public ConnectDataHandeler(Context context, String name, SQLiteDatabase.CursorFactory factory,int version) {
		super(context, name, factory, version);
		this.context = context;
	}

	public ConnectDataHandeler(Context context){
		super(context, FileMgr.getConnectDataDBPath(context), null, VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		
	}
	
	public void create(){
		// Because of "if not exists", calling this again on an existing database leaves the table
		// and its rows as they are.
		String sql = "create table if not exists "+getTableName()+"(id integer primary key autoincrement,img_id text);";
		getWritableDatabase().execSQL(sql);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	public String getTableName() {
		return "connect_info";
	}

	public void insert(String imgId){
		String sql = "insert into "+getTableName()+"(img_id) values(?)";
		getWritableDatabase().execSQL(sql, new Object[]{imgId});
	}
	
	public boolean haveData(String imgId){
		// The loop body runs at most once: the first matching row closes the cursor and returns
		// true, and no match falls through to false.
		Cursor cursor = getReadableDatabase().query(getTableName(), new String[]{"img_id"}, "img_id=?", new String[]{imgId}, null, null, null);
		while(cursor.moveToNext()){
			cursor.close();
			return true;
		}
		cursor.close();
		return false;
	}
}
