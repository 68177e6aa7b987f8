/*
 * Reads and writes a favourites table named Favo in a SQLite file under Cookara.PATH_DB, and
 * checks whether a table or column exists. Callers open the database with getDataBase and pass it
 * in. delLocal and findAll close it before returning, and insertLocal closes it only after an
 * actual insert, so a fresh handle is needed for later calls. The two static checks leave the
 * database open.
 */
package com.belnolia.utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belnolia.cookaraclient.constant.Cookara;
import com.belnolia.cookaraclient.info.SongInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DBHelp{
	
	
	public static SQLiteDatabase getDataBase(String db_name) {
		return SQLiteDatabase.openOrCreateDatabase(Cookara.PATH_DB+File.separator+db_name, null);
	}
	
	public boolean insertLocal(SQLiteDatabase db, SongInfo info) {
		try {
			// The song index is looked up first so the same song is not stored twice; if it is
			// already present, nothing is written and true is still returned.
			Cursor cursor = db.rawQuery("select * from  Favo where SongIndex=?",
					new String[]{String.valueOf(info.getSongIndex())});
			boolean stored = cursor.moveToNext();
			cursor.close();
			if (!stored) {
				db.execSQL("insert into Favo (SongIndex,SingerName,SongName,SubFileType,FileType) values(?,?,?,?,?)",
						new Object[]{info.getSongIndex(), info.getSingerName(), info.getSongName(),
						info.getSubFileType(), info.getFileType()});
				db.close();
			}
		} catch (Exception e) {
			// Any SQL failure, including in the lookup, is reported as false.
			return false;
		}
		return true;
	}
	
	public boolean delLocal(SQLiteDatabase db, SongInfo info) {
		db.execSQL("delete from Favo where SongIndex = ?", new Object[]{info.getSongIndex()});
		db.close();
		return true;
	}
	
	public List<SongInfo> findAll(SQLiteDatabase db, String str) {
		List<SongInfo> listQuery = new ArrayList<SongInfo>();
		List<SongInfo> listResult = new ArrayList<SongInfo>();
		// The term matches anywhere in song name, singer or index, so "ab" becomes %ab%.
		String like = "%" + str + "%";
		Cursor cursor = db.rawQuery("select * from Favo where SongName like(?)or SingerName like(?)or SongIndex like(?)",
				new String[]{like, like, like});
		while (cursor.moveToNext()) {
			String id = cursor.getString(cursor.getColumnIndex("SongIndex"));
			String singerName = cursor.getString(cursor.getColumnIndex("SingerName"));
			String songName = cursor.getString(cursor.getColumnIndex("SongName"));
			int fileType = cursor.getInt(cursor.getColumnIndex("FileType"));
			int subFileType = cursor.getInt(cursor.getColumnIndex("SubFileType"));
			// The fourth constructor argument is fixed at 1 for every row read back.
			listQuery.add(new SongInfo(id, singerName, songName, 1, fileType, subFileType));
		}
		cursor.close();
		// return the rows in reverse query order
		for (int i = listQuery.size() - 1; i >= 0; i--) {
			listResult.add(listQuery.get(i));
		}
		db.close();
		return listResult;
	}
	
	public static boolean tabbleIsExist(String tableName, SQLiteDatabase db) {
		boolean result = false;
		if (tableName == null || db == null) {
			return result;
		}
		try {
			Cursor cursor = db.rawQuery("select count(*) as c from Sqlite_master where type ='table' and name =?",
					new String[]{tableName.trim()});
			// count(*) always yields one row, so the table exists when that count is above zero; a
			// query error leaves the result false.
			if (cursor.moveToNext() && cursor.getInt(0) > 0) {
				result = true;
			}
			cursor.close();
		} catch (Exception e) {
		}
		return result;
	}
	
	public static boolean isFieldExist(SQLiteDatabase db, String tableName, String fieldName) {
		String createSql = null;
		Cursor cursor = db.rawQuery("select sql from sqlite_master where type = 'table' and name = ?",
				new String[]{String.valueOf(tableName)});
		try {
			if (cursor != null && cursor.moveToFirst()) {
				createSql = cursor.getString(cursor.getColumnIndex("sql"));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Matches the field name as plain text anywhere in the table's CREATE statement; an
		// unknown table leaves createSql null and gives false.
		return createSql != null && createSql.contains(fieldName);
	}
}
