package com.p244860950.myapp.utils;

/**
 * Byte-array helpers of the socket and 808 code; fill and copy are those of AppUtils and BytesUtil.
 */
public class ByteTool {

	public static byte[] setByteArray(byte[] bs, byte value) {
		return AppUtils.setByteArray(bs, value);
	}

	/** The bytes from start to the end. */
	public static byte[] subByteArray(byte[] bs, int start) {
		byte[] out = new byte[bs.length - start];
		System.arraycopy(bs, start, out, 0, out.length);
		return out;
	}

	public static byte[] copyByte(byte[] buffer, int start, byte[] buffer2, int there, int count) {
		return BytesUtil.copyByte(buffer, start, buffer2, there, count);
	}
}
