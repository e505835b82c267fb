/*
 * Abstract packet with a fixed 4-byte header. Subclasses write themselves into a ByteBuffer and
 * read themselves back from one, and BsTcpClientT calls the static headLength and packetLength by
 * reflection.
 */
package com.norronix.socket;

import java.nio.ByteBuffer;

public abstract class BasePacket{

	public abstract int packetLength();
	/** 定义包头的类方法*/
	public static int headLength()
	{
		return 4;
	}
	/**该函数用来取得包的长度，此长度是整个包的长度*/
	public static  int packetLength(ByteBuffer  byteBuffer)
	{
		return 16;
	}
	public static BasePacket creat(ByteBuffer  byteBuffer)
	{

				return null;
	}
	/**
	 * 功能:从BUFFER中读取一个包
	 * 参数:BUFFER
	 * 返回:0表示成功读取一个包
	 */
	public abstract int packetRead(ByteBuffer  byteBuffer);
	/**
	 * 功能:把包的信息放到BUFFER中进行传递
	 * 参数:BUFFER
	 *
	 */
	public abstract int packetWrite(ByteBuffer  byteBuffer);
}
