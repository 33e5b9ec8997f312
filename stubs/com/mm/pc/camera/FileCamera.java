package com.mm.pc.camera;

import java.io.File;

/**
 * Stand-in for the player library's camera that plays a local .dav recording.
 */
public class FileCamera extends Camera {
    private String mFilePath;

    public void setFilePath(String filePath) {
        mFilePath = filePath;
    }

    /** The player opens this file. */
    public String getFilePath() {
        return mFilePath;
    }

    @Override
    public String toString() {
        return mFilePath == null ? "" : new File(mFilePath).getName();
    }
}
