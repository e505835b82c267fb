/*
 * Per-connection state for a non-blocking socket: the channel, separate read and write selection
 * keys, and two 80 KB buffers.
 */
package com.norronix.socket;

import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

class NBCacheSocket {
	public SocketChannel m_oSocketChannel;
	public ByteBuffer m_oRecvBuffer;
	public SelectionKey m_oSendClientKey; // 发送key
	public SelectionKey m_oRecvClientKey; // 接收key
	public ByteBuffer m_oSendBuffer;// 当所有数据没有被发送时，会剩下部分数据存在该buffer中
	
	public NBCacheSocket()
	{
		m_oRecvBuffer=ByteBuffer.allocate(80*1024);
		m_oSendBuffer=ByteBuffer.allocate(80*1024);
		m_oSendClientKey=null;
		m_oRecvClientKey=null;
		
		// Flipping the fresh send buffer sets limit 0, so it starts with nothing to send.
		m_oSendBuffer.flip();
	}
}
