/*
 * Finds a USB tuner dongle by vendor id through UsbManager, opens it, and passes its file
 * descriptor to the native routines loaded in the constructor, which probe, tune, filter PIDs,
 * read TS data and report signal quality. F_OpenUSBDongle drives the sequence: it gets a
 * descriptor from F_GetDeviceFD, probes it, and in cold mode releases the device, waits and probes
 * again. F_GetDeviceFD registers the permission receiver and sets isRegistered; SafeClean
 * unregisters it and releases the descriptor. InitSDCard must run before SaveTS, which appends to
 * the file InitSDCard created.
 */
package com.melronia.dtv;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;

@SuppressLint("NewApi")
public class lmedtvsdk {

	final String DTVSDK_TAG = "KK.LMEDTVSDK.Debug";

	final String USBDONGLE_TITLE = "LME USB Dongle";

	String[] my_device_support;
	/**
	 * Set by F_GetDeviceFD to the device name of the matched dongle.
	 */
	String path = null;
	/**
	 * Set to 1 or 0 by the receiver from the "connected" extra of a USB_STATE broadcast.
	 */
	int usb_status = 0;
	int usb_permiss = 0;
	/**
	 * Null until InitSDCard runs; SaveTS returns false while it is null.
	 */
	File tsfile = null;

	/**
	 * F_OpenUSBDongle treats a negative result as failure, zero as cold mode and a positive result
	 * as warm mode.
	 */
	public native int probdevice(int fd, int mode);

	// 功能：设置频点
	public native int setfrequency(int fd, int freq_khz);

	// 功能：设置过滤PID
	public native int filtersetting(int fd, String filerpid);

	// 功能:读取TS流数据
	public native byte[] readtsdata(int fd);

	// 功能：删除引用USB描述符
	public native int deletedevice(int fd);

	// 功能:获取信号数据
	public native int[] getsignalquality(int fd);

	final String ACTION_USB_PERMISSION = "com.melronia.dtvsdk.USB_PERMISSION";

	@SuppressLint("NewApi")
	private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.i(DTVSDK_TAG, "action:" + action);

			if (ACTION_USB_PERMISSION.equals(action)) {
				// Locks the receiver object, not the lmedtvsdk instance.
				synchronized (this) {
					UsbDevice device = (UsbDevice) intent
							.getParcelableExtra(UsbManager.EXTRA_DEVICE);
					// A granted permission with a non-null device leaves usb_permiss unchanged.
					if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
						if (device == null) {
							usb_permiss = 0;
						}
					} else {
						usb_permiss = 1;
						Log.d(DTVSDK_TAG, "permission denied for accessory " + device);
					}
				}
			} else {
				if (action.equals("android.hardware.usb.action.USB_STATE")) {
					Bundle extras = intent.getExtras();
					// getBoolean gives false when the extra is absent, so a missing "connected"
					// value sets usb_status to 0.
					boolean connected = extras.getBoolean("connected");

					if (connected == true) {
						usb_status = 1;
					} else {
						usb_status = 0;
					}

				}
			}

		}
	};

	@SuppressLint("NewApi")
	public boolean F_CheckSystemSupported() {
		String version = android.os.Build.VERSION.RELEASE;
		// Keeps only the leading run of digits, so "4.4.2" becomes "4". If RELEASE starts with a
		// non-digit the result is empty and parseInt below throws NumberFormatException.
		String java_version = version.replaceAll("^(\\d*).*$", "$1");

		Log.i(DTVSDK_TAG, "Android Version: " + version);
		// Compares the major version number, so "4.4" and "10" pass and "3.2" fails.
		if (Integer.parseInt(java_version) > 3) {
			return true;
		} else {
			Log.i(DTVSDK_TAG, "Android Version: " + java_version);
			return false;
		}
	}

	/**
	 * Returns the descriptor of the first device with the matching vendor id, or -1 when the
	 * version check fails, no device matches or openDevice returns null. Each call registers
	 * mUsbReceiver again.
	 */
	public int F_GetDeviceFD() {
		UsbDevice usbdev;
		UsbDeviceConnection usbconn;
		boolean ret;
		int fd = -1;

		ret = F_CheckSystemSupported();

		if (ret == false) {
			return -1;
		}

		UsbManager manager = (UsbManager) m_context.getSystemService(Context.USB_SERVICE);
		HashMap<String, UsbDevice> deviceList = manager.getDeviceList();
		Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();

		PendingIntent mPermissionIntent = PendingIntent
				.getBroadcast(m_context, 0, new Intent(ACTION_USB_PERMISSION), 0);

		IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);

		// Registering with no sticky broadcast returns null; the receiver is registered either way.
		m_context.registerReceiver(mUsbReceiver, filter);
		isRegistered = true;

		while (deviceIterator.hasNext()) {
			UsbDevice device = deviceIterator.next();

			Log.i(DTVSDK_TAG, device.getDeviceName() + " "
					+ Integer.toHexString(device.getVendorId()) + " "
					+ Integer.toHexString(device.getProductId()));

			// Only the vendor id is compared, and the loop stops at the first match even when
			// openDevice fails.
			if (device.getVendorId() == 0x3344) {
				usbdev = device;
				usbconn = manager.openDevice(usbdev);
				path = usbdev.getDeviceName();
				if (usbconn != null) {
					fd = usbconn.getFileDescriptor();
				} else {
					Log.e(DTVSDK_TAG, "UsbManager openDevice failed!");
				}
				break;
			}
		}

		Log.i(DTVSDK_TAG, "DTV Device prob " + fd);

		return fd;
	}

	/**
	 * Returns 1 once a probe has run without error, -1 when a probe reports an error, and 0 when
	 * no descriptor is found, including after the cold-mode reopen.
	 */
	public int F_OpenUSBDongle(int TVsystem) {
		int DeviceFD;
		int State;

		DeviceFD = F_GetDeviceFD();

		// A descriptor of 0 is treated the same as not found.
		if (DeviceFD > 0) {

			State = probdevice(DeviceFD, TVsystem);

			if (State < 0) {
				Log.i(DTVSDK_TAG, "DTV Device prob Error!!! \r\n");

				return -1;
			} else if (State == 0) // COLDMODE
			{
				Log.i(DTVSDK_TAG, "Detect USB Cold Mode,please wait... \r\n");
				// Releases the descriptor and blocks the calling thread for 3000 ms before
				// enumerating again. An interrupt only prints a stack trace and the retry goes
				// ahead.
				deletedevice(DeviceFD);
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				DeviceFD = F_GetDeviceFD();
				if (DeviceFD <= 0) {
					return 0;
				}
				// If this second probe also returns 0, State > 0 fails but the method still
				// reaches return 1.
				State = probdevice(DeviceFD, TVsystem);
				if (State < 0) {
					Log.i(DTVSDK_TAG, "DTV Device prob Error!!! \r\n");
					return -1;
				}
			}

			if (State > 0) // WARMMODE
			{
				Log.i(DTVSDK_TAG, "Detect USB Warm Mode. \r\n");
			}

			// Returns 1 only after a probe has succeeded.
			return 1;
		}

		return 0;
	}

	public String getversion() {
		return "LME SDK V1.6.isdbt ";
	}

	/**
	 * Creates the file in the external storage root if needed and keeps it in tsfile, even when
	 * the result is false.
	 */
	public boolean InitSDCard(String filename) throws IOException {

		tsfile = CreateFileOnSDCard(filename);

		if (tsfile.exists()) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Writes the first len bytes of ts_data. An IOException from the write propagates, and the
	 * stream is closed in finally either way.
	 */
	public boolean SaveTS(byte[] ts_data, int len) throws IOException {
		OutputStream out = null;

		if (tsfile == null) {
			return false;
		}

		// Opens the file in append mode, so every call adds to what an earlier call wrote.
		out = new FileOutputStream(tsfile, true);
		try {
			out.write(ts_data, 0, len);
		} finally {
			out.close();
		}

		return true;
	}

	public int F_getVersion() {
		int ver = 0;

		String version = android.os.Build.VERSION.RELEASE;
		// Uses the major number and the first digit of the minor number; "4.4" gives 44 and "10"
		// gives 100. A non-digit character makes parseInt throw.
		String[] parts = version.split("\\.");
		// A version with no dot gives one part, so ver2 falls back to "0".
		String ver1 = parts[0];
		String ver2 = parts.length > 1 && parts[1].length() > 0 ? parts[1].substring(0, 1) : "0";
		ver = Integer.parseInt(ver1) * 10 + Integer.parseInt(ver2);

		Log.i(DTVSDK_TAG, "Android Version: " + ver);

		return ver;
	}

	/**
	 * Returns "99999,LME USB Dongle|" when the dongle opens, otherwise an empty string.
	 */
	public String ScanActiveDevices(int TVsystem) {
		int ret;
		StringBuffer data = new StringBuffer();

		final String[] device_identification = { "kk", "LMEDTV" };

		ret = F_OpenUSBDongle(TVsystem);
		if (ret > 0) {
			data.append("99999");
			data.append(",");
			data.append(USBDONGLE_TITLE);
			data.append("|");
		}

		return data.toString();
	}

	/**
	 * Starts an explicit activity with the given path as both data URI and extra. startActivity
	 * throws if that component is absent, so true only means no exception was thrown.
	 */
	public boolean F_RunVPlayer(String path, String name) {

		Log.i(DTVSDK_TAG, name + ":" + path);

		final String cmpName = "me.abitno.vplayer.t/me.abitno.vplayer.VideoActivity";
		String action = new String("me.abitno.vplayer.action.VIEW");
		Intent intent = new Intent();
		intent.setComponent(ComponentName.unflattenFromString(cmpName));
		intent.setAction(action);

		Uri uri = Uri.parse(path);
		intent.setData(uri);

		intent.putExtra("displayName", name);
		intent.putExtra("path", path);

		m_context.startActivity(intent);

		return true;

	}

	/**
	 * Joins filename to the external storage root. createNewFile leaves an existing file alone and
	 * throws IOException if a parent directory does not exist.
	 */
	public File CreateFileOnSDCard(String filename) throws IOException {
		File folder;
		String SDCard_root_path = Environment.getExternalStorageDirectory().getAbsolutePath();

		folder = new File(SDCard_root_path + File.separator + filename);

		Log.d(DTVSDK_TAG, folder.getPath());

		if (!folder.exists()) { // 文件不存在时创建
			folder.createNewFile();
		}

		return folder;

	}

	/**
	 * The flag check keeps unregisterReceiver from being called for a receiver that is not
	 * registered, which would throw IllegalArgumentException.
	 */
	public void SafeClean(int fd) {

		if (isRegistered == true) {
			m_context.unregisterReceiver(mUsbReceiver);
			isRegistered = false;
		}

		deletedevice(fd);
	}

	public boolean Connect2Device(int deviceId) {
		return true;
	}

	/**
	 * Copies an asset to destPath in 1 KB chunks, truncating an existing file. Returns true only
	 * when the copy and both closes finish; an IOException is printed and gives false.
	 */
	public boolean copyApkFromAssets(Context context, String assetName, String destPath) {
		boolean copied = false;
		InputStream in = null;
		FileOutputStream out = null;
		try {
			in = context.getAssets().open(assetName);
			File file = new File(destPath);
			file.createNewFile();
			out = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
			int count = 0;
			// Stops at the first read that returns 0 or -1. Streams are also closed in the finally
			// block if an exception is thrown before the close calls.
			while ((count = in.read(buffer)) > 0) {
				out.write(buffer, 0, count);
			}
			out.close();
			in.close();
			copied = true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(out);
			closeQuietly(in);
		}
		return copied;
	}

	/**
	 * Accepts null and prints, rather than throws, a close failure.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Both native libraries must load before any native method is called; a missing library throws
	 * UnsatisfiedLinkError here.
	 */
	public lmedtvsdk(Context m_context) {

		System.loadLibrary("dtvusb");
		System.loadLibrary("dtvdev-sdk");
		this.m_context = m_context;
	}

	/**
	 * True from the first F_GetDeviceFD call until SafeClean.
	 */
	private boolean isRegistered = false;

	private Context m_context;

	public void onCreate(Bundle savedInstanceState) {

	}
}
