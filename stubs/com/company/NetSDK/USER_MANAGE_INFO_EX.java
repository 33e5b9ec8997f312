// Stand-in for the device SDK (com.company.NetSDK): a recorder's users.
package com.company.NetSDK;

import java.io.Serializable;

public class USER_MANAGE_INFO_EX implements Serializable {
    private static final long serialVersionUID = 1L;

    public USER_INFO_EX[] userList = new USER_INFO_EX[0];
}
