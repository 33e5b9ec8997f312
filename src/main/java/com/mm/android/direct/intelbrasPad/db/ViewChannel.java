/*
 * Holds one row of the viewchannel table as plain ints. Its constants are the table and column
 * names that ViewChannelManager builds its SQL from and reads cursor columns by.
 */
package com.mm.android.direct.intelbrasPad.db;

public class ViewChannel {
    public static final String TAB_NAME = "viewchannel";

    public static final String COL_ID = "id";
    public static final String COL_CHANNEL_ID = "channelId";
    public static final String COL_DEVICE_ID = "deviceId";
    public static final String COL_WINDOW_NUM = "windownum";
    public static final String COL_STREAM = "stream";
    public static final String COL_VIEW_ID = "viewId";
    /**
     * Row key; the five-argument constructor leaves it at 0, and the insert methods never bind it,
     * so it only holds a real value on objects read back through getChannelsByViewId.
     */
    private int id;
    private int channelId;
    private int deviceId;
    private int windowNum;
    private int stream;
    private int viewId;
    
    /**
     * Used by getChannelsByViewId, which then fills every field through the setters.
     */
    public ViewChannel() {
        
    }
    
    /**
     * Sets everything except id, which stays 0.
     */
    public ViewChannel(int channelId, int deviceId, int windowNum, int stream, int viewId){
        this.channelId = channelId;
        this.deviceId = deviceId;
        this.windowNum = windowNum;
        this.stream = stream;
        this.viewId = viewId;
    }
    
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public int getWindowNum() {
        return windowNum;
    }

    public void setWindowNum(int windowNum) {
        this.windowNum = windowNum;
    }

    public int getStream() {
        return stream;
    }

    public void setStream(int stream) {
        this.stream = stream;
    }

    public int getViewId() {
        return viewId;
    }

    public void setViewId(int viewId) {
        this.viewId = viewId;
    }
    
    
}
