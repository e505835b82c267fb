/*
 * Feeds raw lines to TelnetCmdParser.parser and checks the command word and parameters it splits
 * out. The last test also runs an empty command through a new TelnetCommandExecutor.
 */
package com.norronix.telnetserver;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class TelnetCmdParserTest {

	@Test
	void spacesAndCommasSeparateParametersAndLeadingOnesAreDropped() {
		// A leading space and comma are dropped, and each run of spaces or commas separates one
		// parameter from the next.
		TelnetClinetInputCmd l_oCmd = TelnetCmdParser.parser(" ,show  a,b   c ");
		assertEquals("show", l_oCmd.getCommand());
		assertEquals(Arrays.asList("a", "b", "c"), l_oCmd.getParaArray());
	}

	@Test
	void lineIsLowerCased() {
		TelnetClinetInputCmd l_oCmd = TelnetCmdParser.parser("SHOW Users");
		assertEquals("show", l_oCmd.getCommand());
		assertEquals(Arrays.asList("users"), l_oCmd.getParaArray());
	}

	@Test
	void emptyLineGivesEmptyCommandAndEmptyAnswer() throws Exception {
		TelnetClinetInputCmd l_oCmd = TelnetCmdParser.parser("   ");
		assertEquals("", l_oCmd.getCommand());
		assertTrue(l_oCmd.getParaArray().isEmpty());
		// An empty command gets an empty answer, not the unknown-command message.
		assertEquals("", new TelnetCommandExecutor().commandExecute(l_oCmd));
	}
}
