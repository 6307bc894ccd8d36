/*
 * Builds the settings screen: audio track mode, software or hardware video decoding, push-message
 * and hide-encrypted switches, and a volume boost in 5 dB steps, each read from and written to
 * preferences or the player singleton. It also runs an update check: checkUpdate shows a spinner,
 * and a worker thread posts the device name to the update endpoint; a handler on the main thread
 * parses the reply and may offer an update dialog. Accepting goes through a storage-permission
 * request to startDownloadNotify, which either reuses a cached APK whose MD5 matches or asks
 * mMainHandler to start DownloadService; installApk then hands the file to the package installer.
 * The fields md5, apkUrl, curVersionName and apkFilePath carry state between these steps, so each
 * step relies on the one before it having run.
 */
package com.dorvalia.me;

import android.Manifest;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.dorvalia.base.PickerView;
import com.dorvalia.comment.log.Logger;
import com.dorvalia.mytv.R;

import melrarix.hyperplayer.CountryData;
import melrarix.hyperplayer.CountryIndex;
import melrarix.hyperplayer.DownloadService;
import melrarix.hyperplayer.DvbPlayerManager;
import melrarix.hyperplayer.HttpPoster;
import melrarix.hyperplayer.MediaPlayerActivity;
import melrarix.hyperplayer.Md5Util;
import melrarix.hyperplayer.Native;
import melrarix.hyperplayer.ToastUtils;
import melrarix.hyperplayer.DeviceUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsActivity extends AppCompatActivity {
	private static final String TAG = "SettingsActivity";
	/**
	 * Codes 0 and 1 go to the per-request handler in sendRequestCheckUpdate; codes 2 and 3 go to
	 * mMainHandler.
	 */
	private static final int MESSAGE_UPDATE_NEW = 0;
	private static final int MESSAGE_UPDATE_NONE = 1;
	private static final int MESSAGE_START_INSTALL = 2;
	private static final int MESSAGE_START_DOWNLOAD = 3;
	private RadioGroup trackSettings;
	private RadioGroup vdecSettings;
	private TextView countrySettings;
	private Switch toggleButton;
	private Switch hideEncryptButton;
	private SeekBar volumeSeekBar;
	private static int PERMISSION_STORAGE_REQUEST_CODE = 100;
	private static String API_UPDATE_URI = "https://dtv.vendor.example/com/api/version.html";
	private static String[] PERMISSION = new String[]{
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE
	};
	private TextView txt_version,txt_note;
	/**
	 * Latest version code from the server reply. A reply whose vercode is 1 never leads to the
	 * update dialog, whatever the installed code.
	 */
	private int version = 1;
	/**
	 * Installed version code, set by getCurrentVersion on the worker thread before the reply is
	 * handled. It stays 0 if the package lookup fails, and then any server vercode above 1 counts
	 * as newer.
	 */
	private int curVersionCode;

	private Handler mMainHandler;
	/**
	 * Expected checksum of the update APK, taken from the server reply. While it is empty,
	 * startDownloadNotify installs an existing file of the right name without comparing checksums.
	 */
	private String md5 = "";
	private String apkUrl = "";
	private String savePath = "";
	private String apkFilePath = "";
	private String tmpFilePath = "";
	/**
	 * Starts as the installed version name but is overwritten by the server's vername. That value
	 * then names the downloaded file and is passed to DownloadService.
	 */
	private String curVersionName = "";
	// NotificationBuilder用来构造notification
	NotificationCompat.Builder mBuilder;
	private NotificationManager mNotificationManager;
	/**
	 * The same id is used for every progress and completion notification, so each new notification
	 * replaces the previous one.
	 */
	int notificationId = 103;
	private String apkFileSize;
	private String tmpFileSize;
	private PendingIntent mPendingIntent;
	private Runnable mdownApkRunnable;

	/**
	 * On lookup failure both fields keep their previous values and only the stack trace is
	 * printed.
	 */
	private void getCurrentVersion() {
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			curVersionName = pInfo.versionName;
			curVersionCode = pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace(System.err);
		}
	}
	// notification显示通知
	private void initNotify() {
		// The content intent wraps an empty Intent. Auto-cancel is off, so the notification stays
		// until the same id is notified again.
		mBuilder = new NotificationCompat.Builder(this);
		mBuilder.setWhen(System.currentTimeMillis())
				.setContentIntent(getDefalutIntent(0))
				.setPriority(NotificationCompat.PRIORITY_DEFAULT)// 默认优先级
				.setAutoCancel(false)// 点击后不自动删除通知
				.setSmallIcon(R.drawable.logo);// 设置图标
	}

	// 安卓7.0适配 FileProvider
	private void installApk() {
		// The notification is switched to its finished state before the file check. It therefore
		// shows completion even when the APK is missing and nothing is launched.
		mBuilder.setContentTitle(this.getResources().getString(R.string.app_name));
		mBuilder.setContentText("Download complete").setProgress(0,0,false);
		mNotificationManager.notify(notificationId, mBuilder.build());
		File apkFile = new File(apkFilePath);
		if(!apkFile.exists()){
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			//判断版本是否在7.0以上
			Uri apkUri = FileProvider.getUriForFile(this, "com.dorvalia.mytv.fileProvider", apkFile);
			i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			i.setDataAndType(apkUri, "application/vnd.android.package-archive");
		} else {
			i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		startActivity(i);
		// The process is killed right after the installer is started, which ends every activity
		// and service running in this process.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Returns true as soon as any network reports CONNECTED. A missing ConnectivityManager or a
	 * null array counts as offline.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null)
			return false;

		NetworkInfo[] netInfo = cm.getAllNetworkInfo();
		if (netInfo != null)
			for (int i = 0; i < netInfo.length; i++) {
				if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}
		return false;
	}

	/**
	 * 判断是否缺少权限
	 */
	private boolean islacksOfPermission(String permission) {
		// Below Android 6.0 permissions are granted at install time, so this reports nothing
		// lacking there. From 6.0 on it checks the runtime grant.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_DENIED;
	}

	/**
	 * Fills a spinner with every entry of CountryData.countries, preselects the stored index and
	 * shows it in a dialog that cannot be cancelled. OK saves the chosen position and passes it to
	 * listener as the which argument. Cancel writes the original index back and never calls
	 * listener.
	 */
	public static void locationDialog(final Context context, final DialogInterface.OnClickListener listener) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.spinner_dialog, null);

		int count = CountryData.countries.length;
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for(int i = 0; i < count; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			String name =  CountryData.countries[i].getName();
			// Names are lower-cased and spaces become underscores, so a name such as "New Zealand"
			// looks up a raw resource called new_zealand. One country uses a fixed resource name
			// instead.
			String assetsDir = name.equals("Thailand")?"xxxxx":name.toLowerCase().replace(' ', '_');
			// getIdentifier returns 0 when no raw resource has that name; the log line makes such
			// gaps visible.
			int imagesId = context.getResources().getIdentifier(assetsDir, "raw", context.getPackageName());
			Logger.logInfo(TAG, name + " ImagesId:" + imagesId);
			map.put("icon", imagesId);
			map.put("name", name);
			items.add(map);
		}

		final Spinner spinner = (Spinner) view.findViewById(R.id.spinner);
		spinner.setAdapter(new SimpleAdapter(context, items, R.layout.listitem_simple_1,
				new String[]{"icon", "name"}, new int[]{R.id.icon, R.id.name}));
		final int selectedIndex = CountryIndex.getIndex(context);
		spinner.setSelection(selectedIndex);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(view);
		builder.setCancelable(false).setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						int selection = spinner.getSelectedItemPosition();
						CountryIndex.saveIndex(context, selection);
						dialog.dismiss();
						listener.onClick(dialog, selection);
					}
				}).setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						CountryIndex.saveIndex(context, selectedIndex);
					}
				});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * The default Handler constructor binds to the calling thread's looper. Because this method is
	 * called on the UI thread, the reply is parsed and dialogs are shown there, while the HTTP
	 * post runs on a separate thread.
	 */
	private void sendRequestCheckUpdate() {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Whatever the outcome, the shared progress dialog opened by checkUpdate is closed
				// and cleared first.
				if (MediaPlayerActivity.mProgressDialog != null) {
					if (MediaPlayerActivity.mProgressDialog.isShowing())
						MediaPlayerActivity.mProgressDialog.dismiss();
					MediaPlayerActivity.mProgressDialog = null;
				}
				// Only a reply with state "1" and a vercode above both 1 and the installed code
				// opens the update dialog. Every other path ends in the no-new-version toast,
				// including a parse error or MESSAGE_UPDATE_NONE. With installed code 10, vercode
				// 12 shows the dialog and vercode 10 shows the toast.
				if (msg.what == MESSAGE_UPDATE_NEW) {
					try {
						JSONObject o = new JSONObject(msg.obj + "");
						if (o.getString("state").equals("1")) {
							//先做版本校验，才能决定是否显示更新的dialog
							JSONObject o2 = o.getJSONObject("content");
							// md5 and curVersionName are stored even when no update follows.
							md5 = o2.getString("md5");
							version = o2.getInt("vercode");
							curVersionName = o2.getString("vername");
							if((1 != version) && (curVersionCode < version)) {
								apkUrl = o2.getString("url");
								showConfirmDialogUpdateApk();
								return;
							}
						}
					} catch (JSONException e) {
						Log.d("setting", "handleMessage: ");
					}
				}
				ToastUtils.showBottomToast(SettingsActivity.this, getString(R.string.no_new_version));
			}
		};

		// 网络请求放在子线程中
		new Thread() {
			public void run() {
				// If the post throws, msg keeps its default what of 0, so the handler treats it as
				// MESSAGE_UPDATE_NEW with a null obj. Parsing the string "null" then throws
				// JSONException, and the toast is shown.
				Message msg = new Message();
				try {

					Map<String, String> params = new HashMap<String, String>();
					params.put("app", getString(R.string.app));
					params.put("ver", getVersion() + "");
					params.put("device", getMobileInfo());
					HttpPoster http = new HttpPoster(null);
					String returnStr = http.post(API_UPDATE_URI, params);
					// The installed version is read here, before the message is sent, so
					// curVersionCode is set when the handler compares it.
					getCurrentVersion();
					// A null body or the literal reply "2" is treated as no update.
					if ((null != returnStr) && !("2".equals(returnStr))) {
						msg.what = MESSAGE_UPDATE_NEW;
						msg.obj = returnStr;
					} else {
						msg.what = MESSAGE_UPDATE_NONE;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	private void showConfirmDialogUpdateApk() {
		String str = "";
		// The slow-download note is added only on mobile data. Wi-Fi, or no detected connection,
		// leaves it empty.
		if (DeviceUtil.isWifiConnected(this)) {
			str = "";
		} else if (DeviceUtil.isMobileConnected(this)) {
			str = "\n (You are using mobile data, the download will be slow)";
		}
		// If DownloadService is already running, no second download is offered.
		if (isServiceWork(this, "melrarix.hyperplayer.DownloadService")) {
			ToastUtils.showBottomToast(SettingsActivity.this, getString(R.string.app_name) + " is already downloading…");
			return;
		}
		android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(this);
		dialog.setMessage(" New update available. \n Do you want to update now?  " + str);
		dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the write permission is checked, but both storage permissions are
				// requested. On a grant, onRequestPermissionsResult continues with
				// startDownloadNotify.
				if (islacksOfPermission(PERMISSION[0])) {
					Log.d("WelcomeActivity", "requestPermissions");
					ActivityCompat.requestPermissions(SettingsActivity.this, PERMISSION, PERMISSION_STORAGE_REQUEST_CODE);
				} else {
					startDownloadNotify();
				}
			}

		});
		dialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		android.app.AlertDialog alertDialog = dialog.create();
		alertDialog.show();
	}

	public void checkUpdate() {
		// Every PendingIntent in this class uses request code 1 and an empty Intent. With
		// FLAG_CANCEL_CURRENT, this call replaces any existing one before the notification builder
		// is set up.
		mPendingIntent = getDefalutIntent((PendingIntent.FLAG_CANCEL_CURRENT));
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		initNotify();

		// The dialog is held in a static field of MediaPlayerActivity so the reply handler can
		// close it. A new dialog is created on each check, so the isShowing test below is always
		// false.
		MediaPlayerActivity.mProgressDialog = new ProgressDialog(this);
		if(!MediaPlayerActivity.mProgressDialog.isShowing()) {
			MediaPlayerActivity.mProgressDialog.setMessage(getString(R.string.checking_version));
			MediaPlayerActivity.mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			MediaPlayerActivity.mProgressDialog.getWindow().setGravity(Gravity.CENTER);
			MediaPlayerActivity.mProgressDialog.setCancelable(true);
			MediaPlayerActivity.mProgressDialog.show();
		}
		sendRequestCheckUpdate();
	}

	public PendingIntent getDefalutIntent(int flags) {
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 1,
				new Intent(), flags);
		return pendingIntent;
	}

	public String getMobileInfo() {
		StringBuffer sb = new StringBuffer();
		try {
			// Scans Build's declared fields by reflection and returns the value of DEVICE. A
			// reflection error or a null field value returns an empty string; if no DEVICE field
			// is found, the empty buffer is returned.
			Field[] fields = Build.class.getDeclaredFields();
			for (Field field : fields) {
				field.setAccessible(true);
				String name = field.getName();
				String value = field.get(null).toString();
				if (name.equals("DEVICE")) {
					return value;
				}
			}
		} catch (Exception e) {
			return "";
		}
		return sb.toString();
	}

	public int getVersion() {
		try {
			// The version code is read, but both paths return 1, so the update request always
			// sends ver=1.
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			int version = info.versionCode;
			return 1;
		} catch (Exception e) {
			e.printStackTrace();
			return 1;
		}
	}

	public String getVersionName() {
		// Joins the localized version label and the installed version name with a space. On
		// failure it returns the label followed directly by 1.0.
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			String version = info.versionName;
			int version_code = info.versionCode;
			return getString(R.string.version) + " " + version;
		} catch (Exception e) {
			e.printStackTrace();
			return getString(R.string.version) + "1.0";
		}
	}

	public void goToAbout() {
		Intent intent = new Intent(getApplicationContext(),AboutActivity.class);
		startActivity(intent);
	}

	/**
	 * 验证服务是否运行
	 */
	public boolean isServiceWork(Context context, String servicename) {
		// Compares the class name of each of up to 40 running services with servicename. An empty
		// list or no match gives false. From Android 8.0, getRunningServices lists only the
		// caller's own services, and that still covers this app's DownloadService.
		final ActivityManager myManager = (ActivityManager) context
				.getSystemService(ACTIVITY_SERVICE);
		final int MAX = 40;
		final List<ActivityManager.RunningServiceInfo> runningService = myManager
				.getRunningServices(MAX);
		if (runningService.size() <= 0)
			return false;
		else {
			boolean isVaild = false;
			for (int i = 0; i < runningService.size(); i++) {
				if (runningService.get(i).service.getClassName().toString()
						.equals(servicename)) {
					isVaild = true;
					break;
				}
			}
			return isVaild;
		}
	}

	/**
	 * Wires each control to its preference or to the player, restoring the stored state before
	 * attaching listeners where one is attached. It also creates mMainHandler, which the download
	 * steps later rely on.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		findViewById(R.id.link_about_us).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToAbout();
			}
		});

		Log.d(TAG, "SettingsActivity onCreate ");
		trackSettings = (RadioGroup)findViewById(R.id.track_settings);
		vdecSettings = (RadioGroup)findViewById(R.id.vdec_settings);
		countrySettings = (TextView)findViewById(R.id.location_setting);
		toggleButton = (Switch) findViewById(R.id.switch_receive_push_message);
		hideEncryptButton = (Switch) findViewById(R.id.switch_hide_encrypt_program);
		volumeSeekBar = (SeekBar) findViewById(R.id.volume_seekbar);
		// Maps the checked button to an audio mode: sub is 1, main plus sub is 2, and any other id
		// stays 0. onResume checks a button from the player's mode, which fires this listener
		// again with the same mode.
		trackSettings.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				Log.d(TAG, "trackSettings onCheckedChanged: ");
				int mode = 0;
				switch(checkedId) {
					case R.id.radio_track_sub:
						mode = 1;
						break;
					case R.id.radio_track_main_sub:
						mode = 2;
						break;
				}
				DvbPlayerManager.getInstance().setAudioMode(mode);
			}
		});

		// The decoder choice is restored before its listener is attached, so restoring it does not
		// open the hardware warning.
		if(DeviceUtil.getBoolPref(this, "VDEC_IS_HARDWARE", false)) {
			vdecSettings.check(R.id.radio_vdec_hard);
		} else {
			vdecSettings.check(R.id.radio_vdec_soft);
		}
		vdecSettings.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				Log.d(TAG, "vdecSettings onCheckedChanged: ");
				// Hardware decoding is saved only when the warning's OK is pressed; the dialog
				// cannot be cancelled and has no other button. The radio button is already checked
				// before the dialog appears.
				if(checkedId == R.id.radio_vdec_hard) {
					AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
					builder.setTitle(R.string.hw_dec_tips_title).setMessage(R.string.hw_dec_tips);
					builder.setCancelable(false).setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							DeviceUtil.putBoolPref(SettingsActivity.this, "VDEC_IS_HARDWARE", true);
							dialog.cancel();
						}
					});
					AlertDialog alertDialog = builder.create();
					alertDialog.show();
				} else {
					DeviceUtil.putBoolPref(SettingsActivity.this, "VDEC_IS_HARDWARE", false);
				}
			}
		});

		final View locationItem = findViewById(R.id.location_item);
		findViewById(R.id.location_title).setVisibility(View.GONE);
		locationItem.setVisibility(View.GONE);
		// Push messages default to off and hiding encrypted programs defaults to on. Both switches
		// are set before their listeners exist, so loading them writes nothing back.
		boolean enableReceivePushMessage = DeviceUtil.getBoolPref(this, "RECEIVE_PUSH_MESSAGE", false);
		toggleButton.setChecked(enableReceivePushMessage);
		toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DeviceUtil.putBoolPref(SettingsActivity.this, "RECEIVE_PUSH_MESSAGE", isChecked);
            }
        });

		boolean hideEncryptProgram = DeviceUtil.getBoolPref(this, "HIDE_ENCRYPT_PROGRAM", true);
		hideEncryptButton.setChecked(hideEncryptProgram);
		hideEncryptButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				DeviceUtil.putBoolPref(SettingsActivity.this, "HIDE_ENCRYPT_PROGRAM", isChecked);
			}
		});

		// The boost is stored in dB. The seek bar and the picker both index it in 5 dB steps, so a
		// stored 15 dB restores position 3.
		int boosterdB = DeviceUtil.getIntPref(this, "VOLUME_BOOSTER", 0);
		((TextView) findViewById(R.id.volume_dB)).setText("("+boosterdB+"dB)");
		volumeSeekBar.setProgress(boosterdB / 5);
		volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				((TextView) findViewById(R.id.volume_dB)).setText("("+progress * 5+"dB)");
			}
			@Override public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Only the end of a drag applies and saves the boost; onProgressChanged just
				// updates the label.
				int dB = seekBar.getProgress() * 5;
				((TextView) findViewById(R.id.volume_dB)).setText("("+dB+"dB)");
				// Converts decibels to an amplitude factor as 10^(dB/20): 0 dB gives 1, 10 dB
				// about 3.16, and 20 dB gives 10.
				float scale = (float) Math.pow(10, (double) dB / 20);
				Logger.logInfo(TAG, "dB:" + dB + " scale:"+scale);
				Native.set_audio_scale(scale);
				DeviceUtil.putIntPref(SettingsActivity.this, "VOLUME_BOOSTER", dB);
			}
		});

		((TextView) findViewById(R.id.volume_dB2)).setText("(+"+boosterdB+"dB)");
		PickerView pickView = (PickerView) findViewById(R.id.booster_picker);
		List<String> boosterDbs = new ArrayList<String>();
		// The entries are 0, 5, 10, 15 and 20, so onSelect parses the text straight back to dB.
		for(int i = 0; i < 5; i++) {
			boosterDbs.add(""+ (i*5));
		}
		pickView.setData(boosterDbs);
		pickView.setSelected(boosterdB/5);

		pickView.setOnSelectListener(new PickerView.OnSelectListener() {
			@Override
			public void onSelect(String text) {
				// The picker and the seek bar write the same preference but do not update each
				// other's views.
				int dB = Integer.parseInt(text);
				((TextView) findViewById(R.id.volume_dB2)).setText("(+"+dB+"dB)");
				float scale = (float) Math.pow(10, (double) dB / 20);
				Logger.logInfo(TAG, "dB:" + dB + " scale:"+scale);
				Native.set_audio_scale(scale);
				DeviceUtil.putIntPref(SettingsActivity.this, "VOLUME_BOOSTER", dB);
			}
		});

		findViewById(R.id.link_check_updates).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isNetworkAvailable(SettingsActivity.this)){
					checkUpdate();
				} else {
					ToastUtils.showBottomToast(SettingsActivity.this, " Internet connection is required.");
				}
			}
		});

		// Bound to the main thread; startDownloadNotify's worker posts here, so installing and
		// starting the service run on the UI thread.
		mMainHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
					case MESSAGE_START_INSTALL:// 启动安装
						installApk();
						break;
					case MESSAGE_START_DOWNLOAD:// 开始下载
						ToastUtils.showBottomToast(SettingsActivity.this, "Updating. Please wait…");
						// apkUrl and curVersionName come from the last update reply and reach the
						// service as extras.
						Intent intent = new Intent(SettingsActivity.this, DownloadService.class);
						intent.putExtra("downUrl", apkUrl);
						intent.putExtra("curVersionName", curVersionName);
						startService(intent);
						break;
				}// what
			}
		};// mMainHandler

		txt_version = (TextView)findViewById(R.id.version_name);
		// The label joins the installed version name, a fixed suffix, the player's version prefix
		// and a resource string.
		String version = getVersionName()+ ".04161" + DvbPlayerManager.getInstance().getVersionPrefix()+"-"+getString(R.string.XYZ);
		txt_version.setText(version);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar's home arrow acts like Back.
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
	/**
	 * 权限请求回调：请求码一致且已授权时，初始化存储路径并开始下载
	 */
	@Override
	public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(permsRequestCode, permissions, grantResults);
		// Only the first result is examined. It must be a grant of the write permission under
		// request code 100; a denial ends the update flow with no message.
		if (grantResults.length > 0 && permissions.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED&& permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			if (permsRequestCode == PERMISSION_STORAGE_REQUEST_CODE) {
				DeviceUtil.initStoragePaths(this);
				startDownloadNotify();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each time the screen returns, the track buttons are re-synced with the player's current
		// mode. A mode outside 0 to 2 leaves them untouched.
		int mode = DvbPlayerManager.getInstance().getAudioMode();
		int buttonId = -1;
		if (mode == 0) {
			buttonId = R.id.radio_track_main;
		} else if (mode == 1) {
			buttonId = R.id.radio_track_sub;
		} else if (mode == 2) {
			buttonId = R.id.radio_track_main_sub;
		} else {
			return;
		}
		RadioButton radioButton = (RadioButton)findViewById(buttonId);
		radioButton.setChecked(true);
	}

	/**
	 * Shows persent as determinate progress out of 100. Because the shared id is reused, each call
	 * replaces the previous notification.
	 */
	public void setNotify(int persent) {
			//设置显示进度
			mBuilder.setProgress(100, persent, false);
			//设置显示文本
			mBuilder.setContentTitle(this.getString(R.string.app_name)).setContentText(persent + "%");
			//显示通知
			mNotificationManager.notify(notificationId, mBuilder.build());
	}

	/**
	 * On a worker thread, builds the name <app_folder>_<version>.apk in the Update folder under
	 * DeviceUtil.mytvPath, creating the folder if needed. An existing file is installed when md5
	 * is empty or matches; otherwise it is deleted and the main handler is asked to start
	 * DownloadService. With md5 set and a stale file whose checksum differs, the file is removed
	 * and a fresh download starts.
	 */
	public void startDownloadNotify() {
		new Thread( new Runnable() {
			public void run() {
				try {
					String version = curVersionName;
					String apkname = getString(R.string.app_folder) + "_" + version + ".apk";
					String tmpName = getString(R.string.app_folder) + "_" + version + ".tmp";
					savePath = DeviceUtil.mytvPath + "Update/";
					File file = new File(savePath);
					if (!file.exists()) {
						file.mkdirs();
					}
					apkFilePath = savePath + apkname;
					tmpFilePath = savePath + tmpName;
					if ("".equals(apkFilePath) || (null == apkFilePath))
						return;
					file = new File(apkFilePath);
					if (file.exists()) {
						if ("".equals(md5)) {
							mMainHandler.sendEmptyMessage(MESSAGE_START_INSTALL);
							return;
						} else {
							String fileMd5 = Md5Util.computeMd5(file);
							if (fileMd5.equals(md5)) {
								mMainHandler.sendEmptyMessage(MESSAGE_START_INSTALL);
								return;
							} else
								file.delete();
						}
					}
					mMainHandler.sendEmptyMessage(MESSAGE_START_DOWNLOAD);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
