/*
 * Starts a MainMsgThread. Every second it then registers an empty NorronixEvent with that thread as a
 * timer with argument 1000L. It prints the returned timer id and the text from showTimeInfo.
 */
package com.norronix.test;

import com.norronix.utility.NorronixEvent;

import org.apache.log4j.Logger;

public class TimerThreadTest {
	
	static Logger logger = Logger.getLogger(TimerThreadTest.class);
	/**
	 * Created when the class loads, so the thread object exists before main starts it.
	 */
	public static MainMsgThread l_oalMsgTask = new MainMsgThread();
	public TimerThreadTest() {
	}
	
	public static void main(String[] args) {
		l_oalMsgTask.start();
		try {
			while(true){
				Thread.sleep(1000);
				System.out.println("xyz test:alTimer_Thread_Test");
				// Each field is zero or null; only the event object itself goes to the timer.
				NorronixEvent l_oMsgBlock = new NorronixEvent(0,0,0,null,null,null);
				System.out.println("xyz test: ttttttttttt");
				int timerId = l_oalMsgTask.registerTimer(l_oMsgBlock, 1000L);
				String tinmerInfo = l_oalMsgTask.showTimeInfo();
				System.out.println("xyz test: timerId="+timerId);
				System.out.println("xyz test: tinmerInfo:\r\n"+tinmerInfo);
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}
}
