/*
 * Streams transport-stream data from a USB demodulator into a bounded ring of byte arrays. init
 * opens one shared Receiver, sets the tuner and stream type, and starts a reader thread. That
 * thread keeps ten bulk reads queued, copies each completed buffer into the ring and queues a
 * replacement. A consumer calls lock to peek at the oldest chunk and unlock to release it. Only
 * the thread advances m_put and only the consumer advances m_get. lock_channel, the PID filter
 * calls and statistics all drive the same Receiver.
 */
package melrarix.hyperplayer;

import android.content.Context;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;

import com.dorvalia.mytv.R;
import com.jallalin.Receiver;
import com.jallalin.Type;
import com.jallalin.tuner.Afatech_SAMBA;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.LinkedList;

public class OmegaReceiver {
    static final int BUF_SIZE = 128;
    /**
     * BUF_SIZE is a power of two, so index & IDX_MASK equals index modulo 128 even after the
     * counters pass Integer.MAX_VALUE. For example, counter 130 maps to slot 2.
     */
    static final int IDX_MASK = BUF_SIZE - 1;
    byte[][] m_buf = new byte[BUF_SIZE][];

    volatile int m_put;
    volatile int m_get;

    @SuppressWarnings("unused")
    static OmegaReceiver build()
    {
        OmegaReceiver ret = new OmegaReceiver();
        if(ret.init() == 0)
            return ret;

        return null;
    }

    LinkedList<UsbRequest> m_request_pool = new LinkedList<>();

    public UsbRequest getInRequest() {

        // The reader thread returns completed requests to this pool, so their buffers are reused
        // instead of being reallocated.
        if (!m_request_pool.isEmpty())
            return m_request_pool.removeFirst();
        else {
            // allocate new request
            UsbRequest request = new UsbRequest();
            // 64 * 47 * 5 = 15040 bytes, exactly the 188 * 80 read size that readCommand queues,
            // so each completed read fits its buffer.
            int SIZEBUFFER = 64 * 47 * 5;
            request.initialize(Receiver.cmd.connection, Receiver.cmd.ep4TSRead);
            ByteBuffer bufer = ByteBuffer.allocate(SIZEBUFFER);
            request.setClientData(bufer);
            return request;
        }
    }

    volatile boolean m_terminate;

    Thread m_thread = new Thread() {
        @Override
        public void run() {
            // Ten reads are queued up front so the endpoint still has pending transfers while one
            // completed buffer is being copied.
            for (int i = 0; i < 10; i++)
            {
                readCommand(getInRequest());
            }

            while (!m_terminate) {
                // requestWait blocks until any queued request on the connection completes.
                // m_terminate is checked only between completions, and a null result ends the
                // loop.
                UsbRequest request = Receiver.cmd.connection.requestWait();
                if (request == null)
                    break;

                ByteBuffer bufer = (ByteBuffer)request.getClientData();

                // position marks how many bytes the transfer wrote, so only that prefix is copied.
                // Copying lets the request's buffer be reused at once.
                byte[] b = Arrays.copyOf(bufer.array(), bufer.position());
                push_buf(b);

                // A fresh read is queued before the finished request goes back to the pool, which
                // keeps ten reads pending.
                readCommand(getInRequest());
                m_request_pool.add(request);
            }
        }
    };

    static boolean readCommand(UsbRequest request) {
        // queue a read on the TS endpoint
        ByteBuffer bufer = (ByteBuffer)request.getClientData();
        return request.queue(bufer, 188*80);
    }

    static Receiver m_demod;

    static Receiver build_receiver() {
        Context app = MyApplication.getInstance();
        UsbManager usbManager = (UsbManager) app.getSystemService(Context.USB_SERVICE);

        Receiver demod = new Receiver();
        long recvResult = demod.open(usbManager, app, R.xml.device_filter);

        // Two specific result codes get a log line. Any nonzero result, logged or not, makes this
        // method return null.
        if (recvResult == 100663297L)
            DeviceUtil.logError("Device not found");
        else if (recvResult == 100663298L)
            DeviceUtil.logError("PID or VID is wrong");

        if (recvResult != 0)
            demod = null;

        return demod;
    }

    int init(){

        // m_demod is static, so the device is opened once and shared by every instance. A failed
        // open leaves it null, and the next init tries again.
        if(m_demod == null) {
            m_demod = build_receiver();

            if (m_demod == null)
                return -1;
        }

        Afatech_SAMBA.TunerID m_tunerID = new Afatech_SAMBA.TunerID(0x70);
        Type.StreamType streamType = Type.StreamType.StreamType_DVBT_DATAGRAM;
        Type.Architecture m_architecture = Type.Architecture.Architecture_DCA;

        if(m_demod.setBusTuner(m_tunerID) != 0)
            return -1;

        if(m_demod.initializeDevice(1, 8000, streamType, m_architecture) != 0)
            return -1;

        m_terminate = false;
        // A Thread can be started only once, so init can succeed only once per instance. build
        // creates a new instance on each call.
        m_thread.start();
        return 0;
    }

    int close() {
        m_terminate = true;
        return 0;
    }

    int lock_channel(int index, int freq, int bandwidth, int sBw) {
        // Only a zero sBw is accepted; any other value fails before the device is touched.
        if(sBw != 0) return -1;


        if(m_demod.acquireChannel(0, bandwidth, freq) != 0)
            return -1;

        boolean[] islock = {false};
        // isLocked reports through a one-element array. A channel that was acquired but not locked
        // also returns -1.
        m_demod.isLocked(0, islock);
        return islock[0] ? 0 : -1;
    }

    int add_pid_filter(int index, int pid){
        DeviceUtil.logError("add_pid_filter, index = " + index + ", pid = " + pid);

        Type.Pid TSPid = new Type.Pid(0, 0, 0, 0, 0, 0, false, pid);

        Receiver.addPidToFilter(0, index, TSPid);

        return 0;
    }

    int reset_pid_filter(){
        DeviceUtil.logError("reset_pid_filter");
        Receiver.resetPidFilter(0);
        return 0;
    }

    int set_oneseg(int sOneSeg) {
        DeviceUtil.logError("oneseg = " + sOneSeg);

        return (int)m_demod.setOneSeg(0, sOneSeg);
    }

    int statistics(int type, int freq, int bandwidth) {
        new Type();
        Type.Statistic[] statistic = {new Type.Statistic(false, false, 0, 0)};

        m_demod.getStatistic(0, statistic);

        switch (type) {
            case 0: // signal
                // Quality is integer-divided by 20, so 100 gives 5 and 39 gives 1.
                return statistic[0].signalQuality / 20;

            case 1: // strength
                return statistic[0].signalStrength;

            case 2: // lock state
                return statistic[0].signalLocked ? 1 : 0;

            default:
                return -1;
        }
    }

    byte[] lock() {
        // Equal counters mean the ring is empty. lock does not advance m_get, so repeated calls
        // return the same chunk until unlock is called.
        if (m_put == m_get)
            return null;

        return m_buf[m_get & IDX_MASK];
    }

    int unlock() {
        ++m_get;
        return 0;
    }

    void push_buf(byte[] b) {
        // When 128 chunks are pending, the new chunk is dropped rather than overwriting the
        // oldest. For example, m_put 130 with m_get 2 is full.
        if (m_put - m_get >= BUF_SIZE)
            return;

        m_buf[m_put & IDX_MASK] = b;
        ++m_put;
    }

}
