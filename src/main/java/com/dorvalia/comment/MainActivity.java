/*
 * Shows a video area above a comment view; tapping the video toggles two popup windows. One popup
 * is a channel-control bar placed over the bottom of the video, and the other is a status bar at
 * the top with the channel name and signal strength. A Handler drives both popups: HIDE_CONTROLLER
 * dismisses them five seconds after they are shown, and FRESH_SIGNAL polls the native signal level
 * every second while they are visible. The previous and next buttons step the channel index held
 * statically in MediaPlayerActivity, wrapping at either end, then retune and point the comment
 * manager at the new channel. onWindowFocusChanged computes both popup offsets and sizes the
 * player surface to the video view; until it runs, both offsets stay at 0.
 */
package com.dorvalia.comment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvalia.comment.controller.CommentManager;
import com.dorvalia.comment.log.Logger;
import com.dorvalia.comment.view.CommentView;
import com.dorvalia.mytv.R;

import melrarix.hyperplayer.MediaPlayerActivity;
import melrarix.hyperplayer.Native;
import melrarix.hyperplayer.PlayerNative;

import java.lang.reflect.Field;

public class MainActivity extends FragmentActivity {
    private static final String TAG = "MainActivity";
    /**
     * Message codes handled by mHandler.
     */
    private static final int HIDE_CONTROLLER = 1;
    private static final int FRESH_SIGNAL = 2;
    /**
     * Milliseconds a shown controller stays up before being hidden automatically.
     */
    private static final int AUTO_HIDE_TIMER = 5000;
    /**
     * Milliseconds between signal-level polls.
     */
    private static final int FRESH_PERIOD = 1000;
    private CommentManager mCommentManager;

    private CommentView commentView;

    /**
     * Looks up the status bar height resource id by reflection on the platform's internal dimen
     * class, then resolves it to pixels. Any failure is printed and yields 0. This is used as a
     * fallback when the visible frame reports a top of 0.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            result = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Logger.logInfo(TAG, "onActivityResult requestCode" + requestCode + " resultCode:" + resultCode);

        // Any result code other than 0 (RESULT_CANCELED) makes the comment view re-check the
        // current user.
        if (resultCode != 0) {
            commentView.checkCurrentUser();
        }
    }

    private View vv;
    private View controlView;
    private View statusView;
    /**
     * Y offset for the status popup, equal to the top of the visible display frame.
     */
    private int popTop;
    private PopupWindow controller;
    private PopupWindow status;
    private TextView tx_channel;
    /**
     * Y offset for the controller popup, chosen so its bottom lines up with the bottom of the
     * video view.
     */
    private int popupPositionY;
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HIDE_CONTROLLER:
                    // Only acts while the controller is showing. Dismissing both popups also stops
                    // the signal polling chain.
                    if (controller.isShowing()) {
                        controller.dismiss();
                        status.dismiss();
                        removeMessages(FRESH_SIGNAL);
                    }
                    break;
                case FRESH_SIGNAL:
                    // Levels 1 to 4 map to the matching icon, any level of 0 or below shows
                    // ic_signal_0, and any level above 4 shows ic_signal_5 (for example, 7 shows
                    // ic_signal_5).
                    int level = Native.getSignalLevel();
                    switch (level) {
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
                            if (level <= 0)
                                bn_signal.setImageResource(R.drawable.ic_signal_0);
                            else
                                bn_signal.setImageResource(R.drawable.ic_signal_5);

                            break;
                    }
                    // Re-posting itself keeps the one-second poll running until a
                    // removeMessages(FRESH_SIGNAL) on a hide path breaks the chain.
                    sendEmptyMessageDelayed(FRESH_SIGNAL, FRESH_PERIOD);
                    break;
            }

            super.handleMessage(msg);
        }
    };
    private ImageButton bn_signal;
    private ImageButton bn_prev;
    private ImageButton bn_full;
    private ImageButton bn_next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_tab);
        vv = findViewById(R.id.video);
        ViewGroup.LayoutParams lp = vv.getLayoutParams();
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        // The video view's height is computed from the screen width by the native helper.
        lp.height = PlayerNative.getVideoHeight(dm.widthPixels);
        vv.setLayoutParams(lp);
        vv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.logInfo(TAG, "vv onClick:" + controller.isShowing());
                if (controller.isShowing()) {
                    controller.dismiss();
                    status.dismiss();
                    mHandler.removeMessages(FRESH_SIGNAL);
                } else {
                    Logger.logInfo(TAG, "showAtLocation vv h:" + popupPositionY);
                    controller.showAtLocation(vv, Gravity.TOP, 0, popupPositionY);
                    controller.update();
                    status.showAtLocation(vv, Gravity.TOP, 0, popTop);
                    status.update();
                    // Dropping any earlier pending hide restarts the five-second countdown from
                    // this tap. A hide left over from a previous showing could otherwise close the
                    // popups early.
                    mHandler.removeMessages(HIDE_CONTROLLER);
                    mHandler.sendEmptyMessageDelayed(HIDE_CONTROLLER, AUTO_HIDE_TIMER);
                    // Removing before sending prevents two polling chains that would each
                    // reschedule themselves.
                    mHandler.removeMessages(FRESH_SIGNAL);
                    mHandler.sendEmptyMessage(FRESH_SIGNAL);
                }
            }
        });
        commentView = (CommentView) findViewById(R.id.comment);

        mCommentManager = CommentManager.getInstance(MainActivity.this);
        mCommentManager.setLiveId(MediaPlayerActivity.getCurrentChannelId());

        statusView = getLayoutInflater().inflate(R.layout.status_bar, null);
        status = new PopupWindow(statusView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tx_channel = (TextView) statusView.findViewById(R.id.txt_channel_name);
        tx_channel.setText(MediaPlayerActivity.getChannelName());
        bn_signal = (ImageButton) statusView.findViewById(R.id.btn_signal_quality);

        controlView = getLayoutInflater().inflate(R.layout.simple_tv_controllers, null);

        controller = new PopupWindow(controlView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bn_prev = (ImageButton) controlView.findViewById(R.id.button_channel_prev);
        bn_full = (ImageButton) controlView.findViewById(R.id.button_fullscreen);
        bn_next = (ImageButton) controlView.findViewById(R.id.button_channel_next);

        bn_prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wraps backwards. With 10 channels, index 0 becomes -1 and then 9.
                MediaPlayerActivity.m_current_channel--;
                if (MediaPlayerActivity.m_current_channel < 0)
                    MediaPlayerActivity.m_current_channel += MediaPlayerActivity.m_channels.size();
                MediaPlayerActivity.tuneChannelProgress(getString(R.string.loading), MediaPlayerActivity.m_current_channel);
                tx_channel.setText(MediaPlayerActivity.getChannelName());
                // Points comments at the new channel's id and returns the comment view to its live
                // state.
                mCommentManager.setLiveId(MediaPlayerActivity.getCurrentChannelId());
                commentView.resetToLive();

            }
        });
        bn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wraps forwards. With 10 channels, index 9 becomes 10 and then resets to 0.
                MediaPlayerActivity.m_current_channel++;
                if (MediaPlayerActivity.m_current_channel >= MediaPlayerActivity.m_channels.size())
                    MediaPlayerActivity.m_current_channel = 0;
                MediaPlayerActivity.tuneChannelProgress(getString(R.string.loading), MediaPlayerActivity.m_current_channel);
                tx_channel.setText(MediaPlayerActivity.getChannelName());
                mCommentManager.setLiveId(MediaPlayerActivity.getCurrentChannelId());
                commentView.resetToLive();

            }
        });
        bn_full.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The full-screen button just closes this activity.
                finish();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the pending hide and dismisses any visible popups so they do not outlive the
        // activity. Then it replaces the surface layout that onWindowFocusChanged set.
        mHandler.removeMessages(HIDE_CONTROLLER);
        if (controller.isShowing()) {
            controller.dismiss();
            status.dismiss();
            mHandler.removeMessages(FRESH_SIGNAL);
        }
        MediaPlayerActivity.setSurfaceViewLayoutParams(-1, -1, 0, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes playback only if MediaPlayerActivity reports it is stopped.
        if (MediaPlayerActivity.isStop) MediaPlayerActivity.resume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        Rect rect = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rect);

        // When the visible frame's top reads 0, the reflected status bar height is used instead.
        if (rect.top == 0) {
            rect.top = getStatusBarHeight(MainActivity.this);
            Logger.logInfo(TAG, "Rect top:" + rect.top);
        }

        popTop = rect.top;
        // Places the player surface exactly over the video view, shifted down by the frame top.
        MediaPlayerActivity.setSurfaceViewLayoutParams(vv.getWidth(), vv.getHeight(), 0, rect.top);
        // measure(0, 0) passes UNSPECIFIED specs, giving the detached controller layout its
        // natural height.
        controlView.measure(0, 0);
        int h = controlView.getMeasuredHeight();
        // Example: with rect.top 50, a video height of 600 and a controller height of 120, the
        // result is 530, so the controller's bottom meets the video's bottom.
        popupPositionY = rect.top + vv.getMeasuredHeight() - h;
        Logger.logInfo(TAG, "Rect top:" + rect.top + " vv w:" + vv.getWidth() + " h:" + vv.getHeight());
    }
}
