/*
 * Packet subclass whose length, read and write methods do nothing and return 0. Its compare orders
 * two instances by sequence alone, returning -1, 0 or 1.
 */
package com.norronix.test;

import com.norronix.socket.RmiBasePacket;

import java.nio.ByteBuffer;

class RMI_Base_Packet_Test extends RmiBasePacket {
	public int sequence = 0;

	public int packetLength() {
		return 0;
	}

	public int packetRead(ByteBuffer l_oByteBuffer) {
		return 0;
	}

	public int packetWrite(ByteBuffer l_oByteBuffer) {
		return 0;
	}

	public int compare(Object obj1, Object obj2) {
		RMI_Base_Packet_Test req = (RMI_Base_Packet_Test) obj1;
		RMI_Base_Packet_Test res = (RMI_Base_Packet_Test) obj2;
		if (req.sequence == res.sequence) {
			return 0;
		} else if (req.sequence > res.sequence) {
			return 1;
		} else
			return -1;
	}
}
