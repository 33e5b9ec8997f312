package com.mm.android.direct.intelbrasPad.utility;

import android.os.Environment;
import android.os.StatFs;

public class SDCardUtil {

    public static boolean isSDCardUseable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * True while the card has room: more than 30 MB free, as UIUtility.checkSDCard.
     */
    public static boolean checkSDCard() {
        // 30 * 1024 * 1024 = 31,457,280 bytes, well inside int range.
        return getSDCardRemainSize() > 30 * 1024 * 1024;
    }

    /**
     * Free bytes on the external storage.
     */
    public static long getSDCardRemainSize() {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Both factors are long, so large cards do not overflow int.
        return statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
    }
}
