package standin.usb;

import android.hardware.usb.UsbEndpoint;

/**
 * Stand-in for the LME2510C + FC8300 ISDB-T stick (VID/PID 13124/9344). The vendor library
 * (ShadowLmedtvsdk, standing in for libdtvusb/libdtvdev-sdk) drives it through the file descriptor
 * of its UsbDeviceConnection; this model answers at that level: tune, PID filter, TS read,
 * signal value (lower is better). Plain bulk transfers are not answered.
 */
public class LmeTuner extends UsbTuner {
	public static final int VID = 13124, PID = 9344;

	public LmeTuner() {
		super(VID, PID, "LME2510C", bulk(0x81), bulk(0x01), bulk(0x88));
	}

	@Override
	public int bulkTransfer(UsbEndpoint ep, byte[] buf, int offset, int length, int timeout) {
		return -1;
	}

	/** Tunes and returns whether it locked. */
	public boolean setFrequency(int freqKHz, int bwKHz) {
		return attached && tune(freqKHz, "isdbt");
	}

	/** mode 0: pass all (PID list ignored); 1: pass only the listed PIDs. */
	public void filter(int mode, String pids) {
		synchronized (pidTable) {
			pidTable.clear();
			if (mode == 1)
				for (String p : pids.split(","))
					if (!p.trim().isEmpty())
						pidTable.add(Integer.parseInt(p.trim()));
		}
		pidFilterOn = mode == 1;
	}

	/** Signal value as the library reports it: 90 (best) .. 600 (none). */
	public int signalValue() {
		int[] v = { 600, 400, 250, 170, 140, 90 };
		return v[level()];
	}
}
