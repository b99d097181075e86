/*
 * Base result holding a success flag and an error message that starts as "".
 */
package com.dorsaza.parsesaop;

public class ResultInfo {
	
	public boolean OkFlag;
	public String ErrMsg = "";
	
}
