/*
 * Queries and changes push subscription rows in the pushs table through the shared DBHelper
 * database, building PushItem objects from the rows. Each method locks on the DBHelper instance,
 * the same monitor GroupManager uses, so database work from both runs one call at a time. Most
 * reads wrap their cursor in a for loop that makes one pass, leaving through break or return so
 * the finally block closes any cursor opened. Single-item lookups fill only id, channelId, type
 * and pushType; the list lookups fill every column.
 */
package com.mm.android.direct.intelbrasPad.db;

import android.database.Cursor;

import com.mm.android.dahua.utility.LogHelper;

import java.util.ArrayList;
import java.util.List;

public class PushManager {

	private static PushManager pushManager;

	/**
	 * Created lazily on first call; the synchronized static method keeps two threads from making
	 * separate instances.
	 */
	public synchronized static PushManager instance() {
		if (pushManager == null)
			pushManager = new PushManager();
		return pushManager;
	}

	public boolean hasRecord() {
		boolean hasRecord = true;
		synchronized (DBHelper.instance()) {

			for (Cursor cursor = null;;) {
				try {
					cursor = DBHelper.instance().getDatabase()
							.rawQuery("SELECT count(*) FROM pushs", null);
					// count(*) yields one row, so num is the number of stored subscriptions and
					// any number above zero gives true.
					if (cursor.moveToNext()) {
						int num = cursor.getInt(0);
						if (num > 0) {
							hasRecord = true;
						} else {
							hasRecord = false;
						}
					}
					// The break leaves the loop after one pass; the finally still runs first,
					// closing the cursor and clearing it.
					break;
				} catch (Exception e) {
					e.printStackTrace();
					// A failed query reports no records instead of throwing to the caller.
					hasRecord = false;
					break;
				} finally {
					if (cursor != null) {
						cursor.close();
						cursor = null;
					}
				}
			}
		}
		return hasRecord;
	}

	public PushItem getPushItemByID(int pushID) {
		synchronized (DBHelper.instance()) {

			PushItem pushItem = null;
			for (Cursor cursor = null;;) {
				try {
					cursor = DBHelper.instance()
							.getDatabase()
							.rawQuery("SELECT * FROM pushs where id = ?",
									new String[] { String.valueOf(pushID) });
					// If several rows share the id, the last one read is returned; no match leaves
					// null.
					while (cursor.moveToNext()) {
						pushItem = new PushItem();
						pushItem.setId(cursor.getInt(cursor
								.getColumnIndex(Push.COL_ID)));
						pushItem.setChannelId(cursor.getInt(cursor
								.getColumnIndex(Push.COL_CHANNEL_ID)));
						pushItem.setType(cursor.getString(cursor
								.getColumnIndex(Push.COL_TYPE)));
						pushItem.setPushType(cursor.getInt(cursor
								.getColumnIndex(Push.COL_PUSH_TYPE)));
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

			return pushItem;
		}
	}

	public PushItem getPushItemByChannelIDAndType(int channelID, String type) {
		// The lookup keys are logged before the lock is taken, so logging does not wait on other
		// database work.
		LogHelper.d("C2DM", "根据channelId和type查pushItem,channelID:"+channelID+",type:"+type, null);
		synchronized (DBHelper.instance()) {

			PushItem pushItem = null;
			for (Cursor cursor = null;;) {
				try {
					cursor = DBHelper
							.instance()
							.getDatabase()
							.rawQuery(
									"SELECT * FROM pushs where channelId = ? and type = ?",
									new String[] { String.valueOf(channelID),
											type });
					// When several rows match the channel and type, the last one is kept; no match
					// or an exception returns null.
					while (cursor.moveToNext()) {
						pushItem = new PushItem();
						pushItem.setId(cursor.getInt(cursor
								.getColumnIndex(Push.COL_ID)));
						pushItem.setChannelId(cursor.getInt(cursor
								.getColumnIndex(Push.COL_CHANNEL_ID)));
						pushItem.setType(cursor.getString(cursor
								.getColumnIndex(Push.COL_TYPE)));
						pushItem.setPushType(cursor.getInt(cursor
								.getColumnIndex(Push.COL_PUSH_TYPE)));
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

			return pushItem;
		}
	}

	public PushItem getPushItemByDevIDAndType(int devID, String type) {
		LogHelper.d("C2DM", "根据DevId和type查pushItem,devID:"+devID+",type:"+type, null);
		synchronized (DBHelper.instance()) {

			PushItem pushItem = null;
			for (Cursor cursor = null;;) {
				try {
					cursor = DBHelper
							.instance()
							.getDatabase()
							.rawQuery(
									"SELECT * FROM pushs where deviceId = ? and type = ?",
									new String[] { String.valueOf(devID), type });
					// Same pattern as the channel lookup: the last row matching deviceId and type
					// wins, null otherwise.
					while (cursor.moveToNext()) {
						pushItem = new PushItem();
						pushItem.setId(cursor.getInt(cursor
								.getColumnIndex(Push.COL_ID)));
						pushItem.setChannelId(cursor.getInt(cursor
								.getColumnIndex(Push.COL_CHANNEL_ID)));
						pushItem.setType(cursor.getString(cursor
								.getColumnIndex(Push.COL_TYPE)));
						pushItem.setPushType(cursor.getInt(cursor
								.getColumnIndex(Push.COL_PUSH_TYPE)));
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

			return pushItem;
		}
	}

	public List<PushItem> getPushItemsByDid(int did) {

		synchronized (DBHelper.instance()) {

			// Stays empty when the device has no rows; if reading fails partway, the items built
			// before the failure are still returned.
			List<PushItem> pushItems = new ArrayList<PushItem>();
			String sql = "SELECT * FROM " + Push.TAB_NAME + " WHERE "
					+ Push.COL_DEVICE_ID + " = ?";
			for (Cursor cursor = null;;) {
				try {
					cursor = DBHelper.instance().getDatabase()
							.rawQuery(sql, new String[] { String.valueOf(did) });
					while (cursor.moveToNext()) {
						PushItem pushItem = new PushItem();
						pushItem.setId(cursor.getInt(cursor
								.getColumnIndex(Push.COL_ID)));
						pushItem.setChannelId(cursor.getInt(cursor
								.getColumnIndex(Push.COL_CHANNEL_ID)));
						pushItem.setDeviceId(cursor.getInt(cursor
								.getColumnIndex(Push.COL_DEVICE_ID)));
						pushItem.setType(cursor.getString(cursor
								.getColumnIndex(Push.COL_TYPE)));
						pushItem.setUid(cursor.getString(cursor
								.getColumnIndex(Push.COL_UID)));
						pushItem.setPeriod(cursor.getLong(cursor
								.getColumnIndex(Push.COL_PERIOD)));
						pushItem.setPushType(cursor.getInt(cursor
								.getColumnIndex(Push.COL_PUSH_TYPE)));
						pushItems.add(pushItem);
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

			return pushItems;

		}

	}

	public boolean isDeviceSubscribed(int deviceId) {
		synchronized (DBHelper.instance()) {

			String sql = "select count(*) from pushs where deviceId = ?";

			for (Cursor cursor = null;;) {
				try {
					cursor = DBHelper.instance().getDatabase()
							.rawQuery(sql, new String[] { String.valueOf(deviceId) });
					// count(*) returns one row; a count above zero returns true at once, and the
					// finally still closes the cursor before the method returns.
					while (cursor.moveToNext()) {
						int i = cursor.getInt(0);
						if(i>0){
							return true;
						}
							
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A failed query counts as not subscribed.
					return false;
				}

				finally {
					if (cursor != null) {
						cursor.close();
					}
						
				}
				break;
			}
			return false;
		}
	}

	public boolean delPushByDeviceId(int deviceId) {

		synchronized (DBHelper.instance()) {

			String sql = "DELETE FROM %s where %s=?";
			sql = String.format(sql, Push.TAB_NAME, Push.COL_DEVICE_ID);
			// Removes every subscription of the device; a device with no rows changes nothing, and
			// an execSQL failure is not caught here but reaches the caller.
			DBHelper.instance().getDatabase()
					.execSQL(sql, new String[] { String.valueOf(deviceId) });

			return true;
		}

	}

	public boolean delPushByTime(long times) {

		synchronized (DBHelper.instance()) {

			for (;;) {
				try {
					// Removes rows whose period compares below times, keeping equal values. The
					// one-pass loop only gives the catch a way to return false when execSQL
					// throws.
					String sql = "DELETE FROM %s where %s < ?";
					sql = String.format(sql, Push.TAB_NAME, Push.COL_PERIOD);
					DBHelper.instance()
							.getDatabase()
							.execSQL(sql, new String[] { String.valueOf(times) });
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}

				break;
			}

			return true;
		}

	}

	public boolean insertPushItem(PushItem push) {
		synchronized (DBHelper.instance()) {

			// id is left out of the column list and is not read back, so the passed item's id is
			// unchanged. Values bind in the same order as the six column names.
			String sql = "INSERT INTO pushs(%s,%s,%s,%s,%s,%s) VALUES(?,?,?,?,?,?)";
			sql = String.format(sql, Push.COL_CHANNEL_ID, Push.COL_DEVICE_ID,
					Push.COL_TYPE, Push.COL_UID, Push.COL_PERIOD,
					Push.COL_PUSH_TYPE);
			DBHelper.instance()
					.getDatabase()
					.execSQL(sql,
							new Object[] { push.getChannelId(),
									push.getDeviceId(), push.getType(),
									push.getUid(), push.getPeriod(),
									push.getPushType() });

			return true;
		}
	}

	public List<PushItem> getPushByType(int deviceId, String type) {
		synchronized (DBHelper.instance()) {

			List<PushItem> pushItems = new ArrayList<PushItem>();
			// Like getPushItemsByDid but also filtered on type; every column is filled, and a
			// failure partway returns the items read so far.
			String sql = "SELECT * FROM " + Push.TAB_NAME + " WHERE "
					+ Push.COL_DEVICE_ID + " = ? and " + Push.COL_TYPE
					+ " = ?";
			for (Cursor cursor = null;;) {
				try {
					cursor = DBHelper
							.instance()
							.getDatabase()
							.rawQuery(sql, new String[] { String.valueOf(deviceId), type });
					while (cursor.moveToNext()) {
						PushItem pushItem = new PushItem();
						pushItem.setId(cursor.getInt(cursor
								.getColumnIndex(Push.COL_ID)));
						pushItem.setChannelId(cursor.getInt(cursor
								.getColumnIndex(Push.COL_CHANNEL_ID)));
						pushItem.setDeviceId(cursor.getInt(cursor
								.getColumnIndex(Push.COL_DEVICE_ID)));
						pushItem.setType(cursor.getString(cursor
								.getColumnIndex(Push.COL_TYPE)));
                        pushItem.setUid(cursor.getString(cursor
								.getColumnIndex(Push.COL_UID)));
						pushItem.setPeriod(cursor.getLong(cursor
								.getColumnIndex(Push.COL_PERIOD)));
						pushItem.setPushType(cursor.getInt(cursor
								.getColumnIndex(Push.COL_PUSH_TYPE)));
						pushItems.add(pushItem);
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

			return pushItems;

		}
	}

}
