/*
 * Turns each incoming C2DM push into a saved message and a status-bar notification. onMessage
 * splits the "::"-separated payload into a PushMsgHolder and resolves the device by UID, clamping
 * the channel number. It then looks up the channel and its PushItem. Only when a PushItem exists
 * does handlePushmsg rebuild the message, save it in the "pushMessage" preferences and post the
 * notification. The split array and the call-event flag are kept in instance fields between these
 * steps, so parsing must come before packaging, and packaging before showing. A single static
 * listener is told after each notification.
 */
package com.mm.android.direct.intelbrasPad.c2dm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.intelbrasPad.MainActivity;
import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.config.OEMConfig;
import com.mm.android.direct.intelbrasPad.db.Channel;
import com.mm.android.direct.intelbrasPad.db.ChannelManager;
import com.mm.android.direct.intelbrasPad.db.DBHelper;
import com.mm.android.direct.intelbrasPad.db.Device;
import com.mm.android.direct.intelbrasPad.db.DeviceManager;
import com.mm.android.direct.intelbrasPad.db.PushItem;
import com.mm.android.direct.intelbrasPad.db.PushManager;
import com.mm.android.direct.intelbrasPad.db.PushMessageManager;
import com.mm.android.direct.intelbrasPad.utility.UIUtility;

import java.io.IOException;

public class C2DMReceiver extends C2DMBaseReceiver {

	/**
	 * The no-arg constructor uses SENDER_ID, which is read from OEMConfig once, when the class is
	 * initialised.
	 */
	public C2DMReceiver() {
		super(SENDER_ID);
	}

	public C2DMReceiver(String senderId) {
		super(senderId);
	}
	
    /**
     * Bundle-less intents are ignored. A malformed payload, an unknown channel or any other
     * failure is caught and logged, so no notification is shown for it.
     */
    @Override
	protected void onMessage(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras != null) {
			try {
				String msg = (String) extras.get(MESSAGE_KEY_ONE);

				Log.v(TAG, "C2DMReceiver message : " + msg);
				LogHelper.d(TAG, "C2DMReceiver message : " + msg, null);
				PushMsgHolder msgHolder = new PushMsgHolder();
				// The split array is kept in the field because packageAndSavePushMsg reads fields
				// past the fifth one for call events.
				pushMsg = parsePushMsg(msg, msgHolder);

				// This has to run before the channel lookup: it fills mDeviceId, which stays 0 for
				// an unknown UID, and it may lower mStrChnNum. Its return value is not used here.
				checkPIR(msgHolder);
				
				// Integer.valueOf throws NumberFormatException on a non-numeric channel field, and
				// the catch below handles it.
				Channel channel = ChannelManager.instance().getChannelByDIDAndNum(msgHolder.mDeviceId, Integer.valueOf(msgHolder.mStrChnNum));
				
				PushItem pushItem = PushManager.instance().getPushItemByChannelIDAndType(channel.getId(), msgHolder.mStrAlarmType);
				
				if(pushItem != null){
					LogHelper.d(TAG, pushItem.toString(), null);
					handlePushmsg(context, pushItem, msgHolder);
				}else {
					LogHelper.d(TAG, "未查到PushItem", null);
				}
				
			} catch (Exception ex) {
				Log.d(TAG, "deal push message error");
				LogHelper.d(TAG, "deal push message error", null);
				LogHelper.d(TAG, ex.toString(), null);
				ex.printStackTrace();
			} finally {
				// The database is closed on every path, including after an exception.
				DBHelper.instance().close();
			}
		}
	}

	/**
	 * This caps the channel number at the device's highest index. For example, with 4 channels and
	 * an incoming "6", 3 < 6 holds, so mStrChnNum becomes "3" and the method returns true.
	 */
	private boolean checkPIR(PushMsgHolder msgHolder) {
		boolean isSync = false;
		Device device = DeviceManager.instance().getDeviceByUID(msgHolder.mStrUID);
		if (device != null) {
			msgHolder.mDeviceId = device.getId();
			msgHolder.mStrDevName = device.getDeviceName();

			int channelNum = device.getChannelCount();
			if ((channelNum - 1) < Integer.valueOf(msgHolder.mStrChnNum)) {
				msgHolder.mStrChnNum = String.valueOf(channelNum - 1);
				isSync = true;
			}
		}
		return isSync;
	}

    class PushMsgHolder  {
        String mStrDevName;
        String mStrUID;
        String mStrChnNum;
        String mStrAlarmType;
        String mStrDateTime;
        int mDeviceId;
    }

    /**
     * For example, "Door::U1::3::Alarm::T" fills the five holder fields in order. A payload with
     * fewer than five parts throws ArrayIndexOutOfBoundsException, which is caught in onMessage.
     */
    private String[] parsePushMsg(String msg, PushMsgHolder msgHolder)
    {
        String[] pushMsg = msg.split("::");
        msgHolder.mStrDevName = pushMsg[0];
        msgHolder.mStrUID     = pushMsg[1];
        msgHolder.mStrChnNum  = pushMsg[2];
        msgHolder.mStrAlarmType = pushMsg[3];
        msgHolder.mStrDateTime = pushMsg[4];
        return pushMsg;
    }
    
    private void handlePushmsg(Context context, PushItem pushItem, PushMsgHolder msgHolder)
    {
    	// The flag is reset here, set by packageAndSavePushMsg and read by showNotification, so
    	// the three calls must stay in this order.
    	isVTOCallEvent = false;
    	
        int pushType = pushItem.getPushType();
        PushMessageManager.instance(context).checkMsgNum();
        String msg = packageAndSavePushMsg(context, msgHolder, pushItem);
        showNotification(msgHolder, pushType, msg);
    }
    
    private void showNotification(PushMsgHolder msgHolder, int pushType, String msg)
    {
    	LogHelper.d(TAG, "show toast" + msg, null);
        int icon = R.drawable.icon;
        // The title is the alarm text for the type, four spaces, then the device name.
        String strTitle = UIUtility.getAlarmStringByType(this, msgHolder.mStrAlarmType) + "    " + msgHolder.mStrDevName;
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(icon, strTitle, System.currentTimeMillis());
        // Android reads this pattern as alternating off and on times in milliseconds: wait 100,
        // vibrate 250, wait 100, vibrate 500.
        long[] vibrates = new long[] {100, 250, 100, 500 };
        notification.vibrate = vibrates;
        notification.defaults = Notification.DEFAULT_SOUND;
        Intent intent = new Intent();
        intent.putExtra(INTENT_KEY_ONE, true);
        intent.putExtra(MESSAGE_KEY_ONE, msg);
        intent.putExtra("pushType", pushType);
        
        if(isVTOCallEvent){
        	intent.putExtra("NoAnswerCall", true);
        }
        
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(this, MainActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, replacing its extras
        // with the latest message.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        MainActivity.mMsg = msg + ">" + pushType;
        notification.setLatestEventInfo(this, msgHolder.mStrDateTime, strTitle, contentIntent);
        // A fixed id is used, so each new alarm replaces the previous notification instead of
        // stacking.
        mNotificationManager.notify(R.string.app_name, notification);
        
        if(mListener != null){
        	mListener.onReceive();
        }
    }
    
    private String[] pushMsg = null;
    private boolean isVTOCallEvent = false;
    
    /**
     * The method rebuilds the message with the database device id in place of the UID and appends
     * the PushItem id, push type, the storage index and a trailing 0. It then stores the message
     * under that index.
     */
    private String packageAndSavePushMsg(Context context, PushMsgHolder pushMsg, PushItem item)
    {
    	LogHelper.d(TAG, "重新组装和保存推送信息", null);
    	
    	String msg;
        SharedPreferences preference = context.getSharedPreferences(PREFERENCE, 0);
        // "last" is the next free slot index, which is 0 when nothing has been saved yet.
        int i = preference.getInt("last", 0);
        SharedPreferences.Editor editor = preference.edit();
        
        if(pushMsg.mStrAlarmType.equals("NoAnswerCall")){
        	isVTOCallEvent = true;
        	// extra fields of the raw push message: target and call id
        	String producerId= this.pushMsg[5];
        	String imgaesURL = this.pushMsg[6];
        	
        	// Call events add two more fields before the trailing 0. With index 2, the message
        	// looks like name::id::chn::NoAnswerCall::time::item::type::2::p::u::0.
        	msg =  pushMsg.mStrDevName + "::" + pushMsg.mDeviceId + "::" + pushMsg.mStrChnNum + "::" +
                    pushMsg.mStrAlarmType + "::" + pushMsg.mStrDateTime + "::" + item.getId()  + "::" +
                    item.getPushType() +"::"+i +"::"+producerId +"::"+imgaesURL+"::"+0;
        	
        }else if(pushMsg.mStrAlarmType.equals("CallNoAnswered")){
        	isVTOCallEvent = true;
        	// no target in this format; the call id follows the date
        	String producerId= "0";
        	String imgaesURL = this.pushMsg[5];
        	
        	msg =  pushMsg.mStrDevName + "::" + pushMsg.mDeviceId + "::" + pushMsg.mStrChnNum + "::" +
                    pushMsg.mStrAlarmType + "::" + pushMsg.mStrDateTime + "::" + item.getId()  + "::" +
                    item.getPushType() +"::"+i +"::"+producerId +"::"+imgaesURL+"::"+0;
        	
        }else{
        	 msg =  pushMsg.mStrDevName + "::" + pushMsg.mDeviceId + "::" + pushMsg.mStrChnNum + "::" +
                     pushMsg.mStrAlarmType + "::" + pushMsg.mStrDateTime + "::" + item.getId()  + "::" +
                     item.getPushType() +"::"+i+"::"+0;
        }
        
        Log.v(TAG, "deal message : " + msg);
        LogHelper.d(TAG, "deal message : " + msg, null);
        
        String key = String.valueOf(i);
        editor.putString(key, msg);
        // For example, with last = 0 the message goes under key "0", "first" is set to 0 and last
        // becomes 1. The next message then goes under key "1".
        int first = ++i;

        if (i == 1) {
            editor.putInt("first", 0);
        }

        editor.putInt("last", first);
        editor.commit();
        
        return msg;
    }
    
	@Override
	public void onError(Context context, String errorId) {
		Log.v(TAG, "C2DMReceiver error");
	}

	@Override
	public void onRegistered(Context context, String registrationId)
			throws IOException {
		super.onRegistered(context, registrationId);
		Log.v(TAG, "C2DMReceiver Register");
	}

	@Override
	public void onUnregistered(Context context) {
		super.onUnregistered(context);
		Log.v(TAG, "C2DMReceiver UnRegister");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private static final String TAG = "C2DM";
	private static final String PREFERENCE = "pushMessage";
	private static final String MESSAGE_KEY_ONE = "msg";
	private static final String INTENT_KEY_ONE = "type";
	private static final String SENDER_ID = OEMConfig.instance().getSender_ID();

	/**
	 * Only one listener is kept, and each call replaces it. Passing null stops the callbacks.
	 */
	public static void setReciveListener(C2DMReciveListenter listener){
		mListener = listener;
	}
	private static C2DMReciveListenter mListener = null;
}
