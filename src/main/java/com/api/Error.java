/*
 * Defines the API's numeric result codes as long constants in one flat class that has no methods
 * and no state. The codes fall into ranges by size. There are consecutive small numbers from 0 to
 * 76, a second run from 257, and hexadecimal codes whose top byte marks a family, such as 0x02 for
 * the I2C group and 0x03 for most USB codes. Every constant here has a distinct value, so
 * comparing a returned code with == against one constant picks out exactly one name.
 */
package com.api;

/**
 * Each field is a compile-time constant, so its value is copied into the classes that read it when
 * they are compiled. Changing a number here means recompiling every class that uses it, or those
 * classes keep the old value. Because the fields are long, an int result can be compared with them
 * directly through widening, but storing one in an int needs an explicit cast.
 */
public class Error
{
	/*===============================================


			General Definition


	================================================*/
	public static final long Error_NO_ERROR = 0;
	/**
	 * The codes from here through Error_GET_ATR_TIMEOUT run one by one from 1 to 76 with no gaps,
	 * so any value in that range already belongs to a constant.
	 */
	public static final long Error_RESET_TIMEOUT = 1;
	public static final long Error_WRITE_REG_TIMEOUT = 2;
	public static final long Error_WRITE_TUNER_TIMEOUT = 3;
	public static final long Error_WRITE_TUNER_FAIL = 4;
	public static final long Error_RSD_COUNTER_NOT_READY = 5;
	public static final long Error_VTB_COUNTER_NOT_READY = 6;
	public static final long Error_FEC_MON_NOT_ENABLED = 7;
	public static final long Error_INVALID_DEV_TYPE = 8;
	public static final long Error_INVALID_TUNER_TYPE = 9;
	public static final long Error_OPEN_FILE_FAIL = 10;
	public static final long Error_WRITEFILE_FAIL = 11;
	public static final long Error_READFILE_FAIL = 12;
	public static final long Error_CREATEFILE_FAIL = 13;
	public static final long Error_MALLOC_FAIL = 14;
	public static final long Error_INVALID_FILE_SIZE = 15;
	public static final long Error_INVALID_READ_SIZE = 16;
	public static final long Error_LOAD_FW_DONE_BUT_FAIL = 17;
	public static final long Error_NOT_IMPLEMENTED = 18;
	public static final long Error_NOT_SUPPORT = 19;
	public static final long Error_WRITE_MBX_TUNER_TIMEOUT = 20;
	public static final long Error_DIV_MORE_THAN_8_CHIPS = 21;
	public static final long Error_DIV_NO_CHIPS = 22;
	public static final long Error_SUPER_FRAME_CNT_0 = 23;
	public static final long Error_INVALID_FFT_MODE = 24;
	public static final long Error_INVALID_CONSTELLATION_MODE = 25;
	public static final long Error_RSD_PKT_CNT_0 = 26;
	public static final long Error_FFT_SHIFT_TIMEOUT = 27;
	public static final long Error_WAIT_TPS_TIMEOUT = 28;
	public static final long Error_INVALID_BW = 29;
	public static final long Error_INVALID_BUF_LEN = 30;
	public static final long Error_NL_PTR = 31; // Natlan Ptr not available
	public static final long Error_INVALID_AGC_VOLT = 32; // Out of valid range
	public static final long Error_MT_OPEN_FAIL = 33; // MTK API. MT_OpenTuner()
																	// fail
	public static final long Error_MT_TUNE_FAIL = 34; // MT_TuneRF() return fail
	public static final long Error_CMD_NOT_SUPPORTED = 35; // Not supported
																					// command.
	public static final long Error_CE_NOT_READY = 36; // CE not ready. Cannot do
																	// CE request/release
	public static final long Error_EMBX_INT_NOT_CLEARED = 37; // EMBX interrupt
																						// not
																						// cleared
	public static final long Error_INV_PLUP_VOLT = 38;
	public static final long Error_FREQ_OUT_OF_RANGE = 39; // Freq out of range
	public static final long Error_INDEX_OUT_OF_RANGE = 40;
	public static final long Error_NL_SETTUNER_PTR = 41; // Natlan SetTuner Ptr
																		// not
																		// available
	public static final long Error_NL_INITSCRIPT_PTR = 42; // Natlan InitScript
																			// Ptr
																			// not
																			// available
	public static final long Error_INVALID_INITSCRIPT_LEN = 43; // Invalid Init
																				// Script
																				// length.
	public static final long Error_INVALID_POS = 44; // Invalid position
																	// specified
	public static final long Error_BACK_TO_BOOTCODE_FAIL = 45; // Back to boot
																					// code
																					// fail
	public static final long Error_GET_BUFFER_VALUE_FAIL = 46;
	public static final long Error_INVALID_REG_VALUE = 47;
	public static final long Error_INVALID_INDEX = 48;
	public static final long Error_READ_TUNER_TIMEOUT = 49; // Read tuner timeout
	public static final long Error_READ_TUNER_FAIL = 50; // Read tuner fail
	public static final long Error_UNDEFINED_SAW_BW = 51; // Undefined SAW BW
																		// setting
	public static final long Error_MT_NOT_AVAILABLE = 52; // MTK module is not
																			// available
	public static final long Error_NO_SUCH_TABLE = 53; // Cannot find table
	public static final long Error_WRONG_CHECKSUM = 54; // Wrong checksum
	public static final long Error_INVALID_XTAL_FREQ = 55; // Invalid XTAL
																			// Frequency
	public static final long Error_COUNTER_NOT_AVAILABLE = 56; // Counter is not
																				// available
	public static final long Error_INVALID_DATA_LENGTH = 57; // Invalid data
																			// length
	public static final long Error_BOOT_FAIL = 58; // Boot fail
	public static final long Error_BUFFER_INSUFFICIENT = 59; // Buffer length
																				// insufficient
	public static final long Error_NOT_READY = 60;

	// Device driver
	public static final long Error_DRIVER_INVALID = 61; // Driver failed to be
																			// compatible
	public static final long Error_INTERFACE_FAIL = 62; // Interface failed to be
																			// created
	public static final long Error_PID_FILTER_FL = 63; // PID Filter failed to be
																		// created
	public static final long Error_OPERATION_TIMEOUT = 64; // Time-out of operation
																						// has been
																						// reached

	// Firmware updater
	public static final long Error_LOADFIRMWARE_SKIPPED = 65; // Slave chip FW loading
																					// is skipped
	public static final long Error_REBOOT_FAIL = 66; // Re-boot fail
	public static final long Error_PROTOCOL_FORMAT_INVALID = 67; // Protocol
																								// format is
																								// invalid
	public static final long Error_ACTIVESYNC_ERROR = 68; // ActiveSync Error
	public static final long Error_CE_READWRITEBUS_ERROR = 69; // CE
																									// Read/Write
																									// Bus
																									// Error
	public static final long Error_CE_NODATA_ERROR = 70; // CE No Data
																		// Error!!
	public static final long Error_NL_FW_SCRIPT = 71; // Natlan couldnt locate
																	// Firmware script
	public static final long Error_NL_TUNER_SCRIPT = 72; // Natlan tuner script not
																			// found
	public static final long Error_INVALID_CHIP_TYPE = 73; // Invalid Chip type
	public static final long Error_TUNER_TYPE_NOT_COMPATIBLE = 74; // Tuner and RSP
																						// not
																						// compatible

	// TBS Card
	public static final long Error_NO_SMART_CARD = 75; // No smart Card detected
	/**
	 * 76 ends the consecutive run; the next group jumps to 257 (0x101), so no constant in this
	 * class uses 77 through 256.
	 */
	public static final long Error_GET_ATR_TIMEOUT = 76; // No response after
																			// getATR command

	public static final long Error_INVALID_INDICATOR_TYPE = 257;
	/**
	 * Follows Error_INVALID_INDICATOR_TYPE at 257 one by one, so this group covers 0x101 to 0x104.
	 */
	public static final long Error_INVALID_SC_NUMBER = 258;
	public static final long Error_INVALID_SC_INFO = 259;
	public static final long Error_FIGBYPASS_FAIL = 260;

	// Castor Error
	public static final long Error_CASTOR = 0x70000000; // Indicates that the
																			// error is
																			// happened in
																			// Castor bus
	public static final long Error_CASTOR_BUS_NO_SUPPORT = 0x70001000; // Castor not
																						// support for
																						// SPI and USB
																						// bus
	public static final long Error_CASTOR_I2C_ADDR = 0x70002000; // Castor I2C
																						// address
																						// got problem

	public static final long Error_TUNER_INIT_FAIL = 0x05000000;

	/*===============================================


			Error_I2C Protocol


	==========================================================*/
	public static final long Error_I2C_WRITE_NO_ACK = 0x02003000;
	/**
	 * The I2C codes share the base 0x02000000 and differ only in steps of 0x1000 above it, from
	 * 0x02001000 to 0x02004000, listed out of numeric order. For example, code & 0xFF000000L
	 * equals 0x02000000 for all four and for no other constant here.
	 */
	public static final long Error_I2C_DATA_HIGH_FAIL = 0x02001000;
	public static final long Error_I2C_DATA_LOW_FAIL = 0x02004000;
	public static final long Error_I2C_CLK_HIGH_FAIL = 0x02002000;

	/*===============================================


			Error_USB Protocol


	==========================================================*/
	public static final long Error_USB_DEVICE_NOT_FOUND = 0x06000001;
	/**
	 * This code and Error_USB_DEVICE_NOT_FOUND carry top byte 0x06 rather than the 0x03 of the
	 * other USB codes, so a family test on 0x03 misses both.
	 */
	public static final long Error_USB_PID_VID_WRONG = 0x06000002;
	/**
	 * The values 0x03000100 to 0x03000400 step by 0x100, while the codes from 0x03000002 upward
	 * step by 1 in the lowest byte. The two patterns cannot collide, because the highest
	 * single-step code, 0x0300003A, stays below 0x03000100.
	 */
	public static final long Error_USB_WRITE_FAIL = 0x03000200;
	public static final long Error_USB_READ_FAIL = 0x03000400;
	public static final long Error_USB_UNEXPECTED_WRITE_LEN = 0x03000300;
	/**
	 * Subtracting 0x03000000 from 0x03010001 leaves 0x10001, so this code sits outside both the
	 * 0x100 steps and the low-byte run.
	 */
	public static final long Error_USB_NL_HANDLE = 0x03010001;
	public static final long Error_USB_INVALID_HANDLE = 0x03000100;
	public static final long Error_USB_READFILE_FAIL = 0x03000003;
	public static final long Error_USB_INVALID_READ_SIZE = 0x03000004;
	public static final long Error_USB_INVALID_STATUS = 0x03000005;
	public static final long Error_USB_INVALID_PKT_SIZE = 0x03000007;
	public static final long Error_USB_INVALID_HEADER = 0x03000008;
	public static final long Error_USB_INVALID_SN = 0x03000006;
	public static final long Error_USB_NO_IR_PKT = 0x03000009;
	public static final long Error_USB_INVALID_IR_PKT = 0x0300000A;
	public static final long Error_USB_INVALID_DATA_LEN = 0x0300000B;
	public static final long Error_USB_EP4_READFILE_FAIL = 0x0300000C;
	/**
	 * The $ is a legal character in a Java identifier, so this name compiles as written and must
	 * be referenced with the $ included.
	 */
	public static final long Error_USB_EP$_INVALID_READ_SIZE = 0x0300000D;
	/**
	 * This is the lowest code of the low-byte USB run that goes up to 0x0300000D; the file lists
	 * those codes out of numeric order.
	 */
	public static final long Error_USB_WRITEFILE_FAIL = 0x03000002;

	/*===============================================


			Error_USB  Download Protocol


	==========================================================*/
	public static final long Error_USB_BOOT_INVALID_PKT_TYPE = 0x0300000E;
	public static final long Error_USB_BOOT_BAD_CONFIG_HEADER = 0x0300000F;
	public static final long Error_USB_BOOT_BAD_CONFIG_SIZE = 0x03000010;
	public static final long Error_USB_BOOT_BAD_CONFIG_SN = 0x03000011;
	public static final long Error_USB_BOOT_BAD_CONFIG_SUBTYPE = 0x03000012;
	public static final long Error_USB_BOOT_BAD_CONFIG_VALUE = 0x03000013;
	/**
	 * This name differs from Error_USB_BOOT_BAD_CONFIG_VALUE only by one lowercase letter, yet it
	 * holds 0x03000028 rather than 0x03000013. The two are therefore separate codes, and a caller
	 * must use the exact spelling whose value it expects.
	 */
	public static final long Error_USB_BOOT_BAD_CONFIG_VAlUE = 0x03000028;
	public static final long Error_USB_BOOT_BAD_CONFIG_CHKSUM = 0x03000014;
	public static final long Error_USB_BOOT_BAD_CONFIRM_HEADER = 0x03000015;
	public static final long Error_USB_BOOT_BAD_CONFIRM_SIZE = 0x03000016;
	public static final long Error_USB_BOOT_BAD_CONFIRM_SN = 0x03000017;
	public static final long Error_USB_BOOT_BAD_CONFIRM_SUBTYPE = 0x03000018;
	public static final long Error_USB_BOOT_BAD_CONFIRM_VALUE = 0x03000019;
	/**
	 * The boot-packet codes take 0x03000021 to 0x03000026. They sit right after
	 * Error_USB_BOOT_BAD_CONFIRM_CHKSUM at 0x03000020, which is declared further down.
	 */
	public static final long Error_USB_BOOT_BAD_BOOT_HEADER = 0x03000021;
	public static final long Error_USB_BOOT_BAD_BOOT_SIZE = 0x03000022;
	public static final long Error_USB_BOOT_BAD_BOOT_SN = 0x03000023;
	public static final long Error_USB_BOOT_BAD_BOOT_PATTERN_01 = 0x03000024;
	public static final long Error_USB_BOOT_BAD_BOOT_PATTERN_10 = 0x03000025;
	public static final long Error_USB_BOOT_BAD_BOOT_CHKSUM = 0x03000026;
	/**
	 * 0x20 lies between the confirm codes, which end at 0x19, and the boot codes, which start at
	 * 0x21, so no constant here uses 0x1A through 0x1F.
	 */
	public static final long Error_USB_BOOT_BAD_CONFIRM_CHKSUM = 0x03000020;
	public static final long Error_USB_INVALID_BOOT_PKT_TYPE = 0x03000027;
	/**
	 * After 0x29 the run skips 0x0300002A, which no constant here uses, and continues from 0x2B to
	 * 0x2F.
	 */
	public static final long Error_USB_COINITIALIZEEX_FAIL = 0x03000029;
	public static final long Error_USB_COCREATCLSEENUMERATOR_FAIL = 0x0300002B;
	public static final long Error_USB_QUERY_INTERFACE_FAIL = 0x0300002C;
	public static final long Error_USB_PKSCTRL_NL = 0x0300002D;
	public static final long Error_USB_INVALID_REGMODE = 0x0300002E;
	public static final long Error_USB_INVALID_REG_COUNT = 0x0300002F;
	/**
	 * 0x3A follows 0x2F, leaving 0x30 through 0x39 unused here. The language does not enforce
	 * unique values, so a new code taken from that range must be checked against this list by
	 * hand.
	 */
	public static final long Error_USB_COCREATEINSTANCE_FAIL = 0x0300003A;

	/*===============================================


			Error_MPEG TS Out Error codes


	==========================================================*/

	public static final long Error_FIRMWARE_STATUS = 0x01000000;
	/**
	 * Top byte 0x04 is used by this constant alone, with every lower byte zero, in the same form
	 * as 0x01000000 and 0x05000000 above.
	 */
	public static final long Error_AF9035U2I = 0x04000000;
}
