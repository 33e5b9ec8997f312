/*
 * Brings an existing devicechannel database schema up to version 103 one numbered step at a time,
 * using SQLite's user version as the record of which steps have finished. DBHelper.init calls
 * upgradeDatabase with its open connection. Each step checks the stored version, applies its
 * column additions and data moves, and raises the version once its work completes. Every step
 * locks the DBHelper singleton, which is the lock its synchronized methods hold, so no other call
 * on that helper runs between a step's check and its version write. Step 102 also calls the
 * device, view and view-channel managers to turn old favorites and groups into views.
 */
package com.mm.android.direct.intelbrasPad.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.intelbrasPad.config.OEMConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class DBVersionManager
{
    private static final String TAG = "DBVersionManager";

    private static DBVersionManager dbVersionManager;

    public static synchronized DBVersionManager instance()
    {
        if (dbVersionManager == null)
        {
            dbVersionManager = new DBVersionManager();
        }
        return dbVersionManager;
    }

    /**
     * The order matters, because each step checks the version that the step before it set. A failed
     * step 100 or 101 leaves the version unchanged and stops the later steps, so it is attempted
     * again on the next init. Step 103 runs even after step 102 failed, because a group that
     * fails to convert fails again and a second run adds the default favorites view again.
     */
    public void upgradeDatabase(final SQLiteDatabase db, final Context context)
    {
        upgradeToVersion100(db);
        if (db.getVersion() < 100) return;
        upgradeToVersion101(db);
        if (db.getVersion() < 101) return;
        upgradeToVersion102(db);
        upgradeToVersion103(db);
    }

    @SuppressWarnings("boxing")
    private void upgradeToVersion100(final SQLiteDatabase db)
    {
        // DBHelper.init already holds this lock when it calls in, and Java locks are reentrant, so
        // this does not block.
        synchronized (DBHelper.instance())
        {
            final int oldVersion = db.getVersion();
            // SQLite has no ADD COLUMN IF NOT EXISTS, so this version check is what keeps the
            // ALTER statements from running twice.
            if (oldVersion < 100)
            {
                db.beginTransaction();
                try
                {
                    final String alertDeviceSql = "ALTER TABLE devices ADD uid VARCHAR";
                    final String alertPushSql = "ALTER TABLE pushs ADD uid VARCHAR";
                    final String alertPushSql2 = "ALTER TABLE pushs ADD period bigint";
                    db.execSQL(alertDeviceSql);
                    db.execSQL(alertPushSql);
                    db.execSQL(alertPushSql2);

                    final String updateSql = "UPDATE devices SET uid = ? WHERE id = ?";
                    // Compiled once and rebound for each device row.
                    final SQLiteStatement update = db.compileStatement(updateSql);

                    final String selectDeviceSql = "SELECT id FROM devices";
                    final Cursor c = db.rawQuery(selectDeviceSql, null);

                    String utf8String = null;
                    while (c.moveToNext())
                    {
                        // Each existing device gets its own random UUID, matching the uid that
                        // initDemoDevice gives new demo devices.
                        utf8String = UUID.randomUUID().toString();
                        update.bindString(1, utf8String);
                        update.bindLong(2, c.getInt(0));
                        update.execute();
                    }
                    c.close();
                    db.setTransactionSuccessful();
                    // The version is written inside the transaction, so if any earlier statement
                    // throws, the rollback also drops the version and the step runs again on the
                    // next init.
                    db.setVersion(100);

                } catch (Exception e)
                {
                    e.printStackTrace();
                } finally
                {
                    db.endTransaction();
                }
            }
        }
    }

    @SuppressWarnings("boxing")
    private void upgradeToVersion101(final SQLiteDatabase db)
    {
        synchronized (DBHelper.instance())
        {
            final int oldVersion = db.getVersion();
            if (oldVersion < 101)
            {
                db.beginTransaction();
                try
                {
                    // Adds the pushtype column, then sets pushtype to 0 on every existing push row.
                    final String alertPushSql3 = "ALTER TABLE pushs ADD pushtype INTEGER";
                    db.execSQL(alertPushSql3);

                    final String updateSql2 = "UPDATE pushs SET pushtype = ? WHERE id = ?";
                    final SQLiteStatement update2 = db.compileStatement(updateSql2);

                    final String selectPushSql = "SELECT id FROM pushs";
                    final Cursor c2 = db.rawQuery(selectPushSql, null);

                    while (c2.moveToNext())
                    {
                        update2.bindLong(1, 0);
                        update2.bindLong(2, c2.getInt(0));
                        update2.execute();
                    }
                    c2.close();
                    db.setTransactionSuccessful();
                    // As in step 100, the version rises only together with a committed
                    // transaction.
                    db.setVersion(101);

                } catch (Exception e)
                {
                    e.printStackTrace();
                } finally
                {
                    db.endTransaction();
                }
            }
        }
    }

    private void upgradeToVersion102(final SQLiteDatabase db)
    {
        synchronized (DBHelper.instance())
        {
            final int oldVersion = db.getVersion();
            if (oldVersion < 102)
            {
                // Unlike the other steps, this one uses two separate transactions and then
                // converts groups with no transaction of its own, so the column additions stay
                // committed even if a later part fails.
                try
                {
                    db.beginTransaction();
                    try
                    {
                        // Existing rows take the column defaults: devicetype 3, isSupportPreview
                        // 0, previewType and playbackType 1, and previewno -1 for channels.
                        final String alertDeviceSql = "ALTER TABLE devices ADD devicetype INTEGER default 3";
                        db.execSQL(alertDeviceSql);

                        final String alertDeviceSql2 = "ALTER TABLE devices ADD isSupportPreview INTEGER default 0";
                        db.execSQL(alertDeviceSql2);

                        final String alertDeviceSql3 = "ALTER TABLE devices ADD previewType INTEGER default 1";
                        db.execSQL(alertDeviceSql3);

                        final String alertDeviceSql4 = "ALTER TABLE devices ADD playbackType INTEGER default 1";
                        db.execSQL(alertDeviceSql4);

                        final String alertChannelSql = "ALTER TABLE channels ADD previewno INTEGER default -1";

                        db.execSQL(alertChannelSql);
                        db.setTransactionSuccessful();

                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    } finally
                    {
                        db.endTransaction();
                    }

                    db.beginTransaction();
                    try
                    {
                        // Move old favorite channels into the default group view
                        FavoriteView group = OEMConfig.instance().getDefaultGroup();
                        // With no default group configured, no favorites view is created and the
                        // isfavorite flags are not read.
                        if (group != null)
                        {
                            ViewManager.instance().addView(group);
                            String simpleFavSQL = "SELECT id,num FROM channels WHERE isfavorite = 1";
                            Cursor simpleCursor = db.rawQuery(simpleFavSQL, null);
                            List<ViewChannel> simpleChannels = new ArrayList<ViewChannel>();
                            // The new view id is read back as the view table's last autoincrement
                            // value, taken to be the row that addView just inserted.
                            int groupID = DBHelper.instance().getSequence("view");
                            while (simpleCursor.moveToNext())
                            {
                                int channelId = simpleCursor.getInt(0);
                                Device device = DeviceManager.instance().getDeviceByChannelID(channelId);
                                // The third argument here is the channel's num, where the group
                                // loop below passes a zero-based window number.
                                ViewChannel viewChannel = new ViewChannel(channelId, device.getId(),
                                    simpleCursor.getInt(1), device.getPreviewTypeInSDK(), groupID);
                                simpleChannels.add(viewChannel);
                            }
                            ViewChannelManager.instance().insertChannelsByViewid(groupID, simpleChannels);
                            simpleCursor.close();
                        }
                        db.setTransactionSuccessful();

                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    } finally
                    {
                        db.endTransaction();
                    }

                    // Each group becomes a view written as soon as it is converted, so views made
                    // before a failing group remain, and the next run converts them again.
                    final String groupSQL = "SELECT name,channelMap FROM groups";
                    final Cursor cursor = db.rawQuery(groupSQL, null);

                    while (cursor.moveToNext())
                    {
                        final String viewName = cursor.getString(0);
                        String channelMap = cursor.getString(1);
                        String[] channels = channelMap.split(",");
                        // winCount starts at the number of pairs and grows to the highest window
                        // number seen. For example, "12&1,15&3" gives 2 pairs, window 3 raises
                        // winCount to 3, and getSplit(3) sets the view to 4 windows.
                        int winCount = channels.length;
                        FavoriteView view = new FavoriteView(viewName, 1, winCount);
                        ViewManager.instance().addView(view);
                        List<ViewChannel> viewChannels = new ArrayList<ViewChannel>();
                        int viewID = DBHelper.instance().getSequence("view");
                        LogHelper.d(TAG, "viewID:" + viewID, null);
                        for (int i = 0; i < channels.length; i++)
                        {
                            String channel = channels[i];
                            String[] maps = channel.split("&");
                            LogHelper.d(TAG, maps, null);
                            // Each pair is a channel id followed by a one-based window number. A
                            // pair without '&', or with non-numeric parts, throws and ends the
                            // whole loop before setVersion.
                            int channelId = Integer.parseInt(maps[0]);
                            int winNum = Integer.parseInt(maps[1]);
                            if (winNum > winCount)
                            {
                                winCount = winNum;
                                LogHelper.d(TAG, "winNum:" + winNum + "wincount:" + winCount, null);
                            }
                            Device device = DeviceManager.instance().getDeviceByChannelID(channelId);
                            // Window numbers are stored zero-based, hence winNum - 1.
                            ViewChannel viewChannel = new ViewChannel(channelId, device.getId(), winNum - 1, device.getPreviewTypeInSDK(), viewID);
                            viewChannels.add(viewChannel);
                        }
                        ViewChannelManager.instance().insertChannelsByViewid(viewID, viewChannels);
                        // The view is read back and updated because its final window count is
                        // known only after all of its pairs are scanned.
                        FavoriteView newView = ViewManager.instance().getViewById(viewID);
                        newView.setWinowdCount(getSplit(winCount));
                        ViewManager.instance().updateView(newView);
                    }
                    
                    cursor.close();

                    // This is reached only if every group converts without an exception. A failure
                    // leaves the version below 102 until step 103 sets 103.
                    db.setVersion(102);
                    
                } catch (Exception e)
                {
                    e.printStackTrace();
                }

            }
        }
    }
    
    @SuppressWarnings("boxing")
    private void upgradeToVersion103(final SQLiteDatabase db)
    {
        synchronized (DBHelper.instance())
        {
            final int oldVersion = db.getVersion();
            // Runs even when the stored version is still below 102, and setting 103 then means
            // step 102 is not attempted again.
            if (oldVersion < 103)
            {
                db.beginTransaction();
                try
                {
                    // Existing devices take the port range 1024 to 2000 from the column defaults.
                    final String alertDeviceSql1 = "ALTER TABLE devices ADD minPort INTEGER default 1024";
                    final String alertDeviceSql2 = "ALTER TABLE devices ADD maxPort INTEGER default 2000";
                    db.execSQL(alertDeviceSql1);
                    db.execSQL(alertDeviceSql2);
                    db.setTransactionSuccessful();
                    db.setVersion(103);
                } catch (Exception e)
                {
                    e.printStackTrace();
                } finally
                {
                    db.endTransaction();
                }
            }
        }
    }

    /**
     * Rounds the highest window number up to a layout of 1, 4, 6, 9 or 16 windows; for example, 5
     * gives 6 and 10 gives 16. Values of 0 or below, and values above 16, keep the starting value
     * of 4.
     */
    private int getSplit(int maxWindowIndex)
    {
        int split = 4;
        if (maxWindowIndex == 1)
        {
            split = 1;
        } else if (maxWindowIndex > 1 && maxWindowIndex <= 4)
        {
            split = 4;
        } else if (maxWindowIndex > 4 && maxWindowIndex <= 6)
        {
            split = 6;
        } else if (maxWindowIndex > 6 && maxWindowIndex <= 9)
        {
            split = 9;
        } else if (maxWindowIndex > 9 && maxWindowIndex <= 16)
        {
            split = 16;
        }
        LogHelper.d(TAG, "maxWindowIndex:" + maxWindowIndex + " split:" + split, null);
        return split;

    }

}
