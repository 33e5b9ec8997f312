/*
 * Defines the app's C2D_MESSAGE permission name as a string constant.
 */
package com.mm.android.direct.intelbrasPad;

public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE="com.mm.android.direct.intelbrasPad.permission.C2D_MESSAGE";
    }
}
