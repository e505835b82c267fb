/*
 * Fills a synchronized TreeMap whose Comparator is a fresh RMI_Base_Packet_Test, so keys match by
 * sequence alone, and prints its size and lookups.
 */
package com.norronix.test;

import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

public class RmiBasePacketMapTest {
	private static Map m_oRmiMap = null;

	public static void main(String[] args) throws InstantiationException, IllegalAccessException {
		m_oRmiMap = Collections
				.synchronizedMap(new TreeMap((Comparator) RMI_Base_Packet_Test.class.newInstance()));

		RMI_Base_Packet_Test rmiPacket = new RMI_Base_Packet_Test();
		rmiPacket.sequence = 1;
		m_oRmiMap.put(rmiPacket, rmiPacket);
		rmiPacket = new RMI_Base_Packet_Test();
		rmiPacket.sequence = 2;
		m_oRmiMap.put(rmiPacket, rmiPacket);
		// This changes the key already stored under sequence 2. The put goes right past sequence 1
		// and compares equal to itself, so the value is replaced and the size prints 2.
		rmiPacket.sequence = 3;
		m_oRmiMap.put(rmiPacket, rmiPacket);
		System.out.println("m_oRmiMap.size()="+m_oRmiMap.size());
		RMI_Base_Packet_Test ret = null;
		ret = (RMI_Base_Packet_Test)m_oRmiMap.get(rmiPacket);
		System.out.println("ret is null or not? the answer is "+ret);
		rmiPacket = new RMI_Base_Packet_Test();
		rmiPacket.sequence = 10;
		// No key has sequence 10, so get returns null.
		ret = (RMI_Base_Packet_Test)m_oRmiMap.get(rmiPacket);
		System.out.println("ret is null or not? the answer is "+ret);
	}
}
