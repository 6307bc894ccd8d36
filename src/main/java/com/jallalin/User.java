/*
 * Holds fixed transfer sizes, I2C addresses, option switches and a retry limit as constants, plus
 * a blocking delay helper and an MPEG configuration stub.
 */
package com.jallalin;

import android.os.SystemClock;

public class User {
	public static final int   User_MAX_PKT_SIZE 			  = 255;
	public static final int   User_USB20_MAX_PACKET_SIZE      = 512;
	public static final int   User_USB11_MAX_PACKET_SIZE      = 64;
	public static final int   User_USB20_FRAME_SIZE           = 15040;
	public static final int   User_USB11_FRAME_SIZE           = 3948;
	/**
	 * The dword counts divide byte sizes by four exactly: 15040 / 4 = 3760 and 3948 / 4 = 987.
	 */
	public static final int   User_USB20_FRAME_SIZE_DW        = (User_USB20_FRAME_SIZE / 4);
	public static final int   User_USB11_FRAME_SIZE_DW        = (User_USB11_FRAME_SIZE / 4);
	public static final int   User_USE_DRIVER                 = 0;
	public static final int   User_I2C_SPEED                  = 7;
	public static final int   User_USE_SHORT_CMD              = 0;            // 0:long command set, 1:short command set
	public static final int   User_I2C_ADDRESS                = 0x38;
	public static final int   User_Chip2_I2C_ADDRESS          = 0x3A;
	public static final int   User_USE_INTERRUPT              = 0;
	public static final int   User_RETRY_MAX_LIMIT            = 100;

	
	/**
	 * Blocks the calling thread through SystemClock.sleep for the given milliseconds, then always
	 * returns 0.
	 */
	public static long delay(long milliseconds) {
		SystemClock.sleep(milliseconds);
		return 0;
	}	

	/**
	 * Does nothing and always returns 0.
	 */
	public static long mpegConfig() {
		return 0;
	}
}
