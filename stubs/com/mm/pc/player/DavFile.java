package com.mm.pc.player;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The stand-in player library's own .dav recording: "DAV1", the camera name, then one record per
 * second of play time (epoch seconds, 8 bytes). No video: the player that plays it back reports
 * the recorded span.
 */
public class DavFile {
    public static final byte[] MAGIC = {'D', 'A', 'V', '1'};

    private final DataOutputStream mOut;

    /** Starts a recording at path (folders made as needed) with its first record. */
    public DavFile(String path, String cameraName, long seconds) throws IOException {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        mOut = new DataOutputStream(new FileOutputStream(file));
        mOut.write(MAGIC);
        mOut.writeUTF(cameraName);
        write(seconds);
    }

    public void write(long seconds) throws IOException {
        mOut.writeLong(seconds);
        mOut.flush();
    }

    public void close() throws IOException {
        mOut.close();
    }

    /** {first, last} play time recorded in the file, or null when it is no recording of ours. */
    public static long[] readSpan(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        long[] span = null;
        try (DataInputStream in = new DataInputStream(new FileInputStream(path))) {
            byte[] magic = new byte[MAGIC.length];
            in.readFully(magic);
            if (!java.util.Arrays.equals(magic, MAGIC)) {
                return null;
            }
            in.readUTF();
            while (true) {
                long t = in.readLong();
                span = span == null ? new long[] {t, t} : new long[] {span[0], t};
            }
        } catch (EOFException e) {
            return span;
        } catch (IOException e) {
            return null;
        }
    }
}
