/*
 * Collects the app's shared constants: buffer and view sizes, intent request codes, extra keys and
 * values, preference names and keys, event ids, split modes, date patterns and push kinds. Every
 * field of an interface is implicitly public, static and final, so classes read them as
 * AppDefine.X or by implementing the interface. The nested interfaces only group names and hold no
 * state. Two values, PICTUREPATH and CPU_NUMS, are computed once when the interface is initialized
 * rather than being compile-time constants.
 */
package com.mm.android.direct.intelbrasPad;

import android.os.Environment;

public interface AppDefine {
	/**
	 * Evaluates to 30720 bytes (30 KiB); as a constant expression it is folded into each class
	 * that reads it.
	 */
	final int BUFFERLEN = 30 * 1024;
	final int CHANNELBUFLEN = 1024;

	final int WINDOWCOUNT = 256;
	final int VIEWCOUNT = 16;

	/**
	 * Built from the external storage directory when AppDefine is first initialized, so later
	 * changes to that path are not seen. The trailing slash lets a file name be appended directly,
	 * as in PICTUREPATH + "a.jpg"; its last segment matches FilePathDefine.SNAPSHOT.
	 */
	final static String PICTUREPATH = Environment.getExternalStorageDirectory().getPath() + "/snapshot/";
	
	public interface IntentDefine{
		public interface IntentCode{
			/**
			 * Request and result codes reach onActivityResult in different parameters, so a
			 * request code and a result code may share a number, as both of the first pair share
			 * 100.
			 */
			public int OPEN_DEVICE_REQUEST_CODE = 100;

			public int OPEN_DEVICE_RESULT_CODE = 100;

			public int OPEN_SCAN_REQUEST_CODE = 101;

			public int OPEN_SACN_RESULT_SUCCESS_CODE = 101;

			public int OPEN_STREAM_CUSTOM = 102;

			public int ADD_VIEWNAME_REQUEST_CODE = 103;
			
			public int ADD_GROUPNAME_REQUEST_CODE = 104;

			public int MDY_GROUPNAME_REQUEST_CODE = 105;

			public int MDY_VIEWNAME_REQUEST_CODE = 106;
			
			public int MDY_ALARMOUT_REQUEST_CODE = 107;

			public int MDY_ALARMOUT_RESULT_CODE = 108;
			
			public int ENCODE_MODE_REQUEST_CODE = 108;
			
			public int RESOLUTION_REQUEST_CODE = 110;
			
			public int LIVE_ADD_DEVICE_REQUEST_CODE = 109;
			
			public int LIVE_ADD_DEVICE_START_LIVE_RESULT_CODE = 110;
			
			public int LIVE_ADD_DEVICE_SUCCESS_RESULT_CODE = 111;
			
			public int LIVE_OPEN_TALK_LIST_REQUEST_CODE = 112;
			
			/**
			 * From here on the fields spell out public static final, which the interface already
			 * implies for the fields above.
			 */
			public static final int LOCALFILE_SHARE_CODE = 113;

			public static final int BIT_RATE_CONTROL_REQUEST_CODE = 114;
			
			public static final int CHECK_PROTECTION_REQUEST_CODE = 115;
			
			public static final int QUALITY_REQUEST_CODE = 116;
			
			public static final int CHECK_NET_REQUEST_CODE = 117;
			
			public static final int COMMON_SPINNER_REQUEST_CODE = 118;
			
			public static final int LIVE_QUERY_ALARMOUT_REQUEST_CODE = 119;
			
			public static final int FRAME_RATE_REQUEST_CODE = 112;
		}

		public interface IntentKey{
			/**
			 * Each string is the Bundle key of an Intent extra, so the sender and the receiver
			 * must use the same constant to find the value.
			 */
			public static final String DEVICE_ID = "deviceId";
			
			public static final String DEVICE_EDIT_TYPE = "editType";
			
			public static final String DVR_TYPE = "dvrType";

			public static final String CHANNEL_NAME = "channelName";

			public static final String TYPE = "type";

			public static final String CHANNEL_IDS = "channelIds";
			
			public static final String CHANNEL_ID = "channelId";

			public static final String CHANNEL_NAMES = "channelNames";
			
			public static final String STRING = "str";

			public static final String DIALOG_VIEW_NAME = "viewname";
			
			public static final String DIALOG_GROUP_NAME = "groupname";
			
			public static final String DIALOG_ALARMOUT_NAME = "alarmoutName";

			public static final String ALARM_OUT_CHANNEL = "alarmChannels";
			
			public static final String ALARMOUT_COUNT = "alarmOutCount";
			
			public static final String VIDEO_STANDER = "videoStander";
			
			public static final String ALARMIN_COUNT = "alarmInCount";

			public static final String CHANNEL_NUM = "channelNum";

			public static final String CHOSED_CHANNELS = "usefulChannel";

			public static final String CLOUD_ACCOUNT_TYPE = "cloudAccountType";

			public static final String CLOUND_ACCOUNT = "cloudAccount";

			public static final String CLOUD_PASSWORD = "cloudPas";

			public static final String START_TIME = "startTime";

			public static final String END_TIME = "endTime";

		    public static final String TIME = "time";

			public static final String HELP_URL = "helpUrl";

			public static final String HELP_ID = "helpId";
			
			public static final String HELP_TITLE = "helpTitle";
			
			public static final String OPEN_CHANNELS = "openChannels";
			
			public static final String TITLE_THEME = "titleTheme";
			
			public static final String COMMON_SPINNER_LEFTBTN_VISBALE = "leftVisable";
			
			public static final String COMMON_SPINNER_CLICK_BACK = "isBack";
			
			public static final String COMMON_SPINNER_KEY_BACK = "isKeyBack";
			
			public static final String DISK_INFO = "diskInfo";
			
			public static final String DISK_POSITION = "diskPosition";
			
			public static final String RECORD_PLAN = "recordPlan";
			
			public static final String DISK_TITLE = "diskTitle";
			
			public static final String ENCODE_INFO = "encodeInfo";
			
			public static final String ENCODE_CAPABILITIES = "capabilities";
			
			public static final String ALARM_INFO = "alarmMotionInfo";
			
			public static final String MOTION_DETECT = "motionDetect";
			
			public static final String CANCELABLE = "cancelable";

			public static final String DEVICE_CANE_REQUEST = "request";
			
			/**
			 * DeviceTalkActivity reads this key from its starting intent and writes the chosen
			 * device id back under it in its result intent.
			 */
			public static final String TALK_ID = "talkId";
			
			public static final String VIDEO_STREAM_TYPE = "streamType";
			
			public static final String PUSH_PUSH_TYPE = "pushType";
			
			public static final String PUSH_PUSH_TIME = "pushTime";
			
			public static final String PUSH_IS_REPUSH = "isRepush";
			
			public static final String PUSH_PUSH_MSG = "msg";
			
			public static final String PUSH_IS_PUSH_EVENT = "isPushEvent";
			
			public static final String FLASH_LIGHT_INFO = "flashLightInfo";
						
			
			public static final String PROTECTION_PSD = "password";
		}
		
		public interface IntentValue{
			public static final String DEVICE_EDIT_UPDATE = "update";
			
			public static final String DEVICE_EDIT_ADD = "add";
			
			public static final String DEVICE_LIST_LIVE_MULTI = "multi";
					
			public static final String DEVICE_LIST_LIVE_SINGLE = "single";
					
			public static final String DEVICE_LIST_EMAP = "emap";
			
			public static final String DEVICE_LIST_PLAYBACK_SINGLE = "playback_single";
			
			/**
			 * The dialog kinds take the values 1 to 8 but are declared out of numeric order, so
			 * compare against the constants rather than relying on their position.
			 */
			public static final int DIALOG_ADD_GROUP = 3;
			
			public static final int DIALOG_MODIFY_GROUP = 4;

			public static final int DIALOG_ADD_VIEW = 1;

			public static final int DIALOG_MODIFY_VIEW = 2;
			
			public static final int DIALOG_MODIFY_ALARMOUT = 5;
			
			public static final int DIALOG_ADD_EMAP = 6;
			
			public static final int DIALOG_MODIFY_EMAP = 7;
			
			public static final int DIALOG_PSD_PROTECTION = 8;
		}
	}
	
	public interface PlayerFlagDefine{
		/**
		 * Holds "startTime", the same string as IntentKey.START_TIME, so in one Bundle the two
		 * names address the same entry.
		 */
		public static final String RECORD_START_TIME = "startTime";
		
		public static final String PLAYBACK_WINCELL = "winCell";
	}
	
	public static final String LOGIN_MDL = "login";
	
	public static final String START_DEVICELIST_MDL = "deviceList";
	
	public static final String START_REALPLAY_MDL = "startRealPlay";
	
	public static final int NORMALMODE = 4;
	
	/**
	 * Read once from Runtime.availableProcessors() at initialization; that call never returns less
	 * than one, so this is at least 1.
	 */
	public static final int CPU_NUMS = Runtime.getRuntime().availableProcessors();
	
	public static final int POOL_SIZE = 3;
	
	/**
	 * Holds 10000, the same value as WIATTIME at the end of this interface.
	 */
	public static final int TIME_OUT_5SEC = 10000;
	
	public static final int NOT_SUPPORT_DEVICE = -1;

	public static final int SHOW_MAX_TIPS = 8;
	public static final int SHOW_HOR_MAX_TIPS = 8;
	
	/*
	 * 组件图标模式
	 */
	public enum CENTER_ICON_MODE{
		/**
		 * Ordinals follow declaration order, NORMAL 0 through NONE 4, so reordering these changes
		 * ordinal() and compareTo results.
		 */
		NORMAL,
		REFRASH,
		PROGRESSBAR,
		REPLAY,
		NONE
	}
	
	public interface SharedDefine{
	
		/**
		 * All sixteen key strings across the top-level names and the nested interfaces are
		 * distinct, although several also appear as intent keys, such as "startTime" and
		 * "password".
		 */
		public static final String SHSRED_DSS_CONFIG = "dss_config";
		
		public static final String SHSRED_DSS_PSD = "dss_password";

		public static final String SHSRED_PUSH_MESSAGE = "pushMessage";
	
		public static final String SHSRED_DMSS_GUIDE = "dmss_guide";
		
		public interface ShareDSSConfigDefine{
			public static final String SHSRED_CAPYTURE_MODE = "captureMode";

			public static final String SHSRED_REALTIME = "prePlaybackTime";

			public static final String SHSRED_TIMEPICKER_START = "startTime";
		
			public static final String SHSRED_TIMEPICKER_END = "endTime";
			
			public static final String SHSRED_PTZ_STEP = "ptz";
			
			public static final String SHSRED_PUSH_TIME = "pushTime";
			
			public static final String SHSRED_PUSH_DURATION = "pushDuration";

			public static final String SHSRED_CLOUD_ACCOUNT_TYPE = "ddnsType";
			
			public static final String SHSRED_CLOUD_ACCOUNT = "ddnsName";
			
			public static final String SHSRED_CLOUD_PASSWORD = "ddnsPassword";
			
			public static final String SHSRED_CLOUD_REMEMBER_PSD = "ddnsAutoLogin";
		}
		
		public interface ShareDSSPsdDefine{

			public static final String SHSRED_PROTECTION = "isOpen";
			
			/**
			 * Holds "password", the same string as IntentKey.PROTECTION_PSD; they live in
			 * different stores, so they do not overwrite each other.
			 */
			public static final String SHSRED_LOCAL_PSD = "password";
		}
		
		public interface SharedGuideDefine{
			public static final String SHSRED_GUIDE_LIVE = "guideLive";

			public static final String SHSRED_GUIDE_PLAYBACK = "guidePlayback";
			
			public static final String SHSRED_GUIDE_LIST = "guideList";
		}
	}
	
	
	public interface FilePathDefine{
		/**
		 * Relative paths with a trailing slash and no leading slash, meant to be appended after a
		 * base directory that itself ends in a slash.
		 */
		public static final String VIDEO = "video/";

		public static final String SNAPSHOT = "snapshot/";
	}
	/**
	 * enum dialog事件
	 */
	public interface EventId{
		/**
		 * Values run from 0 to 43 with 21 left unassigned, so they are distinct labels rather than
		 * a dense index range.
		 */
		final int EVENT_OPEN_PREVIEW_CHANNEL = 0;
		final int EVENT_OPEN_PREVIEW_VIEW = 1;
		final int EVENT_SHOWTOAST = 2;
		final int EVENT_SHOWPROGRESS = 3;
		final int EVENT_HIDEPROGRESS = 4;
		final int EVENT_START_PREVIEW = 5;
		final int EVENT_LOGIN_CLOUD_ACCOUNT = 6;
		final int EVENT_DELETE_DEVICE = 7;
		final int EVENT_DEVICE_CANCEL = 8;
		final int EVENT_PUSH_PUSHTYPE =  9;
		final int EVENT_PUSH_VIDEO_MOTION = 10;
		final int EVENT_PUSH_VIDEO_BLIND = 11;
		final int EVENT_PUSH_ALARM_LOCAL = 12;
		final int EVENT_PUSH_STORAGE = 13;
		final int EVENT_MODIFY_ALARMOUT_NAME = 14;
		final int EVENT_ENCODETYPE_SPINNER = 15;
		final int EVENT_RESOLUTION_SPINNER =16;
		final int EVENT_FRAMERATE_SPINNER = 17;
		final int EVENT_BITRATETYPE_SPINNER = 18;
		final int EVENT_QUALITY_SPINNER = 19;
		final int EVENT_BITRATE_SPINNER = 20;
		final int EVENT_PUSH_NEW_MESSAGE_NUM = 22;
		final int EVENT_PUSH_NEW_MESSAGE = 23;
		final int EVENT_DEVICETYPE_SPINNER = 24;
		final int EVENT_LIVE_STREAM_SPINNER = 25;
		final int EVENT_PLAYBACK_STREAM_SPINNER = 26;
		final int EVENT_REFRESH_DEVICELIST = 27;
		final int EVENT_TEST_ADD_DEVICE = 28;
		final int EVENT_UPDATE_DEVICE = 29;
		final int EVENT_ACCOUNTTYPE_SPINNER = 30;
		final int EVENT_CONFIG_CHANGE = 31;
		final int EVENT_LOCALSET_PTZ_SPINNER = 32;
		final int EVENT_LOCALSET_CAPTURE_SPINNER = 33;
		final int EVENT_LOCALSET_PUSH_SPINNER = 34;
		final int EVENT_LOCALSET_REALTIME_SPINNER = 35;
		final int EVENT_LOCALSET_PROTECTION_SPINNER = 36;
		final int EVENT_DISKTITLE_SPINNER = 37;
		final int EVENT_DELETE_DEVICE_SUCCESS = 38;
		final int EVENT_GUIDE_LIVE = 39;
		final int EVENT_GUIDE_PLAYBACK = 40;
		final int EVENT_REPUSH_SAVE = 41;
		final int EVENT_REPUSH_CANCLE = 42;
		final int EVENT_HIDE_ALARMOUT = 43;
	}
	
	/**
	 * 各种显示模式
	 */
	public interface SplitModeDefine{
		/**
		 * Each value equals the number in its name; the largest, 16, equals VIEWCOUNT.
		 */
		final int SPLIT_MODE_FOUR = 4;
		final int SPLIT_MODE_SIX = 6;
		final int SPLIT_MODE_NINE = 9;
		final int SPLIT_MODE_SIXTEEN = 16;
	}
	
	public interface TimeSection{
		final int DAYS_OF_WEEK = 7;
		final int MAX_COUNT_OF_TS = 6;
	}
	
	/**
	 * Uses SimpleDateFormat pattern letters: 24-hour clock to the minute; DATE_FORMAT_SEC adds
	 * seconds.
	 */
	public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm";
	
	public static final String DATE_FORMAT_SEC = "yyyy-MM-dd HH:mm:ss";

	/**
	 * The four push kinds are numbered 0 to 3 without gaps.
	 */
	public static final int PUSH_PLAYBACK_VIDEO = 0;
	public static final int PUSH_PLAYBACK_PIC = 1;
	public static final int PUSH_PREVIEW = 2;
	public static final int PUSH_NOANSWER_CALL = 3;
	
	public static final int WIATTIME = 10000;
}
