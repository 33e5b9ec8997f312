/*
 * Builds a configManager.setConfig request that registers this Android client for push
 * notifications and encodes it as UTF-8 JSON bytes. Callers fill the public fields, or use the
 * constructor for registration id, validity, credentials and subscriptions, then call Serialize.
 * Unset strings are dropped from the JSON and unset ports go out as zero.
 */
package com.mm.android.direct.intelbrasPad.push;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushSetRequestCfg {
    public String   m_strNoAnsweredNumbers;//号码
    public long   m_periodOfValidity;//有效期时间戳
    public String m_registerId;
    public String m_strPushServerAddr;
    public String m_email;
    public String   m_strPushServerAddrMain;
    public int m_nPushServerPort;
    public int m_nPushServerPortMain;
    public int m_nAuthServerPort;
    public String   m_strAuthServerAddr;
    public String m_passWord;
    public String m_strDevName;
    public String m_strDevID;
    public String m_strAPPID;
    /**
     * Becomes the only key of the table object, so it names the config entry being written.
     */
    public String m_configNmae;
    /**
     * Maps each event code to its subscribed channel indexes; a null list still subscribes the
     * code. Starts empty so Serialize works after the no-argument constructor.
     */
    public HashMap<String,ArrayList<Integer> > m_pushList = new HashMap<String, ArrayList<Integer>>();

    public PushSetRequestCfg()
    {

    }

    /**
     * The map is kept by reference, so later changes to the caller's map show up in Serialize; it
     * must not be null, because Serialize iterates it.
     */
    public PushSetRequestCfg(String regsiterId,long time,String email,String password,HashMap<String,ArrayList<Integer> > pushList)
    {
        m_registerId = regsiterId;
        m_periodOfValidity = time;
        m_email = email;
        m_passWord = password;
        m_pushList = pushList;
    }

    /**
     * Returns null if building the JSON or encoding it fails, so callers must check for null
     * before sending.
     */
    public byte[] Serialize()
    {
        JSONObject PushNotification;
        try {
            JSONObject reg = new JSONObject();
            reg.put("ServerType","Android");
            reg.put("PeriodOfValidity",m_periodOfValidity);
            reg.put("AuthServerAddr",m_strAuthServerAddr);
            reg.put("AuthServerPort",m_nAuthServerPort);
            reg.put("PushServerAddr",m_strPushServerAddr);
            reg.put("PushServerPort",m_nPushServerPort);


            JSONObject pushServerAddrMain = new JSONObject();
            pushServerAddrMain.put("Address",m_strPushServerAddrMain);
            pushServerAddrMain.put("Port",m_nPushServerPortMain);
            reg.put("PushServerMain", pushServerAddrMain);

            reg.put("User",m_email);
            reg.put("Password",m_passWord);
            reg.put("Certificate","");
            reg.put("SecretKey","");
            reg.put("DevName",m_strDevName);
            reg.put("DevID",m_strDevID);
            reg.put("RegisterID",m_registerId);
            reg.put("AppID",m_strAPPID);
            JSONArray subScribes = new JSONArray();
            // HashMap iteration order is not fixed, so the order of Subscribes entries can differ
            // between runs.
            Iterator<Map.Entry<String, ArrayList<Integer>>> it = m_pushList.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, ArrayList<Integer>> entry = it.next();
                JSONObject pushType = new JSONObject();
                pushType.put("Code",entry.getKey());
                if(entry.getValue() == null)
                {
                    // org.json's put with a null value removes the key, so this entry ends up with
                    // only Code.
                    pushType.put("Indexs",null);
                }
                else
                {
                    JSONArray channels = new JSONArray(entry.getValue());
                    pushType.put("Indexs",channels);
                }
                subScribes.put(pushType);
            }
            //电话通知
            JSONObject callNoAnswered = new JSONObject();
            JSONObject callNumber = new JSONObject();
            callNumber.put("Number",m_strNoAnsweredNumbers);
            callNoAnswered.put("callNoAnswered",callNumber);
            subScribes.put(callNoAnswered);

            reg.put("Subscribes",subScribes);

            JSONObject table = new JSONObject();
            table.put(m_configNmae,reg);


            JSONObject params = new JSONObject();
            params.put("table",table);
            params.put("name","MobilePushNotificationCfg");
            params.put("channel",-1);

            PushNotification = new JSONObject();
            PushNotification.put("method","configManager.setConfig");
            PushNotification.put("params",params);
        }catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        // Only reached after the try block has assigned PushNotification, because the catch
        // returns.
        String strPush = PushNotification.toString();
        byte[] data;
        try {
            data = strPush.getBytes("utf-8");
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
            data = null;
        }
        return data;
    }
}
