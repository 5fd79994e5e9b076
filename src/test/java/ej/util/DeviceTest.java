/*
 * Checks how Device.getId builds the id from system properties: a hex string when set, otherwise a
 * network id ending in a fixed two-byte marker, an optional length that stretches or cuts it, and
 * a cache that only cleanDeviceIdCache resets.
 */
package ej.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The rules of the device id. Network ids are compared with each other, never with this machine's
 * MAC addresses.
 */
class DeviceTest {

	private static final byte[] VIRTUAL_ID_MARKER = { 0x19, 0x66 };

	@AfterEach
	void restore() {
		System.clearProperty(DeviceProperties.ID);
		System.clearProperty(DeviceProperties.ID_LENGTH);
		Device.cleanDeviceIdCache();
	}

	/**
	 * Clears the cache first so the id reflects the properties set just before.
	 */
	private static byte[] freshId() {
		Device.cleanDeviceIdCache();
		return Device.getId();
	}

	private static void assertEndsWithMarker(byte[] id) {
		assertArrayEquals(VIRTUAL_ID_MARKER, Arrays.copyOfRange(id, id.length - 2, id.length));
	}

	@Test
	void hexIdOfOddLengthGetsLeadingZeroAndMalformedOneFallsBackToNetworkId() {
		System.setProperty(DeviceProperties.ID, "abc");
		// abc is read as 0abc, giving 0x0a then 0xbc.
		assertArrayEquals(new byte[] { 0x0a, (byte) 0xbc }, freshId());

		System.clearProperty(DeviceProperties.ID);
		byte[] networkId = freshId();
		assertEndsWithMarker(networkId);

		// The bytes parsed before the bad pair must not remain in the id.
		System.setProperty(DeviceProperties.ID, "1234zz");
		// zz is not a hex pair, so the whole property is dropped and the result equals the network
		// id read above.
		assertArrayEquals(networkId, freshId());
	}

	@Test
	void idLengthStretchesNetworkIdByRepeatingItsStartAndCutsIt() {
		byte[] networkId = freshId();
		int length = networkId.length;

		System.setProperty(DeviceProperties.ID_LENGTH, Integer.toString(2 * length));
		byte[] stretched = freshId();
		assertEquals(2 * length, stretched.length);
		assertEndsWithMarker(stretched);
		// Each copy's last two bytes are skipped. With an 8-byte network id, bytes 0 to 5 and 8 to
		// 13 of the 16-byte id match network bytes 0 to 5, and bytes 14 and 15 hold the marker.
		for (int i = 0; i < length - 2; i++) {
			assertEquals(networkId[i], stretched[i]);
			assertEquals(networkId[i], stretched[length + i]);
		}

		System.setProperty(DeviceProperties.ID_LENGTH, "3");
		byte[] cut = freshId();
		assertEquals(3, cut.length);
		// A 3-byte cut keeps the first byte and the marker.
		assertEquals(stretched[0], cut[0]);
		assertEndsWithMarker(cut);
	}

	@Test
	void idIsCachedUntilCleanedAndCallersGetCopy() {
		System.setProperty(DeviceProperties.ID, "0102");
		byte[] id = freshId();
		id[0] = 9;

		System.setProperty(DeviceProperties.ID, "0304");
		// The caller's edit to its array did not reach the cache, and the new property is ignored
		// until the cache is cleaned.
		assertArrayEquals(new byte[] { 1, 2 }, Device.getId());

		Device.cleanDeviceIdCache();
		assertArrayEquals(new byte[] { 3, 4 }, Device.getId());
	}
}
