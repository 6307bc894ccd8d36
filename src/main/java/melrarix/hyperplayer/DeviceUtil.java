/*
 * Static helpers for an Android TV-tuner app: they find an attached USB tuner by matching its ids
 * against an XML filter resource, test network type, and upload stored playback records as JSON,
 * deleting them only after the server accepts them. initStoragePaths picks a writable storage
 * directory and publishes it through the shared static fields rootPath, mytvPath, storageLabel and
 * isSdCard. It must run before appendToLogFile can write anything, because logFilePath stays null
 * until then. logStore is created lazily by whichever of uploadLogs or recordPlayback runs first,
 * and the preference helpers all share the private preferences file "app".
 */
package melrarix.hyperplayer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;

import com.dorvalia.comment.log.Logger;
import com.dorvalia.mytv.R;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import location.geo.LocationUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DeviceUtil {
	/**
	 * Shared database handle, created on first use from DbHelper.getInstance by uploadLogs or
	 * recordPlayback.
	 */
	public static DbHelper logStore=null;
	/**
	 * Chosen root plus the "/folder/" suffix; empty until a storage choice is made, and always
	 * written together with storageLabel and isSdCard.
	 */
	public static String mytvPath="";
	public static String rootPath;
	/**
	 * Display text, either "Phone Storage" or "SD Card" followed by the app folder.
	 */
	public static String storageLabel="";
	public static boolean isSdCard=false;
	/**
	 * Set only by initStoragePaths when write permission is granted; while it is null,
	 * appendToLogFile returns without writing.
	 */
	private static	String	logFilePath=null;

	/**
	 * An interruption is swallowed, so callers cannot tell an early wake-up from a full sleep.
	 */
	public static final void sleepMillis(int millis)
	{
		try{Thread.sleep(millis);}catch (Exception e) {
		}
	}

	public static final long nowMillis()
	{
		return System.currentTimeMillis();
	}

	/**
	 * Logs the message and returns -1, so a caller can pass the result straight back as an error
	 * code.
	 */
	static final int reportError(String err_msg)
	{
		logError(err_msg);
		return -1;
	}

	/**
	 * Casts each short to a char and stops at the first zero, treating the array as a C-style
	 * terminated string; for example {72, 105, 0, 65} gives "Hi".
	 */
	public static final String shortsToString(short[] value)
	{
		String ret = new String();
		for (int i = 0; i < value.length; ++i)
		{
			char c = (char)value[i];
			if ( c == 0 ) break;
			ret += c;
		}
		return ret;
	}
	
	static public void logError(String text) {
		Log.e("Util", text);
	}
	/**
	 * Works in two passes: first it reads the (vendor-id, product-id) pairs from the XML resource,
	 * then it scans the attached devices and returns the first one matching any pair. It returns
	 * null when no device is attached, when nothing matches, or when a null entry is met. Both
	 * attributes go through Integer.parseInt, so they must be decimal text.
	 */
	static public UsbDevice findUsbDevice(UsbManager manager,Context context,int res)
	{
		ArrayList<UsbDeviceId>	usb_devices;
		usb_devices	= new ArrayList<UsbDeviceId>();
		String	errStr = "";
        XmlResourceParser	device_filter_xml = context.getResources().getXml(res);
        try{
    	   
        	// next() moves to the first event before testing, and the loop runs until
        	// END_DOCUMENT, looking only at start tags.
        	for (device_filter_xml.next(); device_filter_xml.getEventType() != XmlPullParser.END_DOCUMENT; device_filter_xml.next()) {
        		if (device_filter_xml.getEventType() != XmlPullParser.START_TAG) {
        			continue;
        		}
        		if (device_filter_xml.getName().equals("usb-device")) {
        			AttributeSet	usb_attr = Xml.asAttributeSet(device_filter_xml);
        			int	vid = Integer.parseInt(usb_attr.getAttributeValue(null,"vendor-id"));
				 	int	pid = Integer.parseInt(usb_attr.getAttributeValue(null,"product-id"));
				 	usb_devices.add(new UsbDeviceId(vid,pid));
				 	Log.v("Util","support vendorId = 0x"+Integer.toHexString(vid)+", productId = 0x"+Integer.toHexString(pid));
        		}
        	}
        } catch (XmlPullParserException e) {
        	Log.v("Util", e.toString());
    		e.printStackTrace();
        } catch (IOException e) {
        	Log.v("Util", e.toString());
    		e.printStackTrace();
        } finally {
        	// The parser is closed even after a parse error, and any pairs read before the error
        	// are still used for matching.
        	device_filter_xml.close();
        }
        Iterator<UsbDevice>	i = manager.getDeviceList().values().iterator();
        // The logged reason depends on the case: with no attached devices it is the
        // system-requirements message; otherwise it is the wrong-id message, which is replaced
        // when a null device ends the scan.
        if (i.hasNext()) {
			errStr = "getUsbDevice PID or VID is wrong";
		    for (; i.hasNext();) {
				UsbDevice device = i.next();
				if (device != null) {
					int vendorId = device.getVendorId();
					int productId = device.getProductId();
					Log.v("Util", "device vendorId = 0x"+Integer.toHexString(vendorId)+", productId = 0x"+Integer.toHexString(productId));
					// A device matches only when both its vendorId and its productId equal one
					// filter entry.
					for (int j=0 ; j<usb_devices.size() ; j++) {
						if ( (vendorId==usb_devices.get(j).vendorId) &&
								(productId==usb_devices.get(j).productId)) {
							Log.v("Util", "getUsbDevice found: vid="+vendorId+" pid="+productId);
							return device;
						}
					}
				} else {
					errStr = "getUsbDevice null";
					break;
				}
			}
		} else {
			errStr = "This Android device does not meet the system requirements";
		}
		Log.v("Util", errStr);

		return null;
	}
	public static int reportFailure(String message)
	{
		logError(message);
		return -1;
	}
	/**
	 * Mutable id pair, used both for filter entries and for the result of a device lookup.
	 */
	public static class UsbDeviceId
	{
		public UsbDeviceId(int v,int p) { vendorId=v; productId=p; }
		public int	vendorId;
		public int	productId;
	}
	/**
	 * Returns a new pair built from the matched device's ids, or null when findUsbDevice finds no
	 * match.
	 */
	public static UsbDeviceId findUsbDeviceId(UsbManager man,Context context,int res)
	{
		UsbDevice	device = findUsbDevice(man,context,res);
		if (device != null) {
			return new UsbDeviceId(device.getVendorId(),device.getProductId());
		}
		else {
			Log.v("Util", "Either PID or VID is wrong");	
		}
		return null;
	}

	/**
	 * True only if some attached device matches an entry in R.xml.device_filter.
	 */
	public static  boolean hasUsbDevice(Context context) {
		UsbManager	usb_manager = (UsbManager)context.getSystemService(Context.USB_SERVICE);
		if (findUsbDeviceId(usb_manager, context, R.xml.device_filter) != null) {
			return true;
		} else {
			return  false;
		}

	}


	/**
	 * Checks only the active network's type, so this returns false when there is no active
	 * network.
	 */
	public static boolean isWifiConnected(Context context) {
		ConnectivityManager connMgr =
				(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			return true;
		}
		return false;
	}


	public static boolean isMobileConnected(Context context) {
		ConnectivityManager connMgr =
				(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
			return true;
		}
		return false;
	}


	/**
	 * 检测网络是否连接
	 */
	public static boolean isNetworkAvailable(Context context) {
		// Only the WIFI and MOBILE types count as available; an active network of any other type
		// returns false.
		ConnectivityManager connMgr =
				(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && (networkInfo.getType() == ConnectivityManager.TYPE_WIFI
				|| networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)) {
			return true;
		}
		return false;

	}

	/**
	 * Set once an upload actually starts and cleared on every return after that; while it is set,
	 * further calls return true at once without posting.
	 */
	private static boolean uploading = false;

	/**
	 * Returns true when there is nothing to do (an upload is already running, there is no network,
	 * or the store is empty) or when the server replies "1". It returns false on a JSONException
	 * or on any other reply. Records are read, packed, posted and deleted in that order, so a
	 * failed post leaves them stored for the next attempt.
	 */
	public static boolean uploadLogs(Context context) {
		if (uploading) {
			return true;
		}

		// A missing network counts as success: the records stay stored and uploading is never set.
		if (!isNetworkAvailable(context)) {
			return true;
		}

		uploading = true;

		String	url = "http://analytics.provider.example/api/index.html";
		Map<String, String> dataMap = new HashMap<String, String>();
		Logger.logInfo("HYPERSIP_API", "PostRequest:" + url);

		JSONObject postData;

		postData = new JSONObject();
		try {
			if (logStore==null) {
				logStore = DbHelper.getInstance(context);
			}

			List<LogInfo> logs = logStore.queryAll(LogInfo.class,"");
			Logger.logInfo("HYPERSIP_API", "PostRequest:size=" + logs.size());

			// The flag must be cleared before this early return, or every later call would skip
			// the upload.
			if (logs.size() == 0) {
				uploading = false;
				return true;
			}

			postData.put("logType", "5");
			postData.put("imei", getImei(context));
			postData.put("device", getDeviceModel());

			String runMode = "myphone";
			String type  = "";
			if (runMode.equals("ewd")) {
				type = "USB.EWD.V5.15";
			} else {
				UsbManager man = (UsbManager) context.getSystemService(Context.USB_SERVICE);
				UsbDeviceId id = DeviceUtil.findUsbDeviceId(man, context, R.xml.device_filter);

				// The type string comes from the matched tuner's vendor id: 0x3344 maps to its own
				// string, while 0x048D and any other vendor share one string. With no matched USB
				// device the onboard type is reported.
				if (id != null) {
					if (id.vendorId == 0x048D) {
						type = "ITE9303.MN88553.V1";
					} else if (id.vendorId == 0x3344) {
						type = "LME2510C.FC8300.V1";
					} else {     // 没这个vendor id时，取默认线材型号，ITE9303.MN88553.V1
						type = "ITE9303.MN88553.V1";
					}
				} else {		// 主板天线
					type = "Onboard.MN88553";
				}
			}

			postData.put("type", type);

			// addr is added only when the city lookup returns a non-empty string.
			String addr = LocationUtils.getCity();
			if (addr != null && addr.length() > 0) {
				postData.put("addr", addr);
			}
			Logger.logInfo("HYPERSIP_API", "PostRequest addr:" + addr);

			JSONArray jsonArray = new JSONArray();
			// Each record becomes an object with live, len and time, placed at index i so the
			// array keeps the store's query order.
			for (int i = 0; i < logs.size(); i++) {
				JSONObject obj = new JSONObject();
				obj.put("live", logs.get(i).getLive());
				obj.put("len", logs.get(i).getLen());
				obj.put("time", logs.get(i).getTime());

				jsonArray.put(i, obj);
			}

			postData.put("list", jsonArray);
			String req = postData.toString();
			// The whole JSON document travels as a single form field named "log".
			dataMap.put("log", req);

			HttpPoster poster = new HttpPoster(null, false);

			String result = poster.post(url, dataMap);
			Logger.logInfo("HYPERSIP_API", "PostRequest:" + result);

			// Only the exact reply "1" clears the stored records.
			if (result.equals("1")) {
				logStore.deleteAll(LogInfo.class, "");
				uploading = false;
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		uploading = false;
		return false;

	}

			/**
			 * Builds one stored record: time is the start epoch millis formatted as yyyyMMddHHmmss
			 * in the default time zone, live is the first three characters of itemId plus "_" plus
			 * pat, and len is whole seconds. For example, itemId 12345, pat 2 and duration 65500
			 * give live "123_2" and len "65". A negative id keeps its sign, so -1234 becomes
			 * "-12".
			 */
			public static void recordPlayback(int itemId, int pat, long start, long duration) {
				LogInfo logInfo = new LogInfo();
				Date date = new Date();
				date.setTime(start);
				SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
				logInfo.setTime(formatter.format(date));

				String itemStr = "" + itemId;
				if (itemStr.length() > 3) {
					itemStr = itemStr.substring(0, 3);
				}

				logInfo.setLive(itemStr + "_" + pat);
				// Integer division truncates, so a 999 ms duration is stored as "0".
				duration /= 1000;
				logInfo.setLen(duration + "");

				if (logStore == null) {
					// No Context is passed in, so the application singleton's context is used for
					// the lazy store creation.
					logStore = DbHelper.getInstance(MyApplication.getInstance().getApplicationContext());
				}

				logStore.insert(logInfo);

				Logger.logInfo("HYPERSIP_API", "PostRequest:" + formatter.format(date) + " id:" + itemStr + "len:" + duration);
			}

			/**
			 * The first check wins: "S" when Ew100Receiver.isUsed, otherwise "M" when
			 * EndeavourReceiver.m_endeavour is non-null, otherwise "".
			 */
			static public String getTunerMode()
			{
				String mode="";
				if( Ew100Receiver.isUsed){
					mode = "S";
				}else if( EndeavourReceiver.m_endeavour!=null){
					mode = "M";
				}
				return mode;
			}

	/**
	 * Calls StorageManager.getVolumeList and each volume's getPath and isRemovable through
	 * reflection. The first removable volume whose app folder passes isDirWritable wins: it sets
	 * the shared fields and its path is returned. Otherwise the last non-removable volume seen is
	 * used, if its folder is writable. A reflection failure is printed and falls through to that
	 * fallback.
	 */
	@SuppressLint("NewApi")
	private static String selectStoragePath(Context context,String mytvStr) {
			String path = null;
			String  path0= "";
			StorageManager sm = (StorageManager)context.getSystemService(Context.STORAGE_SERVICE);

			try{
				Class<?> storageVolumeClazz = null;
				storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
				Method getVolumeList = sm.getClass().getMethod("getVolumeList");
				Method getPath = storageVolumeClazz.getMethod("getPath");
				Method isRemovable = storageVolumeClazz.getMethod("isRemovable");
				Object result = getVolumeList.invoke(sm);

				final int length = Array.getLength(result);
				appendToLogFile("storage num:" + length, true);
				for (int i = 0; i < length; i++) {
					final Object v = Array.get(result, i);
					path = (String) getPath.invoke(v);
					boolean removable = (Boolean) isRemovable.invoke(v);
					Logger.logInfo("HYPERSIP_API", "path" + i + path + " removable:" + removable);
					appendToLogFile("path[" + i + "]:" + path + " removable:" + removable, true);
					if (removable) {
						if (isDirWritable(path + mytvStr)) {
							// A removable volume whose path contains "emulated" is still labelled
							// phone storage, with isSdCard false.
							if (path.toLowerCase().contains("emulated")) {
								storageLabel = "Phone Storage" + mytvStr;
								isSdCard = false;
							} else {
								storageLabel = "SD Card" + mytvStr;
								isSdCard = true;
							}

							rootPath = path;
							mytvPath = path + mytvStr;
							Logger.logInfo("HYPERSIP_API", "---------1MYTVPATH:" + mytvPath + " dis path:" + storageLabel);
							appendToLogFile("---: dtv storage path:" + mytvPath + ", in:" + storageLabel, true);
							return path;
						} else {
							appendToLogFile("---err: the path is not writable", true);
						}
					} else {
						// Overwritten on each non-removable volume, so the fallback uses the last
						// one in the list.
						path0 = path;
					}
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}


			if (!path0.equals("")) { // a non-removable volume was found
				if (isDirWritable(path0+mytvStr)) { // internal storage is writable
					storageLabel = "Phone Storage" + mytvStr;
					isSdCard = false;
					rootPath = path0;
					mytvPath = path0 + mytvStr;
				}
			}
			Logger.logInfo("HYPERSIP_API", "---------2MYTVPATH:" + mytvPath + " dis path:" + storageLabel);

			appendToLogFile("DTV storage path:" + mytvPath + ", in:" + storageLabel + "\r\n",true);

			// Returns path0 even when its folder was not writable, or "" when no non-removable
			// volume was seen; in those cases the shared fields keep their earlier values.
			return path0;


	}

	/**
	 * Creates the directory if it is missing (one level only, so the parent must already exist),
	 * then creates and deletes a probe file. A successful delete is the writability test. The
	 * probe name is appended with no separator, so callers pass paths ending in "/", for example
	 * "/x/" + "dtv.log". A failed create is only printed, and the delete that follows then fails,
	 * returning false.
	 */
	private static boolean isDirWritable(String path) {
		File fyaffs = new File(path);
		if (!fyaffs.isDirectory()) {
			boolean mk = fyaffs.mkdir();
			Logger.logInfo("HYPERSIP_API", "---------MYTVPATH:" + path + " mkdir:" + mk);
			if (!mk) {
				return false;
			}
		}

		File f = new File(path + "dtv.log");
		if (!f.exists()) {
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		boolean del = f.delete();
		if (!del) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Reads the volume paths through the StorageManager.getVolumePaths method found by reflection;
	 * any exception yields a two-element array of nulls.
	 */
	@SuppressLint("NewApi")
	private static String[] getVolumePaths(Context context) {
		String[] volumePaths;
		try {
			StorageManager storageManager = (StorageManager) context
					.getSystemService(Context.STORAGE_SERVICE);
			Method getVolumePathsMethod = storageManager.getClass().getMethod("getVolumePaths");
			volumePaths = (String[]) getVolumePathsMethod.invoke(storageManager);

		} catch (Exception e) {
			return new String[2];
		}

		// Arrays shorter than two are returned as they are. The first two paths are swapped when
		// the first lacks "emulated", or when the first contains "sdcard" and the second does not.
		// For example, ["/storage/sdcard1", "/storage/emulated/0"] becomes ["/storage/emulated/0",
		// "/storage/sdcard1"].
		if (volumePaths.length > 1) {
			String v0 = volumePaths[0];
			String v1 = volumePaths[1];

			// swap the first two paths unless the first one is the emulated storage
			if (!v0.toLowerCase().contains("emulated")
					|| (v0.toLowerCase().contains("sdcard") && !v1.toLowerCase().contains("sdcard"))) {
				volumePaths[0] = v1;
				volumePaths[1] = v0;
			}

		}

		return volumePaths;
	}

	/**
	 * Without WRITE_EXTERNAL_STORAGE it only logs, leaving the shared fields and logFilePath
	 * untouched. With it, it creates the app folder on primary external storage and points
	 * logFilePath at log_storage.txt inside it. API 23 and above then delegate to
	 * selectStoragePath. Older versions filter and compare the getVolumePaths results.
	 */
	public static void initStoragePaths(Context context) {
		String r = context.getString(R.string.app_folder);
		// The leading and trailing slashes let the folder be appended straight onto a root path
		// and onto isDirWritable's probe file name.
		String appFolder = "/" + r + "/";
		String path;
		if (ContextCompat.checkSelfPermission(context,Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) {
			Logger.logInfo("HYPERSIP_API", "---------requestPermissions start:");
		} else {
			String path1 = Environment.getExternalStorageDirectory().getPath();
			String path2 = Environment.getExternalStorageDirectory().getAbsolutePath();
			String path3 = null;
			try {
				path3 = Environment.getExternalStorageDirectory().getCanonicalPath();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			Logger.logInfo("HYPERSIP_API", "---------getExternalStorageDirectory:" + path1 + " Abs:" + path2 + " Can:" + path3);


			path = Environment.getExternalStorageDirectory().getPath() + appFolder;
			logFilePath = path;
			File fyaffs = new File(path);
			if (!fyaffs.isDirectory()) {
				fyaffs.mkdir();
			}

			logFilePath += "log_storage.txt";
			// isAppend false truncates the previous log, so each run's log starts with this line.
			appendToLogFile("android sdk" + android.os.Build.VERSION.SDK_INT,false);

			// Returning here skips the directory creation and final log lines at the end; on this
			// route, selectStoragePath's isDirWritable creates the folder instead.
			if (android.os.Build.VERSION.SDK_INT >= 23) {
				selectStoragePath(context, appFolder);
				return;
			}
			String[] paths = getVolumePaths(context);

			// These defaults stand when the storage state is MEDIA_SHARED; rootPath is not set on
			// that route.
			storageLabel = "Phone Storage" + appFolder;
			isSdCard = false;
			mytvPath = paths[0] + appFolder;
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_SHARED)) {
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {

					// Counts the paths without "usb" (case-insensitive) to size the filtered
					// array.
					int len=paths.length;
					appendToLogFile("storage num:"+paths.length,true);
					Logger.logInfo("HYPERSIP_API", "---------path len:"+paths.length);
					for(int i=0;i<paths.length;i++){
						appendToLogFile("path"+i+paths[i],true);
						Logger.logInfo("HYPERSIP_API", "path"+i+paths[i]);
						if (paths[i].toLowerCase().contains("usb")) {
							len--;
						}
					}



					// path0 holds the non-"usb" paths in their original order.
					String []path0 = new String[len];
					int k=0;
					for(int i=0;i<paths.length;i++){
					if (paths[i].toLowerCase().contains("usb")) {

						}else{
							path0[k]=paths[i];
							appendToLogFile("new path"+k+path0[k],true);
							Logger.logInfo("HYPERSIP_API", "new path"+k+path0[k]);
							k++;
						}
					}

					// The size comparison runs only on JELLY_BEAN_MR2 or later, where
					// getBlockSizeLong and getBlockCountLong exist, and only with at least two
					// non-usb paths.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && len >= 2) {
						StatFs stat1 = new StatFs(path0[0]);
						StatFs stat2 = new StatFs(path0[1]);
						// Total capacity is the block size times the block count in long
						// arithmetic; for example, 4096 × 1,000,000 = 4,096,000,000 bytes.
						long size1 = stat1.getBlockSizeLong() * stat1.getBlockCountLong();
						long size2 = stat2.getBlockSizeLong() * stat2.getBlockCountLong();

						Logger.logInfo("HYPERSIP_API", "path[0]:" + size1 + " path[1]:" + size2);

						// Equal sizes, or a zero second size, pick the first path as phone
						// storage. A zero first size with a nonzero second picks the second path,
						// still labelled phone storage. Two different nonzero sizes try the second
						// path as an SD card.
						if (size2 != size1 && size2 != 0) {
							if (size1 == 0) {
								storageLabel = "Phone Storage" + appFolder;
								isSdCard = false;
								rootPath = path0[1];
								mytvPath = path0[1]+ appFolder;
							} else {
								storageLabel = "SD Card" + appFolder;
								isSdCard = true;
								rootPath = path0[1];
								mytvPath = path0[1] + appFolder;
								// The probe goes at the volume root rather than inside the app
								// folder; if it cannot be deleted, the choice falls back to
								// path0[0] as phone storage.
								File tf = new File(path0[1] + "/dtv.log");
								boolean fe = tf.exists();
								appendToLogFile("check exist:" + fe, true);
								if (!fe) {
									try {
										boolean cf = tf.createNewFile();
										appendToLogFile("check createNewFile:" + cf, true);
									} catch (IOException e) {
										e.printStackTrace();
										appendToLogFile("check createNewFile: IOException", true);
									}
								}
								boolean tf1 = tf.delete();
								appendToLogFile("check delete:" + tf1, true);

								if (!tf1) {
									storageLabel = "Phone Storage" + appFolder;
									isSdCard = false;
									rootPath = path0[0];
									mytvPath = path0[0]+ appFolder;
								}
							}
						} else {
							storageLabel = "Phone Storage" + appFolder;
							isSdCard = false;
							rootPath = path0[0];
							mytvPath = path0[0]+ appFolder;
						}
						appendToLogFile(path0[0] + " size:" + size1 + "--" + path0[1] + " size:" + size2, true);
					} else {
						storageLabel = "Phone Storage" + appFolder;
						isSdCard = false;
						rootPath = path0[0];
						mytvPath = path0[0] + appFolder;
						appendToLogFile("mount:" + path0[0] + "--" + storageLabel, true);
					}
				} else if (Environment.getExternalStorageState().equals(Environment.MEDIA_UNMOUNTED)) {
					storageLabel = "Phone Storage" + appFolder;
					isSdCard = false;
					rootPath = paths[0];
					mytvPath = paths[0] + appFolder;
				}
			}

			// mkdir creates a single level, so this works only when rootPath already exists.
			File fyaffs1 = new File(mytvPath);
			if (!fyaffs1.isDirectory()) {
				boolean dir = fyaffs1.mkdir();
				appendToLogFile(mytvPath+" : mkdir " + dir, true);
			}

			appendToLogFile("MYTVPATH:" + mytvPath + "--" + storageLabel,true);

			Logger.logInfo("HYPERSIP_API", "---------MYTVPATH:" + mytvPath + " dis path:" + storageLabel);
		}

	}

	public static boolean isSpanishLocale(Context context) {
		Resources res = context.getResources();
		android.content.res.Configuration conf = res.getConfiguration();
		String lang = conf.locale.getLanguage();
		// The test is endsWith("es") on the language code, so "es" returns true.
		if (lang.endsWith("es")) {
			return true;
		} else {
			return false;
		}
	}



	/**
	 * Scans Build's declared static fields through reflection and returns MODEL's value. Any
	 * exception, including one from toString on a null field met before MODEL, returns "". The
	 * empty buffer's "" is returned if MODEL is absent.
	 */
	public static String getDeviceModel(){
		StringBuffer deviceInfo = new StringBuffer();
		try {
			Field[] fields = Build.class.getDeclaredFields();
			for (Field field : fields) {
				field.setAccessible(true);
				String name = field.getName();
				String value = field.get(null).toString();
				if (name.equals("MODEL")) {
					return value;
				}

			}
		} catch (Exception e) {
			return "";
		}
		return deviceInfo.toString();
	}

	// 获取设备的IMEI
	public static String getDeviceImei(Context context) {
		// Same result as getImei, including the stored fallback when the permission is denied.
		return getImei(context);
	}

	// 获取IMSI
	public static String getSubscriberIdOrNull(Context context) {
		// without the READ_PHONE_STATE permission the stored value is returned
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_DENIED) {
			// This reads the "imei" key with the same default as getImei, so on a denied
			// permission both methods return the same string.
			return getStringPrefOr(context, "imei", "111111111111111");
		} else {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String imsi = null;
			// Below API M the permission is not checked at runtime, and a null subscriber id falls
			// through to return null.
			if (tm.getSubscriberId() != null) {
				imsi = tm.getSubscriberId();
				return imsi;
			}
		}
		return null;
	}

	public static String getImei(Context context) {
		// without the READ_PHONE_STATE permission the stored value is returned
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_DENIED) {
			return getStringPrefOr(context, "imei", "111111111111111");
		} else {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			return tm.getDeviceId();
		}
	}
	
    /**
     * Read a Int value from Preference by key
     */
    public static int getIntPref(Context ctx, String key, int defValue) {
        // Each preference helper opens the private file "app", so keys are shared across all of
        // them.
        SharedPreferences preferences = ctx.getSharedPreferences("app",
                Context.MODE_PRIVATE);
        return preferences.getInt(key, defValue);
    }

    /**
     * Read a Boolean value from Preference by key
     */
    public static Boolean getBoolPref(Context ctx, String key, Boolean defValue) {
        SharedPreferences preferences = ctx.getSharedPreferences("app",
                Context.MODE_PRIVATE);
        // defValue is unboxed for getBoolean, so passing null throws NullPointerException.
        return preferences.getBoolean(key, defValue);
    }
    /**
     * Read a Boolean value from Preference by key
     */
    public static Boolean getBoolPrefFalse(Context ctx, String key) {
        SharedPreferences preferences = ctx.getSharedPreferences("app",
                Context.MODE_PRIVATE);
        return preferences.getBoolean(key, false);
    }

    /**
     * Read a String value from Preference by key
     */
    public  static String getStringPref(Context ctx, String key) {
        // A missing key reads as "".
        return getStringPrefOr(ctx, key, "");
    }

    /**
     * Read a String value from Preference by key, or defValue if not found
     */
    public static String getStringPrefOr(Context ctx, String key, String defValue) {
        SharedPreferences preferences = ctx.getSharedPreferences("app",
                Context.MODE_PRIVATE);
        return preferences.getString(key, defValue);
    }

    /**
     * Write(save) an Integer value to Preference by key
     */
    public static void putIntPref(Context ctx, String key, int value) {
        SharedPreferences preferences = ctx.getSharedPreferences("app",
                Context.MODE_PRIVATE);
        // commit() writes synchronously and returns a success flag, which is ignored here.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static void putBoolPref(Context ctx, String key, Boolean value) {
        SharedPreferences preferences = ctx.getSharedPreferences("app",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // value is unboxed for putBoolean, so passing null throws NullPointerException.
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Write(save) an String value to Preference by key
     */
    public static void putStringPref(Context ctx, String key, String value) {
        SharedPreferences preferences = ctx.getSharedPreferences("app",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }
    /**
     * The file is reopened and closed on every call. A write failure is only printed, and the
     * stream is still closed on that path.
     */
    public static void appendToLogFile(String str, boolean isAppend) {
    	if(logFilePath==null){
    		return;
    	}
        File f = new File(logFilePath);
        FileOutputStream fos = null;
        try {
            if (!f.exists()) {
                f.createNewFile();
            }
            // With isAppend false the file is truncated before writing.
            fos = new FileOutputStream(f,isAppend);
            // getBytes uses the platform default charset, and a newline follows every entry.
            fos.write(str.getBytes());
            fos.write('\n');
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(fos);
        }
    }

    /** Closes a stream on every path; a null one is skipped and a failed close only printed. */
    static void closeQuietly(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    public static String getSerial() {
		return Build.SERIAL;
	}



}
