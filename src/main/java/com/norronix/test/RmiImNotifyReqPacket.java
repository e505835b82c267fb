/*
 * Notify request packet. After the 16-byte header come eight ints, with a 21-byte id after the
 * first, and then a GBK url ended by a NUL byte. autoFillField sets message type 5 and the total
 * length once, on the first packetLength or packetWrite call. After that call, changing the url
 * does not change m_nLength. packetRead takes the url length from the header's length field.
 */
package com.norronix.test;

import com.norronix.utility.Utils;

import java.io.UnsupportedEncodingException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

import org.apache.log4j.Logger;

public class RmiImNotifyReqPacket extends RmiImPacketHeader {
	static Logger logger = Logger.getLogger(LogTest.class);
	public int m_nType = 0;
	/**
	 * Always 21 bytes on the wire; setId fills it from the start.
	 */
	public byte[] m_szId = new byte[21];
	public int m_nContentType = 0;
	public int m_nRelation = 0;
	public int m_nContentId = 0;
	public int m_nPositon = 0;
	public int m_nSize = 0;
	public int m_nTrans = 0;
	public int m_nDelay = 0;
	public String m_oUrl = "";
	public boolean m_bAutoFillFlag = false;
	
	private void autoFillField(){
		// The flag makes the fill run once per object, so m_nLength reflects the url as it was at
		// the first call.
		if(m_bAutoFillFlag){
			return;
		}
		m_bAutoFillFlag = true;
		m_nMsgType = ImNetMsgCode.IM_NOTIFY_REQ;
		// For example, a 23-character ASCII url gives 16 + 32 + 21 + 24 = 93.
		m_nLength = headLength();
		try {
			// eight int fields, the 21-byte id and the NUL-terminated url
			m_nLength += 8 * 4 + 21 + (m_oUrl + "\0").getBytes("GBK").length;
		} catch (UnsupportedEncodingException e) {
			logger.error (e);
		}
		
	}
	
	public int packetLength() {
		autoFillField();
		return super.packetLength();
	}
	
	public void setId(String id)
	{
		try {
			// An id longer than 21 GBK bytes makes arraycopy throw IndexOutOfBoundsException. A
			// shorter id leaves the later bytes as they were, zero on a new packet.
			System.arraycopy(id.getBytes("GBK"),0,m_szId, 0,id.getBytes("GBK").length);
		} catch (UnsupportedEncodingException e) {
			logger.error (e);
		}
	}
	public int packetRead(ByteBuffer l_oByteBuffer){
		try {
			super.packetRead(l_oByteBuffer);
			m_nType = l_oByteBuffer.getInt();
			l_oByteBuffer.get(m_szId);
			m_nContentType = l_oByteBuffer.getInt();
			m_nRelation = l_oByteBuffer.getInt();
			m_nContentId = l_oByteBuffer.getInt();
			m_nPositon = l_oByteBuffer.getInt();
			m_nSize = l_oByteBuffer.getInt();
			m_nTrans = l_oByteBuffer.getInt();
			m_nDelay = l_oByteBuffer.getInt();
			// The bytes left after the fixed 69 are the url; with m_nLength 93 that is 24 bytes,
			// the trailing NUL included, which is dropped from m_oUrl. A negative count, or one
			// larger than what remains, returns -1.
			int l_nUrlLen = m_nLength - (headLength() + 8*4+21);
			if (l_nUrlLen < 0 || l_nUrlLen > l_oByteBuffer.remaining()) {
				logger.error("invalid packet length: " + m_nLength);
				return -1;
			}
			byte[] l_szByte = new byte[l_nUrlLen];
			l_oByteBuffer.get(l_szByte);
			m_oUrl = new String(l_szByte, Charset.forName("GBK")).replace("\0", "");
		}catch (BufferUnderflowException e) {
			logger.error(Utils.getStackTraceAsString(e));
			return -1;
		}
		return 0;
	}
	
	public int packetWrite(ByteBuffer l_oByteBuffer)
	{
		try{
			autoFillField();
			// The header is written after autoFillField, so it carries the computed length and
			// type 5.
			super.packetWrite(l_oByteBuffer);
			l_oByteBuffer.putInt(m_nType);
			l_oByteBuffer.put(m_szId);
			l_oByteBuffer.putInt(m_nContentType);
			l_oByteBuffer.putInt(m_nRelation);
			l_oByteBuffer.putInt(m_nContentId);
			l_oByteBuffer.putInt(m_nPositon);
			l_oByteBuffer.putInt(m_nSize);
			l_oByteBuffer.putInt(m_nTrans);
			l_oByteBuffer.putInt(m_nDelay);
			l_oByteBuffer.put((m_oUrl + "\0").getBytes("GBK"));
		}catch (BufferUnderflowException e) {
			logger.error(Utils.getStackTraceAsString(e));
			return -1;
		}catch (UnsupportedEncodingException e) {
			logger.error(Utils.getStackTraceAsString(e));
			return -1;
		}
		return 0;
	}
}
