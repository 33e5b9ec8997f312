package com.mm.params;

/**
 * Stand-in for the maker's parameter bean (com.mm.params): the video standard of a device,
 * 0 PAL or 1 NTSC. It is the app's own channelConfig VideoStandar with the no-arg form the buss code uses.
 */
public class VideoStandar extends com.mm.android.direct.intelbrasPad.channelConfig.param.VideoStandar {
    private static final long serialVersionUID = 1L;

    public VideoStandar() {
        super(PAL);
    }

    public void setVideoStandar(int videoStandar) {
        this.videoStandar = videoStandar;
    }
}
