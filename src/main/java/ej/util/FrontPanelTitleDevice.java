/*
 * Builds a front panel title token from the architecture name, a dash, then the device id as
 * lowercase hex.
 */
package ej.util;

import ej.duik.FrontPanelTitleProvider;

public class FrontPanelTitleDevice implements FrontPanelTitleProvider {

	@Override
	public String provideFrontPanelTitleToken() {
		String architectureName = Device.getArchitectureName();
		byte[] id = Device.getId();
		String idString = toStringId(id, id.length);
		return architectureName + "-" + idString;

	}

	private String toStringId(byte[] uid, int length) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			byte b = uid[i];
			int unsignedByte = (b & 0xff);
			// Pads values below 0x10 so each byte gives two digits, e.g. 0x05 becomes "05", not
			// "5".
			if (unsignedByte < 0x10) {
				sb.append('0');
			}
			sb.append(Integer.toHexString(unsignedByte));
		}
		return sb.toString();
	}
}
