/*
 * Holds one message as a mutable record: an id, two int and two String parameters, and a payload
 * object. The constructor sets all of them, and getters and setters later read or replace them.
 */
package com.norronix.utility;

public class NorronixEvent {
	private int msgId;
	private int ifParam;
	private int isParam;
	private String sfParam;
	private String ssParam;
	private Object obj;

	public String getSsParam()
	{
		return ssParam;
	}
	public void setSsparam(String ssparam)
	{
		this.ssParam = ssparam;
	}

	public String getSfParam()
	{
		return sfParam;
	}
	public void setSfParam(String sfParam)
	{
		this.sfParam = sfParam;
	}
	
	public int getMsgId() {
		return msgId;
	}

	public int getIfParam() {
		return ifParam;
	}

	public int getIsParam() {
		return isParam;
	}

	public Object getObj() {
		return obj;
	}

	public void setMsgId(int msgId) {
		this.msgId = msgId;
	}

	public void setIfParam(int ifParam) {
		this.ifParam = ifParam;
	}

	public void setIsParam(int isParam) {
		this.isParam = isParam;
	}

	public void setObj(Object obj) {
		this.obj = obj;
	}

	/**
	 * Arguments follow field declaration order, and none is checked, so null strings or payload
	 * are stored as given.
	 */
	public NorronixEvent(int msgId, int ifParam, int isParam, String sfParam, String ssParam, Object obj) {
		this.msgId = msgId;
		this.ifParam = ifParam;
		this.isParam = isParam;
		this.sfParam = sfParam;
		this.ssParam = ssParam;
		this.obj = obj;
	}

}
