/*
 * Runs a whole telnet session against TelnetServerApp: a refused start while the port is held, a
 * start once it is free, and then lines on a real socket. It checks lower-casing, the
 * unknown-command reply, "r" repeating the previous line of the same connection, a character sent
 * as several bytes coming back intact, and quit closing the socket. Registering "Echo" on the
 * shared executor also changes it for any later test in the same JVM.
 */
package com.norronix.telnetserver;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

class TelnetServerAppTest {

	/**
	 * Reads one byte at a time, each taken as one char. It stops after the end marker or at end of
	 * stream, so a closed socket ends the wait rather than blocking.
	 */
	static String readUntil(InputStream in, String end) throws Exception {
		StringBuilder l_oText = new StringBuilder();
		while (!l_oText.toString().endsWith(end)) {
			int l_nByte = in.read();
			if (l_nByte < 0) {
				break;
			}
			l_oText.append((char) l_nByte);
		}
		return l_oText.toString();
	}

	@Test
	void wholeConnection() throws Exception {
		TelnetCommand l_oEcho = new TelnetCommand() {
			@Override
			public String commandExecute(ArrayList paraArray) {
				return String.join(" ", paraArray);
			}
		};
		// Registered with a capital letter, yet the lower-cased "echo" typed below still finds it.
		l_oEcho.command = "Echo";
		TelnetCommandExecutor.getInstance().registerCommand(l_oEcho);
		// Holding the port open makes the first start fail; closing it lets the same instance
		// start.
		ServerSocket l_oBusy = new ServerSocket(0);
		int l_nPort = l_oBusy.getLocalPort();
		TelnetServerApp l_oApp = TelnetServerApp.getInstance("127.0.0.1", l_nPort, "> ");
		// The threads are marked daemon before any start, since a thread cannot be marked once
		// running.
		l_oApp.getMsgTask().setDaemon(true);
		l_oApp.getSocketTask().setDaemon(true);
		// a port in use is refused and nothing starts
		assertNotEquals(0, l_oApp.startTelnetServer());
		assertFalse(l_oApp.getSocketTask().isAlive());
		l_oBusy.close();
		assertEquals(0, l_oApp.startTelnetServer());

		try (Socket l_oSocket = new Socket("127.0.0.1", l_nPort)) {
			l_oSocket.setSoTimeout(10000);
			InputStream l_oIn = l_oSocket.getInputStream();
			OutputStream l_oOut = l_oSocket.getOutputStream();
			assertEquals("> ", readUntil(l_oIn, "> "));
			l_oOut.write("echo Alpha,beta  gamma\r\n".getBytes());
			assertEquals("alpha beta gamma\r\n> ", readUntil(l_oIn, "> "));
			l_oOut.write("nosuch\r\n".getBytes());
			assertEquals("Command is not exist!\r\n> ", readUntil(l_oIn, "> "));
			// "r" repeats the previous line, "nosuch", and so gets the same error.
			l_oOut.write("r\r\n".getBytes());
			assertEquals("Command is not exist!\r\n> ", readUntil(l_oIn, "> "));
			// Two lines in one write are both handled, and "r" repeats "echo one".
			l_oOut.write("echo one\r\nr\r\n".getBytes());
			assertEquals("one\r\n> one\r\n> ", readUntil(l_oIn, "> one\r\n> "));
			// another connection's "r" repeats its own last line, of which it has none
			try (Socket l_oOther = new Socket("127.0.0.1", l_nPort)) {
				l_oOther.setSoTimeout(10000);
				assertEquals("> ", readUntil(l_oOther.getInputStream(), "> "));
				l_oOther.getOutputStream().write("r\r\n".getBytes());
				assertEquals("\r\n> ", readUntil(l_oOther.getInputStream(), "> "));
			}
			// a character of several bytes comes back whole
			l_oOut.write("echo h\u00e9llo\r\n".getBytes());
			// é is sent in the platform charset, and readUntil turns each byte into one char, so
			// the expected text is that same byte sequence decoded as ISO-8859-1.
			assertEquals(new String("h\u00e9llo\r\n> ".getBytes(), StandardCharsets.ISO_8859_1), readUntil(l_oIn, "> "));
			l_oOut.write("quit\r\n".getBytes());
			// After quit the server closes the connection, so read reports end of stream.
			assertEquals(-1, l_oIn.read());
		}
	}
}
