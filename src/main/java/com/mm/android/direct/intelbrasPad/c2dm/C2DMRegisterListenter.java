/*
 * A callback that receives a C2DM registration id.
 */
package com.mm.android.direct.intelbrasPad.c2dm;

public interface C2DMRegisterListenter {
	public void getRegisiterId(String id);
}
