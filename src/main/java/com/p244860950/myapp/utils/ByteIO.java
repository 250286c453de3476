package com.p244860950.myapp.utils;

import java.nio.ByteBuffer;

/**
 * Sequential big-endian reads and writes over a byte array, for the JT/T 808 message bodies.
 */
public class ByteIO {
	private final ByteBuffer buffer;

	/** Reads from, or writes into, the given array. */
	public ByteIO(byte[] data) {
		buffer = ByteBuffer.wrap(data);
	}

	/** Writes into a new array of this size. */
	public ByteIO(int size) {
		buffer = ByteBuffer.allocate(size);
	}

	public byte get() {
		return buffer.get();
	}

	/** Fills dst with the next dst.length bytes. */
	public void get(byte[] dst) {
		buffer.get(dst);
	}

	public byte[] getBytes(int length) {
		byte[] out = new byte[length];
		buffer.get(out);
		return out;
	}

	/** An unsigned 16-bit value (0..65535). */
	public int getUshort() {
		return buffer.getShort() & 0xFFFF;
	}

	public void put(byte b) {
		buffer.put(b);
	}

	public void put(byte[] src) {
		buffer.put(src);
	}

	public void putUshort(int value) {
		buffer.putShort((short) value);
	}

	/** The whole backing array. */
	public byte[] array() {
		return buffer.array();
	}
}
