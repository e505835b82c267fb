/*
 * Starts two MyThread instances that share one lock object, passing arguments 20000 and 2000.
 */
package com.norronix.test;

public class ThreadWaitTest {

	public static void main(String[] args) {
		Object handOverLock = new Object();
		MyThread myThread1 = new MyThread("thread111111111",20000,handOverLock);
		myThread1.start();
		
		MyThread myThread2 = new MyThread("thread2222222222222",2000,handOverLock);
		myThread2.start();
	}

}
