/*
 * Shows the app name and a composite version string, and hides a gesture that turns on log
 * capture. Three quick taps on the name arm the gesture. Three long presses then enable capture,
 * turn the name red and show a toast. The tap counter field is shared by both listeners and by a
 * delayed reset task. The version line joins the package version, a fixed suffix, a player prefix,
 * a string resource and a tag for an attached USB tuner.
 */
package com.dorvalia.me;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvalia.mytv.R;

import melrarix.hyperplayer.DeviceUtil;
import melrarix.hyperplayer.DvbPlayerManager;
import melrarix.hyperplayer.LogCapture;

import java.util.HashMap;

public class AboutActivity extends AppCompatActivity {
    /**
     * Counts 0 to 3 from taps, then 4 to 6 from long presses. Reaching 6 resets it to 0.
     */
    private int mDebugLoginCount;
    private Handler mCountHandler;
    private Runnable mCountRunnable;

    public String getVersionName()
    {
        try{
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String versionName = packageInfo.versionName;
            int vc = packageInfo.versionCode;
            // Gives the version label, a space and the package version name. On any failure it
            // falls back to the label followed by 1.0.
            return getString(R.string.version) + " " + versionName;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return getString(R.string.version) + "1.0";
    }

    @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_about);
        final TextView txtAppName = (TextView)findViewById(R.id.text_app_name);
        String appName = getResources().getString(R.string.app_name);
        if (appName.isEmpty()) {
            appName = "my|digital TV";
        }
        txtAppName.setText(appName);
        if (LogCapture.getEnabled())
            txtAppName.setTextColor(Color.RED);

        mDebugLoginCount = 0;
        mCountHandler = new Handler();
        // Clears a partial tap count when no new tap arrives within one second.
        mCountRunnable = new Runnable() {
            @Override
            public void run() {
                if (mDebugLoginCount > 0)
                    mDebugLoginCount = 0;
            }
        };

        txtAppName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap cancels the pending reset and re-arms it, so taps must come less than a
                // second apart. The third tap posts no reset, which leaves the count at 3 until
                // the long presses. For example, taps at 0, 0.5 and 0.9 s give counts of 1, 2 and
                // 3.
                if (mDebugLoginCount < 3) {
                    if (mDebugLoginCount > 0) {
                        mCountHandler.removeCallbacks(mCountRunnable);
                    }
                    mDebugLoginCount++;
                    if (mDebugLoginCount != 3)
                        mCountHandler.postDelayed(mCountRunnable, 1000);
                }
            }
        });
        txtAppName.setLongClickable(true);
        txtAppName.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Counts only once three taps have armed it: long presses take the count from 3 to
                // 4, 5 and then 6, which enables capture. Returning false lets the click listener
                // run as well, but it ignores counts of 3 or more.
                if (mDebugLoginCount > 2) {
                    mDebugLoginCount++;
                    if (mDebugLoginCount > 5) {
                        mDebugLoginCount = 0;
                        LogCapture.setEnabled(true);
                        txtAppName.setTextColor(Color.RED);
                        Toast.makeText(getApplicationContext(), "switch to debug mode!", Toast.LENGTH_SHORT).show();
                    }
                }
                return false;
            }
        });

        String tunerMode = "";
        UsbManager manager = (UsbManager) getSystemService(Context.USB_SERVICE);
        if (manager != null) {
            HashMap<String, UsbDevice> deviceList = manager.getDeviceList();
            if (deviceList != null) {
                // Every device is checked and a later match overwrites an earlier one, so the last
                // matching tuner in the map decides the tag. With no match the tag stays empty.
                for (UsbDevice d : deviceList.values()) {
                    if (d != null) {
                        int vid = d.getVendorId();
                        if (vid == 0x48D) {
                            tunerMode = "I" + DeviceUtil.getTunerMode();
                            continue;
                        }

                        if (vid == 0x3344) {
                            tunerMode = "LF";
                            continue;
                        }
                    }
                }
            }
        }

        String versionName = getVersionName() +".04161"+ DvbPlayerManager.getInstance().getVersionPrefix()+"-"+getString(R.string.XYZ)+tunerMode;
        TextView txtAppVersion = (TextView)findViewById(R.id.text_app_version);
        txtAppVersion.setText(versionName);
    }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();

            if (id == android.R.id.home) {
                onBackPressed();
                return true;
            }

            return super.onOptionsItemSelected(item);
        }
}
