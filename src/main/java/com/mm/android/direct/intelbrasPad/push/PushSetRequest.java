/*
 * Builds a configManager.setConfig request that writes a MobilePushNotification table entry keyed
 * by the register id, and encodes it as UTF-8 bytes. Callers fill the public fields, directly or
 * through the five-argument constructor, and then call Serialize. The entry carries the server
 * addresses and ports, the user credentials, device name and id, and one Subscribes element for
 * each entry of m_pushList.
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

public class PushSetRequest
{
    public PushSetRequest()
    {
        
    }
    
    /**
     * Sets only the register id, validity, user, password and subscription map; server addresses,
     * ports, device name and device id must be assigned separately.
     */
    public PushSetRequest(String regsiterId, long time, String mail, String password, HashMap<String, ArrayList<Integer>> pushList)
    {
        m_registerId   = regsiterId;
        m_periodOfValidity = time;
        m_email = mail;
        m_passWord = password;
        m_pushList = pushList;
    }

    /**
     * Maps an alarm type code to channel indexes; each entry becomes one {"Code", "Indexs"}
     * object.
     */
    public HashMap<String, ArrayList<Integer>> m_pushList = new HashMap<String, ArrayList<Integer>>();

    /**
     * Returns null if building the JSON fails. org.json drops keys whose value is null, so unset
     * string fields are left out of the output.
     */
    public byte[]   Serialize()
    {
    	JSONObject PushNotification;
        try
        {
    	    JSONObject reg = new JSONObject();
    	    reg.put("ServerType", "Android");
    	    reg.put("PeriodOfValidity", m_periodOfValidity);
    	    reg.put("AuthServerAddr", m_strAuthServerAddr);
    	    reg.put("AuthServerPort", m_nAuthServerPort);
    	    reg.put("PushServerAddr", m_strPushServerAddr);
    	    reg.put("PushServerPort", m_nPushServerPort);
    	    JSONObject pushServerAddrMain = new JSONObject();
    	    pushServerAddrMain.put("Address", m_strPushServerAddrMain);
    	    pushServerAddrMain.put("Port", m_nPushServerPortMain);
    	    reg.put("PushServerMain", pushServerAddrMain);
    	    reg.put("User", m_email);
    	    reg.put("Password", m_passWord);
    	    reg.put("Certificate", "");
    	    reg.put("SecretKey", "");
    	    reg.put("DevName", m_strDevName);
    	    reg.put("DevID", m_strDevID);
    	    
            JSONArray subScribes = new JSONArray();
            Iterator<Map.Entry<String, ArrayList<Integer>>> it = m_pushList.entrySet().iterator();
            while (it.hasNext()){
            	Map.Entry<String, ArrayList<Integer>> entry = it.next();
            	JSONObject pushType = new JSONObject();
            	pushType.put("Code", entry.getKey());
            	// A null list puts null, which org.json treats as removing the key, so that
            	// subscription carries only its Code.
            	if (entry.getValue() == null){
            		pushType.put("Indexs", null);
            	}else{
            		JSONArray channels = new JSONArray(entry.getValue());
            		pushType.put("Indexs", channels);
            	}
            	subScribes.put(pushType);
			}
            reg.put("Subscribes", subScribes);
    	    
            JSONObject table = new JSONObject();
            // The register id is the single key of the table object.
            table.put(m_registerId, reg);
            
    	    JSONObject params = new JSONObject();
    	    params.put("table", table);
    	    params.put("name", "MobilePushNotification");
    	    params.put("channel", -1);
    	    
    	    PushNotification = new JSONObject();
    	    PushNotification.put("method", "configManager.setConfig");
    	    PushNotification.put("params", params);
    	    
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            return null;
        }
        
        // Stays null if UTF-8 encoding is unsupported, and the method then returns null.
        byte[] data = null;
        try {
            String strPush = PushNotification.toString();
            data = strPush.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
             e.printStackTrace();
        }

		return data;
    }
    public String   m_email;
    
    public String   m_passWord;

    public String   m_strDevName;
    
    public String   m_strDevID;  //设备唯一ID
    
    public String   m_registerId;
    
    public String   m_strPushServerAddr;
    public int	   m_nPushServerPort;
    /**
     * The main push server is sent as a nested Address/Port object, while the other two servers
     * are sent as flat fields.
     */
    public String   m_strPushServerAddrMain;
    public int	   m_nPushServerPortMain;
    public String   m_strAuthServerAddr;
    public int	   m_nAuthServerPort;
    public long     m_periodOfValidity; //订阅的有效时间
}
