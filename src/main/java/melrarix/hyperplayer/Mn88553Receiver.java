/*
 * Receives a transport stream from a USB demodulator through the com.api Endeavour driver. A
 * static handle is opened once, and a per-instance reader thread copies each chunk from
 * Bus.Datagram.getTs into a 128-slot ring buffer. The consumer uses lock to peek at the oldest
 * chunk and unlock to drop it. Tuning converts a frequency into a channel number, and status comes
 * from one monitor query.
 */
package melrarix.hyperplayer;

import android.content.Context;
import android.hardware.usb.UsbManager;

import com.api.Bus;
import com.api.Endeavour;
import com.dorvalia.mytv.R;

//////////////////////////////////////////////////////////////////////////////
public class Mn88553Receiver extends PidStats
{
	//////////////////////////////////////////////////////////////////////////////
	static Mn88553Receiver build()
	{
		Mn88553Receiver receiver = new Mn88553Receiver();
		return receiver.init() != 0 ? null : receiver;
	}

	static Endeavour build_endeavour()
	{
		UsbManager usbManager;
		
		Context context = MyApplication.instance;
		usbManager = (UsbManager)context.getSystemService(Context.USB_SERVICE);
		Endeavour endeavour = new Endeavour();

		DeviceUtil.logError("Mn88553 build_receiver start");
		long uiResult = endeavour.open(usbManager, context ,R.xml.device_filter_ite);
		if(uiResult!=0L)
		{
			if(uiResult==100663297L)
			{
				DeviceUtil.logError("Device not found");
			}
			else if(uiResult==100663298L)
			{
				DeviceUtil.logError("PID or VID is wrong");
			}
			return null;
		}
		
		uiResult = endeavour.init();
		if(uiResult!=0L)
		{
			DeviceUtil.logError("Mn88553 init error = 0x" + Long.toHexString(uiResult));
			// Unlike a failed open, a failed init closes the device before returning null. m_demod
			// stays null, so the next init tries again.
			endeavour.close(context);
			return null;
		}
		
		return endeavour;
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
			if ((m_demod = build_endeavour()) == null)
				return -1;
		}
		m_terminate = false;
		// The thread field is per instance and can be started only once, so a second init on the
		// same receiver throws IllegalThreadStateException.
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
		int channel;

		// Only type 6 with priv 0 is tuned. The channel comes from integer division, which
		// truncates toward zero: 485143 gives 13 + 2 = 15, and 470000 gives 13 + 0 = 13.
		if (type != 6 || priv != 0)
			return -1;

		/* freq(kHz) = 473143 + (channel - 13) * 6000 */
		channel = 13 + (freq - 473143)/6000;
		DeviceUtil.logError("freq = " + freq + ", channel = " + channel);
		boolean lock[] = {false};
		// Success needs both a zero return and the lock flag set.
		if((m_demod.MN88553H_EL_tuning(channel, lock) == 0L) && (lock[0]))
			return 0;
		return -1;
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
				// Removal passes only the slot index, so the pid argument matters only when
				// adding.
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
		// A full ring of 128 unread chunks drops the new chunk without logging.
		if (m_put - m_get >= BUF_SIZE)
			return;

		m_buf[m_put & IDX_MASK] = data;
		m_put++;
	}

	///////////////////////////////////////////////////////////////////////////
	@Override int statistics(int cmd)
	{
		boolean locked[]={false};
		int signal[]={0};
		int quality[]={0};
		float snr[]={0};
		float cnrdB[]={0};
		int per[]={0};
		// The monitor query runs for every cmd, even ones that end up returning -1. cmd 0 and cmd
		// 1 both return the per value.
		m_demod.MN88553H_EL_getMoninfo(1, locked, signal, quality, snr, cnrdB, per);
		
		if (cmd == 2)
			return locked[0] ? 1 : 0;
		if (cmd == 0 || cmd == 1)
			return per[0];
		return -1;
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
				if (Bus.Datagram.getTs(data, lens))
				{
					// Copies only lens[0] bytes into a new array, since data is refilled on the
					// next read. A false getTs loops again at once.
					byte[] obj = new byte[lens[0]];
					System.arraycopy(data, 0, obj, 0, lens[0]);
					push_buf(obj);
				}
			}
		}
	};
}
