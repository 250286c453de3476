package com.p244860950.myapp.utils;

/** JT/T 808 helpers. */
public class TelematicsFunctionUtils {

	/** XOR of the first len bytes of data, starting from init. */
	public static byte getCheckSumXor(byte[] data, int len, byte init) {
		byte sum = init;
		for (int i = 0; i < len; i++) {
			sum ^= data[i];
		}
		return sum;
	}
}
