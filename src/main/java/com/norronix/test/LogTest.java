/*
 * Logging smoke test: main logs two lines, then prints and debug-logs once a second until
 * interrupted, and logHello runs the same loop at error level. No log4j configuration is done
 * here. Its class also names the logger of the packet classes and IntegrateTest.
 */
package com.norronix.test;

import com.norronix.socket.NbTcpClientT;

import org.apache.log4j.Logger;

public class LogTest {
	static  Logger logger = Logger.getLogger(LogTest.class);
	public static NbTcpClientT m_oAlNB_Tcp_Client_T = null;

	public  void logHello()
	{		
		try
		{             
			while (true){
		        Thread.sleep(1000);
		        
		        System.out.println("abc test:alTimer_Thread_Test");
		        logger.error("log Hello world.");

			}              	
		}
		catch(Exception e)
		{System.out.println(e.getMessage());}                

	}
	
	public static void main(String[] args) throws SecurityException, NoSuchMethodException {
			
				logger.debug("Hello world.");
				logger.info("What a beatiful day.");
				try
				{
					while (true){
				        Thread.sleep(1000);
		        
				        System.out.println("abc test:alTimer_Thread_Test");
				        logger.debug("Hello world.");

					}
				}
				catch(Exception e)
				{System.out.println(e.getMessage());}    
	}
}
