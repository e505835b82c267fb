/*
 * Non-blocking client for the Im protocol: it gives NbTcpClientT the ImPacketHeader class for
 * decoding, and each received packet is only logged, returning 0.
 */
package com.norronix.test;

import com.norronix.socket.BasePacket;
import com.norronix.socket.NbTcpClientT;

import org.apache.log4j.Logger;

public class ImNbTcpClient extends NbTcpClientT {
	static Logger logger = Logger.getLogger(ImNbTcpClient.class);
	public ImNbTcpClient(String address,int port) throws SecurityException, NoSuchMethodException {
		super(address, port, ImPacketHeader.class);
	}

	@Override public int handleRecvPackage(BasePacket obj) {
	      logger.debug("ImNBTcpClient:recv packet\r\n");
	      return 0;
	}
}
