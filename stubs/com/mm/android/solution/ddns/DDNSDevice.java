package com.mm.android.solution.ddns;

import java.io.Serializable;

/**
 * Stand-in for the maker's DDNS/P2P library (com.mm.android.solution.ddns): one device of a cloud
 * account or a domain name.
 */
public class DDNSDevice implements Serializable {
    private static final long serialVersionUID = 1L;
    public String devname;
    /** serial number, the P2P id */
    public String devSequence;
    public String url;
    public int port;
    public String loginUserName;
    public String loginUserPassword;
    /** 0 VV P2P, 1 relay overseas, 2 relay China */
    public int p2pType;
}
