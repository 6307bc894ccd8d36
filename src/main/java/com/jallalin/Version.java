/*
 * Exposes a fixed version number, date code and build count as integer constants.
 */
package com.jallalin;

public class Version {
	public static final int Version_NUMBER               = 515;
	public static final int Version_DATE                 = 0x20120618;
	public static final int Version_BUILD                = 0;
}
