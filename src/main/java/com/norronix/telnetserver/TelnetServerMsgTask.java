/*
 * Eagerly creates one shared NorronixMsgThread subclass instance, returned by getInstance; it adds
 * no behavior.
 */
package com.norronix.telnetserver;

import com.norronix.msgthread.NorronixMsgThread;

public class TelnetServerMsgTask  extends NorronixMsgThread{
	private static final TelnetServerMsgTask instance = new TelnetServerMsgTask();
	public static TelnetServerMsgTask getInstance() {
		return instance;
	}
}
