/*
 * Sends one request and waits for one response over a fresh blocking connection on each call.
 * doRequest serializes the request, connects, sends, and then reads into a 4096-byte buffer until
 * a complete response is parsed or keepAliveTime ms pass. The packet class's static header and
 * length methods are looked up once by reflection in the constructor, and encodePacket uses them
 * to decide when enough bytes have arrived.
 */
package com.norronix.socket;

import com.norronix.utility.Utils;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;

import org.apache.log4j.Logger;

public class BsTcpClientT {
	
	static Logger logger = Logger.getLogger(BsTcpClientT.class);
	/**
	 * Default only; the constructor always overwrites it.
	 */
	private int keepAliveTime = 30000;
	/** 包对应的类*/
	private Class  m_oCPackage;
	/**head长度的值*/
	Method methodHeadLen;
	/**包的长度*/
	Method methodPackageLen;	
	/** 读包的方法*/
	Method methodPacketRead;
	/** 写包的方法*/
	Method methodPacketWrite;	
	/** 接收缓冲区 */
	private  int BUFFER_SIZE=4096;
	private ByteBuffer buffer;
	private BsTcpClient bsTcpClient;
	
	public BsTcpClientT(String address,int port,int keepAliveTime,Class packetClass){
		// Allocated once and reused by every doRequest call.
		buffer=ByteBuffer.allocate(BUFFER_SIZE);
		bsTcpClient=new BsTcpClient(address,port);
		this.keepAliveTime=keepAliveTime;
		this.m_oCPackage=packetClass;
		try {
			// If a lookup fails it is only logged and the Method stays null. Invoking it later
			// throws, which encodePacket turns into code 6.
			methodHeadLen = m_oCPackage.getMethod("headLength");
			methodPackageLen = m_oCPackage.getMethod(
					"packetLength", new Class[] { ByteBuffer.class });
			methodPacketRead = m_oCPackage.getMethod(
					"packetRead", new Class[] { ByteBuffer.class });
			methodPacketWrite= m_oCPackage.getMethod(
					"packetWrite", new Class[] { ByteBuffer.class });
		} catch (SecurityException e) {
			logger.error(Utils.getStackTraceAsString(e));
		} catch (NoSuchMethodException e) {
			logger.error(Utils.getStackTraceAsString(e));
		}
	}
	
	/** 核心方法，发送请求包并收取回应包 */  
    public boolean doRequest(BasePacket  request, BasePacket  responce) throws SocketException{
    	boolean ret=false;
    	// Sized to exactly request.packetLength(). flip then limits the send to the bytes
    	// packetWrite wrote.
    	ByteBuffer  l_oByteBuffer=ByteBuffer.allocate(request.packetLength());
		request.packetWrite(l_oByteBuffer);
		l_oByteBuffer.flip();
    	// Drops what the last call left, which is still in the buffer after its parsed packet.
    	buffer.clear();
    	bsTcpClient.doConnected();
    	try {
    		bsTcpClient.doSendData(l_oByteBuffer);
    		// True only if a full response was parsed within keepAliveTime.
    		ret=doRecvData(responce,keepAliveTime);
    	} finally {
    		bsTcpClient.closeSocket();
    	}
    	return ret;
    }
    

	private boolean doRecvData(BasePacket  responce,int keepAliveTime) throws SocketException {

		boolean l_bFinish=false;
		long l_oStartTime=System.currentTimeMillis();
		long l_oCurrentTime;				   
		int  remainTime=keepAliveTime;
		// Each receive waits up to the full keepAliveTime, not the time left, so the loop can run
		// past its deadline by up to one read.
		while( (!l_bFinish) && ( remainTime>0 ))
		{
			
			// 接收数据
			// A timeout or other IO error ends the wait with no response.
			if (!bsTcpClient.doRecvData(buffer,keepAliveTime)) {
				break;
			}
			// 找到一个包则结束
			if (encodePacket(buffer,responce)) {
                // The break leaves the buffer uncompacted, positioned just after the parsed
                // packet.
                l_bFinish=true;
                break;
			}
				// 一个包也找不到，需要接收数据
			buffer.compact();

			// 算出剩余时间
			l_oCurrentTime=System.currentTimeMillis();
			// With keepAliveTime 30000 and 12000 ms elapsed, remainTime is 18000. The loop ends
			// once it reaches 0 or below.
			remainTime = (int) (keepAliveTime - (l_oCurrentTime - l_oStartTime));
			
			
		}
		return  l_bFinish;
	}


	/**
	 * 查找buffer中数据找出第一个合法包
	 * 
	 * @return 是否找到合法包
	 * @throws SocketException 
	 */
	private boolean encodePacket(ByteBuffer byteBuffer,BasePacket  rTbpPkt) throws SocketException {
		boolean l_bRet=false;
		int l_nHeadLength = 0;
		int l_nPacketLength = 0;

		try {
			// headLength is static, so it is invoked with a null target.
			l_nHeadLength = (Integer) methodHeadLen.invoke(
					null, new Object[] {});
		} catch (Exception e) {
			throw new SocketException(SocketConsts.ERROR_PACKET_WRAPPER,"invoke head_length exception.");
		}
		
		// After flip, limit is the number of bytes buffered; fewer than a header means wait for
		// more.
		if (byteBuffer.limit() < l_nHeadLength) {
			return l_bRet;
		}

		// mark and reset let packetLength read length bytes while the position returns to the
		// packet start.
		byteBuffer.mark(); // 标记
		// 刷新packetlen
		try {
			l_nPacketLength = (Integer) methodPackageLen.invoke(
					null, new Object[] { byteBuffer});
		} catch (Exception e) {
			throw new SocketException(SocketConsts.ERROR_PACKET_WRAPPER,"invoke head_length exception.");
		}
		byteBuffer.reset(); // 重置，还原

		// A packet longer than 4096 can never fit the receive buffer, so it is reported as code 5
		// with a hex dump.
		if( l_nPacketLength>BUFFER_SIZE ) {//非法包
			String errInfo = Utils.getHexDump(byteBuffer);
			errInfo = "Find illegal packet!\r\n" + errInfo;
			throw new SocketException(SocketConsts.ERROR_PACKET_ILLEGAL,errInfo);
		}
		
		// With a 16-byte packet and 10 bytes buffered, this returns false, and the caller's
		// compact keeps those 10 bytes.
		if (byteBuffer.limit() < l_nPacketLength) {
			return l_bRet;
		}

		// 找到一个完整的包，将数据放入包
		if (rTbpPkt.packetRead(byteBuffer)==0) {
			// packetRead must return 0 for success; any other value is reported as an illegal
			// packet, code 5.
			l_bRet=true;
		} else {
			String errInfo = Utils.getHexDump(byteBuffer);
			errInfo = "Find illegal packet!\r\n" + errInfo;
			throw new SocketException(SocketConsts.ERROR_PACKET_ILLEGAL,errInfo);
		}
		
		return l_bRet;
	}

}
