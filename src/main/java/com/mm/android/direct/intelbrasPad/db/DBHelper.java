/*
 * Holds one shared SQLite connection to devicechannel.db for the app and prepares the schema at
 * startup. init must run first with a Context. It opens the file, creates each table if absent,
 * hands the open database to DBVersionManager for column upgrades, seeds a push identifier and the
 * configured demo devices with their channels, and then closes the connection again. Later callers
 * get a connection through getDatabase, which reopens it on demand. Every instance method locks
 * the singleton, and the upgrade steps take the same lock, so schema work and other calls on this
 * helper do not interleave.
 */
package com.mm.android.direct.intelbrasPad.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.config.OEMConfig;

import java.util.List;
import java.util.UUID;

public class DBHelper
{
    private static final String DBNAME = "devicechannel.db";

    private static final String DEVICE_SQL = "CREATE TABLE IF NOT EXISTS devices(" + "id INTEGER PRIMARY KEY autoincrement," + "ip VARCHAR," + "port INTEGER," + "username VARCHAR," + "password VARCHAR," + "devicename VARCHAR," + "channelcount INTEGER" + ")";

    /**
     * did holds the id of the owning devices row; isfavorite is the flag the version 102 upgrade
     * reads to build the default favorites view.
     */
    private static final String CHANNEL_SQL = "CREATE TABLE IF NOT EXISTS channels(" + "id INTEGER PRIMARY KEY autoincrement," + "did INTEGER," + "num INTEGER," + "name VARCHAR," + "isplay INTEGER DEFAULT 0," + "playNum INTEGER DEFAULT 0," + "isfavorite INTEGER DEFAULT 0" + ")";

    /**
     * channelMap holds comma-separated pairs of a channel id and a one-based window number joined
     * by '&', as the version 102 upgrade parses them.
     */
    private static final String GROUP_SQL = "CREATE TABLE IF NOT EXISTS groups(" + "id INTEGER PRIMARY KEY autoincrement," + "name VARCHAR," + "channelMap VARCHAR"+")";
    
    private static final String PUSH_SQL = "CREATE TABLE IF NOT EXISTS pushs(" + "id INTEGER PRIMARY KEY autoincrement," + "channelId INTEGER," + "deviceId INTEGER," + "type VARCHAR" + ")";
    
    private static final String ALARM_SQL = "CREATE TABLE IF NOT EXISTS alarmchannel(id INTEGER PRIMARY KEY autoincrement,name VARCHAR,did INTEGER,num INTEGER,state INTEGER"+")";
    
    private static final String EMAP_SQL = "CREATE TABLE IF NOT EXISTS emap(id INTEGER PRIMARY KEY autoincrement,name VARCHAR,path VARCHAR,desc VARCHAR" + ")";
    
    private static final String VIEW_SQL = "CREATE TABLE IF NOT EXISTS view(id INTEGER PRIMARY KEY autoincrement,viewtype INTEGER,name VARCHAR,windowcount INTEGER"+")";
    
    private static final String VIEW_CHANNEL_SQL = "CREATE TABLE IF NOT EXISTS viewchannel(id INTEGER PRIMARY KEY autoincrement,channelId INTEGER,deviceId INTEGER,windownum INTEGER,stream INTEGER DEFAULT 1,viewId INTEGER)";
    
    private static DBHelper mDBHelper = null;
    
    /**
     * Null while the connection is closed: open sets it, close clears it, and getSequence returns
     * -1 while it is null.
     */
    private SQLiteDatabase mDataBase;
    
    /**
     * Set only by init, and open reads it, so init must run before open or getDatabase is called.
     */
    private Context mContext;
    
    public static synchronized DBHelper instance()
    {
        if (mDBHelper == null)
        {
            mDBHelper = new DBHelper();
        }
        return mDBHelper;
    }
    
    public synchronized void init(final Context context)
    {
        mContext = context;
        // Each table statement uses IF NOT EXISTS, so running init on every start leaves existing
        // tables and rows in place. The upgrade runs after creation because its ALTER statements
        // need the tables to exist.
        if (this.open())
        {
            mDataBase.execSQL(DEVICE_SQL);
            mDataBase.execSQL(CHANNEL_SQL);
            mDataBase.execSQL(GROUP_SQL);
            mDataBase.execSQL(PUSH_SQL);
            mDataBase.execSQL(ALARM_SQL);
            mDataBase.execSQL(EMAP_SQL);
            mDataBase.execSQL(VIEW_SQL);
            mDataBase.execSQL(VIEW_CHANNEL_SQL);
            DBVersionManager.instance().upgradeDatabase(mDataBase, context);
            initDeviceUID(context);
            initDemoDevice(context);
            // After this, users must go through getDatabase, which opens a fresh connection.
            close();
            
        }
    }
    
    private void initDeviceUID(final Context context)
    {
        // Mode 0 is private mode; pushId is written only when missing, so one generated value is
        // kept across starts.
        final SharedPreferences Init = context.getSharedPreferences("demoDevice", 0);
        final String uid = Init.getString("pushId", null);
        if (uid == null)
        {
            final Editor editor = Init.edit();
            editor.putString("pushId", UUID.randomUUID().toString());
            editor.commit();
        }
        
    }
    
    private void initDemoDevice(final Context context)
    {
        final SharedPreferences Init = context.getSharedPreferences("demoDevice", 0);
        // The init flag makes seeding happen once per install. It is set after the loop even when
        // a device id could not be read, so such a device gets no channels and is not retried.
        final boolean isInit = Init.getBoolean("init", false);
        if (!isInit)
        {
            final List<Device> demoDevices = OEMConfig.instance().getDemoDevices();
            for (final Device demo : demoDevices)
            {
                int channelCount = Integer.valueOf(demo.getChannelCount());
                UUID uid = UUID.randomUUID();
                demo.setUid(uid.toString());
                DeviceManager.instance().addDevice(demo);
                // Reads the last autoincrement value of devices and treats it as the id of the
                // device just added; this needs the connection that init opened to still be open.
                int deviceId = getSequence("devices");
                if (deviceId != -1)
                {
                    String[] channelNames = new String[channelCount];
                    for (int i = 0; i < channelCount; i++)
                    {
                        String str = context.getString(R.string.remote_chn_num);
                        // For example, a count of 3 gives the localized label followed by 01, 02
                        // and 03.
                        channelNames[i] = str + " " + String.format("%02d", i + 1);
                    }
                    ChannelManager.instance().insertChannelsByDid(deviceId, channelNames);
                }
            }
            Editor editor = Init.edit();
            editor.putBoolean("init", true);
            editor.commit();
        }
        
    }
    
    public synchronized boolean open()
    {
        boolean result = true;
        try
        {
            // Mode 0 opens the file privately and creates it if absent; a failure is logged and
            // reported as false instead of being thrown.
            mDataBase = mContext.openOrCreateDatabase(DBNAME, 0, null);
        }
        catch (Exception e)
        {
            result = false;
            e.printStackTrace();
        }
        if (mDataBase == null)
        {
            result = false;
        }
        return result;
    }
    
    public synchronized void close()
    {
        if (mDataBase != null)
        {
            mDataBase.close();
            mDataBase = null;
        }
    }
    
    public synchronized SQLiteDatabase getDatabase()
    {
        if (mDataBase == null)
        {
            // Reopens lazily because init leaves the connection closed.
            open();
        }
        return mDataBase;
    }
    
    public synchronized int getSequence(String tableName)
    {
        int sequence = -1;
        if (mDataBase != null)
        {
            // sqlite_sequence keeps one row per AUTOINCREMENT table with the largest id handed
            // out. A table that has never had a row inserted has no entry, so the result stays -1.
            String getAutoIncrementSql = "SELECT seq FROM  sqlite_sequence WHERE name = ?";
            Cursor cursor = mDataBase.rawQuery(getAutoIncrementSql, new String[] {tableName });
            while (cursor.moveToNext())
            {
                sequence = cursor.getInt(0);
            }
            cursor.close();
        }
        return sequence;
    }
}
