/*
 * A seek bar that draws its own track, progress fill and tinted thumb instead of the platform
 * drawables. The thumb bitmap is decoded and tinted once at construction. onDraw then positions
 * the fill end and the thumb from getProgress()/getMax() on every redraw.
 */
package melrarix.hyperplayer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import com.dorvalia.mytv.R;

public class SeekBarVideo extends SeekBar {

    private Context context;

    private Bitmap thumbBitmap;
    private Bitmap tintedBitmap;
    private Canvas tintCanvas;

    public SeekBarVideo(Context context) {
        super(context);
        initThumb(context);
    }

    public SeekBarVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
        initThumb(context);
    }

    public SeekBarVideo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initThumb(context);
    }

    /**
     * Releasing (pressed false) always passes through. The cast requires the parent to be a View.
     */
    @Override
    public void setPressed(boolean pressed) {
        // ignore the press while the parent is pressed
        if (pressed && ((View) getParent()).isPressed()) {
            return;
        }
        super.setPressed(pressed);
    }

    @Override
    public void setThumb(Drawable thumb) {
        super.setThumb(thumb);
    }

    private void applyTint() {
        Paint paint = new Paint();

        tintCanvas = new Canvas(tintedBitmap);

        // The tint multiplies each channel by its fraction of this colour: red 220/255 ≈ 0.86,
        // green ≈ 0.93 and blue ≈ 0.98. Color.rgb is opaque, so alpha stays at 1, and a white
        // pixel becomes exactly (220, 238, 249).
        int tintColor = Color.rgb(220, 238, 249);

        float r = Color.red(tintColor) / 255f;
        float g = Color.green(tintColor) / 255f;
        float b = Color.blue(tintColor) / 255f;
        float a = Color.alpha(tintColor) / 255f;

        //The transform matrix.
        float[] mat = new float[]
                {
                        r, 0, 0, 0, 0, //red
                        0, g, 0, 0, 0, //green
                        0, 0, b, 0, 0, //blue
                        0, 0, 0, a, 0  //alpha
                };

        //Create a color matrix with the transform matrix.
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.set(mat);

        //Apply the transform to the paint.
        paint.setColorFilter(new ColorMatrixColorFilter(mat));

        //Draw!
        tintCanvas.drawBitmap(thumbBitmap, new Matrix(), paint);
    }

    private void initThumb(Context context) {
        this.context = context;
        Resources res = this.context.getResources();
        thumbBitmap = BitmapFactory.decodeResource(res, R.drawable.ic_play_dot);
        // An empty bitmap of the same size and config as the source. It must exist before
        // applyTint draws the tinted copy into it.
        tintedBitmap = Bitmap.createBitmap(thumbBitmap.getWidth(), thumbBitmap.getHeight(), thumbBitmap.getConfig());
        applyTint();
    }

    /**
     * super.onDraw is not called, so only the track, the fill and the thumb drawn here appear.
     */
    @Override
    protected synchronized void onDraw(Canvas canvas) {

        // Half the thumb width, used to inset the track at both ends.
        int size = tintedBitmap.getWidth() / 2;

        Paint paintSeekBarGrey = new Paint();
        paintSeekBarGrey.setColor(Color.rgb(31, 120, 159));
        // A two-pixel-high track centred vertically.
        Rect seekBarGrey = new Rect(size, getHeight() / 2 - 1, getWidth() - size, getHeight() / 2 + 1);
        canvas.drawRect(seekBarGrey, paintSeekBarGrey);

        // Example: width 400, a 40-pixel thumb and progress 50 of 100 give scale 0.5. The track
        // runs from 20 to 380, the fill ends at 190 and the thumb spans 180 to 220.
        double scale = (double) getProgress() / getMax();

        Paint paintSeekBarYellow = new Paint();
        Rect seekBarYellow = new Rect(size, getHeight() / 2 - 1, (int) ((getWidth() - size) * scale), getHeight() / 2 + 1);
        paintSeekBarYellow.setColor(Color.rgb(220, 238, 249));
        canvas.drawRect(seekBarYellow, paintSeekBarYellow);

        canvas.drawBitmap(tintedBitmap, (int) ((getWidth() - tintedBitmap.getWidth()) * scale), getHeight() / 2 - tintedBitmap.getHeight() / 2, paintSeekBarGrey);
    }
}
