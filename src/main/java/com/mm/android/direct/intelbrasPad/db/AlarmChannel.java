package com.mm.android.direct.intelbrasPad.db;

import java.io.Serializable;

/**
 * One row of the "alarmchannel" table: an alarm output of a device. Serializable, because a list
 * of them travels in fragment arguments.
 */
public class AlarmChannel implements Serializable {
    /**
     * A fixed id, so lists serialized into fragment arguments read back as long as the field
     * changes stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    private int did;
    private String name;
    private int num;
    /** 1 = on. */
    private int state;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setDid(int did) {
        this.did = did;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
