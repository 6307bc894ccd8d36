/*
 * Drives a USB demodulator for ISDB-T, DVB-T and DVB-T2 and buffers the transport stream it
 * delivers. build opens the device once into the shared m_demod. lock_channel stops streaming,
 * tunes, and restarts ReceiverThread on success; the thread copies each chunk from Bus.Datagram
 * into a 128-slot ring buffer. Readers take the oldest chunk with lock and release it with unlock.
 * signal polls the demodulator status for the tuned mode, turns it into quality and lock values,
 * and resets after prolonged failures.
 */
package melrarix.hyperplayer;

import android.content.Context;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.util.Log;

import com.api.ew100.Bus;
import com.api.ew100.Endeavour;
import com.dorvalia.comment.log.Logger;
import com.dorvalia.mytv.R;

public class Ew100Receiver extends PidStats {

	/**
	 * Last instance made by build; signal and lock_channel0 call reset on it.
	 */
	private static Ew100Receiver rcv;
	
	/**
	 * One of the EW100_MODE values, or -1 after build_receiver; signal reports 1 while it is -1.
	 */
	public static int m_mode;
	static final int EW100_MODE_ISDB = 0;
	static final int EW100_MODE_DVBT = 1;
	static final int EW100_MODE_DVBT2 = 2;

	private static int m_freq;
	private static int m_bw;
	private static int m_dvbmode;
	private static int m_sch; // service channel index

	static final int BUF_SIZE = 128;
	/**
	 * Acts as a mask only because BUF_SIZE is a power of two: counter 130 maps to slot 130 & 127 =
	 * 2.
	 */
	static final int IDX_MASK = BUF_SIZE - 1;

	/**
	 * Free-running counters never wrapped to the buffer size; m_put - m_get is the number of
	 * queued chunks, from 0 to BUF_SIZE.
	 */
	int m_get;
	int m_put;
	byte[] m_buf[] = new byte[BUF_SIZE][];

	ReceiverThread m_thread;

	public static boolean isActive;
	public static boolean isUsed;
	
	/**
	 * Reads transport stream data until stopRequested is set; isdbt_power_down sets the flag and
	 * drops its reference without joining.
	 */
	class ReceiverThread extends Thread {
		volatile boolean stopRequested;

		@Override
		public void run() {

			Looper.prepare();

			int buf_size = 15040;
			byte[] buf = new byte[buf_size];
			int[] len = new int[1];

			while (!stopRequested) {
				// Failed reads are retried at once. Zero-length successful reads are still queued,
				// but only non-empty ones refresh mLastReadTs, which signal uses to detect a
				// stalled stream.
				if (!Bus.Datagram.getTs(buf, len))
					continue;
				// An exact-size copy is needed because buf is reused by the next read while a
				// consumer may still hold this chunk.
				byte[] b = new byte[len[0]];
				if (len[0] > 0)
					mLastReadTs = DeviceUtil.nowMillis();
				System.arraycopy(buf, 0, b, 0, len[0]);
				push_buf(b);

			}
			this.stopRequested = false;
		}
	}

	/**
	 * Opens a separate device handle and tunes fixed DVB-T values, returning the driver error code
	 * or -1 when opening fails.
	 */
	static long test() {
		Endeavour t = build_receiver();
		if (t == null)
			return -1;

		long err = t.EW100_setDvbtFrequency(474000, 8000);
		DeviceUtil.logError("EW100_setDvbtFrequency err="+err);
		return err;
	}
	/**
	 * When init fails, null is returned and isActive stays false, though rcv already refers to the
	 * new instance.
	 */
	static Ew100Receiver build() {
		isActive = false;
		rcv = new Ew100Receiver();
		if (rcv.init() != 0) {
			return null;
		}
		isUsed = true;
		return rcv;
	}

	/**
	 * Returns null when opening or initialising fails.
	 */
	static Endeavour build_receiver() {
		m_mode = -1;
		Context context = MyApplication.instance;
		UsbManager usbMgr = (UsbManager) context.getSystemService(Context.USB_SERVICE );
		Endeavour demod = new Endeavour();
		DeviceUtil.logError("Ew100 build_receiver start");
		long ret = demod.open(usbMgr, context, R.xml.device_filter_ite);

		if (ret == 100663297L)
        {
			DeviceUtil.logError("Device not found");
        }
        else if (ret == 100663298L)
        {
        	DeviceUtil.logError("PID or VID is wrong");
        }

        if (ret != 0L)
        {
        	return null;
        }

        long err = demod.init();
		DeviceUtil.logError("Ew100 build_receiver err:"+err);
		 if (err != 0) 
	        {
	            DeviceUtil.logError( "Ew100 init error = 0x" + Long.toHexString(err) );            	
	            return null;   
	        } else {
	        	return demod;
	        }
	}
	
	/**
	 * Codes 6 and 7 select antenna 0 or 1. Codes 0 and 1 return a quality level, 2 the data lock
	 * flag, 3 the bit error rate times one million and 4 the SNR as reported; other codes give -1.
	 * An inactive or untuned receiver reports 1 before any status is read.
	 */
	static int signal(int code) {

		if (!isActive || m_mode == -1 || m_freq <= 0)
			return 1;

		switch (code) {
		case 6:
			return (int) m_demod.set_Antenna(0);
		case 7:
			return (int) m_demod.set_Antenna(1);
		default:
			break;
		}

		int[] status = new int[1];
    	boolean[] plockFlag = new boolean[1];
    	boolean[] plockFlagData = new boolean[1];
    	
    	int[] avgQuality = new int[1];    	

    	double[] pber = new double[1];
    	double[] pcfr = new double[1];
    	
    	int[] avgPWR = new int[1];
        int[] snrx1000 = new int[1];

    	long[] failedPackCount = new long[1];

		int[] x24=new int[1]; 
		int[] x25=new int[1];         		
		int[] x26=new int[1];         
		
		double[] x2A=new double[1];         		   		                
		double[] x2B=new double[1];                        		                     		
		long[] x2C=new long[1];                
		long[] x2D=new long[1];  
		
		
		long err;
		int ver;
		if (m_mode != EW100_MODE_ISDB) {
			int[] tpsLock = new int[1];
			int[] mpeg2Lock = new int[1];          
			int[] inDepthLock = new int[1];          

			if (m_mode == EW100_MODE_DVBT2) {
	        	err = m_demod.EW100_getDvbt2Status(status, plockFlag,
	        			plockFlagData, snrx1000, pber, pcfr, failedPackCount,
	        			avgPWR, avgQuality);
			} else {
	    		err = m_demod.EW100_getDvbtStatus(
	    				status, plockFlag, plockFlagData, snrx1000, pber, pcfr, failedPackCount,
	    				avgPWR, avgQuality,tpsLock,mpeg2Lock,inDepthLock,
	    				x24, x25, x26);
			}

			if(err != 0) {	
				ver = 1;
			} else {
				// Averages this and the previous quality and divides by 20: 80 and 100 give 180/40
				// = 4. mSQI is updated afterwards, so the next call averages against this reading.
				ver = (avgQuality[0] + mSQI)/40;
				mBer = pber[0];
				mSnr = snrx1000[0];
				mSQI = avgQuality[0];
				mSSI = avgPWR[0];
			}
		} else {
			err = m_demod.EW100_getIsdbtStatus(status, plockFlag,
        				plockFlagData, snrx1000, pber, x2A, x2B, failedPackCount,
        				x2C,x2D);    				    	 	

			if(err == 0) {
        		// Example: status 25 gives (25+75)/5 = 20.
        		ver = (status[0] + 75)/5;
			} else {	
				ver = 1;		        		
			}
		}

        // Errors 2 and 3 or a pending reset request return 0 without reaching the code switch.
        if(err == 2 || err == 3 || MediaPlayerActivity.isReset) {
			// reset only after the device has kept failing for 10 seconds
			if (DeviceUtil.nowMillis() - mLastReset > 10000) {
				mLastReset = DeviceUtil.nowMillis();
				MediaPlayerActivity.isReset = false;
				Logger.logInfo("Ew100Receiver", "Ew100Receiver Reset...");
				rcv.reset();
			}			
			
			return 0;
        }
		// Stamped on every healthy poll, so the 10 second window counts only consecutive failures.
		mLastReset = DeviceUtil.nowMillis();

		switch (code) {
		case 0:
		case 1:
			// Without data lock, 1 is reported for up to 3 seconds after the last received chunk,
			// then 0.
			if (plockFlagData[0] == false) {
				if ((DeviceUtil.nowMillis() - mLastReadTs) > 3000)
					return 0;
				else
					return 1;
			}
	    	
	        if (ver <= 1) { // No signal.
	            if ((DeviceUtil.nowMillis() - mLastReadTs) > 3000) 
					ver = 0;
	            else
	            	ver = 1;
	        }			
			return ver;
		case 2:
			return plockFlagData[0] ? 1:0;
		case 3:
			// Example: a BER of 0.00002 returns 20.
			return (int) (pber[0] * 1000000);
		case 4:
			return snrx1000[0];
		default:
			return -1;
		}
	}
	
	private static long mLastReset; 
	
	static private long mLastReadTs; 
	
	static public double mBer;
	static public int mSnr;
	static public int mSQI;
	static public int mSSI;
	
	/**
	 * Dropping the shared m_demod makes the next init open the device again.
	 */
	int close() {
		DeviceUtil.logError("close...");
		isdbt_power_down();
		isActive = false;
		current = null;
		m_demod = null;
		return 0;
	}

	static Endeavour m_demod;

	/**
	 * lock calls this on every read, so streaming restarts after a power down.
	 */
	int isdbt_power_up() {

		if (m_thread == null) {
			m_thread = new ReceiverThread();
			m_thread.start();
		}
		m_thread.stopRequested = false;
		return 0;
	}

	/**
	 * m_demod is static, so a device opened by an earlier instance is reused.
	 */
	int init() {
		mLastReadTs = DeviceUtil.nowMillis();
		if (m_demod == null) {
			m_demod = build_receiver();
			if (m_demod == null)
			    return -1;
		}
		current = this;
		isActive = true;
		return 0;
	}

	int isdbt_power_down() {
		if (m_thread != null) {
			m_thread.stopRequested = true;
			m_thread = null;
			// Gives the thread time to see the flag and finish its last push before the counters
			// are cleared under the buffer lock.
			DeviceUtil.sleepMillis(2000);
			synchronized (this) {
				m_put = 0;
				m_get = 0;
			}
		}
		return 0;
	}

	int reset() {
		return 0;
	}

	/**
	 * A failed tune leaves the reader stopped until lock next calls isdbt_power_up.
	 */
	int lock_channel(int mode, int freq, int bandwidth, int sch) {
		isdbt_power_down();
		int ret = lock_channel0(mode, freq, bandwidth, sch);
		if (ret == 0) {
			isdbt_power_up();
		}

		return ret;
	}

	/**
	 * Returns 0 on success and -1 otherwise; the parameters are stored before tuning, even if it
	 * fails. Mode 6 tunes ISDB-T and accepts only sch 0. Other modes try DVB-T first, where sch
	 * must also be 0, then DVB-T2, where sch selects a PLP and must be below the number found.
	 */
	int lock_channel0(int mode, int freq, int bandwidth, int sch) {
		long res = -1;
		
		m_dvbmode = mode;
		m_freq = freq;
		m_bw = bandwidth;
		m_sch = sch;

		if (mode == 6) {
			m_mode = EW100_MODE_ISDB;
			int tmp = sch;
			if (tmp != 0) {
				return -1;
			}
			
			res =  m_demod.EW100_setIsdbtFrequency(freq, bandwidth);						
			if (res == 0L) {
				return 0;
			} else {
				DeviceUtil.logError("EW100_setIsdbtFrequency error = 0x" + Long.toHexString(res));
			}
			
		} else {
			
			m_mode = EW100_MODE_DVBT;
			
			Log.d("Ew100Receiver", "EW100_setDvbtFrequency start:");

			res = m_demod.EW100_setDvbtFrequency(freq, bandwidth) ;

			Log.d("Ew100Receiver", "EW100_setDvbtFrequency error:" + res);
			
			if (res==0) {
				// The frequency stays tuned when sch is non-zero, but the call still reports
				// failure.
				return sch != 0 ? -1 : 0;
			} else {
				DeviceUtil.logError( "EW100_setDvbtFrequency error = 0x" + Long.toHexString(res) );			            	
				res = m_demod.EW100_setDvbt2Frequency(freq, bandwidth);
				
				
				if (res == 0) {
					// for DVBT2
					m_mode = EW100_MODE_DVBT2;

					// get PLP ID
					int PLPsMax = 255;
					int pPLPList[] = new int[PLPsMax];
					int pNbPLPs[] = new int[1];

					res = m_demod.EW100_monitorDvbt2PLPs(pPLPList, pNbPLPs);
					if (res != 0) {
						DeviceUtil.logError( "EW100_monitorDvbt2PLPs error = 0x" + Long.toHexString(res) );
						return -1;
					}
					DeviceUtil.logError("plpSize[0]="+pNbPLPs[0]+"sch="+sch);
					// Example: with 2 PLPs found, sch 0 or 1 is accepted and 2 fails.
					if (sch >= pNbPLPs[0])
						return -1;
					res = m_demod.EW100_switchDvbt2PLP(sch);
					if (res != 0 ) {
						DeviceUtil.logError("EW100_switchDvbt2PLP error = 0x" + Long.toHexString(res) );
						return -1;
					}
					return 0;
				} else {
					DeviceUtil.logError( "EW100_setDvbt2Frequency error = 0x" + Long.toHexString(res) );
					if (res == 0x02) {
						
						Logger.logInfo("Ew100Receiver", "Ew100Receiver Reset...");
						rcv.reset();
					}
					return -1;
				}

			}	
		}	
		return -1;
	}

	synchronized int unlock() {
		// Releases the chunk returned by lock; does nothing when the buffer is empty.
		if (m_get != m_put)
			m_get++;
		return 0;
	}

	/**
	 * Peeks at the oldest chunk without consuming it, so repeated calls return the same array
	 * until unlock.
	 */
	synchronized byte[] lock() {
		isdbt_power_up();
		if (m_put == m_get)
			return null;
		return m_buf[m_get & IDX_MASK];
	}

	synchronized void push_buf(byte[] data) {
		// When full, the new chunk is dropped and logged instead of overwriting unread data.
		if (m_put - m_get >= BUF_SIZE) {
			DeviceUtil.logError("buffer is full for Ew100Receiver");
			return;
		}
		m_buf[m_put & IDX_MASK] = data;
		m_put++;
	}

	/**
	 * Negative pids are commands: -1 clears the table, and -3 and -2 set filter mode 0 and 1. A
	 * non-negative pid is added at slot idx when op is non-zero, otherwise slot idx is removed.
	 * Any other negative pid returns -1 without calling the device.
	 */
	int pid_filter(int idx, int pid, int op) {
		DeviceUtil.logError("pid_filter, index = " + idx + ", pid = " + pid
				+ ", add = " + op);

		long res = -1;
		switch (pid) {
		case -1:
			res = m_demod.IT9300_simplePidFilter_ResetPidTable(0, 0);
			break;

		case -3:

			res = m_demod.IT9300_simplePidFilter_SetMode(0, 0, 0);
			break;

		case -2:
			res = m_demod.IT9300_simplePidFilter_SetMode(0, 0, 1);
			break;

		default:
			if (pid>=0) {
				if (op!=0) {
					res = m_demod.IT9300_simplePidFilter_AddPid(0, 0, pid, idx);
				} else {
					res = m_demod.IT9300_simplePidFilter_RemovePid(0, 0, idx);
				}
			} else 
				return -1;
		}
		
		return (int)res;
	}

	@Override
	int statistics(int idx) {
		return 0;
	}
}
