package melrarix.hyperplayer;

import java.lang.reflect.Field;
import java.util.Map;

import standin.usb.UsbTuner;

/**
 * The application of every Robolectric test: Robolectric takes "Test" + the manifest's application class when the class
 * path holds one. All tests share one JVM, so before MyApplication starts, each test is given what a new process has:
 * the statics an earlier test left in the app, its libraries and the device stand-ins are set back to their first values.
 */
public class TestMyApplication extends MyApplication {
    private static final Object[][] STATICS = {
            // libraries: the default EventBus (MyApplication installs it again; its main-thread poster may wait on a message
            // of an earlier test's looper), ButterKnife's click debounce
            {"org.greenrobot.eventbus.EventBus", "defaultInstance", null},
            {"butterknife.internal.DebouncingOnClickListener", "enabled", true},
            // the app's singletons (each holds a context, a database or a client of an earlier test)
            {"melrarix.hyperplayer.CacheCleaner", "instance", null},
            {"melrarix.hyperplayer.DbHelper", "instance", null},
            {"melrarix.hyperplayer.DbHelper", "openHelper", null},
            {"melrarix.hyperplayer.DvbPlayerManager", "instance", null},
            {"com.dorvalia.api2.ChannelRepository", "instance", null},
            {"com.dorvalia.api.config.DeviceChannelSource", "instance", null},
            {"com.dorvalia.api.cache.FileChannelSource", "instance", null},
            {"com.dorvalia.api.ServerApi", "instance", null},
            {"com.dorvalia.api.TvClient", "instance", null},
            {"com.dorvalia.comment.log.UserCache", "instance", null},
            {"com.dorvalia.comment.controller.UserManager", "instance", null},
            {"com.dorvalia.comment.controller.CommentService", "instance", null},
            {"com.dorvalia.comment.controller.CommentManager", "instance", null},
            {"com.dorvalia.comment.cache.ImageLoader", "instance", null},
            // storage, country, location
            {"melrarix.hyperplayer.DeviceUtil", "mytvPath", ""},
            {"melrarix.hyperplayer.DeviceUtil", "rootPath", null},
            {"melrarix.hyperplayer.DeviceUtil", "storageLabel", ""},
            {"melrarix.hyperplayer.DeviceUtil", "isSdCard", false},
            {"melrarix.hyperplayer.DeviceUtil", "logStore", null},
            {"melrarix.hyperplayer.DeviceUtil", "uploading", false},
            {"melrarix.hyperplayer.CountryIndex", "selectedIndex", -1},
            {"location.geo.LocationUtils", "appContext", null},
            {"location.geo.LocationUtils", "geocoder", null},
            {"location.geo.LocationUtils", "locationManager", null},
            {"location.geo.LocationUtils", "city", null},
            {"location.geo.LocationUtils", "latitude", 0d},
            {"location.geo.LocationUtils", "longitude", 0d},
            {"melrarix.hyperplayer.LogCapture", "enabled", false},
            {"melrarix.hyperplayer.LogCapture", "logStream", null},
            {"melrarix.hyperplayer.DigitScanByCountryActivity", "os", null},
            {"melrarix.hyperplayer.DigitScanByCountryActivity", "isDebugMode", false},
            {"melrarix.hyperplayer.ToastUtils", "toast", null},
            // the player screen's state (its views, handlers and the receivers' devices stay: threads of an earlier test
            // may still be ending with them; Native.close_device below closes the tuner libMain holds)
            {"melrarix.hyperplayer.MediaPlayerActivity", "mProgressDialog", null},
            {"melrarix.hyperplayer.MediaPlayerActivity", "adDialog", null},
            {"melrarix.hyperplayer.MediaPlayerActivity", "usb_id", null},
            {"melrarix.hyperplayer.MediaPlayerActivity", "isTvState", 2},
            {"melrarix.hyperplayer.MediaPlayerActivity", "m_current_channel", -1},
            {"melrarix.hyperplayer.MediaPlayerActivity", "record_filename", ""},
            {"melrarix.hyperplayer.MediaPlayerActivity", "channelName", ""},
            {"melrarix.hyperplayer.MediaPlayerActivity", "isStop", false},
            {"melrarix.hyperplayer.MediaPlayerActivity", "isClick", false},
            {"melrarix.hyperplayer.MediaPlayerActivity", "isExit", false},
            {"melrarix.hyperplayer.MediaPlayerActivity", "isReset", false},
            {"melrarix.hyperplayer.MediaPlayerActivity", "isChannelListOpenSate", false},
            {"melrarix.hyperplayer.MediaPlayerActivity", "isFileListOpenState", false},
            {"melrarix.hyperplayer.MediaPlayerActivity", "bOverdue", false},
            {"melrarix.hyperplayer.MediaPlayerActivity", "forcePause", false},
            {"melrarix.hyperplayer.MediaPlayerActivity", "progressSave", 0},
            {"melrarix.hyperplayer.MediaPlayerActivity", "sdCardShared", false},
            {"melrarix.hyperplayer.EGLActivity", "isFloatWindow", false},
            {"melrarix.hyperplayer.PidStats", "current", null},
            {"melrarix.hyperplayer.PlayerNative", "recordStart", 0L},
            {"melrarix.hyperplayer.Ew100Receiver", "isActive", false},
            {"melrarix.hyperplayer.Ew100Receiver", "isUsed", false},
            // the test air of the tuner stand-ins (a test may have set its own)
            {"standin.usb.Air", "services", null},
    };

    public TestMyApplication() {
        try {
            // the tuner an earlier test opened: libMain's reader stops, the sticks are unplugged
            Native.close_device();
            UsbTuner.reset();
            for (Object[] s : STATICS) {
                field(s[0], s[1]).set(null, s[2]);
            }
            MediaPlayerActivity.m_channels.clear();
            FileListActivity.fileList.clear();
            // FileProvider keeps each authority's roots, made from the files dirs of the test that first asked
            ((Map<?, ?>) field("android.support.v4.content.FileProvider", "sCache").get(null)).clear();
            // the run's trust store holds the HTTPS stand-in's certificate before the app's first TLS connection of the JVM
            stubs.server.StubServers.prepareTls();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field field(Object cls, Object name) throws Exception {
        Field f = Class.forName((String) cls).getDeclaredField((String) name);
        f.setAccessible(true);
        return f;
    }
}
