/*
 * Settings screen for a TV player that runs a channel scan over the selected country's frequency
 * table, stores display, audio and subtitle modes and a storage reserve value, and checks for,
 * downloads and installs app updates. Worker threads post numbered messages to mHandler, a
 * MessageHandler built on the UI thread: 0 refreshes the frequency and channel-count labels, 1
 * ends the scan, 2 installs a cached APK and 3 starts DownloadService. The volatile m_scan_stop
 * flag is set from the UI side, by the back key or the scan dialog, and read by the scan loop.
 * onCreate must call initWedgit before loadData because the listeners attach to views that
 * initWedgit looks up. A static isDebugMode flag, turned on by a tap and long-press sequence on
 * the app name, makes each scan append frequencies and channels to a text file through the static
 * open, save and close methods, which share one output stream.
 */
package melrarix.hyperplayer;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvalia.comment.log.Logger;
import com.dorvalia.mytv.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DigitScanByCountryActivity extends BaseActivity {
    /**
     * Uses the no-argument Handler constructor, so it binds to the looper of the constructing
     * thread. onCreate builds it on the UI thread, which lets scan and download threads update
     * views safely through it.
     */
    class MessageHandler extends Handler {

        public MessageHandler(Context context) {
            super();
        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: {
                    // Dividing the stored integer by 1000.0 gives the label a fractional MHz
                    // value. For example, 474000 is shown as "474.0MHz".
                    tv_freq.setText(new Double(Math.round(m_cur_freq) / 1000.0) + "MHz");
                    tv_acquired.setText("" + m_acquired);
                }
                break;
                case 1: {
                    // search() sends what=1 only after it has sorted and saved the final channel
                    // list, so endScan sees the full result.
                    endScan();

                }
                break;
                case 2:
                    // mdownApkRunnable sends what=2 only when an APK for curVersionName is already
                    // on disk and its checksum matches, or when no checksum was given.
                    installApk();
                    break;
                case 3:
                    ToastUtils.showBottomToast(DigitScanByCountryActivity.this, "Updating. Please wait…");
                    // No usable cached file exists at this point. DownloadService gets the URL and
                    // version name that the server reply stored in checkUpdate.
                    Intent intent = new Intent(DigitScanByCountryActivity.this, DownloadService.class);
                    intent.putExtra("downUrl", apkUrl);
                    intent.putExtra("curVersionName", curVersionName);
                    startService(intent);
                    break;
            }
        }
    }

    /**
     * Static, so the flag lasts across instances of this activity for the life of the process.
     * Only the long-press sequence in initWedgit sets it to true, and search() reads it to decide
     * whether to log.
     */
    public static boolean isDebugMode;
    private LinearLayout spAboutText, bt_scan_ll, spAudioModeText,
            spRecordText, spSubtitleText, spDisplayText, spGuideText;
    private LinearLayout spDisplayText_ll, spSubtitleText_ll, spRecordText_ll,
            spAudioModeText_ll, spGuideText_ll;
    private LinearLayout bt_about_ll;
    private ImageButton cancel;
    /**
     * Filled from the server reply's md5 field. While it is empty, a cached APK is installed
     * without a checksum comparison.
     */
    private String md5 = "";

    NotificationCompat.Builder mBuilder;
    private NotificationManager mNotificationManager;
    private PendingIntent mPendingIntent;
    /**
     * Every notify call uses this id, so each progress or completion update replaces the same
     * notification.
     */
    int notificationId = 103;
    private int progress;
    private Thread downLoadThread;
    /**
     * Counts quick taps and then long presses on the app-name label. See the listeners near the
     * end of initWedgit.
     */
    private int mDebugLoginCount;
    private Handler mCountHandler;
    private Runnable mCountRunnable;
    private String tmpFileSize, apkFileSize;
    /**
     * Runs on downLoadThread because computing the checksum reads the whole file. The file name
     * follows the pattern <app_folder>_<curVersionName>.apk. A cached file is reused when md5 is
     * empty or matches, and deleted otherwise.
     */
    private Runnable mdownApkRunnable = new Runnable()
    {
        public void run() {
            try {
                String apkName = curVersionName;
                apkName = getString(R.string.app_folder) + "_" + apkName
                        + ".apk";
                String tmpApk = getString(R.string.app_folder) + "_" + curVersionName
                        + ".tmp";
                // mkdirs creates any missing parent folders under DeviceUtil.mytvPath, so the APK
                // path below is writable.
                savePath = DeviceUtil.mytvPath + "Update/";
                File file = new File(savePath);
                if (!file.exists()) {
                    file.mkdirs();
                }
                apkFilePath = savePath + apkName;
                tmpFilePath = savePath + tmpApk;

                if (null == apkFilePath || apkFilePath == "") {
                    return;
                }
                File ApkFile = new File(apkFilePath);
                if (ApkFile.exists()) {
                    if(md5.equals("")){
                        mHandler.sendEmptyMessage(2);
                        return;
                    }
                    String _md5 = Md5Util.computeMd5(ApkFile);
                    if(_md5.equals(md5)){
                        mHandler.sendEmptyMessage(2);
                        return;
                    }
                    // Deleting a stale or corrupt file forces a fresh download through message 3.
                    ApkFile.delete();
                }
                mHandler.sendEmptyMessage(3);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private ImageView display_OriginalSize_iv, display_FitScreen_iv, display_FitRatio_iv;
    private ImageView track_Main_iv, track_Sub_iv, track_Main_Sub_iv;
    private ImageView subtitle_on_iv, subtitle_off_iv;
    private LinearLayout bt_scan, bt_scan_search, check_version;
    private TextView tv_freq, tv_acquired;
    private TextView txt_note;
    /**
     * onRequestPermissionsResult compares the returned code with this one before it continues the
     * download.
     */
    private static int PERMISSION_STORAGE_REQUEST_CODE = 100;
    /**
     * Only element 0, the write permission, is checked in dialog() and in
     * onRequestPermissionsResult.
     */
    private static String[] PERMISSION = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    private String apkUrl = "";
    private String savePath = "";
    private String apkFilePath = ""; // APK保存完整路径
    private String tmpFilePath = ""; // 临时文件保存路径

    /**
     * Holds the server's vercode. The value 1 is treated as "no update" in checkUpdate.
     */
    private int version = 1;
    private String curVersionName = "";
    /**
     * Set by getCurrentVersion on the check thread before the reply message is sent, so the UI
     * handler compares against a filled value.
     */
    private int curVersionCode;
    private Handler mHandler;
    private Thread mThread;
    /**
     * Written by the scan thread and read by message 0 on the UI thread.
     */
    private int m_cur_freq, m_acquired;
    private LinearLayout display_OriginalSize, display_FitScreen,
            display_FitRatio, track_Main, track_Sub, track_Main_Sub,
            subtitle_on, subtitle_off;
    private TextView tv_storage;
    private TextView txt_version;
    /**
     * Volatile so that a write from the UI thread, through the back key, is seen by the scan
     * loop's condition on the next frequency.
     */
    private volatile int m_scan_stop;

    class SearchRunnable implements Runnable {
        @Override
        public void run() {
            // hideLoading runs whether search returned early because the device failed to open or
            // ran to the end.
            search();
            MediaPlayerActivity.hideLoading();
        }
    }

    /**
     * The frequency table holds the DVB type at index 0, followed by pairs of bandwidth and
     * frequency. For example, {t, 8, 474000, 8, 482000} scans 474000 and then 482000, each with
     * bandw 8000. Results go into the shared MediaPlayerActivity.m_channels list, which is cleared
     * first.
     */
    void search() {
        int countryIndex = CountryIndex.getIndex(this);
        Logger.logInfo("HYPERSIP_API", "CountryIndex:" + countryIndex);
        int[] freqs = CountryData.countries[countryIndex].frequencies;
        int dvb_type = freqs[0];
        // If the device fails to open, nothing has been cleared yet, and no what=1 message is
        // sent, so the activity stays open with the old list.
        if (PlayerNative.openDevice(dvb_type) < 0) {
            Logger.logError("HYPERSIP_API", "Failed To Find Device");
            return;
        }

        List<HYPERDVB_ChannelInfo> channels = MediaPlayerActivity.m_channels;
        channels.clear();
        m_acquired = 0;

        // In debug mode each scan appends a separator and a timestamp to log_channel.txt, then one
        // line per frequency and per channel.
        if (isDebugMode) {
            String filename = DeviceUtil.mytvPath + "log_channel.txt";
            open(filename);
        }

        // Steps two entries at a time over the pairs. The stop flag is checked only between
        // frequencies, so a stop request waits for the current scanDvb call to return.
        for (int i = 1; i < freqs.length && m_scan_stop == 0; i += 2) {
            // The table stores the bandwidth in thousands. The scaled value goes to scanDvb and
            // into each channel record.
            int bandw = freqs[i] * 1000;
            int freq = freqs[i + 1];

            m_cur_freq = freq;
            // Sent before the blocking scan so the label shows the frequency being tuned while
            // m_acquired still holds the previous count.
            mHandler.sendEmptyMessage(0);
            // ret is used as the number of channels found. Zero or a negative value skips the
            // inner loop.
            int ret = PlayerNative.scanDvb(dvb_type, freq, bandw);
            if (ret > 0 && isDebugMode)
                save("" + freq, ret);

            // Channels are fetched by index from 0 to ret minus 1 right after scanDvb. The mode,
            // bandwidth and frequency are set from the scan parameters before fetchChannelInfo
            // fills in the rest.
            for (int channelID = 0; channelID < ret; channelID++) {
                HYPERDVB_ChannelInfo chData = new HYPERDVB_ChannelInfo();
                chData.dvb_mode = freqs[0];
                chData.bandw = bandw;
                chData.freq = freq;
                PlayerNative.fetchChannelInfo(channelID, chData);
                channels.add(chData);

                // A negative encrypted value is not saved. Zero and above are recorded per channel
                // name.
                if (chData.encrypted >= 0)
                    new EncryptionChecker(this).saveEncryption(chData.channel_name, chData.encrypted);

                if (isDebugMode)
                    save(chData.channel_name, chData.channel_id);
            }
            Logger.logInfo("HYPERSIP_API", "Scanning, frequency = " + freq);
            // The count is refreshed after each frequency, so a stopped scan still reports what it
            // has collected.
            m_acquired = channels.size();
            mHandler.sendEmptyMessage(0);
        }

        if (isDebugMode)
            close();

        // String.compareTo orders by UTF-16 code units, so uppercase names sort before lowercase
        // ones. For example, "Zeta" sorts before "alpha".
        Collections.sort(channels, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareByChannelName((HYPERDVB_ChannelInfo) lhs, (HYPERDVB_ChannelInfo) rhs);
            }

            private int compareByChannelName(HYPERDVB_ChannelInfo a, HYPERDVB_ChannelInfo b) {
                return a.channel_name.compareTo(b.channel_name);
            }
        });

        // The list is persisted only after sorting, and what=1 comes last, so endScan tunes by
        // indexes into the saved, sorted order.
        MediaPlayerActivity.save_channels();
        PlayerNative.getDefaultValue();
        mHandler.sendEmptyMessage(1);
    }

    /**
     * Walks the list from the end and stops at the highest-index name that contains the
     * default_channel string and not "SEG". The name is upper-cased before comparison, so only an
     * upper-case resource string can match. For example, with [A, DEF SEG, DEF, DEF 2] and "DEF",
     * the walk stops at index 3.
     */
    public void endScan() {
        int firstChannelIndex = MediaPlayerActivity.m_channels.size();
        if (firstChannelIndex > 0) {
            int firstSegChannelIndex = -1;
            while (--firstChannelIndex >= 0) {
                String str = MediaPlayerActivity.m_channels.get(firstChannelIndex).channel_name;
                if (!str.toUpperCase().contains(getString(R.string.default_channel)))
                    continue;
                // Because the walk goes downward, later assignments overwrite earlier ones, so
                // this ends up as the lowest-index SEG match.
                if (str.toUpperCase().contains("SEG"))
                    firstSegChannelIndex = firstChannelIndex;
                else
                    break;
            }

            // no plain default channel: fall back to a SEG one, else the first channel
            if (firstChannelIndex < 0)
                firstChannelIndex = firstSegChannelIndex < 0 ? 0 : firstSegChannelIndex;
            MediaPlayerActivity.tuneChannelProgress(getString(R.string.loading), firstChannelIndex);
        }
        // The activity closes even when the list is empty, in which case no channel is tuned.
        finish();
    }

    /**
     * Shows a spinner, posts the version request on a new thread and handles the reply on the UI
     * thread. what=1 means the post returned null or "2". If the post throws, msg also gets what=1,
     * and the user gets the "Failed to connect to the server" toast.
     */
    public void checkUpdate() {
        // Kept in MediaPlayerActivity's static field so the reply handler below can dismiss it and
        // then clear it.
        MediaPlayerActivity.mProgressDialog = new ProgressDialog(this);
        if (!MediaPlayerActivity.mProgressDialog.isShowing()) {
            MediaPlayerActivity.mProgressDialog.setMessage("Checking for a new version. Please wait...");
            MediaPlayerActivity.mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            MediaPlayerActivity.mProgressDialog.getWindow().setGravity(Gravity.CENTER);
            MediaPlayerActivity.mProgressDialog.setCancelable(true);
            MediaPlayerActivity.mProgressDialog.show();
        }

        // Created on the calling UI thread, so the reply is handled there and toasts and dialogs
        // can be shown directly.
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                if (MediaPlayerActivity.mProgressDialog != null) {
                    if (MediaPlayerActivity.mProgressDialog.isShowing()) {
                        MediaPlayerActivity.mProgressDialog.dismiss();
                    }
                    MediaPlayerActivity.mProgressDialog = null;
                }
                if (msg.what == 0) {
                    try {
                        // Expects a JSON object with "state" and, when state is "1", a "content"
                        // object holding md5, vercode, vername and url. A missing key or invalid
                        // JSON ends in the "No new version" toast.
                        JSONObject json = new JSONObject(String.valueOf(msg.obj));
                        String state = json.getString("state");
                        if (state.equals("1")) {
                            JSONObject jsonObject2 = json.getJSONObject("content");

                            // md5 and curVersionName are stored even when no update is offered, so
                            // a later download uses the most recent reply.
                            String m = jsonObject2.getString("md5");
                            md5 = m;

                            int ver1 = jsonObject2.getInt("vercode");
                            String ver2 = jsonObject2.getString("vername");
                            version = ver1 == 1 ? 1 : ver1;
                            curVersionName = ver2;

                            // An update is offered only when the server's code is not 1 and is
                            // above the installed versionCode. For example, installed 5 and server
                            // 7 opens the dialog, while server 5 shows the toast.
                            if ((1 != version) && (curVersionCode < version)) {
                                apkUrl = jsonObject2.getString("url");
                                dialog();
                                return;
                            } else {
                                ToastUtils.showBottomToast(DigitScanByCountryActivity.this, "No new version is available! ");
                                return;
                            }
                        } else {
                            ToastUtils.showBottomToast(DigitScanByCountryActivity.this, "No new version is available! ");
                            return;
                        }
                    } catch (JSONException e) {
                        ToastUtils.showBottomToast(DigitScanByCountryActivity.this, "No new version is available! ");
                        return;
                    }
                } else {
                    ToastUtils.showBottomToast(DigitScanByCountryActivity.this, "Failed to connect to the server! ");
                    return;
                }
            }
        };

        new Thread() {
            public void run() {
                Message msg = new Message();
                try {
                    String url = "http://dtv.example/com/api/version.html";

                    Map<String, String> params = new HashMap<>();

                    String app = getString(R.string.app);
                    params.put("app", app);
                    // getVersion supplies the ver field and getMobileInfo supplies the device
                    // field.
                    params.put("ver", "" + getVersion());
                    params.put("device", getMobileInfo());

                    HttpPoster httpPoster = new HttpPoster(null);
                    String str = httpPoster.post(url, params);
                    // Runs on the worker thread before sendMessage, so curVersionCode is ready
                    // when the UI handler compares it.
                    getCurrentVersion();
                    if ((str == null) || ("2".equals(str))) {
                        msg.what = 1;
                    } else {
                        msg.what = 0;
                        msg.obj = str;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = 1;
                }
                handler.sendMessage(msg);
            }
        }.start();
    }

    public int getVersion() {
        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            int version = 1;
            return version;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * Compares the fully qualified class name of each of up to 40 running services with
     * serviceName. An empty list returns false at once.
     */
    public boolean isServiceWork(Context mContext, String serviceName) {
        boolean isWork = false;
        ActivityManager myAM = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> myList = myAM.getRunningServices(40);
        if (myList.size() <= 0) {
            return false;
        }
        for (int i = 0; i < myList.size(); i++) {
            String mName = myList.get(i).service.getClassName().toString();
            if (mName.equals(serviceName)) {
                isWork = true;
                break;
            }
        }
        return isWork;
    }

    /**
     * Shows an "already downloading" toast and posts the current progress field, with a maximum of
     * 100, under the shared notification id.
     */
    public void showProgressNotify() {
        mBuilder.setContentTitle((CharSequence) "Downloading")
                .setContentText("Progress:")
                .setTicker("already downloading.");
        ToastUtils.showBottomToast(DigitScanByCountryActivity.this, "already downloading.");
        mBuilder.setProgress(100, progress, false);
        mNotificationManager.notify(notificationId, mBuilder.build());
    }

    /**
     * Hands the cache check to a new thread. That thread then reports back through message 2 or 3.
     */
    public void startDownloadNotify() {
        downLoadThread = new Thread(mdownApkRunnable);
        downLoadThread.start();
    }

    /**
     * progress is a percentage from 0 to 100. It is shown both as the bar position and as the
     * text, for example "42%".
     */
    public void setNotify(int progress) {
        mBuilder.setProgress(100, progress, false);
        mBuilder.setContentTitle((CharSequence) getString(R.string.app_name)).setContentText(progress + "%");
        mNotificationManager.notify(notificationId, mBuilder.build());
    }

    /**
     * Runs on the UI thread through message 2. setProgress(0, 0, false) removes the bar from the
     * completion notification. The APK is launched only if it exists and its package name and
     * signatures match this app. A mismatching file is deleted.
     */
    private void installApk() {
        mBuilder.setContentTitle((CharSequence) getResources().getString(R.string.app_name));
        mBuilder.setContentText("Download complete");
        mBuilder.setProgress(0, 0, false);
        mNotificationManager.notify(notificationId, mBuilder.build());

        File apkFile = new File(apkFilePath);
        if (!apkFile.exists()) {
            return;
        }
        if (!matchesInstalledPackage(apkFile)) {
            apkFile.delete();
            return;
        }
        // 通过Intent安装APK文件

        Intent i = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= 24) {
            Uri uri = FileProvider.getUriForFile(
                    this,
                    "com.dorvalia.mytv.fileProvider",
                    apkFile);
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.setDataAndType(
                    uri,
                    "application/vnd.android.package-archive");
        } else {
            i.setDataAndType(
                    Uri.fromFile(apkFile),
                    "application/vnd.android.package-archive");
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        startActivity(i);
        // This app's process ends right after the installer activity is started.
        Process.killProcess(Process.myPid());
    }

    /**
     * Requires a signature array and the same package name in the archive, then compares the
     * archive's signatures with the installed ones using Arrays.equals, so count, order and each
     * element must match. Any exception counts as no match.
     */
    private boolean matchesInstalledPackage(File apkFile) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Wraps an empty Intent with request code 1, passing the given flags through. It is used as
     * the notification's content intent.
     */
    public PendingIntent getDefalutIntent(int flags) {
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, new Intent(), flags);
        return pendingIntent;
    }

    /**
     * Returns true as soon as any network reports CONNECTED. A null manager or a null network
     * array gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            NetworkInfo[] info = manager.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Below API 23 permissions are granted at install time, so nothing is reported as missing.
     */
    private boolean islacksOfPermission(String permission) {
        if (Build.VERSION.SDK_INT >= 23) {//如果 API level 是大于等于 23(Android 6.0) 时
            return ContextCompat.checkSelfPermission(this, permission) ==
                    PackageManager.PERMISSION_DENIED;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first permission and the first result are checked. A denial, or any other
        // request code, leaves the download unstarted and shows nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && requestCode == PERMISSION_STORAGE_REQUEST_CODE) {
            // Storage paths are set up before the download starts, because mdownApkRunnable builds
            // savePath from DeviceUtil.mytvPath.
            DeviceUtil.initStoragePaths(this);
            startDownloadNotify();
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Setting the stop flag makes a running scan thread leave its loop at the next
            // frequency instead of scanning the rest of the table after the activity is gone.
            m_scan_stop = 1;
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The debug tap counter starts at 0 for each new instance of the activity.
        mDebugLoginCount = 0;
        setContentView(R.layout.setting);
        initWedgit();
        loadData();
        mHandler = new MessageHandler(this);
    }

    /**
     * Prefixes the installed versionName with the version label. If the lookup fails, a fixed
     * fallback is returned.
     */
    public String getVersionName() {
        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            String version = info.versionName;
            return getString(R.string.version) + " " + version;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getString(R.string.version) + "1.0";
    }

    /**
     * Configures the shared builder with a timestamp, the default content intent, normal priority
     * and the logo icon. Later notify calls reuse this builder.
     */
    private void initNotify() {
        mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setWhen(System.currentTimeMillis())
                .setContentIntent(getDefalutIntent(0))
                .setPriority(0)
                .setOngoing(false)
                .setSmallIcon(R.drawable.logo);
    }

    /**
     * If the lookup fails, curVersionCode stays 0, so any server vercode other than 1 and above 0
     * counts as newer.
     */
    private void getCurrentVersion() {
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            curVersionCode = packInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace(System.err);
        }
    }

    /**
     * Each option sets the matching static mode in MediaPlayerActivity before save_channels and
     * the native call, so both use the new value. setDefual2 then moves the check mark. Display
     * uses 2 for original size, 0 for fit screen and 1 for fit ratio. Audio uses 0 for main, 1 for
     * sub and 2 for both. Subtitles use 1 for on and 0 for off.
     */
    private void loadData() {
        display_OriginalSize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaPlayerActivity.displayMode = 2;
                MediaPlayerActivity.save_channels();
                PlayerNative.setDisplayMode(MediaPlayerActivity.displayMode);
                setDefual2();
            }
        });
        display_FitScreen.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MediaPlayerActivity.displayMode = 0;
                MediaPlayerActivity.save_channels();
                PlayerNative.setDisplayMode(MediaPlayerActivity.displayMode);
                setDefual2();
            }
        });
        display_FitRatio.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                MediaPlayerActivity.displayMode = 1;
                MediaPlayerActivity.save_channels();
                PlayerNative.setDisplayMode(MediaPlayerActivity.displayMode);
                setDefual2();
            }
        });
        track_Main.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                MediaPlayerActivity.audioMode = 0;
                MediaPlayerActivity.save_channels();
                PlayerNative.setAudioMode(MediaPlayerActivity.audioMode);
                setDefual2();
            }
        });
        track_Sub.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                MediaPlayerActivity.audioMode = 1;
                MediaPlayerActivity.save_channels();
                PlayerNative.setAudioMode(MediaPlayerActivity.audioMode);
                setDefual2();
            }
        });
        track_Main_Sub.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                MediaPlayerActivity.audioMode = 2;
                MediaPlayerActivity.save_channels();
                PlayerNative.setAudioMode(MediaPlayerActivity.audioMode);
                setDefual2();
            }
        });
        subtitle_on.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                MediaPlayerActivity.subtitleMode = 1;
                MediaPlayerActivity.save_channels();
                PlayerNative.setSubtitleEnabled(MediaPlayerActivity.subtitleMode);
                setDefual2();
            }
        });
        subtitle_off.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                MediaPlayerActivity.subtitleMode = 0;
                MediaPlayerActivity.save_channels();
                PlayerNative.setSubtitleEnabled(MediaPlayerActivity.subtitleMode);
                setDefual2();
            }
        });
    }

    /**
     * Hides every check mark, then shows one per group for the current mode. A mode outside the
     * listed values leaves its group with no mark.
     */
    private void setDefual2() {

        display_FitScreen_iv.setVisibility(View.GONE);
        display_OriginalSize_iv.setVisibility(View.GONE);
        display_FitScreen_iv.setVisibility(View.GONE);
        display_FitRatio_iv.setVisibility(View.GONE);
        track_Main_iv.setVisibility(View.GONE);
        track_Sub_iv.setVisibility(View.GONE);
        track_Main_Sub_iv.setVisibility(View.GONE);
        subtitle_on_iv.setVisibility(View.GONE);
        subtitle_off_iv.setVisibility(View.GONE);

        if (MediaPlayerActivity.displayMode == 0) {
            display_FitScreen_iv.setVisibility(View.VISIBLE);
        } else if (MediaPlayerActivity.displayMode == 1) {
            display_FitRatio_iv.setVisibility(View.VISIBLE);
        } else if (MediaPlayerActivity.displayMode == 2) {
            display_OriginalSize_iv.setVisibility(View.VISIBLE);
        }

        if (MediaPlayerActivity.audioMode == 0) {
            track_Main_iv.setVisibility(View.VISIBLE);
        } else if (MediaPlayerActivity.audioMode == 1) {
            track_Sub_iv.setVisibility(View.VISIBLE);
        } else if (MediaPlayerActivity.audioMode == 2) {
            track_Main_Sub_iv.setVisibility(View.VISIBLE);
        }

        if (MediaPlayerActivity.subtitleMode == 0) {
            subtitle_off_iv.setVisibility(View.VISIBLE);
        } else if (MediaPlayerActivity.subtitleMode == 1) {
            subtitle_on_iv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears every section highlight and hides every panel. Each section listener calls it before
     * highlighting its own row, so only one panel is open at a time.
     */
    private void setDefult() {
        bt_scan.setBackgroundResource(0);

        spAudioModeText.setBackgroundResource(0);

        spAboutText.setBackgroundResource(0);
        spDisplayText.setBackgroundResource(0);
        spRecordText.setBackgroundResource(0);
        spSubtitleText.setBackgroundResource(0);
        spGuideText.setBackgroundResource(0);

        bt_scan_ll.setVisibility(View.GONE);
        spAudioModeText_ll.setVisibility(View.GONE);

        spDisplayText_ll.setVisibility(View.GONE);
        spRecordText_ll.setVisibility(View.GONE);
        spSubtitleText_ll.setVisibility(View.GONE);
        bt_about_ll.setVisibility(View.GONE);
        spGuideText_ll.setVisibility(View.GONE);
        setDefual2();
    }

    private void dialog() {
        String dialogMsg = "";
        // On Wi-Fi the message gets no suffix. The mobile-data note is added only when Wi-Fi is
        // off and mobile data is connected.
        if (DeviceUtil.isWifiConnected(DigitScanByCountryActivity.this)) {

        } else if (DeviceUtil.isMobileConnected(DigitScanByCountryActivity.this)) {
            dialogMsg = "\n (You are using mobile data, the download will be slow)";
        }
        // The name must be DownloadService's fully qualified class name, because isServiceWork
        // compares class names. A running download gets a toast instead of a second dialog.
        if (isServiceWork(DigitScanByCountryActivity.this, "melrarix.hyperplayer.DownloadService"))
            ToastUtils.showBottomToast(this,getString(R.string.app_name)+" is already downloading…");
        else {
            AlertDialog.Builder builder = new Builder(
                    DigitScanByCountryActivity.this);
            builder.setMessage(" New update available. \n Do you want to update now? " +
                    " " + dialogMsg);
            builder.setPositiveButton("Yes",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // If write access is missing, the download continues from
                            // onRequestPermissionsResult after the user grants it. Otherwise it
                            // starts at once.
                            if (islacksOfPermission(DigitScanByCountryActivity.PERMISSION[0])) {
                                Log.d("WelcomeActivity", "requestPermissions");
                                ActivityCompat.requestPermissions(DigitScanByCountryActivity.this,
                                        DigitScanByCountryActivity.PERMISSION,
                                        PERMISSION_STORAGE_REQUEST_CODE);
                            } else {
                                startDownloadNotify();
                            }
                        }
                    });
            builder.setNegativeButton("No",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            builder.create().show();
        }
    }

    private void edit_dialog() {
        final EditText editText = new EditText(this);
        // An input type of 2 is InputType.TYPE_CLASS_NUMBER, which limits the keyboard to digits.
        editText.setInputType(2);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(editText)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                                String value = editText.getText()
                                        .toString();
                                // Empty input only closes the dialog. Input that parseInt rejects,
                                // such as a number above Integer.MAX_VALUE, also closes it, and
                                // because the exception comes before the assignment, STORAGE_LIMIT
                                // is unchanged.
                                if (value.length() > 0) {
                                    try {
                                        MediaPlayerActivity.STORAGE_LIMIT = Integer.parseInt(value);
                                    } catch (NumberFormatException e) {
                                        dialog.dismiss();
                                        return;
                                    }
                                    SharedPreferences setting = getSharedPreferences(getString(R.string.app), 0);
                                    SharedPreferences.Editor editor = setting.edit();
                                    // Stored as a long under "Storage_Reserve" in the preferences
                                    // file named by the app string.
                                    editor.putLong("Storage_Reserve", MediaPlayerActivity.STORAGE_LIMIT);
                                    editor.commit();
                                    SpannableString msp = new SpannableString(getString(R.string.storage_txt_p1) + value + getString(R.string.storage_txt_p2));
                                    // The coloured, underlined span covers exactly the typed
                                    // digits. For example, a prefix of length 10 and the value
                                    // "500" give a span from 10 to 13. The text shows the digits
                                    // as typed, so "0050" stays "0050".
                                    int start = getString(R.string.storage_txt_p1).length();
                                    int end = value.length() + start;
                                    msp.setSpan(new ForegroundColorSpan(Color.GREEN), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置颜色
                                    msp.setSpan(new UnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置下划线
                                    tv_storage.setText(msp);
                                }
                                dialog.dismiss();
                            }
                        }).setNegativeButton("Cancel", null)
                .create();
        dialog.show();
    }


    void initWedgit() {

        // Notification objects are set up before any listener can start a download that posts
        // progress.
        mPendingIntent = getDefalutIntent(PendingIntent.FLAG_CANCEL_CURRENT);
        mBuilder = new NotificationCompat.Builder(this);
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        initNotify();

        bt_about_ll = (LinearLayout) findViewById(R.id.bt_about_ll);
        tv_freq = (TextView) findViewById(R.id.tvCurFreq);
        tv_acquired = (TextView) findViewById(R.id.tvChannelAquired);

        bt_scan = (LinearLayout) findViewById(R.id.bt_scan);

        txt_version = (TextView) findViewById(R.id.txt_version);
        check_version = (LinearLayout) findViewById(R.id.check_version);
        bt_scan_search = (LinearLayout) findViewById(R.id.bt_scan_search);
        spAudioModeText = (LinearLayout) findViewById(R.id.spAudioModeText);
        spDisplayText = (LinearLayout) findViewById(R.id.spDisplayText);
        spRecordText = (LinearLayout) findViewById(R.id.spRecordText);
        spSubtitleText = (LinearLayout) findViewById(R.id.spSubtitleText);
        spAboutText = (LinearLayout) findViewById(R.id.spAboutText);
        spGuideText = (LinearLayout) findViewById(R.id.spGuideText);

        bt_scan_ll = (LinearLayout) findViewById(R.id.bt_scan_ll);
        spAudioModeText_ll = (LinearLayout) findViewById(R.id.spAudioModeText_ll);

        spDisplayText_ll = (LinearLayout) findViewById(R.id.spDisplayText_ll);
        spRecordText_ll = (LinearLayout) findViewById(R.id.spRecordText_ll);
        spSubtitleText_ll = (LinearLayout) findViewById(R.id.spSubtitleText_ll);

        spGuideText_ll = (LinearLayout) findViewById(R.id.spGuideText_ll);


        display_OriginalSize = (LinearLayout) findViewById(R.id.display_OriginalSize);
        display_FitScreen = (LinearLayout) findViewById(R.id.display_FitScreen);
        display_FitRatio = (LinearLayout) findViewById(R.id.display_FitRatio);
        track_Main = (LinearLayout) findViewById(R.id.track_Main);
        track_Sub = (LinearLayout) findViewById(R.id.track_Sub);
        track_Main_Sub = (LinearLayout) findViewById(R.id.track_Main_Sub);
        subtitle_on = (LinearLayout) findViewById(R.id.subtitle_on);
        subtitle_off = (LinearLayout) findViewById(R.id.subtitle_off);

        cancel = (ImageButton) findViewById(R.id.cancel);
        display_OriginalSize_iv = (ImageView) findViewById(R.id.display_OriginalSize_iv);
        display_FitScreen_iv = (ImageView) findViewById(R.id.display_FitScreen_iv);
        display_FitRatio_iv = (ImageView) findViewById(R.id.display_FitRatio_iv);
        track_Main_iv = (ImageView) findViewById(R.id.track_Main_iv);
        track_Sub_iv = (ImageView) findViewById(R.id.track_Sub_iv);
        track_Main_Sub_iv = (ImageView) findViewById(R.id.track_Main_Sub_iv);
        subtitle_on_iv = (ImageView) findViewById(R.id.subtitle_on_iv);
        subtitle_off_iv = (ImageView) findViewById(R.id.subtitle_off_iv);

        txt_note = (TextView) findViewById(R.id.note);
        // The USB note is set only when the ONBOARD preference is false, which is also its
        // default.
        boolean onboard = DeviceUtil.getBoolPref(DigitScanByCountryActivity.this,"ONBOARD",false);
        if(!onboard){
            txt_note.setText(R.string.usbnote);//only show when not onboard
        }

        ImageView edit = (ImageView) findViewById(R.id.btn_storage_modify);
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edit_dialog();
            }
        });
        tv_storage = (TextView) findViewById(R.id.tv_storage);

        // Same span rule as in edit_dialog: the span runs from the end of the first fragment
        // across the decimal digits of STORAGE_LIMIT.
        SpannableString msp = new SpannableString(getString(R.string.storage_txt_p1) + MediaPlayerActivity.STORAGE_LIMIT + getString(R.string.storage_txt_p2));
        int separate = getString(R.string.storage_txt_p1).length();
        int separate_end = separate + String.valueOf(MediaPlayerActivity.STORAGE_LIMIT).length();
        msp.setSpan(new ForegroundColorSpan(Color.GREEN), separate, separate_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置颜色
        msp.setSpan(new UnderlineSpan(), separate, separate_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置下划线
        tv_storage.setText(msp);

        String version = getVersionName();

        txt_version.setText(version);

        bt_scan_search.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Back inside the dialog requests a stop but does not close it. Returning true
                // from onTouchEvent consumes touches, so tapping outside cannot cancel the dialog.
                // The dialog is closed through MediaPlayerActivity.hideLoading once search
                // returns.
                MediaPlayerActivity.mProgressDialog = new ProgressDialog(DigitScanByCountryActivity.this) {
                    @Override
                    public boolean onKeyDown(int keyCode, KeyEvent msg) {
                        if (keyCode == msg.KEYCODE_BACK) {
                            if (m_scan_stop == 0)
                                m_scan_stop = 1;
                            return false;
                        }
                        return super.onKeyDown(keyCode, msg);
                    }

                    @Override
                    public boolean onTouchEvent(MotionEvent event) {
                        return true;
                    }
                };
                // Live viewing (isTvState 1) closes the native player and marks the state as 2.
                // Otherwise an active recording is stopped, so the scan starts with the player
                // closed or recording stopped.
                if (MediaPlayerActivity.isTvState == 1) {
                    PlayerNative.closePlayer();
                    MediaPlayerActivity.isTvState = 2;
                } else if (PlayerNative.getPlayerStatus().recording != 0) {
                    MediaPlayerActivity.stopRecord();
                }
                MediaPlayerActivity.mProgressDialog
                        .setMessage("Searching ...");
                MediaPlayerActivity.mProgressDialog
                        .setProgressStyle(ProgressDialog.STYLE_SPINNER);
                MediaPlayerActivity.mProgressDialog.getWindow().setGravity(Gravity.BOTTOM);
                MediaPlayerActivity.mProgressDialog.show();

                // The flag is reset before the thread starts. Otherwise a stop left over from an
                // earlier scan would end the new loop at once.
                m_scan_stop = 0;
                mThread = new Thread(new SearchRunnable());
                mThread.start();
            }
        });
        bt_scan.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                setDefult();
                bt_scan.setBackgroundResource(R.drawable.cover_highlight);
                bt_scan_ll.setVisibility(View.VISIBLE);
            }
        });

        check_version.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The update check runs only when some network reports connected. Otherwise a
                // toast asks for a connection.
                if (isNetworkAvailable(DigitScanByCountryActivity.this))
                    checkUpdate();
                else
                    ToastUtils.showBottomToast(DigitScanByCountryActivity.this, " Internet connection is required.");
            }
        });

        spAudioModeText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setDefult();
                spAudioModeText.setBackgroundResource(R.drawable.cover_highlight);
                spAudioModeText_ll.setVisibility(View.VISIBLE);
            }
        });

        spAboutText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setDefult();
                spAboutText.setBackgroundResource(R.drawable.cover_highlight);
                bt_about_ll.setVisibility(View.VISIBLE);
            }
        });

        // Any tap that is not followed by another within 1000 ms resets the counter to 0 through
        // this runnable.
        mCountHandler = new Handler();
        mCountRunnable = new Runnable() {
            @Override
            public void run() {
                if (mDebugLoginCount > 0) {
                    mDebugLoginCount = 0;
                }
            }
        };

        TextView ver = (TextView) findViewById(R.id.setting_app_name);
        ver.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The third quick tap sets the count to 3 without posting a reset, so the count
                // holds at 3 and further taps are ignored until the long-press phase.
                if (mDebugLoginCount >= 3) {
                    return;
                }
                if (mDebugLoginCount > 0) {
                    mCountHandler.removeCallbacks(mCountRunnable);
                }
                ++mDebugLoginCount;
                if (mDebugLoginCount == 3) {
                    return;
                }

                mCountHandler.postDelayed(mCountRunnable, 1000);
            }
        });
        ver.setLongClickable(true);
        ver.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Each long press while the count is above 2 adds one. For example, three taps
                // reach 3, and long presses then make it 4, 5 and 6. At 6 debug mode turns on and
                // the counter returns to 0.
                if (mDebugLoginCount > 2) {
                    ++mDebugLoginCount;
                    if (mDebugLoginCount > 5) {
                        mDebugLoginCount = 0;
                        isDebugMode = true;
                        Toast.makeText(getApplicationContext(), "In debug mode!", Toast.LENGTH_SHORT).show();
                    }
                }
                return false;
            }
        });

        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The display, record, subtitle and guide rows follow the same pattern: reset all
        // sections, then highlight the row and show its panel.
        spDisplayText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setDefult();
                spDisplayText.setBackgroundResource(R.drawable.cover_highlight);
                spDisplayText_ll.setVisibility(View.VISIBLE);
            }
        });

        spRecordText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setDefult();
                spRecordText.setBackgroundResource(R.drawable.cover_highlight);
                spRecordText_ll.setVisibility(View.VISIBLE);
            }
        });

        spSubtitleText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setDefult();
                spSubtitleText.setBackgroundResource(R.drawable.cover_highlight);
                spSubtitleText_ll.setVisibility(View.VISIBLE);
            }
        });

        spGuideText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setDefult();
                spGuideText.setBackgroundResource(R.drawable.cover_highlight);
                spGuideText_ll.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Held statically so that the static save overloads can append between open and close without
     * the stream being passed around.
     */
    private static FileOutputStream os = null;

    /**
     * Creates the file if it is missing, opens it in append mode, and writes a dashed separator
     * line followed by a timestamp. In the date pattern, the newline is a non-letter character and
     * is copied as is.
     */
    public static void open(String filePath) {
        File dst = new File(filePath);
        if (!dst.exists()) {
            try {
                dst.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            //true = append file
            os = new FileOutputStream(dst, true);

            if (os != null) {
                String s0 = "------------------------------------------------------------\n";
                os.write(s0.getBytes());

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss\n");
                String s1 = sdf.format(new Date());
                os.write(s1.getBytes());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Flushes and closes the shared stream. Nothing is written if open never produced a stream.
     */
    public static void close() {
        if (os != null) {
            try {
                os.flush();
                os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes one tab-separated line. search() uses it both for a frequency with its channel count
     * and for a channel name with its id.
     */
    public static void save(String name, int cid) {
        if (os != null) {
            try {
                String s = name + "\t\t" + cid + "\n";
                os.write(s.getBytes());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the string as is, with no separator or newline added.
     */
    public static void save(String str) {
        if (os != null) {
            try {
                os.write(str.getBytes());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes a three-column, tab-separated line.
     */
    public static void save(String freq, int bandw, int mode) {
        if (os != null) {
            try {
                String s = freq + "\t\t" + bandw + "\t\t" + mode + "\n";
                os.write(s.getBytes());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads Build's static fields through reflection and returns the value of the one named
     * DEVICE. If a field visited earlier holds null, toString throws and the catch returns an
     * empty string. If DEVICE is never found, the empty buffer is returned. getDeclaredFields does
     * not promise any field order.
     */
    public String getMobileInfo() {
        StringBuffer sb = new StringBuffer();
        try {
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
}
