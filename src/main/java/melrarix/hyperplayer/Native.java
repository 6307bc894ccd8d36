/*
 * Declares the JNI entry points of the native player and DVB engine. It adds Java wrappers that
 * allocate output buffers for the native channel and EPG calls and then copy the results into the
 * info objects as Java strings and arrays. getSignalLevel reads from Ew100Receiver when that
 * receiver is active and from the native statistics otherwise.
 */
package melrarix.hyperplayer;

public class Native {
    static native long get_file_time(String file);
    static native long seek(long pos);

    static native int wait_ready();
    static native int snapshot(String file);
    static native int redraw();

    static native long record(String file);

    public static native int set_audio_scale(float scale);

    static native int set_reset_buffer_size(int size);

    static native void set_lock(int one_ts);
    static native int set_audio_mode(int mode);

    static native void set_hw_decoder(int hw);

    static native int set_display_mode(int mode);
    static native int set_subtitle_enable(boolean e);

    static native int get_h264_decoding_param(byte[] data);

    static int ignoreInt(int i) {return 0;}
    static int ignoreString(String s) {return 0;}

    public static int getSignalLevel()
    {
        int s = 0;
        if(Ew100Receiver.isActive)
            s = Ew100Receiver.signal(0);
        else
            s = dvb_statistics(0);

        return s;
    }
    static int getEpgInfo(int p0, int p1, HYPERDVB_EPGInfo p2)
    {
         // The native call fills these fixed 256-element UTF-16 buffers, and
         // DeviceUtil.shortsToString converts them after it returns.
         short[] name = new short[256];
         short[] description = new short[256];
         int ret = epg_info(p0, p1, p2, name, description);
         p2.name = DeviceUtil.shortsToString(name);
        p2.description = DeviceUtil.shortsToString(description);
        return ret;
    }
    static int getChannelInfo(int p0, HYPERDVB_ChannelInfo p1)
    {
        short[] channel_name = new short[256];
        short[] provider_name = new short[256];
        int probe[] = new int[256];

        // count is how many probe entries the native side filled. It must lie between 0 and 256,
        // or the copy below throws.
        int count =  channel_info(p0, p1, channel_name, provider_name, probe);
        p1.channel_name  = DeviceUtil.shortsToString(channel_name);
        p1.provider_name  = DeviceUtil.shortsToString(provider_name);

        p1.probe = new int[count];
        System.arraycopy(probe, 0, p1.probe, 0, count);

        // Returns the channel_id that the native call stored in p1, not the probe count.
        return p1.channel_id;
    }

    static native int dvb_statistics(int p0);
    static native int channel_info(int p0, HYPERDVB_ChannelInfo p1, short[] p2, short[] p3, int[] p4);
    static native int epg_info(int p0, int p1, HYPERDVB_EPGInfo p2, short[] p3, short[] p4);

    static native int open_file(String inpFile);
    static native int open_device(int p0);
    static native int close_file();
    static native int close_device();
    static native int play_pause(int pause);
    static native int scan_dvb(int h, int b, int fec);
    static native int tune_dvb(int snn, int ssid, int pnid, int pnr, int sb, int[] p5);
}
