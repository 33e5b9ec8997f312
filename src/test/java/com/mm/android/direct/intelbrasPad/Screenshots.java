/*
 * Saves an activity's current screen as a PNG under target, for the launch run to write
 * target/launch.png.
 */
package com.mm.android.direct.intelbrasPad;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

final class Screenshots {
    private Screenshots() {}

    /** Draws the activity's decor view into a Bitmap (software Canvas) and writes it as PNG. */
    static File save(Activity activity, String fileName) throws IOException {
        View root = activity.getWindow().getDecorView();
        // The size comes from the decor view's current layout, so the view must already be laid
        // out. A width or height of zero makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the parent folder is created if it is
        // missing.
        File out = new File("target", fileName);
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        return out;
    }
}
