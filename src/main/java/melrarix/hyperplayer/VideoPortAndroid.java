/*
 * Runs the camera preview and hands NV21 frames to a consumer through an 8-slot ring; it also
 * takes JPEG snapshots and records video. init opens the back camera, or the default camera,
 * applies the nearest supported size and frame rate, and starts the preview with this object as
 * its callback. onPreviewFrame is the producer and lock/unlock form the consumer side. Snapshot
 * and recording both interrupt the preview. Each ends by calling restart_preview, which reapplies
 * the requested size and reads back the real parameters.
 */
package melrarix.hyperplayer;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.util.Log;
import android.view.SurfaceView;

import java.io.FileOutputStream;
import java.io.IOException;

public class VideoPortAndroid implements Camera.PreviewCallback {
    static final int BUF_SIZE = 8;
    static final int IDX_MASK = BUF_SIZE - 1;
    byte[][] m_buf = new byte[BUF_SIZE][];

    volatile int m_put;

    /**
     * Picks the supported rate closest to fps. Ties keep the earlier entry because the comparison
     * is strict. For example, fps 25 with {15, 24, 30} gives 24.
     */
    static void set_frame_rate(Camera.Parameters pa, int fps) {
        int frame_rate = fps;
        int t = Integer.MAX_VALUE;

        for (Integer p : pa.getSupportedPreviewFrameRates()) {
            int r = Math.abs(p - fps);

            if (r < t) {
                t = r;
                frame_rate = p;
            }
        }

        pa.setPreviewFrameRate(frame_rate);
    }

    /**
     * reso is a pixel count, and the size with the closest area wins. For example, with reso
     * 2000000, 1920x1080 (off by 73600) beats 1600x1200 (off by 80000). The 640x480 default
     * survives only if the list is empty.
     */
    static void set_picture_resolution(Camera.Parameters pa, int reso) {
        int picture_width = 640, picture_height = 480;
        int error = Integer.MAX_VALUE;

        for (Camera.Size s : pa.getSupportedPictureSizes()) {
            int r = Math.abs(s.width * s.height - reso);

            if (r < error) {
                error = r;
                picture_width = s.width;
                picture_height = s.height;
            }
        }

        pa.setPictureSize(picture_width, picture_height);
    }

    static void set_preview_size(Camera.Parameters pa, int width, int height) {
        int preview_width = 320, preview_height = 240;
        int error = Integer.MAX_VALUE;

        for (Camera.Size s : pa.getSupportedPreviewSizes()) {
            // Distance is the sum of the width and height differences. When asking for 1280x720,
            // 1280x768 scores 48 and 1024x768 scores 304.
            int r = Math.abs(s.width - width) + Math.abs(s.height - height);
            if (r < error) {
                error = r;
                preview_width = s.width;
                preview_height = s.height;
            }
        }

        pa.setPreviewSize(preview_width, preview_height);
    }

    int m_width;        // preview width
    int m_height;       // preview height
    int m_format;       // preview format
    int m_fps;          // preview frame rate
    int m_rotation;

    Camera m_camera;
    MediaRecorder m_recorder;
    SurfaceView m_surface;

    int m_setting_width;
    int m_setting_height;

    int close() {
        if (m_camera != null) {
            m_camera.stopPreview();
            m_camera.setPreviewCallback(null);
            m_camera.release();
            m_camera = null;
        }
        return 0;
    }


    /**
     * Reads back what the camera actually applied, so m_width, m_height, m_format and m_fps
     * reflect the camera rather than the request.
     */
    void get_parameters() {
        final Camera.Parameters p = m_camera.getParameters();
        final Camera.Size s = p.getPreviewSize();

        m_width = s.width;
        m_height = s.height;
        m_format = p.getPreviewFormat();
        m_fps = p.getPreviewFrameRate();

        DeviceUtil.logError("camera width = " + m_width + ", height = " + m_height + ", format = " + m_format + ", fps = " + m_fps);
    }

    int init(SurfaceView view, int width, int height, int fps) {

        DeviceUtil.logError("VideoPortAndroid.init(), w = " + width + ", h = " + height + ", fps = " + fps);

        m_surface = view;

        // Kept so restart_preview can reapply the same requested size after a snapshot or a
        // recording.
        m_setting_width = width;
        m_setting_height = height;

        try {
            // Camera.open throws when the camera is busy or absent. The exception is swallowed and
            // null is checked below.
            m_camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
        } catch (Exception e) {
        }

        if (m_camera == null) {
            try {
                m_camera = Camera.open();
            } catch (Exception e) {
            }
        }

        if (m_camera == null)
            return DeviceUtil.reportFailure("Camera.open() failed");

        Camera.Parameters parameters = m_camera.getParameters();

        // A zero width or height, or a zero fps, leaves the camera's current value in place.
        if (width != 0 && height != 0)
            set_preview_size(parameters, width, height);

        if (fps != 0)
            set_frame_rate(parameters, fps);

        parameters.setPreviewFormat(ImageFormat.NV21);
        if (parameters.getSupportedFocusModes() != null
                && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);

        // setParameters throws on an unsupported value and then none of the set applies;
        // get_parameters reads back what the camera really uses.
        try {
            m_camera.setParameters(parameters);
        } catch (Exception e) {
        }

        try {
            m_camera.setPreviewDisplay(view.getHolder());
        } catch (IOException e) {
            return DeviceUtil.reportFailure("setPreviewDisplay() failed");
        }

        get_parameters();

        // The callback is set before startPreview so the first frame reaches the ring.
        m_camera.setPreviewCallback(this);
        m_camera.startPreview();

        return 0;
    }

    byte[] lock() {
        // Only onPreviewFrame advances m_put and only unlock advances m_get. lock peeks without
        // consuming, so it returns the same frame until unlock.
        if (m_put == m_get)
            return null;

        return m_buf[m_get & IDX_MASK];
    }

    int unlock() {
        ++m_get;
        return 0;
    }

    volatile int m_get;

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // When 8 frames are pending, the new frame is dropped. The camera's array is stored
        // itself, not copied.
        if (m_put - m_get >= BUF_SIZE)
            return;

        m_buf[m_put & IDX_MASK] = data;
        ++m_put;
    }

    /**
     * Unlike in init, setParameters here is not wrapped in a try, so an unsupported size throws to
     * the caller.
     */
    void restart_preview() {
        m_camera.stopPreview();

        Camera.Parameters pa = m_camera.getParameters();
        if (m_setting_width != 0 && m_setting_height != 0)
            set_preview_size(pa, m_setting_width, m_setting_height);
        m_camera.setParameters(pa);

        get_parameters();

        m_camera.setPreviewCallback(this);
        m_camera.startPreview();
    }

    int snapshot(String path, int resolution) {
        FileOutputStream file = null;
        try {
            final FileOutputStream out = new FileOutputStream(path);
            file = out;

            // m_rotation becomes the JPEG rotation, and the resolution goes through
            // set_picture_resolution.
            Camera.Parameters parameters = m_camera.getParameters();
            parameters.setPictureFormat(ImageFormat.JPEG);
            parameters.setRotation(m_rotation);
            parameters.setJpegQuality(100);
            set_picture_resolution(parameters, resolution);
            m_camera.setParameters(parameters);

            // Returns before the picture arrives; the file is written and preview restarted in the
            // callback, and the stream is closed there.
            m_camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    try {
                        out.write(data);
                    } catch (Exception ignored) {
                    }
                    try {
                        out.close();
                    } catch (Exception ignored) {
                    }
                    restart_preview();
                }
            });

            return 0;

        } catch (Exception e) {
            // If the failure happens before takePicture, the stream is closed here; otherwise only
            // the callback closes it.
            DeviceUtil.logError("Log.getStackTraceString(e) = " + Log.getStackTraceString(e));
            DeviceUtil.closeQuietly(file);
            return -1;
        }
    }

    int start_record(String path, int quality) {
        // Ends any running recording first, so at most one MediaRecorder exists.
        stop_record();

        try {
            m_recorder = new MediaRecorder();
            m_camera.stopPreview();
            // MediaRecorder.setCamera needs the camera unlocked. stop_record calls lock to take it
            // back.
            m_camera.unlock();

            m_recorder.setCamera(m_camera);
            m_recorder.setOrientationHint(m_rotation);
            m_recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            m_recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            // setProfile sets the output format and encoders, so it must come after the sources.
            // The frame rate set next replaces the profile's rate with the preview rate.
            m_recorder.setProfile(CamcorderProfile.get(quality));

            m_recorder.setVideoFrameRate(m_fps);
            m_recorder.setOutputFile(path);
            m_recorder.prepare();
            m_recorder.start();

            get_parameters();

            m_camera.setPreviewCallback(this);
            m_camera.startPreview();
            return 0;
        } catch (Exception e) {
            DeviceUtil.logError("Log.getStackTraceString(e) = " + Log.getStackTraceString(e));
            // m_recorder is already assigned, so stop_record releases it and restarts the preview.
            stop_record();
            return -1;
        }
    }

    int stop_record() {
        if (m_recorder != null) {
            try {
                // stop throws when no data was recorded. The exception is ignored so that reset
                // and release always run.
                m_recorder.stop();
            } catch (Exception ignored) {
            }
            m_recorder.reset();
            m_recorder.release();
            m_recorder = null;

            // Takes camera access back from the recorder before the preview restarts.
            m_camera.lock();
            restart_preview();
        }
        return 0;
    }



}
