/*
 * Defines numeric status codes as public static long constants, with no methods and no instance
 * state. The values fall into ranges by their high bits. Values 0 to 77 are general driver, tuner
 * and file failures, and 0x101 to 0x104 are a small smart-card and indicator set. Values with a
 * top byte of 0x01, 0x02, 0x03, 0x04, 0x05, 0x06 or 0x70 form subsystem families. A status is
 * identified only by exact equality with one of these values, so changing any number changes which
 * name it matches.
 */
package com.jallalin;

/**
 * The class is public and non-final with an implicit constructor, but every member is static, so
 * it is used only through the class name.
 */
public class Error {
    /**
     * The constants are sorted by name, not by value. To find the next free code in a range, scan
     * all values, not just neighbouring lines.
     */
    public static final long Error_ACTIVESYNC_ERROR = 68;
    /**
     * 67108864 is 0x04000000, a bare family base with no low bits set. It is the only constant in
     * this file with a top byte of 0x04.
     */
    public static final long Error_AF9035U2I = 67108864;
    public static final long Error_BACK_TO_BOOTCODE_FAIL = 45;
    public static final long Error_BOOT_FAIL = 58;
    public static final long Error_BUFFER_INSUFFICIENT = 59;
    /**
     * 1879048192 = 0x70000000. CASTOR_BUS_NO_SUPPORT and CASTOR_I2C_ADDR below are this value
     * plus 0x1000 and 0x2000.
     */
    public static final long Error_CASTOR = 1879048192;
    public static final long Error_CASTOR_BUS_NO_SUPPORT = 1879052288;
    public static final long Error_CASTOR_I2C_ADDR = 1879056384;
    public static final long Error_CE_NODATA_ERROR = 70;
    public static final long Error_CE_NOT_READY = 36;
    public static final long Error_CE_READWRITEBUS_ERROR = 69;
    public static final long Error_CMD_NOT_SUPPORTED = 35;
    public static final long Error_COUNTER_NOT_AVAILABLE = 56;
    public static final long Error_CREATEFILE_FAIL = 13;
    public static final long Error_DIV_MORE_THAN_8_CHIPS = 21;
    public static final long Error_DIV_NO_CHIPS = 22;
    public static final long Error_DRIVER_INVALID = 61;
    public static final long Error_EMBX_INT_NOT_CLEARED = 37;
    public static final long Error_FEC_MON_NOT_ENABLED = 7;
    public static final long Error_FFT_SHIFT_TIMEOUT = 27;
    /**
     * 260 is 0x104. Together with 257, 258 and 259 (0x101 to 0x103) it forms a block just above
     * the 0 to 77 general range.
     */
    public static final long Error_FIGBYPASS_FAIL = 260;
    /**
     * 16777216 is 0x01000000, the only value here with a top byte of 0x01.
     */
    public static final long Error_FIRMWARE_STATUS = 16777216;
    public static final long Error_FREQ_OUT_OF_RANGE = 39;
    public static final long Error_GET_ATR_TIMEOUT = 76;
    public static final long Error_GET_BUFFER_VALUE_FAIL = 46;
    /**
     * The I2C codes share the base 0x02000000 and step by 0x1000. This one is base plus 0x2000,
     * DATA_HIGH is plus 0x1000, WRITE_NO_ACK is plus 0x3000 and DATA_LOW is plus 0x4000.
     */
    public static final long Error_I2C_CLK_HIGH_FAIL = 33562624;
    public static final long Error_I2C_DATA_HIGH_FAIL = 33558528;
    public static final long Error_I2C_DATA_LOW_FAIL = 33570816;
    public static final long Error_I2C_WRITE_NO_ACK = 33566720;
    public static final long Error_INDEX_OUT_OF_RANGE = 40;
    public static final long Error_INTERFACE_FAIL = 62;
    public static final long Error_INVALID_AGC_VOLT = 32;
    public static final long Error_INVALID_BUF_LEN = 30;
    public static final long Error_INVALID_BW = 29;
    public static final long Error_INVALID_CHIP_TYPE = 73;
    public static final long Error_INVALID_CONSTELLATION_MODE = 25;
    public static final long Error_INVALID_DATA_LENGTH = 57;
    public static final long Error_INVALID_DEV_TYPE = 8;
    public static final long Error_INVALID_FFT_MODE = 24;
    public static final long Error_INVALID_FILE_SIZE = 15;
    public static final long Error_INVALID_INDEX = 48;
    public static final long Error_INVALID_INDICATOR_TYPE = 257;
    public static final long Error_INVALID_INITSCRIPT_LEN = 43;
    public static final long Error_INVALID_POS = 44;
    public static final long Error_INVALID_READ_SIZE = 16;
    public static final long Error_INVALID_REG_VALUE = 47;
    public static final long Error_INVALID_SC_INFO = 259;
    public static final long Error_INVALID_SC_NUMBER = 258;
    public static final long Error_INVALID_STREAM_TYPE = 77;
    public static final long Error_INVALID_TUNER_TYPE = 9;
    public static final long Error_INVALID_XTAL_FREQ = 55;
    public static final long Error_INV_PULLUP_VOLT = 38;
    public static final long Error_LOADFIRMWARE_SKIPPED = 65;
    public static final long Error_LOAD_FW_DONE_BUT_FAIL = 17;
    public static final long Error_MALLOC_FAIL = 14;
    public static final long Error_MT_NOT_AVAILABLE = 52;
    public static final long Error_MT_OPEN_FAIL = 33;
    public static final long Error_MT_TUNE_FAIL = 34;
    public static final long Error_NOT_IMPLEMENTED = 18;
    public static final long Error_NOT_READY = 60;
    public static final long Error_NOT_SUPPORT = 19;
    /**
     * Zero is the success code. Every other constant in the class is nonzero, so a result of 0
     * matches only this name.
     */
    public static final long Error_NO_ERROR = 0;
    public static final long Error_NO_SMART_CARD = 75;
    public static final long Error_NO_SUCH_TABLE = 53;
    public static final long Error_NULL_FW_SCRIPT = 71;
    public static final long Error_NULL_INITSCRIPT_PTR = 42;
    public static final long Error_NULL_PTR = 31;
    public static final long Error_NULL_SETTUNER_PTR = 41;
    public static final long Error_NULL_TUNER_SCRIPT = 72;
    public static final long Error_OPEN_FILE_FAIL = 10;
    public static final long Error_OPERATION_TIMEOUT = 64;
    public static final long Error_PID_FILTER_FULL = 63;
    public static final long Error_PROTOCOL_FORMAT_INVALID = 67;
    public static final long Error_READFILE_FAIL = 12;
    public static final long Error_READ_TUNER_FAIL = 50;
    public static final long Error_READ_TUNER_TIMEOUT = 49;
    public static final long Error_REBOOT_FAIL = 66;
    public static final long Error_RESET_TIMEOUT = 1;
    public static final long Error_RSD_COUNTER_NOT_READY = 5;
    public static final long Error_RSD_PKT_CNT_0 = 26;
    public static final long Error_SUPER_FRAME_CNT_0 = 23;
    /**
     * 83886080 is 0x05000000, again a family base with the low 24 bits clear.
     */
    public static final long Error_TUNER_INIT_FAIL = 83886080;
    public static final long Error_TUNER_TYPE_NOT_COMPATIBLE = 74;
    public static final long Error_UNDEFINED_SAW_BW = 51;
    /**
     * The USB codes sit on base 0x03000000 (50331648). The boot and confirm checks use low offsets
     * from 0x0E to 0x28. For example, 50331686 is base plus 38, which is 0x26.
     */
    public static final long Error_USB_BOOT_BAD_BOOT_CHKSUM = 50331686;
    public static final long Error_USB_BOOT_BAD_BOOT_HEADER = 50331681;
    public static final long Error_USB_BOOT_BAD_BOOT_PATTERN_01 = 50331684;
    public static final long Error_USB_BOOT_BAD_BOOT_PATTERN_10 = 50331685;
    public static final long Error_USB_BOOT_BAD_BOOT_SIZE = 50331682;
    public static final long Error_USB_BOOT_BAD_BOOT_SN = 50331683;
    public static final long Error_USB_BOOT_BAD_CONFIG_CHKSUM = 50331668;
    public static final long Error_USB_BOOT_BAD_CONFIG_HEADER = 50331663;
    public static final long Error_USB_BOOT_BAD_CONFIG_SIZE = 50331664;
    public static final long Error_USB_BOOT_BAD_CONFIG_SN = 50331665;
    public static final long Error_USB_BOOT_BAD_CONFIG_SUBTYPE = 50331666;
    /**
     * This name differs from Error_USB_BOOT_BAD_CONFIG_VALUE on the next line only by letter case,
     * yet it carries a different code, 0x03000028 against 0x03000013. The two are not
     * interchangeable.
     */
    public static final long Error_USB_BOOT_BAD_CONFIG_VAlUE = 50331688;
    public static final long Error_USB_BOOT_BAD_CONFIG_VALUE = 50331667;
    public static final long Error_USB_BOOT_BAD_CONFIRM_CHKSUM = 50331680;
    public static final long Error_USB_BOOT_BAD_CONFIRM_HEADER = 50331669;
    public static final long Error_USB_BOOT_BAD_CONFIRM_SIZE = 50331670;
    public static final long Error_USB_BOOT_BAD_CONFIRM_SN = 50331671;
    public static final long Error_USB_BOOT_BAD_CONFIRM_SUBTYPE = 50331672;
    public static final long Error_USB_BOOT_BAD_CONFIRM_VALUE = 50331673;
    public static final long Error_USB_BOOT_INVALID_PKT_TYPE = 50331662;
    public static final long Error_USB_COCREATCLSEENUMERATOR_FAIL = 50331691;
    public static final long Error_USB_COCREATEINSTANCE_FAIL = 50331706;
    public static final long Error_USB_COINITIALIZEEX_FAIL = 50331689;
    /**
     * 100663297 is 0x06000001. Only this and Error_USB_PID_VID_WRONG (0x06000002) use the 0x06 top
     * byte.
     */
    public static final long Error_USB_DEVICE_NOT_FOUND = 100663297;
    public static final long Error_USB_EP$_INVALID_READ_SIZE = 50331661;
    public static final long Error_USB_EP4_READFILE_FAIL = 50331660;
    public static final long Error_USB_INVALID_BOOT_PKT_TYPE = 50331687;
    public static final long Error_USB_INVALID_DATA_LEN = 50331659;
    /**
     * 50331904 is 0x03000100. Together with WRITE_FAIL (0x03000200), UNEXPECTED_WRITE_LEN
     * (0x03000300) and READ_FAIL (0x03000400), it steps in units of 0x100 above the USB base
     * rather than using low offsets.
     */
    public static final long Error_USB_INVALID_HANDLE = 50331904;
    public static final long Error_USB_INVALID_HEADER = 50331656;
    public static final long Error_USB_INVALID_IR_PKT = 50331658;
    public static final long Error_USB_INVALID_PKT_SIZE = 50331655;
    public static final long Error_USB_INVALID_READ_SIZE = 50331652;
    public static final long Error_USB_INVALID_REGMODE = 50331694;
    public static final long Error_USB_INVALID_REG_COUNT = 50331695;
    public static final long Error_USB_INVALID_SN = 50331654;
    public static final long Error_USB_INVALID_STATUS = 50331653;
    /**
     * 50397185 is 0x03010001. It sets bit 16 above the USB base, which no other USB code here
     * does.
     */
    public static final long Error_USB_NL_HANDLE = 50397185;
    public static final long Error_USB_NO_IR_PKT = 50331657;
    public static final long Error_USB_PID_VID_WRONG = 100663298;
    public static final long Error_USB_PKSCTRL_NL = 50331693;
    public static final long Error_USB_QUERY_INTERFACE_FAIL = 50331692;
    public static final long Error_USB_READFILE_FAIL = 50331651;
    /**
     * Stays within the USB family: 50332672 minus 50331648 is 1024, or 0x400.
     */
    public static final long Error_USB_READ_FAIL = 50332672;
    public static final long Error_USB_UNEXPECTED_WRITE_LEN = 50332416;
    public static final long Error_USB_WRITEFILE_FAIL = 50331650;
    public static final long Error_USB_WRITE_FAIL = 50332160;
    /**
     * Values 5 and 6 sit among the low general codes. The sequence 0 to 77 has no gaps, so a new
     * general code would take 78.
     */
    public static final long Error_VTB_COUNTER_NOT_READY = 6;
    public static final long Error_WAIT_TPS_TIMEOUT = 28;
    public static final long Error_WRITEFILE_FAIL = 11;
    public static final long Error_WRITE_MBX_TUNER_TIMEOUT = 20;
    public static final long Error_WRITE_REG_TIMEOUT = 2;
    public static final long Error_WRITE_TUNER_FAIL = 4;
    public static final long Error_WRITE_TUNER_TIMEOUT = 3;
    /**
     * All values are below 2^31, so each would also fit in an int. They are declared long, so they
     * compare against long status values without a cast.
     */
    public static final long Error_WRONG_CHECKSUM = 54;
}
