/*
 * Non-blocking server that decodes packets through ImPacketHeader and answers notify requests.
 * Each packet is cast to ImNotifyReqPacket, and any whose message type is not IM_NOTIFY_REQ is
 * dropped. Type-2000 requests are wrapped with their channel as a 3000 event for mainMsgTask,
 * which builds and sends the reply. Every other request gets an immediate default response that
 * carries the request's sequence number.
 */
package com.norronix.test;

import com.norronix.socket.BasePacket;
import com.norronix.socket.NbTcpServerT;
import com.norronix.utility.NorronixEvent;
import com.norronix.utility.NbSocketMsgBlock;

import java.lang.reflect.InvocationTargetException;
import java.nio.channels.SocketChannel;

import org.apache.log4j.Logger;

public class ImNbTcpServer extends NbTcpServerT {
	/**
	 * Must be set before a type-2000 request arrives; while it is null, putEvent throws
	 * NullPointerException.
	 */
	public MainMsgThread mainMsgTask = null; 

	static Logger logger = Logger.getLogger(ImNbTcpServer.class);
	public ImNbTcpServer(String address,int port) throws SecurityException, NoSuchMethodException {
		super(address, port, ImPacketHeader.class);
	}

	@Override public int handleRecvPackage(BasePacket obj,SocketChannel oSocketChannel) {
		logger.debug("ImNBTcpServer:Recv packet form client\r\n");
		ImNotifyResPacket l_oNotifyRes = new ImNotifyResPacket();

		ImNotifyReqPacket l_oNotifyReq = (ImNotifyReqPacket) obj;
		if (l_oNotifyReq.m_nMsgType != ImNetMsgCode.IM_NOTIFY_REQ)
		{return 0;}
		l_oNotifyRes.m_nSeq = l_oNotifyReq.m_nSeq;
		
		try {		
			if(l_oNotifyReq.m_nType == 2000)
			{
				// hand the request to the message thread, which answers it
				NorronixEvent msgBlock = new NorronixEvent(3000, 0, 0, null, null, l_oNotifyReq);				
				NbSocketMsgBlock sockMsgBlock = new NbSocketMsgBlock(msgBlock,oSocketChannel);
				mainMsgTask.putEvent(sockMsgBlock);
			}
			else
			{
				logger.debug("ImNBTcpServer:handle_recv_package->send response packet to client!");
				sendPacket(l_oNotifyRes,oSocketChannel);
			}	
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		logger.debug("Send packet to client\r\n");
		return 0;
	}        

}
