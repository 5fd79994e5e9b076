/*
 * Holds the system property keys that Device reads to override the architecture name, id, id
 * length and version.
 */
package ej.util;

public class DeviceProperties {

	public static final String ARCHITECTURE_NAME;
	public static final String ID;
	public static final String ID_LENGTH;
	public static final String VERSION;

	static {
		ARCHITECTURE_NAME = "s3.mock.device.architecture";
		ID = "s3.mock.device.id";
		ID_LENGTH = "s3.mock.device.id.length";
		VERSION = "s3.mock.device.version";
	}

	private DeviceProperties() {
		// no constructor should be called
	}
}
