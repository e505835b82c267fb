/*
 * Unit tests for a bounded FIFO event queue and for hex-dumping a byte buffer; each test builds
 * its own objects, so no state is shared.
 */
package com.norronix.utility;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.ByteBuffer;

import org.junit.jupiter.api.Test;

class UtilityTest {

	@Test
	void eventQueueKeepsOrderDropsWhenFullAndGivesNullWhenEmpty() {
		EventQueue l_oQueue = new EventQueue(2);
		assertTrue(l_oQueue.enqueue("a"));
		assertTrue(l_oQueue.enqueue("b"));
		// With capacity 2 already filled, the third enqueue is refused, and the later dequeues
		// show no earlier item was evicted.
		assertFalse(l_oQueue.enqueue("c"));
		assertEquals(2, l_oQueue.size());
		assertEquals("a", l_oQueue.dequeue());
		assertEquals("b", l_oQueue.dequeue());
		assertTrue(l_oQueue.isEmpty());
		assertNull(l_oQueue.dequeue());
	}

	@Test
	void hexDumpOfBufferShowsRemainingBytesAndLeavesPosition() {
		ByteBuffer l_oBuffer = ByteBuffer.wrap("xxhello".getBytes());
		// Position 2 skips both 'x' bytes (0x78), so the dump must cover only the remaining
		// "hello" and leave the position at 2.
		l_oBuffer.position(2);
		String l_sDump = Utils.getHexDump(l_oBuffer);
		assertTrue(l_sDump.contains("68 65 6c 6c 6f"), l_sDump);
		assertTrue(l_sDump.contains("hello"), l_sDump);
		assertFalse(l_sDump.contains("78"), l_sDump);
		assertEquals(2, l_oBuffer.position());
	}
}
