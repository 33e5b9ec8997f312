/*
 * Deep-copies a Serializable object by writing it to an in-memory byte stream and reading it back,
 * so every object it reaches must also be serializable.
 */
package com.mm.android.direct.intelbrasPad.utility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class CloneUtils {

    /**
     * A deep copy through serialization.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Serializable> T clone(T obj) {
        try {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bout);
            out.writeObject(obj);
            out.close();
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bout.toByteArray()));
            return (T) in.readObject();
        } catch (Exception e) {
            // Any failure, such as a field that cannot be serialized or a class that cannot be
            // found on read, is rethrown unchecked, so callers need no try block.
            throw new RuntimeException(e);
        }
    }
}
