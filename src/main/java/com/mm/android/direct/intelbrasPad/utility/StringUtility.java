/*
 * Helpers for SDK-style data: bit masks of channel numbers, NUL-terminated byte buffers, fixed
 * 16-slot char buffers, and alarm-type names mapped to localized labels. intArrayToMask and
 * getUseFulChns are inverses over 32-bit words. A list of channel numbers becomes a mask, and a
 * mask read back gives the set numbers in ascending order.
 */
package com.mm.android.direct.intelbrasPad.utility;

import android.content.Context;

import com.mm.android.direct.intelbrasPad.R;

import java.io.UnsupportedEncodingException;

public class StringUtility {
    
    /**
     * Clears maskInt in place and returns the same array. Each value must be non-negative and
     * below 32 * maskInt.length, or indexing throws.
     */
    public static int[] intArrayToMask(int[] intArry, int[] maskInt) {

        for (int i = 0; i < maskInt.length; i++) {
            maskInt[i] = 0;
        }

        for (int i = 0; i < intArry.length; i++) {
            // Word index and bit within the word, e.g. 33 → word 1, bit 1.
            int index = intArry[i] / 32;
            int inter_index = intArry[i] % 32;
            maskInt[index] |= (1 << inter_index);

        }
        return maskInt;
    }
    
    /**
     * Decodes UTF-8 and cuts at the first NUL, as SDK byte buffers are NUL-padded; a buffer with
     * no NUL is kept whole.
     */
    public static String byteArray2String(byte[] byteArray) {
        String strContent = "";
        try {
            strContent = new String(byteArray, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        int index = strContent.indexOf(0);
        if (-1 != index) {
            strContent = strContent.substring(0, index);
        }

        return strContent;
    }
    
    /**
     * Reads exactly 16 words, so mask must have at least 16 entries. Returns the set bit positions
     * ascending, e.g. mask[0]=5 → {0, 2}.
     */
    public static int[] getUseFulChns(int[] mask){
        int chnCount = 0;
        int[] chnAll = new int[512];

        // 16 words × 32 bits matches the 512-slot scratch array.
        for (int index = 0; index < 16; index++) {
            for (int intIndex = 0; intIndex < 32; intIndex++) {
                if ((mask[index] & (1 << intIndex)) != 0)
                {
                    chnAll[chnCount] = index * 32 + intIndex;
                    chnCount++;
                }
            }
        }

        int[] chnRec = new int[chnCount];
        System.arraycopy(chnAll, 0, chnRec, 0, chnCount);
        
        return chnRec;
    }
    
    /**
     * Returns a 16-slot array holding the encoded bytes, with unused slots left as '\0'. Returns
     * null if the charset name is unsupported.
     */
    public static char[] StringToCharArray(String strIn, String strMode) {
        try {
            byte[] tempByte = strIn.getBytes(strMode);

            // The encoded form must fit in 16 bytes; longer input throws
            // ArrayIndexOutOfBoundsException.
            char[] cs = new char[16];

            for (int i = 0; i < tempByte.length; i++) {
                // Casting a negative byte sign-extends, so bytes above 0x7F become chars 0xFF80 to
                // 0xFFFF.
                cs[i] = (char) tempByte[i];
            }

            return cs;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return null;
    }
    
    /**
     * Picks a push_type array entry by exact, case-sensitive alarm name. Both call-related names
     * share entry 4, and any unmatched name gets the PIR alarm string.
     */
    public static final String getAlarmStringByType(Context context, String alarmType) {
    	String[] mPushTypes = context.getResources().getStringArray(R.array.push_type);
        return alarmType.equals("AlarmLocal") ? mPushTypes[3]
                : alarmType.equals("VideoMotion") ? mPushTypes[0]
                        : alarmType.equals("VideoBlind") ? mPushTypes[1]
                                : alarmType.equals("StorageNotExist") ? mPushTypes[5]
                                        : alarmType.equals("StorageLowSpace") ? mPushTypes[6]
                                                : alarmType.equals("StorageFailure") ? mPushTypes[7]
                                                        : alarmType.equals("NoAnswerCall") ? mPushTypes[4]
                                                        		: alarmType.equals("CallNoAnswered") ? mPushTypes[4]
                                                        				: alarmType.equals("FaceDetection") ? mPushTypes[2]
                                                        				: context.getString(R.string.remote_type_alarm_PIR);
    }
}
