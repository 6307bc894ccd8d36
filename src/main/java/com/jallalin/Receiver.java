package com.jallalin;

import android.content.Context;
import android.hardware.usb.UsbManager;
import android.os.SystemClock;

import com.jallalin.Type.Architecture;
import com.jallalin.Type.BandTable;
import com.jallalin.Type.BurstSize;
import com.jallalin.Type.ChannelModulation;
import com.jallalin.Type.ChannelStatistic;
import com.jallalin.Type.ClockTable;
import com.jallalin.Type.Constellation;
import com.jallalin.Type.Multiplier;
import com.jallalin.Type.Pid;
import com.jallalin.Type.Segment;
import com.jallalin.Type.Statistic;
import com.jallalin.Type.StreamType;
import com.jallalin.Type.TransmissionModes;
import com.jallalin.Type.ValueSet;
import com.jallalin.bus.Cmd;
import com.jallalin.data.Firmware;
import com.jallalin.data.Firmware2;
import com.jallalin.tuner.Afatech_SAMBA;
import com.jallalin.tuner.Afatech_SAMBA.SAMBA_LNA;
import com.jallalin.tuner.Afatech_SAMBA.TunerID;

import java.util.Arrays;

/**
 * Instances share cmd and tuner through static fields, so opening a second instance replaces them
 * for the first as well.
 */
public class Receiver {

	/**
	 * Chip2_I2c_address is written to 0x4BFB on chip 0 only when initializeDevice sees more than
	 * one chip; a single chip gets 0 there instead. Standard_MAX_BAND is the number of
	 * Standard_bandTable entries that setFrequency searches.
	 */
	private static final int Chip2_I2c_address = 0x3a, Standard_MAX_BAND = 3;

	public static final String TAG = "Samba";
	public static Cmd cmd;
	private static Afatech_SAMBA tuner;

	/**
	 * Entry n-1 has the low n bits set, so REG_MASK accepts a field width from 1 to 8; a width of
	 * 0 or above 8 indexes outside the array and throws.
	 */
	private static final int[] Standard_bitMask = { 0x01, 0x03, 0x07, 0x0F, 0x1F, 0x3F, 0x7F, 0xFF };
	/**
	 * Indexed by the 4-bit field of 0xD800 in initializeDevice to pick crystalFrequency and
	 * adcFrequency. The entries start at zero and are filled only when the chip id is 0x9135 or
	 * 0x9175; being static, the filled values stay for every instance afterwards.
	 */
	private static ClockTable[] Standard_clockTable = { new ClockTable(0, 0), new ClockTable(0, 0) };

	/**
	 * Inclusive frequency ranges in the unit setFrequency receives; the index of the first range
	 * holding the frequency is written to 0x004B. For example the default 642000 falls in entry 1
	 * (300000 to 1000000).
	 */
	private static BandTable[] Standard_bandTable = { new BandTable(30000, 300000), new BandTable(300000, 1000000), new BandTable(1670000, 1680000) };

	/**
	 * One row of seven register values per clock code; setFrequency writes a row's entries in
	 * order to 0xFB25 and then 0xFBB5 through 0xFBBA. The three channel maps below hold only
	 * values 0x00 to 0x14, which keeps every lookup inside these 21 rows.
	 */
	private static final int[][] SDRAM_Clock_Table = {
			{ 0x65, 0x32, 0x80, 0x04, 0x4A, 0x48, 0x40, },
			{ 0x65, 0x32, 0x78, 0x04, 0x4A, 0x48, 0x40, },
			{ 0x65, 0x32, 0x70, 0x04, 0x4A, 0x48, 0x40, },
			{ 0x65, 0x32, 0x68, 0x04, 0x4A, 0x48, 0x40, },
			{ 0x65, 0x32, 0x60, 0x04, 0x4A, 0x48, 0x40, },
			{ 0x65, 0x32, 0x58, 0x04, 0x4A, 0x48, 0x40, },
			{ 0x65, 0x32, 0x50, 0x04, 0x4A, 0x48, 0x40, },
			{ 0x65, 0x32, 0x48, 0x04, 0x4A, 0x48, 0x40, },
			{ 0x65, 0x32, 0x40, 0x04, 0x4A, 0x48, 0x40, },
			{ 0x65, 0x32, 0x38, 0x04, 0x4A, 0x48, 0x40, },
			{ 0x65, 0x32, 0x30, 0x04, 0x4A, 0x48, 0x40, },
			{ 0x65, 0x32, 0x28, 0x04, 0x4A, 0x48, 0x40, },
			{ 0x65, 0x32, 0x20, 0x04, 0x4A, 0x48, 0x40, },
			{ 0x65, 0x32, 0x18, 0x04, 0x4A, 0x48, 0x40, },
			{ 0x65, 0x32, 0x10, 0x04, 0x4A, 0x48, 0x40, },
			{ 0x65, 0x32, 0x08, 0x04, 0x4A, 0x48, 0x40, },
			{ 0x65, 0x32, 0x00, 0x04, 0x4A, 0x48, 0x40, },
			{ 0x65, 0x31, 0xF8, 0x04, 0x4A, 0x48, 0x40, },
			{ 0x65, 0x31, 0xF0, 0x04, 0x4A, 0x48, 0x40, },
			{ 0x65, 0x31, 0xE8, 0x04, 0x4A, 0x48, 0x40, },
			{ 0x65, 0x31, 0xE0, 0x04, 0x4A, 0x48, 0x40, } };

	/**
	 * Seventy entries, indexed by the DVB-mode code that setFrequency derives (7 to 69); each
	 * value is a row of SDRAM_Clock_Table.
	 */
	private static final int[] Channel_RegisterSet_Map = { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x06, 0x03, 0x00, 0x05, 0x06, 0x01, 0x00, 0x10, 0x0E, 0x0E, 0x0D, 0x0D, 0x01, 0x00,
			0x13, 0x12, 0x09, 0x12, 0x0F, 0x0E, 0x10, 0x0D, 0x14, 0x0C, 0x01, 0x00, 0x12, 0x11, 0x10,
			0x0F, 0x0E, 0x0E, 0x0E, 0x0D, 0x14, 0x06, 0x13, 0x01, 0x10, 0x0F, 0x0F, 0x0E, 0x14, 0x07,
			0x14, 0x0C, 0x12, 0x0B, 0x10, 0x00, 0x01, 0x01, 0x14, 0x14, 0x14, 0x11, 0x13, 0x11, 0x13,
			0x10, 0x12, 0x0F, 0x0F };

	/**
	 * Sixty-three entries for the CATV codes below 469000, where setFrequency caps the code at 62.
	 */
	private static final int[] CATV_VBandChannel_RegisterSet_Map = { 0x07, 0x02, 0x07, 0x03, 0x0D,
			0x08, 0x05, 0x14, 0x11, 0x13, 0x10, 0x13, 0x0F, 0x11, 0x0A, 0x03, 0x07, 0x05, 0x02, 0x00,
			0x13, 0x12, 0x0F, 0x0C, 0x0B, 0x09, 0x08, 0x02, 0x00, 0x01, 0x00, 0x13, 0x12, 0x10, 0x0F,
			0x0D, 0x0C, 0x14, 0x11, 0x0B, 0x12, 0x00, 0x05, 0x0E, 0x03, 0x13, 0x0C, 0x04, 0x0B, 0x00,
			0x03, 0x05, 0x08, 0x14, 0x0E, 0x0F, 0x0E, 0x00, 0x10, 0x0D, 0x14, 0x12, 0x14 };

	/**
	 * Fifty entries for the CATV codes from 469000 upward, where setFrequency caps the code at 49.
	 */
	private static final int[] CATV_UBandChannel_RegisterSet_Map = { 0x10, 0x0E, 0x0E, 0x0D, 0x0D,
			0x01, 0x00, 0x13, 0x12, 0x09, 0x12, 0x0F, 0x0E, 0x10, 0x0D, 0x14, 0x0C, 0x01, 0x00, 0x12,
			0x11, 0x10, 0x0F, 0x0E, 0x0E, 0x0E, 0x0D, 0x14, 0x06, 0x13, 0x01, 0x10, 0x0F, 0x0F, 0x0E,
			0x14, 0x07, 0x14, 0x0C, 0x12, 0x0B, 0x10, 0x00, 0x01, 0x01, 0x14, 0x14, 0x14, 0x11, 0x13 };

	/**
	 * Number of demodulator chips, taken from the first argument of initializeDevice; per-chip
	 * loops run from 0 to chipNumber - 1, and the two-entry arrays in this class only fit one or
	 * two.
	 */
	private int chipNumber = 0;
	/**
	 * Last frequency setFrequency completed per chip; it changes only after every step of a tune
	 * succeeds and is what getChannelModulation and its layer variants report.
	 */
	private int[] frequency = { 642000, 642000 };
	/**
	 * Per-chip bandwidth stored by acquireChannel after selectBandwidth accepts it, and handed to
	 * the tuner by setFrequency.
	 */
	private int[] bandwidth = { 0, 0 };
	/**
	 * Set at the end of a successful initializeDevice; setArchitecture masks the DCA output and
	 * clears 0x0000 only once this is true.
	 */
	private boolean initialized = false;
	/**
	 * True once firmware answers with a nonzero version; it decides whether initializeDevice loads
	 * firmware and whether it writes the crystal, ADC and FCW words.
	 */
	private boolean booted = false;
	/**
	 * Raised by getInterrupts or getDatagram when the chip flags data and lowered after getData or
	 * getDatagram receives a burst; getDatagram refuses to read while it is false.
	 */
	private boolean dataReady = false;
	/**
	 * Set only by setBurstSize; getDataLength and getDatagram switch on it, so calling them before
	 * setBurstSize throws NullPointerException.
	 */
	private BurstSize burstSize;
	private Architecture architecture;
	/**
	 * Remembered by setStreamType so controlPowerSaving can apply the same stream type again.
	 */
	private StreamType streamType;
	/**
	 * Entry 0 chooses the serial (above 0) or parallel branch for the master chip in
	 * setArchitecture and setStreamType.
	 */
	private int[] hostInterface = { 0 };

	/**
	 * crystalFrequency and adcFrequency come from Standard_clockTable; fcw holds the last word
	 * from computeFcw and is the base that programFcw adds its offset to.
	 */
	private long crystalFrequency, adcFrequency, fcw;

	/**
	 * Firmware and script tables assigned in initializeDevice; while firmwareCodes is null no
	 * firmware is loaded, and while scripts is null loadScript is skipped.
	 */
	private int[] firmwareCodes, firmwarePartitions, scriptSets;

	private Segment[] firmwareSegments;

	private ValueSet[] scripts;

	/**
	 * Per-chip signal state filled by getStatistic and isLocked; getStatistic hands the caller
	 * these same objects, not copies.
	 */
	private Statistic[] statistic = { new Statistic(true, true, 0, 0), new Statistic(true, true, 0, 0) };

	/**
	 * Returns value with the space-bit field at position zeroed. Example: value 0xFF, position 2,
	 * space 3 gives mask 0x1C and result 0xE3.
	 */
	private static int REG_CLEAR(final int value, final int position, final int space) {
		final int mask = REG_MASK(position, space);
		return (value & ~mask);
	}

	/**
	 * Places value at position over mem with that field cleared. value is not masked, so it must
	 * fit in space bits or it spills into neighbouring bits. Example: value 1, mem 0xE3, position
	 * 2, space 3 gives 0x04 | 0xE3 = 0xE7.
	 */
	private static int REG_CREATE(final int value, final int mem, final int position, final int space) {
		return (value << position) | REG_CLEAR(mem, position, space);
	}

	/**
	 * Extracts the space-bit field at position. Example: 0xF5 with position 4, space 2 keeps 0x30
	 * and shifts it down to 3.
	 */
	private static int REG_GET(final int value, final int position, final int space) {
		final int mask = REG_MASK(position, space);
		return (value & mask) >> position;
	}

	/**
	 * Builds a run of space ones shifted to position; position 4, space 2 gives 0x30.
	 */
	private static int REG_MASK(final int position, final int space) {
		return Standard_bitMask[space - 1] << position;
	}

	/**
	 * Reads up to maxLength[0] of the bytes the chip reports waiting in 0x01CB, fetching them with
	 * command 4 in pieces of at most 32 into buffer from index 0. maxLength[0] is cut to the
	 * planned count before any transfer, so the caller sees that count even if a later piece
	 * fails. Example: 70 waiting and 100 allowed gives pieces of 32, 32 and 6; 0 waiting skips the
	 * loop and returns the read status with maxLength[0] set to 0.
	 */
	private long _getUARTData(final int chip, final int[] maxLength, final int[] buffer) {
		final int[] length = new int[1];
		final int[] size = new int[1];
		final int[] data = new int[32];

		long res = readRegisters(chip, 0x08, 0x01CB, 1, size);
		if (res > 0)
			return (res);

		int number, position = 0;
		if (size[0] >= maxLength[0])
			number = maxLength[0];
		else
			number = size[0];
		maxLength[0] = number; // Store actual available length of bytes to
								// return.

		while (number != 0) {
			if (number > 32) {
				length[0] = 32; // Request 32 bytes Uart data.

				res = sendCommand(4, chip, 0x08, 1, length, 32, data);
				if (res > 0)
					return (res);

				for (int i = 0; i < 32; ++i)
					buffer[i + position] = data[i]; // Copy 32 bytes Uart data
													// to buffer.

				position += 32; // Next 32 bytes Uart data copy to buffer
								// starting from this position.
				number -= 32; // Decrease total number of actual available bytes
								// to copy.
			}

			else {
				length[0] = number; // Request number of actual bytes available
									// Uart data.

				res = sendCommand(4, chip, 0x08, 1, length, number, data);
				if (res > 0)
					return (res);

				for (int i = 0; i < number; ++i)
					buffer[i + position] = data[i]; // Copy number of actual
													// bytes available Uart data
													// to buffer.

				break; // All requested bytes have been received.
			}
		}

		return (res);
	}

	/**
	 * Sets bit 0 of 0xF993 (the bit controlPidFilter writes), sends the PID low byte then high
	 * byte to 0xF996 and 0xF997, sets bit 0 of 0xF994, and finally writes index to 0xF995. The
	 * steps stop at the first error, so a failure can leave the new PID written without its index.
	 */
	public static long addPidToFilter(final int chip, final int index, final Pid pid) {
		final int value[] = new int[2];
		final int mask[] = new int[1];

		long res = writeRegisterBits(chip, 0x08, 0xF993, 0, 1, 1);
		if (res > 0)
			return (res);

		value[0] = pid.value;
		value[1] = pid.value >> 8;
		res = writeRegisters(chip, 0x08, 0xF996, 2, value);
		if (res > 0)
			return (res);

		res = writeRegisterBits(chip, 0x08, 0xF994, 0, 1, 1);
		if (res > 0)
			return (res);

		mask[0] = index;
		return (writeRegisters(chip, 0x08, 0xF995, 0x01, mask));
	}

	/**
	 * Converts the ADC clock in Hz to MHz with 19 fraction bits through divider. Example: 20250000
	 * gives 20 << 19 plus 0.25 * 2^19, that is 10616832 (0xA20000), whose three low bytes
	 * initializeDevice writes.
	 */
	private long computeAdc(final long clock, final long[] adc) {
		adc[0] = divider(clock, 1000000, 19);
		return (0);
	}

	/**
	 * Same conversion for the crystal; initializeDevice passes crystalFrequency times 1000, so
	 * 12000 becomes 12000000 and then 12 << 19 = 6291456 (0x600000).
	 */
	private long computeCrystal(final long clock, final long[] crystal) {
		crystal[0] = divider(clock, 1000000, 19);
		return (0);
	}

	/**
	 * Derives the 23-bit frequency control word: take the magnitude of the IF (negated first when
	 * inversion is set), fold it below half the ADC clock, scale by 2^23 / adcFrequency, apply the
	 * sign, halve when chip 0 reports 1 in 0x0045, and keep 23 bits as two's complement. Example:
	 * ADC 20480000, IF 4000000, no inversion gives 1638400, negated to -1638400 and masked to
	 * 6750208; with the flag set it is -819200, masked to 7569408.
	 */
	private long computeFcw(final long adcFrequency, final long ifFrequency, final boolean inversion, final long[] fcw) {
		final long mod = adcFrequency / 2;
		long clock, value = ifFrequency, temp;
		int[] u8Data = new int[1];

		long sign = 1;

		if (inversion)
			value *= -1;

		// Find out sign value of FCW
		if (value >= 0)
			sign = 1;
		else {
			sign = -1;
			value *= -1;
		}

		// O/P frequency must be less than half of ADC frequency
		while (value > mod)
			value -= adcFrequency;

		// After the folding loop, which can push value below zero (handled next), the sign is
		// inverted, so a positive IF without inversion ends as a negative word.
		sign *= -1;

		if (value < 0) {
			sign *= -1;
			value *= -1;
		}

		// Calculate FCW
		clock = value;
		temp = divider(clock, adcFrequency, 23);

		if (sign == -1)
			temp *= -1;

		// The 0x0045 flag is read from chip 0 whichever chip the word is for; a value of exactly 1
		// halves the word.
		long res = readRegisters(0, 0x08, 0x0045, 1, u8Data);
		if (res > 0)
			return (res);
		if (u8Data[0] == 1)
			temp /= 2;

		// Masking keeps the 23-bit two's complement form of a negative word; -1 becomes 0x7FFFFF.
		temp &= 0x7FFFFF;

		fcw[0] = temp;
		return (res);
	}

	/**
	 * Writes on into bit 0 of 0xF993, the bit addPidToFilter sets to 1 before loading a PID; on
	 * should be 0 or 1 because REG_CREATE does not mask it.
	 */
	public static long controlPidFilter(final int chip, final int on) {
		return (writeRegisterBits(chip, 0x08, 0xF993, 0, 1, on));
	}

	/**
	 * Returns a / b as a fixed-point number with n fraction bits: the integer part comes from
	 * ordinary division and the fraction from a shift-and-subtract loop on the remainder. Example:
	 * a 20250000, b 1000000, n 19 gives integer 20, remainder 250000 and a fraction of 131072, for
	 * 10616832. b must not be zero when a exceeds it, or the division throws ArithmeticException.
	 */
	private static long divider(long a, long b, final long n) {
		long q = 0, r;
		long temp = 0;

		if (a > b) {
			temp = a / b;
			a -= (b * temp);
		}

		for (int i = 0; i < n; ++i) {
			if (a >= b) {
				q += 1;
				a -= b;
			}
			a <<= 1;
			q <<= 1;
		}

		r = (temp << (int) n) + q;
		return (r);
	}

	/**
	 * Fills the caller's audit[0] from layer B registers: a 3-bit constellation from 0xF907, a
	 * 3-bit code rate from 0xF908 stored as both high and low rate, and 2-bit interval and
	 * transmission mode from 0xF901 and 0xF900, which every layer shares. Bandwidth is reported as
	 * 0 and frequency is the one the last successful setFrequency stored for chip.
	 */
	private long getChannelModulation_LayerB(final int chip, final ChannelModulation[] audit) {
		final int[] data = new int[1];

		long res = readRegisterBits(chip, 0x08, 0xF907, 0, 3, data);
		if (res > 0)
			return (res);
		audit[0].constellation = data[0];

		res = readRegisterBits(chip, 0x08, 0xF908, 0, 3, data);
		if (res > 0)
			return (res);
		audit[0].highCodeRate = (data[0]);
		audit[0].lowCodeRate = (data[0]);

		res = readRegisterBits(chip, 0x08, 0xF901, 0, 2, data);
		if (res > 0)
			return (res);
		audit[0].interval = (data[0]);

		res = readRegisterBits(chip, 0x08, 0xF900, 0, 2, data);
		if (res > 0)
			return (res);
		audit[0].transmissionMode = (data[0]);

		res = readRegisterBits(chip, 0x08, 0xCFFF, 0, 2, data);
		if (res > 0)
			return (res);
		audit[0].bandwidth = 0;

		audit[0].frequency = frequency[chip];

		return (res);
	}

	/**
	 * Same as getChannelModulation_LayerB but takes constellation and code rate from 0xF90B and
	 * 0xF90C; interval and transmission mode still come from the shared 0xF901 and 0xF900.
	 */
	private long getChannelModulation_LayerC(final int chip, final ChannelModulation[] audit) {
		final int[] data = new int[1];

		long res = readRegisterBits(chip, 0x08, 0xF90B, 0, 3, data);
		if (res > 0)
			return (res);
		audit[0].constellation = (data[0]);

		res = readRegisterBits(chip, 0x08, 0xF90C, 0, 3, data);
		if (res > 0)
			return (res);
		audit[0].highCodeRate = (data[0]);
		audit[0].lowCodeRate = (data[0]);

		res = readRegisterBits(chip, 0x08, 0xF901, 0, 2, data);
		if (res > 0)
			return (res);
		audit[0].interval = (data[0]);

		res = readRegisterBits(chip, 0x08, 0xF900, 0, 2, data);
		if (res > 0)
			return (res);
		audit[0].transmissionMode = (data[0]);

		res = readRegisterBits(chip, 0x08, 0xCFFF, 0, 2, data);
		if (res > 0)
			return (res);
		audit[0].bandwidth = (0);

		audit[0].frequency = (frequency[chip]);

		return (res);
	}

	/**
	 * Reads seven bytes from 0x0032, each field little-endian: bytes 0-1 go to period, bytes 2-4
	 * to bits, and the 16-bit count in bytes 5-6 times 204 * 8 to error. Example: bytes 5-6 of
	 * 0x10, 0x00 give error 16 * 1632 = 26112. When that count is zero the outputs become bits 1,
	 * error 2 and period 1000. getChannelStatistic stores bits as postVitErrorCount and error as
	 * postVitBitCount.
	 */
	private long getPostVitBer(final int chip, final long[] bits, final long[] error, final long[] period) {
		final int[] data = new int[7];
		bits[0] = 0;
		error[0] = 0;

		long res = readRegisters(chip, 0x08, 0x0032, 7, data);
		if (res > 0)
			return (res);

		final long statistic1 = (data[1] << 8) + data[0], statistic2 = (data[4] << 16) + (data[3] << 8) + data[2], statistic3 = (data[6] << 8)
				+ data[5];

		if (statistic3 == 0) {
			bits[0] = 1;
			error[0] = 2;
			period[0] = 1000; // Abort count must be non-zero.
			return (res);
		}

		period[0] = statistic1; // Abort count is returned as period.

		if (statistic3 == 0) {
			bits[0] = 1;
			error[0] = 2;
		}

		else {
			bits[0] = statistic2;
			error[0] = statistic3 * 204 * 8;
		}

		return (res);
	}

	/**
	 * Same layout and zero-count values as getPostVitBer, read from 0x00F3 for layer B.
	 */
	private long getPostVitBer_LayerB(final int chip, final long[] bits, final long[] error, final long[] period) {
		final int[] data = new int[7];
		bits[0] = 0;
		error[0] = 0;

		long res = readRegisters(chip, 0x08, 0x00F3, 7, data);
		if (res > 0)
			return (res);

		final long statistic1 = (data[1] << 8) + data[0];
		final long statistic2 = (data[4] << 16) + (data[3] << 8) + data[2];
		final long statistic3 = (data[6] << 8) + data[5];

		if (statistic3 == 0) {
			bits[0] = 1;
			error[0] = 2;
			period[0] = 1000; // Abort count must be non-zero.
			return (res);
		}

		period[0] = statistic1; // Abort count is returned as period.

		if (statistic3 == 0) {
			bits[0] = 1;
			error[0] = 2;
		}

		else {
			bits[0] = statistic2;
			error[0] = statistic3 * 204 * 8;
		}

		return (res);
	}

	/**
	 * Same layout and zero-count values as getPostVitBer, read from 0x00FC for layer C.
	 */
	private long getPostVitBer_LayerC(final int chip, final long[] bits, final long[] error, final long[] period) {
		final int[] data = new int[7];
		bits[0] = 0;
		error[0] = 0;

		long res = readRegisters(chip, 0x08, 0x00FC, 7, data);
		if (res > 0)
			return (res);

		final long statistic1 = (data[1] << 8) + data[0], statistic2 = (data[4] << 16) + (data[3] << 8) + data[2], statistic3 = (data[6] << 8)
				+ data[5];

		if (statistic3 == 0) {
			bits[0] = 1;
			error[0] = 2;
			period[0] = 1000; // Abort count must be non-zero.
			return (res);
		}

		period[0] = statistic1; // Abort count is returned as period.

		if (statistic3 == 0) {
			bits[0] = 1;
			error[0] = 2;
		}

		else {
			bits[0] = statistic2;
			error[0] = statistic3 * 204 * 8;
		}

		return (res);
	}

	/**
	 * Returns the mode byte at 0x0039, which every layer shares, and a 16-bit range with 0x00F9 as
	 * high byte and 0x00F8 as low byte.
	 */
	private long getViterbiRange_LayerB(final int chip, final int[] mode, final int[] range) {
		final int[] data = new int[1];
		final int[] value = new int[1];
		final int[] msb = new int[1];

		long res = readRegisters(chip, 0x08, 0x0039, 1, mode);
		if (res > 0)
			return (res);

		res = readRegisters(chip, 0x08, 0x00F8, 1, value);
		if (res > 0)
			return (res);

		res = readRegisters(chip, 0x08, 0x00F9, 1, msb);
		if (res > 0)
			return (res);

		data[0] = (msb[0] << 8) + value[0];
		range[0] = data[0];

		return (res);
	}

	/**
	 * Same as the layer B read but with the range bytes at 0x0102 (high) and 0x0101 (low).
	 * Example: 0x03 and 0xE8 give 1000.
	 */
	private long getViterbiRange_LayerC(final int chip, final int[] mode, final int[] range) {
		final int[] data = new int[1];
		final int[] value = new int[1];
		final int[] msb = new int[1];

		long res = readRegisters(chip, 0x08, 0x0039, 1, mode);
		if (res > 0)
			return (res);

		res = readRegisters(chip, 0x08, 0x0101, 1, value);
		if (res > 0)
			return (res);

		res = readRegisters(chip, 0x08, 0x0102, 1, msb);
		if (res > 0)
			return (res);

		data[0] = (msb[0] << 8) + value[0];
		range[0] = (data[0]);

		return (res);
	}

	/**
	 * Acts only with more than one chip in DCA architecture: clears bit 0 of 0xCFFF on each chip
	 * in turn, then waits through User.delay(5). Otherwise it writes nothing and returns 0.
	 */
	private long maskDcaOutput() {
		boolean dca = false;

		long res = 0;

		if (chipNumber > 1 && architecture == Architecture.Architecture_DCA)
			dca = true;

		if (dca) {
			for (int i = 0; i < chipNumber; ++i) {
				res = writeRegisterBits(i, 0x08, 0xCFFF, 0, 1, 0);
				if (res > 0)
					return (res);
			}

			User.delay(5);
		}

		return (res);
	}

	/**
	 * Reads one byte and, unless space is 8, reduces it in place to the space-bit field at
	 * position. Block 0 addresses up to 0x00FF pass 1 as cmd's fourth argument and all others 2,
	 * the same rule the other three helpers use. Example: position 0, space 3 turns 0x2D into
	 * 0x05.
	 */
	public static long readRegisterBits(final int chip, final int block, final int register, final int position, final int space, final int[] data) {
		int speed;

		if (block == 0 && register <= 0x00FF)
			speed = 1;

		else
			speed = 2;

		long res = cmd.readRegisters(chip, block, register, speed, 1, data);
		if (res > 0)
			return (res);

		if (space != 8)
			data[0] = REG_GET(data[0], position, space);

		return (res);
	}

	/**
	 * Passes length and data straight to cmd after choosing 1 or 2 as its fourth argument by the
	 * block 0, up-to-0x00FF rule.
	 */
	public static long readRegisters(final int chip, final int block, final int address, final int length, final int[] data) {
		int speed;

		if (block == 0 && address <= 0x00FF)
			speed = 1;

		else
			speed = 2;

		return (cmd.readRegisters(chip, block, address, speed, length, data));
	}

	/**
	 * Sets bit 0 of 0xF992 through a read-modify-write on chip.
	 */
	public static long resetPidFilter(final int chip) {
		return (writeRegisterBits(chip, 0x08, 0xF992, 0, 1, 1));
	}

	/**
	 * Programs one chip for a channel bandwidth of 5000, 6000, 7000 or 8000 and the current ADC
	 * clock. Any other bandwidth returns 29 before any write; an ADC clock other than 20250000 or
	 * 20480000 returns 55, but only after the bandwidth code and the 24 table bytes have been
	 * written.
	 */
	private long selectBandwidth(final int chip, final int bandwidth, final long adc) {
		final int[] data = new int[36];

		final int[] rf_Bw5p20P25MHz = { 0x5e, 0x45, 0x5b, 0x7f, 0x56, 0x6A, 0x4d, 0xc5,

		0x2c, 0xf9, 0x2b, 0xa7, 0x29, 0x3a, 0x25, 0x1b,

		0x17, 0x01, 0x16, 0x53, 0x15, 0x16, 0x12, 0xFA, };

		final int[] rf_Bw5p120MHz = { 0x5f, 0x57, 0x5c, 0x89, 0x57, 0x65, 0x4e, 0xa8,

		0x2d, 0x7c, 0x2c, 0x26, 0x29, 0xb2, 0x25, 0x86,

		0x17, 0x44, 0x16, 0x94, 0x15, 0x53, 0x13, 0x31, };

		int[] rf_Bw5p = null;

		// The chosen 24-byte table goes to 0x011B; 20250000 selects the first table and every
		// other clock the second.
		if (adc == 20250000)
			rf_Bw5p = rf_Bw5p20P25MHz;
		else
			rf_Bw5p = rf_Bw5p120MHz;

		long selector;
		// Two-bit bandwidth code: 6000 is 0, 7000 is 1, 8000 is 2 and 5000 is 3.
		if (bandwidth == 5000)
			selector = 0x03;
		else if (bandwidth == 6000)
			selector = 0x00;
		else if (bandwidth == 7000)
			selector = 0x01;
		else if (bandwidth == 8000)
			selector = 0x02;
		else
			return (29);

		final long res = writeRegisterBits(chip, 0x08, 0xCFFF, 0, 2, (int) selector);
		if (res > 0)
			return (res);

		long result = writeRegisters(chip, 0x08, 0x011B, 24, rf_Bw5p);
		if (result > 0)
			return (result);

		long clock60_MHz_V;
		long clock60_MHz_D_X;
		long clock60_MHz_D_Y;
		long clock60_MHz_P_X;
		long clock60_MHz_P_Y;
		long clock60_MHz_PI;
		long clock60_MHz_NI;
		long clock60_MHz_NFRA;

		long preprocMode;

		long SamplingRate;

		// Each supported clock has its own fixed constants; nothing is computed from adc beyond
		// this choice.
		if (adc == 20250000) {
			// Frequency Plan For Sampling Rate @ - 20.25 MHz

			clock60_MHz_V = 53865943;
			clock60_MHz_D_X = 13464842;
			clock60_MHz_D_Y = 26932971;
			clock60_MHz_P_X = 13466486;
			clock60_MHz_P_Y = 13468130;

			clock60_MHz_PI = 26932971;
			clock60_MHz_NI = 13466486;
			clock60_MHz_NFRA = 6733243;

			SamplingRate = 0x27E;

			preprocMode = 0x19B;
		}

		else if (adc == 20480000) {
			// Frequency Plan For Sampling Rate @ - 20.48 MHz

			clock60_MHz_V = 53261003;
			clock60_MHz_D_X = 13313626;
			clock60_MHz_D_Y = 26630502;
			clock60_MHz_P_X = 13315251;
			clock60_MHz_P_Y = 13316876;

			clock60_MHz_PI = 26630502;
			clock60_MHz_NI = 13315251;
			clock60_MHz_NFRA = 6657625;

			SamplingRate = 0x285;

			preprocMode = 0x196;
		}

		else
			return (55);

		final int[] u8Data = new int[1];
		result = readRegisters(0, 0x08, 0x0045, 1, u8Data);
		if (result > 0)
			return (result);

		// When chip 0 reads 1 in 0x0045, the flag setMultiplier writes, every constant is halved
		// with integer division, as computeFcw halves its word.
		if (u8Data[0] == 1) {
			clock60_MHz_V /= 2;
			clock60_MHz_D_X /= 2;
			clock60_MHz_D_Y /= 2;
			clock60_MHz_P_X /= 2;
			clock60_MHz_P_Y /= 2;
			clock60_MHz_PI /= 2;
			clock60_MHz_NI /= 2;
			clock60_MHz_NFRA /= 2;
		}

		// The eight constants go out high byte first, four bytes each, with the top byte cut to
		// its low one or two bits. Example: 53865943 is 0x0335EDD7 and is sent as 0x03, 0x35,
		// 0xED, 0xD7.
		data[0] = (int) ((clock60_MHz_V & 0x3000000) >> 24);
		data[1] = (int) ((clock60_MHz_V & 0xFF0000) >> 16);
		data[2] = (int) ((clock60_MHz_V & 0xFF00) >> 8);
		data[3] = (int) (clock60_MHz_V & 0xFF);

		data[4] = (int) ((clock60_MHz_D_Y & 0x1000000) >> 24);
		data[5] = (int) ((clock60_MHz_D_Y & 0xFF0000) >> 16);
		data[6] = (int) ((clock60_MHz_D_Y & 0xFF00) >> 8);
		data[7] = (int) (clock60_MHz_D_Y & 0xFF);

		data[8] = (int) ((clock60_MHz_P_Y & 0x3000000) >> 24);
		data[9] = (int) ((clock60_MHz_P_Y & 0xFFC000) >> 16);
		data[10] = (int) ((clock60_MHz_P_Y & 0xFF00) >> 8);
		data[11] = (int) (clock60_MHz_P_Y & 0xFF);

		data[12] = (int) ((clock60_MHz_P_X & 0x3000000) >> 24);
		data[13] = (int) ((clock60_MHz_P_X & 0xFFC000) >> 16);
		data[14] = (int) ((clock60_MHz_P_X & 0xFF00) >> 8);
		data[15] = (int) (clock60_MHz_P_X & 0xFF);

		data[16] = (int) ((clock60_MHz_D_X & 0x3000000) >> 24);
		data[17] = (int) ((clock60_MHz_D_X & 0xFFC000) >> 16);
		data[18] = (int) ((clock60_MHz_D_X & 0xFF00) >> 8);
		data[19] = (int) (clock60_MHz_D_X & 0xFF);

		data[20] = (int) ((clock60_MHz_NFRA & 0x1000000) >> 24);
		data[21] = (int) ((clock60_MHz_NFRA & 0xFF0000) >> 16);
		data[22] = (int) ((clock60_MHz_NFRA & 0xFF00) >> 8);
		data[23] = (int) (clock60_MHz_NFRA & 0xFF);

		data[24] = (int) ((clock60_MHz_PI & 0x3000000) >> 24);
		data[25] = (int) ((clock60_MHz_PI & 0xFF0000) >> 16);
		data[26] = (int) ((clock60_MHz_PI & 0xFF00) >> 8);
		data[27] = (int) (clock60_MHz_PI & 0xFF);

		data[28] = (int) ((clock60_MHz_NI & 0x1000000) >> 24);
		data[29] = (int) ((clock60_MHz_NI & 0xFF0000) >> 16);
		data[30] = (int) ((clock60_MHz_NI & 0xFF00) >> 8);
		data[31] = (int) (clock60_MHz_NI & 0xFF);

		// Unlike the constants, the two 16-bit words are sent low byte first; 0x27E goes out as
		// 0x7E, 0x02.
		data[32] = (int) (SamplingRate & 0xFF);
		data[33] = (int) ((SamplingRate & 0xFF00) >> 8);

		data[34] = (int) (preprocMode & 0xFF);
		data[35] = (int) ((preprocMode & 0xFF00) >> 8);

		// All 36 (0x24) bytes go in one write starting at 0x0001, so the array order above is the
		// register order.
		return (writeRegisters(chip, 0x08, 0x0001, 0x24, data));
	}

	/**
	 * Passes every argument to cmd.sendCommand unchanged; callers with no payload or no reply pass
	 * 0 and null.
	 */
	private long sendCommand(final int command, final int chip, final int block, final int inLength, final int[] inData, final int outLength,
			final int[] outData) {
		return (cmd.sendCommand(command, chip, block, inLength, inData, outLength, outData));
	}

	/**
	 * Tunes one chip: clears 0x0040, 0x0047 and bit 0 of 0xF999, writes the band index, programs
	 * seven clock registers chosen from the frequency when the chip asks for it, hands the
	 * frequency to the tuner, and clears 0x0000. frequency[chip] is updated only when every step
	 * succeeds.
	 */
	private long setFrequency(final int chip, final int freq) {
		final int[] data = new int[1], data1 = new int[1];
		int vcaCode = 0;

		final int rf_val[] = { 0x00 };
		long res = writeRegisters(chip, 0x08, 0x0040, 1, rf_val);
		if (res > 0)
			return (res);

		rf_val[0] = 0x00;
		res = writeRegisters(chip, 0x08, 0x0047, 1, rf_val);
		if (res > 0)
			return (res);

		res = writeRegisterBits(chip, 0x08, 0xF999, 0, 1, 0);
		if (res > 0)
			return (res);

		// Stays 0xFF when freq lies outside all three bands, and that value is written as it is.
		int bandIdx = 0xFF;

		for (int i = 0; i < Standard_MAX_BAND; ++i) {
			if (freq >= Standard_bandTable[i].minimum && freq <= Standard_bandTable[i].maximum) {
				bandIdx = i;
				break;
			}
		}

		rf_val[0] = bandIdx;
		res = writeRegisters(chip, 0x08, 0x004B, 1, rf_val);
		if (res > 0)
			return (res);

		res = readRegisters(chip, 0x08, 0x01C6, 1, data);
		if (res > 0)
			return (res);

		// The seven clock registers are programmed only when 0x01C6 reads 1; 0x01DC then selects
		// the CATV table (1) or the DVB table (any other value).
		if (data[0] == 1) {
			res = readRegisters(chip, 0x08, 0x01DC, 1, data1);
			if (res > 0)
				return (res);

			if (data1[0] == 1) /* CATV mode */
			{
				// Rough code: below 469000 channels start at 93143 and are 6000 apart (capped at
				// 62); from 469000 they start at 473143; 767143 and above map straight to 49.
				if (freq < 469000) {
					if (freq > 93143)
						vcaCode = (int) ((freq - 93143) / 6000);
					else
						vcaCode = 0;

					if (vcaCode > 62)
						vcaCode = 62;
				}

				else if (freq < 767143) {
					if (freq < 473143)
						vcaCode = 0;
					else
						vcaCode = (int) ((freq - 473143) / 6000);
				}

				else
					vcaCode = 49;

				// Rounds to the nearer channel start, with a tie going to the lower code. Example:
				// 100000 gives (100000 - 93143) / 6000 = 1; it is 857 above code 1's start and
				// 5143 below code 2's, so it stays 1, and V-band entry 1 (0x02) selects clock row
				// 2.
				if (vcaCode < 62) {
					if (freq > 93143) {
						if (freq < 469000) {

							// From 465143 up to 469000 the V-band code is pinned at 62.
							if (freq < 465143) {
								vcaCode++;

								if (((freq - ((vcaCode - 1) * 6000 + 93143))) <= (vcaCode * 6000 + 93143 - freq))
									vcaCode--;

								if (vcaCode > 62)
									vcaCode = 62;
							}

							else
								vcaCode = 62;
						}

						else {
							// U-band example: 500000 gives 4; it is 2857 above code 4's start and
							// 3143 below code 5's, so code 4 stays and U-band entry 4 (0x0D)
							// selects row 13.
							if (freq > 473143) {
								vcaCode++;

								if (((freq - ((vcaCode - 1) * 6000 + 473143))) <= (vcaCode * 6000 + 473143 - freq))
									vcaCode--;

								if (vcaCode > 49)
									vcaCode = 49;
							}

							else
								vcaCode = 0;
						}
					}
				}

				if (freq < 469000)
					vcaCode = CATV_VBandChannel_RegisterSet_Map[vcaCode];

				else
					vcaCode = CATV_UBandChannel_RegisterSet_Map[vcaCode];
			}

			else /* DVB mode */
			{
				// DVB codes are 7 up to 177143 and rise by one per 6000 to at most 13 below
				// 400000; from 400000 they are 14 up to 473143 and rise by one per 6000 after it;
				// 803147 and above is 69.
				if (freq < 400000) {
					vcaCode = 7;

					if (freq > 177143)
						vcaCode = (int) (vcaCode + ((freq - 177143) / 6000));

					if (vcaCode > 13)
						vcaCode = 13;
				}

				else if (freq < 803147) {
					if (freq < 473143)
						vcaCode = 14;
					else
						vcaCode = (int) (14 + ((freq - 473143) / 6000));
				}

				else
					vcaCode = 69;

				// Here rounding only moves up, and only when the frequency is strictly nearer the
				// next channel start. Example: 482000 gives 15; it is 2857 above code 15's start
				// and 3143 below code 16's, so it stays 15, and map entry 15 (0x0E) selects row
				// 14.
				if (vcaCode < 69) {
					if (freq > 177143) {
						if (freq < 400000) {

							// From 213143 up to 400000 the lower-range code is pinned at 13.
							if (freq < 213143) {
								if (((freq - ((vcaCode - 7) * 6000 + 177143))) > ((vcaCode - 7 + 1) * 6000 + 177143 - freq))
									vcaCode++;

								if (vcaCode > 13)
									vcaCode = 13;
							}

							else
								vcaCode = 13;
						}

						else {
							if (freq > 473143) {
								if (((freq - ((vcaCode - 14) * 6000 + 473143))) > ((vcaCode - 14 + 1) * 6000 + 473143 - freq))
									vcaCode++;
							}
						}
					}
				}

				// The code is only a map index; the map value picks the SDRAM_Clock_Table row
				// written below.
				vcaCode = Channel_RegisterSet_Map[vcaCode];
			}

			/* programming IF sdram registers */
			rf_val[0] = SDRAM_Clock_Table[vcaCode][0];
			long res3 = writeRegisters(chip, 0x08, 0xFB25, 1, rf_val);
			if (res3 > 0)
				return (res3);
			rf_val[0] = SDRAM_Clock_Table[vcaCode][1];
			res3 = writeRegisters(chip, 0x08, 0xFBB5, 1, rf_val);
			if (res3 > 0)
				return (res3);
			rf_val[0] = SDRAM_Clock_Table[vcaCode][2];
			res3 = writeRegisters(chip, 0x08, 0xFBB6, 1, rf_val);
			if (res3 > 0)
				return (res3);
			rf_val[0] = SDRAM_Clock_Table[vcaCode][3];
			res3 = writeRegisters(chip, 0x08, 0xFBB7, 1, rf_val);
			if (res3 > 0)
				return (res3);
			rf_val[0] = SDRAM_Clock_Table[vcaCode][4];
			res3 = writeRegisters(chip, 0x08, 0xFBB8, 1, rf_val);
			if (res3 > 0)
				return (res3);
			rf_val[0] = SDRAM_Clock_Table[vcaCode][5];
			res3 = writeRegisters(chip, 0x08, 0xFBB9, 1, rf_val);
			if (res3 > 0)
				return (res3);
			rf_val[0] = SDRAM_Clock_Table[vcaCode][6];
			res3 = writeRegisters(chip, 0x08, 0xFBBA, 1, rf_val);
			if (res3 > 0)
				return (res3);
		}

		/* program frequency to RF tuner */
		if ((chipNumber > 1 && chip == 0)) {
			// With two or more chips, chip 0 is tuned 100 above and chip 1 100 below the requested
			// frequency; otherwise the tuner gets it unchanged, together with the bandwidth
			// acquireChannel stored for chip.
			final long res4 = tuner.SAMBA_set(chip, bandwidth[chip], (int) (freq + 100));
			if (res4 > 0)
				return (res4);
		}

		else if (chipNumber > 1 && chip == 1) {
			final long res4 = tuner.SAMBA_set(chip, bandwidth[chip], (int) (freq - 100));
			if (res4 > 0)
				return (res4);
		}

		else {
			final long res4 = tuner.SAMBA_set(chip, bandwidth[chip], (int) freq);
			if (res4 > 0)
				return (res4);
		}

		rf_val[0] = 0x00;
		// 0x0000 is cleared only after the tuner accepted the frequency; isLocked and
		// setArchitecture clear the same register.
		res = writeRegisters(chip, 0x08, 0x0000, 1, rf_val);
		if (res > 0)
			return (res);

		frequency[chip] = freq;
		return res;
	}

	/**
	 * Writes mode to the 0x0039 byte every layer shares, then range to 0x00FA and range >> 8 to
	 * 0x00FB, stopping at the first error. Example: 1000 gives a high part of 3.
	 */
	private long setViterbiRange_LayerB(final int chip, final int mode, final int range) {
		final int[] mcode = new int[1];
		final int[] pcode = new int[1];

		long res = writeRegisters(chip, 0x08, 0x0039, 1, new int[] { mode });
		if (res > 0)
			return (res);

		mcode[0] = range; // Mask code part.
		pcode[0] = range >> 8; // Period code part.

		res = writeRegisters(chip, 0x08, 0x00FA, 1, mcode);
		if (res > 0)
			return (res);

		res = writeRegisters(chip, 0x08, 0x00FB, 1, pcode);

		return (res);
	}

	/**
	 * Same as the layer B setter but with the range parts at 0x0103 and 0x0104; its mode write
	 * replaces the one layer B made.
	 */
	private long setViterbiRange_LayerC(final int chip, final int mode, final int range) {
		final int[] mcode = new int[1];
		final int[] pcode = new int[1];

		long res = writeRegisters(chip, 0x08, 0x0039, 1, new int[] { mode });
		if (res > 0)
			return (res);

		mcode[0] = range; // Mask code part.
		pcode[0] = range >> 8; // Period code part.

		res = writeRegisters(chip, 0x08, 0x0103, 1, mcode);
		if (res > 0)
			return (res);

		res = writeRegisters(chip, 0x08, 0x0104, 1, pcode);

		return (res);
	}

	/**
	 * Writes data into the space-bit field at position of one register. With space 8 the byte is
	 * written directly and position is ignored; otherwise the register is read, merged by
	 * REG_CREATE and written back, so a failed read leaves it untouched. The fourth cmd argument
	 * follows the same block 0, up-to-0x00FF rule as the other helpers.
	 */
	public static long writeRegisterBits(final int chip, final int block, final int register, final int position, final int space, final int data) {
		final int number;
		final int[] value = new int[1];
		value[0] = data;

		if (block == 0 && register <= 0x00FF)
			number = 1;
		else
			number = 2;

		long res;
		if (space == 8)
			res = cmd.writeRegisters(chip, block, register, number, 1, value);

		else {
			res = cmd.readRegisters(chip, block, register, number, 1, value);
			if (res > 0)
				return (res);

			value[0] = REG_CREATE(data, value[0], position, space);
			res = cmd.writeRegisters(chip, block, register, number, 1, value);
		}

		return (res);
	}

	/**
	 * Counterpart of readRegisters: forwards length and data to cmd after the same choice of 1 or
	 * 2.
	 */
	public static long writeRegisters(final int chip, final int block, final int address, final int length, final int[] data) {
		final int speed;

		if (block == 0 && address <= 0x00FF)
			speed = 1;

		else
			speed = 2;

		return (cmd.writeRegisters(chip, block, address, speed, length, data));
	}

	/**
	 * In DCA architecture every chip gets the same bandwidth and frequency; otherwise only chip is
	 * touched. All bandwidths are set first, then the DCA output is masked, then each frequency is
	 * set, and the first error stops the sequence with the chips already done left as they are.
	 */
	public long acquireChannel(final int chip, final int bandwidth, final int freq) {
		long res;
		int start, end;

		if (architecture == Architecture.Architecture_DCA) {
			start = 0;
			end = chipNumber;
		}

		else {
			start = chip;
			end = chip + 1;
		}

		for (int i = start; i < end; ++i) {
			if ((res = selectBandwidth(i, bandwidth, adcFrequency)) > 0)
				return (res);
			// Stored only after selectBandwidth accepted it, so setFrequency hands the tuner a
			// bandwidth the chip was also set to.
			this.bandwidth[i] = bandwidth;
		}

		if ((res = maskDcaOutput()) > 0)
			return (res);

		for (int i = start; i < end; ++i) {
			if ((res = setFrequency(i, freq)) > 0)
				return (res);
		}

		return (res);
	}

	/**
	 * 0xFBA5 reading 1 means no card; any other value, 0 included, reports a card.
	 */
	public long cardDetect(final int chip, final boolean[] detected) {
		final int[] data = new int[1];

		final long res = readRegisters(chip, 0x08, 0xFBA5, 1, data);
		if (res > 0)
			return (res);

		if (data[0] == 1)
			detected[0] = false;

		else
			detected[0] = true;

		return (res);
	}

	/**
	 * Reads the revision byte at 0x1222 and a little-endian 16-bit id at 0x1223, then checks the
	 * tuner object's id. 0x9135 accepts tuner ids 81 to 111 or 0x38, 0x9175 accepts 112 to 127,
	 * and 0x9035 accepts any; a mismatch returns 74.
	 */
	public long checkChipType(final int chip, final int[] id, final int[] revision) {
		final int[] data = new int[3];

		long res = readRegisters(chip, 0x00, 0x1222, 1, revision);
		if (res > 0)
			return (res);

		res = readRegisters(chip, 0x00, 0x1223, 2, data);
		if (res > 0)
			return (res);

		id[0] = (data[1] << 8) | data[0];
		final int tuner = Receiver.tuner.tunerId;

		if (id[0] == 0x9035 || id[0] == 0x9135 || id[0] == 0x9175) {
			if (id[0] == 0x9135) {
				if ((tuner <= 80 || tuner >= 112) && tuner != 0x38)
					return (74);
			}

			else if (id[0] == 0x9175) {
				if (tuner < 112 || tuner > 127)
					return (74);
			}
		}

		else {
			// Other ids are re-read as a 24-bit value from 0x1220; the two accepted values are
			// reported as 0x9035 and need a tuner id from 1 to 68 (74 otherwise), and anything
			// else returns 73. Example: bytes 0x02, 0x36, 0xF8 form 0xF83602.
			res = readRegisters(chip, 0x00, 0x1220, 3, data);
			if (res > 0)
				return (res);

			id[0] = (data[2] << 16) | (data[1] << 8) | data[0];
			if (id[0] == 0xF83602 || id[0] == 0x030180)
				id[0] = 0x9035;

			else
				return (73);

			if (tuner > 68 || tuner == 0)
				return (74);
		}

		return (res);
	}

	/**
	 * Writes interruptFlag to 0xF404 on chip 0 as given, for example 0x04 for the data flag
	 * getInterrupts reports.
	 */
	public long clearInterrupt(final int interruptFlag) {
		final int[] data = new int[1];

		data[0] = interruptFlag;

		long res = writeRegisters(0, 0x00, 0xF404, 1, data);
		if (res > 0)
			return (res);

		return (res);
	}

	/**
	 * on equal to 1 takes the second branch and any other value the first. Both branches write bit
	 * 5 of 0xFBB9, 0xE00C, 0xF84F and bit 3 of 0xFB24 for chip, plus 0xD8C7 and 0xD8BB on chip 0
	 * when only one chip exists; the second branch also reapplies the stored stream type and
	 * architecture. The chip id read from chip 0 decides the extra settings for a chip past 0.
	 */
	public long controlPowerSaving(final int chip, final int on) {
		final int[] data = new int[1];
		long res;

		res = readRegisters(0, 0x00, 0x1222, 1, new int[1]);
		if (res > 0)
			return (res);

		final int[] number = new int[2];

		res = readRegisters(0, 0x00, 0x1223, 2, number);
		if (res > 0)
			return (res);

		int id = (number[1] << 8) | number[0];

		if (on != 0x01) {
			res = writeRegisterBits(chip, 0x08, 0xFBB9, 5, 1, 0);
			if (res > 0)
				return (res);

			data[0] = 0x01;
			res = writeRegisters(chip, 0x00, 0xE00C, 1, data);
			if (res > 0)
				return (res);

			data[0] = 0x00;
			res = writeRegisters(chip, 0x08, 0xF84F, 1, data);
			if (res > 0)
				return (res);

			data[0] = 0x01;
			res = writeRegisters(chip, 0x08, 0xF84F, 1, data);
			if (res > 0)
				return (res);

			res = writeRegisterBits(chip, 0x08, 0xFBB9, 5, 1, 1);
			if (res > 0)
				return (res);

			if (chipNumber == 1) {
				res = writeRegisterBits(0, 0x00, 0xD8C7, 0, 1, 0);
				if (res > 0)
					return (res);

				res = writeRegisterBits(0, 0x00, 0xD8BB, 0, 1, 1);
				if (res > 0)
					return (res);
			}

			data[0] = 0x01;

			res = writeRegisters(chip, 0x00, 0xD91B, 1, data);
			if (res > 0)
				return (res);

			data[0] = 0x00;

			res = writeRegisters(chip, 0x00, 0xD91C, 1, data);
			if (res > 0)
				return (res);

			data[0] = 0x01;
			// After 1 goes to 0x004C and 0x0000 is cleared, the loop polls 0x004C every 10 ms for
			// up to 150 tries (about 1.5 s) until it stops reading 1; if it never does, no error
			// is reported and the method carries on.
			res = writeRegisters(chip, 0x08, 0x004C, 1, data);
			if (res > 0)
				return (res);

			data[0] = 0x00;
			res = writeRegisters(chip, 0x08, 0x0000, 1, data);
			if (res > 0)
				return (res);

			int i = 0;

			while (i < 150) {
				res = readRegisters(chip, 0x08, 0x004C, 1, data);
				if (res > 0)
					return (res);

				if (data[0] == 1)
					SystemClock.sleep(10);

				else
					break;

				++i;
			}

			res = writeRegisterBits(chip, 0x08, 0xFB24, 3, 1, 1);
			if (res > 0)
				return (res);

			// For a chip past 0 in a multi-chip setup with tuner 0x35 or 0x39, or chip id 0x9135
			// or 0x9175, bit 0 of 0xD91C is cleared and bit 0 of 0xD91B set.
			if (chipNumber > 1 && chip > 0) {
				if (tuner.tunerId == 0x35 || tuner.tunerId == 0x39
						|| id == 0x9135 || id == 0x9175) {
					res = writeRegisterBits(chip, 0x00, 0xD91C, 0, 1, 0);
					if (res > 0)
						return (res);

					res = writeRegisterBits(chip, 0x00, 0xD91B, 0, 1, 1);
					if (res > 0)
						return (res);
				}
			}

			return (res);
		}

		else {
			res = writeRegisterBits(chip, 0x08, 0xFB24, 3, 1, 0);
			if (res > 0)
				return (res);

			data[0] = 0x00;
			res = writeRegisters(chip, 0x08, 0xFBA8, 1, data);
			if (res > 0)
				return (res);

			res = writeRegisterBits(chip, 0x08, 0xFBB9, 5, 1, 0);
			if (res > 0)
				return (res);

			data[0] = 0x00;
			res = writeRegisters(chip, 0x00, 0xE00C, 1, data);
			if (res > 0)
				return (res);

			data[0] = 0x00;
			res = writeRegisters(chip, 0x08, 0xF84F, 1, data);
			if (res > 0)
				return (res);

			data[0] = 0x00;
			res = writeRegisters(chip, 0x08, 0xF84F, 1, data);
			if (res > 0)
				return (res);

			if (chipNumber == 1) {
				res = writeRegisterBits(0, 0x00, 0xD8C7, 0, 1, 1);
				if (res > 0)
					return (res);

				res = writeRegisterBits(0, 0x00, 0xD8BB, 0, 1, 0);
				if (res > 0)
					return (res);
			}

			// Stream type and architecture are reapplied only with a single chip or for chip 1 of
			// two, so with two chips a call for chip 0 alone does not reapply them. Both fields
			// must already hold values from initializeDevice, since setStreamType switches on the
			// stored type.
			if ((chipNumber == 1)
					|| (chipNumber == 2 && chip == 1)) {
				res = setStreamType(streamType);
				if (res > 0)
					return (res);

				res = setArchitecture(architecture);
				if (res > 0)
					return (res);
			}

			if (chipNumber > 1 && chip > 0) {
				if (tuner.tunerId == 0x35 || tuner.tunerId == 0x39) {
					res = writeRegisterBits(chip, 0x00, 0xD91C, 0, 1, 0);
					if (res > 0)
						return (res);

					res = writeRegisterBits(chip, 0x00, 0xD91B, 0, 1, 0);
					if (res > 0)
						return (res);
				}

				else if (id == 0x9135 || id == 0x9175) {
					// For chip ids 0x9135 and 0x9175 with other tuners, bit 0 of 0xD91C follows
					// the architecture: 1 for PIP, 0 otherwise.
					res = writeRegisterBits(chip, 0x00, 0xD91C, 0, 1, architecture == Architecture.Architecture_PIP ? 1 : 0);
					if (res > 0)
						return (res);

					res = writeRegisterBits(chip, 0x00, 0xD91B, 0, 1, 0);
					if (res > 0)
						return (res);
				}
			}
		}

		return (res);
	}

	/**
	 * on above 0 only writes 1 to 0xEC40. Otherwise it clears 0xFBA8 and 0xEC40, writes a 15-byte
	 * block to 0xEC02 whose only nonzero entry is 0x0C at offset 1, zeroes 0xEC12 (4 bytes),
	 * 0xEC17 (9) and 0xEC22 (10), clears 0xEC20 and sets 0xEC3F to 1.
	 */
	public long controlTunerLeakage(final int chip, final int on) {
		final int[] data = new int[1];
		long res;

		if (on > 0) {
			data[0] = 0x01;
			res = writeRegisters(chip, 0x08, 0xEC40, 1, data);
			if (res > 0)
				return (res);
		}

		else {
			data[0] = 0x00;
			res = writeRegisters(chip, 0x08, 0xFBA8, 1, data);
			if (res > 0)
				return (res);

			data[0] = 0x00;
			res = writeRegisters(chip, 0x08, 0xEC40, 1, data);
			if (res > 0)
				return (res);

			final int[] values = new int[15];
			values[1] = 0x0C;
			res = writeRegisters(chip, 0x08, 0xEC02, 15, values);
			if (res > 0)
				return (res);

			// Clearing values[1] leaves the array all zeros, so the three block writes that follow
			// send zeros.
			values[1] = 0x00;
			res = writeRegisters(chip, 0x08, 0xEC12, 4, values);
			if (res > 0)
				return (res);

			res = writeRegisters(chip, 0x08, 0xEC17, 9, values);
			if (res > 0)
				return (res);

			res = writeRegisters(chip, 0x08, 0xEC22, 10, values);
			if (res > 0)
				return (res);

			data[0] = 0x00;
			res = writeRegisters(chip, 0x08, 0xEC20, 1, data);
			if (res > 0)
				return (res);

			data[0] = 0x01;
			res = writeRegisters(chip, 0x08, 0xEC3F, 1, data);
			if (res > 0)
				return (res);
		}

		return (res);
	}

	/**
	 * Same sequence as controlTunerLeakage; only the first four bytes of the 0xEC02 block differ
	 * (0x3F, 0x1F, 0x3F, 0x3E).
	 */
	public long controlTunerPowerSaving(final int chip, final int on) {
		final int[] data = new int[1];
		long res;

		if (on > 0) {
			data[0] = 0x01;
			res = writeRegisters(chip, 0x08, 0xEC40, 1, data);
			if (res > 0)
				return (res);
		}

		else {
			data[0] = 0x00;
			res = writeRegisters(chip, 0x08, 0xFBA8, 1, data);
			if (res > 0)
				return (res);

			data[0] = 0x00;
			res = writeRegisters(chip, 0x08, 0xEC40, 1, data);
			if (res > 0)
				return (res);

			final int[] values = new int[15];

			values[0] = 0x3F;
			values[1] = 0x1F;
			values[2] = 0x3F;
			values[3] = 0x3E;

			res = writeRegisters(chip, 0x08, 0xEC02, 15, values);
			if (res > 0)
				return (res);

			// The four are cleared again so the shorter block writes that follow send zeros.
			values[0] = 0x00;
			values[1] = 0x00;
			values[2] = 0x00;
			values[3] = 0x00;

			res = writeRegisters(chip, 0x08, 0xEC12, 4, values);
			if (res > 0)
				return (res);

			res = writeRegisters(chip, 0x08, 0xEC17, 9, values);
			if (res > 0)
				return (res);

			res = writeRegisters(chip, 0x08, 0xEC22, 10, values);
			if (res > 0)
				return (res);

			data[0] = 0x00;
			res = writeRegisters(chip, 0x08, 0xEC20, 1, data);
			if (res > 0)
				return (res);

			data[0] = 0x01;
			res = writeRegisters(chip, 0x08, 0xEC3F, 1, data);
			if (res > 0)
				return (res);
		}

		return (res);
	}

	/**
	 * Closes the tuner for each chip; every close runs even after an earlier one failed, and only
	 * the status of the last is returned, 0 when chipNumber is 0.
	 */
	public long exitDevice() {
		long res = 0;

		for (int i = 0; i < chipNumber; ++i)
			res = tuner.SAMBA_close(i);

		return (res);
	}

	/**
	 * Resets the card and collects a 13-byte ATR over up to 200 polls, 10 ms apart. It returns 75
	 * as soon as the card is not detected and 76 if fewer than 13 bytes arrive. Each poll asks only
	 * for the bytes still missing.
	 */
	public long getATR(final int chip, final int[] atr) {
		final int[] buffer = new int[13], size = new int[1];
		final int[] data = new int[13];
		final boolean[] detected = new boolean[1];
		int position = 0;

		long res = resetSmartCard(chip);
		if (res > 0)
			return (res);

		// SystemClock.sleep takes milliseconds, so polling begins 200 ms after the reset.
		SystemClock.sleep(200);
		int i = 0;

		while (i < 200) {
			res = cardDetect(chip, detected);
			if (res > 0)
				return (res);

			if (!detected[0])
				return (75);

			// Asking only for the bytes still missing keeps position at or below 13, because
			// _getUARTData cuts size[0] to what it fetches.
			size[0] = 13 - position;
			res = getUARTData(chip, size, data);
			if (res > 0)
				return (res);

			for (int j = 0; j < size[0]; ++j) {
				buffer[position] = data[j];
				++position;
			}

			if (position == 13)
				break;

			SystemClock.sleep(10);

			++i;
		}

		if (position != 13)
			res = 76;

		else
			for (i = 0; i < 13; ++i)
				atr[i] = buffer[i];

		return (res);
	}

	/**
	 * Decodes bits 2 and 1 of 0xF41A on chip 0: (1,1) is 1024, (1,0) 2048, (0,1) 4096 and (0,0)
	 * also 2048, matching the patterns setBurstSize writes. The burstSize field is not updated
	 * here.
	 */
	public long getBurstSize(final BurstSize[] value) {
		final int[] v = new int[1], s = new int[1];

		long res = readRegisterBits(0, 0x00, 0xF41A, 2, 1, v);
		if (res > 0)
			return (res);

		res = readRegisterBits(0, 0x00, 0xF41A, 1, 1, s);
		if (res > 0)
			return (res);

		if (v[0] == 1) {
			if (s[0] == 1)
				value[0] = BurstSize.BurstSize_1024;
			else
				value[0] = BurstSize.BurstSize_2048;
		}

		else {
			if (s[0] == 1)
				value[0] = BurstSize.BurstSize_4096;
			else
				value[0] = BurstSize.BurstSize_2048;
		}

		return (res);
	}

	/**
	 * Polls bit 0 of 0xFD34 up to 10 times, 10 ms apart; if it never reads 1 the method returns
	 * 0x0024 without touching the outputs. Then the low three bits of 0xFD57 go to layerB and of
	 * 0xFD58 to layerC. Example: 0xFD57 reading 0x2B gives 3.
	 */
	public long getCeInfo_LayerBC(final int chip, final int[] layerB, final int[] layerC) {
		final int[] data = new int[1];

		int i = 0;

		while (i < 10) {
			long res = readRegisterBits(chip, 0x08, 0xFD34, 0, 1, data);
			if (res > 0)
				return (res);

			if ((data[0] & 0x01) == 0x01) // Check bit0=1.
				break;

			SystemClock.sleep(10);
			++i;
		}

		if (i == 10) {
			return (0x0024);
		}

		long res = readRegisters(chip, 0x08, 0xFD57, 1, data);
		if (res > 0)
			return (res);

		data[0] = REG_GET(data[0], 0, 3);
		layerB[0] = data[0];

		res = readRegisters(chip, 0x08, 0xFD58, 1, data);
		if (res > 0)
			return (res);

		data[0] = REG_GET(data[0], 0, 3);
		layerC[0] = data[0];

		return (res);
	}

	/**
	 * Same layout as the layer variants, with constellation from 0xF903 and a code rate from
	 * 0xF904 copied to both high and low rate.
	 */
	public long getChannelModulation(final int chip, final ChannelModulation[] audit) {
		final int[] data = new int[1];

		long res = readRegisterBits(chip, 0x08, 0xF903, 0, 3, data);
		if (res > 0)
			return (res);

		audit[0].constellation = data[0];

		res = readRegisterBits(chip, 0x08, 0xF904, 0, 3, data);
		if (res > 0)
			return (res);

		audit[0].highCodeRate = data[0];
		audit[0].lowCodeRate = data[0];

		res = readRegisterBits(chip, 0x08, 0xF901, 0, 2, data);
		if (res > 0)
			return (res);

		audit[0].interval = data[0];

		res = readRegisterBits(chip, 0x08, 0xF900, 0, 2, data);
		if (res > 0)
			return (res);

		audit[0].transmissionMode = data[0];

		res = readRegisterBits(chip, 0x08, 0xCFFF, 0, 2, data);
		if (res > 0)
			return (res);

		audit[0].bandwidth = 0;

		audit[0].frequency = frequency[chip];

		return (res);
	}

	/**
	 * Layer C is read only when layer B succeeded, so after a layer B error modulationC is left as
	 * passed in.
	 */
	public long getChannelModulation_LayerBC(final int chip, final ChannelModulation[] modulationB, final ChannelModulation[] modulationC) {
		long res = getChannelModulation_LayerB(chip, modulationB);
		if (res == 0)
			res = getChannelModulation_LayerC(chip, modulationC);

		return (res);
	}

	/**
	 * In PIP the counters come from chip; in other architectures from chip 0, whichever chip is
	 * asked. They go into statistic[chip] of the caller's array, which needs more than chip
	 * entries; bits becomes postVitErrorCount and error postVitBitCount.
	 */
	public long getChannelStatistic(final int chip, final ChannelStatistic[] statistic) {
		final long[] statBits = new long[1], statError = new long[1], statPeriod = new long[1];
		long res;

		if (architecture == Architecture.Architecture_PIP) {
			if ((res = getPostVitBer(chip, statBits, statError, statPeriod)) == 0) {
				statistic[chip].postVitErrorCount = statBits[0];
				statistic[chip].postVitBitCount = statError[0];
				statistic[chip].abortCount = statPeriod[0];
			}
		}

		else {
			if ((res = getPostVitBer(0, statBits, statError, statPeriod)) == 0) {
				statistic[chip].postVitErrorCount = statBits[0];
				statistic[chip].postVitBitCount = statError[0];
				statistic[chip].abortCount = statPeriod[0];
			}
		}

		// statistic[0] is then made to refer to the same object as statistic[chip], so for chip 1
		// both slots share one object. If the read failed, statistic[chip] keeps its old fields
		// but is still copied.
		statistic[0] = statistic[chip];
		return (res);
	}

	/**
	 * Reads layer B then layer C post-Viterbi counters, from chip in PIP and from chip 0
	 * otherwise, filling statisticB[0] and statisticC[0] with the same field mapping as
	 * getChannelStatistic. A layer B error only skips filling statisticB; a layer C error is
	 * returned at once.
	 */
	public long getChannelStatistic_LayerBC(final int chip, final ChannelStatistic[] statisticB, final ChannelStatistic[] statisticC) {
		final long[] statBits = new long[1], statError = new long[1], statPeriod = new long[1];
		long res;

		if (architecture == Architecture.Architecture_PIP) {
			if ((res = getPostVitBer_LayerB(chip, statBits, statError, statPeriod)) == 0) {
				statisticB[0].postVitErrorCount = statBits[0];
				statisticB[0].postVitBitCount = statError[0];
				statisticB[0].abortCount = statPeriod[0];
			}
		}

		else {
			if ((res = getPostVitBer_LayerB(0, statBits, statError, statPeriod)) == 0) {
				statisticB[0].postVitErrorCount = statBits[0];
				statisticB[0].postVitBitCount = statError[0];
				statisticB[0].abortCount = statPeriod[0];
			}
		}

		if (architecture == Architecture.Architecture_PIP) {
			res = getPostVitBer_LayerC(chip, statBits, statError, statPeriod);
			if (res != 0)
				return (res);

			statisticC[0].postVitErrorCount = statBits[0];
			statisticC[0].postVitBitCount = statError[0];
			statisticC[0].abortCount = statPeriod[0];
		}

		else {
			res = getPostVitBer_LayerC(0, statBits, statError, statPeriod);
			if (res != 0)
				return (res);

			statisticC[0].postVitErrorCount = statBits[0];
			statisticC[0].postVitBitCount = statError[0];
			statisticC[0].abortCount = statPeriod[0];
		}

		return (res);
	}

	/**
	 * Chip 0 is rejected with 57. After a successful receive dataReady is lowered, so getDatagram
	 * waits for the next data flag; after a failure it keeps its value.
	 */
	public long getData(final int chip, final int[] data) {
		if (chip == 0)
			return (57);

		long res = cmd.receiveData(0xF00000, chip, data);
		if (res > 0)
			return (res);

		dataReady = false;
		return (res);
	}

	/**
	 * Reports the byte count of the current burst size and sets ready to true without asking the
	 * chip; the status is 0 in every case.
	 */
	public long getDataLength(final int[] number, final boolean[] ready) {
		switch (burstSize) {
		case BurstSize_1024:
			number[0] = 1024;
			break;
		case BurstSize_2048:
			number[0] = 2048;
			break;
		case BurstSize_4096:
			number[0] = 4096;
			break;
		}

		ready[0] = true;
		return (0);
	}

	/**
	 * Bit 7 of 0xF448 on chip 0 being set marks data ready, and a flag raised earlier by
	 * getInterrupts counts too. Without it length[0] becomes 0 and 60 is returned. Otherwise
	 * length[0] on entry must be at least the burst size or 59 is returned; one burst of exactly
	 * that size is received into buffer, length[0] is set to it and dataReady lowered.
	 */
	public long getDatagram(final int[] length, final int[] buffer) {
		final int[] data = new int[1];
		int number = 0;

		long res = readRegisterBits(0, 0x00, 0xF448, 7, 1, data);
		if (res > 0)
			return (res);

		if (data[0] > 0)
			dataReady = true;

		if (!dataReady) {
			length[0] = 0;
			return (60);
		}

		switch (burstSize) {
		case BurstSize_1024:
			number = 1024;
			break;
		case BurstSize_2048:
			number = 2048;
			break;
		case BurstSize_4096:
			number = 4096;
			break;
		}

		if (length[0] >= number) {
			if (length[0] == 0)
				return (57);

			res = cmd.receiveData(0xF00000, number, buffer);
			if (res > 0)
				return (res);

			length[0] = number;
			dataReady = false;

			length[0] = number;
		}

		else
			return (59);

		return (res);
	}

	/**
	 * Sends command 34 with a one-byte query of 1 and assembles the four reply bytes high byte
	 * first. Example: 0x01, 0x02, 0x03, 0x04 give 0x01020304; a first byte of 0x80 or more makes
	 * the int negative. initializeDevice treats 0 as no firmware running.
	 */
	public long getFirmwareVersion(final int chip, final int[] version) {
		final int[] data = new int[1], query = new int[1], u8Data = new int[4];

		long res = readRegisters(0, 0x00, 0x1222, 1, data);
		if (res > 0)
			return (res);

		final int u16Length = 1;
		query[0] = 1;

		res = sendCommand(34, 0, chip, u16Length, query, 4, u8Data);
		if (res > 0)
			return (res);

		version[0] = (u8Data[0] << 24) + (u8Data[1] << 16) + (u8Data[2] << 8) + u8Data[3];

		return (res);
	}

	/**
	 * Only bit 2 (0x04) of 0xF403 is checked: when set, dataReady is raised and 0x04 reported;
	 * interrupt[0] is 0 otherwise. The chip's flag is not cleared here; clearInterrupt writes
	 * 0xF404 for that.
	 */
	public long getInterrupts(final int[] interrupt) {
		final int[] data = new int[1];
		interrupt[0] = 0;

		long res = readRegisters(0, 0x00, 0xF403, 0x01, data);
		if (res > 0)
			return (res);

		if ((data[0] & 0x04) > 0) // Check data interrupt.
		{
			dataReady = true;
			interrupt[0] |= 0x04;
		}

		return (res);
	}

	/**
	 * Command 24 sends nothing and returns four bytes, combined high byte first into code[0].
	 */
	public long getIrCode(final int[] code) {
		final int length = 4;
		final int[] data = new int[length];

		long res = sendCommand(24, 0, 0x00, 0, null, length, data);
		if (res > 0)
			return (res);

		code[0] = (data[0] << 24) + (data[1] << 16) + (data[2] << 8) + data[3];
		return (res);
	}

	/**
	 * Uses four bytes from 0x010F (a 24-bit count in bytes 0-2, constellation in byte 3) and six
	 * from 0x002C (a count in byte 3, transmission mode in byte 5). bits is the 24-bit count times
	 * 4 for mode 0, 2 for mode 2 and 1 otherwise. A zero count gives bits 1 and error 2; an
	 * unknown mode returns 24 and an unknown constellation 25, with bits already set.
	 */
	public long getPreVitBer_LayerB(final int chip, final long[] bits, final long[] error, final double[] sync) {
		final int[] mscPreBit = new int[6], statistic = new int[6];
		int length, bitPerSymbol = 0;

		final TransmissionModes length1 = new TransmissionModes(0x00);
		final Constellation audit = new Constellation(0x00);

		bits[0] = 0;
		error[0] = 0;

		long res = readRegisters(chip, 0x08, 0x010F, 4, mscPreBit);
		if (res > 0)
			return (res);

		res = readRegisters(chip, 0x08, 0x002C, 6, statistic);
		if (res > 0)
			return (res);

		length1.value = statistic[5];

		final long number = ((mscPreBit[2] << 16) + (mscPreBit[1] << 8) + mscPreBit[0]);

		if (length1.value == 0x00)
			bits[0] = number * 4;
		else if (length1.value == 0x02)
			bits[0] = number * 2;

		else
			bits[0] = number;

		if (statistic[3] == 0) // if the length is equal to zero
		{
			bits[0] = 1;
			error[0] = 2;

			sync[0] = 0;
			return (res);
		}

		if (length1.value == 0x00)
			length = 96;

		else if (length1.value == 0x02)
			length = 192;

		else if (length1.value == 0x01)
			length = 384;

		else
			return (24);

		final int[] innerFec = new int[1];
		res = readRegisterBits(chip, 0x08, 0xF90A, 0x00, 0x04, innerFec);
		if (res > 0)
			return (res);

		audit.value = mscPreBit[3];

		if (audit.value == 0x00)
			bitPerSymbol = 2;

		else if (audit.value == 0x01)
			bitPerSymbol = 2;

		else if (audit.value == 0x02)
			bitPerSymbol = 4;

		else if (audit.value == 0x03)
			bitPerSymbol = 6;

		else
			return (25);

		// error is count * 204 * symbol length * 4-bit inner code * bits per symbol, computed in
		// int; even the largest inputs (255, 384, 15, 6) give 1797811200, below 2^31. Example:
		// count 1, mode 1 (384), inner code 2, constellation 2 (4 bits) gives 626688.
		error[0] = statistic[3] * 204 * length * innerFec[0] * bitPerSymbol;
		sync[0] = 0;
		return (res);
	}

	/**
	 * Same computation as the layer B version, with the 24-bit count and constellation from 0x0113
	 * and the inner code from 0xF90E.
	 */
	public long getPreVitBer_LayerC(final int chip, final long[] bits, final long[] error, final double[] sync) {
		final int[] mscPreBit = new int[6], statistic = new int[6];
		int length, bitPerSymbol = 0;

		final TransmissionModes length1 = new TransmissionModes(0x00);
		final Constellation audit = new Constellation(0x00);

		bits[0] = 0;
		error[0] = 0;

		long res = readRegisters(chip, 0x08, 0x0113, 4, mscPreBit);
		if (res > 0)
			return (res);

		res = readRegisters(chip, 0x08, 0x002C, 6, statistic);
		if (res > 0)
			return (res);

		length1.value = statistic[5];
		final long number = ((mscPreBit[2] << 16) + (mscPreBit[1] << 8) + mscPreBit[0]);

		if (length1.value == 0x00)
			bits[0] = number * 4;
		else if (length1.value == 0x02)
			bits[0] = number * 2;

		else
			bits[0] = number;

		if (statistic[3] == 0) // if the length is equal to zero
		{
			bits[0] = 1;
			error[0] = 2;

			sync[0] = 0;
			return (res);
		}

		if (length1.value == 0x00)
			length = 96;

		else if (length1.value == 0x02)
			length = 192;

		else if (length1.value == 0x01)
			length = 384;

		else
			return (24);

		final int[] len = new int[1];
		res = readRegisterBits(chip, 0x08, 0xF90E, 0x00, 0x04, len);
		if (res > 0)
			return (res);

		audit.value = mscPreBit[3];

		if (audit.value == 0x00)
			bitPerSymbol = 2;

		else if (audit.value == 0x01)
			bitPerSymbol = 2;

		else if (audit.value == 0x02)
			bitPerSymbol = 4;

		else if (audit.value == 0x03)
			bitPerSymbol = 6;

		else
			return (25);

		error[0] = statistic[3] * 204 * length * len[0] * bitPerSymbol;
		sync[0] = 0;
		return (res);
	}

	/**
	 * Returns the raw byte at 0x01C9 without scaling.
	 */
	public long getSNR(final int chip, final int[] value) {
		return (readRegisters(chip, 0x08, 0x01C9, 1, value));
	}

	/**
	 * Raw byte from 0x0049, the value getStatistic stores as signalQuality.
	 */
	public long getSignalQuality(final int chip, final int[] quality) {
		return (readRegisters(chip, 0x08, 0x0049, 1, quality));
	}

	/**
	 * Raw byte from 0x013E, the value getStatistic stores as signalStrength.
	 */
	public long getSignalStrength(final int chip, final int[] strength) {
		return (readRegisters(chip, 0x08, 0x013E, 1, strength));
	}

	/**
	 * Subtracts 100 from the raw 0x013F byte; for example 60 reports -40.
	 */
	public long getSignalStrengthDbm(final int chip, final int[] strength) {
		final int[] data = new int[1];

		long res = readRegisters(chip, 0x08, 0x013F, 1, data);
		if (res > 0)
			return (res);

		strength[0] = data[0] - 100;
		return (res);
	}

	/**
	 * Same formula as getPreVitBer_LayerB, except the 0x010F bytes are read from chip 0 whichever
	 * chip is given, while 0x002C and 0xF90A come from chip.
	 */
	public long getSoftBer_LayerB(final int chip, final long[] bits, final long[] error, final double[] sync) {
		final int[] mscPreBit = new int[6], statistic = new int[6];
		int length, bitPerSymbol = 0;

		final TransmissionModes length1 = new TransmissionModes(0x00);
		final Constellation audit = new Constellation(0x00);

		bits[0] = 0;
		error[0] = 0;

		long res = readRegisters(0, 0x08, 0x010F, 4, mscPreBit);
		if (res > 0)
			return (res);

		res = readRegisters(chip, 0x08, 0x002C, 6, statistic);
		if (res > 0)
			return (res);

		length1.value = statistic[5];
		final long number = ((mscPreBit[2] << 16) + (mscPreBit[1] << 8) + mscPreBit[0]);

		if (length1.value == 0x00)
			bits[0] = number * 4;
		else if (length1.value == 0x02)
			bits[0] = number * 2;

		else
			bits[0] = number;

		if (statistic[3] == 0) { // if the length is equal to zero
			bits[0] = 1;
			error[0] = 2;

			sync[0] = 0;
			return (res);
		}

		if (length1.value == 0x00)
			length = 96;

		else if (length1.value == 0x02)
			length = 192;

		else if (length1.value == 0x01)
			length = 384;

		else
			return (24);

		final int[] innerFec = new int[1];
		res = readRegisterBits(chip, 0x08, 0xF90A, 0x00, 0x04, innerFec);
		if (res > 0)
			return (res);

		audit.value = mscPreBit[3];

		if (audit.value == 0x00)
			bitPerSymbol = 2;

		else if (audit.value == 0x01)
			bitPerSymbol = 2;

		else if (audit.value == 0x02)
			bitPerSymbol = 4;

		else if (audit.value == 0x03)
			bitPerSymbol = 6;

		else
			return (25);

		error[0] = statistic[3] * 204 * length * innerFec[0] * bitPerSymbol;
		sync[0] = 0;
		return (res);
	}

	/**
	 * Same as getSoftBer_LayerB for layer C: 0x0113 is read from chip 0, and 0x002C and 0xF90E
	 * from chip.
	 */
	public long getSoftBer_LayerC(final int chip, final long[] bits, final long[] error, final double[] sync) {
		final int[] mscPreBit = new int[6], statistic = new int[6];
		int length, bitPerSymbol = 0;

		final TransmissionModes length1 = new TransmissionModes(0x00);
		final Constellation audit = new Constellation(0x00);

		bits[0] = 0;
		error[0] = 0;

		long res = readRegisters(0, 0x08, 0x0113, 4, mscPreBit);
		if (res > 0)
			return (res);

		res = readRegisters(chip, 0x08, 0x002C, 6, statistic);
		if (res > 0)
			return (res);

		length1.value = statistic[5];

		final long number = ((mscPreBit[2] << 16) + (mscPreBit[1] << 8) + mscPreBit[0]);

		if (length1.value == 0x00)
			bits[0] = number * 4;
		else if (length1.value == 0x02)
			bits[0] = number * 2;

		else
			bits[0] = number;

		if (statistic[3] == 0) { // if the length is equal to zero
			bits[0] = 1;
			error[0] = 2;

			sync[0] = 0;
			return (res);
		}

		if (length1.value == 0x00)
			length = 96;

		else if (length1.value == 0x02)
			length = 192;

		else if (length1.value == 0x01)
			length = 384;

		else
			return (24);

		final int[] len = new int[1];

		res = readRegisterBits(chip, 0x08, 0xF90E, 0x00, 0x04, len);
		if (res > 0)
			return (res);

		audit.value = mscPreBit[3];

		if (audit.value == 0x00)
			bitPerSymbol = 2;

		else if (audit.value == 0x01)
			bitPerSymbol = 2;

		else if (audit.value == 0x02)
			bitPerSymbol = 4;

		else if (audit.value == 0x03)
			bitPerSymbol = 6;

		else
			return (25);

		error[0] = statistic[3] * 204 * length * len[0] * bitPerSymbol;
		sync[0] = 0;
		return (res);
	}

	/**
	 * Reads 0x003C and 0x003D: a nonzero first byte marks the signal present and a nonzero second
	 * marks it locked. Quality and strength come from getSignalQuality and getSignalStrength.
	 * statistic[0] then refers to this class's own object for chip, so later calls change what the
	 * caller holds; an error part way leaves some fields updated and the caller's slot unchanged.
	 */
	public long getStatistic(final int chip, final Statistic[] statistic) {
		final int[] data = new int[1], value = new int[1], value0812 = new int[2];

		long res = readRegisters(chip, 0x08, 0x003C, 2, value0812);
		if (res > 0)
			return (res);

		if (value0812[0] > 0)
			this.statistic[chip].signalPresented = true;
		else
			this.statistic[chip].signalPresented = false;

		if (value0812[1] > 0)
			this.statistic[chip].signalLocked = true;
		else
			this.statistic[chip].signalLocked = false;

		if ((res = getSignalQuality(chip, data)) > 0)
			return (res);
		this.statistic[chip].signalQuality = data[0];

		if ((res = getSignalStrength(chip, value)) > 0)
			return (res);
		this.statistic[chip].signalStrength = value[0];

		statistic[0] = this.statistic[chip];

		return (res);
	}

	/**
	 * Both reads store the shared 0x0039 mode into the same mode[0]; period1 is read only if the
	 * layer B read succeeded.
	 */
	public long getStatisticRange_LayerBC(final int chip, final int[] mode, final int[] period0, final int[] period1) {
		long res = getViterbiRange_LayerB(chip, mode, period0);
		if (res == 0)
			res = getViterbiRange_LayerC(chip, mode, period1);
		return (res);
	}

	/**
	 * Requests up to 32 bytes go straight to _getUARTData. Larger requests loop: each pass asks
	 * for at most 32 of the bytes still wanted, into a copy of buffer's tail, then copies back
	 * only what arrived. The loop ends when maxLength[0] bytes have come or a pass returns none,
	 * and maxLength[0] is then set to the total. Example: 40 wanted with 40 waiting gives passes
	 * of 32 and 8.
	 */
	public long getUARTData(final int chip, final int[] maxLength, final int[] buffer) {
		int position = 0;
		final int[] number = { 32 };

		if (maxLength[0] > 32) {
			int[] temp1D;

			long res = 0;

			while (number[0] != 0) {
				number[0] = Math.min(32, maxLength[0] - position);
				// The temporary array starts at position, so _getUARTData can fill it from index
				// 0; buffer must be at least maxLength[0] long.
				temp1D = new int[(buffer.length - position)];
				System.arraycopy(buffer, position, temp1D, 0, buffer.length - position);

				res = _getUARTData(chip, number, temp1D);
				if (res > 0)
					return (res);

				System.arraycopy(temp1D, 0, buffer, position, number[0]);
				position += number[0];

				if (maxLength[0] == position)
					break;
			}

			maxLength[0] = position;
			return (res);
		}

		else
			return (_getUARTData(chip, maxLength, buffer));
	}

	/**
	 * Returns the 0x0039 mode and a 16-bit period built from 0x0038 (high) and 0x0037 (low).
	 * Example: 0x01 and 0x00 give 256.
	 */
	public long getViterbiRange(final int chip, final int[] mode, final int[] period) {
		final int[] data = new int[1];
		final int[] mcode = new int[1];
		final int[] pcode = new int[1];

		long res = readRegisters(chip, 0x08, 0x0039, 1, mode);
		if (res > 0)
			return (res);

		res = readRegisters(chip, 0x08, 0x0037, 1, mcode);
		if (res > 0)
			return (res);

		res = readRegisters(chip, 0x08, 0x0038, 1, pcode);
		if (res > 0)
			return (res);

		data[0] = (pcode[0] << 8) + mcode[0];
		period[0] = data[0];

		return (res);
	}

	/**
	 * Brings the chips up in a fixed order: chip id and clock table, firmware presence, firmware
	 * table choice, clock selection, second-chip address, firmware load, per-chip setup, tuner id,
	 * clock words when firmware runs, scripts, tuner open for some ids, stream type, architecture
	 * and per-chip output registers. The first argument is the chip count. Any error returns at
	 * once with initialized still false.
	 */
	public long initializeDevice(final int chip, final int bandwidth, final StreamType stream, final Architecture architecture) {
		long res;
		final int[] value = new int[1], u32Data = new int[4];
		final long[] data = new long[1];

		chipNumber = chip; // number of demodulator chips

		res = readRegisters(0, 0x00, 0x1222, 1, value);
		if (res > 0)
			return (res);

		final int revision = value[0];

		final int[] number = new int[2];

		res = readRegisters(0, 0x00, 0x1223, 2, number);
		if (res > 0)
			return (res);

		final int id = (number[1] << 8) | number[0];

		// Only these ids fill the clock table; others keep whatever Standard_clockTable already
		// holds, zeros at first.
		if (id == 0x9135 || id == 0x9175) { // various oscillator types

			Standard_clockTable[0].crystalFrequency = 12000;
			Standard_clockTable[0].adcFrequency = 20250000;
			Standard_clockTable[1].crystalFrequency = 20480;
			Standard_clockTable[1].adcFrequency = 20480000;
		}

		res = getFirmwareVersion(0, value); // check firmware is present or not
		if (res > 0)
			return (res);

		if (value[0] != 0) // non-zero version: firmware is already running
			booted = true;
		else
			booted = false;

		// For chip 0x9135 revision 2 the firmware and script fields are not assigned, so on a
		// first call they stay null and both the firmware load and loadScript are skipped.
		if (id != 0x9135 || revision != 2) {
			firmwareCodes = Firmware2.Firmware_codes;
			firmwareSegments = Firmware.Firmware_segments;
			firmwarePartitions = Firmware.Firmware_partitions;
			scriptSets = Firmware.Firmware_scriptSets;
			scripts = Firmware.Firmware_scripts;
		}

		// The 4-bit field of 0xD800 on chip 0 selects the clock entry; only indexes 0 and 1 exist
		// in the table.
		res = readRegisterBits(0, 0x00, 0xD800, 0x00, 0x04, value);
		if (res > 0)
			return (res);

		crystalFrequency = Standard_clockTable[value[0]].crystalFrequency;

		adcFrequency = Standard_clockTable[value[0]].adcFrequency;

		dataReady = false;

		// With more than one chip the second chip's address goes to 0x4BFB; otherwise 0 is written
		// there.
		if (chipNumber > 1) {
			u32Data[0] = Chip2_I2c_address;
			res = writeRegisters(0, 0x00, 0x4BFB, 1, u32Data);
			if (res > 0)
				return (res);

			value[0] = 0x01;
			res = writeRegisters(0, 0x00, 0xCFFF, 1, value);
			if (res > 0)
				return (res);
		}

		else {
			value[0] = 0x00;
			res = writeRegisters(0, 0x00, 0x4BFB, 1, value);
			if (res > 0)
				return (res);

			value[0] = 0x00;
			res = writeRegisters(0, 0x00, 0xCFFF, 1, value);
			if (res > 0)
				return (res);
		}

		// Firmware loads only when tables were chosen and no version came back; booted then
		// becomes true, so the clock words below are written.
		if ((firmwareCodes != null) && !booted) {
			res = loadFirmware(firmwareCodes, firmwareSegments, firmwarePartitions); // load
																						// firmware
			if (res > 0)
				return (res);
			booted = true;
		}

		// loadFirmware writes 0x07 to 0xF103; 0x1A is written here whether or not a load happened.
		u32Data[0] = 0x1A;
		res = writeRegisters(0, 0x00, 0xF103, 1, u32Data);
		if (res > 0)
			return (res);

		for (int i = 0; i < chipNumber; ++i) {
			u32Data[0] = 0xA8;
			res = writeRegisters(i, 0x08, 0xEC4C, 1, u32Data);
			if (res > 0)
				return (res);

			User.delay(10);
		}

		if (chipNumber == 1) { // for single chip
			res = writeRegisterBits(0, 0x00, 0xD8C8, 0, 1, 1);
			if (res > 0)
				return (res);

			res = writeRegisterBits(0, 0x00, 0xD8C9, 0, 1, 1);
			if (res > 0)
				return (res);

			res = writeRegisterBits(0, 0x00, 0xD8BC, 0, 1, 1);
			if (res > 0)
				return (res);

			res = writeRegisterBits(0, 0x00, 0xD8BD, 0, 1, 1);
			if (res > 0)
				return (res);
		}

		for (int i = 0; i < chipNumber; ++i) {

			u32Data[0] = 0x00;
			res = writeRegisters(i, 0x00, 0xE00C, 1, u32Data);
			if (res > 0)
				return (res);

			u32Data[0] = 0x00;
			res = writeRegisters(i, 0x00, 0xD864, 1, u32Data);
			if (res > 0)
				return (res);
		}

		for (int i = 0; i < chipNumber; ++i) { // setting tuner identifier
			u32Data[0] = tuner.tunerId;
			res = writeRegisters(i, 0x00, 0xF641, 1, u32Data);
			if (res > 0)
				return (res);
		}

		if (booted) {
			for (int i = 0; i < chipNumber; ++i) {
				res = writeRegisterBits(i, 0x08, 0xF5CA, 0, 1, 1);
				if (res > 0)
					return (res);

				res = writeRegisterBits(i, 0x08, 0xF715, 0, 1, 1);
				if (res > 0)
					return (res);
			}

			// Example: crystalFrequency 12000 becomes 12000000, computeCrystal returns 0x600000,
			// and every chip gets 0x00, 0x00, 0x60, 0x00 at 0x0025, low byte first.
			res = computeCrystal((long) crystalFrequency * 1000, data); // calculation
																		// for
																		// crystal
																		// frequency
			if (res > 0)
				return (res);

			u32Data[0] = (int) (data[0] & 0x00FF);
			u32Data[1] = (int) ((data[0] & 0xFF00) >> 8);
			u32Data[2] = (int) ((data[0] & 0xFF0000) >> 16);
			u32Data[3] = (int) ((data[0] & 0xFF000000) >> 24);

			for (int i = 0; i < chipNumber; ++i) {
				res = writeRegisters(i, 0x08, 0x0025, 4, u32Data);
				if (res > 0)
					return (res);
			}

			// Transfer calculated ADC clock to master and slave.
			res = computeAdc(adcFrequency, data); // calculation

			if (res > 0)
				return (res);

			// Only three bytes of the ADC word are written; 20250000 gives 0xA20000, sent as 0x00,
			// 0x00, 0xA2 to 0xF1CD.
			u32Data[0] = (int) (data[0] & 0x00FF);
			u32Data[1] = (int) ((data[0] & 0xFF00) >> 8);
			u32Data[2] = (int) ((data[0] & 0xFF0000) >> 16);

			for (int i = 0; i < chipNumber; ++i) {
				res = writeRegisters(i, 0x08, 0xF1CD, 3, u32Data);
				if (res > 0)
					return (res);
			}

			// Transfer calculated FCW clock to master and slave.
			res = computeFcw(adcFrequency, tuner.ifFrequency, tuner.inversion, data); // calculation

			if (res > 0)
				return (res);

			// fcw is kept for programFcw; its third byte is masked to seven bits because the word
			// has 23.
			fcw = data[0];
			u32Data[0] = (int) (fcw & 0x00FF);
			u32Data[1] = (int) ((fcw & 0xFF00) >> 8);
			u32Data[2] = (int) ((fcw & 0x7F0000) >> 16);

			for (int i = 0; i < chipNumber; ++i) {
				res = writeRegisters(i, 0x08, 0x0029, 3, u32Data);
				if (res > 0)
					return (res);
			}
		}

		if (scripts != null) {
			// The main script goes to one or both chips as loadScript decides from 0x004D; the
			// tuner object supplies its own script counts and entries.
			res = loadScript(stream, scriptSets, scripts, tuner.tunerScriptSets, tuner.tunerScript); // load
																										// script
			if (res > 0)
				return (res);
		}

		// Chip 0x9135 revision 2 and chip 0x9175 also get 0x0000 set to 1, 0xD827 and 0xD829
		// cleared, and the tuner opened for each chip.
		if ((id == 0x9135 && revision == 2) || id == 0x9175) {
			for (int i = 0; i < chipNumber; i++) {
				u32Data[0] = 0x01;
				res = writeRegisters(i, 0x08, 0x0000, 1, u32Data);
				if (res > 0)
					return (res);
			}

			for (int i = 0; i < chipNumber; ++i) {
				u32Data[0] = 0x00;
				res = writeRegisters(i, 0x00, 0xD827, 1, u32Data);
				if (res > 0)
					return (res);

				u32Data[0] = 0x00;
				res = writeRegisters(i, 0x00, 0xD829, 1, u32Data);
				if (res > 0)
					return (res);
			}

			for (int i = 0; i < chipNumber; ++i) {
				if ((res = tuner.SAMBA_open(i)) > 0)
					return (res);
			}
		}

		// Stream type goes before architecture, and both run while initialized is still false, so
		// setArchitecture skips its masking and its clearing of 0x0000.
		if ((res = setStreamType(stream)) > 0)
			return (res);

		if ((res = setArchitecture(architecture)) > 0)
			return (res);

		for (int i = 0; i < chipNumber; ++i) {
			u32Data[0] = 0x01;
			res = writeRegisters(i, 0x00, 0xD8FD, 1, u32Data);
			if (res > 0)
				return (res);

			u32Data[0] = 0x01;
			res = writeRegisters(i, 0x00, 0xD833, 1, u32Data);
			if (res > 0)
				return (res);

			u32Data[0] = 0x00;
			res = writeRegisters(i, 0x00, 0xD830, 1, u32Data);
			if (res > 0)
				return (res);

			u32Data[0] = 0x00;
			res = writeRegisters(i, 0x08, 0xEC57, 1, u32Data);
			if (res > 0)
				return (res);

			u32Data[0] = 0x00;
			res = writeRegisters(i, 0x08, 0xEC58, 1, u32Data);
			if (res > 0)
				return (res);

			// setMultiplier loops over every chip itself, so with two chips it runs twice per call
			// here; each run recomputes fcw and writes it to all chips again.
			res = setMultiplier(Multiplier.Multiplier_1X);
			if (res > 0)
				return (res);

			// 0xD8B8 and 0xD8B9 are written on chip 0 on each pass, not on chip i.
			u32Data[0] = 0x01;
			res = writeRegisters(0, 0x00, 0xD8B8, 1, u32Data);
			if (res > 0)
				return (res);

			u32Data[0] = 0x01;
			res = writeRegisters(0, 0x00, 0xD8B9, 1, u32Data);
			if (res > 0)
				return (res);

			u32Data[0] = 0x00;
			res = writeRegisters(i, 0x00, 0xD831, 1, u32Data);
			if (res > 0)
				return (res);

			u32Data[0] = 0x00;
			res = writeRegisters(i, 0x00, 0xD832, 1, u32Data);
			if (res > 0)
				return (res);
		}

		// Reached only when every step succeeded.
		initialized = true;
		return (res);
	}

	/**
	 * Waits for lock in three stages, each polling with User.delay(25) between tries: up to 40
	 * reads of 0x0047 until a chip reports 1, up to 50 TPS checks until one chip is present, then
	 * up to 40 MPEG2 checks. DCA covers every chip but checks MPEG2 only on chip 0; other
	 * architectures cover just chip. On lock, quality and strength become 80; if the last stage
	 * runs out they become 0 and 20, while an earlier stage running out returns with the zeros set
	 * at the start.
	 */
	public long isLocked(final int chip, final boolean[] locked) {
		final int[] data = new int[1], value = new int[2], u32Data = new int[1];
		int start, end, i;
		long res;

		locked[0] = false;

		// 0x0047 and 0x0000 are cleared on chip only, even in DCA.
		u32Data[0] = 0x00;
		res = writeRegisters(chip, 0x08, 0x0047, 1, u32Data);
		if (res > 0)
			return (res);

		u32Data[0] = 0x00;
		res = writeRegisters(chip, 0x08, 0x0000, 1, u32Data);
		if (res > 0)
			return (res);

		if (architecture == Architecture.Architecture_DCA) {
			start = 0;
			end = chipNumber;
		}

		else {
			start = chip;
			end = (chip + 1);
		}

		for (i = start; i < end; i++) {
			statistic[i].signalPresented = statistic[i].signalLocked = false;
			statistic[i].signalQuality = statistic[i].signalStrength = 0;
		}

		// Both entries start at 0x02 so a chip that is not polled counts as reporting 0x02; the
		// loop stops early if any polled chip reads 1 or both read 2. value is indexed by chip
		// number, so only chips 0 and 1 fit.
		value[0] = 0x02;
		value[1] = 0x02;

		// Wait for a chip to report 0x01; 0x02 on both means no signal.
		boolean waiting = true;
		for (int count1 = 0; count1 < 40; ++count1) {
			for (int k = start; k < end; ++k) {
				res = readRegisters(k, 0x08, 0x0047, 1, data);
				value[k] = data[0];
				if (res > 0)
					return (res);
			}

			if (value[0] == 0x01 || value[1] == 0x01) {
				waiting = false;
				break;
			}

			else if (value[0] == 0x02 && value[1] == 0x02)
				break;

			User.delay(25);
		}

		// Still waiting here means the 40 tries ran out or both entries read 0x02; locked stays
		// false and the last read's status is returned.
		if (waiting)
			return (res);

		boolean presented = false;
		for (int count2 = 0; count2 < 50; ++count2) {
			for (i = start; i < end; ++i) {
				final boolean[] tps = new boolean[1];
				res = isTpsLocked(i, tps); // check TPS locked or not
				statistic[i].signalPresented = tps[0];
				if (res > 0)
					return (res);
				if (statistic[i].signalPresented) {
					presented = true;
					break;
				}
			}

			if (presented)
				break;

			User.delay(25);
		}

		if (!presented)
			return (res);

		for (int count3 = 0; count3 < 40; ++count3) {
			final boolean[] mpeg = new boolean[1];

			if (architecture == Architecture.Architecture_DCA) {
				res = isMpeg2Locked(0, mpeg); // check MPEG2 locked or not
				statistic[0].signalLocked = mpeg[0];
				if (res > 0)
					return (res);

				if (statistic[0].signalLocked) {
					for (i = start; i < end; ++i) {
						statistic[i].signalQuality = 80;
						statistic[i].signalStrength = 80;
					}

					locked[0] = true;
					break;
				}
			}

			else {
				res = isMpeg2Locked(chip, mpeg);
				statistic[chip].signalLocked = mpeg[0];
				if (res > 0)
					return (res);

				if (statistic[chip].signalLocked) {
					statistic[chip].signalQuality = 80;
					statistic[chip].signalStrength = 80;
					locked[0] = true;
					break;
				}
			}

			User.delay(25);
		}

		if (!locked[0]) {
			for (i = start; i < end; i++) {
				statistic[i].signalQuality = 0;
				statistic[i].signalStrength = 20;
			}
		}

		return (res);
	}

	/**
	 * ORs bit 0 of 0xF9F1, 0xF9F2 and 0xF9F3, and reports lock when any of them is 1. Each read
	 * returns early on error with locked still false.
	 */
	public long isMpeg2Locked(final int chip, final boolean[] locked) {
		final int[] config = new int[1], data = new int[1];
		final long res;

		locked[0] = false;

		long result = readRegisterBits(chip, 0x08, 0xF9F1, 0, 1, data);
		if (result > 0)
			return (result);

		config[0] |= data[0];

		result = readRegisterBits(chip, 0x08, 0xF9F2, 0, 1, data);
		if (result > 0)
			return (result);
		config[0] |= data[0];

		res = readRegisterBits(chip, 0x08, 0xF9F3, 0, 1, data);
		if (res > 0)
			return (res);
		config[0] |= data[0];

		if (config[0] == 0x01)
			locked[0] = true;

		return (res);
	}

	/**
	 * Reports lock when bit 0 of 0xF5A9 is set; locked is cleared first, so an error leaves it
	 * false.
	 */
	public long isTpsLocked(final int chip, final boolean[] locked) {
		final int[] data = new int[1];

		locked[0] = false;

		long res = readRegisterBits(chip, 0x08, 0xF5A9, 0, 1, data);
		if (res > 0)
			return (res);

		if (data[0] > 0)
			locked[0] = true;

		return (res);
	}

	/**
	 * Ready only when 0x01E8 reads exactly 1.
	 */
	public long isUARTReady(final int chip, final boolean[] ready) {
		final int[] data = new int[1];

		long res = readRegisters(chip, 0x08, 0x01E8, 1, data);
		if (res > 0)
			return (res);

		if (data[0] == 1)
			ready[0] = true;

		else
			ready[0] = false;

		return (res);
	}

	/**
	 * number[0] is the segment count. Type 0 segments are bulk-loaded between commands 36 and 37.
	 * Type 1 segments are sent with command 41, taking bytes from the running position in code.
	 * Other types carry a command built from their first two bytes. Command 35 ends the load. A
	 * version of 0 afterwards returns 58. A failed version read returns its error.
	 */
	public long loadFirmware(final int[] code, final Segment[] segment, final int[] number) {
		long res;

		final int[] version = new int[1];
		final int[] data = new int[1];
		// 0x07 goes to 0xF103 before any segment is sent.
		data[0] = 0x07;
		res = writeRegisters(0, 0x00, 0xF103, 1, data);
		if (res > 0)
			return (res);

		int position = 0;

		final int numbers = number[0];

		for (int i = 0; i < numbers; ++i) {
			final int length = segment[i].segmentLength;
			final int type = segment[i].segmentType;

			if (type == 0)
			{
				res = sendCommand(36, 0, 0x00, 0, null, 0, null);
				if (res > 0)
					return (res);

				// copyOfRange hands cmd exactly length bytes of code starting at position.
				res = cmd.loadFirmware(length, Arrays.copyOfRange(code, position, position + length));
				if (res > 0)
					return (res);

				res = sendCommand(37, 0, 0x00, 0, null, 0, null);
				if (res > 0)
					return (res);
			}

			else if (type == 1)
			{
				final int[] buffer = new int[length];
				System.arraycopy(code, position, buffer, 0, length);

				res = sendCommand(41, 0, 0x00, length, buffer, 0, null);
				if (res > 0)
					return (res);
			}

			else
			{
				// For these segments, the command and payload are taken from the running position
				// in code.
				final int query = (code[position] << 8) + code[position + 1];
				// Example: a 10-byte segment starting 0x01, 0x00 sends command 256 with its other
				// 8 bytes as payload.
				final int[] buffer = new int[length - 2];
				System.arraycopy(code, position + 2, buffer, 0, length - 2);

				res = sendCommand(query, 0, 0x00, length - 2, buffer, 0, null);
				if (res > 0)
					return (res);
			}

			// position advances by length for every segment type, so code must hold the segments
			// back to back in segment order.
			position += length;
		}

		res = sendCommand(35, 0, 0x00, 0, null, 0, null);
		if (res > 0)
			return (res);

		// The version check runs only after command 35 and User.delay(10).
		User.delay(10);

		res = getFirmwareVersion(0, version);
		if (res > 0)
			return (res);

		if (version[0] == 0)
			return (58);
		return (res);
	}

	/**
	 * Reads a 16-bit table address from 0x4A95 (high) and 0x4A96 (low) on chip 0. If it is 0
	 * nothing is written; otherwise number entries of table go one byte per write to consecutive
	 * block 0 addresses. Example: 0x41 and 0x80 place table[0] at 0x4180 and table[1] at 0x4181.
	 */
	public long loadIrTable(final int number, final int[] table) {
		long res;
		final int[] msb = new int[1], lsb = new int[1];

		res = readRegisters(0, 0x00, 0x4A95, 1, msb);
		if (res > 0)
			return (res);

		res = readRegisters(0, 0x00, 0x4A96, 1, lsb);
		if (res > 0)
			return (res);

		int j = (msb[0] << 8) + lsb[0];

		if (j > 0) // The memory address where firmware stored the IR symbol
					// table was found.
		{
			for (int i = 0; i < number; ++i) {
				final int[] data = new int[1];
				data[0] = table[i];
				res = writeRegisters(0, 0x00, j + i, 1, data);
				if (res > 0)
					return (res);
			}
		}

		return (res);
	}

	/**
	 * 0x004D on chip 0 holds a partition type: when nonzero, 0x004E is set to 1 before the scripts
	 * and back to 0 after, and with two chips only chip 0 receives them. Both the main script
	 * (scriptSets[0] entries) and the tuner script are written in runs of consecutive addresses,
	 * at most 20 values per write.
	 */
	public long loadScript(final StreamType type, final int[] scriptSets, final ValueSet[] scripts, final int[] register,
			final ValueSet[] script) {
		long res;
		final int number = 20;
		final int[] data = new int[number], partitionType = new int[1];
		final int[] version = new int[1], mode = new int[1];

		res = readRegisters(0, 0x08, 0x004D, 1, partitionType);
		if (res > 0)
			return (res);

		int m = chipNumber;
		if (partitionType[0] > 0 && chipNumber == 2)
			m = 1;

		if (partitionType[0] > 0) {
			final int[] buffer = new int[1];
			buffer[0] = 1;

			res = writeRegisters(0, 0x08, 0x004E, 1, buffer);
			if (res > 0)
				return (res);
		}

		if (scriptSets[0] != 0 && scripts != null) // Script set is available.
		{
			final int numbers = scriptSets[0];

			for (int i = 0; i < m; ++i) {
				for (int j = 0; j < numbers; ++j) {
					final int address = scripts[j].address; // start address
					data[0] = scripts[j].value;

					// Collect values of consecutive addresses into one write.
					int next = address;
					int length;
					// Example: addresses 0x10, 0x11, 0x12, 0x20 give one 3-byte write at 0x10 and
					// one 1-byte write at 0x20. The loop breaks before counting a mismatched
					// address, and stops at 20 because data holds 20 values.
					for (length = 1; j < numbers - 1 && length < number; ++length) {
						++next;
						if (next != scripts[j + 1].address)
							break;
						++j;
						data[length] = scripts[j].value;
					}

					res = writeRegisters(i, 0x08, address, length, data);
					if (res > 0)
						return (res);
				}
			}
		}

		res = readRegisters(0, 0x00, 0x1222, 1, version);
		if (res > 0)
			return (res);

		res = readRegisters(0, 0x00, 0x384F, 1, mode);
		if (res > 0)
			return (res);

		if (register[0] != 0 && script != null) // Tuner script is available.
		{
			int numbers, start;

			// When the tuner data lists a second count equal to the first and chip 0's 0x1222 and
			// 0x384F are not 0xF8 and 0xEA, the second block of entries is used. Example: counts
			// 30 and 30 on such a chip write entries 30 to 59; otherwise entries 0 to 29.
			if (register.length > 1 && register[1] == register[0]
					&& (version[0] != 0xF8 || mode[0] != 0xEA)) {
				start = register[0];
				numbers = register[0] + register[1];
			}

			else {
				numbers = register[0];
				start = 0;
			}

			for (int i = 0; i < m; ++i) {
				for (int j = start; j < numbers; ++j) {
					final int address = script[j].address;
					data[0] = script[j].value;

					// Collect values of consecutive addresses into one write.
					int next = address;
					int length;
					for (length = 1; j < numbers - 1 && length < number; ++length) {
						++next;
						if (next != script[j + 1].address)
							break;
						++j;
						data[length] = script[j].value;
					}

					res = writeRegisters(i, 0x08, address, length, data);
					if (res > 0)
						return (res);
				}
			}
		}

		if (partitionType[0] > 0) {
			final int[] buffer = new int[1];
			buffer[0] = 0;

			res = writeRegisters(0, 0x08, 0x004E, 1, buffer);
			if (res > 0)
				return (res);
		}

		return (res);
	}

	/**
	 * Creates a new Cmd in the static cmd field, so every instance switches to it. The tuner
	 * object is created only when cmd.initial returns 0; on failure tuner keeps its previous
	 * value, null on first use.
	 */
	public long open(final UsbManager manager, final Context context, final int mode) {
		cmd = new Cmd();

		long res = cmd.initial(manager, context, mode);
		if (res == 0)
			tuner = new Afatech_SAMBA();

		return (res);
	}

	/**
	 * Adds an offset derived from ifFrequency and bandwidth to the stored fcw and writes the
	 * 23-bit sum to 0xF1A3 through 0xF1A5, low byte first, one byte per write; the field fcw is
	 * not changed. The division happens before the final * 1024, so the offset moves in steps of
	 * 1024. Example: ifFrequency 500, bandwidth 8000 gives (4096000 + 3) / 8000 = 512, times 1024
	 * = 524288 (0x80000). A bandwidth of 0 throws ArithmeticException.
	 */
	public long programFcw(final int chip, final long ifFrequency, final long bandwidth) {
		int[] data = new int[1];
		final long forClock = (ifFrequency * 8 * 1024 + bandwidth / 2048)
				/ bandwidth * 1024;

		long fcw = (this.fcw + forClock) & 0x7FFFFF;

		data[0] = (int) (fcw & 0x00FF);
		long res = writeRegisters(chip, 0x08, 0xF1A3, 1, data);
		if (res > 0)
			return (res);

		data[0] = (int) ((fcw & 0xFF00) >> 8);
		res = writeRegisters(chip, 0x08, 0xF1A4, 1, data);
		if (res > 0)
			return (res);

		data[0] = (int) ((fcw & 0x7F0000) >> 16);
		res = writeRegisters(chip, 0x08, 0xF1A5, 1, data);

		return (res);
	}

	/**
	 * Passes fixed values of 1 for cmd's type and multiplier arguments along with the caller's
	 * address, length and buffer.
	 */
	public long readEepromValues(final int chip, final int address, final int length, final int[] buffer) {
		final int type = 1, multiplier = 1;
		return (cmd.readEepromValues(chip, type, address, multiplier, length, buffer));
	}

	/**
	 * Sends command 42 with a three-byte header of length, address and index, and asks for length
	 * reply bytes into buffer.
	 */
	public long readGenericRegisters(final int chip, final int address, final int index, final int length, final int[] buffer) {
		final int U8_CMD_DEBUG_I2CREAD = 42, U8_CMD_DEBUG_I2CREAD_N = 3;
		final int[] data = new int[U8_CMD_DEBUG_I2CREAD_N];

		data[0] = length;
		data[1] = address;
		data[2] = index;

		return (sendCommand(U8_CMD_DEBUG_I2CREAD, chip, 0, U8_CMD_DEBUG_I2CREAD_N, data, length, buffer));
	}

	/**
	 * Reboots only when firmware answers with a version that is neither 0 nor 0xFFFFFFFF (-1 as an
	 * int); in those two cases the status of the version read is returned and nothing else
	 * happens.
	 */
	public long reboot() {
		final int[] data = new int[1];

		long res = getFirmwareVersion(0, data);
		if (res > 0)
			return (res);

		if (data[0] == 0xFFFFFFFF)
			return (res);
		else if (data[0] != 0x00) {
			res = cmd.reboot(0);
			User.delay(1);
		}

		return (res);
	}

	/**
	 * Per chip, the reset bit is set and 0x0041 is cleared. The code then polls bit 1 of 0xF957
	 * every 10 ms for up to 150 tries and clears both bits. A timeout still falls through to the
	 * clears and then returns 1.
	 */
	public long reset() {
		final int[] data = new int[1];
		long res = 0;

		for (int i = 0; i < chipNumber; ++i) {
			res = writeRegisterBits(i, 0x08, 0xF957, 4, 1, 1);
			if (res > 0)
				return (res);

			data[0] = 0x00;
			res = writeRegisters(i, 0x08, 0x0041, 1, data);
			if (res > 0)
				return (res);

			int j = 0;
			while (j < 150) {
				res = readRegisterBits(i, 0x08, 0xF957, 1, 1, data);
				if (res > 0)
					return (res);

				if (data[0] > 0) {
					break;
				}

				else
					User.delay(10);

				++j;
			}

			res = writeRegisterBits(i, 0x08, 0xF957, 1, 1, 0);
			if (res > 0)
				return (res);

			res = writeRegisterBits(i, 0x08, 0xF957, 4, 1, 0);
			if (res > 0)
				return (res);

			// The timeout value 1 is returned only after both bits are cleared, and chips after
			// this one are not reset.
			if (j == 150)
				return (1);
		}

		return (res);
	}

	/**
	 * Holds 0xD8B7 at 0, writes 2 to 0x01EB, sets the UART to 9600 (sent as code 0x00 by
	 * setUARTBaudrate), waits 5 ms, then writes 1 to 0xD8B7. getATR calls this before polling for
	 * the answer.
	 */
	public long resetSmartCard(final int chip) {
		long res;
		final int[] data = new int[1];
		data[0] = 0x00; // 0x00: SC interface resets;
						// 0x01: execute sc.

		res = writeRegisters(chip, 0x00, 0xD8B7, 1, data);
		if (res > 0)
			return (res);

		data[0] = 0x02;
		res = writeRegisters(chip, 0x08, 0x01EB, 1, data);
		if (res > 0)
			return (res);

		res = setUARTBaudrate(chip, 9600);
		if (res > 0)
			return (res);

		SystemClock.sleep(5);

		data[0] = 0x01;
		res = writeRegisters(chip, 0x00, 0xD8B7, 1, data);

		return (res);
	}

	/**
	 * index is the byte count: 0 returns 0 at once and more than 255 returns 57. Each full 48-byte
	 * piece goes out as a 49-byte frame (count, then data) with command 5; the last piece of 1 to
	 * 48 bytes is preceded by writing 1 to 0x01EC. Example: 100 bytes go as 48, 48, then 4 in a
	 * 5-byte frame; exactly 48 bytes take the last-piece path at once.
	 */
	public long sentUARTData(final int chip, int index, final int[] buffer) {
		final int[] data = new int[49], count = new int[1];
		long stream = 0;
		int remain;

		if (index == 0)
			return (0);

		if (index > 0xFF)
			return (57);

		remain = 0; // Send remaining data bytes from this array position.

		while (index != 0) {
			// Copies min(48, index) bytes of buffer from remain into data from index 1, leaving
			// data[0] for the count.
			for (int i = 0; i < 48 && i < index; ++i)
				data[i + 1] = buffer[i + remain];

			if (index > 48) { // Send the next 48 bytes.
				data[0] = 48;

				stream = sendCommand(5, chip, 0x08, 49, data, 0, null);
				if (stream > 0)
					return (stream);

				remain += 48; // Send 48 bytes data continued at this array
								// position.
				index -= 48; // 48 bytes already sent, so subtract 48.
			}

			else // Last remaining bytes
			{
				count[0] = 01; // Mark tail data present.

				stream = writeRegisters(chip, 0x08, 0x01EC, 0x01, count);
				if (stream > 0)
					return (stream);

				data[0] = index;

				stream = sendCommand(5, chip, 0x08, index + 1, data, 0, null);
				if (stream > 0)
					return (stream);

				remain += index; // Overall bytes sent completely.

				index = 0; // Last remaining (tail) data already sent,
							// so set to zero.
			}
		}

		return (stream);
	}

	/**
	 * Builds per-chip flag arrays for the architecture, writes them chip by chip from the last
	 * chip down to chip 0, writes the two tuner flags for each chip, then writes chip 0's 0xDDxx
	 * and 0xF9xx settings. The arrays have two entries, so chipNumber must be 1 or 2.
	 * this.architecture changes only after every write succeeds.
	 */
	public long setArchitecture(final Architecture architecture) {
		final int[] offset = new int[2];
		final int[] u32Data = new int[2], U8_RF_Tuner = new int[2],
				U8IF_Slave0 = new int[2], SCREMOTE_IS_SHARED = new int[2],
				U8IF_Slave1 = new int[2], U32_TSI_Slave0 = new int[2],
				Afa_Tuner = new int[2], U32_TSI_Slave1 = new int[2],
				slaveAddress = new int[2];

		long res = readRegisters(0, 0x00, 0x1223, 2, offset);
		if (res > 0)
			return (res);

		int id = (offset[1] << 8);
		id |= (offset[0]);

		if (architecture == Architecture.Architecture_DCA) {
			for (int i = 0; i < chipNumber; ++i) {
				U8_RF_Tuner[i] = 0x00;
				U8IF_Slave0[i] = 0x00;
				SCREMOTE_IS_SHARED[i] = 0x00;
				U8IF_Slave1[i] = 0x00;
				U32_TSI_Slave0[i] = 0x00;
				Afa_Tuner[i] = 0x01;
				U32_TSI_Slave1[i] = 0x00;
				slaveAddress[i] = 0x00;
			}

			// A single chip in DCA keeps its own tuner flag (U8_RF_Tuner 1, Afa_Tuner 0). With
			// several chips the first and last chips get the slave flags and slave address 0x77,
			// or 0x44 for chip ids 0x9135 and 0x9175; tuners 0x35, 0x39 and 0x3A get no
			// U32_TSI_Slave1 flag and address 0.
			if (chipNumber == 1) { // single chip
				U8_RF_Tuner[0] = 0x01;
				Afa_Tuner[0] = 0x00;
			}

			else if (tuner.tunerId != 0x35 && tuner.tunerId != 0x39
					&& tuner.tunerId != 0x3A) {
				if (id != 0x9135 && id != 0x9175) {
					U8IF_Slave0[chipNumber - 1] = 0x01;
					SCREMOTE_IS_SHARED[0] = 0x01;
					U8IF_Slave1[0] = 0x01;
					U32_TSI_Slave0[chipNumber - 1] = 0x01;
					U32_TSI_Slave1[0] = 0x01;
					U32_TSI_Slave1[chipNumber - 1] = 0x01;
					slaveAddress[0] = 0x77;
					slaveAddress[chipNumber - 1] = 0x77;
				}

				else {
					U8IF_Slave0[chipNumber - 1] = 0x01;
					SCREMOTE_IS_SHARED[0] = 0x01;
					U8IF_Slave1[0] = 0x01;
					U32_TSI_Slave0[chipNumber - 1] = 0x01;
					U32_TSI_Slave1[0] = 0x01;
					U32_TSI_Slave1[chipNumber - 1] = 0x01;
					slaveAddress[0] = 0x44;
					slaveAddress[chipNumber - 1] = 0x44;
				}
			}

			else {
				U8IF_Slave0[chipNumber - 1] = 0x01;
				SCREMOTE_IS_SHARED[0] = 0x01;
				U8IF_Slave1[0] = 0x01;
				U32_TSI_Slave0[chipNumber - 1] = 0x01;
				U32_TSI_Slave1[0] = 0x00;
				U32_TSI_Slave1[chipNumber - 1] = 0x00;
				slaveAddress[0] = 0x00;
				slaveAddress[chipNumber - 1] = 0x00;
			}
		}

		else { // for PIP
			// PIP gives every chip U8_RF_Tuner 1 and all other flags 0.
			for (int i = 0; i < chipNumber; ++i) {
				U8_RF_Tuner[i] = 0x01;
				U8IF_Slave0[i] = 0x00;
				SCREMOTE_IS_SHARED[i] = 0x00;
				U8IF_Slave1[i] = 0x00;
				U32_TSI_Slave0[i] = 0x00;
				Afa_Tuner[i] = 0x00;
				U32_TSI_Slave1[i] = 0x00;
				slaveAddress[i] = 0x00;
			}
		}

		// Only on calls after initializeDevice is the DCA output masked first; during
		// initialization the flags are written directly.
		if (initialized) {
			res = maskDcaOutput();
			if (res > 0)
				return (res);
		}

		if (tuner.tunerId != 0x35 && tuner.tunerId != 0x39
				&& tuner.tunerId != 0x3A && id != 0x9135 && id != 0x9175) {

			// Chips are written from the highest index down to chip 0.
			for (int i = chipNumber; i > 0; --i) {
				res = writeRegisterBits(i - 1, 0x08, 0xCFFF, 0, 1, U8IF_Slave0[i - 1]);
				if (res > 0)
					return (res);

				if (i == 1) { // for Master
					if (hostInterface[0] > 0) { // for Serial
						res = writeRegisterBits(i - 1, 0x00, 0xCFFF, 0, 1, SCREMOTE_IS_SHARED[i - 1]);
						if (res > 0)
							return (res);

						res = writeRegisterBits(i - 1, 0x00, 0xCFFF, 0, 1, 0);
						if (res > 0)
							return (res);
					}

					else { // for parallel
						res = writeRegisterBits(i - 1, 0x00, 0xCFFF, 0, 1, SCREMOTE_IS_SHARED[i - 1]);
						if (res > 0)
							return (res);

						res = writeRegisterBits(i - 1, 0x00, 0xCFFF, 0, 1, 0);
						if (res > 0)
							return (res);
					}
				}

				else { // for Slave
					res = writeRegisterBits(i - 1, 0x00, 0xCFFF, 0, 1, SCREMOTE_IS_SHARED[i - 1]);
					if (res > 0)
						return (res);

					res = writeRegisterBits(i - 1, 0x00, 0xCFFF, 0, 1, 0);
					if (res > 0)
						return (res);
				}

				res = writeRegisterBits(i - 1, 0x08, 0xCFFF, 0, 1, U8IF_Slave1[i - 1]);
				if (res > 0)
					return (res);

				if (i == 1) { // for Master
					if (hostInterface[0] > 0) { // for Serial
						res = writeRegisterBits(i - 1, 0x00, 0xCFFF, 0, 1, U32_TSI_Slave0[i - 1]);
						if (res > 0)
							return (res);

						res = writeRegisterBits(i - 1, 0x00, 0xCFFF, 0, 1, 0);
						if (res > 0)
							return (res);
					}

					else { // for parallel
						res = writeRegisterBits(i - 1, 0x00, 0xCFFF, 0, 1, U32_TSI_Slave0[i - 1]);
						if (res > 0)
							return (res);

						res = writeRegisterBits(i - 1, 0x00, 0xCFFF, 0, 1, 0);
						if (res > 0)
							return (res);
					}
				}

				else { // for Slave
					res = writeRegisterBits(i - 1, 0x00, 0xCFFF, 0, 1, U32_TSI_Slave0[i - 1]);
					if (res > 0)
						return (res);

					res = writeRegisterBits(i - 1, 0x00, 0xCFFF, 0, 1, 0);
					if (res > 0)
						return (res);
				}

				res = writeRegisterBits(i - 1, 0x08, 0xCFFF, 0, 1, U32_TSI_Slave1[i - 1]);
				if (res > 0)
					return (res);

				res = writeRegisterBits(i - 1, 0x08, 0xCFFF, 0, 8, slaveAddress[i - 1]);
				if (res > 0)
					return (res);
			}
		}

		else {

			for (int i = chipNumber; i > 0; --i) {
				res = writeRegisterBits(i - 1, 0x08, 0xCFFF, 0, 1, U8IF_Slave0[i - 1]);
				if (res > 0)
					return (res);

				res = writeRegisterBits(i - 1, 0x00, 0xCFFF, 0, 1, SCREMOTE_IS_SHARED[i - 1]);
				if (res > 0)
					return (res);

				res = writeRegisterBits(i - 1, 0x08, 0xCFFF, 0, 1, U8IF_Slave1[i - 1]);
				if (res > 0)
					return (res);

				res = writeRegisterBits(i - 1, 0x00, 0xCFFF, 0, 1, U32_TSI_Slave0[i - 1]);
				if (res > 0)
					return (res);

				res = writeRegisterBits(i - 1, 0x08, 0xCFFF, 0, 1, U32_TSI_Slave1[i - 1]);
				if (res > 0)
					return (res);

				res = writeRegisterBits(i - 1, 0x08, 0xCFFF, 0, 8, slaveAddress[i - 1]);
				if (res > 0)
					return (res);
			}
		}

		for (int i = 0; i < chipNumber; ++i) {
			res = writeRegisterBits(i, 0x08, 0xCFFF, 0, 1, U8_RF_Tuner[i]);
			if (res > 0)
				return (res);

			res = writeRegisterBits(i, 0x08, 0xCFFF, 0, 1, Afa_Tuner[i]);
			if (res > 0)
				return (res);
		}

		if (initialized) {
			for (int i = 0; i < chipNumber; i++) {
				u32Data[0] = 0x00;
				res = writeRegisters(i, 0x08, 0x0000, 1, u32Data);
				if (res > 0)
					return (res);
			}
		}

		// configMultiChip is true only for PIP with more than one chip; it adds writes to 0xDD11
		// bit 6, 0xDD8A and 0xDD0D on chip 0 and sets bit 0 of 0xF985, 0xD91C, 0xF990 and clears
		// 0xF9B5 on the other chips.
		boolean configMultiChip = false;

		if (( chipNumber > 1) && ( architecture == Architecture.Architecture_PIP)) {
			configMultiChip = true;
		}

		// Bit 0 of 0xF99D and 0xF9A4 are set here and cleared again further down, around the
		// settings in between.
		res = writeRegisterBits(0, 0x08, 0xF99D, 0, 1, 1);
		if (res > 0)
			return (res);

		res = writeRegisterBits(0, 0x08, 0xF9A4, 0, 1, 1);
		if (res > 0)
			return (res);

		res = writeRegisterBits(0, 0x00, 0xDD11, 0x05, 1, 0);
		if (res > 0)
			return (res);

		res = writeRegisterBits(0, 0x00, 0xDD11, 0x06, 1, 0);
		if (res > 0)
			return (res);

		res = writeRegisterBits(0, 0x00, 0xDD13, 0x05, 1, 0);
		if (res > 0)
			return (res);

		res = writeRegisterBits(0, 0x00, 0xDD13, 0x06, 1, 0);
		if (res > 0)
			return (res);

		res = writeRegisterBits(0, 0x00, 0xDD11, 0x05, 1, 1);
		if (res > 0)
			return (res);

		u32Data[0] = 0x0EB0;
		u32Data[1] = 0x000E;

		res = writeRegisters(0, 0x00, 0xDD88, 2, u32Data);
		if (res > 0)
			return (res);

		u32Data[0] = 0x80;
		res = writeRegisters(0, 0x00, 0xDD0C, 1, u32Data);
		if (res > 0)
			return (res);

		if (configMultiChip) {
			res = writeRegisterBits(0, 0x00, 0xDD11, 0x06, 1, 1);
			if (res > 0)
				return (res);

			u32Data[0] = 0x0EB0;
			u32Data[1] = 0x000E;

			res = writeRegisters(0, 0x00, 0xDD8A, 2, u32Data);
			if (res > 0)
				return (res);

			u32Data[0] = 0x80;
			res = writeRegisters(0, 0x00, 0xDD0D, 1, u32Data);
			if (res > 0)
				return (res);
		}

		res = writeRegisterBits(0, 0x08, 0xF985, 0x00, 1, 0);
		if (res > 0)
			return (res);

		res = writeRegisterBits(0, 0x08, 0xF986, 0x00, 1, 0);
		if (res > 0)
			return (res);

		if (configMultiChip) {
			res = writeRegisterBits(0, 0x08, 0xF9A3, 0x00, 1, 1);
			if (res > 0)
				return (res);

			for (int i = 1; i < chipNumber; i++) {
				res = writeRegisterBits(i, 0x08, 0xF985, 0x00, 1, 1);
				if (res > 0)
					return (res);

				res = writeRegisterBits(i, 0x00, 0xD91C, 0x00, 1, 1);
				if (res > 0)
					return (res);
			}

			res = writeRegisterBits(0, 0x08, 0xF9CD, 0x00, 1, 1);
			if (res > 0)
				return (res);
		}

		else {
			res = writeRegisterBits(0, 0x08, 0xF9A3, 0x00, 1, 0);
			if (res > 0)
				return (res);

			for (int i = 1; i < chipNumber; i++) {
				res = writeRegisterBits(i, 0x08, 0xF985, 0x00, 1, 0);
				if (res > 0)
					return (res);

				res = writeRegisterBits(i, 0x00, 0xD91C, 0x00, 1, 0);
				if (res > 0)
					return (res);
			}

			res = writeRegisterBits(0, 0x08, 0xF9CD, 0x00, 1, 0);
			if (res > 0)
				return (res);
		}

		res = writeRegisterBits(0, 0x08, 0xF99D, 0, 1, 0);
		if (res > 0)
			return (res);

		res = writeRegisterBits(0, 0x08, 0xF9A4, 0, 1, 0);
		if (res > 0)
			return (res);

		if (configMultiChip) {
			res = writeRegisterBits(0, 0x08, 0xF9A5, 0x00, 1, 0);
			if (res > 0)
				return (res);

			res = writeRegisterBits(0, 0x08, 0xF9B5, 0x00, 1, 1);
			if (res > 0)
				return (res);

			for (int i = 1; i < chipNumber; i++) {
				res = writeRegisterBits(i, 0x08, 0xF990, 0x00, 1, 1);
				if (res > 0)
					return (res);

				res = writeRegisterBits(i, 0x08, 0xF9B5, 0x00, 1, 0);
				if (res > 0)
					return (res);
			}
		}

		this.architecture = architecture;
		return (res);
	}

	/**
	 * 4096 is refused with 19 before any write. 1024 writes 1 to both bit 2 and bit 1 of 0xF41A on
	 * every chip and 2048 writes 1 and 0, the patterns getBurstSize decodes. The burstSize field
	 * changes only when all chips succeed; a null argument throws NullPointerException at the
	 * switch.
	 */
	public long setBurstSize(final BurstSize burstSize) {
		if (burstSize == BurstSize.BurstSize_4096)
			return (19);

		long res = 0;

		switch (burstSize) {
		case BurstSize_1024:
			for (int i = 0; i < chipNumber; ++i) {
				res = writeRegisterBits(i, 0x00, 0xF41A, 2, 1, 1);
				if (res > 0)
					return (res);

				res = writeRegisterBits(i, 0x00, 0xF41A, 1, 1, 1);
				if (res > 0)
					return (res);
			}

			this.burstSize = BurstSize.BurstSize_1024;
			break;

		case BurstSize_2048:
			for (int i = 0; i < chipNumber; i++) {
				res = writeRegisterBits(i, 0x00, 0xF41A, 2, 1, 1);
				if (res > 0)
					return (res);

				res = writeRegisterBits(i, 0x00, 0xF41A, 1, 1, 0);
				if (res > 0)
					return (res);
			}

			this.burstSize = BurstSize.BurstSize_2048;
			break;

		case BurstSize_4096:
			for (int i = 0; i < chipNumber; i++) {
				res = writeRegisterBits(i, 0x00, 0xF41A, 2, 1, 0);
				if (res > 0)
					return (res);

				res = writeRegisterBits(i, 0x00, 0xF41A, 1, 1, 1);
				if (res > 0)
					return (res);
			}

			this.burstSize = BurstSize.BurstSize_4096;
			break;
		}

		return (res);
	}

	/**
	 * Tuner id 112 selects the normal tuner configuration and 113 the first LNA configuration; any
	 * other id returns 9 without touching the tuner.
	 */
	public long setBusTuner(final TunerID tunerId) {
		switch (tunerId.value) {
		case 112:
			tuner.SAMBA_setConfig(SAMBA_LNA.SAMBA_NORMAL);
			break;

		case 113:
			tuner.SAMBA_setConfig(SAMBA_LNA.SAMBA_LNA_Config_1);
			break;

		default:
			return (9);
		}

		return (0);
	}

	/**
	 * Writes the multiplier flag to 0x0045 on every chip before recomputing the FCW. computeFcw
	 * reads that flag back from chip 0, so this order must stay. A failed FCW write stops the loop
	 * and is returned.
	 */
	public long setMultiplier(final Multiplier multiplier) {
		int[] data = new int[3];
		int[] u32Data = new int[1];
		final long[] data32 = new long[1];
		// Multiplier_1X writes 0x00 and any other multiplier 0x01.
		int value = (multiplier == Multiplier.Multiplier_1X) ? 0x00 : 0x01;
		long res;

		for (int i = 0; i < chipNumber; ++i)
		{
			u32Data[0] = value;
			res = writeRegisters(i, 0x08, 0x0045, 1, u32Data);
			if (res > 0)
				return (res);
		}

		res = computeFcw(adcFrequency, tuner.ifFrequency, tuner.inversion, data32); // calculation
																	// for FCW
		if (res > 0)
			return (res);

		fcw = data32[0];

		// Example: an fcw of 6750208 (0x670000) is sent as 0x00, 0x00, 0x67.
		data[0] = (int) (fcw & 0x00FF);
		data[1] = (int) ((fcw & 0xFF00) >> 8);
		data[2] = (int) ((fcw & 0x7F0000) >> 16);

		for (int i = 0; i < chipNumber; ++i) { // Transfer calculated FCW
			res = writeRegisters(i, 0x08, 0x0029, 3, data);
			if (res > 0)
				return (res);
		}

		return (res);
	}

	/**
	 * Writes on unchanged to 0x01E7 on chip.
	 */
	public long setOneSeg(final int chip, final int on) {
		int[] data = new int[1];
		data[0] = on;

		return (writeRegisters(chip, 0x08, 0x01E7, 0x01, data));
	}

	/**
	 * Both setters write mode to the shared 0x0039; layer C is set only if layer B succeeded.
	 */
	public long setStatisticRange_LayerBC(final int chip, final int mode, final int period0, final int period1) {
		long res = setViterbiRange_LayerB(chip, mode, period0);
		if (res == 0)
			res = setViterbiRange_LayerC(chip, mode, period1);

		return (res);
	}

	/**
	 * For the datagram type it first sets bit 2 of 0xF41F and clears bit 0 of 0xF990 on each chip;
	 * every type then sets bit 0 of 0xF41A on each chip. Tuners 0x35, 0x39, 0x3A and chips 0x9135,
	 * 0x9175 use the second table of writes. In both, parallel clears bit 0 of 0xF985 and sets
	 * 0xF986, serial sets 0xF985, and datagram clears both on chip 0 only.
	 */
	public long setStreamType(final StreamType stream) {
		final int[] id = new int[2];

		long res = readRegisters(0, 0x00, 0x1223, 2, id);
		if (res > 0)
			return (res);

		final int chipId = (id[1] << 8) | id[0];

		if (stream == StreamType.StreamType_DVBT_DATAGRAM) {
			for (int i = 0; i < chipNumber; i++) {
				res = writeRegisterBits(i, 0x00, 0xF41F, 2, 1, 1);

				if (res > 0)
					return (res);

				res = writeRegisterBits(i, 0x08, 0xF990, 0, 1, 0);

				if (res > 0)
					return (res);
			}
		}

		for (int i = 0; i < chipNumber; i++) {
			res = writeRegisterBits(i, 0x00, 0xF41A, 0, 1, 1);

			if (res > 0)
				return (res);
		}

		if (tuner.tunerId != 0x35 && tuner.tunerId != 0x39
				&& tuner.tunerId != 0x3A && chipId != 0x9135 && chipId != 0x9175) {
			switch (stream) {
			case StreamType_DVBT_PARALLEL:
				for (int i = 0; i < chipNumber; i++) {
					res = writeRegisterBits(i, 0x08, 0xF985, 0, 1, 0);

					if (res > 0)
						return (res);

					res = writeRegisterBits(i, 0x08, 0xF986, 0, 1, 1);

					if (res > 0)
						return (res);

					if (i == 0) { // for master
						if (hostInterface[0] > 0) { // for Serial
							res = writeRegisterBits(i, 0x00, 0xCFFF, 0, 1, 0);

							if (res > 0)
								return (res);

							res = writeRegisterBits(i, 0x00, 0xCFFF, 0, 1, 1);

							if (res > 0)
								return (res);

						}

						else { // for Parallel
							res = writeRegisterBits(i, 0x00, 0xD91C, 0, 1, 0);

							if (res > 0)
								return (res);

							res = writeRegisterBits(i, 0x00, 0xD91B, 0, 1, 1);

							if (res > 0)
								return (res);
						}
					}

					else { // for slave
						res = writeRegisterBits(i, 0x00, 0xCFFF, 0, 1, 0);

						if (res > 0)
							return (res);

						res = writeRegisterBits(i, 0x00, 0xCFFF, 0, 1, 1);

						if (res > 0)
							return (res);
					}
				}

				break;

			case StreamType_DVBT_SERIAL:
				for (int i = 0; i < chipNumber; i++) {
					res = writeRegisterBits(i, 0x08, 0xF985, 0, 1, 1);

					if (res > 0)
						return (res);

					if (i == 0) { // for master
						if (hostInterface[0] > 0) { // for Serial
							res = writeRegisterBits(i, 0x00, 0xCFFF, 0, 1, 1);

							if (res > 0)
								return (res);
						}

						else { // for parallel
							res = writeRegisterBits(i, 0x00, 0xD91C, 0, 1, 1);

							if (res > 0)
								return (res);
						}
					}

					else { // for slave
						res = writeRegisterBits(i, 0x00, 0xCFFF, 0, 1, 1);

						if (res > 0)
							return (res);
					}
				}

				break;

			case StreamType_DVBT_DATAGRAM:
				res = writeRegisterBits(0, 0x08, 0xF985, 0, 1, 0);

				if (res > 0)
					return (res);

				res = writeRegisterBits(0, 0x08, 0xF986, 0, 1, 0);

				if (res > 0)
					return (res);

				if (chipNumber > 1) {
					if (hostInterface[0] > 0) {
						res = writeRegisterBits(0, 0x00, 0xD91C, 0, 1, 0);

						if (res > 0)
							return (res);

						res = writeRegisterBits(0, 0x00, 0xD91B, 0, 1, 1);

						if (res > 0)
							return (res);
					}

					else {
						res = writeRegisterBits(0, 0x00, 0xCFFF, 0, 1, 0);

						if (res > 0)
							return (res);

						res = writeRegisterBits(0, 0x00, 0xCFFF, 0, 1, 1);

						if (res > 0)
							return (res);
					}
				}

				else {
					res = writeRegisterBits(0, 0x00, 0xCFFF, 0, 1, 0);

					if (res > 0)
						return (res);

					res = writeRegisterBits(0, 0x00, 0xCFFF, 0, 1, 1);

					if (res > 0)
						return (res);

					res = writeRegisterBits(0, 0x00, 0xD91C, 0, 1, 0);

					if (res > 0)
						return (res);

					res = writeRegisterBits(0, 0x00, 0xD91B, 0, 1, 1);

					if (res > 0)
						return (res);
				}

				break;

			default:
				break;
			}
		}

		else {
			switch (stream) {
			case StreamType_DVBT_PARALLEL:
				for (int i = 0; i < chipNumber; i++) {
					res = writeRegisterBits(i, 0x08, 0xF985, 0, 1, 0);

					if (res > 0)
						return (res);

					res = writeRegisterBits(i, 0x08, 0xF986, 0, 1, 1);

					if (res > 0)
						return (res);

					res = writeRegisterBits(i, 0x00, 0xD91C, 0, 1, 0);

					if (res > 0)
						return (res);

					res = writeRegisterBits(i, 0x00, 0xD91B, 0, 1, 1);

					if (res > 0)
						return (res);
				}

				break;

			case StreamType_DVBT_SERIAL:
				for (int i = 0; i < chipNumber; i++) {
					res = writeRegisterBits(i, 0x08, 0xF985, 0, 1, 1);

					if (res > 0)
						return (res);

					res = writeRegisterBits(i, 0x00, 0xD91C, 0, 1, 1);

					if (res > 0)
						return (res);
				}

				break;

			case StreamType_DVBT_DATAGRAM:
				res = writeRegisterBits(0, 0x08, 0xF985, 0, 1, 0);

				if (res > 0)
					return (res);

				res = writeRegisterBits(0, 0x08, 0xF986, 0, 1, 0);

				if (res > 0)
					return (res);

				res = writeRegisterBits(0, 0x00, 0xD91C, 0, 1, 0);

				if (res > 0)
					return (res);

				res = writeRegisterBits(0, 0x00, 0xD91B, 0, 1, 0);

				if (res > 0)
					return (res);
				break;

			default:
				break;
			}
		}

		// The result of User.mpegConfig becomes the method's status, and streamType is recorded
		// whatever it returns.
		res = User.mpegConfig();

		streamType = stream;
		return (res);
	}

	/**
	 * Only 19200 selects code 0x01; 9600 and every other rate send 0x00 with command 6.
	 */
	public long setUARTBaudrate(final int chip, final int baudrate) {
		final int[] data = new int[1];

		if (baudrate == 19200)
			data[0] = 0x01;
		else
			data[0] = 0x00;

		return (sendCommand(6, chip, 0x08, 1, data, 0, null));
	}

	/**
	 * Writes mode to 0x0039, then period to 0x003A and period >> 8 to 0x003B, stopping at the
	 * first error; 1000 gives a high part of 3.
	 */
	public long setViterbiRange(final int chip, final int mode, final int period) {
		final int[] mcode = new int[1];
		final int[] pcode = new int[1];

		long res = writeRegisters(chip, 0x08, 0x0039, 1, new int[] { mode });
		if (res > 0)
			return (res);

		mcode[0] = period; // Mask code part.
		pcode[0] = period >> 8; // Period code part.

		res = writeRegisters(chip, 0x08, 0x003A, 1, mcode);
		if (res > 0)
			return (res);

		res = writeRegisters(chip, 0x08, 0x003B, 1, pcode);

		return (res);
	}

	/**
	 * Mirrors readEepromValues with the same fixed type and multiplier of 1.
	 */
	public long writeEepromValues(final int chip, final int address, final int length, final int[] buffer) {
		final int type = 1, mul = 1;
		return (cmd.writeEepromValues(chip, type, address, mul, length, buffer));
	}

	/**
	 * Builds a frame of length, address and index followed by the payload and sends length + 3
	 * bytes with command 43. The frame array holds 256 entries, so a length above 253 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public long writeGenericRegisters(final int chip, final int address, final int index, final int length, final int[] buffer) {
		final int U8_CMD_DEBUG_I2CWRITE = 43, U8_CMD_DEBUG_I2CWRITE_N = 256;
		final int[] data = new int[U8_CMD_DEBUG_I2CWRITE_N];

		data[0] = length;
		data[1] = address;
		data[2] = index;

		for (int i = 0; i < length; ++i)
			data[3 + i] = buffer[i];

		return (sendCommand(U8_CMD_DEBUG_I2CWRITE, chip, 0, length + 3, data, 0, null));
	}
}
