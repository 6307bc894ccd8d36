/*
 * Drives a USB demodulator and tuner device and streams its transport data to a consumer. One
 * device handle, m_demod, is opened once and shared by every instance. init starts a reader thread
 * that pulls data chunks from the bus into a 128-slot ring. The consumer calls lock to peek at the
 * oldest chunk and unlock to release it. lock_channel tunes a frequency and picks a DVB-T2 PLP.
 * pid_filter and statistics pass requests on to the device.
 */
package melrarix.hyperplayer;

import android.content.Context;
import android.hardware.usb.UsbManager;

import com.api.atbm78x.Bus;
import com.api.atbm78x.Endeavour;
import com.dorvalia.mytv.R;

public class Atbm78xReceiver extends PidStats {
    static Endeavour m_demod;
    /**
     * The size must be a power of two so that counter & IDX_MASK equals counter modulo BUF_SIZE.
     * For example, 130 & 127 gives slot 2.
     */
    static final int BUF_SIZE = 128;	//must be exponential of 2
    static final int IDX_MASK = BUF_SIZE - 1;
    /**
     * These are free-running counters: the reader thread only advances m_put and the consumer only
     * advances m_get. m_put - m_get is the number of waiting chunks, and it stays correct even
     * after int wraparound because 2^32 is a multiple of 128.
     */
    volatile int m_get, m_put;
    volatile boolean m_terminate;
    byte m_buf[][]= new byte[BUF_SIZE][];

    /**
     * Each pass fills a fresh 15040-byte buffer. getTs reports the valid length in plp_index[0],
     * and only that many bytes are copied into a right-sized array for the ring. When getTs
     * returns false the loop retries at once, with no sleep.
     */
    Thread m_thread = new Thread() {
        @Override
        public void run() {
        while (!m_terminate) {
            byte [] buf = new byte[15040];
            int[] plp_index = new int[1];
            if (Bus.Datagram.getTs(buf, plp_index)) {
                byte b[] = new byte[plp_index[0]];
                System.arraycopy(buf, 0, b, 0, plp_index[0]);
                push_buf(b);
            }
        }
    }
    };

    static Atbm78xReceiver build() {
        Atbm78xReceiver demod = new Atbm78xReceiver();
        // Returns null when the device cannot be opened or initialised.
        if (demod.init() != 0) return null;
        return demod;
    }

/**
 * Open the MxL608 device
 */
    static Endeavour build_receiver() {
        UsbManager usbManager = (UsbManager) MyApplication.instance.getSystemService(Context.USB_SERVICE);
        Endeavour device = new Endeavour();
        /** Open the device */
        DeviceUtil.logError("Atbm78x build_receiver start");
        // Any nonzero open result makes this return null. Only the two codes below get a specific
        // log message.
        long returnCode = device.open(usbManager, MyApplication.instance, R.xml.device_filter_ite);

        if (returnCode == 117440513L) {
            String error = "Device not found";
            DeviceUtil.logError(error);
        }

        if (returnCode == 117440514L) {
            String error = "PID or VID is wrong";
            DeviceUtil.logError(error);
        }

        if(returnCode != 0L) {
            return null;
        }

        // Device init runs only after a successful open. A nonzero status is logged in hex and
        // gives null.
        long statusCode = device.init();
        if (statusCode != 0L ) {
            String errorString = "Atbm78x init error = 0x" + Long.toHexString(statusCode);
            DeviceUtil.logError(errorString);
            return null;
        }
        return device;
    }

    /**
     * Only raises the stop flag. The reader thread ends after its current getTs call returns, and
     * the shared device stays open for later instances.
     */
    int close() {
        m_terminate = true;
        current = null;
        return 0;
    }

    /**
     * The device is opened only on first use and reused after that. A Thread can start only once,
     * so init must be called at most once per instance.
     */
    int init() {
        if (m_demod == null) {
            m_demod = build_receiver();
            if (m_demod == null) return -1;
        }

        m_terminate = false;
        m_thread.start();
        current = this;
        return 0;
    }

    /**
     * Returns the oldest chunk without removing it, or null when the ring is empty. The caller
     * must call unlock when done with it.
     */
    byte[] lock() {
        if (m_put == m_get)
            return null;
        return m_buf[m_get & IDX_MASK];
    }

    /**
     * The steps run in a fixed order, and each one stops at the first nonzero device result: set
     * channel, switch to auto PLP mode, disable PLP decoding, check the lock, then detect the
     * mode. Only mode 3 goes on to read the PLP list, re-enable decoding and select
     * plp_list[plp_index]. It returns 0 on success.
     */
    int lock_channel(int type, int freq, int bw, int plp_index) {
        String errorString;
        long retVal=0;

        retVal=m_demod.ATBM78X_MXL608_setChannel(freq,bw);

        if(retVal!=0){
            errorString = "ATBM78X_MXL608_setChannel error = 0x"+Long.toHexString(retVal);
            return DeviceUtil.reportError(errorString);
        }
        //Use the auto mode.
        retVal= m_demod.ATBM78X_MXL608_ATBM78xSetAutoPLPT2();
        if(retVal != 0)
        {
            errorString = "ATBM78X_MXL608_ATBM78xSetAutoPLPT2 failed, error = 0x"+Long.toHexString(retVal);
            return DeviceUtil.reportError(errorString);
        }
        /* When do DVB-T2 auto mode PLP decoding  */
        retVal = m_demod.ATBM78X_MXL608_ATBM78xSetDVBT2DisablePLPDecode();
        if (retVal != 0) {
            errorString =  "ATBM78X_MXL608_ATBM78xSetDVBT2DisablePLPDecode failed, error = 0x"+Long.toHexString(retVal);
            return DeviceUtil.reportError(errorString);
        }
        int[] error_msg = new int[1];
        retVal= m_demod.ATBM78X_MXL608_ATBM78xDVBTxSignalParamsLockCheck(error_msg);
        if(retVal != 0) {
            errorString = "ATBM78X_MXL608_ATBM78xDVBTxSignalParamsLockCheck failed, error = 0x"+Long.toHexString(retVal);
            return DeviceUtil.reportError(errorString);
        } else if (error_msg[0] == 0) {
            errorString = "ATBM78X_MXL608_ATBM78xDVBTxSignalParamsLockCheck unlock";
            return DeviceUtil.reportError(errorString);
        }
        int[] DVBTxMode =new int[1];
        DVBTxMode[0] = 0;
        retVal=m_demod.ATBM78X_MXL608_ATBM78xDVBTxModeDetected(DVBTxMode);
        if(retVal != 0)
        {
            errorString = "ATBM78X_MXL608_ATBM78xDVBTxModeDetected failed, error = 0x"+Long.toHexString(retVal);
            return DeviceUtil.reportError(errorString);
        }

        String errorString2 = "DVBTxMode[0] = " +  DVBTxMode[0];
        DeviceUtil.logError(errorString2);
        // For any other mode the result is -plp_index. Index 0 gives 0, the same as success, and
        // index 2 gives -2.
        if(DVBTxMode[0] != 3) {
            //just work for DVBT2
            return -plp_index;
        }

        /* Get DVBT2 L1 Post Parameters */
        int[] BW_MHz =new int[1];
        BW_MHz[0] = 0;
        int[] Fft_L1Post =new int[1];
        Fft_L1Post[0] = 0;
        int[] GuardIntv =new int[1];
        GuardIntv[0] = 0;
        int[] PilotPattern =new int[1];
        PilotPattern[0] = 0;
        int[] GI_L1Present =new int[1];
        GI_L1Present[0] = 0;
        int[] Version =new int[1];
        Version[0] = 0;
        int[] BaseLitePlp =new int[1];
        BaseLitePlp[0] = 0;
        int[] NumPlp =new int[1];
        NumPlp[0] = 0;
        int[] NumDataSym =new int[1];
        NumDataSym[0] = 0;
        int[] T2Param0 =new int[1];
        T2Param0[0] = 0;
        int[] T2Param1 =new int[1];
        T2Param1[0] = 0;
        int[] T2Param2 =new int[1];
        T2Param2[0] = 0;
        int[] T2Param3 =new int[1];
        T2Param3[0] = 0;
        int[] T2Param4 =new int[1];
        T2Param4[0] = 0;
        /* PLP ID is saved in this array */
        int[] plp_list=new int[255];
        int[] TargetL1PostParam0=new int[1];
        TargetL1PostParam0[0] = 0;
        int[] TargetL1PostParam1=new int[1];
        TargetL1PostParam1[0] = 0;
        int[] TargetL1PostParam2=new int[1];
        TargetL1PostParam2[0] = 0;
        int[] TargetL1PostParam3=new int[1];
        TargetL1PostParam3[0] = 0;
        int[] TargetL1PostParam4=new int[1];
        TargetL1PostParam4[0] = 0;
        int[] TargetL1PostParam5=new int[1];
        TargetL1PostParam5[0] = 0;
        int[] TargetL1PostParam6=new int[1];
        TargetL1PostParam6[0] = 0;
        int[] TargetL1PostParam7=new int[1];
        TargetL1PostParam7[0] = 0;
        int[] TargetL1PostParam8=new int[1];
        TargetL1PostParam8[0] = 0;
        retVal= m_demod.ATBM78X_MXL608_ATBM78xGetSignalParamsT2(BW_MHz,
                Fft_L1Post,
                GuardIntv,
                PilotPattern,
                GI_L1Present,
                Version,
                BaseLitePlp,
                NumDataSym,
                T2Param0,
                T2Param1,
                T2Param2,
                T2Param3,
                T2Param4,
                NumPlp,
                plp_list,
                TargetL1PostParam0,
                TargetL1PostParam1,
                TargetL1PostParam2,
                TargetL1PostParam3,
                TargetL1PostParam4,
                TargetL1PostParam5,
                TargetL1PostParam6,
                TargetL1PostParam7,
                TargetL1PostParam8);
        if(retVal != 0) {
            errorString = "ATBM78X_MXL608_ATBM78xGetSignalParamsT2 failed, error = 0x"+Long.toHexString(retVal);
            return DeviceUtil.reportError(errorString);
        }
        retVal =m_demod.ATBM78X_MXL608_ATBM78xSetDVBT2EnablePLPDecode();
        if (retVal != 0) {
            errorString =  "ATBM78X_MXL608_ATBM78xSetDVBT2EnablePLPDecode failed, error = 0x"+Long.toHexString(retVal);
            return DeviceUtil.reportError(errorString);
        }
        // Checks the requested index against the PLP count before using the list. For example,
        // with NumPlp 2 and plp_index 2, this returns -1.
        if (plp_index >= NumPlp[0]) {
            return -1;
        }
        retVal =m_demod.ATBM78X_MXL608_ATBM78xSetPLPForMultiPLPDVBT2( plp_list[plp_index]);
        if (retVal != 0) {
            errorString =  "ATBM78X_MXL608_ATBM78xSetPLPForMultiPLPDVBT2 failed, error = 0x"+Long.toHexString(retVal);
            return DeviceUtil.reportError(errorString);
        }
        return 0;
    }

    /**
     * Frees the slot returned by lock for the reader thread. There is no empty check, so call it
     * only after lock returned non-null.
     */
    int unlock() {
        m_get++;
        return 0;
    }

    void push_buf(byte[] buf) {
        // When 128 chunks are waiting, the new chunk is dropped instead of overwriting unread
        // data.
        if (m_put - m_get >= BUF_SIZE) {
            DeviceUtil.logError("buffer is full for Atbm78xReceiver");
            return;	//full
        }
        // The slot is stored before m_put is incremented. Because m_put is volatile, a consumer
        // that sees the new count also sees the stored array.
        m_buf[m_put & IDX_MASK] = buf;
        m_put++;
    }

    int pid_filter(int index, int pid, int add) {
        String errorString = "pid_filter, index = " + index + ", pid = "+ pid + ", add = " + add;
        DeviceUtil.logError(errorString);

        // The pid value picks the action: -3 and -2 set filter mode 0 or 1, -1 resets the table,
        // and any pid of 0 or more adds a pid at index or removes the entry at index. Other
        // negative values return -1.
        switch (pid) {
            case -3:
                return (int)m_demod.IT9300_simplePidFilter_SetMode(0, 0, 0);
            case -2:
                return (int)m_demod.IT9300_simplePidFilter_SetMode(0, 0, 1);

            case -1:
                return (int)m_demod.IT9300_simplePidFilter_ResetPidTable(0, 0);

            default:
                if (pid >= 0) {
                    if (add != 0) {

                        return (int)m_demod.IT9300_simplePidFilter_AddPid(0, 0, pid, index);
                    } else {
                        return (int)m_demod.IT9300_simplePidFilter_RemovePid(0, 0, index);
                    }
                } else
                    return -1;
        }
    }

    /**
     * Types 6 and 7 select antenna 0 or 1. Every other type queries the full status once and
     * returns one field: 0 is the bit error count, 1 is dB, 2 is lock as 1 or 0, 3 is the BER
     * scaled by a million (2.5e-5 becomes 25), and 4 is average SNR. Any other type still queries
     * the device, then returns -1.
     */
    @Override int statistics(int type) {
        switch (type) {
            case 6:	return (int)m_demod.set_Antenna(0);
            case 7:	return (int)m_demod.set_Antenna(1);
            default:
                {
                    boolean[] lockStatus = {false};
                    int[] AGCLock = {0};
                    int[] dB = {0};
                    int[] PostBerCount = {0};
                    double[] PostVitBer = {0};
                    int[] SNRave = {0};
                    m_demod.ATBM78X_MXL608_getStatus(lockStatus,AGCLock,dB,PostBerCount, PostVitBer, SNRave);

                    switch (type) {
                        case 0: return PostBerCount[0];
                        case 1: return dB[0];
                        case 3: return (int)(PostVitBer[0] * 1000000.0);
                        case 4: return SNRave[0];
                        case 2:  return lockStatus[0]? 1:0;
                        default: return -1;
                    }
                }
        }
    }
}
