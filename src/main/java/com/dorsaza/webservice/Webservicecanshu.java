package com.dorsaza.webservice;

/**
 * WebService调用参数：参数名和参数值
 */
public class Webservicecanshu {
	/** 参数名 */
	public String canshuming;
	/** 参数值 */
	public String value;
}
