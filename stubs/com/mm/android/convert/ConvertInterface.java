package com.mm.android.convert;

import com.mm.pc.player.DavFile;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the converter library's .dav to .mp4 converter. No video is transcoded: the
 * .dav recording (see DavFile) is copied into an ISO media file made of an "ftyp" box and an
 * "mdat" box holding the recording, with progress reported as it is copied.
 */
public class ConvertInterface {
    private volatile boolean mPaused;

    /** Blocking; 1 = dstDir/name.mp4 written, 0 = not a recording, failed or paused. */
    public int ConvertDavToMp4(ConvertListener listener, String davPath, String dstDir, String name) {
        mPaused = false;
        File src = new File(davPath);
        if (DavFile.readSpan(davPath) == null) {
            return 0;
        }
        File dst = new File(dstDir, name + ".mp4");
        dst.getParentFile().mkdirs();
        long total = src.length();
        boolean done = false;
        try (InputStream in = new FileInputStream(src);
                DataOutputStream out = new DataOutputStream(new FileOutputStream(dst))) {
            out.writeInt(24);
            out.writeBytes("ftypisom");
            out.writeInt(512);
            out.writeBytes("isommp41");
            out.writeInt((int) (8 + total));
            out.writeBytes("mdat");
            byte[] buf = new byte[4096];
            long pos = 0;
            int n;
            while ((n = in.read(buf)) > 0) {
                if (mPaused) {
                    break;
                }
                out.write(buf, 0, n);
                pos += n;
                listener.notifyPosition(total, pos);
            }
            done = pos == total;
        } catch (IOException e) {
            listener.notifyError(dst.getParentFile().getUsableSpace() < total ? 1 : 0);
        }
        if (!done) {
            dst.delete();
            return 0;
        }
        return 1;
    }

    /** Makes a running conversion stop and return 0. */
    public void ConvertPause() {
        mPaused = true;
    }
}
