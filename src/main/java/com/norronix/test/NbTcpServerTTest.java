package com.norronix.test;

import com.norronix.utility.Utils;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;

public class NbTcpServerTTest {
	public static ImNbTcpServer m_oImNbTcpServer = null;
	static Logger logger = Logger.getLogger(NbTcpServerTTest.class);

	public static void main(String[] args) throws SecurityException, NoSuchMethodException {
		BasicConfigurator.configure();

		m_oImNbTcpServer = new ImNbTcpServer("127.0.0.1", 9999);
		if (m_oImNbTcpServer.doInitListen() == false) {
			logger.error("9999 port have been used!");
			return;
		}
		logger.info("Start ImNBTcpServer successfully!");
		m_oImNbTcpServer.start();
		try {
			// Keeps the main thread alive; the loop ends only through an exception, whose stack
			// trace is logged.
			while (true) {
				Thread.sleep(1000);
			}
		} catch (Exception e) {
			logger.error(Utils.getStackTraceAsString(e));
			return;
		}
	}
}
