/*
 * Wraps one daemon java.util.Timer and hands out integer ids for tasks that deliver a NorronixEvent
 * to a NorronixMsgThread after a delay, either once or repeatedly. Each schedule call, holding the
 * mutex, advances the id counter, wraps the event in a Timer_Block, schedules it, and records it
 * in a map keyed by that id. A one-shot Timer_Block calls cancel with its own id when it fires,
 * while periodic ones keep running until a caller cancels them. The create and cancel counters and
 * the map size are what showTimeInfo reports.
 */
package com.norronix.timer;

import com.norronix.msgthread.NorronixMsgThread;
import com.norronix.utility.NorronixEvent;

import java.util.Timer;
import java.util.TreeMap;

/*
 * Class TimerThread is to help create timer thread. 
 * Owner parameter is the timer owner, which your timer timeout may be delivered to.
 */                                                                                                                                   

public class TimerThread {
  /**
   * The daemon flag means this timer thread does not keep the JVM alive, and every task runs in
   * turn on that single thread.
   */
  private Timer m_oTimerThread = new Timer(true);
  /**
   * Maps the Integer id to its Timer_Block; ids are added by schedule and removed by cancel.
   */
  TreeMap m_oIdToTimerTaskMap= new TreeMap();
  private Object mutex = new Object();
  /**
   * Last id handed out; ids start at 1 and are kept below Integer.MAX_VALUE-1 by the modulo in
   * schedule.
   */
  private int m_nTimerId = 0;
  private int m_nTotalCreatTimerCount = 0;
  private int m_nTotalCancelTimerCount = 0;

  public final String showTimeInfo(){
      String info = m_nTotalCreatTimerCount 
                  + " timers have been created.\r\n";
      info += m_nTotalCancelTimerCount 
                  + " timers have been canceled.\r\n";
      info += m_oIdToTimerTaskMap.size() 
                  + " timers have been used.";
      return info;
  }

  /**
   * Fires after delay ms and then every period ms; the returned id is what cancel needs to stop
   * it.
   */
  public int schedule(NorronixMsgThread creatOwner, NorronixEvent msgBlock,
          long delay, long period) {
      synchronized(mutex) {
          // Wraps instead of overflowing: once the counter is 2147483645, the next value is
          // 2147483646 % 2147483646 = 0.
          m_nTimerId = (m_nTimerId + 1)%(Integer.MAX_VALUE-1);

          Timer_Block l_oTimerBlock = new Timer_Block(creatOwner, msgBlock,
                  this, m_nTimerId, true);
          // Timer.schedule throws on a negative delay or a non-positive period; that happens
          // before the map put, so nothing is recorded, but the id is already consumed.
          m_oTimerThread.schedule(l_oTimerBlock, delay, period);
          m_oIdToTimerTaskMap.put(m_nTimerId, l_oTimerBlock);
          m_nTotalCreatTimerCount++;

          return m_nTimerId;
      }
  }

  /**
   * Fires once after delay ms; the block removes its own entry from the map when it runs.
   */
  public int schedule(NorronixMsgThread creatOwner, NorronixEvent msgBlock, long delay) {
      synchronized(mutex){
          m_nTimerId = (m_nTimerId + 1)%(Integer.MAX_VALUE-1);

          Timer_Block l_oTimerBlock = new Timer_Block(creatOwner, msgBlock,
                  this, m_nTimerId, false);
        
          m_oTimerThread.schedule(l_oTimerBlock, delay);
          m_oIdToTimerTaskMap.put(m_nTimerId, l_oTimerBlock);
          m_nTotalCreatTimerCount++;

          return m_nTimerId;
      }
  }

  /**
   * Precondition: the id must still be in the map, because a missing id makes get return null and
   * the flag check throw NullPointerException. Only periodic blocks get TimerTask.cancel; one-shot
   * ones are just dropped from the map.
   */
  public void cancel(int timerId) {
      synchronized(mutex){
          Timer_Block l_oTimerBlock = (Timer_Block) m_oIdToTimerTaskMap.get(timerId);
          if (l_oTimerBlock.isPeriodFlag()) {
              l_oTimerBlock.cancel();
          }
          
          m_oIdToTimerTaskMap.remove(timerId);
          // Counts self-removals of fired one-shot timers as well as explicit cancels.
          m_nTotalCancelTimerCount++;
      }
  }
     
  static private TimerThread instance = null;
  /**
   * The first call creates the shared instance and later calls return it; constructing with new
   * gives a separate timer.
   */
  static final public TimerThread getInstance(){
     if (instance == null){
        instance = new TimerThread();
     }
     return instance;
  
  }
}
