/*
 * Holds the OEM and server settings in one lazily created singleton. The config parser pushes
 * values in through the setters, and the rest of the app reads them through the getters. Only two
 * setters convert anything: the simulate-push flag is parsed to a boolean and the port is unboxed
 * to an int. The other Is* flags stay as text, so readers compare strings such as "true".
 */
package com.mm.android.direct.intelbrasPad.config;

import com.mm.android.direct.intelbrasPad.db.Device;
import com.mm.android.direct.intelbrasPad.db.FavoriteView;

import java.util.ArrayList;
import java.util.List;

/**
 * The OEM settings, filled from R.raw.config by UIUtility.parseConfigXml. Values the callers
 * compare or iterate without a null check start with a default.
 */
public class OEMConfig {
    /**
     * Created on the first instance() call and kept for the life of the process.
     */
    private static OEMConfig mOEMConfig;

    /**
     * Starts empty rather than null, so callers can iterate before the parser runs; the setter
     * keeps the caller's list object itself.
     */
    private List<Device> demoDevices = new ArrayList<Device>();
    /**
     * Null until the parser sets a group.
     */
    private FavoriteView defaultGroup;
    private String oemString;
    private String isSkipCheckPirate;
    private String sender_ID;
    private String apiKey;
    /**
     * Defaults to "" so a caller that reads it before parsing gets no null.
     */
    private String identifier = "";
    /**
     * Flag defaults as text: identifier off, quick on, OS version off, until the config says
     * otherwise.
     */
    private String isIdentifier = "false";
    private String isNeedQuick = "true";
    private String isOSVersion = "false";
    private boolean isNeedSimulatePush;
    private String p2pChina;
    private String p2pOverseas;
    /**
     * Port kept when the config supplies none.
     */
    private int p2pSVRPort = 8800;
    private String p2pSVRKey;
    private String dhStr;
    private String dhWebServer;
    private String overseasWebServer;
    private String dhUrl;

    /**
     * synchronized so concurrent first calls create a single instance.
     */
    public static synchronized OEMConfig instance() {
        if (mOEMConfig == null) {
            mOEMConfig = new OEMConfig();
        }
        return mOEMConfig;
    }

    public List<Device> getDemoDevices() {
        return demoDevices;
    }

    public void setDemoDevices(List<Device> demoDevices) {
        this.demoDevices = demoDevices;
    }

    public FavoriteView getDefaultGroup() {
        return defaultGroup;
    }

    public void setDefaultGroup(FavoriteView defaultGroup) {
        this.defaultGroup = defaultGroup;
    }

    public void setOemString(String oemString) {
        this.oemString = oemString;
    }

    public void setIsSkipCheckPirate(String isSkipCheckPirate) {
        this.isSkipCheckPirate = isSkipCheckPirate;
    }

    public String getSender_ID() {
        return sender_ID;
    }

    public void setSender_ID(String sender_ID) {
        this.sender_ID = sender_ID;
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getIsIdentifier() {
        return isIdentifier;
    }

    public void setIsIdentifier(String isIdentifier) {
        this.isIdentifier = isIdentifier;
    }

    public String getIsNeedQuick() {
        return isNeedQuick;
    }

    public void setIsNeedQuick(String isNeedQuick) {
        this.isNeedQuick = isNeedQuick;
    }

    public String getIsOSVersion() {
        return isOSVersion;
    }

    public void setIsOSVersion(String isOSVersion) {
        this.isOSVersion = isOSVersion;
    }

    public boolean getIsNeedSimulatePush() {
        return isNeedSimulatePush;
    }

    public void setIsNeedSimulatePush(String isNeedSimulatePush) {
        // Boolean.parseBoolean gives true only for "true" in any letter case; null or any other
        // text gives false.
        this.isNeedSimulatePush = Boolean.parseBoolean(isNeedSimulatePush);
    }

    public String getP2PChina() {
        return p2pChina;
    }

    public void setP2PChina(String p2pChina) {
        this.p2pChina = p2pChina;
    }

    public String getP2POverseas() {
        return p2pOverseas;
    }

    public void setP2POverseas(String p2pOverseas) {
        this.p2pOverseas = p2pOverseas;
    }

    public int getP2PSVRPort() {
        return p2pSVRPort;
    }

    public void setP2PSVRPort(Integer p2pSVRPort) {
        // The Integer is unboxed into the int field, so a null argument throws
        // NullPointerException.
        this.p2pSVRPort = p2pSVRPort;
    }

    public String getP2PSVRKey() {
        return p2pSVRKey;
    }

    public void setP2PSVRKey(String p2pSVRKey) {
        this.p2pSVRKey = p2pSVRKey;
    }

    public String getDHStr() {
        return dhStr;
    }

    public void setDHStr(String dhStr) {
        this.dhStr = dhStr;
    }

    public String getDHWebServer() {
        return dhWebServer;
    }

    public void setDHWebServer(String dhWebServer) {
        this.dhWebServer = dhWebServer;
    }

    public String getOverseasWebServer() {
        return overseasWebServer;
    }

    public void setOverseasWebServer(String overseasWebServer) {
        this.overseasWebServer = overseasWebServer;
    }

    public String getDHUrl() {
        return dhUrl;
    }

    public void setDHUrl(String dhUrl) {
        this.dhUrl = dhUrl;
    }
}
