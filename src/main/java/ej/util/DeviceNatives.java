/*
 * Copies device values from Device into caller-supplied byte buffers and flushes the written range
 * through the HIL instance. Strings are written NUL-terminated, while the id is raw bytes. Reboot
 * and shutdown both end by stopping HIL.
 */
package ej.util;

import com.is2t.hil.HIL;

import java.util.logging.Logger;

public class DeviceNatives {
	private static final Logger LOGGER = Logger.getLogger(DeviceNatives.class.getName());

	private DeviceNatives() {
	}

	public static boolean getArchitecture(byte[] buffer, int bufferLength) {
		String architectureName = Device.getArchitectureName();
		fillWithString(architectureName, buffer, bufferLength);
		return true;
	}

	public static int getId(byte[] buffer, int bufferLength) {
		byte[] id = Device.getId();
		// The id is cut to the buffer size, and the return value is the count actually copied.
		int length = Math.min(bufferLength, id.length);
		System.arraycopy(id, 0, buffer, 0, length);
		HIL.getInstance().flushContent(buffer, 0, length);
		return length;
	}

	public static void getVersion(byte[] buffer) {
		String version = Device.getVersion();
		fillWithString(version, buffer, buffer.length);
	}

	public static void reboot() {
		LOGGER.severe("WARNING: reboot is unsupported, shutting down instead.");
		HIL.getInstance().stop();
	}

	public static void shutdown() {
		HIL.getInstance().stop();
	}

	/**
	 * Truncates to bufferLength - 1 to leave room for the terminator. For example, "abc" with
	 * bufferLength 3 writes 'a', 'b', 0 and returns 3. With bufferLength 0, nameLength is -1, so
	 * the copy is skipped and zero bytes are flushed.
	 */
	private static int fillWithString(String string, byte[] buffer, int bufferLength) {
		byte[] nameBytes = string.getBytes();
		int nameLength;
		// if the result do not fit into the buffer, truncate it
		if (nameBytes.length >= bufferLength) {
			nameLength = bufferLength - 1;
		} else {
			nameLength = nameBytes.length;
		}
		if (nameLength >= 0) {
			System.arraycopy(nameBytes, 0, buffer, 0, nameLength);
			buffer[nameLength] = 0;
		}
		HIL.getInstance().flushContent(buffer, 0, nameLength + 1);
		return nameLength + 1;
	}
}
