/*
 * Blocking TCP client over one SocketChannel. doConnected opens and connects within 3000 ms,
 * doSendData writes a buffer, doRecvData reads with a timeout and flips the buffer, and
 * closeSocket closes the channel. The channel is null until doConnected runs, so the other calls
 * need it first. IO failures become SocketException codes 2 (connect), 3 (send) and 4 (stream
 * ended).
 */
package com.norronix.socket;

import com.norronix.utility.Utils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.SocketChannel;

import org.apache.log4j.Logger;

public class BsTcpClient {
	static Logger logger = Logger.getLogger(BsTcpClient.class);
	private int m_iPort = 0;
	private String m_sRemoteHost = null;
	private int m_iConnectTime = 3000; // 3000ms
	private SocketChannel clientSocketChannel = null;

	public BsTcpClient(String address, int port) {
		m_sRemoteHost = address;
		m_iPort = port;
	}

	/**
	 * 说明:建立阻塞同步SOCKET连接
	 * 
	 * @throws SocketException
	 */
	public void doConnected() throws SocketException {
		try {
			clientSocketChannel = SocketChannel.open();
			// Connects through socket() because SocketChannel.connect takes no timeout.
			clientSocketChannel.socket().connect(new InetSocketAddress(m_sRemoteHost, m_iPort), m_iConnectTime);
		} catch (IOException e) {
			logger.error("Failed Connecting with" + m_sRemoteHost + ":" + m_iPort);
			throw new SocketException(SocketConsts.ERROR_SOCKET_CONNECT, "Failed Connecting with" + m_sRemoteHost + ":" + m_iPort);
		}
	}

	/**
	 * 说明:向SOCKET中发送数据
	 * 
	 * @param byteBuffer
	 * @throws SocketException
	 */
	public void doSendData(ByteBuffer byteBuffer) throws SocketException {
		try {
			// A single write; in blocking mode it writes all remaining bytes.
			clientSocketChannel.write(byteBuffer);
		} catch (IOException e) {
			logger.error("Send data to " + m_sRemoteHost + ":" + m_iPort + " failed!");
			// Dumps the whole backing array, not just the unsent range.
			String l_oSocketBuffer = Utils.getHexDump(byteBuffer.array());
			logger.error("Failed Data:\r\n" + l_oSocketBuffer);
			throw new SocketException(SocketConsts.ERROR_SOCKET_SEND, "Failed Send Packet to " + " m_sRemoteHost:" + m_iPort);
		}
	}

	/**
	 * 说明:从SOCKET缓存中读取数据,如果没读取数据,则等待超时后退出
	 * 
	 * @param byteBuffer
	 * @param blockTime
	 * @throws SocketException
	 */
	public boolean doRecvData(ByteBuffer byteBuffer, int blockTime) throws SocketException {
		try {
			clientSocketChannel.socket().setSoTimeout(blockTime);

			// Read through the socket's stream, as the channel's own read ignores the timeout.
			int l_iReadLength = Channels.newChannel(clientSocketChannel.socket().getInputStream()).read(byteBuffer);

			// -1 means the peer closed the stream. It is thrown as code 4 and rethrown below
			// rather than turned into false.
			if (l_iReadLength == -1) {
				logger.error("Read packet failed from " + " m_sRemoteHost:" + m_iPort);
				throw new SocketException(SocketConsts.ERROR_SOCKET_RECV, "Read packet failed from " + m_sRemoteHost + ":" + m_iPort);
			}

			// Flips so the caller reads from the start, including bytes kept by an earlier
			// compact.
			byteBuffer.flip();
			return true;
		} catch (SocketException e) {
			throw e;
		} catch (IOException e) {
			logger.error("Read packet failed from " + " m_sRemoteHost:" + m_iPort + Utils.getStackTraceAsString(e));
			// Other IO errors, such as a timeout, are logged and reported as false.
			return false;
		}
	}

	public void closeSocket() {
		try {
			logger.debug("Disconnected with " + m_sRemoteHost + ":" + m_iPort);
			clientSocketChannel.close();
		} catch (IOException e) {
			logger.error("Close exception." + Utils.getStackTraceAsString(e));
		}
	}
}
