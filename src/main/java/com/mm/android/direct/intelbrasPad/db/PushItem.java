package com.mm.android.direct.intelbrasPad.db;

/**
 * One row of the "pushs" table, as PushManager reads and writes it; Push holds the columns.
 */
public class PushItem extends Push {

    /**
     * Empty row for the setters to fill when read.
     */
    public PushItem() {
    }

    public PushItem(int channelId, int deviceId, String uid, String type, int pushType, long period) {
        super(channelId, deviceId, uid, type, pushType, period);
    }

    /**
     * Lists every column for logs; the id and the columns come from Push.
     */
    @Override
    public String toString() {
        return "PushItem[id=" + getId() + ", channelId=" + getChannelId() + ", deviceId=" + getDeviceId()
                + ", uid=" + getUid() + ", type=" + getType() + ", pushType=" + getPushType()
                + ", period=" + getPeriod() + "]";
    }
}
