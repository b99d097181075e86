/*
 * Three String fields; DATES starts empty while COUNT and QUALITYSTATUS start null.
 */
package com.dorsaza.entity;

public class CityAQIStatic {
	public String COUNT;
	public String DATES="";
	public String QUALITYSTATUS;
}
