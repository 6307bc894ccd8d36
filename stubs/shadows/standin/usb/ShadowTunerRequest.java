package standin.usb;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbRequest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;

/**
 * Robolectric shadow of UsbRequest for the tuner stand-ins: queue() hands the request to its
 * connection (ShadowTunerConnection), and requestWait() fills its buffer from the start of the
 * array (as the platform does for a non-direct buffer) with TS from the device model.
 */
@Implements(UsbRequest.class)
public class ShadowTunerRequest {
	@RealObject UsbRequest real;

	UsbDeviceConnection connection;
	ByteBuffer buffer;
	int length;

	@Implementation
	protected boolean initialize(UsbDeviceConnection connection, UsbEndpoint endpoint) {
		this.connection = connection;
		ReflectionHelpers.setField(real, "mEndpoint", endpoint);
		return true;
	}

	@Implementation
	protected void close() {
		connection = null;
	}

	@Implementation
	protected boolean queue(ByteBuffer buffer, int length) {
		if (connection == null || !buffer.hasArray())
			return false;
		this.buffer = buffer;
		this.length = Math.min(length, buffer.capacity());
		ShadowTunerConnection c = Shadow.extract(connection);
		c.queue(real);
		return true;
	}

	@Implementation
	protected boolean queue(ByteBuffer buffer) {
		return queue(buffer, buffer.remaining());
	}

	@Implementation
	protected boolean cancel() {
		return true;
	}
}
