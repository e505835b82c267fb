/*
 * Ties the shared socket thread to the shared message task and starts both.
 */
package com.norronix.telnetserver;

public class TelnetServerApp {
	
	public TelnetServerApp(String address, int port, String prompt) {
		socketTask = TelnetServerSocketThread.getInstance(address, port, prompt); 
	}
	
	public int startTelnetServer(){
		// On a failed listen setup it returns 1 and starts neither thread; otherwise the message
		// task starts first.
		if (!socketTask.doInitListen()) {
			return 1;
		}
		msgTask.start();
		socketTask.start();
		return 0;
	}
	
	private TelnetServerMsgTask msgTask = TelnetServerMsgTask.getInstance();
	private TelnetServerSocketThread socketTask = null;
	
	public TelnetServerMsgTask getMsgTask() {
		return msgTask;
	}
	
	public TelnetServerSocketThread getSocketTask(){
		return socketTask;
	}
	
	private static TelnetServerApp instance = null;
	
	/**
	 * Later calls return the first instance and ignore their arguments.
	 */
	public static TelnetServerApp getInstance(String address, int port, String prompt) {
		if(instance == null)
			instance = new TelnetServerApp( address,  port,prompt);
		
		return instance;
	}
}
