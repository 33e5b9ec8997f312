/*
 * Maps rows of the devices table to Device objects and back, and builds LoginDevice values from
 * stored rows for logging in. Each query or write runs in a block synchronized on the object
 * DBHelper.instance() returns, except the lookup in getDefaultDevName. Java monitors are
 * reentrant, so nested calls such as getLoginDeviceById into getDeviceByID do not block on
 * themselves. Deleting a device also removes its channels through ChannelManager. Adding a cloud
 * device also creates one channel and an alarm list, keyed by the id DBHelper reports for the
 * devices table. The row readers catch exceptions and return an empty list or null; the plain
 * writes let exceptions reach the caller.
 */
package com.mm.android.direct.intelbrasPad.db;

import android.database.Cursor;

import com.mm.android.solution.ddns.DDNSDevice;
import com.mm.pc.loginManager.LoginDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Lazily created singleton with no instance state; all data lives in the database reached through
 * DBHelper.
 */
public class DeviceManager {

	private static DeviceManager deviceManager = null;
	
	/**
	 * Synchronized on the class, so concurrent first calls still share one instance; this lock is
	 * separate from the DBHelper lock used around queries.
	 */
	public synchronized static DeviceManager instance(){
		if (null == deviceManager) {
			deviceManager = new DeviceManager();
		}
		return deviceManager;
	}
 
	/**
	 * Returns every device row, or an empty list if the query throws.
	 */
	public List<Device> getAllDevice() {
		// Locking DBHelper's instance keeps this read from interleaving with writes here and in
		// EMapManager, which lock the same object.
		synchronized (DBHelper.instance()) { 
			List<Device> deviceList = new ArrayList<Device>();
			String allDeviceSql = "SELECT * FROM devices";
			Cursor cursor = null;
			try {
				cursor = DBHelper.instance().getDatabase().rawQuery(allDeviceSql, null);
				// An exception partway through is caught below, and the method then returns the
				// devices already added, or an empty list if the query itself failed.
				while(cursor.moveToNext()){
					Device device = new Device();
					device.setId(cursor.getInt(cursor.getColumnIndex("id")));
					device.setIp(cursor.getString(cursor.getColumnIndex("ip")));
					device.setPort(cursor.getString(cursor.getColumnIndex("port")));
					device.setMinPort(cursor.getString(cursor.getColumnIndex("minPort")));
					device.setMaxPort(cursor.getString(cursor.getColumnIndex("maxPort")));
					device.setUserName(cursor.getString(cursor.getColumnIndex("username")));
					device.setPassWord(cursor.getString(cursor.getColumnIndex("password")));
					device.setDeviceName(cursor.getString(cursor.getColumnIndex("devicename")));
					device.setChannelCount(cursor.getInt(cursor.getColumnIndex("channelcount")));
					device.setPreviewType(cursor.getInt(cursor.getColumnIndex("previewType")));
					device.setPlaybackType(cursor.getInt(cursor.getColumnIndex("playbackType")));
					device.setUid(cursor.getString(cursor.getColumnIndex("uid")));
					device.setDeviceType(cursor.getInt(cursor.getColumnIndex("devicetype")));
					// Any nonzero stored value reads as true here, while the single-row lookups
					// treat only 1 as true; addDevice and updateDevice store just 0 or 1.
					device.setSupportPreview(cursor.getInt(cursor.getColumnIndex("isSupportPreview"))==0?false:true);
					deviceList.add(device);
				}
			} catch (Exception e){
				e.printStackTrace();
			} finally {
				if(cursor!=null){
					cursor.close();
				}
			}
			return deviceList;
		}
	}
 
	public boolean addDevice(Device device){
		synchronized (DBHelper.instance()) { 
			// Thirteen columns with thirteen placeholders; id and hasVTO are not supplied, so
			// their values come from the table itself.
			String addDeviceSql = "INSERT INTO devices(%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?)";
			addDeviceSql = String.format(addDeviceSql, "ip","port","minPort","maxPort","username",
					"password","devicename","channelcount","uid","devicetype","isSupportPreview","previewType","playbackType");
			// The bind array must follow the column order above exactly; the preview flag is
			// stored as 1 or 0. Errors surface as exceptions from execSQL, so returning true only
			// means none was thrown.
			DBHelper.instance().getDatabase().execSQL(addDeviceSql, new Object[]{
				device.getIp(), device.getPort(),device.getMinPort(),device.getMaxPort(),
							device.getUserName(), device.getPassWord(),
							device.getDeviceName(), device.getChannelCount(),device.getUid(), 
							device.getDeviceType(),device.isSupportPreview()?1:0,device.getPreviewType(),device.getPlaybackType()
			});
			return true;
		}
		
	}
	
	 
	public boolean delDeviceById(int id){
		synchronized (DBHelper.instance()) {

			String delDeviceSql = "DELETE FROM %s where %s=?";
			delDeviceSql = String.format(delDeviceSql, "devices","id");
			// The device row goes first, then its channels, still under the lock; an id with no
			// device row deletes nothing here, still clears channels with that did, and returns
			// true.
			DBHelper.instance().getDatabase().execSQL(delDeviceSql, new String[]{String.valueOf(id)});
			ChannelManager.instance().deleteChannelsByDid(id);
			return true;
		}
		
	}
	/**
	 * 
	 * @param did
	 *			:设备ID
	 * @param chnCount
	 *			:设备的通道数量
	 */
	public void updateChnCountById(int did , int chnCount) {
		// Only channelcount changes, and both values are bound as text; a did with no row changes
		// nothing.
		synchronized (DBHelper.instance()) {
			String upChnCountSql = "UPDATE %s SET %s = ? WHERE %s = ?";
			upChnCountSql = String.format(upChnCountSql, "devices","channelcount","id");
			DBHelper.instance().getDatabase().execSQL(upChnCountSql, new String[]{String.valueOf(chnCount), String.valueOf(did)});
		}
	}

	
	public boolean updateDevice(Device device) {
		synchronized (DBHelper.instance()) {
			// Twelve SET columns plus the id in WHERE. uid is not set, so a row keeps the uid it
			// was inserted with, and hasVTO keeps whatever updateDeviceAboutVTO last wrote.
			String updateDeviceSql = "UPDATE devices SET %s=?, %s=?, %s=?, %s=?, %s=?, %s=?, %s=?, %s=? ,%s=? , %s=?, %s=?, %s=? where %s=?";
			updateDeviceSql = String.format(updateDeviceSql,"ip","port","minPort",
					"maxPort","username","password","devicename","channelcount",
					"devicetype","isSupportPreview","previewType","playbackType","id");
			// The id is bound last to match the WHERE placeholder; an id matching no row changes
			// nothing and still returns true.
			DBHelper.instance().getDatabase().execSQL(updateDeviceSql, new Object[]{
				device.getIp(), device.getPort(),device.getMinPort(),device.getMaxPort(),
							device.getUserName(), device.getPassWord(),
							device.getDeviceName(), device.getChannelCount(), 
							device.getDeviceType(),device.isSupportPreview()?1:0,device.getPreviewType(),device.getPlaybackType(),device.getId()
			});
			return true;
		}
		
	}
	
	/**
	 * chang the device type 
	 */
	public boolean upDateDeviceType(int whichType,int userType,int deviceId){
		// Nothing is written when whichType already equals userType, or when deviceId matches no
		// row; both return true. Otherwise the row is re-read, its type replaced and the whole row
		// rewritten through updateDevice. Example: whichType 0, userType 4, deviceId 7 loads
		// device 7, sets type 4 and saves it.
		if(whichType!=userType){
			Device device = getDeviceByID(deviceId);
			if(device!=null){
				device.setDeviceType(userType);
				return updateDevice(device);
			}
		}
		return true;
	}
	
	public boolean updateDeviceAboutVTO(int hasVto,int mDeviceId){
		synchronized (DBHelper.instance()) {
			// hasVTO is written only here; none of the readers in this class copy it into Device.
			String updateVTOSql = "UPDATE devices SET hasVTO=? where id=?";
			DBHelper.instance().getDatabase().execSQL(updateVTOSql, new Object[]{
				hasVto,mDeviceId
			});
			return true;
		}
	}
	
	/**
	 * Returns null when no row matches or the query throws.
	 */
	public Device getDeviceByID(int deviceID) {
		synchronized (DBHelper.instance()) { 
			Device device = null;
			Cursor cursor = null;
			String sql = "SELECT * FROM devices where id = ?";
			try {
				cursor = DBHelper.instance().getDatabase().rawQuery(sql, new String[]{String.valueOf(deviceID)});
				// The loop keeps the last row read, so if several rows share this id the last one
				// is returned; no row leaves device null.
				while (cursor.moveToNext()) {
					device = new Device();
					device.setId(cursor.getInt(cursor.getColumnIndex("id")));
					device.setIp(cursor.getString(cursor.getColumnIndex("ip")));
					device.setPort(cursor.getString(cursor.getColumnIndex("port")));
					device.setMinPort(cursor.getString(cursor.getColumnIndex("minPort")));
					device.setMaxPort(cursor.getString(cursor.getColumnIndex("maxPort")));
					device.setUserName(cursor.getString(cursor.getColumnIndex("username")));
					device.setPassWord(cursor.getString(cursor.getColumnIndex("password")));
					device.setDeviceName(cursor.getString(cursor.getColumnIndex("devicename")));
					device.setChannelCount(cursor.getInt(cursor.getColumnIndex("channelcount")));
					device.setPreviewType(cursor.getInt(cursor.getColumnIndex("previewType")));
					device.setPlaybackType(cursor.getInt(cursor.getColumnIndex("playbackType")));
					device.setUid(cursor.getString(cursor.getColumnIndex("uid")));
					device.setDeviceType(cursor.getInt(cursor.getColumnIndex("devicetype")));
					// Only the value 1 reads as true; 0 or any other stored number reads as false.
					device.setSupportPreview(cursor.getInt(cursor.getColumnIndex("isSupportPreview"))==1?true:false);
				}
			} catch (Exception e){
				e.printStackTrace();
			} finally {
				if(cursor!=null){
					cursor.close();
				}
			}
			return device; 
		}
		
	}


	/**
	 * Returns null when nothing matches.
	 */
	public Device getDeviceByUID(String uid){
		synchronized (DBHelper.instance()) { 
			Device device = null;
			Cursor cursor = null;
			String sql = "SELECT * FROM devices where uid = ?";
			try {
				// A null uid makes the argument binding throw IllegalArgumentException, which the
				// catch turns into a null result.
				cursor = DBHelper.instance().getDatabase().rawQuery(sql, new String[]{uid});
				// As in getDeviceByID, the last matching row wins when several share the uid.
				while (cursor.moveToNext()) {
					device = new Device();
					device.setId(cursor.getInt(cursor.getColumnIndex("id")));
					device.setIp(cursor.getString(cursor.getColumnIndex("ip")));
					device.setPort(cursor.getString(cursor.getColumnIndex("port")));
					device.setMinPort(cursor.getString(cursor.getColumnIndex("minPort")));
					device.setMaxPort(cursor.getString(cursor.getColumnIndex("maxPort")));
					device.setUserName(cursor.getString(cursor.getColumnIndex("username")));
					device.setPassWord(cursor.getString(cursor.getColumnIndex("password")));
					device.setDeviceName(cursor.getString(cursor.getColumnIndex("devicename")));
					device.setChannelCount(cursor.getInt(cursor.getColumnIndex("channelcount")));
					device.setPreviewType(cursor.getInt(cursor.getColumnIndex("previewType")));
					device.setPlaybackType(cursor.getInt(cursor.getColumnIndex("playbackType")));
					device.setUid(cursor.getString(cursor.getColumnIndex("uid")));
					device.setDeviceType(cursor.getInt(cursor.getColumnIndex("devicetype")));
					device.setSupportPreview(cursor.getInt(cursor.getColumnIndex("isSupportPreview"))==1?true:false);
				}
			} catch (Exception e){
				e.printStackTrace();
			} finally {
				if(cursor!=null){
					cursor.close();
				}
			}
			return device; 
		}
	}
	
	public LoginDevice getLoginDeviceByChannelId(int localChannelId) {
		synchronized (DBHelper.instance()) { 
			LoginDevice loginDevice = new LoginDevice();
			// The channel row is checked on its own first; a missing channel, or a channel whose
			// did has no device row, both yield null.
			Channel channel = ChannelManager.instance().getChannelByID(localChannelId);
			if(channel==null){
				loginDevice = null;
			} else {
				// The owning device is found through the channel's did column; the nested lock on
				// DBHelper is reentrant.
				Device device = instance().getDeviceByChannelID(localChannelId);
				if(device==null){
					loginDevice = null;
				} else {
					// Only login fields are copied: minPort, maxPort and the preview support flag
					// are left out, and the preview and playback types come from
					// getPreviewTypeInSDK and getPlaybackTypeInSDK rather than the stored numbers.
					loginDevice.setDeviceName(device.getDeviceName());
					loginDevice.setId(device.getId());
					loginDevice.setIp(device.getIp());
					loginDevice.setPort(device.getPort());
					loginDevice.setUserName(device.getUserName());
					loginDevice.setPassWord(device.getPassWord());
					loginDevice.setChannelCount(device.getChannelCount());
					loginDevice.setDeviceType(device.getDeviceType());
					loginDevice.setUid(device.getUid());
					loginDevice.setPreviewType(device.getPreviewTypeInSDK());
					loginDevice.setPlaybackType(device.getPlaybackTypeInSDK());
				}
			}
			return loginDevice;
		}
	}
	
	public LoginDevice getLoginDeviceById(int localDeviceId) {
		synchronized (DBHelper.instance()) { 
			LoginDevice loginDevice = new LoginDevice();
			
			// Same copy as getLoginDeviceByChannelId but without the channel check; an unknown id,
			// or a failed lookup, returns null.
			Device device = instance().getDeviceByID(localDeviceId);
			if(device==null){
				loginDevice = null;
			} else {
				loginDevice.setDeviceName(device.getDeviceName());
				loginDevice.setId(device.getId());
				loginDevice.setIp(device.getIp());
				loginDevice.setPort(device.getPort());
				loginDevice.setUserName(device.getUserName());
				loginDevice.setPassWord(device.getPassWord());
				loginDevice.setChannelCount(device.getChannelCount());
				loginDevice.setDeviceType(device.getDeviceType());
				loginDevice.setUid(device.getUid());
				loginDevice.setPreviewType(device.getPreviewTypeInSDK());
				loginDevice.setPlaybackType(device.getPlaybackTypeInSDK());
			}
			return loginDevice;
		}
	}
	
	public Device getDeviceByChannelID(int channelID) {
		synchronized (DBHelper.instance()) { 
			Device device = null;
			Cursor cursor = null;
			// The subquery gives the channel's did; an unknown channel yields NULL, which equals
			// no id, so the cursor is empty and null is returned.
			String sql = "SELECT * FROM devices WHERE id = (SELECT did FROM channels WHERE id = ?)";
			try {
				cursor = DBHelper.instance().getDatabase().rawQuery(sql, new String[]{String.valueOf(channelID)});
				// if rather than while: only the first matching row is read.
				if (cursor.moveToNext()) {
					device = new Device();
					device.setId(cursor.getInt(cursor.getColumnIndex("id")));
					device.setIp(cursor.getString(cursor.getColumnIndex("ip")));
					device.setPort(cursor.getString(cursor.getColumnIndex("port")));
					device.setMinPort(cursor.getString(cursor.getColumnIndex("minPort")));
					device.setMaxPort(cursor.getString(cursor.getColumnIndex("maxPort")));
					device.setUserName(cursor.getString(cursor.getColumnIndex("username")));
					device.setPassWord(cursor.getString(cursor.getColumnIndex("password")));
					device.setDeviceName(cursor.getString(cursor.getColumnIndex("devicename")));
					device.setChannelCount(cursor.getInt(cursor.getColumnIndex("channelcount")));
					device.setPreviewType(cursor.getInt(cursor.getColumnIndex("previewType")));
					device.setPlaybackType(cursor.getInt(cursor.getColumnIndex("playbackType")));
					device.setUid(cursor.getString(cursor.getColumnIndex("uid")));
					device.setDeviceType(cursor.getInt(cursor.getColumnIndex("devicetype")));
					device.setSupportPreview(cursor.getInt(cursor.getColumnIndex("isSupportPreview"))==1?true:false);
				}
			} catch (Exception e){
				e.printStackTrace();
			} finally {
				if(cursor!=null){
					cursor.close();
				}
			}
			return device; 
		}
	}
	

	public boolean isNameExist(String name) {
		synchronized (DBHelper.instance()) { 
			// count(*) yields exactly one row, so the loop runs once and answers whether any
			// device has this name.
			String sql = "SELECT count(*) FROM devices WHERE devicename = ?";
			Cursor cursor = DBHelper.instance().getDatabase().rawQuery(sql, new String[]{name});
			while(cursor.moveToNext()){
				if(cursor.getInt(0) > 0){
					cursor.close();
					return true;
				}
			}
			// On the false path the cursor is closed here; exceptions from the query are not
			// caught and reach the caller.
			if(cursor!=null){
				cursor.close();
			}
			return false;
		}
	}
	
	public boolean isDevExist(String ip, String port) {
		synchronized (DBHelper.instance()) {
			// A device counts as existing only when one row matches both ip and port as text.
			String sql = "SELECT count(*) FROM devices WHERE ip = ? and port = ?";
			Cursor cursor = DBHelper.instance().getDatabase().rawQuery(sql, new String[]{ip,port});
			while(cursor.moveToNext()){
				if(cursor.getInt(0)>0){
					cursor.close();
					return true;
				}
			}
			if(cursor!=null){
				cursor.close();
			}
			return false;
		}
	}
	
	/**
	 * ddns add device
	 * @param ddnsDevice
	 * @param  deviceType
	 * @param mDefaultChannelName
	 * @param mDefaultAlarmName
	 */
	public void insertCloudDevice(DDNSDevice ddnsDevice,int deviceType,String mDefaultChannelName,String mDefaultAlarmName){
		synchronized (DBHelper.instance()) {
			// Any exception in this block is caught and dropped, so the caller cannot tell whether
			// the device, its channel or its alarm list was written.
			try{
				// Each call gets a fresh random uid, so calling twice for the same DDNS entry
				// inserts two separate rows.
				UUID uuid = UUID.randomUUID();
	            int mChannelCount=1;
				Device device = new Device();
				device.setDeviceName(ddnsDevice.devname);
				// Types 0 and 4 store the DDNS sequence in the ip column; every other type stores
				// the URL there.
				if(deviceType==0||deviceType==4){
					device.setIp(ddnsDevice.devSequence);
				} else {
					device.setIp(ddnsDevice.url);
				}
				device.setPort(String.valueOf(ddnsDevice.port));
				device.setUserName(ddnsDevice.loginUserName);
				device.setPassWord(ddnsDevice.loginUserPassword);
				device.setChannelCount(mChannelCount);
				device.setUid(uuid.toString().trim());
				// New cloud devices get preview type 0 and playback type 1; minPort, maxPort and
				// the preview support flag are not set here.
				device.setPreviewType(0);
				device.setPlaybackType(1);
				device.setDeviceType(deviceType);
				// addDevice throws on a failed insert, which jumps to the catch, so no channels or
				// alarms are created.
				instance().addDevice(device);
				//local channel start
                int mDeviceId = DBHelper.instance().getSequence("devices");//获取设备ID
                // The id is read from DBHelper for the devices table right after the insert and
                // under the same lock; -1 skips channel and alarm creation, leaving the device
                // without channels.
                if (mDeviceId != -1) {//设备存在
                    String[] chnNames = new String[mChannelCount];
                    for (byte i = 0; i < chnNames.length; i++) {
                        // Names are numbered from 1 with two digits under Locale.US; e.g. default
                        // name "Camera" and i = 0 give "Camera 01". With mChannelCount 1 only that
                        // name is made.
                        chnNames[i] = String.format(Locale.US, "%s %02d", mDefaultChannelName, (i + 1));
                    }
                    ChannelManager.instance().insertChannelsByDid(mDeviceId, chnNames);//增加通道
                    AlarmChannelManager.instance().insertAlarmChannelByDev(mDeviceId,20,mDefaultAlarmName);//增加报警列表
                }
				//local channel end
			}catch(Exception e){
				
			}
		}
	}
	
	/**
	 * Returns devName followed by the smallest positive integer that no stored device name equals,
	 * or null if the query throws. Example: stored "NVR", "NVR1", "NVR2" and "NVR10" give "NVR3".
	 * Unlike the other methods it does not lock DBHelper.
	 */
	public String getDefaultDevName(String devName) {
		String result = null;
		List<String> nameList = new ArrayList<String>();
		String selSql = "SELECT %s FROM devices where %s like ?";
		selSql = String.format(selSql, "devicename","devicename");
		Cursor cursor = null;
		try{
			// LIKE with a trailing % fetches every name that starts with devName, the only names a
			// suffixed candidate can equal.
			cursor = DBHelper.instance().getDatabase().rawQuery(selSql, new String[]{devName + "%"});
			while(cursor.moveToNext()){
				nameList.add(cursor.getString(cursor.getColumnIndex("devicename")));
			}
			boolean isNameExist = false;
			int ex = 1;
			// Each pass checks one candidate against the whole list and resets the flag before the
			// next number; it ends because the list is finite.
			while(true){
				String defaultDevName = devName + ex;
				for(String name : nameList){
					if(name.equals(defaultDevName)){
						isNameExist = true;
					}
				}
				if(isNameExist){
					isNameExist = false;
					ex ++;
				}else{
					result = defaultDevName;
					break;
				}
			}		
			
		}catch(Exception e){
			e.printStackTrace();
		} finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		
		
		return result;
	}
	
	
}
