/*
 * Reads datagrams from a USB receiver on a background thread into a fixed ring buffer, and
 * forwards tuning, PID filter and signal queries to one shared Endeavour instance. build opens the
 * device once and starts the reader; a consumer calls lock to peek at the oldest packet and unlock
 * to release it. close stops the reader, which closes the device as it exits. mLastReadTs tracks
 * the last non-empty read so statistics can report no signal when data stops.
 */
package melrarix.hyperplayer;

import android.content.Context;
import android.hardware.usb.UsbManager;

import com.api.Bus;
import com.api.Endeavour;
import com.dorvalia.mytv.R;

public class EndeavourReceiver {
    static final int PID_RESET = -1;
    static final int PID_ENABLE = -2;
    static final int PID_DISABLE = -3;

    /**
     * Shared by all instances; set by init and by each read that returns data.
     */
    static private long mLastReadTs = 0L;

    public static Endeavour m_endeavour;

    static EndeavourReceiver build ()
    {
        EndeavourReceiver r;
        r = new EndeavourReceiver();
        if (r.init() == 0) {
            return r;
        }
        return null;
    }

    int close ()
    {
        m_terminate = true;
        try {
            m_thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return 0;
    }

    /**
     * The device is opened once and kept in static m_endeavour, but m_thread belongs to this
     * instance, so init may start it only once; a second Thread.start throws
     * IllegalThreadStateException.
     */
    int init ()
    {

        mLastReadTs = DeviceUtil.nowMillis();

        if (m_endeavour == null) {
            m_endeavour = build_endeavour();
            if (m_endeavour == null) {
                return -1;
            }
        }

        m_terminate = false;
        m_thread.start();
        return 0;
    }

    /**
     * Peeks at the oldest packet without consuming it, or returns null when the counters are equal
     * and the buffer is empty; unlock must follow to advance m_get.
     */
    byte[] lock ()
    {
        if (m_put == m_get) {
            return null;
        }
        return m_buf[m_get & IDX_MASK];
    }

    int unlock ()
    {
        ++m_get;
        return 0;
    }

    void push_buf (byte[] buf)
    {
        // drop the packet when the ring buffer is full
        if (m_put - m_get >= BUF_SIZE) {
            return;
        }
        // Counters only grow and are masked to a slot, so a put count of 130 writes slot 2; their
        // difference stays correct across int overflow because 128 divides 2^32.
        m_buf[m_put & IDX_MASK] = buf;
        ++m_put;
    }

    volatile boolean m_terminate;
    volatile int m_put;
    volatile int m_get;
    byte[][] m_buf = new byte[BUF_SIZE][];
    Thread m_thread = new Thread() {
        public void run ()
        {
            // The scratch array is reused for every read, so each packet is copied into an
            // exact-size array of ts[0] bytes before being queued.
            byte[] dtg = new byte[15040];
            int[] ts = new int[1];

            while (!m_terminate) {
                if (Bus.Datagram.getTs(dtg, ts)) {
                    byte[] dtg2 = new byte[ts[0]];
                    if (ts[0] > 0) {
                        mLastReadTs = DeviceUtil.nowMillis();
                    }
                    System.arraycopy(dtg, 0, dtg2, 0, ts[0]);
                    push_buf(dtg2);
                }
            }
            // Runs only after close sets m_terminate, so the reader thread itself closes the
            // device; the next build() opens it again.
            m_endeavour.close(MyApplication.instance);
            m_endeavour = null;
        }
    };

    static final int BUF_SIZE = 128;
    /**
     * BUF_SIZE must stay a power of two for this mask to map counters onto slots.
     */
    static final int IDX_MASK = BUF_SIZE - 1;

    static Endeavour build_endeavour()
    {
        Endeavour endeavour;
        long err;
        Context context;
        UsbManager manager;

        context = MyApplication.instance;
        manager = (UsbManager)context.getSystemService(Context.USB_SERVICE);
        endeavour = new Endeavour();
        DeviceUtil.logError("Endeavour build_receiver start");
        if ((err = endeavour.open(manager, context, R.xml.device_filter_ite)) != 0L) {
            if (err == 100663297L) {
                DeviceUtil.logError("Device not found");
            } else if (err == 100663298L) {
                DeviceUtil.logError("PID or VID is wrong");
            } else {
                return null;
            }
            return null;
        }
        if ((err = endeavour.init()) != 0L) {
            DeviceUtil.logError("Endeavour init error = 0x" + Long.toHexString(err));
            endeavour.close(context);
            return null;
        }
        return endeavour;
    }

    int add_pid_filter (int path_no, int pid)
    {
        DeviceUtil.logError("add_pid_filter, index = " + path_no + ", pid = " + pid);
        return (int)m_endeavour.IT9300_simplePidFilter_AddPid(0, 0, pid, path_no);
    }

    int reset_pid_filter ()
    {
        DeviceUtil.logError("reset_pid_filter");
        return (int)m_endeavour.IT9300_simplePidFilter_ResetPidTable(0, 0);
    }

    int pid_filter(int path_no, int pid, int enable)
    {
        DeviceUtil.logError("pid_filter, index = " + path_no + ", pid = " + pid + ", add = " + enable);
        // PIDs -1, -2 and -3 reset the table or switch filtering on or off; other negative PIDs
        // return -1, and removal passes only path_no, not the PID.
        switch (pid)
        {
            case PID_RESET :
                return (int)m_endeavour.IT9300_simplePidFilter_ResetPidTable(0, 0);
            case PID_ENABLE :
                return (int)m_endeavour.IT9300_simplePidFilter_SetMode(0, 0, 1);
            case PID_DISABLE :
                return (int)m_endeavour.IT9300_simplePidFilter_SetMode(0, 0, 0);
            default:
                if (pid >= 0) {
                    if (enable != 0) {
                        return (int)m_endeavour.IT9300_simplePidFilter_AddPid(0, 0, pid, path_no);
                    } else {
                        return (int)m_endeavour.IT9300_simplePidFilter_RemovePid(0, 0, path_no);
                    }
                }
                return -1;
        }
    }

    int lock_channel(int path_no, int freq, int isOneSeg, int band)
    {
        // Only band 0 is tuned. The channel comes from integer division, e.g. freq 485143 gives
        // (485143 - 473143) / 6000 + 13 = 15; success needs both a zero error and a lock.
        if (band != 0) {
            return -1;
        }
        int channel = (freq - 473143) / 6000 + 13;
        DeviceUtil.logError("freq = " + freq + ", channel = " + channel);
        boolean[] locked = { false };
        long err;
        err = m_endeavour.MN88553H_EL_tuning(channel, locked);
        DeviceUtil.logError("locked = " + locked[0]);
        return (int)(err == 0 && locked[0]? 0: -1);
    }

    int set_oneseg (int isOneSeg)
    {
        return 0;
    }

    int signal (int what)
    {
        boolean[] flock_status = { false };
        int[] fquality = { 0 };
        int[] snr_x1000 = { 0 };
        float[] pre_ber = { 0.0f };
        float[] post_ber = { 0.0f };
        int[] strenth = { 0 };

        m_endeavour.MN88553H_EL_getMoninfo(
                1, flock_status, fquality, snr_x1000, pre_ber, post_ber, strenth);

        // Cases 0 and 1 both give strength, 2 gives the lock flag as 1 or 0, and 4 gives post_ber
        // truncated to int, or -1 when unlocked.
        switch (what) {
            case 0:
                return strenth[0];
            case 1:
                return strenth[0];
            case 2:
                return flock_status[0]? 1: 0;
            case 4:
                return (int)(flock_status[0]? post_ber[0]: -1);
            default:
                return -1;
        }
    }

    int statistics(int what)
    {
        int s = signal(what);
        // Values of 1 or less are replaced by read activity: 0 when the last non-empty read is
        // over 3000 ms old, else 1, so a strength of 0 with data read 500 ms ago reports 1.
        if (s <= 1) {
            // no data read for more than 3 seconds counts as no signal
            if (DeviceUtil.nowMillis() - mLastReadTs > 3000) {
                s = 0;
            } else {
                s = 1;
            }
        }
        return s;
    }

}
