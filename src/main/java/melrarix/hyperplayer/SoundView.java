/*
 * A vertical volume control with levels 0 to 15. It draws an icon on top, the mute icon at level
 * 0, and below it a bar filled from the bottom in proportion to the level. Sizes are derived from
 * screen density at construction, and the starting level comes from the music stream volume. A
 * touch maps the finger's y position to a level. setIndex clamps that level and redraws, and calls
 * the listener only when the level changes.
 */
package melrarix.hyperplayer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.dorvalia.mytv.R;

public class SoundView extends View {
    private int index;
    public int width = 230,height = 65;

    private Bitmap muteIcon;
    private Bitmap volumeIcon;

    private int iconWidth;
    private static final int MaxLevel = 15;

    private int barWidth;
    private int barTop;
    private int barBottom;

    private int iconLeft;
    private Context context;

    public interface VolumeChangeListener {
        void onVolumeChanged(int progress);
    }

    private VolumeChangeListener listener;

    public SoundView(Context context) {
        super(context);
        this.context = context;
        initLayout();
    }

    public SoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initLayout();
    }

    public SoundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initLayout();
    }


    private void initLayout() {
        // The cast below requires the context to be an Activity; any other Context throws.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        //density is used to get the scale ratio of the screen
        float density = dm.density;
        //convert dip to px
        width = (int) (200 * density);
        height = (int) (48 * density);
        int iconSize;
        // Densities 1.5 and 2 use fixed icon sizes of 36 and 60 px, and other densities scale 30
        // dp. Density 1.5 therefore gets 36 px instead of 45.
        if (density == 1.5) {
            iconSize = 36;
        } else if (density == 2) {
            iconSize = 60;
        } else {
            iconSize = (int) (30 * density);
        }
        Log.d("SoundView", "density:" + density + "px:" + iconSize);
        muteIcon = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.btn_volume_mute, null), iconSize, iconSize, true);
        volumeIcon = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.btn_volume_3, null), iconSize, iconSize, true);
        iconWidth = volumeIcon.getWidth();
        barWidth = (int) (10 * density);
        barTop = (int) (40 * density);
        // The bar's bottom is derived from the width: 200 dp minus 15 dp gives 185 dp, so the bar
        // spans 145 dp below barTop.
        barBottom = (int) (width - 15 * density);
        // Centres the icon across the 48 dp height; at density 2 this is (96 - 60) / 2 = 18 px.
        // The bar is centred under the icon.
        iconLeft = (height - iconWidth) / 2;
        AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The listener is still null during construction, so this initial level is not reported.
        // Music volumes above 15 are clamped.
        setIndex(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(index == 0 ? muteIcon : volumeIcon, (float) iconLeft, 0.0F, null);

        Paint paint = new Paint();
        paint.setColor(Color.rgb(120, 120, 120));
        // Grey covers the unfilled top part. At density 2 (barTop 80, barBottom 370) and index 5,
        // grey ends at 80 + 290 * 10 / 15 = 273, and orange fills 273 to 370.
        Rect r = new Rect(iconLeft + (iconWidth - barWidth) / 2, barTop, iconLeft + (iconWidth + barWidth) / 2, barTop
                + (barBottom - barTop) * (MaxLevel - index) / MaxLevel);
        canvas.drawRect(r, paint);

        Paint p = new Paint();
        p.setColor(Color.rgb(243, 109, 36));
        Rect r1 = new Rect(iconLeft + (iconWidth - barWidth) / 2, barTop + (barBottom - barTop) * (MaxLevel - index) / MaxLevel, iconLeft + (iconWidth + barWidth) / 2, barBottom);
        canvas.drawRect(r1, p);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Inverts the drawing formula. At density 2, y 80 gives 15, y 370 gives 0, and y 225 gives
        // 15 - 7 = 8. Touches above barTop or below barBottom give values outside 0 to 15, which
        // setIndex clamps.
        int index = MaxLevel - ((int) event.getY() - barTop) * MaxLevel / (barBottom - barTop);
        setIndex(index);
        Log.d("SoundView", "setIndex: " + index);
        return true;
    }

    public void setIndex(int index) {
        if (index > MaxLevel)
            index = MaxLevel;
        else if (index < 0)
            index = 0;

        if (this.index != index) {
            this.index = index;
            if (listener != null) {
                listener.onVolumeChanged(index);
            }
        }
        // Redraws even when the level is unchanged.
        invalidate();
    }

    public void setOnVolumeChangeListener(VolumeChangeListener listener) {
        this.listener = listener;
    }
}
