/*
 * Keeps received push messages in the pushMessage preferences file, one "::"-separated string per
 * numeric key, plus int entries first and last that bound the key range. It counts entries whose
 * ninth field is "0", deletes a device's messages, and removes the oldest message once the file
 * holds MESSAGECOUNT entries. Deleting a message also deletes its image folder, a path built from
 * the package name's last segment, the pushId in the demoDevice preferences, the message's sixth
 * field and its formatted fifth field.
 */
package com.mm.android.direct.intelbrasPad.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.mm.android.direct.intelbrasPad.utility.UIUtility;

import java.util.Iterator;
import java.util.Map;

public class PushMessageManager {

    private static PushMessageManager messageManager;
    private static final int MESSAGECOUNT = 52;
    private Context mContext = null;
    private SharedPreferences mPrefs;

    /**
     * The first caller's context is kept by the singleton; contexts passed on later calls are
     * ignored.
     */
    public synchronized static PushMessageManager instance(Context context) {
        if (messageManager == null)
            messageManager = new PushMessageManager(context);
        return messageManager;
    }

    public PushMessageManager(Context context) {
        this.mContext = context;
        this.mPrefs = mContext.getSharedPreferences("pushMessage",
                Context.MODE_PRIVATE);
    }

    public synchronized int getUnReadNum() {
        int newRead = 0;
        Map<String, ?> pushMap = mPrefs.getAll();
        Iterator<?> it = pushMap.entrySet().iterator();
        while (it.hasNext()) {
            @SuppressWarnings("unchecked")
            Map.Entry<String, String> entry = (Map.Entry<String, String>) it
                    .next();
            // first and last hold ints rather than message strings, so they are skipped before the
            // value is split.
            if (!entry.getKey().equals("first")
                    && !entry.getKey().equals("last")) {
                // Each message needs at least nine "::" fields; the entry counts only when index 8
                // equals "0".
                if (entry.getValue().split("::")[8]
                        .equals("0")) {
                    newRead++;
                }
            }
        }
        return newRead;
    }

    public synchronized void deleteMsgByDeviceId(int deviceId) {
        SharedPreferences.Editor editor = mPrefs.edit();
        Map<String, ?> pushMap = mPrefs.getAll();
        Iterator<?> it = pushMap.entrySet().iterator();
        while (it.hasNext()) {
            @SuppressWarnings("unchecked")
            Map.Entry<String, String> entry = (Map.Entry<String, String>) it
                    .next();
            if (!entry.getKey().equals("first")
                    && !entry.getKey().equals("last")) {
                String[] pushMsg = entry.getValue().split("::");
                // Field 1 must parse as an int, the device id the message is matched on.
                int devId = Integer.parseInt(pushMsg[1]);
                // 删除推送记录
                if (devId == deviceId) {

                    editor.remove(entry.getKey());
                    // commit runs for each match, so each removal is written before that message's
                    // image folder is deleted.
                    editor.commit();

                    // 删除相关记录
                    String deleteDateTime = pushMsg[4];
                    String pushId = pushMsg[5];
                    String path = mContext.getPackageName();
                    // The substring from the last dot keeps the dot, so package a.b.c gives ".c"
                    // and a folder under sdcard/.c/pushImage/.
                    path = path.substring(path.lastIndexOf("."));
                    SharedPreferences Init = mContext.getSharedPreferences(
                            "demoDevice", Context.MODE_PRIVATE);
                    String isInit = Init.getString("pushId", null);
                    String alarmTime = "";
                    alarmTime = UIUtility.getTimeByString(deleteDateTime,
                            "yyyy-MM-dd HH:mm:ss");

                    String filePath = "sdcard/" + path
                            + "/pushImage/" + isInit + "/" + pushId + "/"
                            + alarmTime + "/";
                    UIUtility.DeleteFolder(filePath);
                }
            }
        }
    }

    public synchronized void checkMsgNum() {

        int first = mPrefs.getInt("first", 0);
        int last = mPrefs.getInt("last", 0);

        SharedPreferences.Editor editor = mPrefs.edit();
        Map<String, ?> pushMap = mPrefs.getAll();

        // Trimming starts once the file holds MESSAGECOUNT entries, a count that includes the
        // first and last keys; at most one message is removed per call.
        if (pushMap.size() >= MESSAGECOUNT) {
            Log.d("C2DM", "over count");
            // skip ids whose messages are already gone
            while (!pushMap.containsKey(String.valueOf(first)) && ++first <= last) {
            }
            String deleteMsg = (String) pushMap.get(String.valueOf(first));

            // If the scan ran past last, no key matches, only the log line runs and first is not
            // saved.
            if (deleteMsg != null) {

                String[] delelePushMsg = deleteMsg
                        .split("::");

                String deleteDateTime = delelePushMsg[4];
                String pushId = delelePushMsg[5];
                String path = mContext.getPackageName();
                path = path.substring(path.lastIndexOf("."));
                SharedPreferences Init = mContext.getSharedPreferences(
                        "demoDevice", Context.MODE_PRIVATE);
                String isInit = Init.getString("pushId", null);

                String alarmTime = "";
                alarmTime = UIUtility.getTimeByString(deleteDateTime,
                        "yyyy-MM-dd HH:mm:ss");

                String filePath = "sdcard/" + path
                        + "/pushImage/" + isInit + "/" + pushId + "/"
                        + alarmTime + "/";
                UIUtility.DeleteFolder(filePath);

                editor.remove(String.valueOf(first));
                first = first + 1;
                // first is saved one past the removed key, so the next trim starts there; last is
                // not changed here.
                editor.putInt("first", first);
                editor.commit();

            } else {
                Log.d("C2DM", "delete push msg error");
            }

        }
    }

}
