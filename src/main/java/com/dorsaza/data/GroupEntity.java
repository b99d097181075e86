/*
 * Mutable holder of six public String fields, built by an empty constructor.
 */
package com.dorsaza.data;

public class GroupEntity 
{
	public String CityName;
	public String ZhanName;
	public String AQI;
	public String KongQiQualityLevel;
	public String QuailtyZhuangKuang;
	public String DateTime;
	public GroupEntity() 
	{

	}

}
