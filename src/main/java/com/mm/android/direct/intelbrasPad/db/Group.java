/*
 * Holds one channel group as read from or written to the groups table: its id, its name, and a map
 * from channel id to display name. The column-name constants are what GroupManager uses to build
 * its SQL and read its cursors.
 */
package com.mm.android.direct.intelbrasPad.db;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Group {
    public static final String TAB_NAME = "groups";

    public static final String COL_ID = "id";

    public static final String COL_NAME = "name";

    public static final String COL_CHANNELMAP = "channelMap";

    private int gtoupId;

    private String groupName;

    /**
     * LinkedHashMap keeps channels in insertion order, so getChannelIds and the comma list
     * GroupManager saves both follow the order the channels were put.
     */
    private Map<Integer, String> channelMap = new LinkedHashMap<Integer, String>();

    public int getGroupId() {
        return gtoupId;
    }

    public void setGroupId(int gtoupId) {
        this.gtoupId = gtoupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public Map<Integer, String> getChannelMap() {
        return channelMap;
    }

    public List<Integer> getChannelIds() {
        List<Integer> ids = new ArrayList<Integer>();
        Iterator<Map.Entry<Integer, String>> iter = channelMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<Integer, String> entry = iter.next();
            ids.add(entry.getKey());
        }
        return ids;
    }
}
