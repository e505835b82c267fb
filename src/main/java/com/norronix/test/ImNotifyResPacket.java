/*
 * Notify response packet with the same layout as the request: a 16-byte header, eight ints, a
 * 21-byte id and a null-terminated GBK url. The constructor presets the response type, and
 * autoFillField sets it again together with the total length the first time packetLength or
 * packetWrite is called. packetRead fills the fields back in wire order and sizes the url from the
 * header length.
 */
package com.norronix.test;

import com.norronix.utility.Utils;

import java.io.UnsupportedEncodingException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

import org.apache.log4j.Logger;

public class ImNotifyResPacket extends ImPacketHeader {
	static  Logger logger = Logger.getLogger(LogTest.class);
	public int m_nType;
	public byte[] m_szId;
	public int m_nContentType;
	public int m_nRelation;
	public int m_nContentId;
	public int m_nPositon;
	public int m_nSize;
	public int m_nTrans;
	public int m_nDelay;
    public String m_oUrl;
	public ImNotifyResPacket()
	{
		m_nMsgType = ImNetMsgCode.IM_NOTIFY_RESP;
		m_nType = 0;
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

	public void setId(String id)
	{
		try {
			// The id must fit in 21 GBK bytes, or arraycopy throws; shorter ids leave the
			// remaining bytes as they were.
			System.arraycopy(id.getBytes("GBK"), 0, m_szId, 0, id.getBytes("GBK").length);
		} catch (UnsupportedEncodingException e) {
			logger.error(e);
		}
	}
	/**
	 * Once set, length and type are not recomputed, so url changes after the first packetLength or
	 * packetWrite are not counted.
	 */
	public boolean m_bAutoFillFlag;
	private void autoFillField()
	{
		if(m_bAutoFillFlag)
		{
			return;
		}
		m_bAutoFillFlag = true;
	    m_nMsgType = ImNetMsgCode.IM_NOTIFY_RESP;
		// With an empty url: 16 + 32 + 21 + 1 = 70 bytes.
		m_nLength = headLength();
		try {
			// 8 int fields, the 21-byte id and the null-terminated url
			m_nLength += 8*4+21+((m_oUrl+"\0").getBytes("GBK")).length;
		} catch (UnsupportedEncodingException e) {
			logger.error(e);
		}

		
	}
	@Override public int packetLength() {
		autoFillField();
		return super.packetLength();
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
	    	  // Lengths below 69, or larger than the remaining bytes, return -1 rather than
	    	  // throwing.
	    	  if (l_nUrlLen < 0 || l_nUrlLen > buffer.remaining())
	    	  {
	    		  return -1;
	    	  }
	    	  byte[] l_szByte=new byte[l_nUrlLen];
	    	  buffer.get(l_szByte);
	    	  // Decoded as GBK, as written, without the terminating null.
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
	    	// The header must go out after autoFillField so m_nLength matches the body written
	    	// below.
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
