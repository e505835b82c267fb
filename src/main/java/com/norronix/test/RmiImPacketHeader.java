/*
 * Header of four ints (length, message type, sequence, status), 16 bytes in all, shared by the
 * notify packets. creat peeks at a buffer's header and builds the request packet for type 5 or the
 * response packet for -2147483643. The chosen packet then reads the whole packet itself. compare
 * orders packets by sequence number.
 */
package com.norronix.test;

import com.norronix.socket.BasePacket;
import com.norronix.socket.RmiBasePacket;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * @brief RmiImPacketHeader class:header shared by the IM packets
 */
public class RmiImPacketHeader extends RmiBasePacket{
	public int m_nLength;
	public int m_nMsgType;
	public int m_nSeq;
	public int m_nStatus;
	
	public static final int headLength() {
		return 16;
	}
	
    /**
     * Reads the first int, the length field, and moves the buffer position on by four bytes.
     */
    public static final int packetLength(ByteBuffer l_oByteBuffer) {
        return l_oByteBuffer.getInt();
    }
    
    /**
     * Returns whatever m_nLength holds; subclasses fill it before delegating here.
     */
    public int packetLength() {
    	return m_nLength;
    }
    
    public static final BasePacket creat(ByteBuffer l_oByteBuffer) {
        // mark and reset make the header read a peek, so the chosen packet rereads from the
        // header's first byte.
        l_oByteBuffer.mark();
        RmiImPacketHeader l_oHeader = new RmiImPacketHeader();
        l_oHeader.packetRead(l_oByteBuffer);
        l_oByteBuffer.reset();

        RmiImPacketHeader l_oPacket = null;

        switch (l_oHeader.m_nMsgType) {
        case ImNetMsgCode.IM_NOTIFY_REQ:
            l_oPacket = new RmiImNotifyReqPacket();
            break;
  
        case ImNetMsgCode.IM_NOTIFY_RESP:
        	l_oPacket = new RmiImNotifyResPacket();
            break;
            default:
                // Any other message type yields null, as does a failed read of the chosen packet.
                return null;
        }

        if (l_oPacket.packetRead(l_oByteBuffer) != 0) return null;
        return l_oPacket;
    }
    
    public int packetRead(ByteBuffer l_oByteBuffer) {
    	try{
    		m_nLength = l_oByteBuffer.getInt();
    		m_nMsgType = l_oByteBuffer.getInt();
        	m_nSeq = l_oByteBuffer.getInt();
        	m_nStatus = l_oByteBuffer.getInt();
    	} catch (BufferUnderflowException e){
    		return -1;
    	}
        
        return 0;
    }

    public int packetWrite(ByteBuffer l_oByteBuffer) {
    	try{
    		l_oByteBuffer.putInt(m_nLength);
    		l_oByteBuffer.putInt(m_nMsgType);
    		l_oByteBuffer.putInt(m_nSeq);
    		l_oByteBuffer.putInt(m_nStatus);
    	} catch (BufferUnderflowException e){
    		return -1;
    	}
        return 0;
    }
    
    /**
     * Compares sequence numbers only, so two packets with the same m_nSeq compare equal whatever
     * their type.
     */
    public int compare(Object obj1, Object obj2) {
        RmiImPacketHeader req = (RmiImPacketHeader)obj1;
        RmiImPacketHeader res = (RmiImPacketHeader)obj2;
        if (req.m_nSeq == res.m_nSeq) return 0;
        else if (req.m_nSeq > res.m_nSeq) return 1;
        else return -1;        
}
}
