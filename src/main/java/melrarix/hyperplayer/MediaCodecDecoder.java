/*
 * Decodes video with an Android MediaCodec onto a SurfaceView that takes the place of the EGL
 * surface in the activity layout, using one static decoder and one static surface. build adds the
 * view on the UI thread and blocks until its surface exists, then init configures and starts the
 * codec. For each frame, prepare_frame hands out an input buffer, the caller fills it,
 * commit_frame queues it and output_frame renders finished output. The codec calls lock the
 * instance, so init can swap codecs between them, and close releases the codec and brings the EGL
 * surface back.
 */
package melrarix.hyperplayer;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.Toast;

import com.dorvalia.mytv.R;

import java.nio.ByteBuffer;

//////////////////////////////////////////////////////////////////////////////
public class MediaCodecDecoder
{
	static MediaCodecDecoder build(final String mime, int w, int h)
	{
		if (decoder == null)
			decoder = new MediaCodecDecoder();

		EGLActivity.m_activity.runOnUiThread(new Runnable()
		{
			@Override public void run()
			{
				decoder.m_surface = m_surface = new SurfaceView(EGLActivity.m_activity);
				Log.d("EGLActivity", "MediaCodecDecoder: surface");
				m_surface.setLayoutParams(EGLActivity.m_surface.getLayoutParams());
				EGLActivity.m_surface.setVisibility(View.GONE);
				EGLActivity.m_layout.addView(m_surface);

				m_surface.getHolder().addCallback(new SurfaceHolder.Callback()
				{
					@Override public void surfaceCreated(SurfaceHolder surfaceholder)
					{
						Event.set_event(decoder);
					}

					@Override public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
					}

					@Override public void surfaceDestroyed(SurfaceHolder holder) {
					}
				});
			}
		});

		Native.set_lock(0);
		// Blocks until surfaceCreated calls Event.set_event(decoder). init below needs that
		// surface, because configure renders to it.
		Event.wait_event(decoder);
		Native.set_lock(1);

		// A zero size falls back per side, so build(mime, 0, 720) configures 320x720.
		if (w == 0) w = 320;
		if (h == 0) h = 240;
		if (decoder.init(mime, w, h) != 0)
		{
			decoder.close();
			return null;
		}
		return decoder;
	}

	static void hide()
	{
		if (m_surface != null)
		{
			m_layoutParams = m_surface.getLayoutParams();
			// Skips when either side is already 1, so a second hide keeps the saved real size
			// instead of saving 1x1.
			if(m_layoutParams.width!=1 && m_layoutParams.height!=1)
			{
				m_width = m_layoutParams.width;
				m_height = m_layoutParams.height;
				AbsoluteLayout.LayoutParams zeroSize = new AbsoluteLayout.LayoutParams(1, 1, 0, 0);
				m_surface.setLayoutParams(zeroSize);
			}
		}
	}

	/**
	 * Needs build to have run so that decoder is set. Moves the shared callback from the old view
	 * to the new one, so a later surfaceCreated on the new view reinitializes the codec.
	 */
	static void setSurfaceView(SurfaceView view)
	{
		/* Clean up the old callback for decoder */
		decoder.m_surface.getHolder().removeCallback(callback);

		/* Assign to the new SurfaceView */
		decoder.m_surface = m_surface = view;

		/* Set callback for decoder to the new m_surface */
		decoder.m_surface.getHolder().addCallback(callback);
	}

	static void show()
	{
		if (m_surface != null && m_layoutParams != null)
		{
			// Restores the size saved by hide but always at position 0,0, so 1280x720 hidden to
			// 1x1 comes back as 1280x720 at 0,0.
			AbsoluteLayout.LayoutParams restoreParam = new AbsoluteLayout.LayoutParams(m_width, m_height, 0, 0);
			m_surface.setLayoutParams(restoreParam);
		}
	}

	//////////////////////////////////////////////////////////////////////////
	// constructor
	//////////////////////////////////////////////////////////////////////////
	public MediaCodecDecoder()
	{
	}

	//////////////////////////////////////////////////////////////////////////
	// methods
	//////////////////////////////////////////////////////////////////////////
	int close()
	{
		if (m_decoder != null)
		{
			try
			{
				m_decoder.stop();
				m_decoder.release();
			}
			catch (Exception e)
			{
			}
			m_decoder = null;
		}

		// The view removal is posted to the UI thread, so close returns before the surface is
		// gone. The toast appears only if the last init failed.
		EGLActivity.m_activity.runOnUiThread(new Runnable()
		{
			@Override public void run()
			{
				// Display "switch to software decode" toast message once.
				if(isUnusable){
					Toast.makeText(EGLActivity.m_activity, R.string.switch_sw_dec, Toast.LENGTH_LONG).show();
 				}
				
				EGLActivity.m_layout.removeView(m_surface);
				m_surface = null;
				EGLActivity.m_surface.setVisibility(View.VISIBLE);
			}
		});

		return 0;
	}

	void commit_frame(ByteBuffer byte_buffer, int size, long pts)
	{
		try
		{
			synchronized(this)
			{
				// Queues the slot taken by the latest prepare_frame, so the two calls must
				// alternate. pts is multiplied by 1000 for MediaCodec's microsecond timestamp, so
				// 40 becomes 40000.
				m_decoder.queueInputBuffer(m_buffer_index, 0, size, pts * 1000, 0);
			}
		}
		catch (Exception e)
		{
			DeviceUtil.logError("Log.getStackTraceString(e) = " + Log.getStackTraceString(e));
		}
	}

	int init(final String mime, int width, int height)
	{
		m_mime = mime;
		try
		{
			DeviceUtil.logError("MediaCodec create");

			synchronized(this){
				// Any previous codec is stopped and released under the same lock the frame methods
				// use, so they never reach it in the middle of the swap.
				if (m_decoder != null)
				{
					m_decoder.stop();
					m_decoder.release();
				}

				m_decoder = MediaCodec.createDecoderByType(mime);
				
				/* Switch to software decoding if no available decoder found */
				if(m_decoder == null){
					isUnusable = true;
					return -1;
				}

				MediaFormat format = MediaFormat.createVideoFormat(mime, width, height);
				

				DeviceUtil.logError("MediaCodec format: " + mime + "/" + width + "/" + height);

				m_decoder.configure(format, m_surface.getHolder().getSurface(), null, 0);

				DeviceUtil.logError("MediaCodec start");

				m_decoder.start();
			}

		}
		catch (Exception e)
		{
			DeviceUtil.logError("Log.getStackTraceString(e) = " + Log.getStackTraceString(e));
			/* Switch to software decoding */
			isUnusable = true;
			return -1;
		}

		/* Set init state to useable by default */
		isUnusable = false;

		return 0;
	}

	int output_frame()
	{
		try
		{
			synchronized(this) {
				MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
				// A timeout of 0 makes this non-blocking. A negative index is a MediaCodec status
				// such as no output ready; it is returned as is and nothing is released.
				int index = m_decoder.dequeueOutputBuffer(info, 0);
				if (index >= 0)
					m_decoder.releaseOutputBuffer(index, true);
				return index;
			}
		}
		catch(Exception e)
		{
			DeviceUtil.logError("Log.getStackTraceString(e) = " + Log.getStackTraceString(e));
			return -1;
		}
	}

	ByteBuffer prepare_frame()
	{
		try
		{
			ByteBuffer[] buffers;
			synchronized(this)
			{
				buffers = m_decoder.getInputBuffers();
				// Waits up to 30000 microseconds (30 ms) for a free input buffer; if none comes,
				// null is returned.
				m_buffer_index = m_decoder.dequeueInputBuffer(30000);
			}
			if (m_buffer_index < 0)
				return null;
			return buffers[m_buffer_index];
		}
		catch(Exception e)
		{
			DeviceUtil.logError("Log.getStackTraceString(e) = " + Log.getStackTraceString(e));
			return null;
		}
	}

	//////////////////////////////////////////////////////////////////////////
	// data members
	//////////////////////////////////////////////////////////////////////////
	String m_mime;
	int m_buffer_index;
	MediaCodec m_decoder;

	//////////////////////////////////////////////////////////////////////////
	// static
	//////////////////////////////////////////////////////////////////////////
	static MediaCodecDecoder decoder;
	static SurfaceView m_surface;
	static boolean isUnusable;

	static ViewGroup.LayoutParams m_layoutParams;
	static int m_width;
	static int m_height;
	
	static SurfaceHolder.Callback callback = new SurfaceHolder.Callback()
	{
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
		{
			DeviceUtil.logError("MediaCodec surfaceChanged." + "w:" + width + "h:" + height);
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder)
		{
			DeviceUtil.logError("MediaCodec surfaceCreated.");
			// Reinitializes at 320x240 with the last mime only when init has already created a
			// codec. Before that, this callback just logs.
			if(MediaCodecDecoder.decoder!=null && MediaCodecDecoder.decoder.m_decoder!=null)
			{
				if(MediaCodecDecoder.decoder.init(decoder.m_mime, 320, 240)!=0)
				{
					decoder.close();
				}
			}
			else
			{
				DeviceUtil.logError("MediaCodec surfaceCreated null.");
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder)
		{
			DeviceUtil.logError("MediaCodec surfaceDestroyed.");
		}
	};
}
