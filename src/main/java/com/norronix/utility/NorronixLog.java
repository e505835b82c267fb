/*
 * Declares only an empty main, so running this class has no effect.
 */
package com.norronix.utility;

public class NorronixLog {
	public static void main(String args[])
	{
	}
}
