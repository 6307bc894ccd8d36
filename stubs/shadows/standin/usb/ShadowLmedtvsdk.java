package standin.usb;

import com.melronia.dtv.lmedtvsdk;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the LME vendor libraries libdtvusb.so + libdtvdev-sdk.so (the native methods of
 * com.melronia.dtv.lmedtvsdk; needs instrumentedPackages com.melronia.dtv). It works against the
 * LmeTuner stand-in whose connection fd probdevice is given; the other calls follow the meaning
 * LmeReceiver gives their arguments (frequency and bandwidth, filter mode and PID list, read size,
 * PID).
 */
@Implements(lmedtvsdk.class)
public class ShadowLmedtvsdk {
	LmeTuner tuner;

	/** &lt;0 error, 0 cold (firmware loading), &gt;0 warm. */
	@Implementation
	protected int probdevice(int fd, int mode) {
		UsbTuner t = UsbTuner.ofFd(fd);
		if (!(t instanceof LmeTuner) || !t.isAttached())
			return -1;
		tuner = (LmeTuner) t;
		return 1;
	}

	/** &gt;0 when locked. */
	@Implementation
	protected int setfrequency(int freqKHz, int bwKHz) {
		return tuner != null && tuner.setFrequency(freqKHz, bwKHz) ? 1 : 0;
	}

	@Implementation
	protected int filtersetting(int mode, String pids) {
		if (tuner == null)
			return -1;
		tuner.filter(mode, pids);
		return 0;
	}

	/** TS bytes (whole packets, up to maxBytes), or null when there are none yet. */
	@Implementation
	protected byte[] readtsdata(int maxBytes) {
		if (tuner == null)
			return null;
		byte[] buf = new byte[maxBytes / TsMux.PACKET * TsMux.PACKET];
		int n = tuner.readTs(buf, 0, buf.length, 20);
		if (n <= 0)
			return null;
		return n == buf.length ? buf : java.util.Arrays.copyOf(buf, n);
	}

	@Implementation
	protected int deletedevice(int fd) {
		tuner = null;
		return 0;
	}

	/** [0]: signal value, lower is better (about 90 strong .. 600 none). */
	@Implementation
	protected int[] getsignalquality(int pid) {
		return new int[] { tuner == null || !tuner.isLocked() ? 600 : tuner.signalValue(), 0, 0, 0 };
	}
}
