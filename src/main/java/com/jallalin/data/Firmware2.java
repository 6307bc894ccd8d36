package com.jallalin.data;

/**
 * Stand-in for the demodulator firmware image (the code bytes the segments of Firmware_segments
 * are cut from). The image itself is the chip maker's binary and is not part of this project.
 * The driver needs it only when the device reports firmware version 0; a device that reports a
 * running firmware is used as it is. null tells initializeDevice that there is no image to
 * download (see Receiver.initializeDevice: firmwareCodes != null && !booted).
 */
public class Firmware2 {
	public static final int[] Firmware_codes = null;
}
