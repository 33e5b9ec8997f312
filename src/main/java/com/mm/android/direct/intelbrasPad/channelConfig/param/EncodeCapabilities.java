/*
 * Groups encoding capability options for a main stream and an extra stream, with three slots each.
 * Every slot is filled with a fresh EncodeCapOption, so no slot starts out null.
 */
package com.mm.android.direct.intelbrasPad.channelConfig.param;

import com.mm.params.EncodeCapOption;

import java.io.Serializable;

public class EncodeCapabilities implements Serializable{
    private static final long    serialVersionUID = 1L;
    public EncodeCapOption[] mainFormat, extraFormat;
    
    public EncodeCapabilities() {
        mainFormat = new EncodeCapOption[3];
        extraFormat = new EncodeCapOption[3];
        for(int i =0;i<3;i++){
            mainFormat[i] = new EncodeCapOption();
            extraFormat[i] = new EncodeCapOption();
        }
    }
}
