package com.briravex.utilities;

public class ThreadUtilities {
	/**
	 * An interrupted sleep just returns early.
	 */
	public static void sleep(long milliseconds) {
		try {
			Thread.sleep(milliseconds);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
