/*
 * Reads, inserts and deletes viewchannel rows through one lazily created shared instance. Each
 * database method locks on the DBHelper instance, the same monitor ViewManager holds, so work from
 * the two managers never interleaves. Queries build new lists and swallow exceptions after
 * printing them, so a caller gets an empty or partial list rather than an error. Batch inserts run
 * in one transaction, and ViewManager calls deleteChannelsByViewid when it removes views.
 */
package com.mm.android.direct.intelbrasPad.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public class ViewChannelManager {
    private static ViewChannelManager mViewChannelManager;
    
    /**
     * Class-level synchronization makes the lazy creation happen once even if several threads call
     * this first.
     */
    public synchronized static ViewChannelManager instance(){
        if (mViewChannelManager == null) {
            mViewChannelManager = new ViewChannelManager();
        }
        return mViewChannelManager;
    }
    
    public List<ViewChannel> getChannelsByViewId(int id){
        // Intrinsic locks are reentrant, so ViewManager.delEmptyView can call this while it
        // already holds the same lock.
        synchronized(DBHelper.instance()) {
            List<ViewChannel> list = new ArrayList<>();
            String sql = "SELECT * FROM %s WHERE %s = ?";
            // Only the fixed table and column constants are formatted in, giving "SELECT * FROM
            // viewchannel WHERE viewId = ?"; the id itself stays a bound argument.
            sql = String.format(sql, ViewChannel.TAB_NAME, ViewChannel.COL_VIEW_ID);
            Cursor cursor = null;
            try {
                cursor = DBHelper.instance().getDatabase().rawQuery(sql, new String[]{String.valueOf(id)});
                while (cursor.moveToNext()) {
                    ViewChannel channel = new ViewChannel();
                    // Columns are looked up by name on each row, so the table's column order does
                    // not matter.
                    channel.setId(cursor.getInt(cursor.getColumnIndex(ViewChannel.COL_ID)));
                    channel.setChannelId(cursor.getInt(cursor.getColumnIndex(ViewChannel.COL_CHANNEL_ID)));
                    channel.setDeviceId(cursor.getInt(cursor.getColumnIndex(ViewChannel.COL_DEVICE_ID)));
                    channel.setWindowNum(cursor.getInt(cursor.getColumnIndex(ViewChannel.COL_WINDOW_NUM)));
                    channel.setStream(cursor.getInt(cursor.getColumnIndex(ViewChannel.COL_STREAM)));
                    channel.setViewId(cursor.getInt(cursor.getColumnIndex(ViewChannel.COL_VIEW_ID)));
                    list.add(channel);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return list;
        }
    }
    
    /**
     * Selects only the channelId column and returns just those ids, in cursor order.
     */
    public List<Integer> getChannelIdsByViewId(int id){
        synchronized(DBHelper.instance()) {
            List<Integer> list = new ArrayList<>();
            String sql = "SELECT channelId FROM %s WHERE %s = ?";
            sql = String.format(sql, ViewChannel.TAB_NAME, ViewChannel.COL_VIEW_ID);
            Cursor cursor = null;
            try {
                cursor = DBHelper.instance().getDatabase().rawQuery(sql, new String[]{String.valueOf(id)});
                while (cursor.moveToNext()) {
                    list.add(cursor.getInt(cursor.getColumnIndex(ViewChannel.COL_CHANNEL_ID)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return list;
        }
    }
    
    /**
     * The viewId column of every row comes from the viewid argument, not from each channel's own
     * viewId field, and id is left to the table. An empty list commits an empty transaction.
     */
    public void insertChannelsByViewid(int viewid, List<ViewChannel> channels) {
        synchronized(DBHelper.instance()) {
            String sql = "INSERT INTO %s(%s,%s,%s,%s,%s) VALUES(?,?,?,?,?)";
            sql = String.format(sql, ViewChannel.TAB_NAME, ViewChannel.COL_CHANNEL_ID, ViewChannel.COL_DEVICE_ID,ViewChannel.COL_WINDOW_NUM, ViewChannel.COL_STREAM, ViewChannel.COL_VIEW_ID);
            // Started before the try so the finally can always end it; endTransaction commits only
            // if setTransactionSuccessful was reached, so an exception on any row rolls back the
            // whole batch and is printed, not rethrown.
            DBHelper.instance().getDatabase().beginTransaction();
            try {
                SQLiteStatement statement = DBHelper.instance().getDatabase().compileStatement(sql);
                for (int i = 0; i < channels.size(); i ++){
                    ViewChannel channel = channels.get(i);
                    // The statement is compiled once and rebound for each row; the ints widen to
                    // long.
                    statement.bindLong(1, channel.getChannelId());
                    statement.bindLong(2, channel.getDeviceId());
                    statement.bindLong(3, channel.getWindowNum());
                    statement.bindLong(4, channel.getStream());
                    statement.bindLong(5, viewid);
                    statement.executeInsert();
                }
                statement.close();
                DBHelper.instance().getDatabase().setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DBHelper.instance().getDatabase().endTransaction();
            }
        }
    }
    
    /**
     * Wraps the one channel in a list so it goes through the same transactional insert.
     */
    public void insertChannelByViewid(int viewid, ViewChannel channel){
        List<ViewChannel> list = new ArrayList<>();
        list.add(channel);
        insertChannelsByViewid(viewid, list);
    }
    
    /**
     * Matches the row key column (id), not channelId.
     */
    public void deleteChannelById(int channelid){
        synchronized(DBHelper.instance()) {
            DBHelper.instance().getDatabase().delete(ViewChannel.TAB_NAME, ViewChannel.COL_ID  + "=?",
                    new String[] { String.valueOf(channelid) });
        }
    }
    /**
     * Removes that device's rows from every view at once.
     */
    public void deleteChannelByDeviceId(int devid){
        synchronized(DBHelper.instance()) {
            DBHelper.instance().getDatabase().delete(ViewChannel.TAB_NAME, ViewChannel.COL_DEVICE_ID  + "=?",
                    new String[] { String.valueOf(devid) });
        }
    }
    
    /**
     * Called by ViewManager.delViewById and delViewByType after they delete view rows.
     */
    public void deleteChannelsByViewid(int viewid) {
        synchronized(DBHelper.instance()) {
            DBHelper.instance().getDatabase().delete(ViewChannel.TAB_NAME, ViewChannel.COL_VIEW_ID  + "=?", new String[] { String.valueOf(viewid)});
        }
    }
}
