/*
 * Server version of the packet framing: looks up the packet class's static methods once, splits
 * each connection's received bytes into packets and passes each one, with its channel, to
 * handleRecvPackage. sendPacket serializes a packet and queues it tagged MSG_TYPE_SEND_DATA, the
 * only message type the server loop sends.
 */
package com.norronix.socket;

import com.norronix.utility.NorronixEvent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

public class NbTcpServerT extends NbTcpServer
{
	
	private Class m_oCPackage=null;

	Method methodCreat;
	Method methodHeadLen;
	Method methodPackageLen;
	Method methodPacketRead;
	Method methodPacketWrite;

	public NbTcpServerT(String remoteHost, int remotePort, Class packetClass) throws SecurityException, NoSuchMethodException {
		super(remoteHost,remotePort);
		m_oCPackage = packetClass;
		methodCreat = m_oCPackage.getMethod("creat", ByteBuffer.class);
		methodHeadLen = m_oCPackage.getMethod("headLength");
		methodPackageLen = m_oCPackage.getMethod("packetLength",ByteBuffer.class);
		methodPacketRead = m_oCPackage.getMethod("packetRead",ByteBuffer.class);
		methodPacketWrite = m_oCPackage.getMethod("packetWrite",ByteBuffer.class);
	}

	@Override
	public final int handleRecv( ByteBuffer buf,SocketChannel  channel) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException, SocketException
	{
		
		int availSize = buf.limit()-buf.position();
		int headLen = (Integer) (methodHeadLen.invoke(null));
		while (availSize >= headLen)
		{
			int packageLen = 0;
			buf.mark();
			// 这里一定是整数
			packageLen = ((Integer) methodPackageLen.invoke(null, buf));
			buf.reset();
			// A packet claiming more than 81920 bytes throws, and doSelectReadEvent then closes
			// the connection.
			if(packageLen>SocketConsts.alNB_TCP_SERVER_BUFFER_SIZE)
			{
				throw new SocketException(SocketConsts.ERROR_PACKET_ILLEGAL, "Find that data is illegal");
			}
			// Position is left at the partial packet's start, so compact keeps it for the next
			// read.
			if (availSize < packageLen) {
				return 0;
			}
			BasePacket obj = (BasePacket) methodCreat.invoke(null, buf);
			if (obj == null) {
				throw new SocketException(SocketConsts.ERROR_PACKET_ILLEGAL, "Find that data is illegal");
			}
			handleRecvPackage( obj,channel);

			availSize = buf.limit()-buf.position();
		}
		// Reached only once fewer than headLen bytes remain; an incomplete packet returns 0 above
		// instead.
		return headLen;
	}

	/**
	 * Hook called on the server thread once for each packet.
	 */
	public int handleRecvPackage(BasePacket obj,SocketChannel  channel) {
		return 0;
	}

	public final int sendPacket( BasePacket obj,SocketChannel  channel ) throws SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException
	{
		ByteBuffer l_oByteBuffer = ByteBuffer.allocate(obj.packetLength());
		obj.packetWrite(l_oByteBuffer);
		l_oByteBuffer.flip();

		// checkMsgEvent ignores any other id, so this tag is what gets the data sent.
		NorronixEvent l_oMsgBlock = new NorronixEvent(SocketConsts.MSG_TYPE_SEND_DATA,0,0,null,null,l_oByteBuffer);
		super.putMsgEvent(l_oMsgBlock, channel);
		return 0;
	}

}
