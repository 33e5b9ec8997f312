/*
 * Converts between resolution names, table indexes and pixel sizes using one fixed table of named
 * PAL/NTSC size pairs. A table index serves as the resolution code: it lines up with RSNAME in
 * LocalConfigCapUtil and with codes 0 to 29 from resolutionInttoSize. Lookups by name or by index
 * choose the PAL or NTSC size by a standard value of 0 or 1. Lookups by size check both sizes and
 * fall back to index 0.
 */
package com.mm.android.direct.intelbrasPad.channelConfig.param;

/**
 * 分辨率转换类。
 */
public class ResolutionTransform {
    /**
     * Only D1, HD1, 2CIF, CIF, QCIF and 960H have different PAL and NTSC sizes. Reordering the
     * entries would change the codes callers get back, since positions are used as codes.
     */
    private static DHResolution[] allDHResolution = new DHResolution[] {
            new DHResolution("D1",          new Resolution(704, 576),   new Resolution(704, 480)),
            new DHResolution("HD1",         new Resolution(352, 576),   new Resolution(352, 480)),
            new DHResolution("2CIF",        new Resolution(704, 288),   new Resolution(704, 240)),
            new DHResolution("CIF",         new Resolution(352, 288),   new Resolution(352, 240)),
            new DHResolution("QCIF",        new Resolution(176, 144),   new Resolution(176, 120)),
            new DHResolution("VGA",         new Resolution(640, 480),   new Resolution(640, 480)),
            new DHResolution("QVGA",        new Resolution(320, 240),   new Resolution(320, 240)),
            new DHResolution("SVCD",        new Resolution(480, 480),   new Resolution(480, 480)),
            new DHResolution("QQVGA",       new Resolution(160, 128),   new Resolution(160, 128)),
            new DHResolution("SVGA",        new Resolution(800, 592),   new Resolution(800, 592)),
            new DHResolution("XVGA",        new Resolution(1024, 768),  new Resolution(1024, 768)),
            new DHResolution("WXGA",        new Resolution(1280, 800),  new Resolution(1280, 800)),
            new DHResolution("SXGA",        new Resolution(1280, 1024),  new Resolution(1280, 1024)),
            new DHResolution("WSXGA",       new Resolution(1600, 1024), new Resolution(1600, 1024)),
            new DHResolution("UXGA",        new Resolution(1600, 1200), new Resolution(1600, 1200)),
            new DHResolution("WUXGA",       new Resolution(1920, 1200), new Resolution(1920, 1200)),
            new DHResolution("LFT",         new Resolution(240, 192),   new Resolution(240, 192)),
            new DHResolution("720P",        new Resolution(1280, 720),  new Resolution(1280, 720)),
            new DHResolution("1080P",       new Resolution(1920, 1080), new Resolution(1920, 1080)),
            new DHResolution("1_3M",        new Resolution(1280, 960),  new Resolution(1280, 960)),
            new DHResolution("2M",          new Resolution(1872, 1408), new Resolution(1872, 1408)),
            new DHResolution("5M",          new Resolution(3744, 1408), new Resolution(3744, 1408)),
            new DHResolution("3M",          new Resolution(2048, 1536), new Resolution(2048, 1536)),
            new DHResolution("5_0M", new Resolution(2432, 2050), new Resolution(2432, 2050)),
            new DHResolution("1_2M", new Resolution(1216, 1024), new Resolution(1216, 1024)),
            new DHResolution("1408*1024", new Resolution(1408, 1024), new Resolution(1408, 1024)),
            new DHResolution("8M", new Resolution(3296, 2472), new Resolution(3296, 2472)),
            new DHResolution("5_1M", new Resolution(2560, 1920), new Resolution(2560, 1920)),
            new DHResolution("960H", new Resolution(960, 576), new Resolution(960, 480)),
            new DHResolution("960*720", new Resolution(960, 720), new Resolution(960, 720)),
    };

    public static int[] GetWidthHeight(String resName, int videoStandard) {
        // Searches linearly by exact, case-sensitive name. An unknown name, or a standard other
        // than 0 or 1, leaves the result {0, 0}. For example, (CIF, 1) gives {352, 240}.
        int[] ret = new int[2];
        for (int i = 0; i < allDHResolution.length; i++) {
            if (resName.equals(allDHResolution[i].getName())){
                if (videoStandard == 0) {
                    ret[0] = allDHResolution[i].getResolutionPAL().getWidth();
                    ret[1] = allDHResolution[i].getResolutionPAL().getHeight();
                } else if (videoStandard == 1) {
                    ret[0] = allDHResolution[i].getResolutionNTSC().getWidth();
                    ret[1] = allDHResolution[i].getResolutionNTSC().getHeight();
                }
                break;
            }
        }
        return ret;
    }

    public static int[] GetWidthHeight(int wImageSize, int m_nVideoStandard) {
        // Indexes the table directly, so wImageSize must be 0 to 29 or an
        // ArrayIndexOutOfBoundsException is thrown. A standard other than 0 or 1 returns {0, 0}.
        int[] ret = new int[2];
        if (m_nVideoStandard == 0) {
            ret[0] = allDHResolution[wImageSize].getResolutionPAL().getWidth();
            ret[1] = allDHResolution[wImageSize].getResolutionPAL().getHeight();
        } else if (m_nVideoStandard == 1) {
            ret[0] = allDHResolution[wImageSize].getResolutionNTSC().getWidth();
            ret[1] = allDHResolution[wImageSize].getResolutionNTSC().getHeight();
        }
        return ret;
    }

    /**
     * 根据图像宽度和高度获取图像分辨率
     *
     * @param width
     * @param height
     * @return 分辨率值
     */
    public static int getImageSize(int width, int height) {
        // Returns the first index whose PAL or NTSC size matches. So 704x480 gives 0 through its
        // NTSC size and 640x480 gives 5. A size that matches no entry also returns 0, the same as
        // D1.
        int i;
        for (i = 0; i < allDHResolution.length; i++) {
            if (allDHResolution[i].getResolutionPAL().equals(width, height) || allDHResolution[i].getResolutionNTSC().equals(width, height))
                break;
        }
        if(i>=allDHResolution.length)
            i = 0;
        return i;
    }

    public static String getImageSizeStr(int width, int height) {
        // Because getImageSize falls back to 0, an unknown size yields the name D1 rather than
        // null.
        return allDHResolution[getImageSize(width, height)].getName();
    }
}
