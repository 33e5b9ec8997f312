// Stand-in for the device SDK (com.company.NetSDK): one user of a recorder (name and password as chars, one byte each).
package com.company.NetSDK;

import java.io.Serializable;

public class USER_INFO_EX implements Serializable {
    private static final long serialVersionUID = 1L;

    public char[] name = new char[16];
    public char[] passWord = new char[16];
    public int[] rights = new int[0];
}
