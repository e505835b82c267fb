/*
 * Starts the telnet console on 127.0.0.1:2323 with one command, "echo", which answers with its
 * parameters joined by single spaces.
 */
package com.norronix.test;

import com.norronix.telnetserver.TelnetCommand;
import com.norronix.telnetserver.TelnetCommandExecutor;
import com.norronix.telnetserver.TelnetServerApp;

import java.util.ArrayList;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;

public class TelnetServerTest {
	static Logger logger = Logger.getLogger(TelnetServerTest.class);

	public static void main(String[] args) {
		BasicConfigurator.configure();
		// The echo command answers with its parameters joined by single spaces, so with no
		// parameters it answers an empty string.
		TelnetCommand echoCmd = new TelnetCommand() {
			@Override
			public String commandExecute(ArrayList paraArray) {
				return String.join(" ", paraArray);
			}
		};
		echoCmd.command = "echo";
		// The command goes onto the shared executor before the server starts, so the first
		// connection can already call it.
		TelnetCommandExecutor.getInstance().registerCommand(echoCmd);
		// startTelnetServer returns 0 once listening; any other value ends main with only the
		// error logged.
		if (TelnetServerApp.getInstance("127.0.0.1", 2323, "norronix> ").startTelnetServer() != 0) {
			logger.error("2323 port have been used!");
			return;
		}
		logger.info("Start telnet server successfully!");
	}
}
