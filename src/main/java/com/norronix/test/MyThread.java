/*
 * Waits on the shared monitor for up to waitTime milliseconds, where 0 means until notified. It
 * then notifies one other waiter and prints that it woke.
 */
package com.norronix.test;

class MyThread extends Thread {

	private String threadName;
	private int waitTime = 0;
	private Object mutex;
	MyThread(String name,int waitTime,Object mutex){
		threadName = name;
		this.waitTime = waitTime;
		this.mutex = mutex;
	}
	public void run()
	{
		try
		{
			synchronized (mutex) {
				System.out.println(threadName+"will wait. time="+waitTime);
				mutex.wait(waitTime);
				mutex.notify();
				
			}
			
			
		} 
		catch(InterruptedException e)
		{
			e.printStackTrace();
		}
		System.out.println(threadName+"wake");
	}



}
