/*
 * Static Android helpers: a dp-to-pixel conversion, a device-model lookup and a character escaper
 * for JSON string text.
 */
package com.dorvalia.comment.log;

import android.content.Context;
import android.os.Build;

import java.lang.reflect.Field;

public class DeviceUtils {
	
	
	/**
	 * 将以dp为单位的长度转换为以像素为单位的长度
	 * 
	 * @param dpSize
	 * @return
	 */
	public static int dpToPx(Context ctx, int dpSize) {
		// The product is truncated, not rounded: 3dp at density 1.5 gives 4.5, returned as 4.
		return (int) (dpSize * ctx.getResources().getDisplayMetrics().density);
	}
	
	
	
	/**
	 * 获取设备型号信息
	 * 
	 * @return 设备型号
	 */
	public static String getDeviceModel() {
		// Reads Build's declared fields by reflection and returns the MODEL value; a null value or
		// any exception during the scan gives an empty string.
		try {
			Field[] properties = Build.class.getDeclaredFields();
			for (Field property : properties) {
				property.setAccessible(true);
				String name = property.getName();
				Object value = property.get(null);
				if (name.equals("MODEL"))
					return value == null ? "" : value.toString();
			}
			return "";
		} catch (Exception e) {
			return "";
		}
	}
	
	
	
	/**
	 * json转化
	 * @param src
	 */
	public static String escapeJson(String src) {
		// Escapes quote, backslash, \b, \f, \n, \r, \t and forward slash, and copies every other
		// character unchanged; a"b becomes a\"b. A null src throws NullPointerException.
		StringBuffer tmp = new StringBuffer();
		for (int i = 0; i < src.length(); i++) {
			char j = src.charAt(i);
			switch (j) {
			case '"':
				tmp.append("\\\"");
				break;
			case '\\':
				tmp.append("\\\\");
				break;
			case '\b':
				tmp.append("\\b");
				break;
			case '\f':
				tmp.append("\\f");
				break;
			case '\n':
				tmp.append("\\n");
				break;
			case '\r':
				tmp.append("\\r");
				break;
			case '\t':
				tmp.append("\\t");
				break;
			case '/':
				tmp.append("\\/");
				break;
			default:
				tmp.append(j);
				break;
			}
		}
		return tmp.toString();
	}

}
