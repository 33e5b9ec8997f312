/*
 * Turns device capability data into string lists and numbers for encoding settings. Masks are read
 * by bit position: bit i selects entry i of RSNAME or ECNAME. Resolution names can also come from
 * per-codec size tables. resolutionInttoSize maps a width and height to a resolution code and
 * writes the detected video standard back into the VideoStandar it is given. getBitRateScope
 * estimates a minimum and a maximum bit rate, each rounded to a coarse step. getBitRateStrs builds
 * a list of preset rates between two limits, with the current rate placed in order.
 */
package com.mm.android.direct.intelbrasPad.channelConfig.param;

import com.company.NetSDK.NET_STREAM_CFG_CAPS;

import java.util.ArrayList;
import java.util.List;

public class LocalConfigCapUtil {
    /**
     * Added to the GOP length, minus one, in getBitRateScope's frame sum, and used as the extra
     * factor of the minimum for encode 5.
     */
    private static final int IFRAME_PFRAME_QUOTIENT = 3;
    /**
     * Position i matches bit i of an image size mask and entry i of ResolutionTransform's table,
     * which lists the same 30 names in the same order.
     */
    public static final String[] RSNAME = {"D1", "HD1", "2CIF", "CIF", "QCIF", "VGA", "QVGA", "SVCD", "QQVGA", "SVGA",
                                           "XVGA", "WXGA", "SXGA", "WSXGA", "UXGA", "WUXGA", "LFT", "720P", "1080P",
                                           "1_3M", "2M", "5M", "3M", "5_0M", "1_2M", "1408*1024", "8M", "5_1M", "960H",
                                           "960*720"};
    /**
     * Position j matches bit j of an encode mode mask. Index 7 is H.264, which getEncode may
     * replace with profile names.
     */
    public static final String[] ECNAME = {"MPEG4", "MS-MPEG4", "MPEG2", "MPEG1", "H.263", "MJPEG", "FCC-MPEG4",
                                           "H.264"};
    /**
     * Entry i stands for H.264 profile rank i + 1 as it appears in bH264ProfileRank.
     */
    public static final String[] MODEPROFILE = { "H.264B", "H.264", "H.264E", "H.264H" };
    /**
     * Presets in ascending order. getBitRateStrs depends on this order when it inserts the current
     * rate.
     */
    private static final String[] BITRATE = { "10", "20", "32", "48", "64", "80", "96", "128", "160", "192", "224",
                                                  "256", "320", "384", "448", "512", "640", "768", "896", "1024",
                                                  "1280", "1536", "1792", "2048", "4096", "6144", "8192", "10240",
                                                  "12288", "14336", "16384"};
    /**
     * Per-frame size factors at CIF scale for the maximum and minimum bit-rate estimates.
     */
    private static final int MAX_CIF_PFRAME_SIZE = 40;
    private static final int MIN_CIF_PFRAME_SIZE = 7;
    
    // 根据dwImageSizeMask获取对应的String列表
    public static List<String> getResolutionType(int dwImageSizeMask) {
        // Tests bits 0 to RSNAME.length - 1, so any higher bit is ignored. For example, mask 9
        // (bits 0 and 3) gives [D1, CIF].
        List<String> resolutionType = new ArrayList<String>();
        for (int i = 0; i < RSNAME.length; i++) {
            if ((1 << i & dwImageSizeMask) != 0) {
                resolutionType.add(RSNAME[i]);
            }
        }
        return resolutionType;
    }

    /**
     * Reads nResolutionTypeNum width/height pairs from row compression of stuIndivResolutionTypes
     * and names each one through ResolutionTransform.getImageSizeStr, keeping the device's order.
     * A size not in the table comes back as D1, and a compression above 7 gives an empty list.
     */
    public static List<String> getF6Resolution(int compression, NET_STREAM_CFG_CAPS streamCaps) {
        List<String> resolutionType = new ArrayList<String>();
        if (compression <= 7) {
            for (int i = 0; i < streamCaps.nResolutionTypeNum; i++) {
                int width = streamCaps.stuIndivResolutionTypes[compression][i].snWidth;
                int height = streamCaps.stuIndivResolutionTypes[compression][i].snHight;
                String resolutionStr = ResolutionTransform.getImageSizeStr(width, height);
                resolutionType.add(resolutionStr);
            }
        }
        return resolutionType;
    }
    
    /**
     * 根据图像分辨率获取视频制式和分辨率类型
     * 
     * @param nWidth
     * @param nHeight
     * @param videoStandard
     * @return 分辨率类型值
     */
    public static int resolutionInttoSize(int nWidth, int nHeight, VideoStandar videoStandard) {
        // A size that matches nothing returns code 0 and leaves the standard as it was passed in.
        int nResolution = 0;
        int standar = videoStandard.videoStandar;
        // Each size in this chain exists under only one standard, so a match fixes the standard as
        // well as a code from 0 to 4. For example, 352x240 gives code 3 and standard 1.
        if (nWidth == 704 && nHeight == 576) {
            nResolution = 0;
            standar = 0;
        } else if (nWidth == 352 && nHeight == 576) {
            nResolution = 1;
            standar = 0;
        } else if (nWidth == 704 && nHeight == 288) {
            nResolution = 2;
            standar = 0;
        } else if (nWidth == 352 && nHeight == 288) {
            nResolution = 3;
            standar = 0;
        } else if (nWidth == 176 && nHeight == 144) {
            nResolution = 4;
            standar = 0;
        } else if (nWidth == 704 && nHeight == 480) {
            nResolution = 0;
            standar = 1;
        } else if (nWidth == 352 && nHeight == 480) {
            nResolution = 1;
            standar = 1;
        } else if (nWidth == 704 && nHeight == 240) {
            nResolution = 2;
            standar = 1;
        } else if (nWidth == 352 && nHeight == 240) {
            nResolution = 3;
            standar = 1;
        } else if (nWidth == 176 && nHeight == 120) {
            nResolution = 4;
            standar = 1;
        }
        // Codes 5 to 32 do not depend on the standard, except code 28: it is 960x576 under PAL and
        // 960x480 under NTSC, matching the 960H entry in ResolutionTransform. A size already
        // matched above matches nothing here, so its code is kept.
        if (standar == 0) {
            if (nWidth == 640 && nHeight == 480) {
                nResolution = 5;
            } else if (nWidth == 320 && nHeight == 240) {
                nResolution = 6;
            } else if (nWidth == 480 && nHeight == 480) {
                nResolution = 7;
            } else if (nWidth == 160 && nHeight == 128) {
                nResolution = 8;
            } else if (nWidth == 800 && nHeight == 592) {
                nResolution = 9;
            } else if (nWidth == 1024 && nHeight == 768) {
                nResolution = 10;
            } else if (nWidth == 1280 && nHeight == 800) {
                nResolution = 11;
            } else if (nWidth == 1280 && nHeight == 1024) {
                nResolution = 12;
            } else if (nWidth == 1600 && nHeight == 1024) {
                nResolution = 13;
            } else if (nWidth == 1600 && nHeight == 1200) {
                nResolution = 14;
            } else if (nWidth == 1920 && nHeight == 1200) {
                nResolution = 15;
            } else if (nWidth == 240 && nHeight == 192) {
                nResolution = 16;
            } else if (nWidth == 1280 && nHeight == 720) {
                nResolution = 17;
            } else if (nWidth == 1920 && nHeight == 1080) {
                nResolution = 18;
            } else if (nWidth == 1280 && nHeight == 960) {
                nResolution = 19;
            } else if (nWidth == 1872 && nHeight == 1408) {
                nResolution = 20;
            } else if (nWidth == 3744 && nHeight == 1408) {
                nResolution = 21;
            } else if (nWidth == 2048 && nHeight == 1536) {
                nResolution = 22;
            } else if (nWidth == 2432 && nHeight == 2050) {
                nResolution = 23;
            } else if (nWidth == 1216 && nHeight == 1024) {
                nResolution = 24;
            } else if (nWidth == 1408 && nHeight == 1024) {
                nResolution = 25;
            } else if (nWidth == 3296 && nHeight == 2472) {
                nResolution = 26;
            } else if (nWidth == 2560 && nHeight == 1920) {
                nResolution = 27;
            } else if (nWidth == 960 && nHeight == 576) {
                nResolution = 28;
            } else if (nWidth == 960 && nHeight == 720) {
                nResolution = 29;
            } else if (nWidth == 640 && nHeight == 360) {
                nResolution = 30;
            } else if (nWidth == 320 && nHeight == 180) {
                nResolution = 31;
            } else if (nWidth == 160 && nHeight == 90) {
                nResolution = 32;
            }
        } else {
            if (nWidth == 640 && nHeight == 480) {
                nResolution = 5;
            } else if (nWidth == 320 && nHeight == 240) {
                nResolution = 6;
            } else if (nWidth == 480 && nHeight == 480) {
                nResolution = 7;
            } else if (nWidth == 160 && nHeight == 128) {
                nResolution = 8;
            } else if (nWidth == 800 && nHeight == 592) {
                nResolution = 9;
            } else if (nWidth == 1024 && nHeight == 768) {
                nResolution = 10;
            } else if (nWidth == 1280 && nHeight == 800) {
                nResolution = 11;
            } else if (nWidth == 1280 && nHeight == 1024) {
                nResolution = 12;
            } else if (nWidth == 1600 && nHeight == 1024) {
                nResolution = 13;
            } else if (nWidth == 1600 && nHeight == 1200) {
                nResolution = 14;
            } else if (nWidth == 1920 && nHeight == 1200) {
                nResolution = 15;
            } else if (nWidth == 240 && nHeight == 192) {
                nResolution = 16;
            } else if (nWidth == 1280 && nHeight == 720) {
                nResolution = 17;
            } else if (nWidth == 1920 && nHeight == 1080) {
                nResolution = 18;
            } else if (nWidth == 1280 && nHeight == 960) {
                nResolution = 19;
            } else if (nWidth == 1872 && nHeight == 1408) {
                nResolution = 20;
            } else if (nWidth == 3744 && nHeight == 1408) {
                nResolution = 21;
            } else if (nWidth == 2048 && nHeight == 1536) {
                nResolution = 22;
            } else if (nWidth == 2432 && nHeight == 2050) {
                nResolution = 23;
            } else if (nWidth == 1216 && nHeight == 1024) {
                nResolution = 24;
            } else if (nWidth == 1408 && nHeight == 1024) {
                nResolution = 25;
            } else if (nWidth == 3296 && nHeight == 2472) {
                nResolution = 26;
            } else if (nWidth == 2560 && nHeight == 1920) {
                nResolution = 27;
            } else if (nWidth == 960 && nHeight == 480) {
                nResolution = 28;
            } else if (nWidth == 960 && nHeight == 720) {
                nResolution = 29;
            } else if (nWidth == 640 && nHeight == 360) {
                nResolution = 30;
            } else if (nWidth == 320 && nHeight == 180) {
                nResolution = 31;
            } else if (nWidth == 160 && nHeight == 90) {
                nResolution = 32;
            }
        }
        // Writes the standard back through the holder object, so the caller reads it from
        // videoStandard after the call.
        videoStandard.videoStandar = standar;
        return nResolution;
    }

    public static List<String> getEncode(int encodeModeMask, NET_STREAM_CFG_CAPS formatCaps) {
        // For each set bit j, adds ECNAME[j]. H.264 is the exception: it is replaced by the
        // MODEPROFILE names whose 1-based rank appears among the first nH264ProfileRankNum entries
        // of bH264ProfileRank. With a rank count of 0, H.264 is added as it is.
        List<String> baseEncode = new ArrayList<String>();
        int len = ECNAME.length;

        for (int j = 0; j < len; j++) {
            if ((1 << j & encodeModeMask) != 0) {
                if (ECNAME[j].equals("H.264") && formatCaps.nH264ProfileRankNum > 0) {
                    // Output follows MODEPROFILE order and lists each profile once, whatever the
                    // order or repeats in the rank array. For example, ranks {3, 1} give H.264B
                    // and then H.264E.
                    for (int i = 0; i < MODEPROFILE.length; i++) {
                        boolean contaims = false;
                        for (int k = 0; k < formatCaps.nH264ProfileRankNum; k++) {
                            if (i == formatCaps.bH264ProfileRank[k] - 1) {
                                contaims = true;
                                break;
                            }
                        }
                        if (contaims) {
                            baseEncode.add(MODEPROFILE[i]);
                        }
                    }
                } else {
                    baseEncode.add(ECNAME[j]);
                }
            }
        }
        return baseEncode;
    }

    /**
     * 根据帧率，iframe/pframe比值，   主码流，辅码流的width，height，编码类型计算默认码率和码率范围
     * 
     * @param fps
     * @param iframes
     * @param width
     * @param height
     * @param encode
     * @param nTmp
     */
    public static void getBitRateScope(int fps, int iframes, int width, int height, int encode, int[] nTmp) {
        // Results go into nTmp[0] (minimum) and nTmp[1] (maximum), so nTmp needs at least two
        // slots.
        int gop = iframes;
        double minRaw;
        double maxRaw;
        // Any I-frame interval above 149 is treated as a GOP of 50.
        if (iframes > 149) {
            gop = 50;
        }
        // Pixel count relative to CIF (352x288), divided by the GOP. The multiply by 1.0 keeps the
        // division in floating point.
        double scalar = (width * height * 1.0) / (352 * 288) /gop;
        // encode 5 is the index of MJPEG in ECNAME; this branch triples the minimum.
        if(encode == 5){ 
            minRaw = (gop + IFRAME_PFRAME_QUOTIENT - 1) *fps * MIN_CIF_PFRAME_SIZE * IFRAME_PFRAME_QUOTIENT * scalar;
        }else{
            minRaw = (gop + IFRAME_PFRAME_QUOTIENT - 1) *fps * MIN_CIF_PFRAME_SIZE * scalar;
        }
        // Rounds to the nearest quarter of the largest power of two not above the raw value.
        // Example: fps 25, GOP 50, CIF and encode not 5 give scalar 0.02 and minRaw 52*25*7*0.02 =
        // 182. The step is 128/4 = 32, and 182/32 = 5.69 rounds to 6, so the minimum is 192.
        nTmp[0] = Round_x((int)minRaw, (1 << ((int)log2i(minRaw))) / 4);
        maxRaw = (gop + IFRAME_PFRAME_QUOTIENT - 1) * fps * MAX_CIF_PFRAME_SIZE * scalar;
        // Same example: maxRaw is 52*25*40*0.02 = 1040 and the step is 1024/4 = 256. Then 1040/256
        // = 4.06 rounds to 4, so the maximum is 1024.
        nTmp[1] = Round_x((int)maxRaw, (1 << ((int)log2i(maxRaw))) / 4);
    }
    
    /**
     * Base-2 logarithm by change of base. Callers cut it to an int to get the exponent of the
     * rounding step.
     */
    private static double log2i(double value) {
        return (Math.log(value) / Math.log(2.));  

}
    /**
     * Rounds value to the nearest multiple of divisor. A divisor of 0 returns value unchanged;
     * this happens, for example, for a raw rate of 3, where (1 << 1) / 4 is 0.
     */
    private static int Round_x(int value, int divisor) {
        return (divisor == 0) ? value : (roundf((float)value / divisor) * divisor);
    }
    /**
     * Adds 0.5 and truncates, which rounds halves up for non-negative input.
     */
    private static int roundf(float f) {
        return (int) (f + 0.5);
    }
    
    public static List<String> getBitRateStrs(int min, int cur, int max){
        // Keeps the BITRATE presets that fall within [min, max], then places cur so that the list
        // stays ascending. When no preset fits, it returns min, cur and max in that order, without
        // sorting.
        List<String> bitRatrList = new ArrayList<String>();
        for(int i = 0;i<BITRATE.length;i++){
            if(Integer.valueOf(BITRATE[i])>=min && Integer.valueOf(BITRATE[i])<=max){
                bitRatrList.add(BITRATE[i]);
            }
        }
        
        if(bitRatrList.size() == 0){
            bitRatrList.add(String.valueOf(min));
            bitRatrList.add(String.valueOf(cur));
            bitRatrList.add(String.valueOf(max));
        }else if(cur<Integer.valueOf(bitRatrList.get(0))){
            bitRatrList.add(0, String.valueOf(cur));
        }else if(cur>Integer.valueOf(bitRatrList.get(bitRatrList.size()-1))){
            bitRatrList.add(String.valueOf(cur));
        }else{
            // Inserts cur between the first pair that strictly brackets it, so a cur equal to a
            // preset is not added again. Example: min 192, max 1024 and cur 200 put 200 between
            // 192 and 224.
            for(int i=0;i<(bitRatrList.size()-1);i++){
                if(Integer.valueOf(bitRatrList.get(i)) < cur){
                    if(Integer.valueOf(bitRatrList.get(i+1)) > cur){
                        bitRatrList.add(i+1, String.valueOf(cur));
                        break;
                    }
                }
                
            }
        }
        return bitRatrList;
    }
}
