/*
 * Installs an already downloaded APK, or asks a download service to fetch one, when a higher
 * version code is offered. startUpdate must run first. It records the context, paths and version,
 * and returns early if DownloadService is running or needsUpdate says no. Otherwise it starts
 * downloadTask on a new thread. The task looks for appName_version.apk in saveDir: a non-empty
 * file is installed after a short wait, and otherwise, on Wi-Fi, DownloadService is started with
 * the URL and version after a longer wait. installApk opens the system installer and then ends
 * this process.
 */
package com.dorvalia.comment.update;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;

import com.dorvalia.comment.log.Logger;
import com.dorvalia.mytv.R;

import melrarix.hyperplayer.DownloadService;
import melrarix.hyperplayer.DeviceUtil;

import java.io.File;
import java.util.List;

public class ApkUpdater  {

	private NotificationCompat.Builder notificationBuilder;// 状态栏显示的通知
	private NotificationManager notificationManager; // 通知栏管理器
	private String downloadUrl = "";// 下载链接地址
	private String saveDir = "";// 保存文件地址
	private String apkPath = "";
	private String tmpPath = "";
	private Context context;
	private Thread downloadThread;
	private String versionName = "";// 版本号
	private String appName;

	private Runnable downloadTask = new Runnable() {
		@Override
		public void run() {

			// saveDir is joined without a separator, so it needs a trailing slash: "dir/", appName
			// "tv" and version "2.1" give dir/tv_2.1.apk.
			String fileName = appName + "_" + versionName + ".apk";
			String tmpName = appName + "_" + versionName + ".tmp";
			File dirFile = new File(saveDir);
			if (!dirFile.exists()) {
				dirFile.mkdirs();
			}
			apkPath = saveDir + fileName;
			tmpPath = saveDir + tmpName;

			if (apkPath == null || apkPath.length() == 0) {
				return;
			}

			File apkfile = new File(apkPath);

			Logger.logInfo("UpdateApk",
					"Download apk to path:" + apkPath + " length:" + apkfile.length());

			// 如果apk已经下载完成，直接安装
			if (apkfile.exists() && apkfile.length() > 0) {

				try {
					// An interrupt during the two-second wait is printed and the install still
					// goes ahead.
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				installApk();
				return;
			}

			// Without Wi-Fi nothing is started and the task just ends.
			if (DeviceUtil.isWifiConnected(context)) {
				// 如果网络已连接
				try {
					Thread.sleep(10000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				Intent intent = new Intent(context.getApplicationContext(),
						DownloadService.class);
				intent.putExtra("downUrl", downloadUrl);
				intent.putExtra("curVersionName", versionName);
				context.getApplicationContext().startService(intent);

			}
		}
	};

	/**
	 * Falls back to 1 when the package manager is null or the package is not found.
	 */
	public static int getVersionCode(Context context) {
		PackageManager packageManager = context.getPackageManager();
		if (packageManager != null) {
			try {
				int cc = packageManager.getPackageInfo(context.getPackageName(), 0).versionCode;
				return cc;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace(System.err);
				return 1;
			}
		}
		return 1;
	}


	private void installApk() {

		Logger.logInfo("UpdateApk", "installApk:" + apkPath);

		File apkfile = new File(apkPath);
		if (!apkfile.exists()) {
			return;
		}

		Intent intent = new Intent(Intent.ACTION_VIEW);
		if (Build.VERSION.SDK_INT >= 24) {
			Uri apkUri = FileProvider.getUriForFile(context, "com.dorvalia.mytv.fileProvider", apkfile);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
		} else {
			intent.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);

		// The process is killed right after the installer is launched, so nothing after this call
		// runs in this app.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * 初始化通知栏
	 */
	private void initNotification() {

		notificationBuilder = new NotificationCompat.Builder(context);

		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		notificationBuilder = new NotificationCompat.Builder(context);
		notificationBuilder.setWhen(System.currentTimeMillis())
				.setContentIntent(createPendingIntent(0)).setPriority(0).setOngoing(false)
				.setSmallIcon(R.drawable.logo);
	}

	/**
	 * 点击后的就转意图
	 */
	public PendingIntent createPendingIntent(int flags) {
		PendingIntent intent = null;

		Intent i = new Intent();

		// Wraps an empty Intent with request code 1; initNotification passes flags 0.
		intent = PendingIntent.getActivity(context, 1, i, flags);

		return intent;
	}

	public void startUpdate(Context ctx, String saveDir, String appName,
			String curVersion, int newVersion, String downloadUrl) {
		// A running DownloadService ends the call before any field is set.
		if (isServiceRunning(ctx, "melrarix.hyperplayer.DownloadService")) {
			return;
		}
		context = ctx;
		this.appName = appName;
		versionName = curVersion;
		this.downloadUrl = downloadUrl;
		this.saveDir = saveDir;
		// needsUpdate reads the context field, so it must come after context is assigned above.
		if (!needsUpdate(newVersion)) {
			return;
		}
		initNotification();
		downloadThread = new Thread(downloadTask);
		downloadThread.start();
	}

	public boolean needsUpdate(int newVersion) {
		// A newVersion of 1 never counts; otherwise the result is true only when the installed
		// code is lower: installed 5 with new 7 gives true, and new 5 gives false.
		return 1 != newVersion && getVersionCode(context) < newVersion;
	}

	public boolean isServiceRunning(Context ctx, String className) {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) ctx
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first 40 running services are checked, and the class name must match exactly.
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager
				.getRunningServices(40);
		if (!(serviceList.size() > 0)) {
			return false;
		}
		for (int i = 0; i < serviceList.size(); i++) {
			if (serviceList.get(i).service.getClassName().toString()
					.equals(className)) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}

}
