package com.norronix.test;

import com.norronix.utility.Utils;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;

public class RmiNbTcpClientTTest {
	public static RmiImNbTcpClient m_oImNBTcpClient = null;
	public static ImNbTcpServer m_oImNbTcpServer = null;

	public static void main(String[] args) throws SecurityException, NoSuchMethodException {
		Logger logger = Logger.getLogger(RmiNbTcpClientTTest.class);
		BasicConfigurator.configure();
		m_oImNbTcpServer = new ImNbTcpServer("127.0.0.1", 9999);
		if (m_oImNbTcpServer.doInitListen() == false) {
			logger.error("9999 port have been used!");
			return;
		}
		m_oImNbTcpServer.start();
		
		// 30 goes in as maxWaitTime; the client's constructor replaces the packet class with
		// RmiImPacketHeader.
		m_oImNBTcpClient = new RmiImNbTcpClient("127.0.0.1",9999,RmiImNotifyReqPacket.class,30);
		m_oImNBTcpClient.start();
		try {
			while(true){
				RmiImNotifyReqPacket l_oNotifyReq = new RmiImNotifyReqPacket();
				// Every request in the loop carries sequence 100.
				l_oNotifyReq.m_nSeq = 100;
				l_oNotifyReq.m_nType = 2;
				// With the explicit NUL this copies 14 GBK bytes into the 21-byte id, leaving the
				// last seven zero.
				l_oNotifyReq.setId("ttttttttttttt\0");
				l_oNotifyReq.m_nContentType = 1;
				l_oNotifyReq.m_nRelation = 0;
				l_oNotifyReq.m_nContentId = 0;
				l_oNotifyReq.m_nPositon = 0;
				l_oNotifyReq.m_nSize = 0;
				l_oNotifyReq.m_nTrans = 0;
				l_oNotifyReq.m_nDelay = 0;
				// Once NUL-ended, this url takes 24 bytes on the wire.
				l_oNotifyReq.m_oUrl = "bbbbbbbbbbbbbbbbbbbbbbb";  
				m_oImNBTcpClient.getValue(l_oNotifyReq);
				logger.debug("Send packet to server\r\n");
				Thread.sleep(1000);
			}
		} catch (Exception e) {
			logger.error(Utils.getStackTraceAsString(e));
			return;
		}
	}
}
