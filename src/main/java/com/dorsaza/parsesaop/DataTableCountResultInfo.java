/*
 * Adds a count, held as text, to a typed list result.
 */
package com.dorsaza.parsesaop;

public class DataTableCountResultInfo<T> extends DataTableResultInfo<T> {
	
	public String Count;
	
}
