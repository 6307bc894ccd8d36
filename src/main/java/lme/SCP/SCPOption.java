/*
 * Holds one option: its absolute number and raw value bytes, plus the wire encoding that writes
 * the number as a delta from the previous option. getSize and getBytes use the same thresholds: up
 * to 12 fits in the nibble, 13 to 268 takes one extension byte, and anything larger takes two.
 * SCPMessage relies on this to allocate its buffer before filling it. Values are read back as text
 * using the gb2312 charset.
 */
package lme.SCP;

import java.io.UnsupportedEncodingException;

public class SCPOption {
	private static final String TAG = "SCPOption";

	public int opt_number = 0;
	public byte[] opt_value = null;
	public int val_length = 0;

	/**
	 * An empty string leaves opt_value null with val_length 0, so the option encodes with no value
	 * bytes.
	 */
	public SCPOption(int opt_number, String value) {
		this.opt_number = opt_number;
		byte[] tempBytes = value.getBytes();
		this.val_length = tempBytes.length;
		if (this.val_length > 0) {
			this.opt_value = new byte[this.val_length];
			System.arraycopy(tempBytes, 0, this.opt_value, 0, this.val_length);
		}

	}

	/**
	 * Copies value_length bytes of bufs starting at offset.
	 */
	public SCPOption(int opt_number, byte[] bufs, int offset, int value_length) {
		this.opt_number = opt_number;
		this.val_length = value_length;

		if (bufs != null && value_length > 0) {
			this.opt_value = new byte[this.val_length];
			System.arraycopy(bufs, offset, this.opt_value, 0, this.val_length);
		}
	}

	/**
	 * Option number 0 yields null, which SCPMessage.getOptionBytes skips.
	 */
	public byte[] getBytes(int prevNumber) {

		if (this.opt_number == 0) {
			return null;
		}

		int delta = this.opt_number - prevNumber;
		byte[] bytes = new byte[getSize(prevNumber)];
		int deltaExt = 0;
		int lengthExt = 0;

		if (delta <= 12) {
			deltaExt = 0;
			bytes[0] = (byte) (delta << 4);
		} else if (delta <= 268) {
			deltaExt = 1;
			bytes[0] = (byte) 0xD0;
			delta = delta - 13;
			bytes[1] = (byte) (delta);
		} else {
			deltaExt = 2;
			bytes[0] = (byte) 0xE0;
			delta = delta - 269;
			bytes[1] = (byte) (delta & 0xff);
			bytes[2] = (byte) ((delta >> 8) & 0xff);
		}

		int length = this.val_length;
		if (length <= 12) {
			lengthExt = 0;
			// The high nibble is already set, so adding fills the low nibble; delta 11 with length
			// 1 gives 0xB1.
			bytes[0] += (byte) (length & 0xf);
		} else if (length <= 268) {
			lengthExt = 1;
			bytes[0] += (byte) 0xD;
			// The length extension follows any delta extension bytes, which is why it is indexed
			// by deltaExt.
			bytes[deltaExt + 1] = (byte) (length - 13);
		} else {
			lengthExt = 2;
			bytes[0] += (byte) 0xE;
			int length_temp = this.val_length - 269;
			// Low byte first, matching how SCPMessage.decode reads two-byte extensions.
			bytes[deltaExt + 1] = (byte) (length_temp & 0xff);
			bytes[deltaExt + 2] = (byte) ((length_temp >> 8) & 0xff);
		}

		// an empty value has no byte array
		if (this.opt_value != null) {
			System.arraycopy(this.opt_value, 0, bytes, 1 + deltaExt
					+ lengthExt, this.val_length);
		}

		return bytes;
	}

	/**
	 * Returns the header byte plus extension bytes plus value length, or 0 for option number 0;
	 * for example, number 11 after 0 with a 1-byte value gives 2.
	 */
	public int getSize(int prevNumber) {
		int delta = 0;
		int retLen = 0;

		if (this.opt_number == 0) {
			return 0;
		}

		delta = this.opt_number - prevNumber;

		int deltaExt;
		if (delta <= 12) {
			deltaExt = 0;
		} else if (delta <= 268) {
			deltaExt = 1;
		} else {
			deltaExt = 2;
		}

		int lengthExt;
		if (this.val_length <= 12) {
			lengthExt = 0;
		} else if (this.val_length <= 268) {
			lengthExt = 1;
		} else {
			lengthExt = 2;
		}

		retLen = this.val_length + 1 + deltaExt + lengthExt;

		return retLen;
	}

	/**
	 * Returns null when there are no value bytes or the gb2312 charset is unavailable.
	 */
	public String getValue() {
		String value = null;

		if (this.opt_value == null) {
			return null;
		}

		try {
			value = new String(this.opt_value, "gb2312");
		} catch (UnsupportedEncodingException e) {
			return null;
		}

		return value;
	}

	/**
	 * Prints "null" as the name for numbers missing from SCP.optionName, and adds "=value" only
	 * when the value is non-empty.
	 */
	public String printString() {
		String output = SCP.optionName.get(opt_number);
		if (val_length > 0) {
			try {
				output = output + "=" + new String(opt_value, "gb2312");
			} catch (UnsupportedEncodingException e) {
			}
		}

		return output;
	}
}
