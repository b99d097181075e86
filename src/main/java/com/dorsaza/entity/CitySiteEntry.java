/*
 * Four public String fields with an empty constructor; all start null.
 */
package com.dorsaza.entity;

public class CitySiteEntry
{
	public String CityName;
	public String City;
	public String Cityid;
	public String CityAQI;
	public CitySiteEntry() 
	{

	}

	
}
