/*
 * Bounded first-in first-out queue that hands events from one thread to another. enqueue never
 * blocks, because the server and client threads also queue to themselves: when the queue holds
 * maxSize events, the new one is dropped and false is returned. dequeue returns null when empty.
 */
package com.norronix.utility;

import java.util.LinkedList;

import org.apache.log4j.Logger;

public class EventQueue {
	static Logger logger = Logger.getLogger(EventQueue.class);
	private LinkedList m_oList = new LinkedList();
	private int m_nMaxSize;

	public EventQueue(int maxSize) {
		m_nMaxSize = maxSize;
	}

	public synchronized boolean enqueue(Object obj) {
		if (m_oList.size() >= m_nMaxSize) {
			logger.error("Event queue is full! size=" + m_nMaxSize);
			return false;
		}
		m_oList.addLast(obj);
		return true;
	}

	public synchronized Object dequeue() {
		if (m_oList.isEmpty()) {
			return null;
		}
		return m_oList.removeFirst();
	}

	public synchronized boolean isEmpty() {
		return m_oList.isEmpty();
	}

	public synchronized int size() {
		return m_oList.size();
	}

	public int getMaxQueueSize() {
		return m_nMaxSize;
	}
}
