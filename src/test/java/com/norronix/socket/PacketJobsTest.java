package com.norronix.socket;

import static org.junit.jupiter.api.Assertions.*;

import com.norronix.test.ImNbTcpServer;
import com.norronix.test.ImNotifyReqPacket;
import com.norronix.test.ImNotifyResPacket;
import com.norronix.test.ImPacketHeader;
import com.norronix.test.RmiImNbTcpClient;
import com.norronix.test.RmiImNotifyReqPacket;
import com.norronix.test.RmiImNotifyResPacket;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PacketJobsTest {
	static int m_nPort;

	static int freePort() throws Exception {
		try (ServerSocket l_oSocket = new ServerSocket(0)) {
			return l_oSocket.getLocalPort();
		}
	}

	@BeforeAll
	static void startServer() throws Exception {
		m_nPort = freePort();
		ImNbTcpServer l_oServer = new ImNbTcpServer("127.0.0.1", m_nPort);
		assertTrue(l_oServer.doInitListen());
		l_oServer.setDaemon(true);
		l_oServer.start();
	}

	static ImNotifyReqPacket request(int seq) {
		ImNotifyReqPacket l_oReq = new ImNotifyReqPacket();
		l_oReq.m_nType = 2;
		l_oReq.m_nSeq = seq;
		l_oReq.m_oUrl = "bbbb";
		return l_oReq;
	}

	@Test
	void clientRequestComesBackAsResponseWithItsSequence() throws Exception {
		LinkedBlockingQueue<BasePacket> l_oReceived = new LinkedBlockingQueue<>();
		NbTcpClientT l_oClient = new NbTcpClientT("127.0.0.1", m_nPort, ImPacketHeader.class) {
			@Override
			public int handleRecvPackage(BasePacket obj) {
				l_oReceived.add(obj);
				return 0;
			}
		};
		l_oClient.setDaemon(true);
		l_oClient.start();
		l_oClient.sendPacket(request(42));
		l_oClient.sendPacket(request(43));
		ImNotifyResPacket l_oRes = (ImNotifyResPacket) l_oReceived.poll(10, TimeUnit.SECONDS);
		assertEquals(42, l_oRes.m_nSeq);
		assertEquals(43, ((ImNotifyResPacket) l_oReceived.poll(10, TimeUnit.SECONDS)).m_nSeq);
	}

	@Test
	void blockingClientGetsReply() throws Exception {
		ImNotifyResPacket l_oRes = new ImNotifyResPacket();
		BsTcpClientT l_oClient = new BsTcpClientT("127.0.0.1", m_nPort, 5000, ImPacketHeader.class);
		assertTrue(l_oClient.doRequest(request(7), l_oRes));
		assertEquals(7, l_oRes.m_nSeq);
		assertEquals(0, l_oRes.m_nStatus);
	}

	@Test
	void blockingClientRefusesReplyOfIllegalLength() throws Exception {
		try (ServerSocket l_oListener = new ServerSocket(0)) {
			Thread l_oPeer = new Thread(() -> {
				try (Socket l_oSocket = l_oListener.accept()) {
					OutputStream l_oOut = l_oSocket.getOutputStream();
					l_oOut.write(ByteBuffer.allocate(16).putInt(5000).array());
					l_oOut.flush();
					l_oSocket.getInputStream().read();
				} catch (Exception e) {
				}
			});
			l_oPeer.setDaemon(true);
			l_oPeer.start();
			BsTcpClientT l_oClient = new BsTcpClientT("127.0.0.1", l_oListener.getLocalPort(), 5000, ImPacketHeader.class);
			SocketException l_oError = assertThrows(SocketException.class,
					() -> l_oClient.doRequest(request(1), new ImNotifyResPacket()));
			assertEquals(SocketConsts.ERROR_PACKET_ILLEGAL, l_oError.getCode());
		}
	}

	@Test
	void rmiClientGetsTheMatchingReply() throws Exception {
		RmiImNbTcpClient l_oClient = new RmiImNbTcpClient("127.0.0.1", m_nPort, RmiImNotifyReqPacket.class, 10);
		l_oClient.setDaemon(true);
		l_oClient.start();
		RmiImNotifyReqPacket l_oReq = new RmiImNotifyReqPacket();
		l_oReq.m_nSeq = 100;
		RmiBasePacket l_oRes = l_oClient.getValue(l_oReq);
		assertTrue(l_oRes instanceof RmiImNotifyResPacket);
		assertEquals(100, ((RmiImNotifyResPacket) l_oRes).m_nSeq);
	}
}
