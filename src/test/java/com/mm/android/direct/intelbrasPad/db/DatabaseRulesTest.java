/*
 * These tests check the database rules through the managers (devices, channels, views and their
 * channels, push subscriptions) on the database DBHelper already holds. A new row's id is taken
 * from DBHelper's sequence for its table right after the insert, so nothing may insert into that
 * table in between. The last test closes the database, deletes the file and rebuilds it from an
 * old schema, so that DBHelper's upgrade runs on reopen.
 */
package com.mm.android.direct.intelbrasPad.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The database rules the jobs rest on, through the managers, on the database the start built. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseRulesTest {

    /**
     * This builds an unsaved device with admin credentials and three channels. Its id is only
     * known after add().
     */
    private static Device newDevice(String name, String ip, String port) {
        Device d = new Device();
        d.setDeviceName(name);
        d.setIp(ip);
        d.setPort(port);
        d.setUserName("admin");
        d.setPassWord("admin");
        d.setChannelCount(3);
        return d;
    }

    /**
     * The id comes from the "devices" sequence read straight after the insert, not from the Device
     * object.
     */
    private static int add(Device d) {
        DeviceManager.instance().addDevice(d);
        return DBHelper.instance().getSequence("devices");
    }

    @Test
    public void deviceAddUpdateDeleteKeepsItsColumnsAndChannels() {
        Device d = newDevice("Cam", "127.0.0.1", "37777");
        d.setMinPort("3000");
        d.setMaxPort("4000");
        d.setPlaybackType(0);
        int id = add(d);
        // Three channel rows are written for the new id, named after the device.
        ChannelManager.instance().insertChannelsByDid(id, 3, "Cam");

        // a device read from the list and saved again keeps what the list does not show
        for (Device listed : DeviceManager.instance().getAllDevice()) {
            if (listed.getId() == id) {
                listed.setDeviceName("Cam renamed");
                DeviceManager.instance().updateDevice(listed);
            }
        }
        // The minimum port, maximum port and playback type set before the add must survive the
        // update made from the listed object.
        Device saved = DeviceManager.instance().getDeviceByID(id);
        assertEquals("Cam renamed", saved.getDeviceName());
        assertEquals("3000", saved.getMinPort());
        assertEquals("4000", saved.getMaxPort());
        assertEquals(0, saved.getPlaybackType());

        // names from a login: fewer channels trims the rest and the count follows
        ChannelManager.instance().updateChannelNames(id, new String[] { "Door", "Yard" });
        assertEquals(Arrays.asList("Door", "Yard"), ChannelManager.instance().getNormalChannelNamesByDid(id));
        assertEquals(2, DeviceManager.instance().getDeviceByID(id).getChannelCount());
        // Channel number 1 is the one renamed "Yard". Its row id leads back to the same device.
        Channel yard = ChannelManager.instance().getChannelByDIDAndNum(id, 1);
        assertEquals(id, DeviceManager.instance().getDeviceByChannelID(yard.getId()).getId());

        // Deleting the device also removes its channel rows.
        DeviceManager.instance().delDeviceById(id);
        assertNull(DeviceManager.instance().getDeviceByID(id));
        assertTrue(ChannelManager.instance().getChannelsByDid(id).isEmpty());
    }

    @Test
    public void nameAndAddressUniquenessChecks() {
        add(newDevice("Lobby", "localhost", "37778"));
        add(newDevice("Lobby1", "localhost", "37779"));
        assertTrue(DeviceManager.instance().isNameExist("Lobby"));
        assertFalse(DeviceManager.instance().isNameExist("lobby2"));
        assertTrue(DeviceManager.instance().isDevExist("localhost", "37778"));
        assertFalse(DeviceManager.instance().isDevExist("localhost", "37780"));
        // With "Lobby" and "Lobby1" taken, the default name offered for "Lobby" is "Lobby2".
        assertEquals("Lobby2", DeviceManager.instance().getDefaultDevName("Lobby"));

        ViewManager.instance().addView(new FavoriteView("Front", 0));
        // The name "Front" is refused for the same second argument, 0, but accepted for 1. Group
        // names are only checked within that value.
        assertFalse(ViewManager.instance().volidateGroupName("Front", 0));
        assertTrue(ViewManager.instance().volidateGroupName("Front", 1));
    }

    @Test
    public void groupsAndViewsKeepTheirChannels() {
        int did = add(newDevice("Gate", "127.0.0.1", "37781"));
        ChannelManager.instance().insertChannelsByDid(did, 2, "Gate");
        int ch0 = ChannelManager.instance().getChannelByDIDAndNum(did, 0).getId();
        int ch1 = ChannelManager.instance().getChannelByDIDAndNum(did, 1).getId();

        ViewManager.instance().addView(new FavoriteView("Saved", 1, 4));
        // The view id comes from the "view" sequence, as device ids do.
        int viewId = DBHelper.instance().getSequence("view");
        ViewChannelManager.instance().insertChannelsByViewid(viewId, Arrays.asList(
                new ViewChannel(ch0, did, 0, 2, viewId), new ViewChannel(ch1, did, 3, 3, viewId)));
        ViewManager.instance().addView(new FavoriteView("Empty", 1, 4));
        int emptyId = DBHelper.instance().getSequence("view");

        // Channel ids come back in the order they were inserted.
        assertEquals(Arrays.asList(ch0, ch1), ViewChannelManager.instance().getChannelIdsByViewId(viewId));
        // Only the view with no channel rows is removed. "Saved" stays, still with a window count
        // of 4.
        ViewManager.instance().delEmptyView();
        assertNull(ViewManager.instance().getViewById(emptyId));
        assertEquals(4, ViewManager.instance().getViewById(viewId).getWinowdCount());

        // Deleting by type also removes the channel rows of the deleted views.
        ViewManager.instance().delViewByType(1);
        assertTrue(ViewManager.instance().getViewsByType(1).isEmpty());
        assertTrue(ViewChannelManager.instance().getChannelsByViewId(viewId).isEmpty());
    }

    @Test
    public void pushRowsAndTheirMigration() {
        PushManager.instance().insertPushItem(new PushItem(7, 3, "uid-3", "VideoMotion", 2, 5000L));
        PushManager.instance().insertPushItem(new PushItem(8, 3, "uid-3", "VideoBlind", 0, 9000L));
        assertTrue(PushManager.instance().isDeviceSubscribed(3));
        assertEquals(2, PushManager.instance().getPushItemByChannelIDAndType(7, "VideoMotion").getPushType());
        // The row stamped 5000 is older than the 6000 cutoff, so it is gone after this call.
        PushManager.instance().delPushByTime(6000L);
        assertNull(PushManager.instance().getPushItemByChannelIDAndType(7, "VideoMotion"));
        PushManager.instance().delPushByDeviceId(3);
        assertFalse(PushManager.instance().isDeviceSubscribed(3));

        // a database from before the push type: its subscriptions keep their alarm type
        Context context = RuntimeEnvironment.getApplication();
        // The helper is closed before its file is deleted. The file is then recreated with a pushs
        // table that has no pushtype column and holds one row.
        DBHelper.instance().close();
        context.deleteDatabase("devicechannel.db");
        SQLiteDatabase old = context.openOrCreateDatabase("devicechannel.db", 0, null);
        old.execSQL("CREATE TABLE pushs(id INTEGER PRIMARY KEY autoincrement,channelId INTEGER,deviceId INTEGER,type VARCHAR)");
        old.execSQL("INSERT INTO pushs(channelId,deviceId,type) VALUES(1,1,'AlarmLocal')");
        old.close();
        // Reopening runs the upgrade. It keeps the old row's type, adds pushtype as 0 (not NULL)
        // and leaves the version at 103.
        DBHelper.instance().init(context);
        Cursor c = DBHelper.instance().getDatabase().rawQuery("SELECT type, pushtype FROM pushs", null);
        assertTrue(c.moveToNext());
        assertEquals("AlarmLocal", c.getString(0));
        assertEquals(0, c.getInt(1));
        assertFalse(c.isNull(1));
        c.close();
        assertEquals(103, DBHelper.instance().getDatabase().getVersion());
    }
}
