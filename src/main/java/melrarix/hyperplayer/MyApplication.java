/*
 * Performs one-time process setup: the database layer, the shared-preferences context, the country
 * index, the crash handler and an indexed default EventBus. It also exposes the Application
 * instance statically for code that has no Context of its own.
 */
package melrarix.hyperplayer;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.activeandroid.ActiveAndroid;
import com.dorvalia.mytv.EventBusIndex;

import org.greenrobot.eventbus.EventBus;

public class MyApplication extends Application {

    static MyApplication instance;
    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any other setup so that code run during startup can already reach the
        // context through getInstance.
        instance = this;

        // Active Android init
        ActiveAndroid.initialize(this);

        com.dorvalia.comment.emoji.keyboard.SharedPrefs.setContext(this);

        // open country index
        CountryIndex.loadIndex(this);

        // Add crash handler
        CrashHandler.getInstance().init(this);

        // installDefaultEventBus throws if a default bus already exists, so this must run before
        // any EventBus.getDefault() call.
        EventBus.builder().addIndex(new EventBusIndex()).installDefaultEventBus();
    }

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onTerminate()
    {
        super.onTerminate();
        ActiveAndroid.dispose();
    }

    @Override
    protected void attachBaseContext(Context base)
    {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so secondary dex classes are loadable before the
        // setup above touches them.
        MultiDex.install(this);
    }

    public String getConfigPath()
    {
        return getApplicationContext().getFilesDir().getAbsolutePath() + "/hyperplayer_config.bin";
    }
}
