/*
 * Sends ImNotify requests to one ImNbTcpServer shared by every test in the class, through a
 * non-blocking client, a blocking client and an RMI client, and checks each reply's sequence.
 * Other tests use a bare ServerSocket that never replies, or a hand-written peer, to check
 * timeouts, an illegal reply length, and how RMI calls behave after an interrupt or with a key
 * already waiting.
 */
package com.norronix.socket;

import static org.junit.jupiter.api.Assertions.*;

import com.norronix.test.ImNbTcpServer;
import com.norronix.test.ImNotifyReqPacket;
import com.norronix.test.ImNotifyResPacket;
import com.norronix.test.ImPacketHeader;
import com.norronix.test.RmiImNbTcpClient;
import com.norronix.test.RmiImNotifyReqPacket;
import com.norronix.test.RmiImNotifyResPacket;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PacketJobsTest {
	static int m_nPort;

	/**
	 * Binds port 0 so the OS picks a free port, then closes the socket so the caller can bind that
	 * port.
	 */
	static int freePort() throws Exception {
		try (ServerSocket l_oSocket = new ServerSocket(0)) {
			return l_oSocket.getLocalPort();
		}
	}

	/**
	 * Runs once for the class; the server thread is a daemon and is never stopped.
	 */
	@BeforeAll
	static void startServer() throws Exception {
		m_nPort = freePort();
		ImNbTcpServer l_oServer = new ImNbTcpServer("127.0.0.1", m_nPort);
		assertTrue(l_oServer.doInitListen());
		l_oServer.setDaemon(true);
		l_oServer.start();
	}

	/**
	 * Builds a request of type 2 with the given sequence and the URL "bbbb"; FramingTest uses it
	 * too.
	 */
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
		// Two requests go out back to back, and the replies must come back in the same order with
		// their own sequences.
		l_oClient.sendPacket(request(42));
		l_oClient.sendPacket(request(43));
		ImNotifyResPacket l_oRes = (ImNotifyResPacket) l_oReceived.poll(10, TimeUnit.SECONDS);
		assertEquals(42, l_oRes.m_nSeq);
		assertEquals(43, ((ImNotifyResPacket) l_oReceived.poll(10, TimeUnit.SECONDS)).m_nSeq);
	}

	@Test
	void blockingClientGetsReply() throws Exception {
		// The third argument bounds the wait for a reply; with 300 further down, the call fails
		// well inside the 5-second limit.
		BsTcpClientT l_oClient = new BsTcpClientT("127.0.0.1", m_nPort, 5000, ImPacketHeader.class);
		// the same client again gets the reply to its new request
		for (int l_nSeq = 7; l_nSeq <= 8; l_nSeq++) {
			ImNotifyResPacket l_oRes = new ImNotifyResPacket();
			assertTrue(l_oClient.doRequest(request(l_nSeq), l_oRes));
			assertEquals(l_nSeq, l_oRes.m_nSeq);
			assertEquals(0, l_oRes.m_nStatus);
		}
	}

	@Test
	void blockingClientGivesUpOnASilentServer() throws Exception {
		// The listener accepts connections at the OS level but never reads or replies, so only the
		// client's own timeout can end doRequest.
		try (ServerSocket l_oListener = new ServerSocket(0)) {
			BsTcpClientT l_oClient = new BsTcpClientT("127.0.0.1", l_oListener.getLocalPort(), 300, ImPacketHeader.class);
			assertFalse(assertTimeoutPreemptively(Duration.ofSeconds(5),
					() -> l_oClient.doRequest(request(1), new ImNotifyResPacket())));
		}
	}

	@Test
	void blockingClientRefusesReplyOfIllegalLength() throws Exception {
		try (ServerSocket l_oListener = new ServerSocket(0)) {
			LinkedBlockingQueue<Boolean> l_oClosed = new LinkedBlockingQueue<>();
			Thread l_oPeer = new Thread(() -> {
				try (Socket l_oSocket = l_oListener.accept()) {
					l_oSocket.setSoTimeout(5000);
					OutputStream l_oOut = l_oSocket.getOutputStream();
					// The reply's first four bytes carry 5000 as a big-endian int, a length the
					// client must refuse with ERROR_PACKET_ILLEGAL.
					l_oOut.write(ByteBuffer.allocate(16).putInt(5000).array());
					l_oOut.flush();
					// readAllBytes returns only at end of stream, so reaching the next line shows
					// the client closed its socket.
					l_oSocket.getInputStream().readAllBytes();
					l_oClosed.add(true);
				} catch (Exception e) {
				}
			});
			l_oPeer.setDaemon(true);
			l_oPeer.start();
			BsTcpClientT l_oClient = new BsTcpClientT("127.0.0.1", l_oListener.getLocalPort(), 5000, ImPacketHeader.class);
			SocketException l_oError = assertThrows(SocketException.class,
					() -> l_oClient.doRequest(request(1), new ImNotifyResPacket()));
			assertEquals(SocketConsts.ERROR_PACKET_ILLEGAL, l_oError.getCode());
			// the client closed its connection all the same
			assertNotNull(l_oClosed.poll(5, TimeUnit.SECONDS));
		}
	}

	@Test
	void rmiClientGetsTheMatchingReply() throws Exception {
		RmiImNbTcpClient l_oClient = new RmiImNbTcpClient("127.0.0.1", m_nPort, RmiImNotifyReqPacket.class, 10);
		l_oClient.setDaemon(true);
		l_oClient.start();
		RmiImNotifyReqPacket l_oReq = new RmiImNotifyReqPacket();
		l_oReq.m_nSeq = 100;
		// getValue blocks until the reply whose key matches this request arrives; here that is the
		// response with sequence 100.
		RmiBasePacket l_oRes = l_oClient.getValue(l_oReq);
		assertTrue(l_oRes instanceof RmiImNotifyResPacket);
		assertEquals(100, ((RmiImNotifyResPacket) l_oRes).m_nSeq);
	}

	@Test
	void rmiCallsAfterAnInterruptOrWithAKeyInUseGetNoStaleAnswer() throws Exception {
		try (ServerSocket l_oListener = new ServerSocket(0)) {
			// The listener never replies, so every getValue here can only end by interrupt or by
			// refusal.
			l_oListener.setSoTimeout(10000);
			RmiImNbTcpClient l_oClient = new RmiImNbTcpClient("127.0.0.1", l_oListener.getLocalPort(), RmiImNotifyReqPacket.class, 1);
			l_oClient.setDaemon(true);
			l_oClient.start();
			try (Socket l_oPeer = l_oListener.accept()) {
				l_oPeer.setSoTimeout(5000);
				DataInputStream l_oIn = new DataInputStream(l_oPeer.getInputStream());
				RmiImNotifyReqPacket l_oReq = new RmiImNotifyReqPacket();
				l_oReq.m_nSeq = 5;
				// an interrupted wait keeps the interrupt and leaves no entry behind
				Thread.currentThread().interrupt();
				assertNull(l_oClient.getValue(l_oReq));
				assertTrue(Thread.interrupted());
				// Reading the whole first request shows it was sent even though the wait returned
				// null.
				l_oIn.readFully(new byte[l_oReq.packetLength()]);
				RmiImNotifyReqPacket l_oAgain = new RmiImNotifyReqPacket();
				l_oAgain.m_nSeq = 5;
				Thread l_oCaller = new Thread(() -> l_oClient.getValue(l_oAgain));
				l_oCaller.setDaemon(true);
				l_oCaller.start();
				// Reading the second request shows that call has sent and is waiting before the
				// third call is made with the same sequence.
				l_oIn.readFully(new byte[l_oReq.packetLength()]);
				// while that call waits, an equal key gets no answer, not the pending request
				RmiImNotifyReqPacket l_oThird = new RmiImNotifyReqPacket();
				l_oThird.m_nSeq = 5;
				assertNull(l_oClient.getValue(l_oThird));
			}
		}
	}
}
