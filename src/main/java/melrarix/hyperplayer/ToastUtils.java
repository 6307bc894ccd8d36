/*
 * Shows text toasts. Two methods inflate the toast_view layout, pad the text, make the background
 * partly transparent and position it: one at the bottom with long duration, the other near the
 * centre with short duration. The last such toast is kept in a static field so a tap on its view
 * can cancel it. A third method shows a plain platform toast centred on screen.
 */
package melrarix.hyperplayer;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvalia.mytv.R;

public class ToastUtils {
    /**
     * Written by both custom-layout methods, so it always refers to the most recently created
     * custom toast.
     */
    static Toast toast;

    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel, e.g. 20dp at density 1.5
        // gives 30.5, which becomes 30.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * show like system toast bottom of screen
     */
    public static void showBottomToast(Context context, String text) {
        View toastLayout = LayoutInflater.from(context).inflate(
                R.layout.toast_view, null);
        TextView textView = (TextView) toastLayout.findViewById(R.id.toast_text);
        // Two spaces on each side keep the text off the edges of the rounded background.
        textView.setText("  " + text + "  ");
        // 160 of 255 alpha leaves the background partly see-through.
        toastLayout.getBackground().setAlpha(160);
        toast = new Toast(context);
        toast.setGravity(Gravity.BOTTOM, 0, dp2px(context, 16.0f));
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(toastLayout);
        toast.show();
        toastLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the static field when the tap happens, so it cancels whichever custom
                // toast was created last.
                toast.cancel();
            }
        });
    }

    /**
     * show like system toast center of screen, always short
     */
    public static void showCenterToast(Context context, String text,
                                       int duration) {
        View toastLayout = LayoutInflater.from(context).inflate(
                R.layout.toast_view, null);
        TextView textView = (TextView) toastLayout.findViewById(R.id.toast_text);
        textView.setText("  " + text + "  ");
        toastLayout.getBackground().setAlpha(160);
        toast = new Toast(context);
        // The negative offset lifts the toast 20dp above the exact centre.
        toast.setGravity(Gravity.CENTER, 0, -dp2px(context, 20.0f));
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(toastLayout);
        toast.show();
        toastLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toast.cancel();
            }
        });
    }

    public static void showSimpleToast(Context context, String text, int duration) {
        // Uses the platform toast layout, and the caller's duration is passed straight through.
        Toast toast = Toast.makeText(context, text, duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
