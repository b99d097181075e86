/*
 * Holds the server addresses and the map points of cities as mutable static fields. The static
 * block resolves the base address once at class load. setServer derives every service address from
 * the base, so assigning server directly leaves the derived addresses unchanged.
 */
package com.dorsaza.webservice;

import com.tianditu.android.maps.GeoPoint;

/**
 * 公共配置：服务器地址和各城市的中心位置。
 * 服务器根地址取系统属性 dorsaza.aqi.server，没有则为默认地址；setServer可在运行中更换。
 */
public class Commons {

	/** 默认服务器根地址 */
	public static final String DEFAULT_SERVER = "http://203.0.113.10:8000/hbsj/";

	/** 服务器根地址（以"/"结尾） */
	public static String server;
	/** 空气质量WebService地址（不带"?wsdl"和结尾的"/"） */
	public static String airstationServer;
	/** 综合指数排名WebService地址 */
	public static String URL_RELEASE1;
	/** 城市背景图地址前缀 */
	public static String picUrl_base;

	/** 测试版：刷新按钮显示"测试" */
	public static boolean isTest = false;

	static {
		// A later setServer call replaces every derived address together.
		setServer(System.getProperty("dorsaza.aqi.server", DEFAULT_SERVER));
	}

	/** 更换服务器根地址，传null恢复默认 */
	public static void setServer(String base) {
		server = base != null ? base : DEFAULT_SERVER;
		// This is plain concatenation, so the base has to end with "/". For example, a base ending
		// in "/hbsj" would give ".../hbsjWebService.asmx".
		airstationServer = server + "WebService.asmx";
		URL_RELEASE1 = server + "WebService1.asmx";
		// Background pictures use the server root as their prefix.
		picUrl_base = server;
	}

	// 各城市中心位置（纬度、经度，单位微度）
	public static GeoPoint shijiazhuang = new GeoPoint(38030000, 114480000);
	/**
	 * GeoPoint takes integer microdegrees, latitude first: 37943000 is 37.943 degrees north and
	 * 115218000 is 115.218 degrees east.
	 */
	public static GeoPoint xinji = new GeoPoint(37943000, 115218000);
	public static GeoPoint tangshan = new GeoPoint(39630000, 118180000);
	public static GeoPoint qinhuangdao = new GeoPoint(39935000, 119600000);
	public static GeoPoint handan = new GeoPoint(36625000, 114539000);
	public static GeoPoint xingtai = new GeoPoint(37070000, 114505000);
	public static GeoPoint baoding = new GeoPoint(38874000, 115465000);
	public static GeoPoint zhangjiakou = new GeoPoint(40768000, 114886000);
	public static GeoPoint chengde = new GeoPoint(40952000, 117963000);
	public static GeoPoint cangzhou = new GeoPoint(38304000, 116839000);
	public static GeoPoint langfang = new GeoPoint(39538000, 116684000);
	public static GeoPoint hengshui = new GeoPoint(37739000, 115670000);
	public static GeoPoint dingzhou = new GeoPoint(38516000, 114990000);
	public static GeoPoint beijing = new GeoPoint(39905000, 116405000);
	public static GeoPoint tianjin = new GeoPoint(39125000, 117190000);

	/** 未定位时的默认位置：石家庄市中心 */
	public static GeoPoint mGeoPint = shijiazhuang;
}
