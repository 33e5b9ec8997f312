/*
 * Mutable holder for a video standard value, PAL 0 or NTSC 1, which resolutionInttoSize reads and
 * overwrites in place.
 */
package com.mm.android.direct.intelbrasPad.channelConfig.param;

import java.io.Serializable;

public class VideoStandar implements Serializable{
    private static final long    serialVersionUID = 1L;
    public static final int PAL  = 0x00;
    public static final int NTSC = 0x01;
    public int videoStandar;
    public VideoStandar(int videoStandar) {
        this.videoStandar = videoStandar;
    }
}
