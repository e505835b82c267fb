/*
 * Sends one notify request per second to a server on the local host at port 9999 and waits for
 * each reply with a blocking BsTcpClientT. Each pass builds a new client with ImPacketHeader as
 * its packet class and checks whether the response status is zero. A SocketException is logged and
 * the loop goes on; any other exception ends it.
 */
package com.norronix.test;

import com.norronix.socket.BsTcpClientT;
import com.norronix.socket.SocketException;
import com.norronix.utility.Utils;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;

public class BsTcpClientTTest {
	static Logger logger = Logger.getLogger(BsTcpClientTTest.class);
	public static void main(String[] args) {
		BasicConfigurator.configure();	
		try
		{
			while (true)
			{
				Thread.sleep(1000);
		        ImNotifyReqPacket l_oNotifyReq = new ImNotifyReqPacket();
		        
				ImNotifyResPacket l_oNotifyRes = new ImNotifyResPacket();
		        l_oNotifyReq.m_nType = 2;
		        // The id carries its own terminating null; setId copies its GBK bytes into the
		        // 21-byte id field.
		        l_oNotifyReq.setId("ttttttttttttt\0");
		        l_oNotifyReq.m_nContentType = 1;
		        l_oNotifyReq.m_nRelation=0;
		        l_oNotifyReq.m_nContentId=0;
		        l_oNotifyReq.m_nPositon=0;
		        l_oNotifyReq.m_nSize=0;
		        l_oNotifyReq.m_nTrans=0;
		        l_oNotifyReq.m_nDelay=0;
		        l_oNotifyReq.m_oUrl="bbbbbbbbbbbbbbbbbbbbbbb";
		        
		        BsTcpClientT l_oBsTcpClient = new BsTcpClientT("127.0.0.1",9999,30000,  ImPacketHeader.class);
				boolean l_bRecv = false;
				try
				{
					l_bRecv = l_oBsTcpClient.doRequest(l_oNotifyReq, l_oNotifyRes);
				}
				catch(SocketException se)	
				{
					logger.error("socket exception!" + se.getAddInfo());
				}

				// m_nStatus starts at its default of 0, so it counts only once a response was read.
				if (l_bRecv && l_oNotifyRes.m_nStatus == 0)
				{
					logger.debug("responce successfully!");	
				}
				else
				{
					logger.error("responce error!");
				}
			}
		}
		catch(Exception e)
		{
			logger.error(Utils.getStackTraceAsString(e));
		}		
	}
}
