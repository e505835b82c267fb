/*
 * Runs a worker thread that drains a bounded event queue and hands each event to the overridable
 * handleEvent hook, sleeping 100 ms between drains. Other threads add events with putEvent. Timers
 * go through a TimerThread instance, which is given this thread and the event block, and return an
 * id that killTimer accepts. registerAbsTimer turns a clock string into a millisecond delay before
 * scheduling. exit sets a flag that ends run after its current pass.
 */
package com.norronix.msgthread;

import com.norronix.timer.TimerThread;
import com.norronix.utility.EventQueue;
import com.norronix.utility.NorronixEvent;
import com.norronix.utility.Utils;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

public class NorronixMsgThread extends Thread {
	static Logger logger = Logger.getLogger(NorronixMsgThread.class);
	/**
	 * Set by exit and checked once per outer pass of run, so a drain and sleep already under way
	 * finish before the thread stops.
	 */
	private volatile boolean shutDown = false;
	private TimerThread timerThread;
	private EventQueue eventQue;

	public NorronixMsgThread() {
		timerThread = TimerThread.getInstance();
		// Default capacity of 10000 events.
		eventQue = new EventQueue(10000);
	}

	/**
	 * 同步队列的最大的占有量是eventQueSize
	 * 
	 * @param eventQueSize
	 */
	public NorronixMsgThread(int eventQueSize) {
		timerThread = TimerThread.getInstance();
		eventQue = new EventQueue(eventQueSize);
	}

	/**
	 * @param eventBlock
	 */
	public final void putEvent(NorronixEvent eventBlock) {
		eventQue.enqueue(eventBlock);
	}

	/**
	 * 取得队列中的消息数
	 */
	public final int getQueSize() {
		return eventQue.size();
	}

	/**
	 * 取得队列中的消息数占队列允许容量的百分比
	 */
	public final int getHighWater() {
		// Integer percentage that truncates: 2500 queued out of 10000 gives 25, and 1 out of 10000
		// gives 0.
		return eventQue.size() * 100 / eventQue.getMaxQueueSize();

	}

	/**
	 * @param eventBlock
	 * @param delay
	 * @param period
	 */
	public final int registerTimer(NorronixEvent eventBlock, long delay, long period) {
		// Returns the id produced by schedule; killTimer cancels by this id.
		return timerThread.schedule(this, eventBlock, delay, period);
	}

	/**
	 * 设置绝对时间的定时器,
	 * 
	 * @param eventBlock
	 * @param time
	 *            1、HH:mm格式(如：15:30)，距当前不足一分钟时为第二天的该时刻 2、standard
	 *            格式(如：yyyy-MM-dd HH:mm、2004-12-01 02:45)
	 */
	public final int registerAbsTimer(NorronixEvent eventBlock, String time) {
		try {
			Date currentDate = new Date();
			Date futureDate = null;
			Format format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

			if (time == null) {
				return 0;
			}

			// Only 5-character clock times and 16-character date-times are accepted. Anything else
			// returns 0, meaning no timer was scheduled.
			if (time.length() != 5 && time.length() != 16) {
				logger.error("registerAbsTimer：time formate error! time="
						+ time);
				return 0;
			}

			if (time.length() == 5) {// "20:30"格式
				// Prefixes today's date so that a bare clock time parses with the same pattern as
				// the full form; "15:30" becomes today's date followed by " 15:30".
				String sFutureDate = (new SimpleDateFormat("yyyy-MM-dd")).format(currentDate) + " "+ time;
				futureDate = (Date) format.parseObject(sFutureDate);
			} else {// 2004-12-01 02:45 格式
				futureDate = (Date) format.parseObject(time);
			}

			// 5位的时间格式，小于一分钟肯定是第二天的定时器
			if ((futureDate.getTime() - currentDate.getTime()) < (60 * 1000)
					&& time.length() == 5) {
				// A clock time that is less than a minute ahead, or already past, moves to the
				// next day. At 15:29:30, "15:30" is only 30 s ahead, so it fires tomorrow.
				futureDate.setDate(futureDate.getDate() + 1);
			}

			// The delay is measured from the same currentDate captured at the start, so parsing
			// time does not shift it.
			long elapse = futureDate.getTime() - currentDate.getTime();
			// Rejects a target that is not strictly in the future and schedules nothing.
			if (elapse <= 0) {
				logger.error("Future Time less current; future Time="
						+ (new SimpleDateFormat("yyyy-MM-dd HH:mm"))
								.format(futureDate) + " currentTime="
						+ (new SimpleDateFormat("yyyy-MM-dd HH:mm"))
								.format(currentDate));
				return 0;
			}
			// One-shot timer; returns its id.
			return timerThread.schedule(this, eventBlock, elapse);
		} catch (Exception e) {
			// Parse failures and any other exception end here and yield 0.
			logger.error("registerAbsTimer：time formate error! time=" + time);
			e.printStackTrace();
			return 0;
		}

	}

	/**
	 * @param eventBlock
	 * @param delay
	 */
	public final int registerTimer(NorronixEvent eventBlock, long delay) {
		return timerThread.schedule(this, eventBlock, delay);
	}

	/**
	 * @param timerId
	 */
	public final void killTimer(int timerId) {
		timerThread.cancel(timerId);
	}

	/**
	 * 显示定时器各种信息
	 */
	public String showTimeInfo() {
		return timerThread.showTimeInfo();
	}

	/**
	 * @param eventBlock
	 */
	public void handleEvent(NorronixEvent eventBlock) {

	}

	/**
	 * The id and name logged come from currentThread, which is the calling thread, not necessarily
	 * this one.
	 */
	public void exit() {
		shutDown = true;
		logger.error("**************thread is exit. thread id=" + Thread.currentThread().getId()
				+ " thread name=" + Thread.currentThread().getName()+"*************");
	}

	/**
	 * Final, so subclasses change behaviour only through handleEvent.
	 */
	public final void run() {

		while (!shutDown) {

			NorronixEvent eventBlock = null;

			try {

				// 处理队列里面的事件
				while (!eventQue.isEmpty()) {
					// Drains the whole queue before sleeping, so a burst of events is handled back
					// to back.
					eventBlock = (NorronixEvent) eventQue.dequeue();

					handleEvent(eventBlock);
				}
				// 100毫秒唤醒
				Thread.sleep(100);
			} catch (Exception e) {
				// An exception from handleEvent is logged and the loop goes on. Events still
				// queued are handled on the next pass.
				logger.error("***Handle Event Exception: msgId="
						+ eventBlock.getMsgId()
						+ " info" + Utils.getStackTraceAsString(e));
			
			}
		}

	}

}
