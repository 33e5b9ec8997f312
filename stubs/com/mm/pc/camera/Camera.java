package com.mm.pc.camera;

/**
 * Stand-in for the player library's camera descriptor: the base of every source a
 * PlayerComponent window can play. toString() is the name the window draws in its cell.
 */
public abstract class Camera {
}
