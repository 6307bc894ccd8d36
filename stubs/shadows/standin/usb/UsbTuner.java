package standin.usb;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for a USB DVB tuner stick: a UsbDevice attached through Robolectric's UsbManager whose
 * bulk endpoints (through ShadowTunerConnection / ShadowTunerRequest) reach a device model. While
 * tuned to a frequency that Air puts on air in a system the front-end receives, the TS endpoint
 * gives 188-byte packets made by TsMux, paced at one chunk per CHUNK_MS.
 * One subclass per driver family: OmegaTuner (AF9035-class + Samba), It9300Tuner (IT9300 bridge
 * with an MN88553 / ATBM78xx / EW100 / MN88436 front-end), LmeTuner (LME2510C + FC8300).
 */
public abstract class UsbTuner {
	public static final int CHUNK_PACKETS = 80;
	public static final int CHUNK_MS = 10;
	/** Capture range of the tuner stand-ins, kHz. */
	public static final int TOLERANCE = 250;

	static final Map<String, UsbTuner> devices = new HashMap<String, UsbTuner>();
	static int nextFd = 40;
	static int nextBus = 1;

	public final UsbDevice device;
	public final int fd = nextFd++;
	volatile boolean attached;

	/** Tuning state: frequency, system and services received, or null when not locked. */
	protected volatile TsMux mux;
	protected volatile List<Air.Service> tuned;
	public volatile int tunedFreq;
	final Set<Integer> pidTable = new HashSet<Integer>();
	volatile boolean pidFilterOn;
	long lastChunk;

	protected UsbTuner(int vid, int pid, String product, UsbEndpoint... endpoints) {
		String name = "/dev/bus/usb/001/" + String.format("%03d", nextBus++);
		UsbInterface intf = new UsbInterface(0, 0, "tuner", 0xFF, 0, 0);
		intf.setEndpoints(endpoints);
		UsbConfiguration conf = new UsbConfiguration(1, "default", 0x80, 250);
		conf.setInterfaces(new UsbInterface[] { intf });
		device = new UsbDevice.Builder(name, vid, pid, 0, 0, 0, "stand-in", product, "1.0",
				new UsbConfiguration[] { conf }, "0001", false, false, false, false, false).build(serialReader());
	}

	static android.hardware.usb.IUsbSerialReader serialReader() {
		return (android.hardware.usb.IUsbSerialReader) java.lang.reflect.Proxy.newProxyInstance(
				UsbTuner.class.getClassLoader(), new Class<?>[] { android.hardware.usb.IUsbSerialReader.class },
				(proxy, method, args) -> method.getName().equals("getSerial") ? "0001" : null);
	}

	static UsbEndpoint bulk(int address) {
		return new UsbEndpoint(address, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0);
	}

	public static UsbManager manager() {
		return (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
	}

	/** Plugs the stick in (with or without the user's permission) and tells the app. */
	public UsbTuner attach(boolean permission) {
		synchronized (devices) {
			devices.put(device.getDeviceName(), this);
		}
		attached = true;
		shadowOf(manager()).addOrUpdateUsbDevice(device, permission);
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
		return this;
	}

	/** Pulls the stick out: transfers fail from now on, and the app hears ACTION_USB_DEVICE_DETACHED. */
	public void detach() {
		attached = false;
		tuned = null;
		mux = null;
		shadowOf(manager()).removeUsbDevice(device);
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
	}

	public static UsbTuner of(UsbDevice device) {
		synchronized (devices) {
			return device == null ? null : devices.get(device.getDeviceName());
		}
	}

	public static UsbTuner ofFd(int fd) {
		synchronized (devices) {
			for (UsbTuner t : devices.values())
				if (t.fd == fd)
					return t;
		}
		return null;
	}

	/** Forgets every stand-in (between tests); each is unplugged, so readers still waiting on one end. */
	public static void reset() {
		synchronized (devices) {
			for (UsbTuner t : devices.values()) {
				t.attached = false;
				t.tuned = null;
				t.mux = null;
			}
			devices.clear();
		}
	}

	public boolean isAttached() {
		return attached;
	}

	public boolean isLocked() {
		return tuned != null;
	}

	/** Tunes; locks when a service of one of the systems is on air at freq. */
	protected boolean tune(int freq, String... systems) {
		List<Air.Service> s = Air.at(freq, TOLERANCE, systems);
		tunedFreq = freq;
		if (s.isEmpty()) {
			tuned = null;
			mux = null;
			return false;
		}
		tuned = s;
		mux = new TsMux(s, s.get(0).freq / 1000);
		return true;
	}

	/** Signal bars 0-5 of the tuned multiplex. */
	protected int level() {
		List<Air.Service> s = tuned;
		return s == null ? 0 : s.get(0).level;
	}

	protected void resetPids() {
		synchronized (pidTable) {
			pidTable.clear();
		}
	}

	/**
	 * Bulk transfer on endpoint ep. Returns bytes moved, or -1 (timeout / no device), as
	 * UsbDeviceConnection.bulkTransfer does.
	 */
	public abstract int bulkTransfer(UsbEndpoint ep, byte[] buf, int offset, int length, int timeout);

	/**
	 * Reads TS: whole packets up to length, waiting up to timeout ms (< 0 = until data or detach).
	 * Returns bytes, or -1 when the device is gone or nothing came in time.
	 */
	public int readTs(byte[] buf, int offset, int length, int timeout) {
		long end = System.currentTimeMillis() + (timeout < 0 ? Long.MAX_VALUE / 2 : timeout);
		while (attached) {
			TsMux m = mux;
			long now = System.currentTimeMillis();
			if (m != null && now - lastChunk >= CHUNK_MS) {
				lastChunk = now;
				int count = Math.min(CHUNK_PACKETS, length / TsMux.PACKET);
				Set<Integer> filter = null;
				synchronized (pidTable) {
					if (pidFilterOn)
						filter = new HashSet<Integer>(pidTable);
				}
				byte[] c = m.chunk(count, filter);
				System.arraycopy(c, 0, buf, offset, c.length);
				return c.length;
			}
			if (now >= end)
				return -1;
			try {
				Thread.sleep(2);
			} catch (InterruptedException e) {
				return -1;
			}
		}
		return -1;
	}
}
