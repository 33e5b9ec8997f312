package com.mm.pc.camera;

/**
 * Stand-in for the player library's platform playback camera; the app only tests for it with
 * instanceof and never creates one.
 */
public class DSSPlaybackCamera extends Camera {
}
