/*
 * Starts a MainMsgThread that prints the id of each timer that fires. It registers a periodic timer,
 * killed after five seconds, and an absolute timer for the wall-clock minute two minutes ahead
 * ("HH:mm"). Every second it then registers an empty NorronixEvent with that thread as a
 * timer with argument 1000L. It prints the returned timer id and the text from showTimeInfo.
 */
package com.norronix.test;

import com.norronix.utility.NorronixEvent;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

public class TimerThreadTest {
	
	static Logger logger = Logger.getLogger(TimerThreadTest.class);
	/**
	 * Created when the class loads, so the thread object exists before main starts it.
	 */
	public static MainMsgThread l_oalMsgTask = new MainMsgThread() {
		@Override
		public void handleEvent(NorronixEvent msgBlock) {
			System.out.println("xyz test: timer fired, timerId=" + msgBlock.getIfParam());
		}
	};
	public TimerThreadTest() {
	}
	
	public static void main(String[] args) {
		l_oalMsgTask.start();
		NorronixEvent l_oPeriodic = new NorronixEvent(0,0,0,null,null,null);
		int periodicId = l_oalMsgTask.registerTimer(l_oPeriodic, 500L, 1000L);
		l_oPeriodic.setIfParam(periodicId);
		String absTime = new SimpleDateFormat("HH:mm").format(new Date(System.currentTimeMillis() + 120000));
		NorronixEvent l_oAbs = new NorronixEvent(0,0,0,null,null,null);
		l_oAbs.setIfParam(l_oalMsgTask.registerAbsTimer(l_oAbs, absTime));
		System.out.println("xyz test: periodic timerId=" + periodicId + ", abs timerId=" + l_oAbs.getIfParam() + " at " + absTime);
		int i = 0;
		try {
			while(true){
				Thread.sleep(1000);
				if (++i == 5) {
					l_oalMsgTask.killTimer(periodicId);
					System.out.println("xyz test: killTimer timerId=" + periodicId);
				}
				System.out.println("xyz test:alTimer_Thread_Test");
				// Each field is zero or null; ifParam is set to the timer id below, for the handler to print.
				NorronixEvent l_oMsgBlock = new NorronixEvent(0,0,0,null,null,null);
				System.out.println("xyz test: ttttttttttt");
				int timerId = l_oalMsgTask.registerTimer(l_oMsgBlock, 1000L);
				l_oMsgBlock.setIfParam(timerId);
				String timerInfo = l_oalMsgTask.showTimeInfo();
				System.out.println("xyz test: timerId="+timerId);
				System.out.println("xyz test: tinmerInfo:\r\n"+timerInfo);
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}
}
