package com.dorvalia.test.drvpermission;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the device-node helper (a native library that is not available): open() succeeds
 * only for a device node that exists and can be opened, and hands back a handle for close().
 */
public class Dev
{
	private static final Map<Integer, FileInputStream> open = new HashMap<Integer, FileInputStream>();
	private static int next = 3;

	/** Returns a handle >= 0 when the node exists and opens, else -1. flags are ignored. */
	public static synchronized int open(String devNode, int flags)
	{
		File node = new File(devNode);
		if (!node.exists()) {
			return -1;
		}
		try {
			FileInputStream in = new FileInputStream(node);
			int fd = next++;
			open.put(fd, in);
			return fd;
		} catch (IOException e) {
			return -1;
		}
	}

	public static synchronized void close(int fd)
	{
		FileInputStream in = open.remove(fd);
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				// nothing to release
			}
		}
	}
}
