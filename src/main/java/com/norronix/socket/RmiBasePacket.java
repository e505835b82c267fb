/*
 * Packet with an expiry time and a request flag; subclasses supply compare, which RmiNbTCPClientT
 * uses to pair each reply with its request.
 */
package com.norronix.socket;

import java.util.Comparator;

public abstract class RmiBasePacket extends BasePacket implements Comparator
{
	private long  expirtTime = 0 ;
	private boolean reqFlag = true;

	public boolean isReqFlag()
	{
		return reqFlag;
	}

	public void setReqFlag(boolean reqFlag)
	{
		this.reqFlag = reqFlag;
	}

	public RmiBasePacket()
	{
	}

	public long getExpirtTime()
	{
		return expirtTime;
	}

	public void setExpirtTime(long expirtTime)
	{
		this.expirtTime = expirtTime;
	}
}
