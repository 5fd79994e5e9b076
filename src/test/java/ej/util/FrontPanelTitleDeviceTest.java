/*
 * Checks that the front panel title token joins the architecture name and the device id in hex
 * with a dash.
 */
package ej.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The title token that the front panel asks for.
 */
class FrontPanelTitleDeviceTest {

	@AfterEach
	void restore() {
		System.clearProperty(DeviceProperties.ARCHITECTURE_NAME);
		System.clearProperty(DeviceProperties.ID);
		Device.cleanDeviceIdCache();
	}

	@Test
	void tokenIsArchitectureDashTwoHexDigitsPerByte() {
		System.setProperty(DeviceProperties.ARCHITECTURE_NAME, "Board");
		System.setProperty(DeviceProperties.ID, "0aff");

		// 0aff keeps its leading zero: byte 0x0a is written as 0a, not a.
		assertEquals("Board-0aff", new FrontPanelTitleDevice().provideFrontPanelTitleToken());
	}
}
