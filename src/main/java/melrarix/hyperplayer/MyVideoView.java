/*
 * A VideoView that takes whatever space its layout offers, ignoring the video's own size.
 */
package melrarix.hyperplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class MyVideoView extends VideoView {
    public MyVideoView(Context context) {
        super(context);
    }

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int wSpec, int hSpec) {
        // getDefaultSize with 0 returns the spec's size for EXACTLY and AT_MOST and 0 for
        // UNSPECIFIED, so the video's aspect ratio never limits the view.
        setMeasuredDimension(getDefaultSize(0, wSpec), getDefaultSize(0, hSpec));
    }

}
