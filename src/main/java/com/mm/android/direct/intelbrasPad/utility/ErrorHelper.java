/*
 * Converts numeric error codes into localized message strings from app resources. getError covers
 * SDK login and playback codes plus a small block of app-defined codes offset from
 * BASE_CUSTOM_ERROR, and logs any code it cannot map. getTalkError does the same for TalkManager's
 * talk result codes.
 */
package com.mm.android.direct.intelbrasPad.utility;

import android.content.Context;

import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.talk.TalkManager;

public class ErrorHelper {
    /**
     * App-defined codes are this base plus 1 to 5, which keeps them apart from the SDK codes
     * listed in getError.
     */
    public static final int BASE_CUSTOM_ERROR = 0x4E20;
    public static final int UNKNOW_ERROR = BASE_CUSTOM_ERROR + 1;
    public static final int NOT_SUPPORT_DEVICE_ERROR = BASE_CUSTOM_ERROR + 2;
    public static final int GET_CONFIG_ERROR = BASE_CUSTOM_ERROR + 3;
    public static final int SET_CONFIG_ERROR = BASE_CUSTOM_ERROR + 4;
    public static final int NO_ALARMOUT_CHANNEL = BASE_CUSTOM_ERROR + 5;

    /**
     * Returns an empty string when context is null; every other input yields some message.
     */
    public static String getError(int error, Context context)
    {
        if (context == null) {
            return "";
        }

        int msgId = -1;

        // The SDK hex constants have the top bit set, so as int case labels they are negative
        // values; the caller must pass the raw signed code.
        switch (error) {
            // SDK error codes
            case 0x80000018:
                msgId = R.string.pb_no_record;
                break;

            case 0x80000064:
                msgId = R.string.login_psw_error;
                break;

            case 0x80000065:
                msgId = R.string.common_msg_user_not_exist;
                break;

            case 0x80000066:
                msgId = R.string.login_timeout;
                break;

            case 0x80000067:
                msgId = R.string.login_user_logined;
                break;

            case 0x80000068:
                msgId = R.string.login_user_locked;
                break;

            case 0x80000069:
                msgId = R.string.login_user_in_black_list;
                break;

            case 0x8000006A:
                msgId = R.string.login_system_busy;
                break;

            case 0x8000006B:
                msgId = R.string.login_timeout;
                break;

            case 0x8000006C:
                msgId = R.string.common_connect_failed;
                break;

            case 0x8000006E:
                msgId = R.string.login_out_of_max_con;
                break;

            //////////////////// 自定义错误码 开始 ////////////////////
            // 未知异常,非SDK对外提供的错误
            case UNKNOW_ERROR:
                msgId = R.string.common_msg_unknow_error;
                break;

            // 该设备不支持此配置功能
            case NOT_SUPPORT_DEVICE_ERROR:
                msgId = R.string.common_msg_dev_not_supported;
                break;

            // 获取配置失败
            case GET_CONFIG_ERROR:
                msgId = R.string.common_msg_get_cfg_failed;
                break;

            // 保存配置失败
            case SET_CONFIG_ERROR:
                msgId = R.string.common_msg_save_cfg_failed;
                break;

            //图标管理无可配置的报警输出
            case NO_ALARMOUT_CHANNEL:
                msgId = R.string.remote_no_alarm_out;
                break;

            //////////////////// 自定义错误码 结束 ////////////////////
            default: {
                // Unmapped codes fall through to the connection-failed message below after being
                // logged.
                msgId = -1;
                // log the full code and its low 16 bits

                String errormsg = String.valueOf(error);
                LogHelper.d("errorcode", errormsg, null);

                // Logs the low 16 bits, e.g. 0x80000070 logs 112.
                errormsg = String.valueOf((error & 0xFFFF));
                LogHelper.d("errorcode", errormsg, null);

                break;
            }

        }

        // -1 marks "no mapping", so unknown codes show the connection-failed text.
        return msgId == -1 ? context.getString(R.string.common_connect_failed) : context.getString(msgId);

    }

    /**
     * Only TALK_NOT_SUPPORT and TALK_FORMAT_NOT_SUPPORT get their own messages; TALK_OK, timeout,
     * failure and any other value all show the talk-failed string.
     */
    public static String getTalkError(int errorCode, Context context)
    {
        int msgId = -1;

        switch (errorCode) {
            case TalkManager.TALK_TIME_OUT:
                msgId = R.string.preview_talk_failed;
                break;
            case TalkManager.TALK_NOT_SUPPORT:
                msgId = R.string.preview_talk_not_supportd;
                break;
            case TalkManager.TALK_FORMAT_NOT_SUPPORT:
                msgId = R.string.preview_talk_format_not_support;
                break;

            case TalkManager.TALK_FAILED:
                msgId = R.string.preview_talk_failed;
                break;
                
            default:
                msgId = R.string.preview_talk_failed;
                break;
                
        }

        return context.getString(msgId);

    }
}
