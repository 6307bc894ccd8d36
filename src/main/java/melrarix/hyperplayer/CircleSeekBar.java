/*
 * Draws a progress ring: a grey full circle with a blue arc covering curProcess/maxProcess of it.
 * setCurProcess clamps the value, reports it with its percentage to the listener and redraws.
 */
package melrarix.hyperplayer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Progress ring: a grey circle with an arc of curProcess/maxProcess of it. Each setCurProcess
 * tells the listener the value and its percentage.
 */
public class CircleSeekBar extends View {

	public interface ProgressChangeListener {
		void onProgressChanged(CircleSeekBar bar, int curValue, int percent);
	}

	private int maxProcess = 100;
	private int curProcess;
	private ProgressChangeListener listener;
	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	public CircleSeekBar(Context context) {
		this(context, null);
	}

	public CircleSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A 6 dp stroke, converted to pixels, for both the ring and the arc.
		float stroke = 6 * context.getResources().getDisplayMetrics().density;
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(stroke);
		ringPaint.setColor(Color.GRAY);
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setStrokeWidth(stroke);
		arcPaint.setColor(Color.rgb(0x21, 0x96, 0xF3));
	}

	public void setCurProcess(int curProcess) {
		// Clamps the value to 0..maxProcess, so 150 becomes 100 and -5 becomes 0.
		this.curProcess = Math.max(0, Math.min(curProcess, maxProcess));
		if (listener != null) {
			// Integer division rounds the percentage down; with maxProcess at 100 the percentage
			// equals the value.
			listener.onProgressChanged(this, this.curProcess, this.curProcess * 100 / maxProcess);
		}
		invalidate();
	}

	public void setOnSeekBarChangeListener(ProgressChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float half = ringPaint.getStrokeWidth() / 2;
		// Insets the oval by half the stroke so the stroke is not clipped at the view's edges.
		oval.set(half, half, getWidth() - half, getHeight() - half);
		canvas.drawArc(oval, 0, 360, false, ringPaint);
		// Starts at -90 degrees (the top) and sweeps clockwise; a value of 25 gives a 90-degree
		// arc.
		canvas.drawArc(oval, -90, 360f * curProcess / maxProcess, false, arcPaint);
	}
}
