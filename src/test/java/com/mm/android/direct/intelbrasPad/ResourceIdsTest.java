/*
 * Reads the hand-written R.java as text and, for each nested class other than styleable, pulls out
 * each int field and its value with regular expressions. Each value is compared against the same
 * field of the generated R class, found by reflection. Classes or fields missing from the
 * generated R are skipped, and the test fails if nothing at all was compared.
 */
package com.mm.android.direct.intelbrasPad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;

/** The R that aapt generates keeps, for every resource that exists, the id the hand-written R.java gives it. */
public class ResourceIdsTest {

    @Test
    public void generatedRKeepsTheFixedIds() throws Exception {
        String src = new String(Files.readAllBytes(
                Paths.get("src/main/java/com/mm/android/direct/intelbrasPad/R.java")), StandardCharsets.UTF_8);
        // Group 1 is the class name. Group 2 is its body, matched lazily up to the first line that
        // holds only a closing brace.
        Matcher type = Pattern.compile("static\\s+final\\s+class\\s+(\\w+)\\s*\\{(.*?)\\n\\s*\\}", Pattern.DOTALL).matcher(src);
        int checked = 0;
        while (type.find()) {
            if (type.group(1).equals("styleable")) {
                continue;
            }
            Class<?> generated;
            try {
                generated = Class.forName(R.class.getName() + "$" + type.group(1));
            } catch (ClassNotFoundException none) {
                continue;
            }
            // A value may be written in hex, such as 0x7f020000, or in decimal.
            Matcher field = Pattern.compile("int\\s+(\\w+)\\s*=\\s*(0[xX][0-9a-fA-F]+|\\d+)\\s*;").matcher(type.group(2));
            while (field.find()) {
                int id;
                try {
                    id = generated.getField(field.group(1)).getInt(null);
                } catch (NoSuchFieldException notYetThere) {
                    continue;
                }
                // Long.decode accepts the 0x prefix. Decoding to long and then narrowing lets a
                // hex value with its top bit set, such as 0x80000000, compare as the negative int
                // the generated R holds.
                assertEquals(type.group(1) + "." + field.group(1), (int) Long.decode(field.group(2)).longValue(), id);
                checked++;
            }
        }
        assertTrue("no resource of R.java exists", checked > 0);
    }
}
