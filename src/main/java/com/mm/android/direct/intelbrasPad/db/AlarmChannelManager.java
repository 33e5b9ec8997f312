/*
 * Keeps the alarmchannel table of the app's SQLite database in step with a device's alarm
 * channels. Rows are keyed by device id and a zero-based channel number, and each carries a
 * display name and a state. The writers lock on the shared DBHelper instance, so their statements
 * don't interleave with those of the other managers that lock on it. getAlarmChannelsByDev reads
 * the rows back as AlarmChannel objects. insertAlarmChannelByDev seeds every channel with state 0,
 * while updateAlarmChannlsByDev takes its states from ALARM_CONTROL records.
 */
package com.mm.android.direct.intelbrasPad.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.company.NetSDK.ALARM_CONTROL;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AlarmChannelManager {
	private static AlarmChannelManager alarmChannelManager;

	public AlarmChannelManager(){	
		
	}
	
	/**
	 * Lazily creates the shared manager on the first call; the method lock keeps two threads from
	 * each building one.
	 */
	public static synchronized AlarmChannelManager instance() {
		if(alarmChannelManager== null) {
			alarmChannelManager=new AlarmChannelManager();
		}
		return alarmChannelManager;
	}
	
	/**
	 * Inserts alarmchannelnum rows numbered 0 to alarmchannelnum-1, named after the device with an
	 * unpadded one-based suffix: devname "Hall" with 2 channels gives "Hall 1" and "Hall 2". A
	 * count of zero or less inserts nothing.
	 */
	public void insertAlarmChannelByDev(int did,int alarmchannelnum,String devname){
        synchronized(DBHelper.instance()){ 
        String sql = "INSERT INTO alarmchannel(did,num,name,state) VALUES(?,?,?,?)"; 
        // All inserts run in one transaction. If any execute throws, setTransactionSuccessful is
        // skipped, and endTransaction in finally rolls back every row of this call.
        DBHelper.instance().getDatabase().beginTransaction();
        try { 
            SQLiteStatement stat = DBHelper.instance().getDatabase().compileStatement(sql); 
            for(int i=0;i<alarmchannelnum;i++){
                stat.bindLong(1, did);
                stat.bindLong(2, i);
                stat.bindString(3, devname+" "+String.format("%d", i+1));
                stat.bindLong(4, 0);
                stat.execute(); 
            } 
            stat.close(); 
            DBHelper.instance().getDatabase().setTransactionSuccessful(); 
        } catch (Exception e) { 
        	e.printStackTrace(); 
        } finally {
        	DBHelper.instance().getDatabase().endTransaction();
        }
    } 
    
    }
	
    /**
     * Returns an empty list when the device has no rows or the query fails, since exceptions are
     * only printed.
     */
    public List<AlarmChannel> getAlarmChannelsByDev(int did){
        List<AlarmChannel> alarmChannels = new ArrayList<AlarmChannel>();
        String sql;
        sql = "SELECT * FROM alarmchannel WHERE did = ?";
        
        Cursor cursor = null;
		try {
	        cursor = DBHelper.instance().getDatabase().rawQuery(sql, new String[]{String.valueOf(did)});
	        while(cursor.moveToNext()){
	                AlarmChannel mAlarmChannel = new AlarmChannel();
	                mAlarmChannel.setId(cursor.getInt(cursor.getColumnIndex("id")));
	                mAlarmChannel.setDid(cursor.getInt(cursor.getColumnIndex("did")));
	                mAlarmChannel.setName(cursor.getString(cursor.getColumnIndex("name")));
                    mAlarmChannel.setNum(cursor.getInt(cursor.getColumnIndex("num")));
                    mAlarmChannel.setState(cursor.getInt(cursor.getColumnIndex("state")));
	                alarmChannels.add(mAlarmChannel);
	        }
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
        return alarmChannels;
        
 }
 
	/**
	 * Leaves exactly one row per ALARM_CONTROL. With 4 stored rows and 2 controls, nums 2 and 3
	 * are deleted, the count is 2, and indexes 0 and 1 get their state updated. With 2 stored rows
	 * and 3 controls, 0 and 1 are updated and index 2 is inserted with devname plus "03".
	 */
	public void updateAlarmChannlsByDev(int did , ALARM_CONTROL[] alarmChannels,String devname){
        synchronized(DBHelper.instance()){ 
          String sql = "INSERT INTO alarmchannel(did,num,name,state) VALUES(?,?,?,?)";
          String changesql = "UPDATE alarmchannel SET state =? WHERE did = ? and num = ?";
          String checksql = "SELECT count(*) FROM alarmchannel WHERE did = "+did;
          // Trimming first makes the following count equal the surviving rows. The loop treats
          // those rows as nums 0..num-1, which holds when they were inserted as consecutive nums
          // from 0.
          DBHelper.instance().getDatabase().delete("alarmchannel", "did=? and num >=?", 
	                    new String[]{String.valueOf(did),String.valueOf(alarmChannels.length)}); 
          Cursor cursor = DBHelper.instance().getDatabase().rawQuery(checksql, null);
          int num =0;
          while(cursor.moveToNext()){ 
              num = cursor.getInt(0); 
          } 

          cursor.close();
          for(int i=0;i<alarmChannels.length;i++){
        	  ALARM_CONTROL alarmstate = alarmChannels[i];
              if(alarmstate.index < num){   
               DBHelper.instance().getDatabase().execSQL(changesql, 
                        new Object[]{alarmstate.state,did,alarmstate.index}); 
              }else{

                  // Two-digit, one-based suffix formatted with Locale.US, so the digits stay ASCII
                  // whatever the device locale.
                  String str = devname+" "+String.format(Locale.US, "%02d", alarmstate.index+1);
               DBHelper.instance().getDatabase().execSQL(sql, 
                      new Object[]{did,alarmstate.index,str,alarmstate.state}); 
              }
          } 
        
        }
      }

	/**
	 * Returns true when the name is free for this device, and false when one of the device's alarm
	 * channels already has that name.
	 */
	public boolean nameExist(int deviceId, String alarmChannelName){
		synchronized(DBHelper.instance()){
		 boolean flag = true;
		 String  sql = "SELECT "+Channel.COL_ID+" FROM alarmchannel WHERE did = ? and name = ?";
		 Cursor cursor = DBHelper.instance().getDatabase().rawQuery(sql,new String[]{String.valueOf(deviceId),alarmChannelName});
		 if(cursor.getCount()>0){
			   flag=false;
		 }
		 cursor.close();
		 return flag;
		 }
		}
    /**
     * Renames one alarm channel matched by device id and zero-based num; if no row matches,
     * nothing changes.
     */
    public void updateChannelName(String AlarmChannelName,int did,int AlarmChannelNum){
        synchronized(DBHelper.instance()){
        String sql = "UPDATE alarmchannel SET name = ? WHERE did = ? and num = ?";
        DBHelper.instance().getDatabase().execSQL(sql, 
                new Object[]{AlarmChannelName,did,AlarmChannelNum}); 
        
        }
    }
	
}
