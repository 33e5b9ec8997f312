/*
 * Builds the request that deletes a push-notification registration from a device's configuration,
 * serialized as UTF-8 JSON bytes.
 */
package com.mm.android.direct.intelbrasPad.push;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushDelRequest {
	// register id
	public String m_strRegisterId;
	
	// constructor
	public PushDelRequest() {
	}
	
	public PushDelRequest(String a_strRegisterId) {
		this.m_strRegisterId = a_strRegisterId;
	}
	
	/**
	 * Produces
	 * {"method":"configManager.deleteConfig","params":{"name":"MobilePushNotification.<id>","options":[]}};
	 * returns null if JSON building or encoding fails, and a null id becomes the text "null" in
	 * the name.
	 */
	public byte[] Serialize() {
		JSONObject m_json = new JSONObject();
		try {
			JSONObject m_optionJson = new JSONObject();
			m_optionJson.put("name", "MobilePushNotification." + m_strRegisterId);
			
			JSONArray m_optionsJson = new JSONArray();
			m_optionJson.put("options", m_optionsJson);
			
			m_json.put("method", "configManager.deleteConfig");
			m_json.put("params", m_optionJson);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		
		byte[] strJson;
		try {
			strJson = m_json.toString().getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			strJson = null;
		}
		
		return strJson;
	}
}
