/*
 * Immutable pixel size whose equals(int, int) tells whether both sides match the given width and
 * height.
 */
package com.mm.android.direct.intelbrasPad.channelConfig.param;

/**
 * A picture size in pixels.
 */
public class Resolution {
    private final int width;
    private final int height;

    public Resolution(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * This overloads rather than overrides Object.equals, so equals(Object) and hash collections
     * still compare by identity.
     */
    public boolean equals(int width, int height) {
        return this.width == width && this.height == height;
    }
}
