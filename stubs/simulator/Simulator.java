package simulator;

import java.nio.charset.StandardCharsets;
import java.util.HexFormat;

import ej.util.DeviceNatives;
import ej.util.FrontPanelTitleDevice;

/**
 * Stand-in for the device simulator, which is not here: it plays the host's part, calling the
 * device natives with buffers of its own as the simulated application does, then asking the front
 * panel's title. Its one argument, reboot or shutdown, calls that native last.
 */
public class Simulator {

	private static final int STRING_BUFFER_LENGTH = 64;
	private static final int ID_BUFFER_LENGTH = 128;

	private Simulator() {
	}

	public static void main(String[] args) {
		byte[] architecture = new byte[STRING_BUFFER_LENGTH];
		DeviceNatives.getArchitecture(architecture, architecture.length);
		System.out.println("Architecture: " + readString(architecture));

		byte[] id = new byte[ID_BUFFER_LENGTH];
		int idLength = DeviceNatives.getId(id, id.length);
		System.out.println("Id: " + HexFormat.of().formatHex(id, 0, idLength) + " (" + idLength + " bytes)");

		byte[] version = new byte[STRING_BUFFER_LENGTH];
		DeviceNatives.getVersion(version);
		System.out.println("Version: " + readString(version));

		System.out.println("Front panel title: " + new FrontPanelTitleDevice().provideFrontPanelTitleToken());

		if (args.length == 1 && args[0].equals("reboot")) {
			DeviceNatives.reboot();
		} else if (args.length == 1 && args[0].equals("shutdown")) {
			DeviceNatives.shutdown();
		}
	}

	/**
	 * Reads a string up to its 0 terminator, as the application side does.
	 */
	private static String readString(byte[] buffer) {
		int length = 0;
		while (length < buffer.length && buffer[length] != 0) {
			length++;
		}
		return new String(buffer, 0, length, StandardCharsets.UTF_8);
	}
}
