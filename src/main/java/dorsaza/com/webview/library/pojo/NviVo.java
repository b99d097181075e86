/*
 * A navigation end point, held as public longitude and latitude fields.
 */
package dorsaza.com.webview.library.pojo;

/**
 * 导航终点
 */
public class NviVo {
    public double endLon;
    public double endLat;
}
