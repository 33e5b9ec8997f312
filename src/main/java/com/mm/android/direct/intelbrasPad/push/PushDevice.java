/*
 * Holds the push settings shown for one device: its id and name, whether a prompt is shown and its
 * text, and whether the device is pushed. It is a plain data holder with getters and setters and
 * no logic of its own.
 */
package com.mm.android.direct.intelbrasPad.push;

public class PushDevice
{
    private int deviceId;
    
    private String name;
    
    private boolean isShowPromt;
    
    private String promt;
    
    private boolean isPushed;
    
    public PushDevice()
    {
        super();
    }
    
    /**
     * Leaves promt null and isPushed false; no constructor sets isPushed, so it only changes
     * through setPushed.
     */
    public PushDevice(int deviceId, String name, boolean isShowPromt)
    {
        super();
        this.deviceId = deviceId;
        this.name = name;
        this.isShowPromt = isShowPromt;
    }
    
    /**
     * The only constructor that sets promt; otherwise it stays null until setPromt is called.
     */
    public PushDevice(int deviceId, String name, boolean isShowPromt,
            String prom)
    {
        super();
        this.deviceId = deviceId;
        this.name = name;
        this.isShowPromt = isShowPromt;
        this.promt = prom;
    }
    
    public int getDeviceId()
    {
        return deviceId;
    }
    
    public void setDeviceId(int deviceId)
    {
        this.deviceId = deviceId;
    }
    
    public String getName()
    {
        return name;
    }
    
    public void setName(String name)
    {
        this.name = name;
    }
    
    public boolean isShowPromt()
    {
        return isShowPromt;
    }
    
    public void setShowPromt(boolean isShowPromt)
    {
        this.isShowPromt = isShowPromt;
    }
    
    public String getPromt()
    {
        return promt;
    }
    
    public void setPromt(String promt)
    {
        this.promt = promt;
    }
    
    public boolean isPushed()
    {
        return isPushed;
    }
    
    public void setPushed(boolean isPushed)
    {
        this.isPushed = isPushed;
    }
    
    
}
