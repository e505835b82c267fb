/*
 * Feeds the message thread from main. Once a second it wraps a freshly filled notify request in a
 * NorronixEvent with id 0 and queues it, so MainMsgThread only logs it. The thread starts before the
 * first event is queued, and any exception ends the loop after printing its message.
 */
package com.norronix.test;

import com.norronix.utility.NorronixEvent;

import org.apache.log4j.BasicConfigurator;

public class MsgThreadTest {
	public  static MainMsgThread m_oMsgTask = new MainMsgThread();
	public static void main(String[] args) {
		BasicConfigurator.configure();
		m_oMsgTask.start();
		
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
			        
			        
					NorronixEvent l_oMsgBlock = new NorronixEvent(0,0,0,null,null,l_oNotifyReq);
					m_oMsgTask.putEvent(l_oMsgBlock);								

					Thread.sleep(1000);

					
        	        System.out.println("abc test: alMsg_Task_Test");
               
      		}
			
       }
        catch(Exception e)
        {System.out.println(e.getMessage());}
		
		
		
		
	}

}
