/*
 * Parses dotted IPv4 strings into packed ints and compares two addresses under a fixed /24 mask.
 */
package com.android.opo.util;

//IPv4地址工具
public class IpV4Util {
	// 默认子网掩码255.255.255.0
	private static final String DEFAULT_MASK = "255.255.255.0";

	// 两个IP是否在同一网段（默认掩码）
	public static boolean checkSameSegmentByDefault(String ipA, String ipB) {
		int mask = ipToInt(DEFAULT_MASK);
		return (ipToInt(ipA) & mask) == (ipToInt(ipB) & mask);
	}

	private static int ipToInt(String ip) {
		String[] parts = ip.trim().split("\\.");
		if (parts.length != 4) {
			throw new IllegalArgumentException("bad ip: " + ip);
		}
		int value = 0;
		for (String part : parts) {
			value = (value << 8) | (Integer.parseInt(part) & 0xff);
		}
		return value;
	}
}
