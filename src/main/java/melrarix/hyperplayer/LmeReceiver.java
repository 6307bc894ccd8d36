/*
 * Drives a USB DTV dongle through lmedtvsdk and passes its transport stream to a consumer through
 * a 128-slot ring buffer. build returns a receiver only when the device scan in init finds a
 * device. lock_channel then tunes and, on lock, starts a reader thread that feeds push_buf, while
 * the consumer peeks with lock and drops with unlock. PID changes rebuild a comma-separated string
 * that is sent whole to the SDK, and close stops the reader before cleaning up the SDK.
 */
package melrarix.hyperplayer;

import com.dorvalia.comment.log.Logger;
import com.melronia.dtv.lmedtvsdk;

import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

//////////////////////////////////////////////////////////////////////////////
public class LmeReceiver extends PidStats
{
	static LmeReceiver build()
	{
		LmeReceiver receiver = new LmeReceiver();
		return receiver.init() != 0 ? null : receiver;
	}

	/**
	 * Appends each buffer to one static stream that is opened on the first call. Any I/O error,
	 * including a failure to open, is swallowed and that chunk is lost.
	 */
	static void save_buf(byte[] buf)
	{
		try
		{
			if (m_out == null)
				m_out = new FileOutputStream("/sdcard/record.ts");
			m_out.write(buf);
		}
		catch(Exception e)
		{
		}
	}

	///////////////////////////////////////////////////////////////////////////
	public LmeReceiver() // constructor
	{
	}

	///////////////////////////////////////////////////////////////////////////
	public int F_USBDONGLE_Demo(int current_frequency, int current_bandwidth) // Initial & lock frequency
	{
		int nresult = 0;

		nresult = my_lmedtv.setfrequency(current_frequency, current_bandwidth);
		// 0 error, 1 DVB-T lock
		if (nresult <= 0)
		{
			try
			{
				// delay 100ms
				Thread.sleep(100);
			}
			catch (InterruptedException ex)
			{
				ex.printStackTrace();
			}

			DeviceUtil.logError("DTV Device unLock~~~");
			return -1;
		}
		else // lock dvb-t 
		{
			DeviceUtil.logError("DTV Device lock!!!");

			my_lmedtv.filtersetting(0, "8191");

			if (m_thread == null)
			{
				m_thread = new Thread()
				{
					@Override
					public void run()
					{
						while (!m_terminate)
						{
							// Each read asks for 188 * 270 = 50760 bytes. A null return means
							// nothing was ready, so the loop sleeps 1 ms and tries again.
							byte[] data = my_lmedtv.readtsdata(188 * 270);

							if (data == null)
							{
								DeviceUtil.sleepMillis(1);
								continue;
							}
							DeviceUtil.logError("TS Data Length=" + data.length);

							push_buf(data);
						}
					}
				};
				m_thread.start();
			}
		}

		return 0;
	}

	///////////////////////////////////////////////////////////////////////////
	public int F_UpdateDeviceList()
	{
		int nresult = 0;

		DeviceUtil.logError("Show Support Devices List.");

		// Entries are read as "index,title" joined by '|', so "0,A|1,B" logs "Device: A:0" and
		// "Device: B:1". An entry without a comma throws ArrayIndexOutOfBoundsException at
		// device_name[1].
		String devicenum = my_lmedtv.ScanActiveDevices(0);

		DeviceUtil.logError("111");

		if (devicenum.length() > 0)
		{
			DeviceUtil.logError("222");

			String[] active_device = devicenum.split("\\|");

			DeviceUtil.logError("333");

			for (int i = 0; i < active_device.length; i++)
			{
				String[] device_name = active_device[i].split("\\,");
				Map<String, String> map = new HashMap<String, String>();
				map.put("TITLE", device_name[1]);
				map.put("DEVICEINDEX", device_name[0]);

				DeviceUtil.logError("Device: " + device_name[1] + ":" + device_name[0]);
			}

			nresult = 0;
		}
		else
		{
			nresult = -1;
		}

		return nresult;
	}

	///////////////////////////////////////////////////////////////////////////
	int add_pid_filter(int index, int pid)
	{
		DeviceUtil.logError("add_pid_filter, index = " + index + ", pid = " + pid);
		// Appends without checking for duplicates: starting from "", adding 256 and then 257 gives
		// "256,257", and adding 256 again gives "256,257,256". index is only logged.
		m_pid_filter = (m_pid_filter.isEmpty()? m_pid_filter : m_pid_filter + ",") + pid;
		DeviceUtil.logError("m_pid_filter = " + m_pid_filter);

		my_lmedtv.filtersetting(1, m_pid_filter);
		return 0;
	}

	///////////////////////////////////////////////////////////////////////////
	int close() 
	{
		Logger.logInfo("HYPERSIP_API", "LmeReceiver close");

		// The flag is set and the thread joined before SafeClean, so no readtsdata call is still
		// running when the SDK is cleaned up.
		if (m_thread != null)
		{
			m_terminate = true;
			try { m_thread.join(); } catch(InterruptedException ex) {}
			m_thread = null;
		}

		my_lmedtv.SafeClean(0);

		Logger.logInfo("HYPERSIP_API", "LmeReceiver close end");
		return 0;
	}

	///////////////////////////////////////////////////////////////////////////
	int init()
	{
		mLastReadTs = DeviceUtil.nowMillis();

		Logger.logInfo("HYPERSIP_API", "LmeReceiver init");

		my_lmedtv = new lmedtvsdk(MediaPlayerActivity.This);
		return F_UpdateDeviceList();
	}

	///////////////////////////////////////////////////////////////////////////
	byte[] lock()
	{
		// Peeks at the oldest chunk without removing it and returns null when the two counters are
		// equal. The slot is m_get masked by 127, so m_get 130 reads slot 2.
		return m_put == m_get ? null : m_buf[m_get & IDX_MASK];
	}

	///////////////////////////////////////////////////////////////////////////
	int lock_channel(int type, int freq, int bw, int priv)
	{
		if (priv != 0)
			return -1;

		return F_USBDONGLE_Demo(freq, bw);
	}

	///////////////////////////////////////////////////////////////////////////
	int pid_filter(int index, int pid, int add)
	{
		DeviceUtil.logError("pid_filter, index = " + index + ", pid = " + pid + ", add = " + add);
		switch(pid)
		{
		// A non-negative pid is added when add is non-zero and removed otherwise. -1 clears the
		// list, -2 and -3 succeed with no effect, and any other negative gives -1.
		default: return(pid >= 0)? add != 0? add_pid_filter(index, pid) : remove_pid_filter(index, pid) : -1;
		case -1: return reset_pid_filter();
		case -2: case -3: return 0;
		}
	}

	///////////////////////////////////////////////////////////////////////////
	void push_buf(byte[] data)
	{
		mLastReadTs = DeviceUtil.nowMillis();
		// m_put - m_get is the fill count. At 128 the new chunk is dropped rather than overwriting
		// unread data, and the subtraction stays correct when the int counters wrap. mLastReadTs
		// was refreshed just above, so a full ring still counts as data flowing.
		if (m_put - m_get >= BUF_SIZE)
		{
			DeviceUtil.logError("\"buffer is full\" = buffer is full");
			return;
		}
		m_buf[m_put & IDX_MASK] = data;
		m_put++;
	}

	///////////////////////////////////////////////////////////////////////////
	int remove_pid_filter(int index, int pid)
	{
		// Removes every whole entry equal to pid, so "256,257" minus 256 becomes "257"; longer
		// PIDs holding the same digits are kept.
		String list = "," + m_pid_filter + ",";
		// Loops because replace skips overlapping matches: ",256,256," becomes ",256," after one
		// pass and "," after the second.
		while (list.contains("," + pid + ","))
			list = list.replace("," + pid + ",", ",");
		m_pid_filter = list.length() > 1 ? list.substring(1, list.length() - 1) : "";
		DeviceUtil.logError("m_pid_filter = " + m_pid_filter);

		my_lmedtv.filtersetting(1, m_pid_filter);

		return 0;
	}

	///////////////////////////////////////////////////////////////////////////
	int reset_pid_filter()
	{
		DeviceUtil.logError("reset_pid_filter");

		m_pid_filter = "";

		my_lmedtv.filtersetting(0, "8191"); 
		return 0;
	}

	///////////////////////////////////////////////////////////////////////////
	int set_oneseg(int on)
	{
		return 0;
	}

	///////////////////////////////////////////////////////////////////////////
	int signal(int type, int cmd, int pid)
	{
		// Types 0, 1 and 4 query the SDK. Type 2 reports 1 without querying, and any other type
		// gives -1.
		switch(type)
		{
		default:		return -1;
		case 0: case 1:	break;
		case 2: 		return 1;
		case 4: 		break;
		}

		int[] ret = my_lmedtv.getsignalquality(pid);
		Logger.logInfoDetail("LmeReceiver", "video pid:" + pid + " signal:" + ret[0]);
		if (cmd == 0)
		{
			// The two tables differ only in the middle bands. A reading of 180 gives 2 here but 3
			// with cmd 1, and 110 gives 5 here but 4 with cmd 1.
			if(ret[0] > 500)			return 0;
			else if(ret[0] > 300)		return 1;
			else if(ret[0] > 150)		return 2;
			else if(ret[0] > 130) 		return 3;
			else if(ret[0] > 120) 		return 4;
		}
		else
		{
			if(ret[0] > 500)			return 0;
			else if(ret[0] > 300)		return 1;
			else if(ret[0] > 200)		return 2;
			else if(ret[0] > 150)		return 3;
			else if(ret[0] > 100)		return 4;
		}
		return 5;
	}

	///////////////////////////////////////////////////////////////////////////
	@Override
	int statistics(int type)
	{
		// Uses the cmd 1 table with pid 0. Levels 2 to 5 pass through unchanged. 0, 1 and the -1
		// of an unknown type are replaced by the data-flow check, so type 2 yields 0 when push_buf
		// last ran 3500 ms ago.
		int signalStrength = signal(type, 1, 0);

		/* If 3 seconds have passed from mLastReadTs, return 0; otherwise 1.
		 */
		if(signalStrength<=1)
		{
			signalStrength = (DeviceUtil.nowMillis() - mLastReadTs > 3000) ? 0 : 1;
		}

		return signalStrength;
	}

	///////////////////////////////////////////////////////////////////////////
	int unlock()
	{
		// Call only after lock returned a chunk, since nothing here checks for an empty ring.
		m_get++;
		return 0;
	}

	///////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////
	byte[][] m_buf = new byte[BUF_SIZE][];
	volatile int m_get;
	volatile int m_put;
	static final int BUF_SIZE = 128;
	static final int IDX_MASK = BUF_SIZE - 1;
	String m_pid_filter = "";
	volatile boolean m_terminate;
	Thread m_thread;
	lmedtvsdk my_lmedtv;

	final String APP_TAG = "HYPERSIP_API";
	private static long mLastReadTs; /* see push_buf(byte[]) */

	static FileOutputStream m_out;
}
