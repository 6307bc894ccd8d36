/*
 * A SurfaceView that registers itself as its own holder callback. It publishes itself through
 * EGLActivity.m_preview while its surface is valid: the field is set on every surfaceChanged and
 * cleared on surfaceDestroyed. onMeasure always reports 1 by 1 pixels, so the view takes almost no
 * layout space.
 */
package melrarix.hyperplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

@SuppressLint("ViewConstructor")
class PreviewSurface extends SurfaceView implements SurfaceHolder.Callback {

	public PreviewSurface(Context context) {
		super(context);
		getHolder().addCallback(this);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		EGLActivity.m_preview = this;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		EGLActivity.m_preview = null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(1, 1);
	}
}
