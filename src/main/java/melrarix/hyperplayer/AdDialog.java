/*
 * Shows a dialog with the ad_dialog layout in the ad_style theme, pinned to the top-right corner.
 * It goes full screen on API 19 and above and can be closed by tapping outside. It closes itself
 * five seconds after each show().
 */
package melrarix.hyperplayer;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.dorvalia.mytv.R;

public class AdDialog extends Dialog {
    private Handler handler;

    public AdDialog(Context context) {
        super(context, R.style.ad_style);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ad_dialog);

        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= 19) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        window.setGravity(Gravity.RIGHT | Gravity.TOP);
        setCanceledOnTouchOutside(true);

        handler = new Handler();
    }

    @Override
    public void show() {
        // super.show() must come first: Dialog runs onCreate, which creates the handler, during
        // the first show.
        super.show();
        // Drops any dismiss queued by an earlier show, so each call restarts the full five-second
        // window.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips the dismiss when the user has already closed the dialog by tapping
                // outside.
                if (AdDialog.this.isShowing()) {
                    AdDialog.this.dismiss();
                }
            }
        }, 5000);
    }
}
