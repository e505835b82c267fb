/*
 * Drives NorronixMsgThread through its event queue, timers and absolute timers, then runs a socket
 * server, a socket client and a MainMsgThread together. Threads started here hand each handled
 * message id to m_oHandled, a blocking queue the test thread polls with timeouts. That way a
 * missing event fails the test instead of hanging it. The time-zone test swaps the JVM default
 * zone and puts it back in a finally block, because other tests share that zone.
 */
package com.norronix.msgthread;

import static org.junit.jupiter.api.Assertions.*;

import com.norronix.socket.BasePacket;
import com.norronix.test.ImNbTcpClient;
import com.norronix.test.ImNbTcpServer;
import com.norronix.test.ImNotifyResPacket;
import com.norronix.test.MainMsgThread;
import com.norronix.utility.NorronixEvent;

import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class MsgThreadJobsTest {
	/**
	 * Written by the message threads and read by the test thread, so it has to be a thread-safe
	 * queue.
	 */
	LinkedBlockingQueue<Integer> m_oHandled = new LinkedBlockingQueue<>();

	/**
	 * The thread is a daemon, so a thread still waiting for events does not keep the JVM alive
	 * after the tests.
	 */
	NorronixMsgThread startThread() {
		NorronixMsgThread l_oThread = new NorronixMsgThread() {
			@Override
			public void handleEvent(NorronixEvent eventBlock) {
				m_oHandled.add(eventBlock.getMsgId());
			}
		};
		l_oThread.setDaemon(true);
		l_oThread.start();
		return l_oThread;
	}

	static NorronixEvent event(int msgId) {
		return new NorronixEvent(msgId, 0, 0, null, null, null);
	}

	@Test
	void eventsAreHandledInTheOrderPut() throws Exception {
		NorronixMsgThread l_oThread = startThread();
		for (int i = 1; i <= 5; i++) {
			l_oThread.putEvent(event(i));
		}
		for (int i = 1; i <= 5; i++) {
			assertEquals(i, m_oHandled.poll(5, TimeUnit.SECONDS));
		}
	}

	@Test
	void highWaterIsTheTruncatedPercentageOfTheQueueFill() {
		// The queue holds 8, and the thread is never started, so nothing drains what is put: 3 of
		// 8 is 37.5 percent, which is truncated to 37.
		NorronixMsgThread l_oThread = new NorronixMsgThread(8);
		for (int i = 0; i < 3; i++) {
			l_oThread.putEvent(event(i));
		}
		assertEquals(3, l_oThread.getQueSize());
		assertEquals(37, l_oThread.getHighWater());
	}

	@Test
	void oneShotAndPeriodicTimersFireAndKillTimerStopsOne() throws Exception {
		NorronixMsgThread l_oThread = startThread();
		// A one-shot timer fires event 1 once after 50 ms; the three-argument form repeats event 2
		// every 50 ms and returns an id for killTimer.
		l_oThread.registerTimer(event(1), 50);
		int l_nPeriodic = l_oThread.registerTimer(event(2), 50, 50);
		List<Integer> l_oSeen = new ArrayList<>();
		// The loop waits until event 1 has been seen and event 2 at least twice, in whatever order
		// the timers interleave.
		while (l_oSeen.indexOf(1) < 0 || l_oSeen.stream().filter(i -> i == 2).count() < 2) {
			Integer l_oId = m_oHandled.poll(5, TimeUnit.SECONDS);
			assertNotNull(l_oId, "timers fired: " + l_oSeen);
			l_oSeen.add(l_oId);
		}
		l_oThread.killTimer(l_nPeriodic);
		// The sleep lets any firing already queued before the kill be handled; the clear then
		// drops it, so only a later firing could fill the 300 ms poll.
		Thread.sleep(250);
		m_oHandled.clear();
		assertNull(m_oHandled.poll(300, TimeUnit.MILLISECONDS));
		assertEquals(1, l_oSeen.stream().filter(i -> i == 1).count());
	}

	@Test
	void absTimerTakesTwentyFourHourTimesAndRefusesMalformedOrPast() {
		TimeZone l_oSaved = TimeZone.getDefault();
		try {
			int l_nUtcHour = (int) (System.currentTimeMillis() / 3600000 % 24);
			// Picks the offset that makes local time about 06:00. With UTC hour 20, floorMod(-2,
			// 24) is 22, minus 12 gives +10, and 20 + 10 wraps to 6. The offset always falls
			// between -12 and +11.
			int l_nOffset = Math.floorMod(6 - l_nUtcHour + 12, 24) - 12;
			TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", l_nOffset)));
			NorronixMsgThread l_oThread = new NorronixMsgThread();
			String l_sToday = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			// At about 06:xx local time, 12:30 today is some hours ahead, so the registration must
			// succeed with an id above 0.
			int l_nId = l_oThread.registerAbsTimer(event(1), l_sToday + " 12:30");
			assertTrue(l_nId > 0);
			l_oThread.killTimer(l_nId);
			// Returning 0 marks a refusal: "12:3" is malformed and the 2004 date is already past.
			assertEquals(0, l_oThread.registerAbsTimer(event(1), "12:3"));
			assertEquals(0, l_oThread.registerAbsTimer(event(1), "2004-12-01 02:45"));
		} finally {
			TimeZone.setDefault(l_oSaved);
		}
	}

	@Test
	void serverClientAndMessageThreadPassRequestsAndResponsesInALoop() throws Exception {
		int l_nPort;
		// Binding port 0 gets a free port from the OS; the socket is closed at once so the server
		// can bind it.
		try (ServerSocket l_oSocket = new ServerSocket(0)) {
			l_nPort = l_oSocket.getLocalPort();
		}
		MainMsgThread l_oMsgTask = new MainMsgThread() {
			@Override
			public void handleEvent(NorronixEvent msgBlock) {
				super.handleEvent(msgBlock);
				m_oHandled.add(msgBlock.getMsgId());
			}
		};
		LinkedBlockingQueue<BasePacket> l_oResponses = new LinkedBlockingQueue<>();
		ImNbTcpServer l_oServer = new ImNbTcpServer("127.0.0.1", l_nPort);
		ImNbTcpClient l_oClient = new ImNbTcpClient("127.0.0.1", l_nPort) {
			@Override
			public int handleRecvPackage(BasePacket obj) {
				l_oResponses.add(obj);
				return 0;
			}
		};
		// The three threads are wired to each other before any of them starts.
		l_oMsgTask.imNbTcpClientT = l_oClient;
		l_oMsgTask.imNbTcpServerT = l_oServer;
		l_oServer.mainMsgTask = l_oMsgTask;
		l_oMsgTask.setDaemon(true);
		l_oServer.setDaemon(true);
		l_oClient.setDaemon(true);
		l_oMsgTask.start();
		// The listen is opened before the server and client threads start.
		assertTrue(l_oServer.doInitListen());
		l_oServer.start();
		l_oClient.start();
		l_oMsgTask.registerTimer(event(2000), 100);
		// Only one timer is registered, yet 2000, then 3000 and a response of type 2000 come round
		// twice, so the cycle the first timer starts goes round again by itself.
		for (int i = 0; i < 2; i++) {
			assertEquals(2000, m_oHandled.poll(10, TimeUnit.SECONDS));
			assertEquals(3000, m_oHandled.poll(10, TimeUnit.SECONDS));
			assertEquals(2000, ((ImNotifyResPacket) l_oResponses.poll(10, TimeUnit.SECONDS)).m_nType);
		}
	}
}
