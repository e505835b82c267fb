/*
 * Client subclass that passes RmiImPacketHeader to its superclass as the packet class, whatever
 * packetClass is given. handleNormiPackage only logs a debug line and returns 0.
 */
package com.norronix.test;

import com.norronix.socket.RmiBasePacket;
import com.norronix.socket.RmiNbTCPClientT;

import org.apache.log4j.Logger;

public class RmiImNbTcpClient extends RmiNbTCPClientT {
	static Logger logger = Logger.getLogger(ImNbTcpClient.class);
	
	public RmiImNbTcpClient(String address, int port ,Class packetClass,int maxWaitTime) throws SecurityException, NoSuchMethodException {
		super(address,port,RmiImPacketHeader.class,maxWaitTime);
	}
	
	public int handleNormiPackage(RmiBasePacket oPacket) {
	    logger.debug("RmiImNBTcpClient:recv dismatch packet\r\n");
	    return 0;
	}

}
