// Stand-in for the device SDK (com.company.NetSDK, a native library in the original): its static
// calls, answered by the recorders it simulates (SimulatedRecorders, settings in recorders.properties).
package com.company.NetSDK;

import com.company.NetSDK.SimulatedRecorders.Recorder;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import javax.imageio.ImageIO;

public final class INetSDK {
    // errors, as the app's ErrorHelper reads them
    static final int NET_LOGIN_ERROR_PASSWORD = 0x80000064;
    static final int NET_LOGIN_ERROR_USER = 0x80000065;
    static final int NET_LOGIN_ERROR_CONNECT = 0x8000006C;
    /** any other failure: an unknown command, a bad argument, text that doesn't parse */
    static final int NET_ERROR = 0x80000001;

    /** the encode config's command name, as the code writes it */
    private static final String CMD_ENCODE = "Encode";
    private static final Charset UTF8 = Charset.forName("UTF-8");
    /** H.264 in the compression masks (bit 7) */
    private static final int H264_MASK = 1 << 7;
    /** picture sizes: D1 (bit 0), CIF (3), 720P (17), 1080P (18); the extra stream D1 and CIF */
    private static final int MAIN_SIZE_MASK = 1 | 1 << 3 | 1 << 17 | 1 << 18;
    private static final int EXTRA_SIZE_MASK = 1 | 1 << 3;
    /** the simulated recorders take a picture every this many seconds */
    private static final int PICTURE_EVERY_S = 5;
    /** the push subscriptions' config name */
    private static final String PUSH_CONFIG = "MobilePushNotification";

    /** Device type the simulated recorders report. */
    private static final byte DVR_TYPE = 3;

    private static final ThreadLocal<Integer> sLastError = new ThreadLocal<Integer>();
    /** login id -> recorder */
    private static final Map<Long, Recorder> sLogins = new HashMap<Long, Recorder>();
    private static long sNextLoginId = 0x1000;
    private static CB_fDisConnect sDisConnect;
    private static long sNextDownloadId = 1;
    private static final Set<Long> sDownloads = ConcurrentHashMap.newKeySet();

    private INetSDK() {
    }

    public static int GetLastError() {
        Integer error = sLastError.get();
        return error == null ? 0 : error;
    }

    /** Returns a login id, or 0 with the error written into error (in place) and GetLastError. */
    public static long LoginEx(String ip, int port, String user, String password, int nSpecCap, Object pCapParam,
            NET_DEVICEINFO deviceInfo, Integer error) {
        // nSpecCap and pCapParam are ignored here. Instead of asking a device over the network,
        // the login succeeds when a simulated recorder at that address and port is online and
        // lists the user with exactly that password.
        Recorder r = SimulatedRecorders.find(ip, port);
        int code = 0;
        if (r == null || !r.online) {
            code = NET_LOGIN_ERROR_CONNECT;
        } else {
            synchronized (r) {
                String expected = r.users.get(user);
                if (expected == null) {
                    code = NET_LOGIN_ERROR_USER;
                } else if (!expected.equals(password)) {
                    code = NET_LOGIN_ERROR_PASSWORD;
                }
            }
        }
        setInteger(error, code);
        if (code != 0) {
            fail(code);
            return 0;
        }
        if (deviceInfo != null) {
            // Only the channel count, the alarm-input count and a fixed type are written. Every
            // other field of deviceInfo keeps the caller's values, where a real device reports its
            // own details.
            deviceInfo.byChanNum = (byte) r.channels;
            deviceInfo.byAlarmInPortNum = (byte) r.alarmIn;
            deviceInfo.byDVRType = DVR_TYPE;
        }
        synchronized (sLogins) {
            long id = sNextLoginId++;
            sLogins.put(id, r);
            return id;
        }
    }

    public static boolean Logout(long lLoginID) {
        synchronized (sLogins) {
            if (sLogins.remove(lLoginID) != null) {
                return true;
            }
        }
        return fail(NET_LOGIN_ERROR_CONNECT);
    }

    /** For the login stand-in: hears when a recorder drops a login. */
    public static void SetDisConnectCallBack(CB_fDisConnect cb) {
        sDisConnect = cb;
    }

    /** The recorder went away: its logins end and the disconnect callback hears each. */
    static void dropLogins(Recorder r) {
        List<Long> dropped = new ArrayList<Long>();
        synchronized (sLogins) {
            for (Map.Entry<Long, Recorder> entry : new ArrayList<Map.Entry<Long, Recorder>>(sLogins.entrySet())) {
                if (entry.getValue() == r) {
                    dropped.add(entry.getKey());
                    sLogins.remove(entry.getKey());
                }
            }
        }
        CB_fDisConnect cb = sDisConnect;
        for (long id : dropped) {
            if (cb != null) {
                cb.invoke(id, r.address, r.port);
            }
        }
    }

    /** The recorder behind a login id; null (and the connect error) when there is none. */
    static Recorder recorder(long lLoginID) {
        Recorder r;
        synchronized (sLogins) {
            r = sLogins.get(lLoginID);
        }
        if (r == null || !r.online) {
            fail(NET_LOGIN_ERROR_CONNECT);
            return null;
        }
        return r;
    }

    /** Sets the last error; returns false for the caller to pass on. */
    static boolean fail(int code) {
        sLastError.set(code);
        return false;
    }

    /** Writes an Integer out-parameter in place, as the native library does. */
    static void setInteger(Integer target, int value) {
        if (target == null) {
            return;
        }
        try {
            Field field = Integer.class.getDeclaredField("value");
            field.setAccessible(true);
            field.setInt(target, value);
        } catch (Exception e) {
            throw new IllegalStateException("Integer out-parameters need --add-opens java.base/java.lang=ALL-UNNAMED", e);
        }
    }

    public static void SetNetworkParam(NET_PARAM param) {
        // in-process recorders answer at once: no wait time to apply
    }

    public static void Cleanup() {
        synchronized (sLogins) {
            sLogins.clear();
        }
        sDownloads.clear();
    }

    /** cmd 1: system attributes into out[0]. */
    public static boolean GetDevConfig(long lLoginID, int dwCommand, int lChannel, Object[] lpOutBuffer,
            Integer lpBytesReturned, int waittime) {
        Recorder r = recorder(lLoginID);
        if (r == null) {
            return failOut(lpBytesReturned);
        }
        // Only command 1 is answered here, and lChannel and waittime are ignored. lpBytesReturned
        // is written only on failure, so on success it keeps its old value.
        if (dwCommand != 1 || lpOutBuffer == null || lpOutBuffer.length == 0
                || !(lpOutBuffer[0] instanceof SDKDEV_SYSTEM_ATTR_CFG)) {
            fail(NET_ERROR);
            return failOut(lpBytesReturned);
        }
        SDKDEV_SYSTEM_ATTR_CFG attr = (SDKDEV_SYSTEM_ATTR_CFG) lpOutBuffer[0];
        attr.byDevType = DVR_TYPE;
        attr.byVideoCaptureNum = (byte) r.channels;
        attr.byVideoStandard = 0;
        return true;
    }

    /** The recorder's config text for the command and channel. */
    public static boolean GetNewDevConfig(long lLoginID, String strCommand, int lChannel, char[] szOutBuffer,
            int dwOutBufferSize, Integer error, int waittime) {
        Recorder r = recorder(lLoginID);
        if (r == null) {
            return failOut(error);
        }
        // The text comes from the recorder's map under "command/channel". Until something is set
        // there, a known command answers with its defaults packed as JSON, and an unknown one
        // fails with NET_ERROR.
        String text;
        synchronized (r) {
            text = r.configs.get(strCommand + "/" + lChannel);
        }
        if (text == null) {
            Object struct = defaults(r, strCommand, lChannel);
            try {
                text = struct == null ? null : ConfigText.pack(struct);
            } catch (Exception e) {
                text = null;
            }
        }
        if (text == null || !write(text, szOutBuffer, dwOutBufferSize)) {
            fail(NET_ERROR);
            return failOut(error);
        }
        return true;
    }

    /** Keeps the config text under the command and channel; what a known command holds must parse. */
    public static boolean SetNewDevConfig(long lLoginID, String strCommand, int lChannel, char[] szInBuffer,
            long dwInBufferSize, Integer error, Integer restart, int waittime) {
        Recorder r = recorder(lLoginID);
        if (r == null) {
            return failOut(error);
        }
        // The text is kept as sent. For a known command it must first parse into a fresh default
        // struct, which is then dropped. Text for an unknown command is stored unchecked. restart
        // is always written as 0.
        String text = read(szInBuffer, (int) Math.min(dwInBufferSize, Integer.MAX_VALUE));
        Object struct = defaults(r, strCommand, lChannel);
        if (struct != null && !ParseData(strCommand, szInBuffer, struct, null)) {
            return failOut(error);
        }
        synchronized (r) {
            r.configs.put(strCommand + "/" + lChannel, text);
        }
        setInteger(restart, 0);
        return true;
    }

    public static boolean QueryNewSystemInfo(long lLoginID, String szCommand, int nChannelID, char[] szOutBuffer,
            Integer error, int waittime) {
        return GetNewDevConfig(lLoginID, szCommand, nChannelID, szOutBuffer, szOutBuffer.length, error, waittime);
    }

    /** Packs the struct's fields into config text (NUL-padded). */
    public static boolean PacketData(String strCommand, Object lpInBuffer, char[] szOutBuffer, int dwOutBufferSize) {
        try {
            // strCommand is ignored here: any non-null struct becomes the JSON of its public
            // fields, whatever the command names.
            if (lpInBuffer != null && write(ConfigText.pack(lpInBuffer), szOutBuffer, dwOutBufferSize)) {
                return true;
            }
        } catch (Exception e) {
            // falls through to the error
        }
        return fail(NET_ERROR);
    }

    /** Parses config text into the struct, in place. */
    public static boolean ParseData(String strCommand, char[] szInBuffer, Object lpOutBuffer, Object reserved) {
        try {
            // strCommand is ignored here as well. A key missing from the text leaves that field as
            // it was.
            ConfigText.parse(read(szInBuffer, szInBuffer.length), lpOutBuffer);
            return true;
        } catch (Exception e) {
            return fail(NET_ERROR);
        }
    }

    /** type 2: the encode capabilities of a channel's streams. */
    public static boolean GetDevCaps(long lLoginID, int nType, NET_IN_ENCODE_CFG_CAPS pInBuf,
            NET_OUT_ENCODE_CFG_CAPS pOutBuf, int nWaitTime) {
        Recorder r = recorder(lLoginID);
        if (r == null) {
            return false;
        }
        if (nType != 2 || pOutBuf == null) {
            return fail(NET_ERROR);
        }
        // These capabilities are fixed here, whatever channel pInBuf names, where a real device
        // reports its own. Only the first main and extra caps entries are filled.
        streamCaps(pOutBuf.stuMainFormatCaps[0], 8192, new int[][] {{1920, 1080}, {1280, 720}, {704, 576}, {352, 288}});
        streamCaps(pOutBuf.stuExtraFormatCaps[0], 2048, new int[][] {{704, 576}, {352, 288}});
        return true;
    }

    private static void streamCaps(NET_STREAM_CFG_CAPS caps, int maxBitRate, int[][] sizes) {
        caps.dwEncodeModeMask = H264_MASK;
        caps.nFPSMax = 25;
        caps.nMinBitRateOptions = 32;
        caps.nMaxBitRateOptions = maxBitRate;
        for (int i = 0; i < caps.nResolutionFPSMax.length; i++) {
            caps.nResolutionFPSMax[i] = 25;
        }
        caps.nH264ProfileRankNum = 3;
        caps.bH264ProfileRank[0] = 1;
        caps.bH264ProfileRank[1] = 2;
        caps.bH264ProfileRank[2] = 3;
        caps.nResolutionTypeNum = sizes.length;
        for (NET_RESOLUTION[] row : caps.stuIndivResolutionTypes) {
            for (int i = 0; i < sizes.length; i++) {
                row[i].snWidth = sizes[i][0];
                row[i].snHight = sizes[i][1];
            }
        }
    }

    /**
     * A JSON request (UTF-8) to the recorder, its JSON answer into the out buffer: the recorder keeps
     * the push subscriptions set by "configManager.setConfig" (name MobilePushNotification, one
     * table entry per registration id) and drops one on "configManager.deleteConfig"
     * (name MobilePushNotification.REGISTRATION-ID). The answer's "result" tells whether it took it.
     */
    public static boolean TransmitJson(long lLoginID, byte[] szInBuffer, char[] szOutBuffer, int dwOutBufferSize,
            int waittime) {
        Recorder r = recorder(lLoginID);
        if (r == null) {
            return false;
        }
        boolean result;
        try {
            // Only the two push-subscription requests are understood. Any other well-formed
            // request still returns true, with "result":false in the answer.
            JSONObject request = new JSONObject(new String(szInBuffer, UTF8));
            String method = request.getString("method");
            JSONObject params = request.getJSONObject("params");
            String name = params.getString("name");
            synchronized (r) {
                if ("configManager.setConfig".equals(method) && PUSH_CONFIG.equals(name)) {
                    JSONObject table = params.getJSONObject("table");
                    for (java.util.Iterator<String> ids = table.keys(); ids.hasNext();) {
                        String id = ids.next();
                        r.pushSubscriptions.put(id, table.getJSONObject(id));
                    }
                    result = table.length() > 0;
                } else if ("configManager.deleteConfig".equals(method) && name.startsWith(PUSH_CONFIG + ".")) {
                    r.pushSubscriptions.remove(name.substring(PUSH_CONFIG.length() + 1));
                    result = true;
                } else {
                    result = false;
                }
            }
        } catch (JSONException e) {
            result = false;
        }
        String answer = "{\"result\":" + result + ",\"id\":" + lLoginID + "}";
        if (!write(answer, szOutBuffer, dwOutBufferSize)) {
            return fail(NET_ERROR);
        }
        return true;
    }

    /** 4 disks, 9 talk formats, 15 version, 17 encode capabilities, 82 channel counts. */
    public static boolean QueryDevState(long lLoginID, int nType, Object pBuf, int waittime) {
        Recorder r = recorder(lLoginID);
        if (r == null) {
            return false;
        }
        if (nType == 4 && pBuf instanceof SDK_HARDDISK_STATE) {
            SDK_HARDDISK_STATE disks = (SDK_HARDDISK_STATE) pBuf;
            // Disk figures are fixed here rather than read from hardware. Each disk gets the same
            // volume and a free space of volume/(i+2): half for disk 0, a third for disk 1.
            disks.dwDiskNum = Math.min(r.disks, disks.stDisks.length);
            for (int i = 0; i < disks.dwDiskNum; i++) {
                disks.stDisks[i].dwVolume = 1907729;
                disks.stDisks[i].dwFreeSpace = 1907729 / (i + 2);
                disks.stDisks[i].dwStatus = 1;
            }
        } else if (nType == 9 && pBuf instanceof SDKDEV_TALKFORMAT_LIST) {
            SDKDEV_TALKFORMAT_LIST formats = (SDKDEV_TALKFORMAT_LIST) pBuf;
            formats.nSupportNum = 1;
            formats.type[0].encodeType = 1; // PCM, as the talk formats are numbered (1 PCM, 2 G711A, 4 G711U)
            formats.type[0].nAudioBit = 16;
            formats.type[0].dwSampleRate = 8000;
        } else if (nType == 15 && pBuf instanceof SDKDEV_VERSION_INFO) {
            SDKDEV_VERSION_INFO version = (SDKDEV_VERSION_INFO) pBuf;
            copy("NVR", version.szDevType);
            copy("V1.0.0", version.szSoftWareVersion);
        } else if (nType == 17 && pBuf instanceof SDKDEV_DSP_ENCODECAP) {
            SDKDEV_DSP_ENCODECAP caps = (SDKDEV_DSP_ENCODECAP) pBuf;
            caps.dwEncodeModeMask = H264_MASK;
            caps.dwImageSizeMask = MAIN_SIZE_MASK;
            extraSizes(caps.dwImageSizeMask_Assi);
        } else if (nType == 82 && pBuf instanceof NET_DEV_CHN_COUNT_INFO) {
            ((NET_DEV_CHN_COUNT_INFO) pBuf).stuVideoIn.nMaxTotal = r.channels;
        } else {
            return fail(NET_ERROR);
        }
        return true;
    }

    /** 32 bytes per channel: the channel titles, NUL-padded. */
    public static boolean QueryChannelName(long lLoginID, byte[] pChannelName, int maxlen, int waittime) {
        Recorder r = recorder(lLoginID);
        if (r == null) {
            return false;
        }
        // Titles go through GetNewDevConfig, so a title set with SetNewDevConfig shows here. Each
        // is cut to 31 bytes so its 32-byte slot ends in NUL; 4 channels need a 128-byte buffer.
        if (pChannelName == null || Math.min(maxlen, pChannelName.length) < r.channels * 32) {
            return fail(NET_ERROR);
        }
        for (int ch = 0; ch < r.channels; ch++) {
            AV_CFG_ChannelName title = new AV_CFG_ChannelName();
            char[] text = new char[4096];
            if (!GetNewDevConfig(lLoginID, FinalVar.CFG_CMD_CHANNELTITLE, ch, text, text.length, null, waittime)
                    || !ParseData(FinalVar.CFG_CMD_CHANNELTITLE, text, title, null)) {
                return false;
            }
            byte[] slot = new byte[32];
            System.arraycopy(title.szName, 0, slot, 0, Math.min(31, title.szName.length));
            System.arraycopy(slot, 0, pChannelName, ch * 32, 32);
        }
        return true;
    }

    public static boolean QueryProductionDefinition(long lLoginID, SDK_PRODUCTION_DEFNITION pstuProdDef, int waittime) {
        Recorder r = recorder(lLoginID);
        if (r == null) {
            return false;
        }
        pstuProdDef.nVideoInChannel = r.channels;
        pstuProdDef.nMaxRemoteInputChannels = 0;
        return true;
    }

    /** ioType 1 alarm inputs, 2 alarm outputs: the count, and with an array each one's state. */
    public static boolean QueryIOControlState(long lLoginID, int emType, ALARM_CONTROL[] pState, Integer nIOCount,
            int waittime) {
        Recorder r = recorder(lLoginID);
        if (r == null) {
            return false;
        }
        if (emType != 1 && emType != 2) {
            return fail(NET_ERROR);
        }
        int count = emType == 1 ? r.alarmIn : r.alarmOut;
        if (pState != null) {
            synchronized (r) {
                for (int i = 0; i < Math.min(count, pState.length); i++) {
                    if (pState[i] == null) {
                        pState[i] = new ALARM_CONTROL();
                    }
                    pState[i].index = (short) i;
                    // Alarm inputs always report state 0 here. Outputs report what IOControl last
                    // set.
                    pState[i].state = emType == 2 ? r.alarmOutState[i] : 0;
                }
            }
        }
        setInteger(nIOCount, count);
        return true;
    }

    /** ioType 2: switches the alarm outputs named by index. */
    public static boolean IOControl(long lLoginID, int emType, ALARM_CONTROL[] pState) {
        Recorder r = recorder(lLoginID);
        if (r == null) {
            return false;
        }
        if (emType != 2 || pState == null) {
            return fail(NET_ERROR);
        }
        synchronized (r) {
            for (ALARM_CONTROL control : pState) {
                if (control == null || control.index < 0 || control.index >= r.alarmOut) {
                    return fail(NET_ERROR);
                }
            }
            for (ALARM_CONTROL control : pState) {
                r.alarmOutState[control.index] = control.state;
            }
        }
        return true;
    }

    public static boolean QueryUserInfoEx(long lLoginID, USER_MANAGE_INFO_EX info, int waittime) {
        Recorder r = recorder(lLoginID);
        if (r == null) {
            return false;
        }
        synchronized (r) {
            info.userList = new USER_INFO_EX[r.users.size()];
            int i = 0;
            for (Map.Entry<String, String> user : r.users.entrySet()) {
                info.userList[i] = new USER_INFO_EX();
                info.userList[i].name = user.getKey().toCharArray();
                info.userList[i].passWord = user.getValue().toCharArray();
                i++;
            }
        }
        return true;
    }

    /** nOperateType 6: changes the password of the user named in the old info, which must match. */
    public static boolean OperateUserInfoEx(long lLoginID, int nOperateType, USER_INFO_EX newInfo, USER_INFO_EX oldInfo,
            int waittime) {
        Recorder r = recorder(lLoginID);
        if (r == null) {
            return false;
        }
        // Only operation 6 is served. The user is found by the name in oldInfo, which must carry
        // the current password. Only the password changes; the name in newInfo is ignored.
        if (nOperateType != 6 || newInfo == null || oldInfo == null) {
            return fail(NET_ERROR);
        }
        String name = text(oldInfo.name);
        synchronized (r) {
            String password = r.users.get(name);
            if (password == null) {
                return fail(NET_LOGIN_ERROR_USER);
            }
            if (!password.equals(text(oldInfo.passWord))) {
                return fail(NET_LOGIN_ERROR_PASSWORD);
            }
            r.users.put(name, text(newInfo.passWord));
        }
        return true;
    }

    public static void SDKPTZControl(long lLoginID, int nChannelID, int dwPTZCommand, byte param1, byte param2,
            byte param3, boolean dwStop) {
        // the simulated cameras have no motors: a command is taken (kept as the last one) and nothing moves
        Recorder r = recorder(lLoginID);
        if (r != null) {
            r.lastPtz = new int[] {nChannelID, dwPTZCommand, param1, param2, param3, dwStop ? 1 : 0};
        }
    }

    /** mode 6: the stream (main/extra) record searches and playback use. */
    public static void SetDeviceMode(long lLoginID, int emType, int value) {
        Recorder r = recorder(lLoginID);
        if (r != null && emType == 6) {
            synchronized (r) {
                r.streamType = value;
            }
        }
    }

    /**
     * fileType 0 every recording (an hour per file, up to now), 9 pictures (one every few seconds);
     * at most as many as the array takes.
     */
    public static boolean QueryRecordFile(long lLoginID, int nChannelId, int nRecordFileType, NET_TIME tmStart,
            NET_TIME tmEnd, String pchCardid, NET_RECORDFILE_INFO[] stFileInfo, Integer nFileCount, int waittime,
            boolean bTime) {
        Recorder r = recorder(lLoginID);
        if (r == null) {
            return false;
        }
        if (nChannelId < 0 || nChannelId >= r.channels || tmStart == null || tmEnd == null || stFileInfo == null) {
            return fail(NET_ERROR);
        }
        // Files are generated from the clock, not read from storage. Record types other than 9,
        // pchCardid and bTime are ignored. The end is capped at now, so no file lies in the
        // future.
        long start = millis(tmStart);
        long end = Math.min(millis(tmEnd), System.currentTimeMillis());
        boolean pictures = nRecordFileType == 9;
        long step = pictures ? PICTURE_EVERY_S * 1000L : 3600 * 1000L;
        // Pictures start at the next 5 s mark: a search from 12:00:03 gives a first picture at
        // 12:00:05. Recordings start at the local hour: 12:30 to 14:10 gives files 12:00-13:00,
        // 13:00-14:00 and 14:00-15:00.
        long t = (start + step - 1) / step * step;
        if (!pictures) {
            // a file per local hour
            Calendar hour = Calendar.getInstance();
            hour.setTimeInMillis(start);
            hour.set(Calendar.MINUTE, 0);
            hour.set(Calendar.SECOND, 0);
            hour.set(Calendar.MILLISECOND, 0);
            t = hour.getTimeInMillis();
        }
        int count = 0;
        while (count < stFileInfo.length && (pictures ? t <= end : t < end)) {
            long next = pictures ? t : t + step;
            NET_RECORDFILE_INFO file = stFileInfo[count];
            if (file == null) {
                file = stFileInfo[count] = new NET_RECORDFILE_INFO();
            }
            file.ch = nChannelId;
            file.nFileType = pictures ? 1 : 0;
            file.starttime = time(t);
            file.endtime = time(next);
            count++;
            t += step;
        }
        setInteger(nFileCount, count);
        return true;
    }

    /** Writes the file (a JPEG for a picture) on its own thread, reporting progress; 0 on failure. */
    public static long DownloadByRecordFile(long lLoginID, final NET_RECORDFILE_INFO lpRecordFile, final String sSavedFileName,
            final CB_fDownLoadPosCallBack cbDownLoadPos) {
        Recorder r = recorder(lLoginID);
        if (r == null) {
            return 0;
        }
        if (lpRecordFile == null || sSavedFileName == null) {
            fail(NET_ERROR);
            return 0;
        }
        final long id;
        synchronized (sLogins) {
            id = sNextDownloadId++;
        }
        sDownloads.add(id);
        // The content is made up: a picture gets a drawn JPEG, a recording one line of text.
        // Progress comes at half, then -1 at the end, only while the id is in sDownloads. After
        // StopDownload the file is still written whole.
        new Thread("SimulatedDownload-" + id) {
            @Override
            public void run() {
                byte[] data = lpRecordFile.nFileType == 1 ? picture(lpRecordFile)
                        : ("recording of channel " + (lpRecordFile.ch + 1)).getBytes(UTF8);
                try {
                    // the recorder sends it over a moment
                    Thread.sleep(100);
                    File file = new File(sSavedFileName);
                    if (file.getParentFile() != null) {
                        file.getParentFile().mkdirs();
                    }
                    FileOutputStream out = new FileOutputStream(file);
                    int half = data.length / 2;
                    out.write(data, 0, half);
                    if (sDownloads.contains(id) && cbDownLoadPos != null) {
                        cbDownLoadPos.invoke(id, data.length, half);
                    }
                    out.write(data, half, data.length - half);
                    out.close();
                } catch (Exception e) {
                    // the file stays as far as it got
                }
                if (sDownloads.contains(id) && cbDownLoadPos != null) {
                    cbDownLoadPos.invoke(id, data.length, -1);
                }
            }
        }.start();
        return id;
    }

    public static boolean StopDownload(long lFileHandle) {
        return sDownloads.remove(lFileHandle) || fail(NET_ERROR);
    }

    /** A small JPEG: a colour per channel, a bar that moves with the picture's second. */
    private static byte[] picture(NET_RECORDFILE_INFO file) {
        BufferedImage image = new BufferedImage(176, 144, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor(file.ch * 0.17f, 0.5f, 0.8f));
        g.fillRect(0, 0, 176, 144);
        g.setColor(Color.WHITE);
        g.fillRect(file.starttime.dwSecond * 176 / 60, 0, 8, 144);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (Exception e) {
            // an empty picture
        }
        return out.toByteArray();
    }

    /** A recorder's starting settings for a command, from its settings; null for a command it doesn't know. */
    private static Object defaults(Recorder r, String cmd, int ch) {
        // These starting settings are the same for every recorder except the channel title, the
        // record bit in the handlers and the alarm-output flag.
        if (CMD_ENCODE.equals(cmd)) {
            CFG_ENCODE_INFO encode = new CFG_ENCODE_INFO();
            for (CFG_VIDEOENC_OPT main : encode.stuMainStream) {
                stream(main, 1920, 1080, 25, 4096);
            }
            for (CFG_VIDEOENC_OPT extra : encode.stuExtraStream) {
                stream(extra, 352, 288, 15, 512);
            }
            return encode;
        } else if (FinalVar.CFG_CMD_CHANNELTITLE.equals(cmd)) {
            AV_CFG_ChannelName title = new AV_CFG_ChannelName();
            title.szName = ("Channel " + (ch + 1)).getBytes(UTF8);
            return title;
        } else if (FinalVar.CFG_CMD_VIDEOCOLOR.equals(cmd)) {
            return new AV_CFG_ChannelVideoColor();
        } else if (FinalVar.CFG_CMD_ALARMINPUT.equals(cmd)) {
            CFG_ALARMIN_INFO alarm = new CFG_ALARMIN_INFO();
            handler(alarm.stuEventHandler, r, ch);
            allDay(alarm.stuTimeSection, 1);
            return alarm;
        } else if (FinalVar.CFG_CMD_MOTIONDETECT.equals(cmd)) {
            CFG_MOTION_INFO motion = new CFG_MOTION_INFO();
            motion.nSenseLevel = 3;
            for (byte[] row : motion.byRegion) {
                java.util.Arrays.fill(row, (byte) 1);
            }
            handler(motion.stuEventHandler, r, ch);
            allDay(motion.stuTimeSection, 1);
            return motion;
        } else if (FinalVar.CFG_CMD_VIDEOBLIND.equals(cmd)) {
            CFG_SHELTER_INFO blind = new CFG_SHELTER_INFO();
            blind.nSenseLevel = 3;
            handler(blind.stuEventHandler, r, ch);
            allDay(blind.stuTimeSection, 1);
            return blind;
        } else if (FinalVar.CFG_CMD_RECORD.equals(cmd)) {
            CFG_RECORD_INFO record = new CFG_RECORD_INFO();
            allDay(record.stuTimeSection, 4);
            return record;
        } else if (FinalVar.CFG_CMD_FLASH.equals(cmd)) {
            CFG_FLASH_LIGHT flash = new CFG_FLASH_LIGHT();
            flash.nBrightness = 50;
            allDay(flash.stuTimeSection, 0);
            return flash;
        } else if (FinalVar.CFG_CMD_HDVR_DSP.equals(cmd)) {
            CFG_DSPENCODECAP_INFO caps = new CFG_DSPENCODECAP_INFO();
            caps.dwEncodeModeMask = H264_MASK;
            caps.dwImageSizeMask = MAIN_SIZE_MASK;
            extraSizes(caps.dwImageSizeMask_Assi);
            return caps;
        } else if (FinalVar.CFG_CAP_ALARM.equals(cmd)) {
            CFG_CAP_ALARM_INFO caps = new CFG_CAP_ALARM_INFO();
            caps.bFlashLight = true;
            return caps;
        }
        return null;
    }

    /** The extra stream's sizes, at each main stream size the recorder offers (indexed by that size). */
    private static void extraSizes(int[] assi) {
        for (int i = 0; i < assi.length; i++) {
            if ((MAIN_SIZE_MASK >> i & 1) != 0) {
                assi[i] = EXTRA_SIZE_MASK;
            }
        }
    }

    private static void stream(CFG_VIDEOENC_OPT opt, int width, int height, int fps, int bitRate) {
        opt.bVideoEnable = true;
        opt.bAudioEnable = false;
        CFG_VIDEO_FORMAT format = opt.stuVideoFormat;
        format.emCompression = 7;
        format.abProfile = true;
        format.emProfile = 2;
        format.nWidth = width;
        format.nHeight = height;
        format.emBitRateControl = 0;
        format.nBitRate = bitRate;
        format.nFrameRate = fps;
        format.nIFrameInterval = fps * 2;
        format.emImageQuality = 4;
    }

    private static void handler(CFG_ALARM_MSG_HANDLE handler, Recorder r, int ch) {
        handler.abRecordMask = true;
        handler.abAlarmOutMask = r.alarmOut > 0;
        handler.abFlashEn = true;
        handler.dwRecordMask[ch / 32] |= 1 << ch % 32;
        handler.nEventLatch = 5;
        handler.nRecordLatch = 10;
        handler.nAlarmOutLatch = 10;
        handler.nFlashLatch = 10;
    }

    /** Slot 0 of every day covers the whole day. */
    private static void allDay(CFG_TIME_SECTION[][] week, int mask) {
        for (CFG_TIME_SECTION[] day : week) {
            day[0].dwRecordMask = mask;
            day[0].nEndHour = 23;
            day[0].nEndMin = 59;
            day[0].nEndSec = 59;
        }
    }

    private static long millis(NET_TIME t) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(t.dwYear, t.dwMonth - 1, t.dwDay, t.dwHour, t.dwMinute, t.dwSecond);
        return c.getTimeInMillis();
    }

    private static NET_TIME time(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        NET_TIME t = new NET_TIME();
        t.dwYear = c.get(Calendar.YEAR);
        t.dwMonth = c.get(Calendar.MONTH) + 1;
        t.dwDay = c.get(Calendar.DAY_OF_MONTH);
        t.dwHour = c.get(Calendar.HOUR_OF_DAY);
        t.dwMinute = c.get(Calendar.MINUTE);
        t.dwSecond = c.get(Calendar.SECOND);
        return t;
    }

    /** Text into a char buffer, NUL-padded; false when it doesn't fit. */
    private static boolean write(String text, char[] buf, int len) {
        int size = buf == null ? 0 : Math.min(buf.length, len);
        if (text.length() >= size) {
            return false;
        }
        text.getChars(0, text.length(), buf, 0);
        java.util.Arrays.fill(buf, text.length(), size, '\0');
        return true;
    }

    /** Text up to the first NUL. */
    private static String read(char[] buf, int len) {
        int size = Math.min(buf.length, len);
        int end = 0;
        while (end < size && buf[end] != '\0') {
            end++;
        }
        return new String(buf, 0, end);
    }

    /** Chars holding one byte each (as the app writes names and passwords), up to the first NUL, as UTF-8. */
    private static String text(char[] chars) {
        if (chars == null) {
            return "";
        }
        int end = 0;
        while (end < chars.length && chars[end] != '\0') {
            end++;
        }
        byte[] bytes = new byte[end];
        for (int i = 0; i < end; i++) {
            bytes[i] = (byte) chars[i];
        }
        return new String(bytes, UTF8);
    }

    private static void copy(String text, byte[] to) {
        byte[] bytes = text.getBytes(UTF8);
        System.arraycopy(bytes, 0, to, 0, Math.min(bytes.length, to.length - 1));
    }

    /** Writes the last error into an error out-parameter; returns false. */
    private static boolean failOut(Integer error) {
        setInteger(error, GetLastError());
        return false;
    }
}
