/*
 * Notify request packet: a 16-byte ImPacketHeader, then eight ints, a 21-byte id and a
 * null-terminated GBK url. The first call to packetLength or packetWrite runs autoFillField, which
 * stamps IM_NOTIFY_REQ and computes m_nLength once; later field changes do not update it.
 * packetRead reads the same layout back and takes the url length from the header length.
 */
package com.norronix.test;

import com.norronix.utility.Utils;

import java.io.UnsupportedEncodingException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

import org.apache.log4j.Logger;

public class ImNotifyReqPacket extends ImPacketHeader {
	static  Logger logger = Logger.getLogger(LogTest.class);
	public int m_nType;
	public byte[] m_szId;
	public int m_nContentType ;
	public int m_nRelation;
	public int m_nContentId ;
	public int m_nPositon ;
	public int m_nSize ;
    public int m_nTrans ;
	public int m_nDelay ;
    public String m_oUrl;
	public ImNotifyReqPacket()
	{
		m_nType = 0;
		// The id is always 21 bytes on the wire, whatever setId copies in.
		m_szId = new byte[21];
        m_nContentType = 0;
        m_nRelation = 0;
      	m_nContentId = 0;
      	m_nPositon = 0;
        m_nSize = 0;
        m_nTrans = 0;
      	m_nDelay = 0;
        m_oUrl = "";
        m_bAutoFillFlag = false;
	}

	/**
	 * Guards autoFillField so type and length are computed only once; clear it to recompute after
	 * changing the url.
	 */
	public boolean m_bAutoFillFlag;
	private void autoFillField()
	{
		if(m_bAutoFillFlag)
		{
			return;
		}
		m_bAutoFillFlag = true;
		m_nMsgType = ImNetMsgCode.IM_NOTIFY_REQ;
		// With the 23-character url used in the tests: 16 + 32 + 21 + 24 = 93 bytes.
		m_nLength = headLength();
		try
		{
			// 8 int fields, the 21-byte id and the null-terminated url
			m_nLength += 8*4+21+((m_oUrl+"\0").getBytes("GBK")).length;
		}
		catch(UnsupportedEncodingException e)
		{
			logger.error(e);
		}
	}
	@Override public int packetLength() {
		autoFillField();
		return super.packetLength();
	}


	public void setId(String id)
	{
		try {
			// An id longer than 21 GBK bytes throws ArrayIndexOutOfBoundsException; a shorter one
			// leaves the remaining bytes unchanged, which are zero on a new packet.
			System.arraycopy(id.getBytes("GBK"),0,m_szId,0,id.getBytes("GBK").length);
		} catch (UnsupportedEncodingException e) {
			logger.error(e);
		}
	}

	@Override public int packetRead(ByteBuffer buffer) {        
	      int l_nRetMsgId = -1;
	      try
	      {      

	    	  super.packetRead(buffer);

	    	  m_nType = buffer.getInt();
	    	  buffer.get(m_szId);
	    	  m_nContentType = buffer.getInt();
	    	  m_nRelation = buffer.getInt();
	    	  m_nContentId = buffer.getInt();
	    	  m_nPositon = buffer.getInt();
	    	  m_nSize = buffer.getInt();
	    	  m_nTrans = buffer.getInt();
	    	  m_nDelay = buffer.getInt();
	    	  // header (16) plus fixed body (53) precede the url
	    	  int l_nUrlLen = m_nLength - 69;
	    	  // A negative or oversized length rejects the packet with -1 instead of throwing; a
	    	  // 93-byte length yields a 24-byte url, its null included.
	    	  if (l_nUrlLen < 0 || l_nUrlLen > buffer.remaining())
	    	  {
	    		  return -1;
	    	  }
	    	  byte[] l_szByte=new byte[l_nUrlLen];
	    	  buffer.get(l_szByte);
	    	  // Decoded as GBK, as written, without the trailing null byte.
	    	  m_oUrl = (new String(l_szByte, Charset.forName("GBK"))).replace("\0", "");
	    	  l_nRetMsgId = 0;
	      }
	      catch(BufferUnderflowException e)
	      {
	    	  logger.error(Utils.getStackTraceAsString(e));
	    	  return -1;

	      }
	      return l_nRetMsgId;
	}	 

	@Override public int packetWrite(ByteBuffer buffer) {
	      try
	      {
	    	autoFillField();
	    	// autoFillField must run first so the header is written with the final type and
	    	// length.
	    	super.packetWrite(buffer);

	    	buffer.putInt(m_nType);
	    	buffer.put(m_szId);
	    	buffer.putInt(m_nContentType);
	    	buffer.putInt(m_nRelation);
	    	buffer.putInt(m_nContentId);
	    	buffer.putInt(m_nPositon);
	    	buffer.putInt(m_nSize);
	    	buffer.putInt(m_nTrans);
	    	buffer.putInt(m_nDelay);
	    	buffer.put((m_oUrl+"\0").getBytes("GBK"));	
	      }
	    catch(BufferUnderflowException e)
	      {
	    	  logger.error(Utils.getStackTraceAsString(e));
	    	  return -1;
	      } 
		catch (UnsupportedEncodingException e) {
			logger.error(Utils.getStackTraceAsString(e));
			return -1;
		}
		return 0;
	}
}
