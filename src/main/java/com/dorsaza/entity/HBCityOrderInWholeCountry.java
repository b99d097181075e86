/*
 * Serializable holder of three String fields with no declared serialVersionUID.
 */
package com.dorsaza.entity;

import java.io.Serializable;

public class HBCityOrderInWholeCountry implements Serializable {
	public String DataDate;
	public String Hebei_Count;
	public String Hebei_Desc;
}
