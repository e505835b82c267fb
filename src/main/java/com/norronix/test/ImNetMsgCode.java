/*
 * Message type codes; the response code is the request code with the top bit set.
 */
package com.norronix.test;

public class ImNetMsgCode {
	public final static int IM_NOTIFY_REQ = 0x5;
	public final static int IM_NOTIFY_RESP = 0x80000005;
	
}
