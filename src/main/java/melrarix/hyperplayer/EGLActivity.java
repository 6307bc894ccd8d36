/*
 * Bridges a native player library to Android views, audio, EGL and app resources through static
 * helpers. Loading the class loads the library and starts nativeInit on its own thread. The
 * factory methods build audio ports, renderers and video ports on demand, returning null when
 * their init fails. Static fields hold the shared layout, surfaces and activity, and the show,
 * hide and layout methods steer both the player surface and MediaCodecDecoder's surface.
 */
package melrarix.hyperplayer;

import android.app.Activity;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import com.dorvalia.mytv.R;

import java.io.InputStream;
import java.nio.ByteBuffer;

public class EGLActivity extends AppCompatActivity {

	/**
	 * The library must be loaded before any native method runs; nativeInit runs on a separate
	 * thread so loading the class does not wait for it.
	 */
	static
	{
		System.loadLibrary("Main");
		new Thread()
		{
			public void run ()
			{
				Log.d("EGLActivity", "nativeInit");
				nativeInit();
			}
		}.start();
	}

    static public native void nativeInit();
	static public native void nativeQuit();
	static public native void nativeEvent(int what, int arg1, int arg2, int arg3);
	/**
	 * Shared by every static helper: buildRenderer, getSurface, show and hide read m_surface, and
	 * buildVideoPort reads m_preview.
	 */
	static AbsoluteLayout m_layout;
	static PlayerSurfaceView m_surface;
	static SurfaceView m_preview;
	static Activity m_activity;

    static final int RESOURCE_BLACK = 0;
    static final int RESOURCE_NO_SIGNAL = 1;
    static final int RESOURCE_ENCRYPTED = 2;
    static final int RESOURCE_FULL_HD = 3;

    /**
     * When true, hide leaves both surfaces untouched.
     */
    static boolean		isFloatWindow;

	static ByteBuffer allocBuffer (int size)
	{
		return ByteBuffer.allocateDirect(size);
	}

	static
	AudioPortAndroid buildAudioPort (int freq_hz, int nchannels, int byteperpack, int bufsize)
	{
		AudioPortAndroid port = new AudioPortAndroid();
		if (port.init(freq_hz, nchannels, byteperpack, bufsize) != 0)
			return null;
		return port;
	}
	
	/**
	 * Returns null if no player surface is set yet or EGLRenderer.init gives a nonzero result, so
	 * callers must check for null.
	 */
	static
	EGLRenderer buildRenderer ()
	{
		Log.d("EGLActivity", "buildRenderer");
		EGLRenderer renderer = new EGLRenderer();
		if (m_surface == null)
			return null;
		if (renderer.init(m_surface) != 0)
			return null;
		return renderer;
	}
	
	static final
	void trigger ()
	{
	}

	/**
	 * Any Throwable from construction or init is logged and turned into null, like the other
	 * failure paths.
	 */
	static
	VideoPortAndroid buildVideoPort (int type, int width, int height)
	{
		try {
			VideoPortAndroid vp = new VideoPortAndroid();
			if (m_preview == null)
				return null;

			if (vp.init(m_preview, type, width, height) != 0)
				return null;
			return vp;
		} catch (Throwable e) {
			DeviceUtil.logError("buildVideoPort failed" + e);
		}
		return null;
	}

	static String getApplicationDir ()
	{
        Log.d("EGLActivity", "getApplicationDir");
		return MyApplication.instance.getFilesDir().getAbsolutePath();
	}

    static InputStreamWrapper getResourceInput (int type)
    {
        Log.d("EGLActivity", "getResourceInput: " + type);
        // Known codes 0 to 3 become drawable ids; any other value falls through unchanged as a raw
        // resource id, and openRawResource throws Resources.NotFoundException if no such resource
        // exists.
        switch (type) {
            case RESOURCE_BLACK : type = R.drawable.black; break;
            case RESOURCE_NO_SIGNAL : type = R.drawable.no_signal; break;
            case RESOURCE_ENCRYPTED : type = R.drawable.encrypted; break;
            case RESOURCE_FULL_HD : type = R.drawable.full_hd; break;
        }
        InputStream in = MyApplication.instance.getResources().openRawResource(type);
        final InputStreamWrapper wrapper = new InputStreamWrapper(in);
        return wrapper;
    }

	static
	View createEGLSurface (Activity activity)
	{
		DeviceUtil.logError("createEGLSurface()");
		PlayerSurfaceView view = new PlayerSurfaceView(activity.getApplication(), false);
		PreviewSurface surface = new PreviewSurface(activity);


		m_activity = activity;
		m_layout = new AbsoluteLayout(activity);
		// The preview is added second, so it is drawn above the player view.
		m_layout.addView(view);
		m_layout.addView(surface);
		return m_layout;
	}

	static
	Surface getSurface ()
	{
        Log.d("EGLActivity", "getSurface");
		if (m_surface == null)
			return null;

		return m_surface.getHolder().getSurface();
	}


	/**
	 * Returns 0 when the Wi-Fi service or its connection info is missing.
	 */
	static int get_wifi_ip() {
        Log.d("EGLActivity", "get_wifi_ip");
		WifiManager wm = (WifiManager) MyApplication.instance.getSystemService(WIFI_SERVICE);
		if (wm != null) {
			WifiInfo wi = wm.getConnectionInfo();
			if (wi != null) {
				return wi.getIpAddress();
			}
		}
		return 0;
	}

	public static void setSurfaceViewLayoutParams(int w, int h, int left, int top){
		Log.d("EGLActivity", "LayoutParams w:"+w+" h:"+h+" x:"+left+" y:"+top);

		// One params object sizes both surfaces, so w=1280, h=720, left=0, top=0 puts both at the
		// top-left corner at the same size.
		AbsoluteLayout.LayoutParams params=  new AbsoluteLayout.LayoutParams(w, h, left, top);

		if (m_surface != null)
			m_surface.setLayoutParams(params);

		if (MediaCodecDecoder.m_surface != null)
			MediaCodecDecoder.m_surface.setLayoutParams(params);

		Log.d("HYBER_API", "setSurfaceViewLayoutParams: ");
	}

	void hide()
	{
		if(!isFloatWindow)
		{
			MediaCodecDecoder.hide();
			if (m_surface != null) {
				m_surface.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True only when the VDEC_IS_HARDWARE preference is set (default false) and both the decoder
	 * and its inner decoder exist.
	 */
	boolean isHwVdec()
	{
		if (DeviceUtil.getBoolPref(MediaPlayerActivity.This, "VDEC_IS_HARDWARE", false)
				&& MediaCodecDecoder.decoder != null
				&& MediaCodecDecoder.decoder.m_decoder != null)
		{
			Log.d("EGLActivity","is hw decoder.");
			return true;
		}
		else
		{
			Log.d("EGLActivity","is sw decoder.");
			return false;
		}
	}

	void show()
	{
		// A MediaCodecDecoder surface takes priority: the player surface is hidden and the
		// decoder's shown; otherwise the player surface is made visible only if it is currently
		// GONE.
		if (MediaCodecDecoder.m_surface != null)
		{
			if (m_surface != null) {
				m_surface.setVisibility(View.GONE);
			}
			Log.d("EGLActivity", "MediaCodecDecoder.show:");
			MediaCodecDecoder.show();

		}else if (m_surface != null){
			Log.d("EGLActivity", "visibility:"+m_surface.getVisibility());
			if (m_surface.getVisibility() == View.GONE)
			{
				m_surface.setVisibility(View.VISIBLE);
				ViewGroup.LayoutParams params = m_surface.getLayoutParams();
				Log.d("EGLActivity", "LayoutParams w:"+params.width+" h:"+params.height);
			}
		}
	}
}
