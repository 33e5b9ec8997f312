package com.mm.pc.camera;

/**
 * Stand-in for the player library's live-stream camera of a recorder channel.
 */
public class DirectRealTimeCamera extends DirectCamera {
}
