/*
 * A plain serializable record of one stored device. Connection data (ip, port, port range, user,
 * password) is held as text. previewType and playbackType hold spinner indices, and they become
 * SDK stream values only when read through the two InSDK methods, which hand them to
 * StreamTypeUtils. Fields with defaults keep them until a setter runs, so the public no-argument
 * constructor gives a device ready to store.
 */
package com.mm.android.direct.intelbrasPad.db;

import com.mm.android.direct.intelbrasPad.utility.StreamTypeUtils;

import java.io.Serializable;

/**
 * One row of the "devices" table. The defaults match the column defaults, so a device built in
 * code (a demo device, for example) is stored as the table would store it.
 */
public class Device implements Serializable {
    /**
     * A fixed serialVersionUID lets saved or passed instances still read back after compatible
     * changes to the class.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    private String ip;
    /**
     * The port is kept as a String like the port range, and the class does not check that it is
     * numeric.
     */
    private String port;
    /**
     * The default port range used when none is set.
     */
    private String minPort = "1024";
    private String maxPort = "2000";
    private String userName;
    private String passWord;
    private String deviceName;
    private int channelCount;
    private String uid;
    /**
     * Default device type until a setter runs.
     */
    private int deviceType = 3;
    private boolean supportPreview;
    /** Spinner index: 0 main, 1 extra, 2 auto. */
    private int previewType = 1;
    /** Spinner index: 0 main, 1 extra. */
    private int playbackType = 1;

    /**
     * Needed so rows and demo devices can be built empty and filled through the setters with the
     * defaults above.
     */
    public Device() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getMinPort() {
        return minPort;
    }

    public void setMinPort(String minPort) {
        this.minPort = minPort;
    }

    public String getMaxPort() {
        return maxPort;
    }

    public void setMaxPort(String maxPort) {
        this.maxPort = maxPort;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getChannelCount() {
        return channelCount;
    }

    public void setChannelCount(int channelCount) {
        this.channelCount = channelCount;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public boolean isSupportPreview() {
        return supportPreview;
    }

    public void setSupportPreview(boolean supportPreview) {
        this.supportPreview = supportPreview;
    }

    public int getPreviewType() {
        return previewType;
    }

    public void setPreviewType(int previewType) {
        this.previewType = previewType;
    }

    public int getPlaybackType() {
        return playbackType;
    }

    public void setPlaybackType(int playbackType) {
        this.playbackType = playbackType;
    }

    /** The SDK stream of previewType: 2 main, 3 extra, -1 chosen by the network. */
    public int getPreviewTypeInSDK() {
        return StreamTypeUtils.getRealPlayType(previewType);
    }

    /** The SDK stream of playbackType: 1 main, 2 extra. */
    public int getPlaybackTypeInSDK() {
        return StreamTypeUtils.getPlaybackType(playbackType);
    }
}
