/*
 * Reads and writes the channels table for each device, using the column names from Channel. Every
 * method locks on the shared DBHelper instance, so compound operations such as updateChannelNames
 * run with no other locking writer in between. Ordinary channels use nums 0..n-1 and are counted
 * and listed by previewno = -1, while insertZeroChannel adds preview rows with negative nums and a
 * previewno of 4 or 16. updateChannelNames matches stored rows to a new name array by deleting,
 * renaming and inserting through the single-row helpers below, then records the new count through
 * DeviceManager.
 */
package com.mm.android.direct.intelbrasPad.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public class ChannelManager {
    private static ChannelManager channelManager;

    public ChannelManager(){	
    }
    
    public static synchronized ChannelManager instance() {
        if(channelManager== null) {
            channelManager=new ChannelManager();
        }
        return channelManager;
    }

    /**
     * Collects the names of ordinary channels only (previewno -1), in cursor order. The list is
     * empty when there are no rows or the query fails.
     */
    public List<String> getNormalChannelNamesByDid(int deviceId){
        synchronized(DBHelper.instance()){ 
            List<String> channelNames = new ArrayList<String>();
            String sql = "SELECT * FROM "+Channel.TAB_NAME+" WHERE "+Channel.COL_DID+" = ? and "+Channel.COL_PREVIEW_NO+" = -1";
            Cursor cursor = null;
            try {
                cursor = DBHelper.instance().getDatabase().rawQuery(sql, new String[]{String.valueOf(deviceId)});
                while(cursor.moveToNext()){ 
                        channelNames.add(cursor.getString(cursor.getColumnIndex(Channel.COL_NAME)));
                } 
            } 
            catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                    if (null != cursor)
                    {
                            cursor.close();
                    }
            }
            
            return channelNames;
        }
    }
	  
    public int getChannelCountByDid(int did){ 
	    synchronized(DBHelper.instance()){
	    // count(*) yields one row, so the loop reads it once. Rows whose previewno is not -1 are
	    // left out, so preview rows don't inflate the count.
	    String sql = "SELECT count(*) FROM "+Channel.TAB_NAME+" WHERE "+Channel.COL_DID+" = ? and "+Channel.COL_PREVIEW_NO+" = -1";
	    Cursor cursor = DBHelper.instance().getDatabase().rawQuery(sql, new String[]{String.valueOf(did)});
	    int num =0;
	    while(cursor.moveToNext()){ 
	        num = cursor.getInt(0); 
	    } 
	    cursor.close();
	    return num;
	    }
	  }
	
    /**
     * Returns null when no row has this id; if several rows matched, the loop would keep the last
     * one.
     */
    public Channel getChannelByID(int id){
        synchronized(DBHelper.instance()){
            Channel channel =null;
            Cursor cursor = null;
            String sql ="";
            sql = "SELECT * FROM "+Channel.TAB_NAME+" where "+Channel.COL_ID+" = ?";
            try {
                cursor = DBHelper.instance().getDatabase().rawQuery(sql, new String[]{String.valueOf(id)});
                while(cursor.moveToNext()){
                    channel = new Channel();
                    channel.setId(cursor.getInt(cursor.getColumnIndex(Channel.COL_ID)));
                    channel.setdId(cursor.getInt(cursor.getColumnIndex(Channel.COL_DID)));
                    channel.setNum(cursor.getInt(cursor.getColumnIndex(Channel.COL_NUM)));
                    channel.setIsFavorite(cursor.getInt(cursor.getColumnIndex(Channel.COL_IS_FAVORITE)));
                    channel.setPlayNum(cursor.getInt(cursor.getColumnIndex(Channel.COL_PLAY_NUM)));
                    channel.setName(cursor.getString(cursor.getColumnIndex(Channel.COL_NAME)));
                    channel.setPreviewNo(cursor.getInt(cursor.getColumnIndex(Channel.COL_PREVIEW_NO)));
                    
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }
            return channel;
        }
    }
    
    /**
     * Same mapping as getChannelByID but keyed by device and num, so a negative num finds a
     * preview row.
     */
    public Channel getChannelByDIDAndNum(int did, int num){
        synchronized(DBHelper.instance()){
            Channel channel =null;
            Cursor cursor = null;
            String sql ="";
            sql = "SELECT * FROM "+Channel.TAB_NAME+" where "+Channel.COL_DID+" = ? and "+Channel.COL_NUM+" = ?";
            try {
                cursor = DBHelper.instance().getDatabase().rawQuery(sql, new String[]{String.valueOf(did), String.valueOf(num)});
                while(cursor.moveToNext()){
                    channel = new Channel();
                    channel.setId(cursor.getInt(cursor.getColumnIndex(Channel.COL_ID)));
                    channel.setdId(cursor.getInt(cursor.getColumnIndex(Channel.COL_DID)));
                    channel.setNum(cursor.getInt(cursor.getColumnIndex(Channel.COL_NUM)));
                    channel.setIsFavorite(cursor.getInt(cursor.getColumnIndex(Channel.COL_IS_FAVORITE)));
                    channel.setPlayNum(cursor.getInt(cursor.getColumnIndex(Channel.COL_PLAY_NUM)));
                    channel.setName(cursor.getString(cursor.getColumnIndex(Channel.COL_NAME)));
                    channel.setPreviewNo(cursor.getInt(cursor.getColumnIndex(Channel.COL_PREVIEW_NO)));
                    
                }   
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }
            return channel;
        }
    }
    
    /**
     * Inserts one row per name, with num equal to its array index, in one transaction that rolls
     * back on any failure. previewno is not bound here, so the row gets whatever default the table
     * declares.
     */
    public void insertChannelsByDid(int did,String[] channelNames){
        synchronized(DBHelper.instance()){ 
            String sql = "INSERT INTO "+Channel.TAB_NAME+"("+Channel.COL_DID+","+Channel.COL_NUM+","+Channel.COL_NAME+") VALUES(?,?,?)"; 
            int channelCount = channelNames.length;
            DBHelper.instance().getDatabase().beginTransaction(); 
            try { 
                SQLiteStatement stat = DBHelper.instance().getDatabase().compileStatement(sql); 
                for(int i=0;i<channelCount;i++){
                    stat.bindLong(1, did);
                    stat.bindLong(2, i);
                    stat.bindString(3, channelNames[i]);
                    stat.executeInsert(); 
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
	 * Builds names from a prefix and a two-digit one-based number, then delegates to the array
	 * version: "Cam" and 3 give "Cam 01", "Cam 02" and "Cam 03".
	 */
	public void insertChannelsByDid(int did,int channelCount,String chnName){
	    synchronized(DBHelper.instance()){
	        String[] channelNames = new String[channelCount];
            for(int i=0;i<channelCount;i++){
                channelNames[i] = String.format("%s %02d",chnName,i+1); 
            }
            insertChannelsByDid(did,channelNames);
        } 
    } 
	
    /**
     * A device without preview support loses any preview rows. Otherwise one preview row is added
     * per group of 4 channels for devices with up to 8 channels, and one per group of 16 above
     * that.
     */
    public void insertZeroChannel(Device device) {
        synchronized(DBHelper.instance()){
            if (!device.isSupportPreview()) {
                deleteZeroChannelByDid(device.getId());
            } else {
                int channelCount = device.getChannelCount();
                // Integer division drops partial groups. 8 channels give 2 rows of size 4, 6 give
                // 1, and 3 give none; 32 channels give 2 rows of size 16, and 20 give 1.
                int zChannelCount = (channelCount <= 8) ? channelCount / 4 : channelCount / 16;
                int zChannelLen = (channelCount <= 8) ? 4 : 16;
                
                String sql = "INSERT INTO "+Channel.TAB_NAME+"("+Channel.COL_DID+","+Channel.COL_NUM+","+Channel.COL_NAME+",previewNo) VALUES(?,?,?,?)"; 
                DBHelper.instance().getDatabase().beginTransaction(); 
                try { 
                    SQLiteStatement stat = DBHelper.instance().getDatabase().compileStatement(sql); 
                    for(int i=0;i<zChannelCount;i++){
                        stat.bindLong(1, device.getId());
                        // Nums run -1, -2 and so on, so preview rows never collide with ordinary
                        // nums 0..n-1. They also survive deleteNotExsitChannelsByDid, which with a
                        // non-negative bound removes only nums at or above it.
                        stat.bindLong(2, -i-1);
                        stat.bindString(3, "0Channel-"+i);
                        stat.bindLong(4, zChannelLen);
                        stat.executeInsert(); 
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
    }
	 
	public void deleteChannelsByDid(int did){
	    synchronized(DBHelper.instance()){
	        DBHelper.instance().getDatabase().delete(Channel.TAB_NAME, Channel.COL_DID+"=?",new String[]{String.valueOf(did)});
	    } 
	}
	
	/**
	 * Removes every row of the device whose num is at or above num, dropping trailing channels
	 * once a device reports fewer.
	 */
	public void deleteNotExsitChannelsByDid(int did, int num){
        synchronized(DBHelper.instance()){
            DBHelper.instance().getDatabase().delete(Channel.TAB_NAME, Channel.COL_DID+"=? and "+Channel.COL_NUM+" >=?", new String[]{String.valueOf(did),String.valueOf(num)});
        } 
    } 
	
	/**
	 * Removes only preview rows, meaning those whose previewno is not -1.
	 */
	public void deleteZeroChannelByDid(int did){
        synchronized(DBHelper.instance()){
            DBHelper.instance().getDatabase().delete(Channel.TAB_NAME, Channel.COL_DID+"=? and "+Channel.COL_PREVIEW_NO+" != -1", new String[]{String.valueOf(did)});
        } 
    } 
	
    /**
     * A null array changes nothing. With 4 stored channels and 6 names, nums 0-3 are renamed and 4
     * and 5 inserted. With 6 stored and 4 names, 4 and 5 are deleted first, then 0-3 renamed.
     */
    public void updateChannelNames(int did,String[] channelNames){
        synchronized(DBHelper.instance()){
            if(channelNames != null){
                try {
                    int channelCount = channelNames.length;
                    // Counts only ordinary rows, so the i < num split assumes they occupy nums
                    // 0..num-1. Java monitors are reentrant, so these nested calls take the
                    // DBHelper lock again without blocking.
                    int num = getChannelCountByDid(did);
                    if(channelCount < num){
                        deleteNotExsitChannelsByDid(did, channelCount);
                    }
                    for(int i=0;i<channelCount;i++){
                        
                        if(i < num){
                            
                            updateChannelName(channelNames[i], did, i);
                        }else{
                            
                            insertChannel(channelNames[i], did, i);
                        }
                    }
                    // Runs after the loop, so the device's channel count is updated only once all
                    // rows are written. An exception earlier skips it and is only printed.
                    DeviceManager.instance().updateChnCountById(did, channelNames.length);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
            }
        }
    }
    
    /**
     * Unlike getChannelCountByDid, this returns every row of the device, preview rows included.
     */
    public List<Channel> getChannelsByDid(int did){     
	    synchronized(DBHelper.instance()){
	    List<Channel> channels = new ArrayList<Channel>();
	    String sql;
	    sql = "SELECT * FROM "+Channel.TAB_NAME+" WHERE "+Channel.COL_DID+" = ?";
	    Cursor cursor = null;
	    try {
	        cursor = DBHelper.instance().getDatabase().rawQuery(sql, new String[]{String.valueOf(did)});
	        while(cursor.moveToNext()){ 
	                Channel channel = new Channel();
	                channel.setId(cursor.getInt(cursor.getColumnIndex(Channel.COL_ID)));
	                channel.setdId(cursor.getInt(cursor.getColumnIndex(Channel.COL_DID)));
	                channel.setNum(cursor.getInt(cursor.getColumnIndex(Channel.COL_NUM)));
	                channel.setIsFavorite(cursor.getInt(cursor.getColumnIndex(Channel.COL_IS_FAVORITE)));
	                channel.setPlayNum(cursor.getInt(cursor.getColumnIndex(Channel.COL_PLAY_NUM)));
	                channel.setName(cursor.getString(cursor.getColumnIndex(Channel.COL_NAME)));
	                channel.setPreviewNo(cursor.getInt(cursor.getColumnIndex(Channel.COL_PREVIEW_NO)));
	                channels.add(channel);
	        } 
	    } catch (Exception e) {
	        e.printStackTrace();
	    } finally {
	        if (null != cursor) {
	            cursor.close();
	        }
	    }
	    return channels;
	    }    
	}
	   
	/**
	 * Renames one row matched by device and num; if no row matches, nothing is written.
	 */
	public void updateChannelName(String channelName,int did,int channelNum){
	    synchronized(DBHelper.instance()){
	    String sql = "UPDATE "+Channel.TAB_NAME+" SET "+Channel.COL_NAME+" =? " +" WHERE "+Channel.COL_DID+" = ? and "+Channel.COL_NUM+" = ?";
	    DBHelper.instance().getDatabase().execSQL(sql, new Object[]{channelName,did,channelNum}); 
	     } 
	}

	/**
	 * Writes an isVTO column that Channel has no constant for and that the read methods here don't
	 * map.
	 */
	public void updateChannelVTO(int isVTO,int did,int channelNum){
	   synchronized(DBHelper.instance()){
	   String sql = "UPDATE "+Channel.TAB_NAME+" SET isVTO =? " +" WHERE "+Channel.COL_DID+" = ? and "+Channel.COL_NUM+" = ?";
	   DBHelper.instance().getDatabase().execSQL(sql, new Object[]{isVTO,did,channelNum}); 
	   }
	}
	
	/**
	 * Adds one row with no transaction of its own; as in insertChannelsByDid, previewno is left to
	 * the table default.
	 */
	public void insertChannel(String channelName,int did,int channel){ 
	    synchronized(DBHelper.instance()){
	    String insertChannelSql = "INSERT INTO "+Channel.TAB_NAME+"("+Channel.COL_DID+","+Channel.COL_NUM+","+Channel.COL_NAME+") VALUES(?,?,?)"; 
	    DBHelper.instance().getDatabase().execSQL(insertChannelSql, new Object[]{did,channel,channelName}); 
	     }  
	}
}
