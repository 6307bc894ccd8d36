package standin.usb;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbRequest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.util.LinkedList;
import java.util.concurrent.TimeoutException;

/**
 * Robolectric shadow of UsbDeviceConnection that takes the place of the USB host stack for the
 * tuner stand-ins: bulk transfers and queued UsbRequests go to the UsbTuner model of the
 * connection's device (in both directions, by endpoint), getFileDescriptor gives the model's fd.
 * A connection to a device that is not a stand-in, or a detached one, fails its transfers.
 */
@Implements(UsbDeviceConnection.class)
public class ShadowTunerConnection {
	@RealObject UsbDeviceConnection real;

	final LinkedList<UsbRequest> queued = new LinkedList<UsbRequest>();
	volatile boolean closed;

	UsbTuner tuner() {
		UsbDevice device = ReflectionHelpers.getField(real, "mDevice");
		return closed ? null : UsbTuner.of(device);
	}

	@Implementation
	protected boolean claimInterface(UsbInterface intf, boolean force) {
		UsbTuner t = tuner();
		return t != null && t.isAttached();
	}

	@Implementation
	protected boolean releaseInterface(UsbInterface intf) {
		return tuner() != null;
	}

	@Implementation
	protected boolean setInterface(UsbInterface intf) {
		return tuner() != null;
	}

	@Implementation
	protected int getFileDescriptor() {
		UsbTuner t = tuner();
		return t == null ? -1 : t.fd;
	}

	@Implementation
	protected void close() {
		closed = true;
		synchronized (queued) {
			queued.clear();
			queued.notifyAll();
		}
	}

	@Implementation
	protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
		return bulkTransfer(endpoint, buffer, 0, length, timeout);
	}

	@Implementation
	protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
		UsbTuner t = tuner();
		if (t == null)
			return -1;
		return t.bulkTransfer(endpoint, buffer, offset, length, timeout);
	}

	@Implementation
	protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length, int timeout) {
		return tuner() == null ? -1 : 0;
	}

	@Implementation
	protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int offset, int length,
			int timeout) {
		return tuner() == null ? -1 : 0;
	}

	void queue(UsbRequest request) {
		synchronized (queued) {
			queued.add(request);
			queued.notifyAll();
		}
	}

	/** Completes the oldest queued request (a TS read) and returns it; null when the device is gone. */
	@Implementation
	protected UsbRequest requestWait() {
		try {
			return requestWait(-1);
		} catch (TimeoutException e) {
			return null;
		}
	}

	@Implementation
	protected UsbRequest requestWait(long timeout) throws TimeoutException {
		UsbRequest request;
		synchronized (queued) {
			long end = System.currentTimeMillis() + (timeout < 0 ? Long.MAX_VALUE / 2 : timeout);
			while (queued.isEmpty()) {
				if (closed || tuner() == null || !tuner().isAttached())
					return null;
				long left = end - System.currentTimeMillis();
				if (left <= 0)
					throw new TimeoutException();
				try {
					queued.wait(Math.min(left, 50));
				} catch (InterruptedException e) {
					return null;
				}
			}
			request = queued.removeFirst();
		}
		UsbTuner t = tuner();
		if (t == null)
			return null;
		ShadowTunerRequest r = org.robolectric.shadow.api.Shadow.extract(request);
		int n = t.readTs(r.buffer.array(), 0, r.length, timeout < 0 ? -1 : (int) timeout);
		if (n < 0) {
			if (timeout >= 0 && t.isAttached()) {
				queue(request);
				throw new TimeoutException();
			}
			return null;
		}
		r.buffer.position(Math.min(n, r.length));
		return request;
	}
}
