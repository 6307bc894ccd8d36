/*
 * Handles two USB broadcasts. Detaching one of the listed tuner devices shows a toast and, one
 * second later, finishes the running MediaPlayerActivity with isExit set. A denied result for the
 * app's permission request shows a toast and ends the whole process.
 */
package melrarix.hyperplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.dorvalia.mytv.R;

public class UsbBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {

            UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

            boolean bHyperTv = false;

            if(usbDevice != null){
                // Vendor 1165 matches any product, while vendor 13124 matches only product 9344.
                // Any other detached device is ignored.
                if(   usbDevice.getVendorId() == 1165
                   || (usbDevice.getVendorId() == 13124 && usbDevice.getProductId() == 9344)
                        )
                    bHyperTv = true;
            }

            if(bHyperTv) {
                Log.d("UsbBroadcastReceiver", "usb device removed");
                Toast.makeText(context, R.string.removed_device, Toast.LENGTH_LONG).show();

                if (MediaPlayerActivity.This != null) {
                    // MediaPlayerActivity.This is checked when the broadcast arrives, not when the
                    // delayed runnable runs. The Handler posts to the looper of the thread running
                    // onReceive.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MediaPlayerActivity.isExit = true;
                            MediaPlayerActivity.This.finish();
                        }
                    }, 1000);
                }
            }
        } else if ("com.dorvalia.USB_PERMISSION".equals(action)) {
            boolean hasPermission = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
            Log.d("UsbBroadcastReceiver", "ACTION_USB_PERMISSION:" + hasPermission);
            if(!hasPermission){
                Toast.makeText(context, R.string.usb_no_permission, Toast.LENGTH_LONG).show();
                // A denied permission is treated as fatal: the process is ended instead of asking
                // again.
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(1);
            }
        }
    }


}
