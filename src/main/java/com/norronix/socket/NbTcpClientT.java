/*
 * Splits a client's received bytes into packets, using static methods looked up once by reflection
 * on the packet class given to the constructor. handleRecv reads each packet's length without
 * moving the buffer, stops when a packet is still incomplete, and passes each built packet to the
 * overridable handleRecvPackage. sendPacket serializes a packet and queues it on the inherited
 * client.
 */
package com.norronix.socket;

import com.norronix.utility.NorronixEvent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;

public class NbTcpClientT extends NbTcpClient
{
	protected Class m_oCPackage = null;

    Method methodCreat;
    Method methodHeadLen;
    Method methodPackageLen;
    Method methodPacketRead;
    Method methodPacketWrite;

	public NbTcpClientT(String remoteHost, int remotePort, Class packetClass ) throws SecurityException, NoSuchMethodException {
		super(remoteHost,remotePort);
		m_oCPackage = packetClass;
		// getMethod throws NoSuchMethodException unless all five public methods exist with exactly
		// these signatures, so a packet class missing any of them fails here.
		methodCreat = m_oCPackage.getMethod("creat", ByteBuffer.class);
		methodHeadLen = m_oCPackage.getMethod("headLength");
		methodPackageLen = m_oCPackage.getMethod("packetLength",ByteBuffer.class);
		methodPacketRead = m_oCPackage.getMethod("packetRead",ByteBuffer.class);
		methodPacketWrite = m_oCPackage.getMethod("packetWrite",ByteBuffer.class);
	}

	@Override
	public final int handleRecv( ByteBuffer buf) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException, SocketException
	{
		int availSize = buf.limit()-buf.position();
		// invoke with a null target works only because these packet methods are static.
		int headLen = (Integer) (methodHeadLen.invoke(null));
		while (availSize >= headLen)
		{
			int packageLen = 0;
			// mark and reset put position back at the packet start, so packetLength may read ahead
			// and creat still sees the whole packet.
			buf.mark();
			// 这里一定是整数
			packageLen = ((Integer) methodPackageLen.invoke(null, buf));
			buf.reset();
			if(packageLen>BUFFER_SIZE)
			{
				throw new SocketException(SocketConsts.ERROR_PACKET_ILLEGAL, "Packet length is larger than "+BUFFER_SIZE);
			}
			// An incomplete packet stays unread in the buffer for the next receive.
			if (availSize < packageLen) {
				return 0;
			}
			BasePacket obj = (BasePacket) methodCreat.invoke(null, buf);
			if (obj == null) {
				throw new SocketException(SocketConsts.ERROR_PACKET_ILLEGAL, "Creat packet failed. ");
			}
			handleRecvPackage( obj);

			// Recomputed after creat has read the packet, so the loop ends once fewer than a
			// header's bytes remain.
			availSize = buf.limit()-buf.position();
		}
		return 0;
	}

	/**
	 * Hook for subclasses, called once for each complete packet.
	 */
	public int handleRecvPackage(BasePacket obj) {
		return 0;
	}

	public final int sendPacket( BasePacket obj ) throws SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException
	{
		ByteBuffer l_oByteBuffer = ByteBuffer.allocate(obj.packetLength());
		obj.packetWrite(l_oByteBuffer);
		// flip sets limit to the bytes written and position to 0, so the queued buffer is ready to
		// be read out.
		l_oByteBuffer.flip();

		NorronixEvent l_oMsgBlock = new NorronixEvent(SocketConsts.MSG_TYPE_SEND_DATA, 0, 0, null, null, l_oByteBuffer);
		super.putMsgEvent(l_oMsgBlock);
		return 0;
	}

}
