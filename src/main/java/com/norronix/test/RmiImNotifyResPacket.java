/*
 * Notify response packet with the same body layout as the request: a 16-byte header, then eight
 * ints with a 21-byte id after the first, then a NUL-ended GBK url. The message type -2147483643
 * is set in the constructor and again by autoFillField; creat maps that value to this class.
 * autoFillField computes m_nLength once, on the first packetLength or packetWrite call. packetRead
 * sizes the url from the length in the header.
 */
package com.norronix.test;

import com.norronix.utility.Utils;

import java.io.UnsupportedEncodingException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

import org.apache.log4j.Logger;

public class RmiImNotifyResPacket extends RmiImPacketHeader {
	static Logger logger = Logger.getLogger(LogTest.class);
	/**
	 * Set by the first autoFillField call; later calls return early, keeping the first computed
	 * length.
	 */
	public boolean m_bAutoFillFlag = false;
	public int m_nType = 0;
	/**
	 * Always 21 bytes on the wire, read and written whole.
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
	
	private void autoFillField(){
		if(m_bAutoFillFlag){
			return;
		}
		m_bAutoFillFlag = true;
		m_nMsgType = ImNetMsgCode.IM_NOTIFY_RESP;
		// With an empty url this gives 16 + 32 + 21 + 1 = 70, since the NUL alone is one byte.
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
	
	//constructor
	public RmiImNotifyResPacket() {		
		// A new packet carries the response type before any fill; packetRead overwrites it with
		// the type found in the header.
		m_nMsgType = ImNetMsgCode.IM_NOTIFY_RESP;
	}
	
	public void setId(String id)
	{
		try {
			// An id longer than 21 GBK bytes makes arraycopy throw IndexOutOfBoundsException. A
			// shorter id leaves the remaining bytes untouched.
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
			// Whatever the header length leaves after the fixed 69 bytes is the url and its NUL.
			// A negative count, or one beyond the buffer's remaining bytes, returns -1 before any
			// array is allocated.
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
			// The header goes first, after autoFillField has set its length and type.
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
