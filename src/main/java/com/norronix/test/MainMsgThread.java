/*
 * Event handler on a NorronixMsgThread that drives the integration test. Event 0 is only logged.
 * Event 2000 is a timer tick that re-registers itself for 1000 later and sends a type-2000 request
 * through imNbTcpClientT. Event 3000 comes from ImNbTcpServer, and the handler answers it on the
 * wrapped channel through imNbTcpServerT. Each reference must be set before its events arrive.
 */
package com.norronix.test;

import com.norronix.msgthread.NorronixMsgThread;
import com.norronix.utility.NorronixEvent;
import com.norronix.utility.NbSocketMsgBlock;

import org.apache.log4j.Logger;

public class MainMsgThread extends NorronixMsgThread {
	/**
	 * Set by IntegrateTest and used only for 3000 events.
	 */
	public ImNbTcpServer imNbTcpServerT = null;  
	public ImNbTcpClient imNbTcpClientT = null;  
    static  Logger logger = Logger.getLogger(MainMsgThread.class);	
	
	public MainMsgThread()
	{
	}

public void logTest()
{
	logger.error("MainMsgThread:log Hello world.");
}
@Override
public void handleEvent(NorronixEvent msgBlock) {
	NbSocketMsgBlock socketMsgBlock;
	logger.debug("abc test:(alMainMsgTask)handl_event!");
	ImNotifyResPacket responcePacket = null;
	ImNotifyReqPacket requestPacket = null;
	ImNotifyReqPacket l_oNotifyReq =null;
	switch (msgBlock.getMsgId())
	{
	case 0:
		logger.debug("abc test: receive mesage.type =0!");
		break;

	
	case 2000:
		logger.error("abc test: receive mesage.type 2000");
		System.out.println("abc test: receive mesage.type 2000");
		

		// re-arm the timer, then send a request through the client
		NorronixEvent msgBlockTimer = new NorronixEvent(2000,0,0,null,null,null);
		registerTimer(msgBlockTimer , 1000);     	
		l_oNotifyReq = new ImNotifyReqPacket();
		l_oNotifyReq.m_nType = 2000;
		l_oNotifyReq.setId("ttttttttttttt\0");
		l_oNotifyReq.m_nContentType = 1;
		l_oNotifyReq.m_nRelation=0;
		l_oNotifyReq.m_nContentId=0;
		l_oNotifyReq.m_nPositon=0;
		l_oNotifyReq.m_nSize=0;
		l_oNotifyReq.m_nTrans=0;
		l_oNotifyReq.m_nDelay=0;
		l_oNotifyReq.m_oUrl="bbbbbbbbbbbbbbbbbbbbbbb";						
		try {
			// Send errors are printed and swallowed; the timer is already re-armed, so ticks keep
			// coming.
			imNbTcpClientT.sendPacket(l_oNotifyReq);
		} catch (Exception e)
		{
			e.printStackTrace();
		} 
		break;		
	case 3000:
		logger.error("abc test: receive mesage.type 3000");
		System.out.println("abc test: receive mesage.type 3000");
		// ImNbTcpServer builds every 3000 event as an NbSocketMsgBlock, so this cast holds for
		// them.
		socketMsgBlock = (NbSocketMsgBlock) msgBlock;
		requestPacket = (ImNotifyReqPacket) socketMsgBlock.getObj();
		responcePacket = new ImNotifyResPacket();			
		// The reply is filled with fixed values, and m_nSeq keeps its default of 0.
		responcePacket.m_nType = 2000;
		responcePacket.setId("ttttttttttttt\0");
		responcePacket.m_nContentType = 1;
		responcePacket.m_nRelation=0;
		responcePacket.m_nContentId=0;
		responcePacket.m_nPositon=0;
		responcePacket.m_nSize=0;
		responcePacket.m_nTrans=0;
		responcePacket.m_nDelay=0;
		responcePacket.m_oUrl="bbbbbbbbbbbbbbbbbbbbbbb";				
		try {
			imNbTcpServerT.sendPacket(responcePacket,socketMsgBlock.m_oSocketChannel);
		} catch (Exception e)
		{
			e.printStackTrace();
		}						
		break;				

	default:
		logger.warn("abc test: unknow message!");
		break;
	}
}
}
