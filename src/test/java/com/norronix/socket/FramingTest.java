/*
 * Checks how NbTcpServerT cuts a byte stream into packets, and that each packet type reads back
 * the URL it wrote. server() is never started or bound; its handleRecv is called directly with
 * hand-built buffers, and each parsed request goes into m_oPackets. Write-then-read round trips go
 * through the creat method of each header class on buffers from written().
 */
package com.norronix.socket;

import static org.junit.jupiter.api.Assertions.*;

import com.norronix.test.ImNotifyReqPacket;
import com.norronix.test.ImNotifyResPacket;
import com.norronix.test.ImPacketHeader;
import com.norronix.test.RmiImNotifyReqPacket;
import com.norronix.test.RmiImNotifyResPacket;
import com.norronix.test.RmiImPacketHeader;

import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class FramingTest {
	List<ImNotifyReqPacket> m_oPackets = new ArrayList<>();

	NbTcpServerT server() throws Exception {
		return new NbTcpServerT("127.0.0.1", 0, ImPacketHeader.class) {
			@Override
			public int handleRecvPackage(BasePacket obj, SocketChannel channel) {
				m_oPackets.add((ImNotifyReqPacket) obj);
				return 0;
			}
		};
	}

	/**
	 * The complete wire bytes of one request with the given sequence, built by
	 * PacketJobsTest.request.
	 */
	static byte[] bytes(int seq) {
		return written(PacketJobsTest.request(seq)).array();
	}

	@Test
	void packetSplitOverTwoReadsIsParsedOnceComplete() throws Exception {
		NbTcpServerT l_oServer = server();
		byte[] l_szPacket = bytes(1);
		ByteBuffer l_oBuffer = ByteBuffer.allocate(1024);
		// Only the first 20 bytes arrive, so the packet is incomplete.
		l_oBuffer.put(l_szPacket, 0, 20).flip();
		l_oServer.handleRecv(l_oBuffer, null);
		assertTrue(m_oPackets.isEmpty());
		// Nothing is consumed from an incomplete packet, so its bytes stay in place for the next
		// read.
		assertEquals(0, l_oBuffer.position());
		// compact moves the unread bytes to the front and readies the buffer for writing, as a
		// read loop does before appending the rest.
		l_oBuffer.compact();
		l_oBuffer.put(l_szPacket, 20, l_szPacket.length - 20).flip();
		l_oServer.handleRecv(l_oBuffer, null);
		assertEquals(1, m_oPackets.size());
		assertEquals(1, m_oPackets.get(0).m_nSeq);
		assertFalse(l_oBuffer.hasRemaining());
	}

	@Test
	void twoPacketsInOneReadAreBothParsed() throws Exception {
		ByteBuffer l_oBuffer = ByteBuffer.allocate(1024);
		l_oBuffer.put(bytes(1)).put(bytes(2)).flip();
		server().handleRecv(l_oBuffer, null);
		assertEquals(2, m_oPackets.size());
		assertEquals(2, m_oPackets.get(1).m_nSeq);
	}

	/**
	 * The buffer is sized to exactly packetLength and flipped, so it reads from 0 to the packet's
	 * end.
	 */
	static ByteBuffer written(BasePacket packet) {
		ByteBuffer l_oBuffer = ByteBuffer.allocate(packet.packetLength());
		packet.packetWrite(l_oBuffer);
		l_oBuffer.flip();
		return l_oBuffer;
	}

	@Test
	void urlIsReadBackAsWritten() {
		// Includes non-ASCII characters, so the URL encoding is checked for more than single-byte
		// text.
		String l_sUrl = "http://\u4f8b\u5b50.cn/bbbb";
		ImNotifyReqPacket l_oReq = new ImNotifyReqPacket();
		l_oReq.m_oUrl = l_sUrl;
		assertEquals(l_sUrl, ((ImNotifyReqPacket) ImPacketHeader.creat(written(l_oReq))).m_oUrl);
		ImNotifyResPacket l_oRes = new ImNotifyResPacket();
		l_oRes.m_oUrl = l_sUrl;
		assertEquals(l_sUrl, ((ImNotifyResPacket) ImPacketHeader.creat(written(l_oRes))).m_oUrl);
		RmiImNotifyReqPacket l_oRmiReq = new RmiImNotifyReqPacket();
		l_oRmiReq.m_oUrl = l_sUrl;
		RmiImNotifyReqPacket l_oRmiReqBack = (RmiImNotifyReqPacket) RmiImPacketHeader.creat(written(l_oRmiReq));
		assertEquals(l_sUrl, l_oRmiReqBack.m_oUrl);
		// sent on again, the received packet has its first length
		assertEquals(l_oRmiReq.packetLength(), written(l_oRmiReqBack).limit());
		RmiImNotifyResPacket l_oRmiRes = new RmiImNotifyResPacket();
		l_oRmiRes.m_oUrl = l_sUrl;
		assertEquals(l_sUrl, ((RmiImNotifyResPacket) RmiImPacketHeader.creat(written(l_oRmiRes))).m_oUrl);
	}

	@Test
	void oversizeLengthIsRefused() throws Exception {
		// The first four bytes, a big-endian int, carry one more than the server buffer size. The
		// 16 bytes are then made readable by setting the position and flipping.
		ByteBuffer l_oBuffer = ByteBuffer.allocate(16).putInt(SocketConsts.alNB_TCP_SERVER_BUFFER_SIZE + 1);
		l_oBuffer.position(16).flip();
		SocketException l_oError = assertThrows(SocketException.class, () -> server().handleRecv(l_oBuffer, null));
		assertEquals(SocketConsts.ERROR_PACKET_ILLEGAL, l_oError.getCode());
	}
}
