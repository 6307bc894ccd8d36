/*
 * Runs a DVB television player screen that scans for channels, tunes and plays them, plays
 * recorded files, records, takes snapshots and can float the video in an overlay. A scan runs
 * search() on a worker thread that reports to SearchHandler. endScan then picks a channel, and
 * each tune request becomes a MESSAGE_SEARCH_SELECTED message that doTuneChannel tunes on another
 * worker. Much state is static and shared across threads: m_channels, m_current_channel, isTvState
 * (2 live channels, 1 file playback) and This, which the static helpers dereference.
 * playerHandler's PROGRESS_CHANGED loop polls native status and drives updateUI. save_channels and
 * load_channels persist the list in one binary layout.
 */
package melrarix.hyperplayer;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.StatFs;
import android.provider.Settings;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvalia.base.CustomViewPager;
import com.dorvalia.channel.ChannelListChangedEvent;
import com.dorvalia.channel.ChannelSelectedEvent;
import com.dorvalia.channel.ScanRequestEvent;
import com.dorvalia.comment.log.Logger;
import com.dorvalia.comment.update.ApkUpdater;
import com.dorvalia.epg.EpgAlarmService;
import com.dorvalia.main.CarouselFragment;
import com.dorvalia.main.PageSelectedEvent;
import com.dorvalia.me.SettingsActivity;
import com.dorvalia.mytv.R;
import location.geo.LocationUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only one instance is meant to be live. onCreate stores itself in the static This, and static
 * helpers such as alert, showLoading, doTuneChannel and resume dereference This.playerHandler.
 * None of them may run before onCreate has set This and initMainHandler has created playerHandler.
 */
public class MediaPlayerActivity extends EGLActivity {
    private static final String TAG = "MediaPlayerActivity";
    /**
     * Message codes for playerHandler. They share one switch in initMainHandler with
     * PROGRESS_CHANGED (0), HIDE_CONTROLER (1), ALERT_TEXT (2), PROGRESS_TEXT (3),
     * ALERT_CAPTURE_RECORD_TEXT (4) and HIDE_MINI_VOLUME (900), so a new code must not reuse any
     * of these values.
     */
    protected static final int OPEN_RECORDED_FILE_LIST = 5;
    protected static final int RECORDED_FILE_SNAPSHOT = 6;
    /**
     * Storage permissions are requested together. Callers only test PERMISSION[0], the write
     * permission, and onRequestPermissionsResult acts only on that entry's grant, so a granted
     * pair resumes the pending action once.
     */
    private static String[] PERMISSION = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_EXTERNAL_STORAGE};
    private static String[] PERMISSION_PHONE = {android.Manifest.permission.READ_PHONE_STATE};
    /**
     * Milliseconds that calculateOverdue compares against both the time since the last install or
     * update and the time since a fixed reference instant.
     */
    private static final long TRIAL_TIME = 8553600000L;
    /**
     * Start time, in epoch milliseconds, of the current live viewing session. doTuneChannel sets
     * it, paths that stop playback reset it to 0, and saveLog treats 0 as no session.
     */
    public static long currentMi = 0;
    /**
     * End time of the session being reported; saveLog fills it just before computing currentMi2 -
     * currentMi.
     */
    public static long currentMi2 = 0;
    /**
     * Channel list shared by the whole app and its worker threads. It is rebuilt by load_channels,
     * load_channels_test and the scan's post to the handler thread. Every index into it
     * (m_current_channel, tuneChannel arguments) must be range-checked against its current size.
     */
    public static List<HYPERDVB_ChannelInfo> m_channels = new ArrayList<>();
    /**
     * Title shown in the controller while a recorded file plays. It is set from the file list
     * result, from onNewIntent, or by prev/next file stepping.
     */
    public static String channelName = "";
    /**
     * Free-space reserve in megabytes for recording. initBasicParams replaces this default with
     * the Storage_Reserve preference (300 when absent), and checkStorageAvailable never uses less
     * than 20.
     */
    public static long STORAGE_LIMIT = 100;
    /**
     * Non-null exactly while the loading dialog exists. showLoading refuses to open a second one,
     * hideLoading cancels and clears it, and both the status runnable and updateUI stay idle while
     * it is set.
     */
    public static ProgressDialog mProgressDialog;
    public static DeviceUtil.UsbDeviceId usb_id;
    /**
     * Player mode: 2 while live channels are tuned, 1 while a recorded file plays. Most UI,
     * handler and lifecycle branches switch on these two values.
     */
    public static int isTvState = 2;
    /**
     * True while the device is closed or playback has not started yet. onCreate and onStop set it,
     * and for live TV resumeVideo only re-runs resume() when it is set.
     */
    public static boolean isStop = false;
    /**
     * Index into m_channels of the channel being watched, or -1 when none has ever been chosen. It
     * is persisted as the first int of the config file.
     */
    public static int m_current_channel = -1;
    /**
     * Set when the user cancels a scan from the dialog's cancel text. scan() clears it before
     * starting, so the progress dialog opens for each new scan.
     */
    public static boolean isClick = false;
    /**
     * Set by the second Back press in onBackPressed. onDestroy then uploads logs, stops location
     * updates and quits native code on a background thread. onResume clears it if the activity
     * comes back.
     */
    public static boolean isExit = false;
    public static boolean isChannelListOpenSate;
    public static boolean isFileListOpenState;
    public static boolean isReset;
    /**
     * Full path of the recording in progress. stopRecord and the storage check in updateUI store
     * its duration under this key. The size check in updateUI moves it to a new file name when it
     * splits the recording.
     */
    public static String record_filename = "";
    /**
     * The running instance, read by every static helper; it is assigned at the very start of
     * onCreate.
     */
    static MediaPlayerActivity This;
    /**
     * Screen size in pixels from getScreenSize, refreshed on each configuration change.
     * createWindowManager uses it to size the overlay, and the gesture handler uses the width to
     * split the screen into halves.
     */
    static int screenWidth = 0;
    static int screenHeight = 0;
    /**
     * Pixel height of the top and bottom controller bars, recomputed as a tenth of the player
     * height plus 30; for example 600 gives 90.
     */
    static int controlHeight = 60;
    /**
     * Absolute path of the binary channel config file; initBasicParams sets it before
     * load_channels runs in onCreate.
     */
    static String m_cfg_file;
    /**
     * Zoom mode sent to PlayerNative.setDisplayMode. bn_volume cycles it 0 → 1 → 2 → 0, and it is
     * saved with the channels.
     */
    static int displayMode;
    /**
     * The audio and subtitle settings are read from and written to the end of the config file, and
     * are reapplied to PlayerNative before each retune from resume or screen-on.
     */
    static int audioMode;
    static int subtitleMode;
    static boolean sdCardShared = false;
    protected static final int HIDE_CONTROLER = 1;
    protected static final int PROGRESS_TEXT = 3;
    protected static final int ALERT_TEXT = 2;
    protected static final int ALERT_CAPTURE_RECORD_TEXT = 4;
    protected static final int PROGRESS_CHANGED = 0;
    protected static final int HIDE_MINI_VOLUME = 900;
    /**
     * Milliseconds before the controller, the floating controller and the mini volume bar hide
     * themselves.
     */
    static final int AUTO_HIDE_TIMER = 5000;
    /**
     * Message codes for SearchHandler. They overlap with playerHandler's codes (0 is also
     * PROGRESS_CHANGED), which works only because each handler has its own dispatch; never send
     * these to playerHandler.
     */
    private static final int MESSAGE_SEARCH_RUNNING = 0;
    private static final int MESSAGE_SEARCH_DONE = 1;
    private static final int MESSAGE_SEARCH_SELECTED = 2;
    private static final int MESSAGE_SEARCH_INIT = 3;
    /**
     * Last seek-bar position reported while dragging; onStopTrackingTouch seeks the file player to
     * it.
     */
    private static int progressSave = 0;
    /**
     * Set by calculateOverdue. When true, onCreate opens OverdueActivity and returns before any
     * view, handler or receiver is set up, and onDestroy returns early for the same reason.
     */
    private static boolean bOverdue = false;
    /**
     * Static so that showLoading, which is static, can show it over the loading dialog in
     * landscape.
     */
    private static AdDialog adDialog;
    /**
     * Request code for the overlay permission screen, handled in onActivityResult. The codes below
     * go to requestPermissions and come back in onRequestPermissionsResult, where each storage
     * code names the action to retry after the grant.
     */
    private static int ALERT_WINDOW_REQUEST_CODE = 18;
    private static int PERMISSION_STORAGE_CAPTURE = 1;
    private static int PERMISSION_STORAGE_RECORD = 2;
    private static int PERMISSION_STORAGE_OPEN = 3;
    private static int PERMISSION_STORAGE_UPDATE_APP = 4;
    private static int PERMISSION_STORAGE_SCAN = 5;
    private static int PERMISSION_READ_PHONE = 11;
    private static int PERMISSION_LOCATION = 12;
    private static int PERMISSION_PHONE_LOCATION = 13;
    /**
     * Created in onCreate on the main thread, so its messages run there. tuneChannel, search and
     * the scan request event all send to it.
     */
    private static Handler mSearchHandler;
    /**
     * Set when onStop paused a playing file; resume() restarts playback with play_pause(1) and
     * clears it.
     */
    private static boolean forcePause = false;
    private RelativeLayout dvbPlayer;
    private View mDecorView;
    private RelativeLayout surfaceContainer;
    private View mVideoView = null;
    private ImageButton bn_open;
    private ImageButton bn_channels;
    private ImageButton bn_prev;
    private ImageButton bn_play;
    private ImageButton bn_next;
    private TextView bn_channel_name;
    private ImageButton bn_volume;
    private ImageButton bn_capture;
    private ImageButton bn_record;
    private TextView recording;
    private ImageButton bn_setting;
    private ImageButton bn_signal;
    private ImageButton bn_cc;
    private ImageButton bn_teletext;
    private ImageButton bn_epg;
    private ImageButton btnFullscreen;
    private ImageButton simpleBtnChannelPrev;
    private ImageButton simpleBtnChannelNext;
    private Thread mSearchThread;
    private SeekBarVideo seekBar = null;
    private TextView surfaceTips;
    private TextView durationTextView = null;
    private TextView playedTextView = null;
    private LinearLayout controlView = null;
    private LinearLayout has_onlineTv = null;
    private LinearLayout topView = null;
    private LinearLayout simpleControlView;
    private LinearLayout middleView; // gesture tips
    private LinearLayout miniVolume;
    private SoundView mSoundView = null;
    private BrightnessView mBrightnessView = null;
    private PopupWindow mSoundWindow = null;
    private PopupWindow mBrightnessWindow = null;
    private PopupWindow lockController; // lock
    private View rightView;
    private PopupWindow rightControler; // Float Window
    private View lockView;
    private ImageButton buttonTop;
    private ImageButton isheadset;
    private ImageView lockBtn;
    private SurfaceView floatView;
    private HeadsetPlugReceiver headsetPlugReceiver;
    private UsbBroadcastReceiver mUsbReceiver;
    /**
     * While true, gestures are ignored and showController only shows the lock button; Back
     * re-shows the controller instead of leaving.
     */
    private boolean isLock;
    private PopupWindow floatController;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mLayout;
    private WindowManager.LayoutParams lp;
    private CheckBox donnotRemind;
    /**
     * Display density from getScreenSize. The gesture thresholds in onScroll are multiples of it,
     * so they scale with the screen.
     */
    private float mDensity;
    /**
     * Scan progress dialog; while it shows, status polling and updateUI are paused.
     */
    private LoadingDialog searchDialog;
    /**
     * Portrait height and width of the player container. They are captured in initVideoContainer
     * and restored when the screen returns to portrait.
     */
    private int mSmallHeight;
    private int mSmallWidth;
    private DbHelper fdb;
    /**
     * Favorite channels keyed by frequency / 1000 + '_' + channel id; for example 473000 and 5
     * give '473_5'. The map is rebuilt from the database on every onResume.
     */
    private HashMap<String, ChannelBean> favoriteChannels;
    // For Tabbed Navigation
    private CustomViewPager mainViewPager;
    private RelativeLayout tabbedContent;
    private BottomNavigationView tabbedNavigation;
    private ImageButton toggleFavor;
    // For monitoring signal quality
    private boolean signalTipEnable;
    private LinearLayout signalTipsView;
    private TextView signalTipFreq;
    private TextView signalTipStrength;
    private TextView signalTipQuality;
    private TextView signalTipBer;
    private TextView signalTipSnr;
    private FavoritePreferences favoritePreferences;
    private int versionCode;
    private String versionName;
    /**
     * Update details parsed by checkUpdate, kept here so that onRequestPermissionsResult can start
     * the download after the storage grant.
     */
    private String apkUrl;
    private ImageButton btnComment;
    /**
     * Poll interval of the PROGRESS_CHANGED loop: 500 ms for file playback, 1000 ms for live TV.
     */
    private long updateTime = 500;
    /**
     * -1 means the tuner is closed or not yet opened; otherwise it holds the value from
     * initDevice. onStop resets it so that the next resumeVideo reopens the device.
     */
    private int mDeviceStatus = -1;
    /**
     * Tracks the current orientation and is updated only in onConfigurationChanged. Many UI paths
     * show full controls and accept gestures only when it is true.
     */
    private boolean mIsLandscape;
    private int systemBrightness;
    private boolean hasNavBar;
    /**
     * Set in onActivityResult once the overlay permission has been granted; onResume then clears
     * it and builds the floating window.
     */
    private boolean hasSettingAlertWindow;
    private int lastVolume;
    /**
     * Consecutive polls whose status was 0 or below. updateUI hides the video with a no-signal
     * message after more than four.
     */
    private int no_signal_cnt;
    /**
     * Last file position seen, and how many polls in a row it stayed the same. updateUI uses the
     * count to notice playback stalled near the end.
     */
    private long pre_time_playing;
    private int same_time_cnt;
    /**
     * Manual scan settings from the long-press dialog; when the flag is set, search() scans only
     * m_manual_freq.
     */
    boolean m_manual_flag;
    int m_manual_freq;
    /**
     * Written on the main thread (Back key, cancel text) and read by the scan loop on its worker
     * thread. volatile makes the write visible there, so the loop stops after the current
     * frequency.
     */
    volatile int m_scan_stop;
    private CarouselFragment carouselFragment;
    private ServiceConnection mConnection;
    private NotificationManager mNotificationManager;
    Handler playerHandler;
    /**
     * Last player status fetched by the runnable. It is null until the first poll, and updateUI
     * does nothing while it is null.
     */
    PlayerStatus state;
    /**
     * True for two seconds after the first Back press; a second press within that window exits.
     */
    private boolean doubleBackToExitPressedOnce = false;
    private ExitDialog adExitDialog;
    private PauseDialog adPauseDialog;
    private boolean isFullscreenRequest = false;
    private boolean isEpgShowing = false;
    /**
     * Signal level for each frequency where the last scan found services; cleared at the start of
     * each scan.
     */
    private List<SignalInfo> signals = new ArrayList<>();
    /**
     * Auto-hides the floating window's controller; showFloatController schedules HIDE_CONTROLER
     * here AUTO_HIDE_TIMER ms after showing it.
     */
    Handler floatControllerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HIDE_CONTROLER:
                    if (floatController.isShowing()) {
                        floatController.dismiss();
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };

    private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
        String a = "reason";
        String b = "homekey";
        String c = "recentapps";

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            String action = arg1.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = arg1.getStringExtra(a);
                Logger.logInfo("HYPERSIP_API", "mHomeKeyEventReceiver: " + reason);
                if (TextUtils.equals(reason, b)) {
                    // 表示按了home键,程序到了后台
                    if (!MediaPlayerActivity.isFloatWindow) {
                        finish();
                    }
                } else if (TextUtils.equals(reason, c)) {
                    // 表示长按home键,显示最近使用的程序列表
                }
            }
        }
    };

    /**
     * Acts only while the video is floating; outside that mode, onStop closes playback. Screen off
     * stops polling, reports the session and closes the player and the device. Screen on reopens
     * what was playing.
     */
    BroadcastReceiver mPowerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isFloatWindow) {
                Logger.logInfo("HYPERSIP_API", "action = " + intent.getAction() + " isTvState:" + isTvState);
                if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                    playerHandler.removeMessages(PROGRESS_CHANGED);
                    playerHandler.removeCallbacks(runnable);
                    playerHandler.removeMessages(HIDE_CONTROLER);
                    saveLog();
                    currentMi = 0;
                    PlayerNative.closePlayer();
                    Native.close_device();
                } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                    // Live TV needs the native player settings, the device and the channel
                    // restored, in that order, because the screen-off branch closed the player and
                    // the device.
                    if (isTvState == 2) {
                        showLoading(getString(R.string.loading));
                        PlayerNative.queryString(getResources().getConfiguration().locale.getLanguage());
                        PlayerNative.setAudioMode(audioMode);
                        PlayerNative.setSubtitleEnabled(subtitleMode);
                        PlayerNative.setDisplayMode(displayMode);
                        initDevice();
                        tuneChannel(m_current_channel);
                    } else if (delay == 0) {
                        PlayerNative.openFile(FileListActivity.fileList.get(index).filePath);
                    }
                    // Either way, the single polling loop restarts. Removing the message first
                    // keeps only one PROGRESS_CHANGED in the queue.
                    playerHandler.removeMessages(PROGRESS_CHANGED);
                    playerHandler.sendEmptyMessage(PROGRESS_CHANGED);
                }
            }
        }
    };


    private int maxVolume = 0;
    private int currentVolume = 0;
    private int currentBrightness = 0;
    private AudioManager mAudioManager = null;
    private boolean isControllerShow = true;
    private boolean isPaused = false;
    private boolean isFullScreen = false;
    private boolean isSilent = false;
    private boolean isSoundShow = false;
    private boolean isBrightnessShow = false;
    private GestureDetector mGestureDetector = null;
    private int m_acquired = 0;
    private int m_cur_freq = 0;
    private int m_acquired_avg = 0;
    /**
     * Polls native status every 200 ms while neither dialog is showing. Once a dialog appears, it
     * stops rescheduling itself. The next PROGRESS_CHANGED re-posts it, so polling resumes within
     * one update interval after the dialog closes.
     */
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            if (mProgressDialog == null && !searchDialog.isShowing()) {
                state = PlayerNative.getPlayerStatus();
                playerHandler.postDelayed(this, 200);
            }
        }

    };
    /**
     * 0 until updateUI schedules the return to the file list at the end of playback, then 1 so it
     * is scheduled only once; onActivityResult resets it.
     */
    int delay = 0;
    /**
     * Position of the playing file in FileListActivity.fileList; the prev/next buttons wrap it
     * around the list.
     */
    private int index = 0;

    /**
     * Shows text in a long toast near the bottom. It only queues an ALERT_TEXT message, so worker
     * threads can call it; the toast is built when playerHandler handles the message.
     */
    static void alert(String text) {
        Message message = This.playerHandler.obtainMessage();
        message.what = MediaPlayerActivity.ALERT_TEXT;
        message.obj = text;
        This.playerHandler.sendMessage(message);
    }

    private static String byte2hex(byte[] b, int len) {
        String hs = "";
        String stmp = "";
        for (int n = 0; n < len; n++) {
            stmp = (Integer.toHexString(b[n] & 0XFF));
            if (stmp.length() == 1) stmp = "0" + stmp;
            hs = hs + " " + stmp;
        }
        return hs;
    }

    /**
     * Performs the actual tune and runs on a worker thread started by SearchHandler. It first
     * reports the previous session with saveLog, then records the new index and start time,
     * restarts polling, selects hardware or software decoding and tunes. It returns
     * Native.tune_dvb's value; SearchHandler retries after two seconds when that value is
     * negative.
     */
    static int doTuneChannel(int ch) {
        Logger.logInfo("HYPERSIP_API", "tuneChannel:" + ch);
        saveLog();
        m_current_channel = ch;
        // The index must already be valid; SearchHandler checks it against m_channels.size()
        // before starting this thread.
        HYPERDVB_ChannelInfo c = m_channels.get(ch);
        currentMi = System.currentTimeMillis();
        This.playerHandler.removeMessages(PROGRESS_CHANGED);
        This.playerHandler.sendEmptyMessage(PROGRESS_CHANGED);

        // The decoder choice is read from preferences on each tune, so a settings change takes
        // effect on the next channel switch.
        if (DeviceUtil.getBoolPref(This, "VDEC_IS_HARDWARE", false))
            Native.set_hw_decoder(1);
        else Native.set_hw_decoder(0);

        int ret = Native.tune_dvb(c.dvb_mode, c.freq, c.bandw, c.schannel, c.channel_id, c.probe);
        // Only a successful tune is persisted, so the config file remembers the last channel that
        // actually tuned.
        if (ret == 0) {
            save_channels();
            if (LogCapture.getEnabled()) {
                byte[] param = new byte[256];
                int size = Native.get_h264_decoding_param(param);
                if (size > 0) {
                    // The parameter buffer is trimmed by five bytes at each end before parsing.
                    // With size 40, bytes 5 to 34 (30 bytes) are passed on.
                    H264SpsParser.parseSpsToLog(m_current_channel, Arrays.copyOfRange(param, 5, size - 5),
                            DeviceUtil.mytvPath + "log_video.txt");
                }
            }
        }
        return ret;
    }

    private static int getNavigationBarHeight(Context context) {

        Resources resources = context.getResources();

        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");

        int height = resources.getDimensionPixelSize(resourceId);
        int resourceIdW = resources.getIdentifier("navigation_bar_width", "dimen", "android");
        int width = resources.getDimensionPixelSize(resourceIdW);

        Logger.logInfo("HYPERDVB_API", "navigation_bar_height:" + height + " width:" + width);
        return height;
    }

    /**
     * Returns the name of the current channel, or an empty string when the index is -1 or past the
     * end of the list.
     */
    public static String getChannelName() {
        if (m_current_channel >= 0 && m_current_channel < m_channels.size()) {
            HYPERDVB_ChannelInfo c = m_channels.get(m_current_channel);
            return c.channel_name;
        }
        return "";
    }

    /**
     * Builds the id sent with ChannelSelectedEvent: the first three decimal digits of the
     * frequency, '_', and the service id. For freq 473000 and id 5 it returns '473_5'; a frequency
     * of three digits or fewer is used whole. It returns null when no valid channel is selected.
     */
    public static String getCurrentChannelId() {
        if (m_current_channel >= 0 && m_current_channel < m_channels.size()) {
            HYPERDVB_ChannelInfo c = m_channels.get(m_current_channel);
            String freq = c.freq + "";
            if (freq.length() > 3) {
                freq = freq.substring(0, 3);
            }
            return freq + "_" + c.channel_id;
        }
        return null;
    }

    /**
     * Reads the framework's config_showNavigationBar flag, then lets the qemu.hw.mainkeys system
     * property, read through reflection, override it. '1' means hardware keys and so no bar; '0'
     * means a bar. A reflection failure, or any other value, keeps the framework flag.
     */
    private static boolean hasDeviceHasNavigationBar(Context activity) {
        Resources rs = activity.getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        boolean hasNavigationBar = false;
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                return false;
            } else if ("0".equals(navBarOverride)) {
                return true;
            }
        } catch (Exception e) {
        }
        return hasNavigationBar;
    }

    /**
     * Does nothing when no dialog exists. Clearing the field is what lets showLoading open the
     * next dialog and lets polling resume.
     */
    static void hideLoading() {
        if (mProgressDialog != null) {
            mProgressDialog.cancel();
            mProgressDialog = null;
        }
    }

    /**
     * Reads the config written by save_channels in the same field order: current index, channel
     * count, each channel's fields with a length-prefixed probe array, then the display, audio and
     * subtitle modes. Any exception, such as a missing file on first launch, is only logged. A
     * failure midway leaves the channels read so far in m_channels and the remaining values
     * unchanged.
     */
    static void load_channels() {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(m_cfg_file);
            ObjectInputStream fin = new ObjectInputStream(fis);
            // The current index is read before the list is cleared, so a file that fails right
            // after this read has still overwritten m_current_channel.
            m_current_channel = fin.readInt();
            int cnt = fin.readInt();
            Logger.logInfo("HYPERSIP_API", "loading channel, size = " + cnt);
            m_channels.clear();
            for (int i = 0; i < cnt; i++) {
                HYPERDVB_ChannelInfo c = new HYPERDVB_ChannelInfo();
                c.dvb_mode = fin.readInt();
                c.freq = fin.readInt();
                c.bandw = fin.readInt();
                c.provider_name = fin.readUTF();
                c.channel_name = fin.readUTF();
                c.channel_id = fin.readInt();
                c.encrypted = fin.readInt();
                c.schannel = fin.readInt();
                c.video_width = fin.readInt();
                c.video_height = fin.readInt();
                c.audio_only = fin.readInt();
                int l = fin.readInt();
                c.probe = new int[l];
                for (int j = 0; j < l; j++)
                    c.probe[j] = fin.readInt();
                Logger.logInfo("HYPERSIP_API", "loading channel: " + i + " name=" + c.channel_name + " freq=" + c.freq
                        + " channel id=" + c.channel_id + " provider=" + c.provider_name);
                m_channels.add(c);
            }
            // The three modes come after all channels, so a channel field added to save_channels
            // without the matching read here shifts these reads as well.
            displayMode = fin.readInt();
            audioMode = fin.readInt();
            subtitleMode = fin.readInt();
            fin.close();
        } catch (Exception e) {
            Logger.logInfo("HYPERSIP_API", "loading channel error: " + e.toString());
        } finally {
            // Closing fis again in finally covers the paths where the exception skipped
            // fin.close().
            DeviceUtil.closeQuietly(fis);
        }
    }

    /**
     * Restarts playback after the app returns. For live TV it does nothing when no channel has
     * been chosen (-1), and with an empty list it sets the index to 0 and returns. Otherwise it
     * reapplies player settings, shows the loading dialog and queues a tune. For a file, it only
     * restarts playback that onStop paused. Every path that does not return early then restarts
     * polling and clears isStop.
     */
    public static void resume() {
        Logger.logInfo("HYPERSIP_API", "MediaPlayerActivity.onResume() ..." + m_current_channel);
        if (isTvState == 2) {
            if (m_current_channel == -1)
                return;
            if (m_channels.size() <= 0) {
                m_current_channel = 0;
                return;
            }
            showLoading(This.getString(R.string.loading));
            PlayerNative.queryString(This.getResources().getConfiguration().locale.getLanguage());
            PlayerNative.setAudioMode(audioMode);
            PlayerNative.setSubtitleEnabled(subtitleMode);
            PlayerNative.setDisplayMode(displayMode);
            tuneChannel(m_current_channel);
        } else if (forcePause) {
            {
                Native.play_pause(1);
                forcePause = false;
            }
        }
        This.playerHandler.removeMessages(PROGRESS_CHANGED);
        This.playerHandler.sendEmptyMessage(PROGRESS_CHANGED);
        isStop = false;
    }

    /**
     * Opens a modal spinner. Back is swallowed and every touch consumed, so only hideLoading
     * closes it. Returns -1 without doing anything when one is already open, otherwise 0. It also
     * re-arms the controller auto-hide and, in landscape, shows adDialog as well.
     */
    static int showLoading(String msg) {
        if (mProgressDialog != null) {
            return (-1);
        }
        This.cancelDelayHide();
        This.hideControllerDelay();
        Log.d(TAG, "showLoading: mode=" + This.mIsLandscape);

        mProgressDialog = new ProgressDialog(This) {
            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return false;
                }
                return super.onKeyDown(keyCode, event);
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                return true;
            }

        };

        mProgressDialog.setMessage(msg + "...");
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        mProgressDialog.show();
        if (This.mIsLandscape) {
            adDialog.show();
        }
        return 0;
    }

    /**
     * Queues a tune to index ch on SearchHandler and drops any selection still waiting, so rapid
     * channel presses collapse into the last one. It returns 0 at once; success or failure is
     * handled in the MESSAGE_SEARCH_SELECTED case.
     */
    static int tuneChannel(int ch) {
        Logger.logInfo("HYPERSIP_API", "tuneChannel:" + ch + " total:" + m_channels.size());
        Message msg = new Message();
        msg.what = MESSAGE_SEARCH_SELECTED;
        msg.arg1 = ch;
        mSearchHandler.removeMessages(MESSAGE_SEARCH_SELECTED);
        mSearchHandler.sendMessage(msg);
        return 0;
    }

    /**
     * Prepares for a channel switch before queuing it. It cancels a pending return to the file
     * list, stops a running recording, resumes a paused player and shows the loading dialog with
     * info. The worker thread started in SearchHandler closes the dialog after its tune attempt.
     */
    public static int tuneChannelProgress(String info, int ch) {
        This.playerHandler.removeMessages(OPEN_RECORDED_FILE_LIST);
        if (PlayerNative.getPlayerStatus().recording != 0) {
            stopRecord();
        }
        if (PlayerNative.getPlayerStatus().playing == 0) {
            {
                Logger.logInfo("HYPERDVB_API", "pause to play------");
                Native.play_pause(1);
            }

        }
        Logger.logInfo("HYPERDVB_API", "tuneChannelProgress------");
        showLoading(info);
        tuneChannel(ch);
        return 0;
    }

    /**
     * Reports the live session that is ending to DeviceUtil.recordPlayback. It reports only when a
     * session was started, lasted more than 15 s and less than 12 h, and the current index is
     * valid. For example, currentMi 1000 and a current time of 31000 give diff 30000, which is
     * reported. Callers reset currentMi to 0 where the session really ends.
     */
    public static void saveLog() {
        Logger.logInfo("HYPERSIP_API", "PostRequest isTvState:" + isTvState);
        if (isTvState == 2) {
            currentMi2 = System.currentTimeMillis();
            long diff = currentMi2 - currentMi;
            Logger.logInfo("HYPERSIP_API", "PostRequest:" + currentMi + "channels:" + m_channels.size() + "len:" + diff / 1000);
            if (currentMi != 0 && diff > 15000 && m_channels.size() > 0 && diff < 12 * 60 * 60 * 1000
                    && m_current_channel >= 0 && m_current_channel < m_channels.size()) {
                HYPERDVB_ChannelInfo channel = m_channels.get(m_current_channel);
                DeviceUtil.recordPlayback(channel.freq, channel.channel_id, currentMi, diff);
            }
        }
    }

    /**
     * Writes the channel list and modes, replacing the file, in exactly the order load_channels
     * reads them. It is called from the tune worker, from the handler after a scan and from the
     * zoom button. An exception is only logged.
     */
    static void save_channels() {
        try {
            ObjectOutputStream fout = new ObjectOutputStream(new FileOutputStream(m_cfg_file));
            fout.writeInt(m_current_channel);
            fout.writeInt(m_channels.size());
            Logger.logInfo("HYPERSIP_API", "saving channel, size = " + m_channels.size());

            for (HYPERDVB_ChannelInfo c : m_channels) {
                {
                    Logger.logInfo("HYPERSIP_API", "saving channel: freq=" + c.freq + " channel id=" + c.channel_id + " name=" + c.channel_name
                            + " provider=" + c.provider_name);
                    fout.writeInt(c.dvb_mode);
                    fout.writeInt(c.freq);
                    fout.writeInt(c.bandw);
                    fout.writeUTF(c.provider_name);
                    fout.writeUTF(c.channel_name);
                    fout.writeInt(c.channel_id);
                    fout.writeInt(c.encrypted);
                    fout.writeInt(c.schannel);
                    fout.writeInt(c.video_width);
                    fout.writeInt(c.video_height);
                    fout.writeInt(c.audio_only);
                    // c.probe must be non-null. Its length is written first so load_channels knows
                    // how many ints follow.
                    fout.writeInt(c.probe.length);
                    for (int j = 0; j < c.probe.length; j++)
                        fout.writeInt(c.probe[j]);
                }
            }
            fout.writeInt(displayMode);
            fout.writeInt(audioMode);
            fout.writeInt(subtitleMode);
            fout.close();
        } catch (Exception e) {
            Logger.logInfo("HYPERSIP_API", "saving channel error: " + e.toString());
        }
    }

    /**
     * Queued the same way as alert, but handled as ALERT_CAPTURE_RECORD_TEXT, a full-width toast
     * at the top.
     */
    static void capture_record_alert(String text) {
        Message message = This.playerHandler.obtainMessage();
        message.what = MediaPlayerActivity.ALERT_CAPTURE_RECORD_TEXT;
        message.obj = text;
        This.playerHandler.sendMessage(message);
    }

    /**
     * Stops the native recording. It stores the finished file's duration, from
     * Native.get_file_time, in the recorded_time preferences under the file's path, where
     * recorded_get_time reads it back.
     */
    public static void stopRecord() {
        {
            PlayerNative.stopRecording();
            long t = Native.get_file_time(record_filename);

            recorded_set_time(record_filename, t);
            Logger.logInfo("HYPERSIP_API", "stop record path:" + record_filename + " length:" + t);
            ToastUtils.showCenterToast(This, "Stop recording, file(s) successfully saved.", 600);
        }
    }

    /**
     * Maps a recording path to its thumbnail path by replacing the last extension; '/x/a.mtv'
     * becomes '/x/a.thumb'. The path must contain a '.'.
     */
    public static String recorded_get_thumb(String filename) {
        return filename.substring(0, filename.lastIndexOf('.')) + ".thumb";
    }

    /**
     * Returns the duration stored by recorded_set_time, or -1 when the file has none.
     */
    public static Long recorded_get_time(String filename) {
        SharedPreferences filePrefs = This.getSharedPreferences("recorded_time", Context.MODE_PRIVATE);
        return filePrefs.getLong(filename, -1);
    }

    /**
     * commit() writes synchronously, so the value is on disk before the method returns.
     */
    public static void recorded_set_time(String filename, Long time) {
        SharedPreferences filePrefs = This.getSharedPreferences("recorded_time", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = filePrefs.edit();
        editor.putLong(filename, time);
        editor.commit();
    }

    /**
     * Called first in onCreate, before Native.wait_ready; it logs and hands a fixed value to
     * Native.ignoreInt.
     */
    private void initChips() {
        Logger.logInfo("HYPERSIP_API", "Chip id:5 chips:" + 5);
        Native.ignoreInt(5);
    }

    /**
     * Marks the app overdue only when both the time since its last install or update and the time
     * since a fixed reference instant exceed TRIAL_TIME. If the package lookup fails, bOverdue
     * keeps its previous value.
     */
    private void calculateOverdue() {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            long curTime = new Date().getTime();
            bOverdue = curTime - packageInfo.lastUpdateTime > TRIAL_TIME && curTime - 1555389412090L > TRIAL_TIME;
            Logger.logInfo("HYPERSIP_API", "MediaPlayerActivity.onCreate Version:" + packageInfo.versionName + "  "
                    + packageInfo.versionCode + getString(R.string.app));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Order matters here. This is set first for the static helpers, and the overdue check exits
     * before any view exists. initBasicParams sets m_cfg_file before load_channels runs.
     * initVideoContainer and initWidgetLayout create the views and popups that
     * initControllerListener wires. playerHandler exists only after initMainHandler, so nothing
     * earlier may post to it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        This = this;
        MediaPlayerActivity.isStop = true;
        initChips();
        calculateOverdue();
        // Keeps the screen on and wakes it while the player is open. Portrait is the starting
        // layout; landscape is requested for fullscreen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Native.wait_ready();
        super.onCreate(savedInstanceState);
        // Returning here leaves views, handlers and receivers uninitialised, which is why
        // onDestroy checks bOverdue first.
        if (bOverdue) { startActivity(new Intent(this, OverdueActivity.class)); finish(); return; }
        setContentView(R.layout.layout_player_with_navigation);
        checkUpdate();
        initBasicParams();
        initPermission();
        registerReceivers();
        mDecorView = getWindow().getDecorView();
        hasNavBar = hasDeviceHasNavigationBar(this);
        // Scan dialog: Back sets m_scan_stop to ask the scan loop to stop instead of dismissing,
        // and touches are consumed. The dialog is dismissed when MESSAGE_SEARCH_DONE arrives.
        searchDialog = (LoadingDialog) new LoadingDialog(this) {
            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    m_scan_stop = 1;
                    return false;
                }
                return super.onKeyDown(keyCode, event);
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                return true;
            }

        };

        mSearchHandler = new SearchHandler(this);
        mVideoView = findViewById(R.id.surface_container);
        tabbedContent = (RelativeLayout) findViewById(R.id.main_content);
        miniVolume = (LinearLayout) findViewById(R.id.mini_volume);
        currentMi = 0;
        load_channels();
        DeviceUtil.initStoragePaths(this);
        // If my_debug.txt exists in the storage folder, the saved list is replaced by test
        // channels from the assets and the first one is selected. The test list reaches the config
        // file only after a tune succeeds.
        File test = new File(DeviceUtil.mytvPath + "my_debug.txt");
        if (test.exists()) {
            load_channels_test();
            m_current_channel = 0;
        }
        initWidgetLayout();
        initVideoContainer();
        initControllerListener();
        initWidgetWithAd();
        // The native player gets the UI language and the modes just loaded from the config.
        PlayerNative.queryString(getResources().getConfiguration().locale.getLanguage());
        PlayerNative.setAudioMode(audioMode);
        PlayerNative.setSubtitleEnabled(subtitleMode);
        PlayerNative.setDisplayMode(displayMode);
        initMainHandler();

        // On a fresh start the carousel fragment is created. After recreation the restored
        // fragment is reused, on the assumption that it is the first fragment in the manager.
        if (savedInstanceState == null) {
            carouselFragment = new CarouselFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.main_content, carouselFragment).commit();
        } else {
            carouselFragment = (CarouselFragment) getSupportFragmentManager().getFragments().get(0);
        }
        // Register Event Bus
        EventBus.getDefault().register(this);
    }

    /**
     * Skips all teardown when overdue, because onCreate returned before setting anything up.
     * Otherwise it unregisters receivers, drops queued tune and poll messages and closes popups,
     * saving brightness if its slider was open. On an explicit exit it also shuts native code down
     * on a background thread.
     */
    @Override
    protected void onDestroy() {
        Logger.logInfo("HYPERSIP_API", "MediaPlayerActivity.onDestroy()");
        if (bOverdue) { super.onDestroy(); return; }
        unregisterReceiver();
        mSearchHandler.removeMessages(MESSAGE_SEARCH_SELECTED);
        playerHandler.removeMessages(PROGRESS_CHANGED);
        playerHandler.removeCallbacks(runnable);
        // 1 is HIDE_CONTROLER.
        playerHandler.removeMessages(1);
        if (rightControler.isShowing()) {
            rightControler.dismiss();
        }
        if (this.lockController.isShowing()) {
            this.lockController.dismiss();
        }
        if (this.mSoundWindow.isShowing()) {
            this.mSoundWindow.dismiss();
        }
        if (this.mBrightnessWindow.isShowing()) {
            this.mBrightnessWindow.dismiss();
            saveBrightness(currentBrightness);
        }
        Logger.logInfo("HYPERSIP_API", "MediaPlayerActivity.onDestroy() end");
        EventBus.getDefault().unregister(this);
        if (isExit) {
            new Thread(new Runnable() {
                public void run() {
                    DeviceUtil.uploadLogs(getApplicationContext());
                    LocationUtils.stopLocating(getApplicationContext());
                    nativeQuit();
                }
            }).start();
        }
        super.onDestroy();
    }

    /**
     * Reloads favorites and storage paths and restores system brightness in portrait. Video
     * resumes only for tabs 0 and 1, because tab 2 hides the player. Coming back from the floating
     * window, a new surface replaces the overlay surface in the layout and the service stops. If
     * the overlay permission was just granted, the floating window is built now.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isExit = false;
        Logger.logInfo("HYPERSIP_API", "MediaPlayerActivity.onResume() isTvState=" + isTvState + ",mIsLandscape="
                + (mIsLandscape ? "true" : "false") + ",tabIndex=" + carouselFragment.getCurrentTabIndex());
        initFavoriteChannels();
        DeviceUtil.initStoragePaths(this);

        systemBrightness = getSystemBrigthness();
        Log.d(TAG, "onResume: " + systemBrightness);
        if (!mIsLandscape) {
            restoreWindowBrightness(systemBrightness);
        }
        int i = carouselFragment.getCurrentTabIndex();
        if (i < 2) {
            Log.d(TAG, "onResume: tab index" + i);
            resumeVideo();
        }

        if (isFloatWindow) {
            mWindowManager.removeView(floatView);
            mWindowManager = null;
            SurfaceView view;
            // The replacement surface mirrors createWindowManager: with hardware decoding,
            // MediaCodecDecoder renders into a plain SurfaceView; otherwise a PlayerSurfaceView is
            // used.
            if (isHwVdec()) {
                view = new SurfaceView(this);
                MediaCodecDecoder.setSurfaceView(view);
            } else {
                view = new PlayerSurfaceView(getApplication(), false);
            }
            m_layout.addView(view);
            Intent fxService = new Intent(this, FxService.class);
            stopService(fxService);
            isFloatWindow = false;
        }
        if (hasSettingAlertWindow) {
            hasSettingAlertWindow = false;
            createWindowManager();
        }
    }

    /**
     * When the video is not floating, it stops polling, reports the session and pauses a playing
     * file, remembering this in forcePause. It then closes the device and marks it closed, so the
     * next resume reopens and retunes. In floating mode the device stays open.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (mBrightnessWindow.isShowing()) {
            mBrightnessWindow.dismiss();
            saveBrightness(currentBrightness);
        }
        Logger.logInfo("HYPERSIP_API", "MediaPlayerActivity.onStop()");
        if (!isFloatWindow) {
            playerHandler.removeMessages(PROGRESS_CHANGED);
            playerHandler.removeCallbacks(runnable);
            playerHandler.removeMessages(1);
            saveLog();
            currentMi = 0;
            if (isTvState == 1 && state.playing == 1) {
                {
                    Native.play_pause(0);
                    forcePause = true;
                }
            }
            Native.close_device();
            mDeviceStatus = -1;
            isStop = true;
        }
    }

    /**
     * Volume keys change the app's own volume counter, clamped to 0..maxVolume, and apply it with
     * updateVolume. Returning true keeps the system from also changing the volume; for example,
     * volume up at 15 of 15 stays at 15. Other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {

            if (mIsLandscape) {
                cancelDelayHide();
                hideControllerPart();
                if (!mSoundWindow.isShowing()) {
                    mSoundWindow.showAtLocation(mVideoView, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 15, 0);
                    isSoundShow = true;
                }
                hideControllerDelay();
            }

        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (currentVolume < maxVolume)
                    currentVolume += 1;
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (currentVolume > 0)
                    currentVolume -= 1;
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }

        mSoundView.setIndex(currentVolume);
        updateVolume(currentVolume);
        return true;
    }

    /**
     * Restores the system bars for the current orientation first, since the launched screen may
     * have changed them. Request 1 is the file list: result 1 plays the chosen file, and any other
     * result returns to live TV if a file was playing. The overlay permission result arms
     * floating-window creation in onResume. Every path ends by showing the controller and arming
     * its auto-hide.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode + ",isTvState= " + isTvState);
        if (mIsLandscape) {
            hideSystemUI();
        } else {
            showSystemUI();
        }

        mVideoView.requestLayout();

        if (requestCode == 1) {
            playerHandler.removeMessages(PROGRESS_CHANGED);
            if (resultCode == 1) {
                channelName = data.getStringExtra("name");
                index = data.getIntExtra("index", 0);
                // A tune still queued from live TV would override the file, so it is dropped, and
                // any recording is stopped before switching to file mode.
                mSearchHandler.removeMessages(MESSAGE_SEARCH_SELECTED);
                if (PlayerNative.getPlayerStatus().recording != 0) {
                    stopRecord();
                }
                isTvState = 1;
                show_video();
                PlayerNative.openFile(FileListActivity.fileList.get(index).filePath);

                String pathThumb = recorded_get_thumb(FileListActivity.fileList.get(index).filePath);
                Logger.logInfo("MediaPlayerActivity", "thumb:" + pathThumb);
                // The thumbnail snapshot is scheduled one second after opening, and only when no
                // .thumb file exists yet.
                if ("".equals(pathThumb) || !new File(pathThumb).exists()) {
                    Logger.logInfo("MediaPlayerActivity", "recorded_set_thumb:postDelayed");
                    playerHandler.sendEmptyMessageDelayed(RECORDED_FILE_SNAPSHOT, 1000);
                } else Logger.logError("MediaPlayerActivity", "error thumb:" + pathThumb);

            } else {
                updateUI();
                if (isTvState == 1) {
                    isTvState = 2;
                    tuneChannelProgress(getString(R.string.loading), m_current_channel);
                }
            }
            // Polls once right away so the next updateUI has fresh status. delay returns to 0 so
            // the new file's end can be scheduled.
            state = PlayerNative.getPlayerStatus();
            playerHandler.sendEmptyMessage(PROGRESS_CHANGED);
            delay = 0;
        } else if (requestCode == ALERT_WINDOW_REQUEST_CODE) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(this)) {
                    hasSettingAlertWindow = true;
                }
            }
        } else if (resultCode == 2) {
            has_onlineTv.setVisibility(View.GONE);
        }

        Logger.logInfo("HYPERDVB_API", "onActivityResult resultCode:" + resultCode);
        showController();
        hideControllerDelay();
    }

    /**
     * Handles external requests to play something. For 'channel', it searches from the end and
     * selects the last list entry matching both frequency and service id. With no match it shows a
     * toast and keeps the current index. No tune is queued here; only the index and mode change.
     * For 'file', it plays the given path in file mode. Both handled actions restore the tab
     * selection and request landscape; any other action returns before that.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        boolean isOk = false;
        int freq;
        int channel_id;


        isFullscreenRequest = false;
        String action = intent.getStringExtra("action");
        if (action == null) action = "";
        Log.d(TAG, "onNewIntent: action=" + action);

        mSearchHandler.removeMessages(MESSAGE_SEARCH_SELECTED);
        playerHandler.removeMessages(PROGRESS_CHANGED);

        if (action.equals("channel")) {
            freq = intent.getIntExtra("freq", -1);
            channel_id = intent.getIntExtra("channel_id", -1);
            Log.d(TAG, "onNewIntent: freq=" + freq + ",id=" + channel_id);
            isTvState = 2;

            for (int i = m_channels.size() - 1; i >= 0; i--) {
                Logger.logInfo("MediaPlayerActivity", "freq:" + m_channels.get(i).freq + " channel_id:" + m_channels.get(i).channel_id);
                if ((m_channels.get(i).channel_id == channel_id) && (m_channels.get(i).freq == freq)) {
                    m_current_channel = i;
                    isOk = true;
                    break;
                }
            }

            Logger.logInfo("MediaPlayerActivity", "onNewIntent: channel" + m_current_channel);
            if (!isOk) {
                ToastUtils.showCenterToast(this, getString(R.string.favorite_invalid), 600);
            }
        } else if (action.equals("file")) {
            isTvState = 1;
            channelName = intent.getStringExtra("name");
            PlayerNative.openFile(intent.getStringExtra("file"));
        } else {
            return;
        }
        carouselFragment.restoreTabSelected();
        goToFullscreen();

    }

    /**
     * Applies the volume booster first: dB becomes a linear factor 10^(dB/20), so 0 dB gives 1.0
     * and 6 dB about 1.995. For live TV with the device closed, it reopens the device. If the
     * status is then not -1 and channels exist, it shows loading and tunes the current channel.
     * Live TV that is open and not stopped needs nothing; everything else goes through resume().
     */
    private void resumeVideo() {
        int db = DeviceUtil.getIntPref(this, "VOLUME_BOOSTER", 0);
        float scale = (float) Math.pow(10.0, db / 20.0);
        Logger.logInfo("MediaPlayerActivity", "dB:" + db + " scale:" + scale);
        Native.set_audio_scale(scale);
        Native.set_reset_buffer_size(2000);

        if (isTvState == 2) {
            if (mDeviceStatus == -1) {
                bn_channel_name.setText("");
                initDevice();
                Log.d(TAG, "onResume: mDeviceStatus:" + mDeviceStatus);
                if (mDeviceStatus != -1 && m_channels.size() > 0) {
                    showLoading(getString(R.string.loading));
                    tuneChannel(m_current_channel);
                    isStop = false;
                }
                return;
            } else if (!isStop) return;
        }
        resume();
    }

    /**
     * Saves a JPEG snapshot, named from the time and channel by get_date_str, in the app's media
     * folder, creating the folder if needed. Only a zero result from takeSnapshot registers the
     * file with the media scanner and shows a toast.
     */
    private void capture() {

        cancelDelayHide();
        hideControllerDelay();

        String date_str = get_date_str();
        String path = DeviceUtil.mytvPath + date_str + ".jpg";
        File sd = new File(DeviceUtil.mytvPath);
        try {
            if (!sd.isDirectory()) {
                // path is not a directory
                sd.mkdir();
            }
        } catch (Exception e) {
        }
        int nRet = PlayerNative.takeSnapshot(path);
        if (nRet == 0) {
            MediaScanner mediaScanner = new MediaScanner(this);
            mediaScanner.scan(path, "image/*");
            ToastUtils.showCenterToast(this, getResources().getString(R.string.capture) + " " + DeviceUtil.storageLabel + " " + date_str + ".jpg", 600);
        }
    }

    /**
     * Returns true when the file system holding path has more than max(limitMb, 20) MB available;
     * for limitMb 300 the bound is 300 × 1024 × 1024 = 314572800 bytes. API 18+ asks StatFs for
     * bytes directly. Older versions multiply block size by free blocks, with the first factor
     * cast to long so the product does not overflow int.
     */
    private boolean checkStorageAvailable(String path, long limitMb) {
        long limitBytes = (limitMb < 20 ? 20 : limitMb) * 1024L * 1024L;
        StatFs fs = new StatFs(path);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            long availableBytes = fs.getAvailableBytes();
            fs.getTotalBytes();
            return availableBytes > limitBytes;
        }
        return (long) fs.getBlockSize() * fs.getAvailableBlocks() > limitBytes;
    }

    /**
     * Moves playback into a floating overlay. It marks the window floating, cancels a pending
     * return to the file list, starts FxService and resets zoom. It then builds non-focusable
     * overlay parameters, sizes them from the stream and creates a new surface for the overlay.
     * Finally it removes the old surface from the layout, attaches gestures and sends the task to
     * the back. onResume, the close button and the OPEN_RECORDED_FILE_LIST handler undo it.
     */
    private void createWindowManager() {
        isFloatWindow = true;
        playerHandler.removeMessages(OPEN_RECORDED_FILE_LIST);
        Logger.logInfo("HYPERSIP_API", "MediaPlayerActivity.onFloatWindow");
        startService(new Intent(this, FxService.class));
        PlayerNative.setDisplayMode(0);
        mWindowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        mLayout = new WindowManager.LayoutParams();
        // From API 26, apps must use TYPE_APPLICATION_OVERLAY for overlays; TYPE_SYSTEM_ALERT
        // serves earlier versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mLayout.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            mLayout.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        mLayout.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        mLayout.format = PixelFormat.RGBA_8888;
        mLayout.gravity = Gravity.TOP | Gravity.LEFT;
        byte[] param = new byte[256];
        int size = Native.get_h264_decoding_param(param);
        if (size > 0) {
            // Size the float window from the stream's SPS, limited to the short side of the screen
            H264SpsParser.parseSpsDimensions(Arrays.copyOfRange(param, 5, size - 5));
            // Width is capped at the screen's shorter side and the aspect ratio kept: a 1920×1080
            // stream with a 1080-pixel short side gives 1080 × (int)(1080 / 1.7778) = 1080 × 607.
            // Without decoding parameters, the window takes half of each screen dimension.
            int videoWidth = H264SpsParser.getWidth();
            int videoHeight = H264SpsParser.getHeight();
            int shortSide = screenWidth > screenHeight ? screenHeight : screenWidth;
            if (videoWidth > shortSide) {
                mLayout.width = shortSide;
                mLayout.height = (int) (videoHeight / ((float) videoWidth / shortSide));
            } else {
                mLayout.width = videoWidth;
                mLayout.height = videoHeight;
            }
        } else {
            mLayout.width = screenWidth / 2;
            mLayout.height = screenHeight / 2;
        }
        DeviceUtil.appendToLogFile("OnFloatWindow width=" + mLayout.width + " height=" + mLayout.height, true);
        SurfaceView oldSurface;
        if (isHwVdec()) {
            floatView = new SurfaceView(this);
            MediaCodecDecoder.setSurfaceView(floatView);
            oldSurface = MediaCodecDecoder.m_surface;
        } else {
            floatView = new PlayerSurfaceView(getApplication(), true);
            oldSurface = m_surface;
        }
        // Only the surface of the active decoder path is taken out of the layout, so the overlay's
        // new surface is the one rendered to.
        m_layout.removeView(oldSurface);
        floatControllerInit();
        // Double tap brings the app back and single tap toggles the floating controller. Dragging
        // is left to FloatingWindowTouchListener, which also receives this detector.
        GestureDetector detector = new GestureDetector(This, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                gotoApp();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                showFloatController();
                return false;
            }
        });
        floatView.setOnTouchListener(new FloatingWindowTouchListener(mWindowManager, mLayout, floatView, detector));
        mWindowManager.addView(floatView, mLayout);
        moveTaskToBack(true);
    }

    private void createWindowManager(int mode) {
        PlayerNative.setDisplayMode(0);
        isFloatWindow = true;
        Intent intent = new Intent();
        intent.setClass(this, FxService.class);
        startService(intent);
        moveTaskToBack(true);
    }

    /**
     * Handles Back and the top button, returning true when it consumed the action. A locked screen
     * only re-shows the controller, file playback closes the player and opens the file list, and
     * landscape returns to portrait. false lets onBackPressed go on to the double-press exit.
     */
    private boolean dialog() {
        Log.d(TAG, "dialog: isTvState=" + isTvState + ", isLock=" + (isLock ? "true" : "false") + ",mIsLandscape");
        if (isLock) {
            showController();
            hideControllerDelay();
            return true;
        }
        if (isTvState == 1) {
            This.playerHandler.removeMessages(OPEN_RECORDED_FILE_LIST);
            PlayerNative.closePlayer();
            Intent intent = new Intent();
            intent.setClass(this, FileListActivity.class);
            cancelDelayHide();
            startActivityForResult(intent, 1);
            return true;
        }
        if (mIsLandscape) {
            exitFullScreen();
            return true;
        }
        return false;
    }

    /**
     * Builds the floating controller popup. The maximise button starts JumpActivity. The close
     * button stops FxService, reports the session, removes the overlay, shuts native code down on
     * a background thread and finishes the activity.
     */
    private void floatControllerInit() {
        View view = getLayoutInflater().inflate(R.layout.floatwindow, null);
        floatController = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        ((ImageButton) view.findViewById(R.id.btn_max)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(v.getContext(), JumpActivity.class);
                startActivityForResult(intent, 9);
            }
        });
        ((ImageButton) view.findViewById(R.id.btn_close)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent fxService = new Intent(MediaPlayerActivity.this, FxService.class);
                stopService(fxService);
                saveLog();
                currentMi = 0;
                if (floatController.isShowing()) {
                    floatController.dismiss();
                }
                mWindowManager.removeView(floatView);
                mWindowManager = null;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        DeviceUtil.uploadLogs(getApplicationContext());
                        LocationUtils.stopLocating(getApplicationContext());
                        nativeQuit();
                    }
                }).start();
                finish();
            }
        });
    }

    /**
     * Toggles the floating controller. When it opens, any pending hide is replaced by a new one
     * AUTO_HIDE_TIMER ms later.
     */
    private void showFloatController() {
        if (floatController == null) {
            floatControllerInit();
        }
        if (floatController.isShowing()) {
            floatControllerHandler.removeMessages(HIDE_CONTROLER);
            floatController.dismiss();
        } else {
            floatController.showAtLocation(floatView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 40);
            floatController.update();
            floatControllerHandler.removeMessages(HIDE_CONTROLER);
            floatControllerHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, AUTO_HIDE_TIMER);
        }
    }

    /**
     * Double-tap target of the overlay: starts this activity class to return from the floating
     * window.
     */
    private void gotoApp() {
        Intent intent = new Intent();
        intent.setClass(this, MediaPlayerActivity.class);
        startActivity(intent);
    }

    private int getSignal(int freq) {
        for (SignalInfo signal : signals) {
            if (signal.freq == freq) {
                return signal.level;
            }
        }
        return -1;
    }

    /**
     * Records the level found for a frequency. Entries accumulate for the whole scan, and search()
     * clears the list before the next one.
     */
    private void setSignal(int freq, int level) {
        SignalInfo signal = new SignalInfo(freq, level);
        signals.add(signal);
    }

    /**
     * Returns the system brightness setting, 0..255, or 100 when the setting does not exist.
     */
    private int getSystemBrigthness() {
        try {
            return Settings.System.getInt(getContentResolver(), "screen_brightness");
        } catch (Settings.SettingNotFoundException e) {
            return 100;
        }
    }

    /**
     * Maps 0..255 to the window's 0..1 range (for example 128 gives 0.502), so portrait follows
     * system brightness instead of the gesture level.
     */
    private void restoreWindowBrightness(int brightness) {
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.screenBrightness = brightness / 255.0f;
        getWindow().setAttributes(attributes);
    }

    /**
     * Stores the gesture brightness step (0..15), which initBasicParams reads back on start; -1
     * stands for the current step.
     */
    private void saveBrightness(int brightness) {
        SharedPreferences.Editor editor = getSharedPreferences(getString(R.string.app), 0).edit();
        if (brightness == -1) {
            editor.putInt("screen_brightness", currentBrightness);
        } else {
            editor.putInt("screen_brightness", brightness);
        }
        editor.commit();
    }

    /**
     * Builds a file stem from the local time (pattern yyyyMMdd_HHmmss, default time zone despite
     * the variable name). For live TV it appends '_' and the part of the channel name after its
     * first '-', or failing that its first '_'. 'TV-News' gives the suffix '_News', and a name
     * with neither character is kept whole. In live mode the current index must be valid.
     */
    private String get_date_str() {
        final SimpleDateFormat dateFormatGmt = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String channelName = "";
        if (isTvState == 2 && m_channels.size() > 0) {
            channelName = m_channels.get(m_current_channel).channel_name;
            int i = channelName.indexOf("-");
            if (i == -1) i = channelName.indexOf("_");
            channelName = "_" + channelName.substring(i + 1);
        }
        return dateFormatGmt.format(new Date()) + channelName;
    }

    /**
     * Toggles recording. Starting requires enough free space and a valid channel; the file is
     * named <stem>.mtv in the media folder. A folder creation failure only shows a toast, and
     * recording is still attempted. The thumbnail snapshot is taken right after the start call,
     * whatever that call returned.
     */
    private void record() {

        cancelDelayHide();
        hideControllerDelay();
        if (PlayerNative.getPlayerStatus().recording != 0) {
            stopRecord();
        } else {
            if (!checkStorageAvailable(DeviceUtil.rootPath, STORAGE_LIMIT)) {
                ToastUtils.showCenterToast(this, DeviceUtil.storageLabel + " size is less than " + STORAGE_LIMIT + "MB, "
                        + "Please free more space or adjust storage limits in the setting.", 600);
                return;
            }
            if (m_current_channel >= 0 && m_current_channel < m_channels.size()) {
                String date_str = get_date_str();
                record_filename = DeviceUtil.mytvPath + date_str + ".mtv";
                File sd = new File(DeviceUtil.mytvPath);
                try {
                    if (!sd.isDirectory()) {
                        // path is not a directory
                        sd.mkdir();
                    }
                } catch (Exception e) {
                    ToastUtils.showCenterToast(this, getResources().getString(R.string.record) + " error!", 600);
                }
                long ret = PlayerNative.startRecording(record_filename);
                if (ret == 0) {
                    Logger.logInfo("HYPERSIP_API", "record path:" + record_filename);
                    ToastUtils.showCenterToast(this, getResources().getString(R.string.record) + " " + DeviceUtil.storageLabel + " " + date_str + ".mtv", 600);
                }

                recorded_set_thumb(record_filename);
            }
        }
    }

    /**
     * Makes a small JPEG thumbnail next to a recording, only with software decoding. It snapshots
     * to temp.jpg and reads just the image bounds. It then picks a power-of-two sample size for
     * about 128×72, decodes at that size in RGB_565, writes <stem>.thumb at quality 100 and
     * deletes temp.jpg.
     */
    private void recorded_set_thumb(final String filename) {
        if (isHwVdec()) return;

        int pos = filename.lastIndexOf('.');
        String pathImg = DeviceUtil.mytvPath + "temp.jpg";
        String pathThumb = filename.substring(0, pos) + ".thumb";
        int nRet = PlayerNative.takeSnapshot(pathImg);
        if (nRet == 0) {
            Logger.logInfo("MediaPlayerActivity", "Snapshot ok!");
            File fi = new File(pathImg);
            if (fi.exists()) {
                BitmapFactory.Options bitOption = new BitmapFactory.Options();
                bitOption.inPreferredConfig = Bitmap.Config.RGB_565;
                bitOption.inJustDecodeBounds = true;
                Bitmap bitmap_origin = BitmapFactory.decodeFile(pathImg, bitOption);
                bitOption.inSampleSize = calculateInSampleSize(bitOption, 128, 72);
                bitOption.inJustDecodeBounds = false;
                bitmap_origin = BitmapFactory.decodeFile(pathImg, bitOption);
                if (bitmap_origin != null) {
                    File file_thumb = new File(pathThumb);
                    try {
                        FileOutputStream fos = new FileOutputStream(file_thumb);
                        bitmap_origin.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        try {
                            fos.flush();
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } catch (FileNotFoundException e1) {
                        e1.printStackTrace();
                    }
                }
                fi.delete();
            } else Logger.logInfo("MediaPlayerActivity", "Snapshot file not create!");
        } else Logger.logError("MediaPlayerActivity", "Snapshot error!");
    }

    /**
     * Returns the largest power of two that keeps both halved dimensions above the request. For
     * 1920×1080 and 128×72 the halves are 960×540: 960 and 540 pass → 2, 480 and 270 pass → 4, 240
     * and 135 pass → 8, and 120 fails, so the result is 8, decoding to 240×135. Images already
     * within the request give 1.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize > reqHeight) && (halfWidth / inSampleSize > reqWidth)) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Opens the file list for request 1, closing a playing file first; onActivityResult handles
     * the result.
     */
    private void open() {
        playerHandler.removeMessages(OPEN_RECORDED_FILE_LIST);
        if (isTvState == 1)
            PlayerNative.closePlayer();
        Intent intent = new Intent();
        intent.setClass(this, FileListActivity.class);
        cancelDelayHide();
        hideController();
        startActivityForResult(intent, 1);
    }

    /**
     * Starts an automatic or manual scan. It closes a playing file or stops a live recording,
     * resets the stop flag and counter, starts search() on a new thread and opens the progress
     * dialog. The dialog's cancel text sets m_scan_stop, so the loop ends after the current
     * frequency and the channels found so far are still saved.
     */
    private void scan() {
        playerHandler.removeMessages(OPEN_RECORDED_FILE_LIST);
        isClick = false;
        if (isTvState == 1) {
            PlayerNative.closePlayer();
        } else if (PlayerNative.getPlayerStatus().recording != 0) {
            stopRecord();
        }
        m_scan_stop = 0;
        m_acquired = 0;
        mSearchThread = new Thread(new Runnable() {

            public void run() {
                search();
            }

        });
        mSearchThread.start();
        if (!isClick && !searchDialog.isShowing()) {
            searchDialog.setProgress(0);
            String info = getString(R.string.searching) + "... (000.000MHz)";
            String text = getString(R.string.acquired) + m_acquired;
            searchDialog.setInfo(info, text);
            searchDialog.show();
        }
        searchDialog.getCancelText().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                m_scan_stop = 1;
                isClick = true;
                searchDialog.dismiss();
            }

        });
    }

    /**
     * Runs on the scan thread. The country table holds the DVB mode followed by (bandwidth,
     * frequency) pairs. Each pair is scanned until the table ends or m_scan_stop is set, with
     * progress sent to SearchHandler, and found services are collected locally. The sorted list
     * replaces m_channels through a post to the handler, which runs before the MESSAGE_SEARCH_DONE
     * sent after it because both go to the same queue. A device open failure empties the list and
     * reports -1.
     */
    void search() {
        int countryIndex = CountryIndex.getIndex(this);
        Logger.logInfo("HYPERSIP_API", "CountryIndex:" + countryIndex);
        CountryData country = CountryData.countries[countryIndex];
        int[] freqs = country.frequencies;
        final List<HYPERDVB_ChannelInfo> channels = new ArrayList<>();
        // count includes the mode entry, so progress is 100 / length × i; with length 5, i = 1
        // gives 20 and i = 3 gives 60.
        double count = freqs.length;
        // The first entry is the DVB mode, followed by (bandwidth, frequency) pairs
        int dvbMode = freqs[0];
        Message message;
        int result;
        if (PlayerNative.openDevice(dvbMode) >= 0) {
            if (LogCapture.getEnabled()) {
                LogCapture.open(DeviceUtil.mytvPath + "log_channel.txt");
                LocationUtils.getCity();
                LogCapture.write(country.getName() + "\t" + LocationUtils.getCity() + "\t"
                        + LocationUtils.getCoordinates() + "\n");
            }
            signals.clear();
            mSearchHandler.removeMessages(MESSAGE_SEARCH_SELECTED);
            // The table must have odd length so that freqs[i + 1] exists for every odd i. The
            // bandwidth entry is multiplied by 1000 before use, so 6 becomes 6000.
            for (int i = 1; i < freqs.length && m_scan_stop == 0; i += 2) {
                int bandwidth = freqs[i] * 1000;
                int freq = freqs[i + 1];
                // A manual scan keeps the first pair's bandwidth but uses the chosen frequency,
                // and the break below stops after one pass.
                if (m_manual_flag) {
                    freq = m_manual_freq;
                }
                m_cur_freq = freq;
                m_acquired_avg = (int) (100.0 / count * i);
                mSearchHandler.sendEmptyMessage(MESSAGE_SEARCH_RUNNING);
                int found = PlayerNative.scanDvb(dvbMode, freq, bandwidth);
                if (found > 0) {
                    int level = Native.getSignalLevel();
                    setSignal(freq, level);
                    if (LogCapture.getEnabled()) {
                        LogCapture.write("freq \t\t\tnum \t\t\tsignal\n");
                        LogCapture.writeRecord("" + freq, found, level);
                        LogCapture.write("name \t\t\tid \t\t\tencrypted \t\t\tprovider\n");
                        // With log capture on, the presence of dump_ts.txt also records five
                        // seconds of each frequency that has services, blocking the scan thread
                        // meanwhile.
                        if (new File(DeviceUtil.mytvPath + "dump_ts.txt").exists()) {
                            String date_str = get_date_str();
                            String path = DeviceUtil.mytvPath + freq + "_" + date_str + ".mtv";
                            if (PlayerNative.startRecording(path) == 0L) {
                                Logger.logInfo("HYPERSIP_API", "record path:" + path);
                            }
                            try {
                                Thread.sleep(5000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            PlayerNative.stopRecording();
                        }
                    }
                }
                // fetchChannelInfo fills each found service in order; services whose name starts
                // with 'service' are dropped.
                for (int j = 0; j < found; j++) {
                    HYPERDVB_ChannelInfo info = new HYPERDVB_ChannelInfo();
                    info.dvb_mode = freqs[0];
                    info.bandw = bandwidth;
                    info.freq = freq;
                    PlayerNative.fetchChannelInfo(j, info);
                    if (!info.channel_name.startsWith("service")) {
                        // Names containing the marker 'SE6AL' have every '6' replaced by the
                        // character U+00D1 before they are stored.
                        if (info.channel_name.contains("SE6AL")) {
                            info.channel_name = info.channel_name.replace('6', '\u00d1');
                        }
                        if (LogCapture.getEnabled()) {
                            LogCapture.writeRecordWithLabel(info.channel_name, info.channel_id, info.encrypted, info.provider_name);
                        }
                        // Only known encryption states (0 or more) are cached. -1 leaves the
                        // lookup to EncryptionChecker later, as onToggleFavoriteStatus does.
                        if (info.encrypted >= 0) {
                            new EncryptionChecker(this).saveEncryption(info.channel_name, info.encrypted);
                        }
                        channels.add(info);
                    }
                }
                m_acquired = channels.size();
                mSearchHandler.sendEmptyMessage(MESSAGE_SEARCH_RUNNING);
                if (m_manual_flag) {
                    break;
                }
            }
            if (LogCapture.getEnabled()) {
                LogCapture.close();
            }
            // Channels of the hard-coded provider come first, then the rest by name using
            // case-sensitive String.compareTo; load_channels_test uses the same ordering.
            Collections.sort(channels, new Comparator<HYPERDVB_ChannelInfo>() {
                public int compare(HYPERDVB_ChannelInfo obj1, HYPERDVB_ChannelInfo obj2) {
                    if (obj1.provider_name.equalsIgnoreCase("Forever Group")) {
                        if (!obj2.provider_name.equalsIgnoreCase("Forever Group"))
                            return -1;
                    } else {
                        if (obj2.provider_name.equalsIgnoreCase("Forever Group"))
                            return 1;
                    }
                    return obj1.channel_name.compareTo(obj2.channel_name);
                }
            });
            mSearchHandler.post(new Runnable() {
                public void run() {
                    m_channels.clear();
                    m_channels.addAll(channels);
                    save_channels();
                }
            });
            PlayerNative.getDefaultValue();
            message = mSearchHandler.obtainMessage(MESSAGE_SEARCH_DONE);
            result = 0;
        } else {
            Logger.logError("HYPERSIP_API", "Failed To Find Device");
            mSearchHandler.post(new Runnable() {
                public void run() {
                    m_channels.clear();
                }
            });
            message = mSearchHandler.obtainMessage(MESSAGE_SEARCH_DONE);
            result = -1;
        }
        message.arg1 = result;
        mSearchHandler.sendMessage(message);
    }

    /**
     * Runs on the main thread when a scan ends. With channels, it chooses the start channel, sets
     * result 2 for any caller and tunes that channel; with none, it tunes nothing. Either way it
     * announces the new list and switches to live mode.
     */
    public void endScan() {
        int size = m_channels.size();
        int ch = -1, mainCh = -1;
        if (size > 0) {
            // Prefer the last channel named after the default channel without "SEG", else its SEG variant
            for (; size > 0; ) {
                HYPERDVB_ChannelInfo channel = m_channels.get(--size);

                // Walking from the end, the first upper-cased name that contains the
                // default_channel string and lacks 'SEG' wins. SEG matches only fill ch, which
                // ends at the lowest-index one passed. For ['A','X SEG','X','X SEG'] with 'X',
                // index 3 sets ch = 3, index 2 sets mainCh = 2, and channel 2 is tuned. The
                // resource string must be upper case to match.
                if (channel.channel_name.toUpperCase().contains(getString(R.string.default_channel)))
                    if (!channel.channel_name.toUpperCase().contains("SEG")) {
                        mainCh = size;
                        break;
                    } else {
                        ch = size;
                    }
            }

            setResult(2);
            if (mainCh >= 0) {
                tuneChannelProgress(getString(R.string.loading), mainCh);
            } else {
                // With no main match, it uses the SEG match if there is one, otherwise the first
                // channel.
                tuneChannelProgress(getString(R.string.loading), ch >= 0 ? ch : 0);
            }
            isStop = false;

        }
        EventBus.getDefault().post(new ChannelListChangedEvent());
        isTvState = 2;
    }

    /**
     * Hides the video surface and shows msg over it, in larger text when not in portrait.
     */
    void hide_video(String msg) {
        hide();
        surfaceTips.setVisibility(View.VISIBLE);
        surfaceTips.setTextSize(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 20 : 30);
        surfaceTips.setText(msg);
    }

    void show_video() {
        surfaceTips.setVisibility(View.GONE);
        show();
    }

    /**
     * Main-thread handler for UI updates. PROGRESS_CHANGED reschedules itself every 500 ms for
     * files and every 1000 ms for live TV; callers remove it before sending so only one loop runs.
     * It re-posts the status runnable, but updateUI runs first in this same call, so each update
     * shows the status from the previous poll.
     */
    protected void initMainHandler() {
        playerHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case PROGRESS_CHANGED:
                        updateTime = (isTvState == 1 ? 500 : 1000);
                        playerHandler.removeCallbacks(runnable);
                        playerHandler.post(runnable);
                        playerHandler.sendEmptyMessageDelayed(PROGRESS_CHANGED, updateTime);
                        updateUI();
                        break;
                    case HIDE_MINI_VOLUME:
                        hideMiniVolume();
                        break;
                    case HIDE_CONTROLER:
                        hideController();
                        break;
                    case PROGRESS_TEXT:
                        if (mProgressDialog != null) {
                            mProgressDialog.setMessage((String) msg.obj);
                        }
                        break;
                    // End-of-file return to the list, only in file mode. A floating overlay is
                    // torn down first and its surface returned to the layout. Then polling stops
                    // and the player closes before the list opens.
                    case OPEN_RECORDED_FILE_LIST:
                        if (isTvState == 1) {
                            if (mWindowManager != null) {
                                isFloatWindow = false;
                                Intent fxService = new Intent(MediaPlayerActivity.this, FxService.class);
                                stopService(fxService);
                                if (floatController.isShowing()) {
                                    floatController.dismiss();
                                }
                                mWindowManager.removeView(floatView);
                                mWindowManager = null;
                                SurfaceView view;
                                if (isHwVdec()) {
                                    view = new SurfaceView(MediaPlayerActivity.this);
                                    MediaCodecDecoder.setSurfaceView(view);
                                } else {
                                    view = new PlayerSurfaceView(getApplication(), false);
                                }
                                m_layout.addView(view);
                            }
                            cancelDelayHide();
                            playerHandler.removeMessages(PROGRESS_CHANGED);
                            PlayerNative.closePlayer();
                            Intent intent = new Intent();
                            intent.setClass(MediaPlayerActivity.this, FileListActivity.class);
                            startActivityForResult(intent, 1);
                        }
                        break;
                    // Deferred thumbnail for the file opened from the list, sent one second after
                    // it was opened.
                    case RECORDED_FILE_SNAPSHOT: {
                        Logger.logInfo("MediaPlayerActivity", "recorded_set_thumb:run");
                        recorded_set_thumb(FileListActivity.fileList.get(index).filePath);
                    }
                    break;
                    // Custom toast layouts: ALERT_TEXT sits near the bottom, and
                    // ALERT_CAPTURE_RECORD_TEXT stretches across the top.
                    case ALERT_TEXT: {
                        LayoutInflater inflater = getLayoutInflater();
                        View layout = inflater.inflate(R.layout.custom, null);

                        TextView text = (TextView) layout.findViewById(R.id.tvTextToast);
                        text.setText((String) msg.obj);
                        Toast to = new Toast(getApplicationContext());
                        to.setGravity(Gravity.BOTTOM, 0, 150);
                        to.setDuration(Toast.LENGTH_LONG);
                        to.setView(layout);
                        to.show();
                    }
                    break;
                    case ALERT_CAPTURE_RECORD_TEXT: {
                        LayoutInflater inflater = getLayoutInflater();
                        View layout = inflater.inflate(R.layout.custom2, null);

                        TextView text = (TextView) layout.findViewById(R.id.tv2TextToast);
                        text.setText((String) msg.obj);
                        Toast to = new Toast(getApplicationContext());
                        to.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
                        to.setDuration(Toast.LENGTH_LONG);
                        to.setView(layout);
                        to.show();
                    }
                    break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Refreshes the player UI from the last polled status; it does nothing while a dialog shows or
     * before the first poll. File mode drives the seek bar and time labels and detects the end;
     * live mode shows the recording time. Both modes update the play, record and signal icons and
     * enforce storage and size limits on a running recording. Finally, the video is shown, or
     * hidden with a reason.
     */
    private void updateUI() {
        if (mProgressDialog == null && !searchDialog.isShowing() && state != null) {
            long duration = state.duration;
            long position = state.position;
            long recordTime = state.recordedTime;
            // Negative native values are treated as 0.
            if (duration < 0) duration = 0;
            if (position < 0) position = 0;
            if (isTvState == 1) {
                if (duration != 0) {
                    if (duration != seekBar.getMax()) {
                        seekBar.setMax((int) duration);
                    }
                    seekBar.setProgress((int) position);
                    // Counts polls in a row with an unchanged position, which is used below to
                    // detect a stalled end.
                    if (pre_time_playing == position) {
                        same_time_cnt++;
                    } else {
                        same_time_cnt = 0;
                    }
                    pre_time_playing = position;
                } else {
                    seekBar.setProgress(0);
                }
                // Formats milliseconds as hh:mm:ss: 3725000 ms is 3725 s, or 62 min, giving
                // '01:02:05'.
                long playedSec = position / 1000;
                long totalSec = duration / 1000;
                long playedMin = playedSec / 60;
                playedTextView.setText(String.format("%02d:%02d:%02d", playedMin / 60, playedMin % 60, playedSec % 60));
                long totalMin = totalSec / 60;
                durationTextView.setText(String.format("%02d:%02d:%02d", totalMin / 60, totalMin % 60, totalSec % 60));
                if (delay == 0 && state.duration > 0 && state.playing == 1) {
                    // Playback reached the end (or stalled near it): return to the file list
                    if (playedSec >= totalSec) {
                        // Once the whole seconds played reach the total, it returns to the list
                        // after the remaining time plus one second; for example 60500 − 60200 +
                        // 1000 = 1300 ms. Setting delay = 1 keeps this from being scheduled again.
                        playerHandler.sendEmptyMessageDelayed(OPEN_RECORDED_FILE_LIST, state.duration - state.position + 1000);
                        delay = 1;
                        same_time_cnt = 0;
                        return;
                    }
                    // If the position stayed unchanged for more than two polls within 2 s of the
                    // end, it goes back to the list at once.
                    if (same_time_cnt > 2 && state.duration - state.position < 2000) {
                        playerHandler.sendEmptyMessage(OPEN_RECORDED_FILE_LIST);
                        delay = 1;
                        same_time_cnt = 0;
                        return;
                    }
                }
            } else {
                long recordSec = recordTime / 1000;
                long recordMin = recordSec / 60;
                if (recording != null) {
                    recording.setText(String.format("%02d:%02d:%02d", recordMin / 60, recordMin % 60, recordSec % 60));
                }
            }
            bn_play.setImageResource(state.playing != 0 ? R.drawable.btn_play_pause : R.drawable.btn_play);
            if (state.recording != 0) {
                bn_record.setImageResource(R.drawable.btn_record_stop);
                recording.setVisibility(View.VISIBLE);
                bn_prev.setVisibility(View.INVISIBLE);
                bn_next.setVisibility(View.INVISIBLE);
                // Checked on every poll while recording. Low space stops the recording and saves
                // its duration without starting a new one.
                if (!checkStorageAvailable(DeviceUtil.rootPath, STORAGE_LIMIT)) {
                    PlayerNative.stopRecording();
                    long t = Native.get_file_time(record_filename);
                    recorded_set_time(record_filename, t);
                    Logger.logInfo("HYPERSIP_API", "limit by storage, stop record! path:" + record_filename + " length:" + t);
                    ToastUtils.showCenterToast(this, "Stop recording, " + DeviceUtil.storageLabel + " size is less than "
                            + STORAGE_LIMIT + "MB, Please free more space or adjust storage limits in the setting.", 600);
                } else if (FileSizeUtil.getFileSize(record_filename, 4) > 1.9) {
                    // Split the recording into a new file before it grows too large
                    PlayerNative.stopRecording();
                    // Past the size threshold, recording continues in a new file named from the
                    // current time, and record_filename moves to that file.
                    String date_str = get_date_str();
                    record_filename = DeviceUtil.mytvPath + date_str + ".mtv";
                    if (Native.record(record_filename) == 0L) {
                        Logger.logInfo("HYPERSIP_API", "more record path:" + record_filename);
                        ToastUtils.showCenterToast(this, "The file has been maximum!\n" + getResources().getString(R.string.record)
                                + " " + DeviceUtil.storageLabel + " " + date_str + ".mtv", 600);
                    }
                }
            } else {
                bn_record.setImageResource(R.drawable.btn_record);
                recording.setVisibility(View.GONE);
                bn_prev.setVisibility(View.VISIBLE);
                bn_next.setVisibility(View.VISIBLE);
            }
            // The mode-specific buttons are updated only while the full controller shows. The
            // record button stays hidden for Spanish locales.
            if (controlView.getVisibility() == View.VISIBLE) {
                if (isTvState == 1) {
                    bn_channel_name.setText(channelName);
                    bn_channel_name.setVisibility(View.VISIBLE);
                    bn_record.setVisibility(View.GONE);
                    bn_signal.setVisibility(View.GONE);
                    bn_play.setVisibility(View.VISIBLE);
                    has_onlineTv.setVisibility(View.VISIBLE);
                } else if (isTvState == 2) {
                    if (!DeviceUtil.isSpanishLocale(this)) {
                        bn_record.setVisibility(View.VISIBLE);
                    }
                    bn_signal.setVisibility(View.VISIBLE);
                    bn_play.setVisibility(View.GONE);
                    has_onlineTv.setVisibility(View.GONE);
                }
            }
            // A status above 0 resets the no-signal counter. At 1 s polling, the video is hidden
            // after about five seconds without signal.
            if (state.status <= 0) {
                no_signal_cnt++;
            } else {
                no_signal_cnt = 0;
            }
            // Levels 1 to 4 have their own icons. 0 or below shows ic_signal_0, and anything above
            // 4 shows ic_signal_5.
            switch (state.status) {
                case 1:
                    bn_signal.setImageResource(R.drawable.ic_signal_1);
                    break;
                case 2:
                    bn_signal.setImageResource(R.drawable.ic_signal_2);
                    break;
                case 3:
                    bn_signal.setImageResource(R.drawable.ic_signal_3);
                    break;
                case 4:
                    bn_signal.setImageResource(R.drawable.ic_signal_4);
                    break;
                default:
                    bn_signal.setImageResource(state.status <= 0 ? R.drawable.ic_signal_0 : R.drawable.ic_signal_5);
                    break;
            }
            if (isTvState == 2) {
                // Live TV with no valid channel shows the no-channels message instead of video.
                if (m_current_channel < 0 || m_current_channel >= m_channels.size()) {
                    hide_video(getString(R.string.no_channels_all));
                    return;
                }
                HYPERDVB_ChannelInfo info = m_channels.get(m_current_channel);
                // Encrypted or audio-only channels keep the message that SearchHandler put over
                // the video, so show_video is skipped.
                if (info.encrypted == 1 || info.audio_only == 1) {
                    return;
                }
                if (no_signal_cnt > 4) {
                    hide_video(getString(R.string.no_signal));
                    return;
                }
            }
            show_video();
        }
    }

    private void hideMiniVolume() {
        miniVolume.setVisibility(View.GONE);
    }

    /**
     * Width comes from getMetrics. Height comes from getRealMetrics, which includes the system
     * bars, only on API 17 to 23, and from getMetrics otherwise. controlHeight is set for portrait
     * here, and onConfigurationChanged overrides it for landscape.
     */
    private void getScreenSize() {
        WindowManager manager = this.getWindowManager();
        Display displayOrigin = manager.getDefaultDisplay();
        DisplayMetrics dmBig = new DisplayMetrics();
        DisplayMetrics dm = new DisplayMetrics();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
            displayOrigin.getMetrics(dmBig);
        else displayOrigin.getRealMetrics(dmBig);
        displayOrigin.getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dmBig.heightPixels;
        controlHeight = mSmallHeight / 10 + 30;
        mDensity = dmBig.density;
        Logger.logInfo("HYPERDVB_API", "Width:" + screenWidth + " Height:" + screenHeight + " controlHeight:" + controlHeight);
    }

    private void goToFullscreen() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    public void exitFullScreen() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Sizes the portrait player from PlayerNative.getVideoHeight for the screen width and keeps
     * that size for later restore. It adds the EGL surface and forwards touches to the gesture
     * detector only in landscape. The touch listener returns false so the click listener still
     * toggles the controller. It also wires the seek bar, the gesture-tip checkbox and the simple
     * controller.
     */
    private void initVideoContainer() {
        Display mDisplay = this.getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        mDisplay.getMetrics(dm);
        dvbPlayer = (RelativeLayout) findViewById(R.id.dvb_player);
        ViewGroup.LayoutParams layoutParams = dvbPlayer.getLayoutParams();
        layoutParams.height = PlayerNative.getVideoHeight(dm.widthPixels);
        dvbPlayer.setLayoutParams(layoutParams);
        mSmallHeight = layoutParams.height;
        mSmallWidth = layoutParams.width;

        surfaceContainer = (RelativeLayout) findViewById(R.id.surface_container);
        surfaceContainer.addView(createEGLSurface(this));
        surfaceTips = (TextView) findViewById(R.id.surface_tips);

        mGestureDetector = new GestureDetector(this, new GestureHandler());
        surfaceContainer.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                if (mIsLandscape) {
                    mGestureDetector.onTouchEvent(arg1);
                }
                return false;
            }

        });
        // topView's visibility stands for the state of the whole controller.
        surfaceContainer.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (topView.getVisibility() == View.VISIBLE) {
                    cancelDelayHide();
                    hideController();
                } else {
                    showController();
                    hideControllerDelay();
                }
            }

        });

        controlView = (LinearLayout) findViewById(R.id.player_controller);
        has_onlineTv = (LinearLayout) controlView.findViewById(R.id.has_onlineTv);
        durationTextView = (TextView) controlView.findViewById(R.id.duration);
        playedTextView = (TextView) controlView.findViewById(R.id.has_played);
        seekBar = (SeekBarVideo) controlView.findViewById(R.id.seekbar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                MediaPlayerActivity.progressSave = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                playerHandler.removeMessages(HIDE_CONTROLER);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeking happens once, on release, to the last progress reported, and the
                // auto-hide is re-armed for five seconds.
                PlayerNative.seekTo(MediaPlayerActivity.progressSave);
                playerHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, 5000);
            }
        });

        topView = (LinearLayout) findViewById(R.id.player_status_bar);
        middleView = (LinearLayout) findViewById(R.id.gesture_tips);
        donnotRemind = (CheckBox) findViewById(R.id.checkbox_do_not_remind);
        donnotRemind.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hides gesture tips from now on; showController shows signal tips in their place.
                DeviceUtil.putBoolPref(MediaPlayerActivity.this.getApplicationContext(), "GESTURE_TIPS_CLOSED", true);
            }
        });
        signalTipInit();

        // Simple controller
        simpleControlView = (LinearLayout) findViewById(R.id.player_simple_controller);
        simpleBtnChannelPrev = (ImageButton) simpleControlView.findViewById(R.id.button_channel_prev);
        simpleBtnChannelNext = (ImageButton) simpleControlView.findViewById(R.id.button_channel_next);
        btnFullscreen = (ImageButton) simpleControlView.findViewById(R.id.button_fullscreen);
        toggleFavor = (ImageButton) findViewById(R.id.button_toggle_fav);

        getScreenSize();
    }

    /**
     * Finds the controller buttons and wires them. It depends on initVideoContainer (topView,
     * controlView, dvbPlayer, simple controller) and initWidgetLayout (rightView, the sound and
     * brightness views, mAudioManager), which onCreate runs first.
     */
    private void initControllerListener() {
        bn_channel_name = (TextView) topView.findViewById(R.id.channel_name);
        bn_signal = (ImageButton) topView.findViewById(R.id.signal);
        buttonTop = (ImageButton) topView.findViewById(R.id.buttonTop);
        isheadset = (ImageButton) topView.findViewById(R.id.isheadset);
        // The tag records the audio route: true for headphones, false for the speaker.
        isheadset.setTag(false);
        if (mAudioManager.isWiredHeadsetOn()) {
            isheadset.setTag(true);
            isheadset.setImageResource(R.drawable.btn_headphone);
        }
        bn_open = (ImageButton) controlView.findViewById(R.id.button0);  //播出单个文件
        bn_channels = (ImageButton) controlView.findViewById(R.id.button1);  //搜索
        bn_prev = (ImageButton) controlView.findViewById(R.id.button2);  //上一个播放文件
        bn_play = (ImageButton) controlView.findViewById(R.id.button3);
        bn_next = (ImageButton) controlView.findViewById(R.id.button4);
        bn_volume = (ImageButton) controlView.findViewById(R.id.button5);
        bn_epg = (ImageButton) controlView.findViewById(R.id.button6);
        bn_capture = (ImageButton) controlView.findViewById(R.id.button7);
        bn_cc = (ImageButton) controlView.findViewById(R.id.button8);
        bn_teletext = (ImageButton) controlView.findViewById(R.id.button9);
        bn_setting = (ImageButton) controlView.findViewById(R.id.button10);
        bn_record = (ImageButton) controlView.findViewById(R.id.bn_record);
        recording = (TextView) controlView.findViewById(R.id.recording);
        bn_cc.setVisibility(View.GONE);
        bn_teletext.setVisibility(View.GONE);
        hasSettingAlertWindow = false;
        ImageButton small = (ImageButton) rightView.findViewById(R.id.btn_float_window);
        small.setVisibility(View.VISIBLE);
        // After confirmation, switches to the floating window. From API 23 without the overlay
        // permission, it opens the settings screen instead, and onActivityResult and onResume
        // finish the switch after the grant.
        small.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MediaPlayerActivity.this);
                builder.setTitle(R.string.switch_float_window).setMessage(R.string.switch_float_window_tips).setCancelable(true).setNegativeButton(android.R.string.cancel, new
                        DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                            if (!Settings.canDrawOverlays(MediaPlayerActivity.this)) {
                                // SYSTEM_ALERT_WINDOW permission not granted
                                hasSettingAlertWindow = false;
                                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                                intent.setData(Uri.parse("package:" + getPackageName()));
                                startActivityForResult(intent, ALERT_WINDOW_REQUEST_CODE);
                                return;
                            }
                        }
                        createWindowManager();
                    }
                });
                builder.create().show();
            }
        });

        btnComment = (ImageButton) rightView.findViewById(R.id.btn_comment);
        btnComment.setVisibility(View.GONE);
        if (DeviceUtil.isSpanishLocale(this))
            bn_open.setVisibility(View.GONE);
        bn_open.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // hasPermission returns true when the permission is denied, so this asks for
                // storage first, and onRequestPermissionsResult calls open() after the grant.
                if (hasPermission(PERMISSION[0])) {
                    Logger.logInfo("WelcomeActivity", "requestPermissions");
                    ActivityCompat.requestPermissions(MediaPlayerActivity.this, PERMISSION, PERMISSION_STORAGE_OPEN);
                } else open();
            }

        });

        ImageButton button_scan = (ImageButton) dvbPlayer.findViewById(R.id.button_search_channel);
        button_scan.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                m_manual_flag = false;
                // With log capture on, scanning needs storage permission first. After the grant,
                // onRequestPermissionsResult starts the scan without this confirmation dialog.
                if (LogCapture.getEnabled() && hasPermission(PERMISSION[0])) {
                    Logger.logInfo("WelcomeActivity", "requestPermissions");
                    ActivityCompat.requestPermissions(MediaPlayerActivity.this, PERMISSION, PERMISSION_STORAGE_SCAN);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MediaPlayerActivity.this);
                    builder.setTitle(R.string.auto_search_title);
                    builder.setMessage(R.string.auto_search);
                    builder.setCancelable(false).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            scan();
                        }
                    });
                    builder.create().show();
                }
            }
        });

        // A long press offers a manual scan of a single frequency from the country table.
        button_scan.setOnLongClickListener(new OnLongClickListener() {
            public boolean onLongClick(View v) {
                LayoutInflater inflater = LayoutInflater.from(MediaPlayerActivity.this);
                View layout = inflater.inflate(R.layout.spinner_dialog, null);
                int defaultSelect = CountryIndex.getIndex(MediaPlayerActivity.this);
                int list[] = CountryData.countries[defaultSelect].frequencies;
                // One label per (bandwidth, frequency) pair: a table of length 5 gives two labels,
                // at indexes 1/2 = 0 and 3/2 = 1.
                String freq[] = new String[(list.length / 2)];
                for (int i = 1; i < list.length; i += 2) {
                    int f = list[i + 1];
                    freq[i / 2] = f + " KHz";
                }

                final Spinner spinner = (Spinner) layout.findViewById(R.id.spinner);
                TextView title = (TextView) layout.findViewById(R.id.title);
                TextView text = (TextView) layout.findViewById(R.id.text);
                title.setText(R.string.manual_search_title);
                text.setText(R.string.freq);
                spinner.setAdapter(new ArrayAdapter(MediaPlayerActivity.this, android.R.layout.simple_list_item_1, freq));

                spinner.setSelection(0);
                AlertDialog.Builder builder = new AlertDialog.Builder(MediaPlayerActivity.this);
                builder.setView(layout);
                builder.setCancelable(false).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String f = String.valueOf(spinner.getSelectedItem());
                        if (!TextUtils.isEmpty(f)) {
                            m_manual_flag = true;
                            // The first six characters are parsed as the frequency, so '473000
                            // KHz' yields 473000.
                            m_manual_freq = Integer.parseInt(f.substring(0, 6));
                            scan();
                            dialog.cancel();
                        }
                    }
                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.create().show();
                return true;
            }
        });
        bn_channels.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                m_manual_flag = false;
                if (LogCapture.getEnabled() && hasPermission(PERMISSION[0])) {
                    Logger.logInfo("WelcomeActivity", "requestPermissions");
                    ActivityCompat.requestPermissions(MediaPlayerActivity.this, PERMISSION, PERMISSION_STORAGE_SCAN);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MediaPlayerActivity.this);
                    builder.setTitle(R.string.auto_search_title);
                    builder.setMessage(R.string.auto_search);
                    builder.setCancelable(false).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            scan();
                        }
                    });
                    builder.create().show();
                }
            }

        });
        // The top button behaves like the first stage of Back.
        buttonTop.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dialog();
            }
        });


        // Previous: live mode steps backwards with wrap-around, and file mode steps through the
        // file list.
        simpleBtnChannelPrev.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                cancelDelayHide();
                hideControllerDelay();
                if (isTvState != 1) {
                    boolean hid_encrypt = DeviceUtil.getBoolPref(MediaPlayerActivity.this, "HIDE_ENCRYPT_PROGRAM", true);
                    int cnt = 0;
                    // With the hide-encrypted preference on (the default), encrypted channels are
                    // skipped unless they belong to the hard-coded provider, and cnt bounds the
                    // loop to one lap. With 3 channels, the current one at 0 and channel 2
                    // encrypted, the index goes 0 → 2 (skipped) → 1. With an empty list the index
                    // becomes -1, and SearchHandler rejects the queued tune.
                    do {
                        m_current_channel--;
                        if (m_current_channel < 0)
                            m_current_channel = m_channels.size() - 1;
                        cnt++;
                    } while ((cnt < m_channels.size())
                            && (hid_encrypt) && m_channels.get(m_current_channel).encrypted > 0 && !"Forever Group".equalsIgnoreCase(m_channels.get(m_current_channel).provider_name));
                    tuneChannelProgress(getString(R.string.loading), m_current_channel);
                } else {
                    // Wraps the file index at both ends of FileListActivity.fileList, then reopens
                    // the player on that file.
                    index--;
                    if (index >= FileListActivity.fileList.size()) index = 0;
                    else if (index < 0) index = FileListActivity.fileList.size() - 1;
                    PlayerNative.closePlayer();
                    PlayerNative.openFile(FileListActivity.fileList.get(index).filePath);
                    channelName = FileListActivity.fileList.get(index).fileName;
                }
            }
        });
        // Same behaviour as the simple controller's previous button, for the full controller.
        bn_prev.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                cancelDelayHide();
                hideControllerDelay();
                if (isTvState != 1) {
                    boolean hid_encrypt = DeviceUtil.getBoolPref(MediaPlayerActivity.this, "HIDE_ENCRYPT_PROGRAM", true);
                    int cnt = 0;
                    do {
                        m_current_channel--;
                        if (m_current_channel < 0)
                            m_current_channel = m_channels.size() - 1;
                        cnt++;
                    } while ((cnt < m_channels.size())
                            && (hid_encrypt) && m_channels.get(m_current_channel).encrypted > 0 && !"Forever Group".equalsIgnoreCase(m_channels.get(m_current_channel).provider_name));
                    tuneChannelProgress(getString(R.string.loading), m_current_channel);
                } else {
                    index--;
                    if (index >= FileListActivity.fileList.size()) index = 0;
                    else if (index < 0) index = FileListActivity.fileList.size() - 1;
                    PlayerNative.closePlayer();
                    PlayerNative.openFile(FileListActivity.fileList.get(index).filePath);
                    channelName = FileListActivity.fileList.get(index).fileName;
                }
            }
        });
        // Switches audio between speaker and headphones while keeping currentVolume. For the
        // speaker it turns the speakerphone on in communication mode. For headphones it returns to
        // normal mode and re-applies the volume up to five times, 100 ms apart, until the stream
        // reports the requested level.
        isheadset.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelDelayHide();
                hideControllerDelay();
                Logger.logInfo("HYPERDVB_API", "get volume1:" + mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + " set:" + currentVolume);
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
                if ((boolean) (isheadset.getTag())) {
                    mAudioManager.setMicrophoneMute(false);
                    mAudioManager.setSpeakerphoneOn(true);
                    isheadset.setTag(false);
                    isheadset.setImageResource(R.drawable.btn_speaker);
                    setVolumeControlStream(AudioManager.STREAM_MUSIC);
                    mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
                    mAudioManager.setMicrophoneMute(false);
                    mAudioManager.setSpeakerphoneOn(true);
                    mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                } else {
                    isheadset.setImageResource(R.drawable.btn_headphone);
                    isheadset.setTag(true);
                    mAudioManager.setMicrophoneMute(false);
                    mAudioManager.setSpeakerphoneOn(false);
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
                    mAudioManager.setMode(AudioManager.MODE_NORMAL);
                    for (int i = 0; i < 5; i++) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
                        int volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        Logger.logInfo("HYPERDVB_API", "get volume:" + volume + " set:" + currentVolume);
                        if (volume == currentVolume)
                            break;
                    }
                }
            }
        });

        // Next: mirrors the previous buttons, stepping forward and wrapping to 0.
        simpleBtnChannelNext.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                cancelDelayHide();
                hideControllerDelay();
                if (isTvState != 1) {
                    boolean hid_encrypt = DeviceUtil.getBoolPref(MediaPlayerActivity.this, "HIDE_ENCRYPT_PROGRAM", true);
                    int cnt = 0;
                    do {
                        m_current_channel++;
                        if (m_current_channel >= m_channels.size())
                            m_current_channel = 0;
                        cnt++;
                    } while ((cnt < m_channels.size())
                            && (hid_encrypt) && m_channels.get(m_current_channel).encrypted > 0 && !"Forever Group".equalsIgnoreCase(m_channels.get(m_current_channel).provider_name));
                    tuneChannelProgress(getString(R.string.loading), m_current_channel);
                } else {
                    index++;
                    if (index >= FileListActivity.fileList.size()) index = 0;
                    else if (index < 0) index = FileListActivity.fileList.size() - 1;
                    PlayerNative.closePlayer();
                    PlayerNative.openFile(FileListActivity.fileList.get(index).filePath);
                    channelName = FileListActivity.fileList.get(index).fileName;
                }
            }
        });

        // Fullscreen controller
        btnFullscreen.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                goToFullscreen();
            }
        });

        // Same as the simple controller's next button.
        bn_next.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                cancelDelayHide();
                hideControllerDelay();
                if (isTvState != 1) {
                    boolean hid_encrypt = DeviceUtil.getBoolPref(MediaPlayerActivity.this, "HIDE_ENCRYPT_PROGRAM", true);
                    int cnt = 0;
                    do {
                        m_current_channel++;
                        if (m_current_channel >= m_channels.size())
                            m_current_channel = 0;
                        cnt++;
                    } while ((cnt < m_channels.size())
                            && (hid_encrypt) && m_channels.get(m_current_channel).encrypted > 0 && !"Forever Group".equalsIgnoreCase(m_channels.get(m_current_channel).provider_name));
                    tuneChannelProgress(getString(R.string.loading), m_current_channel);
                } else {
                    index++;
                    if (index >= FileListActivity.fileList.size()) index = 0;
                    else if (index < 0) index = FileListActivity.fileList.size() - 1;
                    PlayerNative.closePlayer();
                    PlayerNative.openFile(FileListActivity.fileList.get(index).filePath);
                    channelName = FileListActivity.fileList.get(index).fileName;
                }
            }
        });

        // Toggles native play/pause and shows the pause dialog, whose play button resumes
        // playback.
        bn_play.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                cancelDelayHide();
                hideController();
                PlayerNative.togglePlayPause();
                if (adPauseDialog != null) {
                    adPauseDialog.show();
                }
            }

        });

        // this EPG button is used for toggle favorites.
        bn_epg.setOnClickListener(new OnClickListener() {
            // The favorite toggle shares onToggleFavoriteStatus with toggleFavor below.
            @Override
            public void onClick(View view) {
                onToggleFavoriteStatus();
            }
        });

        toggleFavor.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onToggleFavoriteStatus();
            }
        });

        // Snapshots need storage permission and software decoding; with hardware decoding only a
        // toast is shown.
        bn_capture.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                if (hasPermission(PERMISSION[0])) {
                    Logger.logInfo("WelcomeActivity", "requestPermissions");
                    ActivityCompat.requestPermissions(MediaPlayerActivity.this, PERMISSION, PERMISSION_STORAGE_CAPTURE);
                } else if (isHwVdec()) {
                    Toast.makeText(MediaPlayerActivity.this, R.string.capture_not_supported, Toast.LENGTH_SHORT).show();
                } else capture();
            }
        });

        String language = getResources().getConfiguration().locale.getLanguage();
        if (DeviceUtil.isSpanishLocale(this))
            bn_record.setVisibility(View.GONE);
        // Same permission pattern as open: request first, and onRequestPermissionsResult runs
        // record() after the grant.
        bn_record.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (hasPermission(PERMISSION[0])) {
                    Logger.logInfo("WelcomeActivity", "requestPermissions");
                    ActivityCompat.requestPermissions(MediaPlayerActivity.this, PERMISSION, PERMISSION_STORAGE_RECORD);
                } else record();
            }
        });
        bn_setting.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Logger.logInfo("HYPERSIP_API", "onClick:setting");
                Intent intent = new Intent();
                intent.setClass(MediaPlayerActivity.this, SettingsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivityForResult(intent, 0);
            }

        });
        // This button cycles zoom: displayMode goes 0 → 1 → 2 → 0 and is saved with the channels.
        // It is unsupported with hardware decoding.
        bn_volume.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                cancelDelayHide();
                hideControllerDelay();
                if (isHwVdec()) {
                    Toast.makeText(MediaPlayerActivity.this, R.string.zoom_not_supported, Toast.LENGTH_SHORT).show();
                } else {
                    displayMode++;
                    if (displayMode == 3)
                        displayMode = 0;
                    save_channels();
                    PlayerNative.setDisplayMode(displayMode);
                }
            }

        });

        // Volume change
        mSoundView.setOnVolumeChangeListener(new SoundView.VolumeChangeListener() {

            // Slider changes apply the volume and re-arm the auto-hide.
            @Override
            public void onVolumeChanged(int index) {
                cancelDelayHide();
                updateVolume(index);
                hideControllerDelay();
            }
        });

        mBrightnessView.setOnBrightnessChangeListener(new BrightnessView.OnBrightnessChangeListener() {

            @Override
            public void onLevelChanged(int level) {
                cancelDelayHide();
                setBrightness(level);
                hideControllerDelay();
            }
        });

        // Signal details start hidden. The signal icon toggles them, and signalTipShow fills them
        // only when the receiver reports data.
        signalTipEnable = false;
        bn_signal.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (signalTipEnable) {
                    signalTipEnable = false;
                    signalTipHide();
                } else {
                    signalTipEnable = true;
                    signalTipShow();
                }
            }
        });

    }

    /**
     * Without a USB tuner and with the ONBOARD preference false, it returns 0 without opening
     * anything. Otherwise it returns Native.open_device's result for the selected country. The
     * result is also stored in mDeviceStatus.
     */
    private int initDevice() {
        if (!DeviceUtil.hasUsbDevice(this) && !DeviceUtil.getBoolPrefFalse(this, "ONBOARD")) {
            mDeviceStatus = 0;
        } else {
            mDeviceStatus = Native.open_device(CountryIndex.getSelectedCountryId());
            Log.d(TAG, "initDevice: open_device ret:" + mDeviceStatus);
        }
        return mDeviceStatus;
    }

    /**
     * Returns true only on API 23+ when the permission is denied; callers read true as 'must
     * request'. Below API 23 it is always false.
     */
    private boolean hasPermission(String permission) {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_DENIED);
    }

    /**
     * Builds a two-bit mask (1 = phone state denied, 2 = location denied) so one request covers
     * whatever is missing; with both granted, nothing is requested. Location updates start now if
     * location is already granted, otherwise after the grant.
     */
    private void initPermission() {
        int flag = 0;
        if (hasPermission(android.Manifest.permission.READ_PHONE_STATE)) {
            flag += 1;
        }
        if (hasPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
            flag += 2;
        } else {
            LocationUtils.startLocating(this);
        }
        if (flag == 1) {
            ActivityCompat.requestPermissions(this, PERMISSION_PHONE, PERMISSION_READ_PHONE);
        } else if (flag == 2) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_LOCATION);
        } else if (flag == 3) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_PHONE_STATE,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_PHONE_LOCATION);
        }
    }

    /**
     * Handles every granted entry; denials are ignored. A storage grant refreshes the storage
     * paths and retries the action named by the request code. A phone grant stores the IMEI in
     * preferences, and a location grant starts location updates.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {    //成功
                Logger.logInfo("MediaPlayerActivity", permissions[i]);
                if (permissions[i].equals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    DeviceUtil.initStoragePaths(this);
                    if (requestCode == PERMISSION_STORAGE_CAPTURE) capture();
                    else if (requestCode == PERMISSION_STORAGE_RECORD) record();
                    else if (requestCode == PERMISSION_STORAGE_OPEN) open();
                    else if (requestCode == PERMISSION_STORAGE_UPDATE_APP)
                        new ApkUpdater().startUpdate(getApplicationContext(), DeviceUtil.mytvPath, getString(R.string.app_folder),
                                versionName, versionCode, apkUrl);
                    else if (requestCode == PERMISSION_STORAGE_SCAN) scan();
                } else if (permissions[i].equals(android.Manifest.permission.READ_PHONE_STATE)) {
                    String imei = DeviceUtil.getImei(this);
                    DeviceUtil.putStringPref(this, "imei", imei);
                } else if (permissions[i].equals(android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    LocationUtils.startLocating(this);
                }
            }
        }
    }

    /**
     * Loads the storage reserve (default 300 MB) and the gesture brightness step (default 12 of
     * 0..15), and fixes the config file path in app-private storage.
     */
    private void initBasicParams() {
        SharedPreferences prefs = getSharedPreferences(getString(R.string.app), 0);
        STORAGE_LIMIT = prefs.getLong("Storage_Reserve", 300);
        currentBrightness = prefs.getInt("screen_brightness", 12);

        m_cfg_file = getApplicationContext().getFilesDir().getAbsolutePath() + "/hyperplayer_config.bin";
        Logger.logInfo("HYPERSIP_API", "m_cfg_file = " + m_cfg_file);
    }

    private void initAlarmService() {
        startService(new Intent(this, EpgAlarmService.class));
        int sdk = Build.VERSION.SDK_INT;
        Intent intent = new Intent(this, EpgAlarmService.class);
        intent.setAction("android.intent.action.DaemonService");
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    private void stopAlarmService() {
        try {
            unbindService(mConnection);
        } catch (Exception e) {
        }
    }

    /**
     * Rebuilds the favorites map from the database, one entry per channel id.
     */
    public void initFavoriteChannels() {
        fdb = DbHelper.getInstance(this);
        favoriteChannels = new HashMap<>();
        for (ChannelBean bean : fdb.findAll(ChannelBean.class)) {
            favoriteChannels.put(bean.getChannelId(), bean);
        }
    }

    /**
     * Adds or removes the current channel from favorites, in both the map and the database, and
     * updates both favorite icons. It does nothing with no channels or with an index past the end.
     * The key is frequency / 1000 + '_' + service id, the same key SearchHandler checks. An
     * unknown encryption state (-1) is looked up by name before saving.
     */
    public void onToggleFavoriteStatus() {
        if (m_channels.size() == 0) {
            return;
        }
        if (m_current_channel >= m_channels.size()) {
            return;
        }
        HYPERDVB_ChannelInfo info = m_channels.get(m_current_channel);
        String channelId = info.freq / 1000 + "_" + info.channel_id;
        int icon;
        if (!favoriteChannels.isEmpty() && favoriteChannels.containsKey(channelId)) {
            favoriteChannels.remove(channelId);
            fdb.deleteByWhere(ChannelBean.class, "channelId ='" + channelId + "'");
            icon = R.drawable.ic_favorite_off;
        } else {
            ChannelBean bean = new ChannelBean();
            bean.setId(info.channel_id);
            bean.setChannelId(channelId);
            bean.setChannelName(info.channel_name);
            int encrypted = info.encrypted;
            bean.setDvd_mode("" + (encrypted == -1 ? new EncryptionChecker(this).getEncryptedState(info.channel_name) : encrypted));
            favoriteChannels.put(channelId, bean);
            fdb.save(bean);
            icon = R.drawable.ic_favorite_on;
        }
        bn_epg.setImageResource(icon);
        toggleFavor.setImageResource(icon);
    }

    /**
     * Creates the audio manager, the volume and brightness popups, the right-side controller and
     * the lock popup. The lock button toggles isLock. Locking hides the controller and centres the
     * lock button; unlocking returns it to the left edge and shows the controller.
     */
    private void initWidgetLayout() {
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        mSoundView = new SoundView(this);
        mBrightnessView = new BrightnessView(this);
        mSoundWindow = new PopupWindow(mSoundView, mSoundView.height, mSoundView.width);
        mBrightnessWindow = new PopupWindow(mBrightnessView, mBrightnessView.viewWidth, mBrightnessView.viewHeight);

        rightView = getLayoutInflater().inflate(R.layout.right_controller, null);
        rightControler = new PopupWindow(rightView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);  //Float Window

        /**Controller for lock*/
        lockView = getLayoutInflater().inflate(R.layout.lock, null);
        lockController = new PopupWindow(lockView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        lockBtn = (ImageView) lockView.findViewById(R.id.btn_lock);
        isLock = false;
        lockView.setVisibility(View.GONE);
        rightView.setVisibility(View.GONE);
        lockBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLock) {
                    isLock = false;
                    lockBtn.setImageResource(R.drawable.ic_lock);
                    lockController.dismiss();
                    lockController.showAtLocation(mVideoView, Gravity.LEFT | Gravity.CENTER_VERTICAL, 0, 0);
                    cancelDelayHide();
                    showController();
                    hideControllerDelay();
                } else {
                    isLock = true;
                    cancelDelayHide();
                    hideController();
                    lockBtn.setImageResource(R.drawable.ic_unlock);
                    lockController.dismiss();
                    lockController.showAtLocation(mVideoView, Gravity.CENTER, 0, 0);
                }
            }
        });
        updateWidgetPosition();

    }

    /**
     * Popups need their anchor view attached to a window, so they are shown from an idle handler
     * once the queue is idle. Returning false removes the idle handler after one run.
     */
    private void updateWidgetPosition() {
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() { // Wait until UI ready and then show popups
            @Override
            public boolean queueIdle() {
                rightControler.showAtLocation(mVideoView, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0);
                lockController.showAtLocation(mVideoView, Gravity.LEFT | Gravity.CENTER_VERTICAL, 0, 0);
                lockBtn.setImageResource(R.drawable.ic_lock);
                return false;
            }
        });
    }

    /**
     * Tab 2 hides the player, stops polling and sets the music stream to 0. Other tabs show the
     * player, restore currentVolume, restart polling and resume video.
     */
    private void toggleVideoView(boolean turnOff) {
        Log.d(TAG, "toggleVideoView: ");
        if (turnOff) {
            playerHandler.removeMessages(PROGRESS_CHANGED);
            dvbPlayer.setVisibility(View.GONE);
            if (mAudioManager != null) {
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
            }
        } else {
            dvbPlayer.setVisibility(View.VISIBLE);

            if (mAudioManager != null) {
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
            }
            playerHandler.removeMessages(PROGRESS_CHANGED);
            playerHandler.sendEmptyMessage(PROGRESS_CHANGED);
            resumeVideo();
        }
    }

    private void registerHeadsetPlugReceiver() {
        headsetPlugReceiver = new HeadsetPlugReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(headsetPlugReceiver, filter);
    }

    /**
     * Screen on and off events feed mPowerReceiver, which acts only in floating mode.
     */
    private void registerReceivers() {
        registerHeadsetPlugReceiver();
        registerUsbReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(mPowerReceiver, filter);
    }

    /**
     * Always listens for USB detach. If a matching device is present without permission, it also
     * listens for the permission result action and asks the user for permission.
     */
    private void registerUsbReceiver() {
        mUsbReceiver = new UsbBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        UsbDevice device = DeviceUtil.findUsbDevice(usbManager, this, R.xml.device_filter);
        if (device != null && !usbManager.hasPermission(device)) {
            filter.addAction("com.dorvalia.USB_PERMISSION");
            registerReceiver(mUsbReceiver, filter);
            usbManager.requestPermission(device,
                    PendingIntent.getBroadcast(this, 0, new Intent("com.dorvalia.USB_PERMISSION"), 0));
            return;
        }
        registerReceiver(mUsbReceiver, filter);
    }

    /**
     * Unregisters the three receivers registered in registerReceivers. This no-argument overload
     * is separate from the framework's unregisterReceiver(receiver).
     */
    private void unregisterReceiver() {
        unregisterReceiver(headsetPlugReceiver);
        unregisterReceiver(mPowerReceiver);
        unregisterReceiver(mUsbReceiver);
    }

    /**
     * Reads test channels from an asset as groups of five non-empty lines: frequency (multiplied
     * by 1000), service id, encrypted flag, provider ('Provider' meaning empty) and name. Blank
     * lines are skipped. Each channel gets mode 0, bandwidth 6000, its running number as schannel
     * and a zero-filled probe array of that length. The list is then sorted like a scan result.
     */
    private void load_channels_test() {
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(getResources().getAssets().open("channels_myanmar.txt")));
            String line;
            String provider_name = "";
            m_channels.clear();
            int lines = 0, ch = 0, freq = 473, ch_id = 0, encry = 0;
            for (; ; ) {
                line = br.readLine();
                if (line == null)
                    break;
                if (line.length() > 0) {
                    lines++;
                    if (lines == 1) freq = Integer.parseInt(line) * 1000;
                    else if (lines == 2) ch_id = Integer.parseInt(line);
                    else if (lines == 3) encry = Integer.parseInt(line);
                    else if (lines == 4) provider_name = line.equals("Provider") ? "" : line;
                    else {
                        ch++;
                        lines = 0;
                        HYPERDVB_ChannelInfo ch_info = new HYPERDVB_ChannelInfo();
                        ch_info.freq = freq;
                        ch_info.channel_id = ch_id;
                        ch_info.provider_name = provider_name;
                        ch_info.channel_name = line;
                        ch_info.dvb_mode = 0;
                        ch_info.bandw = 6000;
                        ch_info.schannel = ch;
                        ch_info.probe = new int[ch];
                        ch_info.encrypted = encry;
                        Logger.logInfo("HYPERSIP_API", "loading test channel: freq=" + ch_info.freq + " channel id="
                                + ch_info.channel_id + " name=" + ch_info.channel_name + " provider=" + ch_info.provider_name);
                        m_channels.add(ch_info);
                    }
                }
            }
            m_current_channel = 0;
            Collections.sort(m_channels, new Comparator<HYPERDVB_ChannelInfo>() {
                public int compare(HYPERDVB_ChannelInfo obj1, HYPERDVB_ChannelInfo obj2) {
                    if (obj1.provider_name.equalsIgnoreCase("Forever Group")) {
                        if (!obj2.provider_name.equalsIgnoreCase("Forever Group"))
                            return -1;
                    } else {
                        if (obj2.provider_name.equalsIgnoreCase("Forever Group"))
                            return 1;
                    }
                    return obj1.channel_name.compareTo(obj2.channel_name);
                }
            });
        } catch (Exception e) {
            Logger.logInfo("HYPERSIP_API", "loading test channel error: " + e.toString());
        }
    }

    /**
     * Creates the exit, pause and ad dialogs. The pause dialog's play button restarts native
     * playback and re-shows the controller.
     */
    private void initWidgetWithAd() {

        adExitDialog = new ExitDialog(this);
        adExitDialog.setMessage("Do you want to exit?");
        adExitDialog.setYesButton("Exit", new ExitDialog.YesListener() {
            @Override
            public void onYes() {
                adExitDialog.dismiss();
                finish();
            }
        });
        adExitDialog.setNoButton("Cancel", new ExitDialog.NoListener() {
            @Override
            public void onNo() {
                adExitDialog.cancel();
            }
        });

        adPauseDialog = new PauseDialog(this);
        adPauseDialog.setListener(new PauseDialog.PlayListener() {
            @Override
            public void onPlay() {
                adPauseDialog.dismiss();
                showController();
                hideControllerDelay();
                {
                    Native.play_pause(1);
                }
            }
        });

        adDialog = new AdDialog(this);
    }

    /**
     * On a bottom tab change, position 2 turns video off and any other position turns it back on.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnMessageTabChanged(PageSelectedEvent event) {
        toggleVideoView(event.getPosition() == 2);
    }

    /**
     * A scan request from another screen goes through SearchHandler's MESSAGE_SEARCH_INIT so it
     * runs on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ScanRequestEvent event) {
        Log.d(TAG, "onMessageEvent: scan");
        mSearchHandler.sendEmptyMessage(MESSAGE_SEARCH_INIT);
    }

    /**
     * Cancels any pending auto-hide. Callers pair it with hideControllerDelay, which only adds a
     * message, so a single hide stays queued.
     */
    protected void cancelDelayHide() {
        playerHandler.removeMessages(HIDE_CONTROLER);
    }

    protected void hideControllerDelay() {
        playerHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, AUTO_HIDE_TIMER);
    }

    /**
     * Full hide: also closes the volume and brightness popups, saving brightness.
     */
    protected void hideController() {
        if (mSoundWindow.isShowing()) {
            mSoundWindow.dismiss();
            isSoundShow = false;
        }
        if (mBrightnessWindow.isShowing()) {
            mBrightnessWindow.dismiss();
            isBrightnessShow = false;
            saveBrightness(currentBrightness);
        }
        hideControllerPart();
    }

    /**
     * Hides the bars but leaves the volume and brightness popups open, for the gestures that show
     * them. The main bars are touched only when they were showing.
     */
    protected void hideControllerPart() {
        if (isControllerShow) {
            topView.setVisibility(View.INVISIBLE);
            controlView.setVisibility(View.GONE);
            simpleControlView.setVisibility(View.GONE);
            miniVolume.setVisibility(View.GONE);
            middleView.setVisibility(View.INVISIBLE);
            signalTipHide();
            Logger.logInfo("HYPERDVB_API", "hideController");
        }
        rightView.setVisibility(View.INVISIBLE);
        lockView.setVisibility(View.INVISIBLE);
        isControllerShow = false;
    }

    /**
     * Shows the controller for the current orientation. Locked, it shows only the lock button.
     * Landscape gets the full bars, the side popups, and either signal tips (once gesture tips
     * were dismissed) or gesture tips. Portrait gets only the simple controller. The bars take
     * controlHeight.
     */
    protected void showController() {
        if (isLock) {
            lockView.setVisibility(View.VISIBLE);
        } else {
            if (mSoundWindow.isShowing()) {
                mSoundWindow.dismiss();
                isSoundShow = false;
            }
            if (mBrightnessWindow.isShowing()) {
                mBrightnessWindow.dismiss();
                isBrightnessShow = false;
                saveBrightness(currentBrightness);
            }
            RelativeLayout.LayoutParams topParams = (RelativeLayout.LayoutParams) topView.getLayoutParams();
            topParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            topParams.height = controlHeight;
            topView.setLayoutParams(topParams);
            RelativeLayout.LayoutParams controlParams = (RelativeLayout.LayoutParams) controlView.getLayoutParams();
            controlParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            controlParams.height = controlHeight;
            controlView.setLayoutParams(controlParams);
            topView.setVisibility(View.VISIBLE);
            if (mIsLandscape) {
                simpleControlView.setVisibility(View.GONE);
                controlView.setVisibility(View.VISIBLE);
                rightView.setVisibility(View.VISIBLE);
                lockView.setVisibility(View.VISIBLE);
                Log.d(TAG, "showController: mIsLandscape=" + (mIsLandscape ? "true" : "false") + ",controlHeight=" + controlHeight);
                if (DeviceUtil.getBoolPrefFalse(this, "GESTURE_TIPS_CLOSED")) {
                    signalTipShow();
                    middleView.setVisibility(View.GONE);
                } else {
                    signalTipHide();
                    middleView.setVisibility(View.VISIBLE);
                }
            } else {
                lockView.setVisibility(View.INVISIBLE);
                rightView.setVisibility(View.INVISIBLE);
                middleView.setVisibility(View.GONE);
                signalTipHide();
                controlView.setVisibility(View.GONE);
                simpleControlView.setVisibility(View.VISIBLE);
            }
        }
        isControllerShow = true;
    }

    private void signalTipInit() {
        signalTipsView = (LinearLayout) findViewById(R.id.signal_tips);
        signalTipFreq = (TextView) findViewById(R.id.signal_tips_frequency);
        signalTipStrength = (TextView) findViewById(R.id.signal_tips_strength);
        signalTipQuality = (TextView) findViewById(R.id.signal_tips_quality);
        signalTipBer = (TextView) findViewById(R.id.signal_tips_ber);
        signalTipSnr = (TextView) findViewById(R.id.signal_tips_snr);
    }

    /**
     * Fills and shows the signal details only when they are enabled, an active receiver reports a
     * positive mode and a valid channel is selected; otherwise the view is left unchanged.
     */
    private void signalTipShow() {
        if (signalTipEnable && Ew100Receiver.isActive && Ew100Receiver.m_mode > 0 && m_current_channel >= 0
                && m_current_channel < m_channels.size()) {
            HYPERDVB_ChannelInfo info = m_channels.get(m_current_channel);
            signalTipFreq.setText(info.freq + "KHz");
            signalTipStrength.setText(Ew100Receiver.mSSI + "%");
            signalTipQuality.setText(Ew100Receiver.mSQI + "%");
            signalTipBer.setText("" + Ew100Receiver.mBer);
            signalTipSnr.setText("" + Ew100Receiver.mSnr);
            signalTipsView.setVisibility(View.VISIBLE);
        }
    }

    private void signalTipHide() {
        signalTipsView.setVisibility(View.GONE);
    }

    /**
     * Fullscreen with the navigation bar hidden in immersive mode, for landscape.
     */
    public void hideSystemUI() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        int systemUiVisibility = mDecorView.getSystemUiVisibility();
        mDecorView.setSystemUiVisibility(systemUiVisibility | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    /**
     * Undoes hideSystemUI for portrait, also clearing FLAG_LAYOUT_NO_LIMITS.
     */
    public void showSystemUI() {
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attributes);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        int visibility = mDecorView.getSystemUiVisibility() & ~(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE);
        mDecorView.setSystemUiVisibility(visibility);
    }

    /**
     * Asks the update service in the background, sending the app name, version and device model. A
     * non-empty response is parsed on the main thread. Only state '1' together with force '1'
     * starts the download, after requesting storage permission when it is denied. Without a
     * network, nothing is sent.
     */
    public void checkUpdate() {
        if (!DeviceUtil.isNetworkAvailable(this)) {
            return;
        }
        // Created on the calling thread, the main thread in onCreate, so the response is handled
        // where requestPermissions and the updater are called.
        final Handler updateHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    try {
                        JSONObject object = new JSONObject(String.valueOf(msg.obj));
                        if (object.getString("state").equals("1") && object.getString("force").equals("1")) {
                            JSONObject content = object.getJSONObject("content");
                            versionCode = content.getInt("vercode");
                            versionName = content.getString("vername");
                            apkUrl = content.getString("url");
                            if (hasPermission(PERMISSION[0])) {
                                Logger.logInfo("WelcomeActivity", "requestPermissions");
                                ActivityCompat.requestPermissions(MediaPlayerActivity.this, PERMISSION, PERMISSION_STORAGE_UPDATE_APP);
                                return;
                            }
                            new ApkUpdater().startUpdate(getApplicationContext(), DeviceUtil.mytvPath, getString(R.string.app_folder),
                                    versionName, versionCode, apkUrl);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        new Thread() {
            @Override
            public void run() {
                Message message = new Message();
                try {
                    Map<String, String> params = new HashMap<>();
                    params.put("app", getString(R.string.app));
                    params.put("ver", "" + ApkUpdater.getVersionCode(MediaPlayerActivity.this));
                    params.put("device", DeviceUtil.getDeviceModel());
                    String response = new HttpPoster(null).post("https://dtv.vendor.example/com/api/version.html", params);
                    if (response != null && !"".equals(response)) {
                        Log.d(TAG, response);
                        message.what = 0;
                        message.obj = response;
                    } else {
                        message.what = 1;
                    }
                    updateHandler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public int getVersion() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            return 1;
        }
    }

    protected boolean isSilent() {
        currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        return currentVolume == 0;
    }

    /**
     * Back goes to the carousel fragment first, then to dialog(), then to a two-press exit. The
     * first press shows a toast and opens a 2-second window; a second press within it exits and
     * sets isExit.
     */
    @Override
    public void onBackPressed() {
        if (!carouselFragment.onBackPressed()) {
            if (dialog()) {
                return;
            }
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed();
                isExit = true;
                return;
            }
            doubleBackToExitPressedOnce = true;
            Toast.makeText(this, getString(R.string.exit), Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    /**
     * Lays the player out again for the new orientation. Landscape goes fullscreen, hides the
     * tabs, makes the player fill the screen, sizes the bars at a tenth of the screen height plus
     * 30 (1080 gives 138) and applies the saved brightness step. Portrait restores system
     * brightness and the small player size and shows the tabs. Both end by showing the controller
     * with auto-hide.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged: ");
        super.onConfigurationChanged(newConfig);
        getScreenSize();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) dvbPlayer.getLayoutParams();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            hideSystemUI();
            mIsLandscape = true;
            tabbedContent.setVisibility(View.GONE);
            layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            dvbPlayer.setLayoutParams(layoutParams);
            dvbPlayer.requestLayout();
            controlHeight = screenHeight / 10 + 30;
            setSurfaceViewLayoutParams(screenWidth, screenHeight, 0, 0);
            buttonTop.setVisibility(View.VISIBLE);
            Logger.logInfo("HYPERSIP_API", "currentBrightness = " + currentBrightness);
            mBrightnessView.setIndex(currentBrightness);
            setBrightness(currentBrightness);
            cancelDelayHide();
            hideController();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            showSystemUI();
            restoreWindowBrightness(systemBrightness);
            mIsLandscape = false;
            buttonTop.setVisibility(View.GONE);
            layoutParams.height = mSmallHeight;
            layoutParams.width = mSmallWidth;
            dvbPlayer.setLayoutParams(layoutParams);
            dvbPlayer.requestLayout();
            controlHeight = mSmallHeight / 10 + 30;
            cancelDelayHide();
            hideController();
            setSurfaceViewLayoutParams(mSmallWidth, mSmallHeight, 0, 0);
            tabbedContent.setVisibility(View.VISIBLE);
        }
        showController();
        hideControllerDelay();
    }

    /**
     * Gestures work only in landscape; in portrait every touch reaching the activity is consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.d(TAG, "onTouchEvent: ");
        if (mIsLandscape) {
            return mGestureDetector.onTouchEvent(event);
        }
        return true;
    }

    /**
     * Re-reads system brightness whenever focus changes, so portrait follows a setting changed
     * while another window had focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        systemBrightness = getSystemBrigthness();
        if (!mIsLandscape) {
            restoreWindowBrightness(systemBrightness);
        }
    }

    public void scanPhotos(String filePath, Context context) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(new File(filePath)));
        context.sendBroadcast(intent);
    }

    /**
     * Maps a step 0..15 to window brightness. step is 1/16 rounded to four places, 0.0625, so
     * level 0 gives 0.0625, 11 gives 0.75 and 15 gives 1.0; the result is clamped to 0..1.
     */
    public void setBrightness(float level) {
        lp = getWindow().getAttributes();
        // 16 brightness steps
        float step = new BigDecimal(1).divide(new BigDecimal(16), 4, BigDecimal.ROUND_HALF_UP).floatValue();
        lp.screenBrightness = step * (level + 1.0f);
        if (lp.screenBrightness > 1.0f) {
            lp.screenBrightness = 1.0f;
            long[] pattern = {10L, 200L};
        } else if (lp.screenBrightness < 0.0f) {
            lp.screenBrightness = 0.0f;
        }
        Logger.logInfo("HYPERSIP_API", "brightness:" + lp.screenBrightness);
        getWindow().setAttributes(lp);
    }

    /**
     * Applies the volume, or 0 when the isSilent field is set, and re-applies the audio route when
     * a wired headset is plugged in. It then stores the value and updates the mini volume bar,
     * which shows for five seconds in portrait only.
     */
    protected void updateVolume(int currentVolume) {
        if (mAudioManager != null) {
            Logger.logInfo("HYPERDVB_API", "get volume2:" + mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + " set:" + currentVolume);
            if (isSilent) {
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
            } else {
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
            }
            if (mAudioManager.isWiredHeadsetOn()) {
                if ((boolean) isheadset.getTag()) {
                    mAudioManager.setMicrophoneMute(false);
                    mAudioManager.setSpeakerphoneOn(false);
                    mAudioManager.setMode(AudioManager.MODE_NORMAL);
                } else {
                    mAudioManager.setMicrophoneMute(false);
                    mAudioManager.setSpeakerphoneOn(true);
                    setVolumeControlStream(AudioManager.STREAM_MUSIC);
                    mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                }
            }
            this.currentVolume = currentVolume;
            if (!mIsLandscape) {
                playerHandler.removeMessages(HIDE_MINI_VOLUME);
                playerHandler.sendEmptyMessageDelayed(HIDE_MINI_VOLUME, AUTO_HIDE_TIMER);
                miniVolume.setVisibility(View.VISIBLE);
            } else {
                miniVolume.setVisibility(View.GONE);
            }
            ProgressBar bar = (ProgressBar) miniVolume.findViewById(R.id.mini_volume_progress);
            bar.setMax(maxVolume);
            bar.setProgress(currentVolume);
        }
    }

    /**
     * Landscape gestures on the video, handled in onScroll. A fast rightward drag opens the
     * channel list. A vertical drag changes the volume on the right half and the brightness on the
     * left, one step per qualifying scroll event.
     */
    private class GestureHandler extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            double minMove = mDensity * 8.0f;
            double minDistance = mDensity * 8.0f;
            double minBrightnessMove = mDensity * 8.0f;
            double minBrightnessDistance = mDensity * 8.0f;
            if (isLock) {
                return true;
            }
            // Needs both a total rightward move and a single scroll step above 20 dp; at density 2
            // that is 40 px each.
            if (e2.getX() - e1.getX() > mDensity * 20.0f && Math.abs(distanceX) > mDensity * 20.0f) {
                // Horizontal swipe opens the channel list
                cancelDelayHide();
                if (mSoundWindow.isShowing()) {
                    mSoundWindow.dismiss();
                }
                if (mBrightnessWindow.isShowing()) {
                    mBrightnessWindow.dismiss();
                }
                Logger.logInfo("HYPERSIP_API", "---------onScroll:");
                Intent intent = new Intent();
                intent.setClass(MediaPlayerActivity.this, ChannelsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                hideController();
                startActivityForResult(intent, 2);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
            } else if (Math.abs(distanceY) > mDensity * 5.0f) {
                // Vertical steps above 5 dp count, and the direction needs a total move above 8
                // dp; at density 2 that means steps over 10 px and a total over 16 px.
                if (e1.getX() > screenWidth / 2) {
                    // Right half: volume
                    cancelDelayHide();
                    hideControllerPart();
                    if (!mSoundWindow.isShowing()) {
                        mSoundWindow.showAtLocation(mVideoView, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 15, 0);
                    }
                    isSoundShow = true;
                    // An upward drag raises the volume by one, clamped at maxVolume; a downward
                    // drag lowers it, clamped at 0.
                    if (e1.getY() - e2.getY() > minMove && Math.abs(distanceY) > minDistance) {
                        if (currentVolume < maxVolume) {
                            currentVolume++;
                        }
                        mSoundView.setIndex(currentVolume);
                        updateVolume(currentVolume);
                    }
                    if (e1.getY() - e2.getY() < -minMove && Math.abs(distanceY) > minDistance) {
                        if (currentVolume > 0) {
                            currentVolume--;
                        }
                        mSoundView.setIndex(currentVolume);
                        updateVolume(currentVolume);
                    }
                } else {
                    // Left half: brightness
                    cancelDelayHide();
                    hideControllerPart();
                    if (!mBrightnessWindow.isShowing()) {
                        mBrightnessWindow.showAtLocation(mVideoView, Gravity.LEFT | Gravity.CENTER_VERTICAL, 15, 0);
                    }
                    isBrightnessShow = true;
                    if (e1.getY() - e2.getY() > minBrightnessMove && Math.abs(distanceY) > minBrightnessDistance) {
                        // Brightness steps stay within 0..15, the 16 levels that setBrightness
                        // maps.
                        if (currentBrightness < 15) {
                            currentBrightness++;
                        }
                        mBrightnessView.setIndex(currentBrightness);
                        setBrightness(currentBrightness);
                    } else if (e1.getY() - e2.getY() < -minBrightnessMove && Math.abs(distanceY) > minBrightnessDistance) {
                        if (currentBrightness > 0) {
                            currentBrightness--;
                        }
                        mBrightnessView.setIndex(currentBrightness);
                        setBrightness(currentBrightness);
                    }
                }
                hideControllerDelay();
            }
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }
    }

    /**
     * Headset plug events: state 0 (unplugged) selects the speaker route and hides the route
     * button; state 1 shows the button with headphones selected. Both use normal mode and re-apply
     * currentVolume.
     */
    private class HeadsetPlugReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("state")) {
                if (intent.getIntExtra("state", 0) == 0) {
                    isheadset.setImageResource(R.drawable.btn_speaker);
                    isheadset.setTag(false);
                    isheadset.setVisibility(View.GONE);
                    mAudioManager.setMode(AudioManager.MODE_NORMAL);
                } else if (intent.getIntExtra("state", 0) == 1) {
                    isheadset.setImageResource(R.drawable.btn_headphone);
                    isheadset.setTag(true);
                    isheadset.setVisibility(View.VISIBLE);
                    mAudioManager.setMode(AudioManager.MODE_NORMAL);
                }
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
            }
        }
    }

    /**
     * Main-thread handler for scan progress, scan end, channel selection and scan requests.
     */
    class SearchHandler extends Handler {
        int channelIndex;

        public SearchHandler(Context context) {
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_SEARCH_RUNNING: {
                    // m_cur_freq is in kHz, so 473000 shows as 473.0 MHz.
                    String info = getString(R.string.searching) + "... ("
                            + new Double(Math.round(m_cur_freq) / 1000.0) + "MHz)";
                    String text = getString(R.string.acquired) + m_acquired;
                    searchDialog.setInfo(info, text);
                    searchDialog.setProgress(m_acquired_avg);
                    break;
                }
                // When the scan finishes, it closes the dialog, picks and tunes a channel through
                // endScan, and shows a toast when the device could not be opened (arg1 -1).
                case MESSAGE_SEARCH_DONE:
                    if (searchDialog != null && searchDialog.isShowing()) {
                        searchDialog.dismiss();
                    }
                    endScan();
                    mSearchHandler.removeCallbacks(mSearchThread);
                    if (msg.arg1 == -1) {
                        Toast.makeText(MediaPlayerActivity.this, R.string.dongle_invalid, Toast.LENGTH_LONG).show();
                    }
                    break;
                // Tune request from tuneChannel. A valid index updates the name and favorite
                // icons, covers the video for encrypted or audio-only channels and tunes on a new
                // thread.
                case MESSAGE_SEARCH_SELECTED:
                    channelIndex = msg.arg1;
                    if (channelIndex >= 0 && channelIndex < m_channels.size()) {
                        try {
                            HYPERDVB_ChannelInfo info = m_channels.get(channelIndex);
                            bn_channel_name.setText(info.channel_name);
                            String channelId = info.freq / 1000 + "_" + info.channel_id;
                            Log.d(TAG, "handleMessage: MESSAGE_SEARCH_SELECTED, channel name=" + info.channel_name);
                            int icon;
                            if (favoriteChannels.containsKey(channelId)) {
                                icon = R.drawable.ic_favorite_on;
                            } else {
                                icon = R.drawable.ic_favorite_off;
                            }
                            bn_epg.setImageResource(icon);
                            toggleFavor.setImageResource(icon);
                            Logger.logInfo("MediaPlayerActivity", "encrypted=" + info.encrypted);
                            if (info.encrypted == 1) {
                                hide_video(getString(R.string.encrypted));
                            } else if (info.audio_only == 1) {
                                hide_video(info.channel_name);
                            }
                            final int selectedIndex = channelIndex;
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // A failed tune retries the same index every two seconds until
                                    // it succeeds or a newer tuneChannel removes the retry;
                                    // success announces the channel. The loading dialog is closed
                                    // after each attempt.
                                    if (doTuneChannel(selectedIndex) < 0) {
                                        // Tuning failed: retry later
                                        Message retry = new Message();
                                        retry.what = MESSAGE_SEARCH_SELECTED;
                                        retry.arg1 = selectedIndex;
                                        SearchHandler.this.sendMessageDelayed(retry, 2000);
                                    } else {
                                        EventBus.getDefault().post(new ChannelSelectedEvent(getCurrentChannelId(),
                                                selectedIndex));
                                    }
                                    hideLoading();
                                }
                            }).start();
                        } catch (Exception e) {
                            Log.e(TAG, "handleMessage: MESSAGE_SEARCH_SELECTED");
                        }
                        break;
                    }
                    // For an out-of-range index, such as -1 from an empty list, it clears the name
                    // and closes the loading dialog.
                    bn_channel_name.setText("");
                    hideLoading();
                    return;
                // Asks for the location through the settings dialog, then opens the device. 0 from
                // initDevice starts the scan; anything else shows a hardware error.
                case MESSAGE_SEARCH_INIT:
                    SettingsActivity.locationDialog(MediaPlayerActivity.this, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (initDevice() == 0) {
                                scan();
                            } else {
                                Toast.makeText(MediaPlayerActivity.this, R.string.hw_invalid, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Frequency and signal level pair stored by setSignal during a scan.
     */
    private class SignalInfo {
        int freq;
        int level;

        SignalInfo(int freq, int level) {
            this.freq = freq;
            this.level = level;
        }
    }
}
