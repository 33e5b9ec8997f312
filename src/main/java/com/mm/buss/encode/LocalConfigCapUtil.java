/*
 * Turns device capability data into the option lists an encode settings screen shows, and maps
 * pixel sizes to size codes. Masks from the device are decoded bit by bit against the name tables
 * RSNAME and ECNAME, whose positions serve as the codes. RSNAME's order matches the table in
 * ResolutionTransform, so an index means the same size in both. getBitRateScope computes a low and
 * high bit rate from frame rate, interval and size, and getBitRateStrs turns that range plus the
 * current value into an ordered list drawn from BITRATE. All methods are static and keep no state
 * beyond the constant tables.
 */
package com.mm.buss.encode;

import com.company.NetSDK.NET_STREAM_CFG_CAPS;
import com.mm.params.VideoStandar;

import java.util.ArrayList;
import java.util.List;

public class LocalConfigCapUtil {
	/**
	 * These three constants are used only by getBitRateScope. The two sizes are per-frame
	 * multipliers for the low and high bounds at CIF area. The quotient is added to the interval
	 * and scales the MJPEG minimum.
	 */
	private static final int IFRAME_PFRAME_QUOTIENT = 3;
	private static final int MAX_CIF_PFRAME_SIZE 	= 40;
	private static final int MIN_CIF_PFRAME_SIZE 	= 7;

	public static final String[] RSNAME = new String[] { "D1", "HD1", "BCIF",
			"CIF", "QCIF", "VGA", "QVGA", "SVCD", "QQVGA", "SVGA", "XVGA",
			"WXGA", "SXGA", "WSXGA", "UXGA", "WUXGA", "LFT", "720", "1080",
			"1.3M (1280*960)", "2.5M (1872*1408)", "5M (3744*1408)",
			"3M (2048*1536)", "5M (2432*2050)", "1.2M (1216*1024)",
			"1408*1024", "8M (3296*2472)", "5M (2560*1920)", "960H",
			"960*720", "NHD", "QNHD", "QQNHD"};

	public static final String[] ECNAME = new String[] { "MPEG4", "MS-MPEG4",
			"MPEG2", "MPEG1", "H.263", "MJPEG", "FCC-MPEG4", "H.264", "H.265" };

	public static final String[] MODEPROFILE = new String[] { "H.264B", "H.264", "H.264E",
			"H.264H" };

    /**
     * Candidate bit rates as strings in ascending order; getBitRateStrs relies on that order to
     * insert the current value in place.
     */
    private static final String[] BITRATE     = new String[] { "10", "20", "32", "48", "64", "80", "96", "128", "160",
                                                        "192", "224", "256", "320", "384", "448", "512" ,"640",
                                                        "768", "896", "1024", "1280", "1536", "1792", "2048",
                                                        "4096", "6144", "8192", "10240", "12288", "14336", "16384"};
	/**
	 * 根据设备的本地配置获取分辨率
	 * @param dwImageSizeMask
	 * @return
	 */
	public static List<String> getResolutionType(int dwImageSizeMask) {
		List<String> resolutionType = new ArrayList<String>();		
		
		for (int i = 0; i < RSNAME.length; i++) {
			// Bit i set means RSNAME[i] is supported, e.g. a mask of 0b1001 yields D1 and CIF.
			// Only bits below both RSNAME.length and the int width are examined.
			if (i < Integer.SIZE && (1 << i & dwImageSizeMask) != 0){
				resolutionType.add(RSNAME[i]);
			}
		}
		
		return resolutionType;
	}
	
	/**
	 * Returns names for the first nResolutionTypeNum sizes listed for this compression type, and
	 * an empty list for types above 7. Each width and height is named through ResolutionTransform,
	 * so a size missing from its table comes back as "D1".
	 */
	public static List<String> getF6Resolution(int compression, NET_STREAM_CFG_CAPS streamCaps) {
		List<String> resolutionType = new ArrayList<String>();
		
		if (compression <= 7) {
			for (int i = 0; i < streamCaps.nResolutionTypeNum; i++) {
				int width  = streamCaps.stuIndivResolutionTypes[compression][i].snWidth;
				int height = streamCaps.stuIndivResolutionTypes[compression][i].snHight;

				String resolutionStr = ResolutionTransform.getImageSizeStr(width, height);
				resolutionType.add(resolutionStr);
			}
		}

		return resolutionType;
	}

	/**
	 * 将分辨率size转换为FB格式
	 * @param nWidth
	 * @param nHeight
	 * @return
	 */
	public static int resolutionInttoSize(int nWidth, int nHeight,VideoStandar videoStandard) {
		// Returns the RSNAME index for a pixel size and writes a standard back into videoStandard:
		// 0 for the taller heights, 1 for the shorter ones. Only the first five sizes set the
		// standard, e.g. 704x480 gives 0 with standard 1. Any other size keeps the caller's
		// standard, e.g. 1920x1080 gives 18. A size matching nothing returns 0.
		int nResolution = 0;
		int Standar = videoStandard.videoStandar;
		if (nWidth==704 && nHeight==576){nResolution=0;Standar = 0;}
		else if (nWidth==352 && nHeight==576){nResolution=1;Standar = 0;}
		else if (nWidth==704 && nHeight==288){nResolution=2;Standar = 0;}
		else if (nWidth==352 && nHeight==288){nResolution=3;Standar = 0;}
		else if (nWidth==176 && nHeight==144){nResolution=4;Standar = 0;}
		else if (nWidth==704 && nHeight==480){nResolution=0;Standar = 1;}
		else if (nWidth==352 && nHeight==480){nResolution=1;Standar = 1;}
		else if (nWidth==704 && nHeight==240){nResolution=2;Standar = 1;}
		else if (nWidth==352 && nHeight==240){nResolution=3;Standar = 1;}
		else if (nWidth==176 && nHeight==120){nResolution=4;Standar = 1;}
		// Both branches give the same index except for 28, which is 960x576 under standard 0 and
		// 960x480 otherwise, so the standard decides which 960H size is accepted.
		if (Standar == 0) {
			if (nWidth==640 && nHeight==480) nResolution=5;
			else if (nWidth==320 && nHeight==240)nResolution=6;
			else if (nWidth==480 && nHeight==480)nResolution=7;
			else if (nWidth==160 && nHeight==128)nResolution=8;
			else if (nWidth==800 && nHeight==592)nResolution=9;
			else if (nWidth==1024 && nHeight==768)nResolution=10;
			else if (nWidth==1280 && nHeight==800)nResolution=11;
	        else if (nWidth==1280 && nHeight==1024)nResolution=12;
	        else if (nWidth==1600 && nHeight==1024) nResolution=13;
	        else if (nWidth==1600 && nHeight==1200)nResolution=14;
	        else if (nWidth==1920 && nHeight==1200)nResolution=15;
	        else if (nWidth==240 && nHeight==192)nResolution=16;
	        else if (nWidth==1280 && nHeight==720)nResolution=17;
	        else if (nWidth==1920 && nHeight==1080)nResolution=18;
	        else if (nWidth==1280 && nHeight==960) nResolution=19;
	        else if (nWidth==1872 && nHeight==1408) nResolution=20;
	        else if (nWidth==3744 && nHeight==1408) nResolution=21;
	        else if (nWidth==2048 && nHeight==1536) nResolution=22;
	        else if (nWidth==2432 && nHeight==2050) nResolution=23;
	        else if (nWidth==1216 && nHeight==1024) nResolution=24;
	        else if (nWidth==1408 && nHeight==1024) nResolution=25;
	        else if (nWidth==3296 && nHeight==2472) nResolution=26;
	        else if (nWidth==2560 && nHeight==1920) nResolution=27;
	        else if (nWidth==960 && nHeight==576) nResolution=28;
	        else if (nWidth==960 && nHeight==720) nResolution=29;
	        else if (nWidth==640 && nHeight==360) nResolution=30;
	        else if (nWidth==320 && nHeight==180) nResolution=31;
	        else if (nWidth==160 && nHeight==90) nResolution=32;
		} else {
			if (nWidth==640 && nHeight==480) nResolution=5;
			else if (nWidth==320 && nHeight==240)nResolution=6;
			else if (nWidth==480 && nHeight==480)nResolution=7;
			else if (nWidth==160 && nHeight==128)nResolution=8;
			else if (nWidth==800 && nHeight==592)nResolution=9;
			else if (nWidth==1024 && nHeight==768)nResolution=10;
			else if (nWidth==1280 && nHeight==800)nResolution=11;
	        else if (nWidth==1280 && nHeight==1024)nResolution=12;
	        else if (nWidth==1600 && nHeight==1024) nResolution=13;
	        else if (nWidth==1600 && nHeight==1200)nResolution=14;
	        else if (nWidth==1920 && nHeight==1200)nResolution=15;
	        else if (nWidth==240 && nHeight==192)nResolution=16;
	        else if (nWidth==1280 && nHeight==720)nResolution=17;
	        else if (nWidth==1920 && nHeight==1080)nResolution=18;
	        else if (nWidth==1280 && nHeight==960) nResolution=19;
	        else if (nWidth==1872 && nHeight==1408) nResolution=20;
	        else if (nWidth==3744 && nHeight==1408) nResolution=21;
	        else if (nWidth==2048 && nHeight==1536) nResolution=22;
	        else if (nWidth==2432 && nHeight==2050) nResolution=23;
	        else if (nWidth==1216 && nHeight==1024) nResolution=24;
	        else if (nWidth==1408 && nHeight==1024) nResolution=25;
	        else if (nWidth==3296 && nHeight==2472) nResolution=26;
	        else if (nWidth==2560 && nHeight==1920) nResolution=27;
	        else if (nWidth==960 && nHeight==480) nResolution=28;
	        else if (nWidth==960 && nHeight==720) nResolution=29;
	        else if (nWidth==640 && nHeight==360) nResolution=30;
	        else if (nWidth==320 && nHeight==180) nResolution=31;
	        else if (nWidth==160 && nHeight==90) nResolution=32;
		}
		// Written back on every call, so the caller's object holds the standard the index was read
		// under.
		videoStandard.videoStandar = Standar;
		return nResolution;
	}

	/**
	 * 根据编码能力获取编码模式集合
	 * @param encodeModeMask
	 * @param formatCaps
	 * @return
	 */
	public static List<String> getEncode(int encodeModeMask, NET_STREAM_CFG_CAPS formatCaps) {
		List<String> baseEncode = new ArrayList<String>();
		
		// Bit j of encodeModeMask selects ECNAME[j]. When H.264 (bit 7) is set and the device
		// lists profile ranks, the plain name is replaced by profile names. Rank r selects
		// MODEPROFILE[r-1], and ranks outside 1 to 4 are ignored. Output follows MODEPROFILE order
		// with repeated ranks dropped, e.g. ranks {4, 1} give H.264B then H.264H.
		for (int j = 0; j < ECNAME.length; j++) {
			if ((1 << j & encodeModeMask) != 0) {
				if (ECNAME[j].equals("H.264") && formatCaps.nH264ProfileRankNum > 0) {
					for (int i = 0; i < MODEPROFILE.length; i++) {
						boolean contaims = false;
						for (int k = 0; k < formatCaps.nH264ProfileRankNum; k++) {
							if (i == ((int)formatCaps.bH264ProfileRank[k])-1) {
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
	 * 根据设备的本地配置获取码流范围
	 */
	public static void getBitRateScope(int nFrameRate,
			int nInterval, int nWidth, int nHeight, int nCompression, int[] nTmp) {

		// Intervals above 149 are computed as 50. Since nGOP and Y both equal the interval, each
		// bound is frame rate times a per-frame size times the area ratio to CIF times (interval +
		// 2) / interval.
		if(nInterval>149){
			nInterval=50;
		}

		int nGOP = nInterval;
		int N    = nFrameRate;
		int Y    = nInterval;

		//方法1，计算大概范围
		int nISize = nWidth * nHeight;
		int nA = 101376; 	// 352 * 288
		double ni = (double)nISize/(double)nA;
        double nMin;
        double nMax;
        
		// MJPEG (compression 5) raises only the minimum, by a factor of three.
		if(nCompression==5){
			//MJPG格式
			nMin  = (N*MIN_CIF_PFRAME_SIZE*ni*IFRAME_PFRAME_QUOTIENT)*(Y+IFRAME_PFRAME_QUOTIENT-1)/nGOP;
		}else{
			nMin =  (N*MIN_CIF_PFRAME_SIZE*ni)*(Y+IFRAME_PFRAME_QUOTIENT-1)/nGOP;
		}
		// Each bound is snapped to a multiple of a quarter of the largest power of two not above
		// it. Example for CIF at 25 fps with interval 50: ni is 1 and nMin is 25*7*52/50 = 182, so
		// a is 128 and b is 32; 182/32 = 5.69 rounds to 6, giving 192. nMax is 1040, so a is 1024
		// and b is 256, giving 1024. Values below 4 make b zero and are kept as they are.
		int a    = 1<<(int)log2i(nMin);
		int b    = a/4;
		// nTmp must have at least two slots: index 0 receives the low bound and index 1 the high
		// bound.
		nTmp[0] = Round_x((int)nMin,b);

		nMax = (N*MAX_CIF_PFRAME_SIZE*ni)*(Y+IFRAME_PFRAME_QUOTIENT-1)/nGOP;
		a    = 1<<(int)log2i(nMax);
		b    = a/4;
		nTmp[1] = Round_x((int)nMax,b);
	}

    private static double log2i(double v) {
    	return Math.log(v)/Math.log(2);
	}

    /**
     * Rounds v to the nearest multiple of x, with halves rounding up, e.g. v 182 and x 32 give
     * 192. An x of zero returns v unchanged.
     */
    private static int Round_x(int v, int x) {
		if(x!=0)
		{
			int m = roundf(v/(float)x);
			v = m * x;
		}

		return v;
	}

	/**
	 * Adds 0.5 and truncates. This rounds half up for non-negative input but toward zero for
	 * negatives, e.g. -1.7 gives -1.
	 */
	private static int roundf(float data) {
		int a =(int) (data + 0.5);;
		return a;
	}

	/**
	 * 根据设备的本地配置获取码流集合
	 * @param minLoc
	 * @param nCurrent
	 * @param maxLoc
	 * @return
	 */
	public static List<String> getBitRateStrs(int minLoc, int nCurrent, int maxLoc) {
		List<String> bitRatrList = new ArrayList<String>();
		int i ;
        // Keeps each BITRATE entry between minLoc and maxLoc inclusive, in ascending order, then
        // adds nCurrent where it keeps the list ordered. If no entry is in range, the list is just
        // minLoc, nCurrent, maxLoc in that order, whatever their values. Because every check is
        // strict, an nCurrent equal to an entry is not added again. Example: a range of 192 to
        // 1024 with current 1000 inserts 1000 between 896 and 1024.
        for(i=0;i<BITRATE.length;i++){
        	if(Integer.valueOf(BITRATE[i])>=minLoc && Integer.valueOf(BITRATE[i])<=maxLoc){
        		bitRatrList.add(BITRATE[i]);
        	}
        }

        //计算出的码流范围在数组范围之外
        if(bitRatrList.size()==0){
        	bitRatrList.add(String.valueOf(minLoc));
        	bitRatrList.add(String.valueOf(nCurrent));
        	bitRatrList.add(String.valueOf(maxLoc));
        }else if(nCurrent<Integer.valueOf(bitRatrList.get(0))){
        		bitRatrList.add(0, String.valueOf(nCurrent));
	    }else if(nCurrent>Integer.valueOf(bitRatrList.get(bitRatrList.size()-1))){
	        		bitRatrList.add(String.valueOf(nCurrent));
	    }else{
	        	for(i=0;i<bitRatrList.size()-1;i++){
	             	if(Integer.valueOf(bitRatrList.get(i))<nCurrent &&
	         			Integer.valueOf(bitRatrList.get(i+1))>nCurrent){
	             			bitRatrList.add(i+1,String.valueOf(nCurrent));
	             			break;
	             	}
	        }
	    }
        
		return bitRatrList;
	}
}
