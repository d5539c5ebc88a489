package com.belbelor;

/**
 * Wraps a session handle value, like KeyH.
 */
public class SessionH {
	public long value;
}
