/*
 * Surface view that registers itself as its holder's callback with an RGBX_8888 format and passes
 * surface events to the native side. A change sends event 6 through EGLActivity.nativeEvent.
 * Creation publishes this view as EGLActivity.m_surface and schedules a native redraw. Destruction
 * is only logged.
 */
package melrarix.hyperplayer;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

class PlayerSurfaceView
  extends SurfaceView
  implements android.view.SurfaceHolder.Callback
{
  Context context;
  private DbHelper store;
  
  public PlayerSurfaceView(Context context, boolean paramBoolean)
  {
    super(context);
    if (store == null) {
      store = DbHelper.getInstance(context);
    }
    SurfaceHolder holder = getHolder();
    holder.addCallback(this);
    holder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
    holder.setFormat(PixelFormat.RGBX_8888);
    this.context = context;
  }
  
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
  {
    DeviceUtil.logError("surfaceChanged(), format = " + format + ", w = " + width + ", h = " + height);
    EGLActivity.nativeEvent(6, 0, 0, 0);
  }
  
  public void surfaceCreated(SurfaceHolder holder)
  {
    DeviceUtil.logError("surfaceCreated()");
    EGLActivity.m_surface = this;
    // The Handler binds to the calling thread's looper, so the redraw runs on that thread one
    // second after the surface is created.
    new Handler().postDelayed(new Runnable()
    {
      public void run()
      {
        Native.redraw();
      }
    }, 1000L);
  }
  
  public void surfaceDestroyed(SurfaceHolder holder)
  {
    DeviceUtil.logError("surfaceDestroyed() isFloatWindow:" + MediaPlayerActivity.isFloatWindow);
  }
}
