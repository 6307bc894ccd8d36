package melrarix.hyperplayer;

import android.content.Context;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Video surface that forwards its lifecycle events to the native player.
 */
class PlayerSurfaceView
  extends SurfaceView
  implements android.view.SurfaceHolder.Callback
{
  Context context;
  private DbHelper store;
  
  public PlayerSurfaceView(Context paramContext, boolean paramBoolean)
  {
    super(paramContext);
    if (store == null) {
      store = DbHelper.getInstance(paramContext);
    }
    SurfaceHolder localSurfaceHolder = getHolder();
    localSurfaceHolder.addCallback(this);
    // Type 2 is SURFACE_TYPE_GPU and format 2 is PixelFormat.OPAQUE.
    localSurfaceHolder.setType(2);
    localSurfaceHolder.setFormat(2);
    context = paramContext;
  }
  
  public void surfaceChanged(SurfaceHolder paramSurfaceHolder, int paramInt1, int paramInt2, int paramInt3)
  {
    DeviceUtil.logError("surfaceChanged(), format = " + paramInt1 + ", w = " + paramInt2 + ", h = " + paramInt3);
    // Any size or format change sends native event 6.
    EGLActivity.nativeEvent(6, 0, 0, 0);
  }
  
  public void surfaceCreated(SurfaceHolder paramSurfaceHolder)
  {
    DeviceUtil.logError("surfaceCreated()");
    EGLActivity.m_surface = this;
    // The redraw is delayed by one second on the main looper after creation, so it needs to be
    // created on the UI thread.
    new Handler().postDelayed(new Runnable()
    {
      public void run()
      {
        Native.redraw();
      }
    }, 1000L);
  }
  
  public void surfaceDestroyed(SurfaceHolder paramSurfaceHolder)
  {
    DeviceUtil.logError("surfaceDestroyed() isFloatWindow:" + MediaPlayerActivity.isFloatWindow);
  }
}
