/*
 * A TimerTask that runs on TimerThread's timer thread and puts its stored event into the owner's
 * message thread each time it fires. A one-shot block first asks its TimerThread to drop its id,
 * and a periodic one keeps firing until TimerThread.cancel stops it.
 */
package com.norronix.timer;

import com.norronix.msgthread.NorronixMsgThread;
import com.norronix.utility.NorronixEvent;

import java.util.TimerTask;

class Timer_Block extends TimerTask {

  NorronixMsgThread m_oTimerOwner;
  NorronixEvent m_oMsgBlock;
  TimerThread m_oTimerThread=null;
  /**
   * The key under which TimerThread's map holds this block, passed back to cancel.
   */
  int m_nTimerId = 0;
  boolean m_bPeriodFlag = false;

  public boolean isPeriodFlag() {
      return m_bPeriodFlag;
  }

  public Timer_Block(NorronixMsgThread timerOwner, NorronixEvent msgBlock, TimerThread timerThread, int timerId, boolean periodFlag) {
      m_oTimerOwner = timerOwner;
      m_oMsgBlock = msgBlock;
      m_oTimerThread = timerThread;
      m_nTimerId = timerId;
      m_bPeriodFlag = periodFlag;
  }

  @Override
  public void run() {
      try{
          // one-shot timers remove themselves before delivering the event
          if(!m_bPeriodFlag){
              m_oTimerThread.cancel(m_nTimerId);
          }
          m_oTimerOwner.putEvent(m_oMsgBlock);
      }catch(Exception e){
          // The exception is printed rather than rethrown, so a failing cancel or putEvent does
          // not escape run onto the shared timer thread.
          System.out.println("xyz test: invoke exception");
          System.out.println(e.getMessage());
      }
  }

}
