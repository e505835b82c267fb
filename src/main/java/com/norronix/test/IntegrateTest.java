/*
 * Connects a server, a client and a message thread on the local host at port 9999 into one loop. A
 * 2000 timer event makes the thread send a type-2000 request through the client. The server
 * returns that request to the thread as a 3000 event, and the thread sends the response. The
 * cross-links are set before anything starts.
 */
package com.norronix.test;

import com.norronix.utility.NorronixEvent;

import org.apache.log4j.Logger;

public class IntegrateTest {
	static Logger logger = Logger.getLogger(LogTest.class);
	public static MainMsgThread m_oMsgTask = new MainMsgThread();
	public static ImNbTcpClient m_oImNBTcpClient = null;
	public static ImNbTcpServer m_oImNbTcpServer = null;
    public static void main(String[] args) throws SecurityException, NoSuchMethodException {
    	
	     
		m_oImNbTcpServer = new ImNbTcpServer("127.0.0.1",9999);	     
		m_oImNBTcpClient = new ImNbTcpClient("127.0.0.1",9999); 
		
		m_oMsgTask.imNbTcpClientT = m_oImNBTcpClient;
		m_oMsgTask.imNbTcpServerT = m_oImNbTcpServer;
		m_oImNbTcpServer.mainMsgTask = m_oMsgTask;
		
	     m_oMsgTask.start();
	     if(!m_oImNbTcpServer.doInitListen())
	     {
	    	 logger.error("9999 port have been used!");
	    	 return;
	     }
	    logger.info("Start ImNBTcpServer successfully!");
	     m_oImNbTcpServer.start();
	     m_oImNBTcpClient.start();   
	     
	  System.out.println("Begin Integrate Test.");
		NorronixEvent msgBlockTimer = new NorronixEvent(2000,0,0,null,null,null);
		m_oMsgTask.registerTimer(msgBlockTimer , 1000);     	
    }
	 
 

}
