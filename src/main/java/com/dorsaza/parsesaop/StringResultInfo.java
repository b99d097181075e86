/*
 * Extends the common result with a text payload, null until it is set.
 */
package com.dorsaza.parsesaop;

public class StringResultInfo extends ResultInfo {
	
	public String Data;

}
