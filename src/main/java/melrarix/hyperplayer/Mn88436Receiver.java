/*
 * Reads a transport stream from a USB demodulator through Endeavour and queues each chunk in a
 * 128-slot ring buffer; lock peeks at the oldest chunk and unlock drops it. The Endeavour handle
 * is static, so the first successful init opens the device and later receivers reuse it. init also
 * starts this instance's reader thread and sets current, while close only stops the thread and
 * clears current. Tuning, PID filtering and status calls go straight to the demodulator.
 */
package melrarix.hyperplayer;

import android.content.Context;
import android.hardware.usb.UsbManager;

import com.api.mn88436.Bus;
import com.api.mn88436.Endeavour;
import com.dorvalia.mytv.R;

//////////////////////////////////////////////////////////////////////////////
public class Mn88436Receiver extends PidStats
{
	//////////////////////////////////////////////////////////////////////////////
	static Mn88436Receiver build()
	{
		Mn88436Receiver receiver = new Mn88436Receiver();
		return receiver.init() != 0 ? null : receiver;
	}

	static Endeavour build_receiver()
	{
		UsbManager usb_manager;
		Endeavour demod;

		Context context = MyApplication.instance;
		usb_manager = (UsbManager)context.getSystemService(Context.USB_SERVICE);
		demod = new Endeavour();

		DeviceUtil.logError("Mn88436 build_receiver start");
		long uiResult = demod.open(usb_manager, context ,R.xml.device_filter_ite);
		// The two codes only choose a log message. Any non-zero open result returns null.
		if(uiResult==117440513L)
		{
			DeviceUtil.logError("Device not found");
		}
		else if(uiResult==117440514L)
		{
			DeviceUtil.logError("PID or VID is wrong");
		}
		
		if(uiResult!=0L)
		{
			return null;
		}
		
		uiResult = demod.init();
		if(uiResult!=0L)
		{
			DeviceUtil.logError("Mn88436 init error = 0x" + Long.toHexString(uiResult));
			return null;
		}
		
		return demod;
	}
	
	///////////////////////////////////////////////////////////////////////////
	int close() 
	{
		m_terminate = true;
		current = null;
		return 0;
	}

	///////////////////////////////////////////////////////////////////////////
	int init()
	{
		if (m_demod == null)
		{
			if ((m_demod = build_receiver()) == null)
				return -1;
		}
		m_terminate = false;
		// m_thread belongs to this instance, and Thread.start throws IllegalThreadStateException
		// on a second call, so init can run only once per receiver.
		m_thread.start();

		current = this;

		return 0;
	}

	///////////////////////////////////////////////////////////////////////////
	byte[] lock()
	{
		return m_put == m_get ? null : m_buf[m_get & IDX_MASK];
	}

	///////////////////////////////////////////////////////////////////////////
	int lock_channel(int type, int freq, int bw, int priv)
	{
		if (priv != 0)
			return -1;

		switch(type)
		{
		default:		return -1;
		case 4:
		{
			long error = m_demod.ATBM78X_MXL608_setChannel(freq, bw);
			if (error != 0L)
			{
				DeviceUtil.logError("ATBM78X_MXL608_setChannel error = 0x" + Long.toHexString(error));
				return -1;
			}
		}
			break;
		}
		DeviceUtil.sleepMillis(1000);
		// Only type 4 tunes. After a 1 s settle, the lock flag from statistics(2) is shifted so
		// that locked gives 0 and unlocked gives -1.
		return statistics(2) - 1;
	}

	///////////////////////////////////////////////////////////////////////////
	int pid_filter(int index, int pid, int add)
	{
		DeviceUtil.logError("pid_filter, index = " + index + ", pid = " + pid + ", add = " + add);
		long error;
		
		switch(pid)
		{
		default:
			if (pid >= 0)
			{
				// Removal takes only the slot index, so pid matters only when adding.
				error = add != 0? m_demod.IT9300_simplePidFilter_AddPid(0, 0, pid, index) : m_demod.IT9300_simplePidFilter_RemovePid(0, 0, index); 
			}
			else
			{
				return -1;
			}
			break;
		case -1:
			error = m_demod.IT9300_simplePidFilter_ResetPidTable(0, 0);
			break;
		case -2:
			error = m_demod.IT9300_simplePidFilter_SetMode(0, 0, 1);
			break;
		case -3:
			error = m_demod.IT9300_simplePidFilter_SetMode(0, 0, 0);
			break;
		}
		return (int)error;
	}

	///////////////////////////////////////////////////////////////////////////
	void push_buf(byte[] data)
	{
		if (m_put - m_get >= BUF_SIZE)
		{
			DeviceUtil.logError("buffer is full for Mn88436Receiver");
			return;
		}
		m_buf[m_put & IDX_MASK] = data;
		m_put++;
	}

	///////////////////////////////////////////////////////////////////////////
	@Override int statistics(int cmd)
	{
		switch (cmd)
		{
		default:
			boolean locked[] = {false};
			int signal[] = {0};
			int quality[] = {0};
			int per[] = {0};
			double cnr[] = {0};
			int ani[] = {0};
			m_demod.ATBM78X_MXL608_getStatus(locked, signal, quality, per, cnr, ani);
			
			switch (cmd)
			{
			default:		return -1;
			case 0:			return per[0];
			case 1:			return quality[0];
			case 2:			return locked[0] ? 1 :0;
			// The ratio is scaled to an int, so 12.5 becomes 12500000.
			case 3:			return (int)(cnr[0] * 1000000);
			case 4:			return ani[0];
			}
		// The antenna commands skip the status query. Any other cmd queries first and then gets -1
		// unless it is 0 to 4.
		case 6:
			return (int)m_demod.set_Antenna(0);
		case 7:
			return (int)m_demod.set_Antenna(1);
		}
	}
	
	///////////////////////////////////////////////////////////////////////////
	int unlock()
	{
		m_get++;
		return 0;
	}
	
	byte[][] m_buf = new byte[BUF_SIZE][];
	volatile int m_get;
	static Endeavour m_demod;
	volatile int m_put;
	static final int BUF_SIZE = 128;
	static final int IDX_MASK = BUF_SIZE - 1;
	volatile boolean m_terminate;
	Thread m_thread = new Thread()
	{
		@Override
		public void run()
		{
			byte[] data = new byte[15040];
			int[] lens = {0};
			while (!m_terminate)
			{
				if (!Bus.Datagram.getTs(data, lens))
				{
					continue;
				}
				// Copies the valid lens[0] bytes into a new array, because data is reused for the
				// next read while the ring keeps references to what it holds.
				byte[] obj = new byte[lens[0]];
				System.arraycopy(data, 0, obj, 0, lens[0]);
				push_buf(obj);
			}
		}
	};
}
