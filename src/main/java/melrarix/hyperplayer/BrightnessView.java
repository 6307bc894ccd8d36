/*
 * A vertical brightness control that draws an icon above a bar split into 16 levels, 0 to 15, with
 * the lower part filled up to the current level. Sizes are computed once in init from the display
 * density, and onDraw uses them for every frame. A touch maps its Y position to a level through
 * setIndex. setIndex clamps the level, notifies the listener only when the level changes, and
 * always requests a redraw.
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
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.dorvalia.mytv.R;

public class BrightnessView extends View {
	private Bitmap brightnessIcon;
	private int barTop;
	private int barBottom;

	private int barWidth;
	private int iconWidth;
	private int iconX;
	private Context context;

	private int level;

	public int viewHeight = 230;
	public int viewWidth = 65;
	private OnBrightnessChangeListener brightnessListener;

	public BrightnessView(Context context) {
		super(context);

		this.context = context;

		init();
	}

	public BrightnessView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;

		init();
	}

	public BrightnessView(Context context, AttributeSet attrs, int defaultStyle) {
		super(context, attrs, defaultStyle);

		this.context = context;

		init();
	}

	private void init() {

		DisplayMetrics dm = new DisplayMetrics();
		// The cast requires the view to be built with an Activity context; any other Context
		// throws ClassCastException here.
		Activity activity = ((Activity) context);

		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

		float density = dm.density;

		viewHeight = (int) (200 * density);
		viewWidth = (int) (48 * density);

		int iconWidth;
		// Icon edge in pixels: density 1.5 gives 36, density 2 gives 60, any other density gives
		// 30 times density, e.g. 3 gives 90.
		if (density == 1.5)
			iconWidth = 36;
		else if (density == 2)
			iconWidth = 60;
		else
			iconWidth = (int) (30 * density);

		Bitmap srcIcon = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.ic_brightness, null);

		brightnessIcon = Bitmap.createScaledBitmap(srcIcon, iconWidth,
				iconWidth, true);

		this.iconWidth = brightnessIcon.getWidth();

		barWidth = (int) (10 * density);
		barTop = (int) (40 * density);
		// With density 2: viewHeight 400, barTop 80, barBottom 400 - 30 = 370, so the bar spans
		// 290 px.
		barBottom = (int) (viewHeight - density * 15);

		// Centers the icon horizontally; with density 2 that is (96 - 60) / 2 = 18.
		iconX = (viewWidth - this.iconWidth) / 2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(brightnessIcon, iconX, 0.0f, null);

		// unfilled part of the bar
		Paint paint = new Paint();
		paint.setColor(Color.rgb(0x78, 0x78, 0x78));
		// The grey part runs from barTop down to the split point barTop + (15 - level) * span /
		// 15. With span 290: level 15 puts the split at 80, so there is no grey; level 0 puts it
		// at 370; level 5 puts it at 80 + 193 = 273.
		Rect rect = new Rect(iconX + (iconWidth - barWidth) / 2, barTop, iconX
				+ (iconWidth + barWidth) / 2, barTop
				+ (15 - level) * (barBottom - barTop) / 15);

		canvas.drawRect(rect, paint);

		// filled part of the bar, up to the current level
		paint = new Paint();
		paint.setColor(Color.rgb(0xec, 0xb1, 0x00));
		rect = new Rect(iconX + (iconWidth - barWidth) / 2, barTop
				+ (15 - level) * (barBottom - barTop) / 15, iconX
				+ (iconWidth + barWidth) / 2, barBottom);

		canvas.drawRect(rect, paint);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Integer math inverts the drawing formula. With density 2, y = 225 gives 145 * 15 / 290 =
		// 7, so the level is 8. A touch above the bar gives a value above 15 and one below it
		// gives a value under 0, and setIndex clamps both.
		int value = ((int) event.getY() - barTop) * 15 / (barBottom - barTop);

		value = 15 - value;

		setIndex(value);

		Log.d("BrightnessView", "setIndex: " + value);

		// Consuming every event, not just the down event, lets the view keep receiving the move
		// events of a drag, so the level follows the finger.
		return true;
	}

	/**
	 * The listener fires only on a real change, so a repeated value or the initial setIndex(0)
	 * stays silent. invalidate runs either way.
	 */
	public void setIndex(int index) {
		if (index > 15)
			index = 15;
		else if (index < 0)
			index = 0;

		if (level != index) {
			level = index;

			if (brightnessListener != null)
				brightnessListener.onLevelChanged(level);
		}

		invalidate();
	}

	public void setOnBrightnessChangeListener(
			OnBrightnessChangeListener brightnessListener) {

		this.brightnessListener = brightnessListener;
	}

	public interface OnBrightnessChangeListener {

		/**
		 * Receives the new level, already clamped to 0..15.
		 */
		public abstract void onLevelChanged(int level);
	}
}
