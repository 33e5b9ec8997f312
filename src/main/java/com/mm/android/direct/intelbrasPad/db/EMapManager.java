/*
 * Reads and writes the emap table through DBHelper's database, using the names defined in EMap.
 * Each method except instance and volidateEMapName holds the lock of the object
 * DBHelper.instance() returns, which DeviceManager also locks, so their statements do not
 * interleave. addEMap writes the generated id back into the EMap it was given.
 */
package com.mm.android.direct.intelbrasPad.db;

import android.database.Cursor;

import java.util.ArrayList;

public class EMapManager {

	private static EMapManager emapManager = null;
	
	
	public synchronized static EMapManager instance(){
		if (null == emapManager) {
			emapManager = new EMapManager();
		}
		return emapManager;
	}
	
	
	/**
	 * A failed query gives an empty list; an exception partway through returns the maps read so
	 * far.
	 */
	public ArrayList<EMap> getAllEmap(){
		 synchronized (DBHelper.instance()) {
			 ArrayList<EMap> emapList = new ArrayList<EMap>();
			 String allDeviceSql = "SELECT * FROM %s";
			 allDeviceSql = String.format(allDeviceSql, EMap.TAB_NAME);
			 
			 Cursor cursor = null;
			try {
				cursor = DBHelper.instance().getDatabase().rawQuery(allDeviceSql, null);
				while(cursor.moveToNext()){
					EMap emap = new EMap();
	  				emap.setEmapId(cursor.getInt(cursor.getColumnIndex(EMap.COL_ID)));
	  				emap.setEmapName(cursor.getString(cursor.getColumnIndex(EMap.COL_NAME)));
	  				emap.setEmapPath(cursor.getString(cursor.getColumnIndex(EMap.COL_PATH)));
	  				emap.setEmapDesc(cursor.getString(cursor.getColumnIndex(EMap.COL_DESC)));
	  				emapList.add(emap);
				}
			} catch (Exception e){
				e.printStackTrace();
			} finally {
				if(cursor!=null){
					cursor.close();
				}
			}

			return emapList;
		}
		
	}
	
	
	/**
	 * Inserts a new emap row and returns its id (also set on emap), or -1 if the insert fails.
	 */
	public int addEMap(EMap emap){
		synchronized (DBHelper.instance()) {
			String sql = "INSERT INTO %s (%s,%s,%s) VALUES(?,?,?)";
			sql = String.format(sql, EMap.TAB_NAME, EMap.COL_NAME, EMap.COL_PATH, EMap.COL_DESC);
			Cursor cursor = null;
			try {
				DBHelper.instance().getDatabase().execSQL(sql, new Object[] {
						emap.getEmapName(), emap.getEmapPath(), emap.getEmapDesc()});
				// last_insert_rowid() reports this connection's latest inserted rowid; reading it
				// inside the same lock keeps another locked insert from landing in between.
				cursor = DBHelper.instance().getDatabase().rawQuery("SELECT last_insert_rowid()", null);
				if (cursor.moveToFirst()) {
					emap.setEmapId(cursor.getInt(0));
					return emap.getEmapId();
				}
			} catch (Exception e){
				e.printStackTrace();
			} finally {
				if(cursor!=null){
					cursor.close();
				}
			}
			return -1;
		}
	}
	
	
	/**
	 * Writes name, path and desc of the row with emap's id; false if the update fails.
	 */
	public boolean updateEMap(EMap emap){
		synchronized (DBHelper.instance()) {
			String sql = "UPDATE %s SET %s=?, %s=?, %s=? where %s=?";
			sql = String.format(sql, EMap.TAB_NAME, EMap.COL_NAME, EMap.COL_PATH, EMap.COL_DESC, EMap.COL_ID);
			// An id matching no row changes nothing and still returns true; only an exception
			// gives false.
			try {
				DBHelper.instance().getDatabase().execSQL(sql, new Object[] {
						emap.getEmapName(), emap.getEmapPath(), emap.getEmapDesc(), emap.getEmapId()});
				return true;
			} catch (Exception e){
				e.printStackTrace();
				return false;
			}
		}
	}
	
	
	public void delDeviceById(int id){
		synchronized (DBHelper.instance()) {

			String delDeviceSql = "DELETE FROM %s where %s=?";
			delDeviceSql = String.format(delDeviceSql, EMap.TAB_NAME, EMap.COL_ID);
			// Deletes only the emap row with this id; nothing else is touched, and an unknown id
			// deletes nothing.
			DBHelper.instance().getDatabase().execSQL(delDeviceSql, new String[]{String.valueOf(id)});
			
		}
		
	}
	
	
	/**
	 * Returns true when no emap row has this name, false otherwise; it takes no lock and lets
	 * query exceptions reach the caller.
	 */
	public boolean volidateEMapName(String eMapName){
		boolean result = true;
		String eMapSql = "SELECT id FROM emap WHERE name = ?";
		Cursor cursor = DBHelper.instance().getDatabase().rawQuery(eMapSql, new String[]{eMapName});
		if(cursor.getCount()>0){
			result = false;
		}
		cursor.close();
		return result;
	}
	
	
	
	
	
}
