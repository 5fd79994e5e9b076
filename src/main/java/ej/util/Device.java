package ej.util;

import java.io.IOException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.jspecify.annotations.Nullable;

/**
 * Reads device information from system properties, with defaults when they are not set. The id
 * falls back to a sum of network interface MAC addresses.
 */
public class Device {

	private static final String DEFAULT_ARCHITECTURE_NAME = "VirtualDevice";
	private static final String JAVA_VERSION = "java.version";
	private static final String DEFAULT_VERSION = "unknown";
	private static final int HEX_PARSING = 16;
	private static final byte[] VIRTUAL_DEVICE_ID_PATTERN = { 0x19, 0x66 };
	private static final int MAX_ID_LENGTH = 128;
	private static @Nullable byte[] deviceIdCache;

	private Device() {
	}

	public static String getArchitectureName() {
		return System.getProperty(DeviceProperties.ARCHITECTURE_NAME, DEFAULT_ARCHITECTURE_NAME);
	}

	public static byte[] getId() {
		// Reads the static field once, so a concurrent cleanDeviceIdCache cannot turn it null
		// between the check and the return.
		@Nullable byte[] localDeviceIdCache = deviceIdCache;
		if (localDeviceIdCache == null) {
			byte[] buffer = new byte[MAX_ID_LENGTH];
			int idLength = computeId(buffer);
			byte[] correctlySizedBuffer;
			// Trims the 128-byte work buffer to the computed length. An id of exactly 128 bytes
			// reuses the buffer.
			if (idLength < buffer.length) {
				correctlySizedBuffer = new byte[idLength];
				System.arraycopy(buffer, 0, correctlySizedBuffer, 0, idLength);
			} else {
				correctlySizedBuffer = buffer;
			}
			localDeviceIdCache = correctlySizedBuffer;
			deviceIdCache = localDeviceIdCache;
		}
		// Returns a copy so callers cannot change the cached id.
		return localDeviceIdCache.clone();
	}

	public static String getVersion() {
		String version = System.getProperty(DeviceProperties.VERSION);
		if (version == null) {
			version = System.getProperty(JAVA_VERSION, DEFAULT_VERSION);
		}
		return version;
	}

	public static void cleanDeviceIdCache() {
		deviceIdCache = null;
	}

	/**
	 * Fills the given buffer with the computed id and returns the id length.
	 * <p>
	 * If an id is specified as system property (as Hexa string),
	 * this id is used (Returned value will be the size of the given Hexa string, bounded by the buffer length).
	 * <p>
	 * Otherwise, the MAC addresses of the available net interfaces are summed
	 * to compute the device id. The id length can be specified by the id length system property. If the buffer
	 * length is at least 2, the 2 last bytes of the id are set to 0x19 and 0x66 in order to indicate a virtual id
	 * (Virtual == not a MAC id).
	 * <p>
	 * As the id calculation may be slow, id is stored in cache to save calculation time.
	 *
	 * @param buffer     bytes array to fill with id
	 * @return the id length.
	 */
	private static int computeId(byte[] buffer) {
		String id = System.getProperty(DeviceProperties.ID);
		if (id != null && !id.isEmpty()) {
			try {
				// A malformed hex id is not an error; the id is then computed from network
				// interfaces.
				return computeIdFromHexaString(id, buffer, buffer.length);
			} catch (IOException e) {
				/* nothing to do and return regular id */
			}
		}
		return computeIdFromNetworkInterfaces(buffer, buffer.length);
	}

	private static int computeIdFromHexaString(String hexaString, byte[] buffer, int bufferLength) throws IOException {
		// to keep a valid byte by two letters,
		// add a starting 0 if necessary
		if (hexaString.length() % 2 != 0) {
			// Keeps two digits per byte, e.g. "abc" becomes "0abc", giving 0x0a 0xbc.
			hexaString = "0" + hexaString;
		}
		int idLength = hexaString.length() / 2;

		// Hex digits beyond the buffer length are ignored.
		idLength = Math.min(idLength, bufferLength);

		try {
			for (int i = 0; i < idLength; i++) {
				int elementStringBeginIndex = i * 2;
				int elementStringEndIndex = elementStringBeginIndex + 2;
				int elementValue = Integer.parseInt(hexaString.substring(elementStringBeginIndex, elementStringEndIndex), HEX_PARSING);
				buffer[i] = (byte) elementValue;
			}
		} catch (NumberFormatException e) {
			// Bytes parsed before the bad pair stay in the buffer. The network path clears the
			// buffer first.
			throw new IOException(e);
		}

		return idLength;
	}

	private static int computeIdFromNetworkInterfaces(byte[] buffer, int bufferLength) {
		/**
		 * initialize array with 0s
		 */
		for (int i = buffer.length - 1; i >= 0; i--) {
			// Required because the bytes below are accumulated with += and the buffer may hold a
			// partial hex parse.
			buffer[i] = 0;
		}
		int nbBytesFilled = 0;

		try {
			// compute the id using network interfaces MAC addresses
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces.hasMoreElements()) {
				NetworkInterface netInterface = interfaces.nextElement();
				// use only iterfaces up and non virtual (VMWare, etc)
				if (netInterface.isUp() && !netInterface.isVirtual()) {
					byte[] hardwareAddress = netInterface.getHardwareAddress();
					if (hardwareAddress != null) {
						// do not treat bytes which are totally out of the buffer length
						int length = Math.min(bufferLength, hardwareAddress.length);
						for (int i = 0; i < length; i++) {
							// cumulate MAC info in order to get a unique id
							// however, values are going to overflow... that's ok
							buffer[i] += hardwareAddress[i];
						}
						// The id length is that of the longest address used.
						nbBytesFilled = Math.max(nbBytesFilled, length);
					}
				}
			}
		} catch (SocketException e) {
			// do not fill buffer and the default ID will be used after.
		}

		// look for the deviceID length from properties
		Integer specifiedIdLength = Integer.getInteger(DeviceProperties.ID_LENGTH);
		// if the id length has been specified
		if (specifiedIdLength != null) {
			int idLength = Math.min(specifiedIdLength, bufferLength);
			// if necessary, expand the id
			if (idLength > nbBytesFilled) {
				int tempIndex = 0;
				// Extends the id by repeating its start. With 6 bytes filled and length 10, bytes
				// 6..9 copy bytes 0..3.
				while (nbBytesFilled < idLength) {
					// use the same id pattern (by repeating it)
					buffer[nbBytesFilled] = buffer[tempIndex];
					nbBytesFilled++;
					tempIndex++;
				}
			} // if necessary, cut off the id
			else if (idLength < nbBytesFilled) {
				nbBytesFilled = idLength;
			}
		}

		// if the buffer is large enough, put a specific device ID to indicate that this is an ID computed by
		// summing MAC addresses
		if (bufferLength >= VIRTUAL_DEVICE_ID_PATTERN.length) {
			// The marker overwrites the last two id bytes. With 6 bytes, bytes 4 and 5 become 0x19
			// 0x66. With fewer than 2 bytes, the id becomes just the marker.
			int patternOffset = nbBytesFilled - VIRTUAL_DEVICE_ID_PATTERN.length;
			if (patternOffset < 0) {
				// if the buffer is large enough but nbBytesFilled == 0 or 1, then reset size
				patternOffset = 0;
				nbBytesFilled = VIRTUAL_DEVICE_ID_PATTERN.length;
			}
			System.arraycopy(VIRTUAL_DEVICE_ID_PATTERN, 0, buffer, patternOffset, VIRTUAL_DEVICE_ID_PATTERN.length);
		}
		return nbBytesFilled;
	}
}
