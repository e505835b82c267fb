/*
 * Helpers for the log lines: the stack trace of an exception as a String, and a hex dump of bytes
 * with 16 bytes a line, each line giving its offset, the bytes in hex and then as printable text.
 */
package com.norronix.utility;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.ByteBuffer;

public class Utils {

	public static String getStackTraceAsString(Exception e) {
		StringWriter l_oWriter = new StringWriter();
		PrintWriter l_oPrintWriter = new PrintWriter(l_oWriter);
		e.printStackTrace(l_oPrintWriter);
		l_oPrintWriter.flush();
		return l_oWriter.toString();
	}

	/**
	 * Dumps the bytes from position to limit; reads by index, so the position does not move.
	 */
	public static String getHexDump(ByteBuffer buffer) {
		byte[] l_szData = new byte[buffer.remaining()];
		for (int i = 0; i < l_szData.length; i++) {
			l_szData[i] = buffer.get(buffer.position() + i);
		}
		return getHexDump(l_szData);
	}

	public static String getHexDump(byte[] data) {
		StringBuilder l_oDump = new StringBuilder();
		for (int l_nLine = 0; l_nLine < data.length; l_nLine += 16) {
			l_oDump.append(String.format("%08x  ", l_nLine));
			StringBuilder l_oText = new StringBuilder();
			for (int i = l_nLine; i < l_nLine + 16; i++) {
				if (i < data.length) {
					int l_nByte = data[i] & 0xff;
					l_oDump.append(String.format("%02x ", l_nByte));
					l_oText.append(l_nByte >= 0x20 && l_nByte < 0x7f ? (char) l_nByte : '.');
				} else {
					l_oDump.append("   ");
				}
			}
			l_oDump.append(" ").append(l_oText).append("\r\n");
		}
		return l_oDump.toString();
	}
}
