/*
 * Exercises the raw NbTcpServer and NbTcpClient and UdpClient with plain sockets on the other end.
 * startRawServer records each read as a string and can stall after each read, so that later socket
 * events pile into one select. startRawClient records what it reads and queues one message at
 * start. One test has a server queue 100 messages of alternating size from handleConnect. A reader
 * then checks every byte for order and checks that nothing extra follows.
 */
package com.norronix.socket;

import static org.junit.jupiter.api.Assertions.*;

import com.norronix.utility.NorronixEvent;

import java.io.DataInputStream;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class RawSocketJobsTest {

	static NbTcpServer startServer(NbTcpServer server) {
		assertTrue(server.doInitListen());
		server.setDaemon(true);
		server.start();
		return server;
	}

	/**
	 * Each call to handleRecv hands over what is readable as one string; a failure inside fails
	 * the test instead of being lost on the server thread.
	 */
	static int startRawServer(LinkedBlockingQueue<String> received, long stallMillis) throws Exception {
		int l_nPort = PacketJobsTest.freePort();
		startServer(new NbTcpServer("127.0.0.1", l_nPort) {
			@Override
			public int handleRecv(ByteBuffer buffer, SocketChannel channel) throws SocketException {
				try {
					super.handleRecv(buffer, channel);
					byte[] l_szData = new byte[buffer.remaining()];
					buffer.get(l_szData);
					received.add(new String(l_szData));
					// Keeps the server busy, so that the socket events that follow come in one select.
					Thread.sleep(stallMillis);
				} catch (Exception e) {
					fail(e);
				}
				return 0;
			}
		});
		return l_nPort;
	}

	@Test
	void rawServerReceivesClientBytes() throws Exception {
		LinkedBlockingQueue<String> l_oReceived = new LinkedBlockingQueue<>();
		int l_nPort = startRawServer(l_oReceived, 0);
		try (Socket l_oSocket = new Socket("127.0.0.1", l_nPort)) {
			l_oSocket.getOutputStream().write("hello".getBytes());
			assertEquals("hello", l_oReceived.poll(10, TimeUnit.SECONDS));
		}
	}

	@Test
	void rawServerAcceptsAfterClientsCloseAsOthersConnect() throws Exception {
		LinkedBlockingQueue<String> l_oReceived = new LinkedBlockingQueue<>();
		// With a 100 ms stall after each read, one client's close and the next one's connect come
		// in together. Eight such rounds, then a ninth connection, check that accepting goes on.
		int l_nPort = startRawServer(l_oReceived, 100);
		for (int i = 0; i < 8; i++) {
			try (Socket l_oSocket = new Socket("127.0.0.1", l_nPort)) {
				l_oSocket.getOutputStream().write(("A" + i).getBytes());
				assertEquals("A" + i, l_oReceived.poll(10, TimeUnit.SECONDS));
			}
		}
		try (Socket l_oSocket = new Socket("127.0.0.1", l_nPort)) {
			l_oSocket.getOutputStream().write("LATE".getBytes());
			assertEquals("LATE", l_oReceived.poll(10, TimeUnit.SECONDS));
		}
	}

	@Test
	void rawClientBytesReachListener() throws Exception {
		try (ServerSocket l_oListener = new ServerSocket(0)) {
			l_oListener.setSoTimeout(10000);
			NbTcpClient l_oClient = new NbTcpClient("127.0.0.1", l_oListener.getLocalPort());
			l_oClient.setDaemon(true);
			l_oClient.start();
			// The message is the ByteBuffer in the event's last argument; it is queued before the
			// listener accepts, so the client must hold it until connected.
			l_oClient.putMsgEvent(new NorronixEvent(0, 0, 0, null, null, ByteBuffer.wrap("cccc".getBytes())));
			try (Socket l_oSocket = l_oListener.accept()) {
				l_oSocket.setSoTimeout(10000);
				byte[] l_szData = new byte[4];
				new DataInputStream(l_oSocket.getInputStream()).readFully(l_szData);
				assertEquals("cccc", new String(l_szData));
			}
		}
	}

	static NbTcpClient startRawClient(int port, LinkedBlockingQueue<String> received, ByteBuffer msg) {
		NbTcpClient l_oClient = new NbTcpClient("127.0.0.1", port) {
			@Override
			public int handleRecv(ByteBuffer buffer) {
				byte[] l_szData = new byte[buffer.remaining()];
				buffer.get(l_szData);
				received.add(new String(l_szData));
				return 0;
			}
		};
		l_oClient.setDaemon(true);
		l_oClient.start();
		// more than the socket buffers hold, so the send stays pending while the peer reads little
		l_oClient.putMsgEvent(new NorronixEvent(0, 0, 0, null, null, msg));
		return l_oClient;
	}

	@Test
	void rawClientReadsWhileASendIsPending() throws Exception {
		LinkedBlockingQueue<String> l_oReceived = new LinkedBlockingQueue<>();
		try (ServerSocket l_oListener = new ServerSocket(0)) {
			l_oListener.setSoTimeout(10000);
			// 32 << 20 is 33,554,432 zero bytes, far more than the socket buffers hold, while the
			// listener reads nothing.
			startRawClient(l_oListener.getLocalPort(), l_oReceived, ByteBuffer.allocate(32 << 20));
			try (Socket l_oSocket = l_oListener.accept()) {
				l_oSocket.getOutputStream().write("ping".getBytes());
				assertEquals("ping", l_oReceived.poll(10, TimeUnit.SECONDS));
			}
		}
	}

	@Test
	void rawClientSendsAMessageCutOffByADropWholeAfterReconnecting() throws Exception {
		try (ServerSocket l_oListener = new ServerSocket(0)) {
			l_oListener.setSoTimeout(10000);
			ByteBuffer l_oMsg = ByteBuffer.allocate(32 << 20);
			// Writes 12345 by index, so the position stays at 0 and the whole 32 MiB is still
			// sent.
			l_oMsg.putInt(0, 12345);
			startRawClient(l_oListener.getLocalPort(), new LinkedBlockingQueue<>(), l_oMsg);
			try (Socket l_oFirst = l_oListener.accept()) {
				l_oFirst.setSoTimeout(10000);
				assertEquals(12345, new DataInputStream(l_oFirst.getInputStream()).readInt());
				// A linger time of 0 makes close reset the connection, cutting the message off
				// part way.
				l_oFirst.setSoLinger(true, 0);
			}
			try (Socket l_oSecond = l_oListener.accept()) {
				l_oSecond.setSoTimeout(10000);
				// The reconnected client starts the message again from its first byte, so 12345
				// comes first once more.
				assertEquals(12345, new DataInputStream(l_oSecond.getInputStream()).readInt());
			}
		}
	}

	/**
	 * Fifty messages of 7960 bytes and fifty of 40 make 398,000 + 2,000 = 400,000 bytes, the size
	 * of the read buffer below.
	 */
	static int messageSize(int i) {
		// a small message after each large one, which must not overtake it
		return i % 2 == 0 ? 7960 : 40;
	}

	@Test
	void delayedSendsAreAllDeliveredInOrder() throws Exception {
		int l_nPort = PacketJobsTest.freePort();
		startServer(new NbTcpServer("127.0.0.1", l_nPort) {
			@Override
			public void handleConnect(SocketChannel channel) {
				for (int i = 0; i < 100; i++) {
					ByteBuffer l_oMsg = ByteBuffer.allocate(messageSize(i));
					while (l_oMsg.hasRemaining()) {
						l_oMsg.put((byte) i);
					}
					l_oMsg.flip();
					// All 100 sends are queued from inside handleConnect, before any of them has
					// gone out.
					putMsgEvent(new NorronixEvent(SocketConsts.MSG_TYPE_SEND_DATA, 0, 0, null, null, l_oMsg), channel);
				}
			}
		});
		try (Socket l_oSocket = new Socket("127.0.0.1", l_nPort)) {
			l_oSocket.setSoTimeout(15000);
			byte[] l_szData = new byte[400000];
			InputStream l_oIn = l_oSocket.getInputStream();
			new DataInputStream(l_oIn).readFully(l_szData);
			int l_nAt = 0;
			for (int i = 0; i < 100; i++) {
				// Each byte must equal the index of its message, so any reordering, loss or
				// overlap shows at the first wrong byte.
				for (int k = 0; k < messageSize(i); k++, l_nAt++) {
					assertEquals((byte) i, l_szData[l_nAt], "byte " + l_nAt);
				}
			}
			// No byte may follow within 1.5 s, which rules out a message sent twice.
			l_oSocket.setSoTimeout(1500);
			assertThrows(java.net.SocketTimeoutException.class, () -> l_oIn.read());
		}
	}

	@Test
	void udpClientSendsToTheHostGiven() throws Exception {
		// UdpClient.main sends to the port written in it
		try (DatagramSocket l_oListener = new DatagramSocket(20020, InetAddress.getByName("127.0.0.1"))) {
			l_oListener.setSoTimeout(10000);
			Thread l_oSender = new Thread(() -> {
				try {
					// Only the host is passed; the datagram must reach the listener bound on
					// 127.0.0.1.
					UdpClient.main(new String[] { "127.0.0.1" });
				} catch (Exception e) {
				}
			});
			l_oSender.setDaemon(true);
			l_oSender.start();
			DatagramPacket l_oPacket = new DatagramPacket(new byte[2048], 2048);
			l_oListener.receive(l_oPacket);
			assertTrue(new String(l_oPacket.getData(), 0, l_oPacket.getLength()).startsWith("20000 iiii"));
		}
	}
}
