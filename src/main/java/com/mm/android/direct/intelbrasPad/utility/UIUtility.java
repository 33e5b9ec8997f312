/*
 * Static helpers for an Android client of networked video devices: dp/px conversion, a shared
 * Toast and ProgressDialog, directory creation and deletion, snapshot saving, date formatting, and
 * parsing of bundled XML resources through android.sax callbacks. parseConfigXml, which checkInit
 * calls, fills the OEMConfig singleton from the raw config resource. filtrateDevice later reads
 * that singleton's identifier fields, together with values queried from the device, to decide
 * whether a device is hidden. getVersion and getFunctionItems keep their parsed results in static
 * fields, and parseDemosXml uses getFunctionItems to keep only the listed menu entries. Other
 * static fields hold UI state shared across screens: the edit-state fields that initData resets,
 * and the last click time.
 */
package com.mm.android.direct.intelbrasPad.utility;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.StatFs;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Toast;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.SDKDEV_SYSTEM_ATTR_CFG;
import com.company.NetSDK.SDKDEV_VERSION_INFO;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.config.ConfigManager;
import com.mm.android.direct.intelbrasPad.config.OEMConfig;
import com.mm.android.direct.intelbrasPad.db.Device;
import com.mm.android.direct.intelbrasPad.db.FavoriteView;
import com.mm.android.direct.intelbrasPad.param.IN_GetDevConfig;
import com.mm.android.direct.intelbrasPad.param.OUT_GetDevConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;

public class UIUtility {

	/**
	 * Set at the start of parseConfigXml and read by every parse listener registered there, so it
	 * must be assigned before Xml.parse runs.
	 */
	private static OEMConfig oemConfig = null;

	// 设备演示Demo解析
	private static List<Device> demos = null;
	/**
	 * Device being built between the start and end of one Device element; the Device start
	 * listener replaces it and the Device end listener appends it to demos.
	 */
	private static Device demo = null;
	private static FavoriteView defaultGroup = null;
	
	/**
	 * Cached result of getFunctionItems; it stays null, and the resource is parsed again on the
	 * next call, when no items text was found.
	 */
	private static String[] mFunctionItems = null;

	/**
	 * Single Toast shared by both showToast overloads, so a new message replaces the shown text
	 * instead of queueing another toast.
	 */
	private static Toast mToast = null;

	/**
	 * Cached result of getVersion; it is filled by the parse listener, not by a direct assignment.
	 */
	private static String mVersion = null;

	/**
	 * Dialog shared by showProgressDialog and hideProgressDialog.
	 */
	private static ProgressDialog mProgressDialog = null;

	// ID
	public static int mId = -1, mCurrentId = -1;
	// 名称、路径名
	public static String mName,mPathName;
	// 描述信息
	public static String mDesc;
	// 是否修改/编辑事件状态标识
	public static boolean mBEdit = false;
	// 是否改变bg
	public static boolean mIsChangeBg = false;

	/**
	 * Multiplies by the display density and adds 0.5 before truncating, which rounds positive
	 * values to the nearest pixel; for example 11 dp at density 1.5 gives 16.5 + 0.5 = 17 px.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int)(dpValue * scale + 0.5f);
	}

	/**
	 * Inverse of dip2px with the same rounding; for example 25 px at density 2.0 gives 12.5 + 0.5
	 * = 13 dp.
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int)(pxValue / scale + 0.5f);
	}

	/**
	 * Puts the shared public selection and edit fields back to their defaults, with -1 for both
	 * ids and null for the text fields.
	 */
	public static void initData() {
		mDesc = null;
		mId = -1;
		mCurrentId = -1;
		mName = null;
		mPathName = null;
		mIsChangeBg = false;
		mBEdit = false;
	}

	/**
	 * 检查是否有视频抓拍截屏目录
	 */
	public static void checkInit(final Context context) {
		// Both snapshot directories are built with createFilePath, which needs the trailing slash
		// for the last segment to be created.
		String strPath = Environment.getExternalStorageDirectory().getPath() + "/snapshot/video/";
		UIUtility.createFilePath(null, strPath);

		String strSnapPath = Environment.getExternalStorageDirectory().getPath() + "/snapshot/.chnthumb/";
		UIUtility.createFilePath(null, strSnapPath);
		
		// Parsing the config here fills OEMConfig before any screen calls filtrateDevice or reads
		// demo devices.
		parseConfigXml(context);

	}

	/**
	 * 显示Toast，复用同一个Toast实例
	 */
	public static void showToast(final Activity activity, final int resId) {
		// Posting to the UI thread lets this be called from worker threads. The Toast is created
		// once with the first Activity passed in, and later calls only change its text.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mToast == null) {
					mToast = Toast.makeText(activity, resId, Toast.LENGTH_SHORT);
				}
				mToast.setText(resId);
				mToast.show();
			}
		});
	}

	/**
	 * 显示Toast，复用同一个Toast实例
	 */
	public static void showToast(final Activity activity, final String msg) {
		// Same behaviour as the resource-id overload; both share mToast.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mToast == null) {
					mToast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT);
				}
				mToast.setText(msg);
				mToast.show();
			}
		});
	}

	/**
	 * 解析version
	 */
	public static String getVersion(final Context context) {
		// Returns the cached value without reading the raw resource again.
		if (mVersion != null) {
			return mVersion;
		}

		RootElement root = new RootElement("config");

		// Only the text of a version element directly under the config root is captured; other
		// elements are ignored.
		Element version = root.getChild("version");
		version.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				mVersion = body;
			}
		});

		try {
			// Xml.parse calls the listeners synchronously, so mVersion is set by the time it
			// returns; any parse or I/O failure is rethrown unchecked.
			Xml.parse(context.getResources().openRawResource(R.raw.version_config), Xml.Encoding.UTF_8, root.getContentHandler());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return mVersion;
	}

	/**
	 * 创建目录
	 */
	public static boolean createFilePath(File parent, String strPath) {
		// Strips one leading slash, creates the first segment under parent, and recurses on the
		// rest. For "/a/b/" it creates "a", then "a/b", and stops because nothing follows the
		// final slash. A segment with no slash after it is never created, and a path with no slash
		// at all returns false.
		boolean bCreated = false;
		int iIndex = strPath.indexOf("/");
		File cacheDir;
		if (iIndex != -1) {
			if (iIndex == 0) {
				strPath = strPath.substring(iIndex + 1, strPath.length());
				iIndex = strPath.indexOf("/");
			}

			String path = strPath.substring(0, iIndex);
			if (parent == null) {
				cacheDir = new File(path);
			} else {
				cacheDir = new File(parent.getPath() + "/" + path);
			}

			// The return value reflects only this first level; the results of the recursive calls
			// are discarded.
			if (cacheDir.exists() || cacheDir.mkdir()) {
				bCreated = true;
				// Recurses only when characters remain after the slash, so a trailing slash ends
				// the walk.
				if (iIndex < strPath.length() - 1) {
					String exPath = strPath.substring(iIndex + 1, strPath.length());

					// 子目录的创建结果不影响返回值
					createFilePath(cacheDir, exPath);
				}
			}
		}

		return bCreated;
	}

	/**
	 * Returns true only when more than 30 MiB are free on external storage.
	 */
	public static boolean checkSDCard() {
		File file = Environment.getExternalStorageDirectory();
		StatFs statFs = new StatFs(file.getPath());

		long blockSize = statFs.getBlockSize();
		long blocks = statFs.getAvailableBlocks();
		// Both operands are long, so large cards do not overflow; for example 8000 blocks of 4096
		// bytes give 32,768,000 bytes, which exceeds 31,457,280 and returns true.
		long availableSize = blocks * blockSize;

		// 剩余空间30M
		if (availableSize > 30 * 1024 * 1024) {
			return true;
		}
		return false;
	}

	/**
	 * 过滤设备
	 * 
	 * @return 是否过滤
	 */
	public static boolean filtrateDevice(long alarmHandle) {
		// Returns true when the device should be hidden; it stays false for any device type not
		// listed below and whenever the version query fails.
		boolean isFiltrate = false;

		// 根据设备类型来看设备是否显示
		IN_GetDevConfig in5 = new IN_GetDevConfig();
		// Command 1 on channel 0 fills the SDKDEV_SYSTEM_ATTR_CFG placed in outData, and byDevType
		// is read back from that same slot.
		in5.nCommand = 1;
		in5.nChannelID = 0;

		OUT_GetDevConfig out5 = new OUT_GetDevConfig();
		SDKDEV_SYSTEM_ATTR_CFG sysCfg = new SDKDEV_SYSTEM_ATTR_CFG();
		out5.outData = new Object[] { sysCfg };

		ConfigManager.instance().getDevConfig(alarmHandle, in5, out5);

		int type = ((SDKDEV_SYSTEM_ATTR_CFG) out5.outData[0]).byDevType;
		switch (type) {
		case 1:
		case 2:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 25:
		case 27:
		case 28:
		case 31:
		case 32:
		case 42:
		case 43:
		case 46:
			// For these types the result depends on the OEM identifier from the parsed config and
			// on strings reported by the device.
			String identify = OEMConfig.instance().getIdentifier();

			// 标识为KL时不过滤
			if ("KL".equals(identify))
			{
				isFiltrate = false;
				break;
			}

			SDKDEV_VERSION_INFO devVersion = new SDKDEV_VERSION_INFO();
			// If the query returns false, none of the version checks run and the device is not
			// filtered.
			if (INetSDK.QueryDevState(alarmHandle, 15, devVersion, 10000)) {
				String mDevType = UIUtility.byteArray2String(devVersion.szDevType);
				Log.d("jhe", "devType:" + mDevType);
				// A device-type string containing this model name is always hidden.
				if(mDevType.contains("INTELBRAS_DVR204"))
				{
					isFiltrate = true;
					break;
				}
				String softWareVersion = UIUtility.byteArray2String(devVersion.szSoftWareVersion);
				// A software version containing "KL" is hidden. Otherwise an identifier of "DH"
				// shows the device without looking at the isIdentifier flag.
				if(softWareVersion.contains("KL")){
					isFiltrate = true;
					break;
				}else if("DH".equals(identify)){
					 break;
				}
				// The flag is stored as text in OEMConfig, so anything but "true"
				// (case-insensitive) reads as false and leaves the device shown.
				boolean isIdentifier = Boolean.parseBoolean(OEMConfig.instance().getIsIdentifier());
			 
				if(isIdentifier) {
					// With the flag on, a device is hidden unless its software version contains
					// the identifier; for example, identifier "XY" with version "2.0.XY" stays
					// shown.
					isFiltrate = !softWareVersion.contains(identify);
				}
			}
			break;
		case 26:
			// Type 26 is hidden regardless of OEM settings or version.
			isFiltrate = true;
			break;
		default:
			break;
		}

		return isFiltrate;
	}

	/**
	 * 解析功能列表中的功能项
	 */
	public static String[] getFunctionItems(Context context){
		if (mFunctionItems != null) {
			return mFunctionItems;
		}

		RootElement root = new RootElement("config");

		// The items text is split on commas with no trimming, so a space next to a comma becomes
		// part of an id and will not match.
		Element xmlitems = root.getChild("items");
		xmlitems.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				if (body != null) {
					mFunctionItems = body.split(",");
				}
			}
		});

		try {
			Xml.parse(context.getResources().openRawResource(R.raw.version_config), Xml.Encoding.UTF_8, root.getContentHandler());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return mFunctionItems;
	}

	/**
	 * 解析视图列表
	 */
	public static List<Map<String, Object>> parseDemosXml(final Context context) {
		final List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		// One map is filled by the child listeners and copied at each item end, so items already
		// added are not changed by the next item's values.
		final Map<String, Object> currentItem = new HashMap<String, Object>();

		//过滤项
		final String[] functionItems = getFunctionItems(context);
		RootElement root = new RootElement("items");

		Element xmlitems = root.getChild("item");
		xmlitems.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				
				// With no function list every item is kept. Otherwise the item's id is compared as
				// a string, so an items text of "1,3" keeps only ids 1 and 3.
				if (functionItems != null) {
					boolean isContains = false;
					for (int i = 0; i < functionItems.length; i++) {
						if (functionItems[i].equals(currentItem.get("id").toString())) {
							isContains = true;
							break;
						}
					}
					if (!isContains) {
						return;
					}
				}
				
				items.add(new HashMap<String, Object>(currentItem));
			}
		});

		Element xmlitemsImage = xmlitems.getChild("image");
		xmlitemsImage.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				// No default type is passed, so the body must include its resource type (for
				// example "drawable/name"); getIdentifier returns 0 when nothing matches.
				int resId = context.getResources().getIdentifier(body, null, context.getPackageName());
				currentItem.put("image", resId);
			}
		});

		Element xmlitemsTitle = xmlitems.getChild("title");
		xmlitemsTitle.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				int resId = context.getResources().getIdentifier(body, null, context.getPackageName());
				String title = context.getString(resId);
				currentItem.put("title", title);
			}
		});

		Element xmlitemsid = xmlitems.getChild("id");
		xmlitemsid.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				// A non-numeric id throws here; the exception leaves Xml.parse and is rethrown
				// below as a RuntimeException.
				currentItem.put("id", Integer.parseInt(body));
			}
		});

		try {
			Xml.parse(context.getResources().openRawResource(R.raw.menu_listitems), Xml.Encoding.UTF_8, root.getContentHandler());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return items;
	}

	/**
	 * 解析配置文件(demo设备、OEM、推送、P2P、DDNS)
	 */
	public static void parseConfigXml(final Context context) {
		oemConfig = OEMConfig.instance();
		RootElement root = new RootElement("config");

		// 解析Demo
		Element demoParent = root.getChild("Demo");
		Element demoChild = demoParent.getChild("Device");

		demoParent.setStartElementListener(new StartElementListener() {

			@Override
			public void start(Attributes attributes) {
				// The list is created only when a Demo element opens, and it is handed to
				// OEMConfig when that element closes.
				demos = new ArrayList<Device>();
			}
		});

		demoParent.getChild("Device").setStartElementListener(new StartElementListener() {

			@Override
			public void start(Attributes attributes) {
				demo = new Device();
			}
		});

		demoChild.getChild("name").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				demo.setDeviceName(body);
			}
		});
		demoChild.getChild("address").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				demo.setIp(body);
			}
		});
		demoChild.getChild("port").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				demo.setPort(body);
			}
		});
		demoChild.getChild("username").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				demo.setUserName(body);
			}
		});
		demoChild.getChild("password").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				demo.setPassWord(body);
			}
		});
		demoChild.getChild("channel").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				// Channel count and device type are parsed as integers; malformed text aborts the
				// whole config parse.
				demo.setChannelCount(Integer.valueOf(body));
			}
		});
		demoChild.getChild("devicetype").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				demo.setDeviceType(Integer.valueOf(body));
			}
		});

		demoChild.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				demos.add(demo);
				demo = null;
			}
		});

		demoParent.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				// OEMConfig receives the list only after all Device elements have been read.
				oemConfig.setDemoDevices(demos);
			}
		});

		// 解析OEM
		Element oemChild = root.getChild("oemString");
		oemChild.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				// Most settings are stored as raw text; flags such as isIdentifier are converted
				// later by their readers.
				oemConfig.setOemString(body);
			}
		});

		Element pirateChild = root.getChild("isSkipCheckPirate");
		pirateChild.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				oemConfig.setIsSkipCheckPirate(body);
			}
		});

		// push
		Element pushParent = root.getChild("pushconfig");
		Element sender_id = pushParent.getChild("sender_id");
		sender_id.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				oemConfig.setSender_ID(body);
			}
		});

		Element api_key = pushParent.getChild("apikey");
		api_key.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				oemConfig.setApiKey(body);
			}
		});

		Element restrict = root.getChild("OEMRestrict");
		Element identifier = restrict.getChild("identifier");
		identifier.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				oemConfig.setIdentifier(body);
			}
		});

		Element isIdentifier = restrict.getChild("isIdentifier");
		isIdentifier.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				oemConfig.setIsIdentifier(body);
			}
		});
		//是否快速预览
		Element isNeedQuick = root.getChild("IsNeedQuick");
		isNeedQuick.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				oemConfig.setIsNeedQuick(body);
			}
		});
		//是否海外版本
		Element IsOSVersionChild = root.getChild("IsOverSeasVerison");
		IsOSVersionChild.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				oemConfig.setIsOSVersion(body);
			}
		});
		//是否模拟推送
		Element isNeedSimulatePush = root.getChild("IsNeedSimulatePush");
		isNeedSimulatePush.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				oemConfig.setIsNeedSimulatePush(body);
			}
		});
		// p2p
		Element p2pParent = root.getChild("P2P");
		Element p2pChina = p2pParent.getChild("P2PChina");
		p2pChina.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				oemConfig.setP2PChina(body);
			}
		});

		Element p2pOverseas = p2pParent.getChild("P2POverseas");
		p2pOverseas.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				oemConfig.setP2POverseas(body);
			}
		});

		Element p2pSVRPort = p2pParent.getChild("P2PSVRPort");
		p2pSVRPort.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				// The P2P server port is the only setting in this section parsed to a number.
				oemConfig.setP2PSVRPort(Integer.valueOf(body));
			}
		});

		Element p2pSVRKey = p2pParent.getChild("P2PSVRKey");
		p2pSVRKey.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				oemConfig.setP2PSVRKey(body);
			}
		});

		// 解析DDNS
		Element ddnsParent = root.getChild("DDNS");
		Element ddnsHoldStr = ddnsParent.getChild("DHSTR");
		ddnsHoldStr.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				oemConfig.setDHStr(body);
			}
		});

		Element dhWebServer = ddnsParent.getChild("DHWebServer");
		dhWebServer.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				oemConfig.setDHWebServer(body);
			}
		});

		Element overseasServer = ddnsParent.getChild("OverseasWebServer");
		overseasServer.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				oemConfig.setOverseasWebServer(body);
			}
		});

		Element dhUrl = ddnsParent.getChild("DHUrl");
		dhUrl.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				oemConfig.setDHUrl(body);
			}
		});

		try {
			// Listeners run during this call, so OEMConfig holds every parsed value when it
			// returns; a failure is rethrown unchecked.
			Xml.parse(context.getResources().openRawResource(R.raw.config), Xml.Encoding.UTF_8, root.getContentHandler());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		// The default favourite group is created after parsing; its name comes from a string
		// resource and its view type is 0.
		defaultGroup = new FavoriteView();
		defaultGroup.setName(context.getResources().getString(R.string.default_favorite));
		defaultGroup.setViewType(0);
		oemConfig.setDefaultGroup(defaultGroup);
	}

	/**
	 * Builds a regex character class of disallowed symbols and returns true only when str contains
	 * none of them; for example "cam(1)" returns false and "cam1" returns true.
	 */
	public static boolean stringFilter(String str) {
		StringBuffer buf = new StringBuffer("[");
		buf.append('¨').append('&').append('(');
		buf.append(')').append('~').append(';');
		buf.append('>').append('<').append('\\');
		buf.append('}').append('{').append('§');
		// The backslashes appended as strings escape the square brackets so they are matched
		// literally inside the class; the single backslash appended before '}' escapes that brace.
		buf.append("\\").append('[').append("\\").append(']').append('¬');
		buf.append('´');
		buf.append("]");

		Pattern pattern = Pattern.compile(buf.toString());
		Matcher matcher = pattern.matcher(str);
		return !matcher.find();
	}

	/**
	 * Disabling fades the view to half opacity through a zero-duration animation; fillAfter keeps
	 * that alpha after it ends. Enabling clears the animation, which brings back full opacity.
	 */
	public static void setEnabled(View view, boolean enabled) {
		if (enabled) {
			view.setEnabled(enabled);
			view.clearAnimation();
		} else {
			Animation aniAlp = new AlphaAnimation(1, 0.5f);
			aniAlp.setDuration(0);
			aniAlp.setInterpolator(new AccelerateDecelerateInterpolator());
			aniAlp.setFillEnabled(true);
			aniAlp.setFillAfter(true);

			view.startAnimation(aniAlp);
			view.setEnabled(enabled);
		}
	}

	public static String getSDCardPath() {
		File file = Environment.getExternalStorageDirectory();
		String strPath = file.getPath();

		return strPath;
	}

	/**
	 * sdcardPath is joined directly to the file name, so it must end with a separator. The name is
	 * a timestamp to the second, so two calls in the same second return the same paths.
	 */
	public static String[] createRecordPath(String sdcardPath) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		String fileName = formatter.format(new Date());

		String[] filePathArray = { sdcardPath + fileName + ".dav", sdcardPath + fileName + ".jpg" };
		return filePathArray;
	}

	/**
	 * Decodes UTF-8 and cuts at the first NUL, since SDK structures use fixed-size zero-padded
	 * byte buffers; the bytes 'A','B',0,0 give "AB".
	 */
	public static String byteArray2String(byte[] bytes) {
		String symbolString = "";
		try {
			symbolString = new String(bytes, "utf-8");

			int pos = symbolString.indexOf(0);
			if (pos != -1) {
				symbolString = symbolString.substring(0, pos);
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();

		}
		return symbolString;
	}

	/**
	 * An empty message is replaced by the connecting text. Cancelability is applied on both
	 * branches, so it can change even while a dialog is showing.
	 */
	public static void showProgressDialog(Context context, String message, boolean isCanceledDialog) {
		if (message.isEmpty()) {
			message = context.getString(R.string.common_msg_connecting);
		}

		// A dialog on screen is reused; one that was hidden may belong to a finished Activity, so
		// a new one is made for this Context.
		if (mProgressDialog == null || !mProgressDialog.isShowing()) {
			mProgressDialog = ProgressDialog.show(context, context.getString(R.string.common_msg_wait), message);
		} else {
			mProgressDialog.setMessage(message);
		}
		mProgressDialog.setCancelable(isCanceledDialog);
		mProgressDialog.show();
	}

	/**
	 * The field is kept after dismiss; the next showProgressDialog sees it is not showing and
	 * creates a new dialog.
	 */
	public static void hideProgressDialog() {
		if (mProgressDialog != null)
			mProgressDialog.dismiss();
	}
	
	/**
	 * Maps an alarm type code to an entry of the push_type array, so that array needs at least
	 * seven entries. Both no-answer call codes share index 3, and any other code falls back to the
	 * PIR alarm string.
	 */
	public static final String getAlarmStringByType(Context context, String strType)
	{
		String[] mPushTypes = context.getResources().getStringArray(R.array.push_type);

		if (strType.equals("AlarmLocal"))
			return mPushTypes[2];
		else if (strType.equals("VideoMotion"))
			return mPushTypes[0];
		else if (strType.equals("VideoBlind"))
			return mPushTypes[1];
		else if (strType.equals("StorageNotExist"))
			return mPushTypes[4];
		else if (strType.equals("StorageLowSpace"))
			return mPushTypes[5];
		else if (strType.equals("StorageFailure"))
			return mPushTypes[6];
		else if (strType.equals("NoAnswerCall"))
			return mPushTypes[3];
		else if (strType.equals("CallNoAnswered"))
			return mPushTypes[3];
		else
			return context.getString(R.string.remote_type_alarm_PIR);
	}

	/**
	 * 删除文件夹
	 * @param sPath 要删除的文件夹的路径
	 * @return boolean 删除成功 true; 删除失败 false
	 **/
	public static boolean DeleteFolder(String sPath) {
		// Returns false when the path does not exist; otherwise it returns the result of the file
		// or directory deletion.
		boolean flag = false;
		File file = new File(sPath);
		// 路径存在时按文件或目录分别删除
		if (file.exists()) {
			if (file.isFile()) {
				flag = deleteFile(sPath);
			} else {
				flag = deleteDirectory(sPath);
			}
		}
		return flag;
	}

	private static boolean deleteFile(String sPath) {
		boolean flag = false;
		File file = new File(sPath);
		// 路径为文件且不为空则进行删除
		if (file.isFile() && file.exists()) {
			file.delete();
			flag = true;
		}
		return flag;
	}

	/**
	 * Deletes depth-first and stops at the first failure, leaving the remaining entries and this
	 * directory in place. The directory itself is deleted last because it must be empty.
	 */
	private static boolean deleteDirectory(String sPath) {
		boolean flag = false;
		// 如果sPath不以文件分隔符结尾，自动添加文件分隔符
		if (!sPath.endsWith(File.separator)) {
			sPath = sPath + File.separator;
		}
		File dirFile = new File(sPath);
		// 如果dir对应的文件不存在，或者不是一个目录，则退出
		if (!dirFile.exists() || !dirFile.isDirectory()) {
			return false;
		}
		flag = true;
		// 删除文件夹下的所有文件(包括子目录)
		File[] files = dirFile.listFiles();
		for (int i = 0; i < files.length; i++) {
			// 删除子文件
			if (files[i].isFile()) {
				flag = deleteFile(files[i].getAbsolutePath());
				if (!flag)
					break;
			} // 删除子目录
			else {
				flag = deleteDirectory(files[i].getAbsolutePath());
				if (!flag)
					break;
			}
		}
		if (!flag)
			return false;
		// 删除当前目录
		if (dirFile.delete()) {
			return true;
		} else {
			return false;
		}
	}
	/***
	 * 
	 * just like: strDateTime = "2014-01-01 12:30:00";
	 *            strFormat = "yyyy-MM-dd HH:mm:ss";
	 **/
	public static String getTimeByString(String strDateTime, String strFormat)
	{
		// Parses with the caller's pattern in the US locale and reformats as fourteen digits, year
		// through second, with no separators. One is added to the month because Calendar months
		// start at 0.
		SimpleDateFormat sdf = new SimpleDateFormat(strFormat, Locale.US);	
		Date dt = null;
		try {
			dt = sdf.parse(strDateTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		Calendar cal = Calendar.getInstance();
		cal.setTime(dt);
		
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		int second = cal.get(Calendar.SECOND);
		String strDate = String.format(Locale.US,"%04d%02d%02d%02d%02d%02d",
											year,
											month,
											day,
											hour,
											minute,
											second);
		return strDate;
	}

	/**
	 * 获取状态栏高度
	 */
	public static int getStatusBarHeight(Context context) {
		// Reads the status-bar dimension id through reflection on the platform's internal R$dimen
		// class, then converts it to pixels; any failure is logged and returns 0.
		Class<?> c = null;
		Object obj = null;
		Field field = null;
		int x = 0, statusBarHeight = 0;
		try {
			c = Class.forName("com.android.internal.R$dimen");
			obj = c.newInstance();
			field = c.getField("status_bar_height");
			x = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = context.getResources().getDimensionPixelSize(x);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return statusBarHeight;
	}

	/**
	 * 保存图像到SDCard
	 * @param bitmap 要保存的图像
	 * @param strPath 保存路径
	 * @return 是否成功
	 */
	public static boolean saveBitmapToSDCard(Bitmap bitmap, final String strPath) {
		// Does nothing and returns false unless external storage is mounted.
		boolean bSaved = false;
		
		if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
			FileOutputStream outputStream = null;
			try {
				File file = null;
				try {
					// Keeps the path up to and including the last slash, giving createFilePath the
					// trailing slash it needs to create the last directory.
					String strDir = strPath.substring(0, strPath.lastIndexOf('/') + 1);
					createFilePath(null, strDir);
					
					file = new File(strPath);
					outputStream = new FileOutputStream(file);
					// JPEG at quality 100. On any failure the partly written file is deleted, and
					// the stream is closed in the finally block whatever the outcome.
					if ((bitmap != null) && bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)) {
						bSaved = true;
					} else {
						bSaved = false;
						
						if (file != null) {
							file.delete();
						}
					}
				} catch (FileNotFoundException e) {
					bSaved = false;
					
					if (file != null) {
						file.delete();
					}
					
					e.printStackTrace();
				} catch (Exception e) {
					bSaved = false;
					
					if (file != null) {
						file.delete();
					}
					
					e.printStackTrace();
				}
			} finally {
				try {
					if (outputStream != null) {
						outputStream.close();
					}
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}
		
		return bSaved;
	}

	/**
	 * Removes one trailing colon only; "Name:" becomes "Name" and "a:b" is unchanged.
	 */
	public static String removeColon(String text){
		String tmp = text;
		int index = tmp.lastIndexOf(":");
		if (index == tmp.length() - 1) {
			tmp = tmp.substring(0, tmp.length() - 1);
			}
		return tmp;
	}
	/**
	 * Appends a colon unless the text already ends with one; "Name" becomes "Name:" and an empty
	 * string is returned unchanged.
	 */
	public static String addColon(String text){
		String tmp = text;
		int index = tmp.lastIndexOf(":");
		if (index != tmp.length() - 1) {
			tmp = tmp + ":";
			}
		return tmp;
	}
	/**
	 * Shared by all callers, so a click on one control counts against the next click on any other.
	 */
	private static long mLastClickTime;

	/**
	 * Returns true when less than 500 ms have passed since the previous call. The time is stored
	 * on both paths, so calls at 0, 300 and 900 ms after a long pause return false, true and
	 * false.
	 */
	public static boolean isFastDoubleClick(int id) {
		long time = System.currentTimeMillis();
		if (time - mLastClickTime < 500) {
			mLastClickTime = time;
			// 快速单击
			LogHelper.d("fast", "快速点击", null);
			return true;
		
		}
		LogHelper.d("fast", "正常点击", null);
		mLastClickTime = time;
		return false;

	}
}
