package com.mm.pc.player;

import com.mm.pc.camera.DirectPlaybackCamera;
import com.mm.uc.CellWindow;

import java.util.Map;

/**
 * Stand-in for the player library's player of a recorder channel's records
 * (a DirectPlaybackCamera): plays from the camera's begin time and finishes at its end time.
 */
public class DirectPlayBackPlayer extends Player {
    public DirectPlayBackPlayer(DirectPlaybackCamera camera, int index, Map<Object, Object> flags, CellWindow cell) {
        super(camera, index, flags, cell);
    }
}
