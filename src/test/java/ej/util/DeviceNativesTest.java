/*
 * Checks each device native by setting the device system properties, calling the native with a
 * plain byte buffer, then asserting on the buffer and on the lines HIL printed into a captured
 * standard output. Before each test System.out is swapped for a buffer; after it, the original
 * stream comes back and the properties and cached device id are cleared, so no value carries into
 * the next test.
 */
package ej.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.logging.Logger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Calls the natives as the simulated application does, and reads what the HIL stand-in printed to
 * see what was flushed and when the engine stopped.
 */
class DeviceNativesTest {

	/**
	 * Holds what one test printed; JUnit builds a new test instance for each test, so output never
	 * piles up across tests.
	 */
	private final ByteArrayOutputStream output = new ByteArrayOutputStream();
	private PrintStream standardOutput;

	@BeforeEach
	void captureOutput() {
		this.standardOutput = System.out;
		// Autoflush makes each println reach the buffer at once, so output() sees it right after
		// the call.
		System.setOut(new PrintStream(this.output, true, StandardCharsets.UTF_8));
	}

	@AfterEach
	void restore() {
		System.setOut(this.standardOutput);
		System.clearProperty(DeviceProperties.ARCHITECTURE_NAME);
		System.clearProperty(DeviceProperties.ID);
		System.clearProperty(DeviceProperties.VERSION);
		// The device id is cached, so without this a later test could read the id left by this
		// one.
		Device.cleanDeviceIdCache();
	}

	private String output() {
		return this.output.toString(StandardCharsets.UTF_8);
	}

	@Test
	void getArchitectureWritesZeroTerminatedNameCutToFitAndFlushesIt() {
		System.setProperty(DeviceProperties.ARCHITECTURE_NAME, "Board");
		byte[] buffer = new byte[16];
		Arrays.fill(buffer, (byte) 'x');

		// Board is 5 bytes plus the 0 terminator, hence 6 bytes flushed from offset 0.
		assertTrue(DeviceNatives.getArchitecture(buffer, buffer.length));

		assertArrayEquals("Board\0".getBytes(StandardCharsets.US_ASCII), Arrays.copyOf(buffer, 6));
		assertTrue(output().contains("HIL: flushed 6 bytes at offset 0"));

		// The default name, VirtualDevice, keeps 7 characters and its terminator.
		System.clearProperty(DeviceProperties.ARCHITECTURE_NAME);
		DeviceNatives.getArchitecture(buffer, 8);

		assertArrayEquals("Virtual\0".getBytes(StandardCharsets.US_ASCII), Arrays.copyOf(buffer, 8));
		assertTrue(output().contains("HIL: flushed 8 bytes at offset 0"));
	}

	@Test
	void getIdCopiesIdCutToBufferLengthAndReturnsItsLength() {
		System.setProperty(DeviceProperties.ID, "0a0b0c");
		byte[] buffer = new byte[4];

		// The hex string 0a0b0c parses to 3 bytes; the 4-byte buffer holds them and its last byte
		// keeps its initial 0.
		assertEquals(3, DeviceNatives.getId(buffer, buffer.length));

		assertArrayEquals(new byte[] { 0x0a, 0x0b, 0x0c, 0 }, buffer);
		assertTrue(output().contains("HIL: flushed 3 bytes at offset 0"));

		buffer = new byte[4];
		// A length of 2 cuts the same id to its first 2 bytes, and the return value follows the
		// cut.
		assertEquals(2, DeviceNatives.getId(buffer, 2));

		assertArrayEquals(new byte[] { 0x0a, 0x0b, 0, 0 }, buffer);
		assertTrue(output().contains("HIL: flushed 2 bytes at offset 0"));
	}

	@Test
	void getVersionWritesPropertyThenFallsBackToJavaVersion() {
		System.setProperty(DeviceProperties.VERSION, "1.2.3");
		byte[] buffer = new byte[32];

		DeviceNatives.getVersion(buffer);

		assertArrayEquals("1.2.3\0".getBytes(StandardCharsets.US_ASCII), Arrays.copyOf(buffer, 6));
		assertTrue(output().contains("HIL: flushed 6 bytes at offset 0"));

		System.clearProperty(DeviceProperties.VERSION);
		byte[] javaVersion = System.getProperty("java.version").getBytes(StandardCharsets.US_ASCII);
		DeviceNatives.getVersion(buffer);

		assertArrayEquals(javaVersion, Arrays.copyOf(buffer, javaVersion.length));
		// The terminator follows the fallback text, as it does for a set property.
		assertEquals(0, buffer[javaVersion.length]);
	}

	@Test
	void rebootLogsWarningBeforeEngineStops() {
		Logger logger = Logger.getLogger(DeviceNatives.class.getName());
		// Writes each record to the captured output, so that its place beside the engine's stop
		// shows.
		logger.setFilter(record -> {
			System.out.println(record.getLevel() + ": " + record.getMessage());
			return true;
		});
		try {
			DeviceNatives.reboot();
		} finally {
			// Loggers are shared by name, so the filter is removed even if reboot throws, keeping
			// it out of other tests.
			logger.setFilter(null);
		}

		String output = output();
		int warning = output.indexOf("SEVERE: WARNING: reboot is unsupported");
		assertTrue(warning >= 0);
		// The warning must appear before the engine's stop line.
		assertTrue(output.indexOf("HIL: engine stopped") > warning);
	}

	@Test
	void shutdownStopsEngine() {
		DeviceNatives.shutdown();

		// trim drops the trailing newline; equality shows shutdown printed nothing else, so
		// nothing was flushed.
		assertEquals("HIL: engine stopped", output().trim());
	}
}
