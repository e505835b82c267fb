/*
 * Holds the common 16-byte header (length, message type, sequence and status, each a 4-byte int)
 * and the factory that turns a received buffer into a concrete packet. creat reads the header
 * without consuming it and picks the request or response class by message type. That class then
 * reads the whole packet; unknown types and failed reads give null.
 */
package com.norronix.test;

import com.norronix.socket.BasePacket;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class ImPacketHeader extends BasePacket {
	public int m_nLength;
    public int m_nMsgType;
    public int m_nSeq;
    public int m_nStatus;

 public final static int headLength(){
      return 16;
 }
 /**
  * Reads the leading total-length int, which moves the buffer position forward by four bytes.
  */
 public final static int packetLength(ByteBuffer buffer)
 {
      return buffer.getInt();
 }


 public static final BasePacket creat(ByteBuffer buffer)
 {
		// peek at the header to pick the concrete packet type
		buffer.mark();
		ImPacketHeader l_oHeader = new ImPacketHeader();
		// The return value is ignored; a short buffer leaves m_nMsgType at 0, which falls to the
		// default case and returns null.
		l_oHeader.packetRead(buffer);
		// Rewinding to the mark lets the chosen class read the header itself.
		buffer.reset();
		ImPacketHeader l_oPacket = null;
		switch (l_oHeader.m_nMsgType) {
		case ImNetMsgCode.IM_NOTIFY_RESP:
			l_oPacket = new ImNotifyResPacket();
			break;
		case ImNetMsgCode.IM_NOTIFY_REQ:
			l_oPacket = new ImNotifyReqPacket();
			break;
		default:					
			return null;			
		} 
     if (l_oPacket.packetRead(buffer) != 0)
     {
    	 return null;
     }
     return l_oPacket;

 }
 
 public int packetLength() {
     return m_nLength;
}
 
 public int packetRead(ByteBuffer buffer) {        
      try
      {
    	  m_nLength = buffer.getInt();
		  m_nMsgType = buffer.getInt();
		  m_nSeq = buffer.getInt();
		  m_nStatus = buffer.getInt();
      }
      catch(BufferUnderflowException e)
      {
    	  return -1;
      } 
      return 0;
}	 
 
 public int packetWrite(ByteBuffer buffer) {
      try
      {
    	  buffer.putInt(m_nLength);
		  buffer.putInt(m_nMsgType);
		  buffer.putInt(m_nSeq);
		  buffer.putInt(m_nStatus);
      }
      catch(BufferUnderflowException e)
      {
    	  return -1;
      } 
      return 0;
}
}
