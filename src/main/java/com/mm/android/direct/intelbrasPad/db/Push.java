/*
 * Holds one push subscription row of the pushs table: the channel and device it concerns, a uid, a
 * type string, a numeric push type and a period. The column constants name the pushs columns that
 * PushManager reads and writes.
 */
package com.mm.android.direct.intelbrasPad.db;

public class Push {
    public static final String TAB_NAME = "pushs";

    public static final String COL_ID = "id";

    public static final String COL_CHANNEL_ID = "channelId";

    public static final String COL_DEVICE_ID = "deviceId";

    public static final String COL_UID = "uid";

    public static final String COL_TYPE = "type";

    public static final String COL_PUSH_TYPE = "pushtype";

    public static final String COL_PERIOD = "period";

    /**
     * Row key from the id column; PushManager's insert leaves this column out of its column list.
     */
    private int id;

    private int channelId;

    private int deviceId;

    private String uid;

    private String type;

    /**
     * pushType is an int while type is text; the PushManager lookups filter on type, not on
     * pushType.
     */
    private int pushType;

    /**
     * PushManager deletes rows whose period compares below a given value, so this field decides
     * when a row is removed.
     */
    private long period;

    public Push() {
    }

    /**
     * Leaves id at 0; the last parameter becomes period.
     */
    public Push(int channelId, int deviceId, String uid, String type, int pushType,
                long pregreatTime) {
        super();
        this.channelId = channelId;
        this.deviceId = deviceId;
        this.uid = uid;
        this.type = type;
        this.pushType = pushType;
        this.period = pregreatTime;
    }

    /**
     * Also sets id; as in the shorter constructor, the last parameter becomes period.
     */
    public Push(int id, int channelId, int deviceId, String uid, String type, int pushType,
                long pregreatTime) {
        super();
        this.id = id;
        this.channelId = channelId;
        this.deviceId = deviceId;
        this.uid = uid;
        this.type = type;
        this.pushType = pushType;
        this.period = pregreatTime;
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getPushType() {
        return pushType;
    }

    public void setPushType(int pushType) {
        this.pushType = pushType;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public long getPeriod() {
        return period;
    }

    public void setPeriod(long period) {
        this.period = period;
    }

}
