/*
 * Sets up an EGL display, config, context and window surface on a SurfaceView, then presents
 * frames by swapping buffers. init must succeed before flip_egl is called, and close releases what
 * init created in reverse order. An OpenGL ES 2 context is preferred, and mEGL2 records whether
 * one was obtained.
 */
package melrarix.hyperplayer;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.view.SurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class EGLRenderer 
{
    static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;   // missing in EGL10
    
    int mWidth;
    int mHeight;
	EGL10 mEgl;
	EGLDisplay mEglDisplay;
	EGLSurface mEglSurface;
	EGLConfig mEglConfig;
	EGLContext mEglContext;
	/**
	 * 1 when the ES 2 context was created, otherwise left at 0.
	 */
	int mEGL2;
	
	/**
	 * Reads one attribute through a one-element out array, returning defaultValue when the query
	 * fails.
	 */
	static int findConfigAttrib (EGL10 egl, EGLDisplay display, EGLConfig config, int attribute, int defaultValue)
	{
		int[] value = new int[1];
		if (egl.eglGetConfigAttrib(display, config, attribute, value))
			return value[0];
		return defaultValue;
	}

	/**
	 * reqGlEsVersion keeps the major version in its upper 16 bits, so 0x20000 means 2.0; a device
	 * reporting 0x30000 passes and 0x10001 does not.
	 */
	static boolean supportEGL2 (Context context)
	{
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo info = am.getDeviceConfigurationInfo();
		DeviceUtil.logError("info.reqGlEsVersion = " + info.reqGlEsVersion);
		return info.reqGlEsVersion >= 0x20000;
	}
	
	int close ()
	{
		// The surface is unbound from the current thread before it is destroyed, and each field is
		// nulled so a repeated close skips released objects.
		if (mEglSurface != null) {
			mEgl.eglMakeCurrent(
				mEglDisplay, 
				EGL10.EGL_NO_SURFACE, 
				EGL10.EGL_NO_SURFACE,
				EGL10.EGL_NO_CONTEXT);
			mEgl.eglDestroySurface(mEglDisplay, mEglSurface);
			mEglSurface = null;
		}
		if (mEglContext != null) {
			mEgl.eglDestroyContext(mEglDisplay, mEglContext);
			mEglContext = null;
		}
		if (mEglDisplay != null) {
			mEgl.eglTerminate(mEglDisplay);
			mEglDisplay = null;
		}
		return 0;
	}
	
	int init (SurfaceView surface)
	{
		// The size is read once here and not refreshed if the view is later resized.
		mWidth = surface.getWidth();
		mHeight = surface.getHeight();
		mEgl = (EGL10)EGLContext.getEGL();
		mEglDisplay = mEgl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
		{
			int[] version = new int[2];
			mEgl.eglInitialize(mEglDisplay, version);
		}
		{
		    // Asks for an ES 2 renderable config, then an ES-renderable one, with at least 8 bits
		    // each of red, green and blue, keeping only the first match.
		    int[] a = new int[] {
		        0x3040 /* EGL_RENDERABLE_TYPE */, 4 /* EGL_OPENGL_ES2_BIT */,
		        EGL10.EGL_RED_SIZE, 8,
                EGL10.EGL_GREEN_SIZE, 8, 
                EGL10.EGL_BLUE_SIZE, 8, 
                EGL10.EGL_NONE
		    };
		    int[] numConfigs = new int[1];
		    EGLConfig[] configs = new EGLConfig[1];
		    boolean found = mEgl.eglChooseConfig(mEglDisplay, a, configs, 1, numConfigs) && numConfigs[0] != 0;
		    if (!found) {
		    	a[1] = 1 /* EGL_OPENGL_ES_BIT */;
		    	found = mEgl.eglChooseConfig(mEglDisplay, a, configs, 1, numConfigs) && numConfigs[0] != 0;
		    }
		    if (!found)
		    	return DeviceUtil.reportFailure("No EGL config available");
		    mEglConfig = configs[0];
		    mEglContext = mEgl.eglCreateContext(mEglDisplay, mEglConfig, EGL10.EGL_NO_CONTEXT, new int[] {
		    	EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE
		    });
		    // fall back to a default context when ES 2 is not available
		    if (mEglContext != EGL10.EGL_NO_CONTEXT)
		    	mEGL2 = 1;
		    else
		    	mEglContext = mEgl.eglCreateContext(mEglDisplay, mEglConfig, EGL10.EGL_NO_CONTEXT, null);
		    DeviceUtil.logError(mEGL2 != 0?
		    	"EGL2 enabled":
		    	"EGL2 disabled");
		    // Checks the fallback context too, so this fails only when both attempts returned no
		    // context.
		    if (mEglContext == EGL10.EGL_NO_CONTEXT)
		    	return DeviceUtil.reportFailure("Couldn't create context");
		    mEglSurface = mEgl.eglCreateWindowSurface(mEglDisplay, mEglConfig, surface.getHolder(), null);
		    if (mEglSurface == EGL10.EGL_NO_SURFACE)
		    	return DeviceUtil.reportFailure("Couldn't create surface");
		    // Failures from here on return the DeviceUtil.reportFailure result and leave the objects
		    // created so far for close to release.
		    if (!mEgl.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext))
		    	return DeviceUtil.reportFailure("Couldn't make context current");
		    DeviceUtil.logError("r = " + 
		    	findConfigAttrib(mEgl, mEglDisplay, mEglConfig, EGL10.EGL_RED_SIZE, 0) +	", " + 
		    	"g = " + findConfigAttrib(mEgl, mEglDisplay, mEglConfig, EGL10.EGL_GREEN_SIZE, 0) + ", " + 
		    	"b = " + findConfigAttrib(mEgl, mEglDisplay, mEglConfig, EGL10.EGL_BLUE_SIZE, 0));
		    return 0;
		}
	}

	int flip_egl()
	{
		mEgl.eglSwapBuffers(mEglDisplay, mEglSurface);
		// Only a lost context gives -1; any other EGL error still returns 0.
		if (mEgl.eglGetError() == EGL11.EGL_CONTEXT_LOST)
			return -1;
		return 0;
	}
	
}
