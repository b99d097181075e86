/*
 * Extends the common flag-and-message result with a list of T items.
 */
package com.dorsaza.parsesaop;

import java.util.List;

public class DataTableResultInfo<T> extends ResultInfo {
	
	public List<T> Data;
	
}
