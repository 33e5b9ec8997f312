/*
 * Reads and writes channel groups in the groups table through the shared DBHelper database,
 * turning each row into a Group. Every public method locks on the DBHelper instance, the same
 * monitor PushManager locks, so their database work runs one call at a time. Channel membership is
 * stored as a comma-separated id string: getStringFromMap builds it on writes, and
 * setGroupChannelMap turns it back into a map on reads by looking up each channel and its device
 * name.
 */
package com.mm.android.direct.intelbrasPad.db;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GroupManager {

	private static GroupManager groupManager;

	public static final int TYPE_ADD = 1;

	public static final int TYPE_UPDATE = 2;

	public static synchronized GroupManager instance() {
		if (groupManager == null)
			groupManager = new GroupManager();

		return groupManager;
	}

	public List<Group> getAllGroups() {

		// The private helpers lock the same object again; Java monitors are reentrant, so the
		// nested locks do not block.
		synchronized (DBHelper.instance()) {

			List<Group> groups = new ArrayList<Group>();
			String sql = "select * from groups";

			Cursor cursor = DBHelper.instance().getDatabase()
					.rawQuery(sql, null);
			try {
			while (cursor.moveToNext()) {
				String name = cursor.getString(cursor
						.getColumnIndex(Group.COL_NAME));
				int id = cursor.getInt(cursor.getColumnIndex(Group.COL_ID));
				Group group = new Group();
				group.setGroupId(id);
				group.setGroupName(name);
				String channelStr = cursor.getString(cursor
						.getColumnIndex(Group.COL_CHANNELMAP));
				setGroupChannelMap(group, channelStr);
				groups.add(group);
			}
			} finally {
				cursor.close();
			}

			return groups;
		}
	}

	public Group getGroupById(int id) {

		synchronized (DBHelper.instance()) {

			Group group = null;
			// The loop makes one pass, leaving by break in the catch or after the try, so the
			// finally closes the cursor. If several rows match, the last one wins; with no match
			// or a failed query the result is null.
			for (Cursor cursor = null;;) {
				try {
					cursor = DBHelper
							.instance()
							.getDatabase()
							.rawQuery("SELECT * FROM groups where id = ?",
									new String[] { String.valueOf(id) });
					while (cursor.moveToNext()) {
						group = new Group();
						group.setGroupId(cursor.getInt(cursor
								.getColumnIndex(Group.COL_ID)));
						group.setGroupName(cursor.getString(cursor
								.getColumnIndex(Group.COL_NAME)));
						String channelStr = cursor.getString(cursor
								.getColumnIndex(Group.COL_CHANNELMAP));
						setGroupChannelMap(group, channelStr);
					}
				}

				catch (Exception e) {
					e.printStackTrace();
					break;
				}

				finally {
					if (cursor != null)
						cursor.close();
				}

				break;
			}

			return group;
		}
	}

	public boolean addGroup(Group group) {

		synchronized (DBHelper.instance()) {

			// The id column is left out of the insert, and the passed Group's id is not set
			// afterwards.
			String sql = "INSERT INTO groups(%s,%s) VALUES(?,?)";
			sql = String.format(sql, Group.COL_NAME, Group.COL_CHANNELMAP);
			DBHelper.instance()
					.getDatabase()
					.execSQL(sql,
							new Object[] { group.getGroupName(),
									getStringFromMap(group) });

			return true;
		}
	}

	public boolean updateGroup(Group group) {

		synchronized (DBHelper.instance()) {
			// The row is matched on the group's id, so the Group must carry the id read back from
			// the table; an id with no row changes nothing.
			String sql = "UPDATE groups SET %s=?, %s=? where %s=?";
			sql = String.format(sql, Group.COL_NAME, Group.COL_CHANNELMAP,
					Group.COL_ID);
			DBHelper.instance()
					.getDatabase()
					.execSQL(sql,
							new Object[] { group.getGroupName(),
									getStringFromMap(group),
									group.getGroupId() });

			return true;
		}
	}

	public boolean delGroupById(int id) {

		synchronized (DBHelper.instance()) {

			String sql = "DELETE FROM %s where %s=?";
			sql = String.format(sql, Group.TAB_NAME, Group.COL_ID);
			DBHelper.instance().getDatabase()
					.execSQL(sql, new String[] { String.valueOf(id) });

			return true;
		}
	}

	public boolean volidateGroupName(String groupName) {

		synchronized (DBHelper.instance()) {
			boolean vaild = true;
			// Returns true when no row has exactly this name, meaning the name is not taken yet.
			String sql = "SELECT "+Group.COL_ID +" FROM "+Group.TAB_NAME +" WHERE "+Group.COL_NAME + " = ?";
			Cursor cursor = DBHelper.instance().getDatabase()
					.rawQuery(sql, new String[] { groupName});
			if (cursor.getCount() > 0) {
				vaild = false;
			}
			cursor.close();

			return vaild;
		}
	}

	/**
	 * Fills the group's channel map from a comma-separated list of channel
	 * ids, naming each channel "deviceName - channelName".
	 */
	private void setGroupChannelMap(Group group, String channelStr) {

		synchronized (DBHelper.instance()) {

			// An empty string, as getStringFromMap writes for a group without channels, leaves the
			// map empty.
			if (!"".equals(channelStr)) {
				String[] channels = channelStr.split(",");
				int channelsLen = channels.length;
				for (int i = 0; i < channelsLen; i++) {
					// Each piece must parse as an integer. A channel id with no channels row, or
					// whose did has no devices row, adds nothing and drops out of the map.
					int channelId = Integer.valueOf(channels[i]);
					String groupChannelSQL = "SELECT c.name,d.devicename FROM channels c,devices d WHERE d.id = c.did AND c.id = "
							+ channelId;
					Cursor cursor2 = DBHelper.instance().getDatabase()
							.rawQuery(groupChannelSQL, null);
					while (cursor2.moveToNext()) {
						// Column 1 is the device name and column 0 the channel name, so channel
						// "Cam1" on device "Home" shows as "Home - Cam1".
						String perviewName = cursor2.getString(1) + " - "
								+ cursor2.getString(0);
						group.getChannelMap().put(channelId, perviewName);
					}
					cursor2.close();
				}
			}
		}
	}

	/**
	 * Joins the group's channel ids with commas.
	 */
	private String getStringFromMap(Group group) {

		synchronized (DBHelper.instance()) {

			StringBuffer groupStr = new StringBuffer();
			Iterator<Map.Entry<Integer, String>> iter = group.getChannelMap()
					.entrySet().iterator();
			int channelId;
			while (iter.hasNext()) {
				Map.Entry<Integer, String> entry = iter.next();
				channelId = entry.getKey();
				// A comma goes before every id but the first, so ids 3, 7, 9 become "3,7,9" and an
				// empty map gives "".
				if (groupStr.length() <= 0) {
					groupStr.append(String.valueOf(channelId));
				} else {
					groupStr.append("," + String.valueOf(channelId));
				}
			}
			return groupStr.toString();

		}

	}
}
