/*
 * Extends the common flag-and-message result with one integer payload.
 */
package com.dorsaza.parsesaop;

public class IntResultInfo extends ResultInfo {
	
	public int Data;
	
}
