/*
 * Holds a resolution name with its PAL and NTSC frame sizes. The fields are set only in the
 * constructor, and ResolutionTransform builds its lookup table from these objects.
 */
package com.mm.android.direct.intelbrasPad.channelConfig.param;

public class DHResolution {
    private String    name;
    private Resolution resolutionPAL;
    private Resolution resolutionNTSC;
    
    public DHResolution(String name, Resolution resolutionPAL, Resolution resolutionNTSC) {
        this.name = name;
        this.resolutionPAL = resolutionPAL;
        this.resolutionNTSC = resolutionNTSC;
    }

    public Resolution getResolutionPAL() {
        return resolutionPAL;
    }

    public Resolution getResolutionNTSC() {
        return resolutionNTSC;
    }

    public String getName() {
        return name;
    }
}
