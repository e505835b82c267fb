/*
 * Runs an Im server and client in one process on the local host at port 9999, and the client sends
 * a type-2 notify request every second. Since the type is not 2000, the server replies at once,
 * and the client only logs each reply. Listening must succeed before either thread starts; if the
 * port is busy, the test ends.
 */
package com.norronix.test;

import com.norronix.utility.Utils;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

public class NbTcpClientTTest {

   	public static   ImNbTcpClient       		m_oImNBTcpClient = null;
   	public static   ImNbTcpServer       		m_oImNbTcpServer = null;

	
	public static void main(String[] args) throws SecurityException, NoSuchMethodException {
		Logger logger = Logger.getLogger(NbTcpClientTTest.class);
		
			BasicConfigurator.configure();	
		    // After the basic console setup, log4j is configured again from an XML file at a fixed
		    // absolute path.
		    DOMConfigurator.configure("D:/eclipse_work_space/Logs/client/log4j.xml");
	 
	     m_oImNbTcpServer = new ImNbTcpServer("127.0.0.1",9999);	     
	     if(!m_oImNbTcpServer.doInitListen())
	     {
	      logger.error("9999 port have been used!");
	      return;
	     }
	     m_oImNbTcpServer.start();

		
        m_oImNBTcpClient = new ImNbTcpClient("127.0.0.1",9999);
        m_oImNBTcpClient.start();
        try
        {
           while (true)
       	    {  
			        ImNotifyReqPacket l_oNotifyReq = new ImNotifyReqPacket();

			        l_oNotifyReq.m_nType = 2;
			        l_oNotifyReq.setId("ttttttttttttt\0");
			        l_oNotifyReq.m_nContentType = 1;
			        l_oNotifyReq.m_nRelation=0;
			        l_oNotifyReq.m_nContentId=0;
			        l_oNotifyReq.m_nPositon=0;
			        l_oNotifyReq.m_nSize=0;
			        l_oNotifyReq.m_nTrans=0;
			        l_oNotifyReq.m_nDelay=0;
			        l_oNotifyReq.m_oUrl="bbbbbbbbbbbbbbbbbbbbbbb";
			        
					m_oImNBTcpClient.sendPacket(l_oNotifyReq);	
					logger.debug("Send packet to server\r\n");
					Thread.sleep(1000);
      		}
       }
        catch(Exception e)
        {logger.error(Utils.getStackTraceAsString(e));}
		
		
	}

}
