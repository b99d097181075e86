// Stand-in for the data behind the maker's air-quality server (see AqiServer): the cities and monitoring stations of
// Hebei, Beijing and Tianjin and the other key cities, hourly concentrations from a model seeded at start (values a
// test puts in win), and the AQI of each hour or day by the national breakpoints (HJ 633-2012).
package com.dorsaza.stub;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AqiData {
    // 浓度顺序：SO2, NO2, PM10, CO(mg/m3), O3(1小时), PM2.5, O3(8小时滑动平均)
    public static final int SO2 = 0, NO2 = 1, PM10 = 2, CO = 3, O3 = 4, PM25 = 5, O3_8 = 6;
    static final String[] NAMES = {"SO2", "NO2", "PM10", "CO", "O3", "PM25", "O3"};
    public static final String[] STATUS = {"—", "优", "良", "轻度污染", "中度污染", "重度污染", "严重污染"};
    static final int[] IAQI = {0, 50, 100, 150, 200, 300, 400, 500};
    // 1小时浓度限值（PM10、PM2.5 用24小时限值，O3_8 为8小时限值）
    static final double[][] HOUR_BP = {
            {0, 150, 500, 650, 800}, {0, 100, 200, 700, 1200, 2340, 3090, 3840}, {0, 50, 150, 250, 350, 420, 500, 600},
            {0, 5, 10, 35, 60, 90, 120, 150}, {0, 160, 200, 300, 400, 800, 1000, 1200},
            {0, 35, 75, 115, 150, 250, 350, 500}, {0, 100, 160, 215, 265, 800}};
    // 24小时平均浓度限值（O3 为日最大1小时，O3_8 为日最大8小时滑动平均）
    static final double[][] DAY_BP = {
            {0, 50, 150, 475, 800, 1600, 2100, 2620}, {0, 40, 80, 180, 280, 565, 750, 940}, HOUR_BP[PM10],
            {0, 2, 4, 14, 24, 36, 48, 60}, HOUR_BP[O3], HOUR_BP[PM25], HOUR_BP[O3_8]};

    // 京津冀城市：名称,代码,纬度,经度,基准PM2.5;站点名 纬度 经度;...
    static final String[] BTH = {
            "石家庄,130100,38.04,114.51,82;职工医院 38.0524 114.4683;高新区 38.0406 114.6067;西北水源 38.1361 114.5022;西南高教 38.0111 114.4536;世纪公园 38.0235 114.5394",
            "唐山,130200,39.63,118.18,72;供销社 39.6308 118.1662;雷达站 39.6407 118.1853;物资局 39.6195 118.1840;陶瓷公司 39.6679 118.2185",
            "秦皇岛,130300,39.93,119.60,45;北戴河环保局 39.8283 119.5256;第一关 40.0144 119.7625;监测站 39.9522 119.6019;市政府 39.9419 119.5369",
            "邯郸,130400,36.61,114.49,84;环保局 36.6164 114.5426;东污水处理厂 36.6222 114.5580;矿院 36.5775 114.5030;丛台公园 36.6164 114.4940",
            "邢台,130500,37.07,114.50,88;达活泉 37.0916 114.4840;邢师高专 37.0572 114.5224;路桥公司 37.0744 114.4738;市环保局 37.0547 114.5019",
            "保定,130600,38.87,115.46,80;游泳馆 38.8632 115.4934;华电二区 38.8957 115.5214;接待中心 38.8632 115.4618;地表水厂 38.9298 115.4700",
            "张家口,130700,40.77,114.89,32;人民公园 40.8197 114.8961;探机厂 40.7917 114.8978;五金库 40.7690 114.9078;世纪豪园 40.7444 114.9011",
            "承德,130800,40.95,117.96,38;铁路 40.9747 117.9331;中国银行 40.9514 117.9472;开发区 40.9289 117.9594;文化中心 40.9700 117.8150",
            "沧州,130900,38.30,116.84,66;沧县城建局 38.2977 116.8713;电视转播站 38.3208 116.8481;市环境监测站 38.3081 116.8709",
            "廊坊,131000,39.52,116.68,64;环境监测监理中心 39.5464 116.7499;开发区 39.5617 116.7642;药材公司 39.5181 116.6853",
            "衡水,131100,37.74,115.67,76;电机北厂 37.7544 115.7011;市环境监测站 37.7358 115.6933;市监测站 37.7372 115.6664",
            "辛集,130181,37.94,115.22,78;市环保局 37.9200 115.2200;新垒头 37.9600 115.2500",
            "定州,130682,38.52,114.99,80;市环保局 38.5200 114.9900;开元社区 38.5100 115.0100",
            "北京,110000,39.90,116.41,52;东四 39.9522 116.4340;天坛 39.8745 116.4340;官园 39.9425 116.3610;奥体中心 39.9824 116.3970;古城 39.9934 116.2250",
            "天津,120000,39.13,117.20,60;南京路 39.1082 117.1837;勤俭道 39.1623 117.1473;河西一经路 39.0945 117.2160;前进道 39.0986 117.2370"};
    // 其余重点城市（名称 基准PM2.5），各以一个城市点位计
    static final String OTHERS = "沈阳 50,乌鲁木齐 58,郑州 66,哈尔滨 48,济南 64,武汉 52,徐州 56,太原 60,长春 46,成都 50,银川 42,"
            + "宿迁 50,西安 62,呼和浩特 40,长沙 48,青岛 40,重庆 44,常州 46,淮安 48,连云港 42,南京 44,兰州 48,大连 36,苏州 40,"
            + "无锡 44,南通 40,合肥 50,西宁 40,扬州 44,泰州 44,盐城 40,南宁 34,上海 36,镇江 46,嘉兴 38,杭州 38,湖州 38,江门 30,"
            + "宁波 32,广州 30,珠海 24,金华 36,绍兴 38,肇庆 34,中山 26,佛山 32,衢州 36,南昌 36,东莞 30,贵阳 28,温州 30,台州 28,"
            + "深圳 24,丽水 26,福州 24,惠州 24,舟山 20,昆明 24,厦门 22,海口 16,拉萨 18";

    public static class City {
        public String name, code;
        public double lat, lon;
        double base;
        int index, region;
        public boolean bth;
        public final List<Station> stations = new ArrayList<>();
    }

    public static class Station {
        public String id, name;
        public double lat, lon;
        public City city;
        int index;
    }

    /** One reading of a place for an hour or a day: concentrations, IAQI of each, AQI, level 0-6 and primary pollutant. */
    public static class Reading {
        public final LocalDateTime time;
        public final double[] c;
        public final int[] iaqi = new int[7];
        public final int aqi, level;
        public final String primary;

        Reading(LocalDateTime time, double[] c, boolean daily) {
            this.time = time;
            this.c = c;
            int max = 0, top = -1;
            for (int p = 0; p < 7; p++) {
                iaqi[p] = c[p] < 0 ? -1 : iaqi((daily ? DAY_BP : HOUR_BP)[p], c[p]);
                // 小时AQI不计O3的8小时滑动平均，日AQI全计
                if ((daily || p != O3_8) && iaqi[p] > max) {
                    max = iaqi[p];
                    top = p;
                }
            }
            aqi = max;
            level = level(max);
            primary = max > 50 ? NAMES[top] : "—";
        }

        public String status() {
            return STATUS[level];
        }
    }

    public final Map<String, City> cities = new LinkedHashMap<>();
    final Map<String, Station> stations = new LinkedHashMap<>();
    private final Map<String, double[]> puts = new ConcurrentHashMap<>();
    private final Map<String, Reading> days = new ConcurrentHashMap<>();
    private final long seed;
    volatile LocalDateTime fixedNow;

    public AqiData(long seed) {
        this.seed = seed;
        int n = 1001;
        for (String line : BTH) {
            String[] parts = line.split(";");
            String[] f = parts[0].split(",");
            City c = city(f[0], f[1], Double.parseDouble(f[4]), true);
            c.lat = Double.parseDouble(f[2]);
            c.lon = Double.parseDouble(f[3]);
            for (int i = 1; i < parts.length; i++) {
                String[] s = parts[i].split(" ");
                station(c, (n++) + "A", s[0], Double.parseDouble(s[1]), Double.parseDouble(s[2]));
            }
        }
        for (String entry : OTHERS.split(",")) {
            String[] f = entry.split(" ");
            City c = city(f[0], "C" + (cities.size() + 1), Double.parseDouble(f[1]), false);
            station(c, (n++) + "A", f[0], 0, 0);
        }
    }

    private City city(String name, String code, double base, boolean bth) {
        City c = new City();
        c.name = name;
        c.code = code;
        c.base = base;
        c.bth = bth;
        c.index = cities.size();
        c.region = bth ? 1 : 100 + c.index; // 京津冀同受一个天气过程
        cities.put(name, c);
        return c;
    }

    private void station(City c, String id, String name, double lat, double lon) {
        Station s = new Station();
        s.id = id;
        s.name = name;
        s.lat = lat;
        s.lon = lon;
        s.city = c;
        s.index = stations.size();
        c.stations.add(s);
        stations.put(id, s);
    }

    public City city(String name) {
        return name == null ? null : cities.get(name.trim().replaceAll("市$", ""));
    }

    public Station station(String idOrName) {
        Station s = stations.get(idOrName);
        for (Station t : stations.values()) {
            if (s == null && t.city.bth && (t.name.equals(idOrName) || (t.city.name + t.name).equals(idOrName))) {
                s = t;
            }
        }
        return s;
    }

    // ---- 时间：整点，相对当前 ----

    public LocalDateTime latestHour() {
        LocalDateTime now = fixedNow != null ? fixedNow : LocalDateTime.now();
        return now.withMinute(0).withSecond(0).withNano(0);
    }

    public LocalDate yesterday() {
        return latestHour().toLocalDate().minusDays(1);
    }

    static long hourOf(LocalDateTime t) {
        return t.toEpochSecond(ZoneOffset.UTC) / 3600;
    }

    // ---- 放入数据：各浓度依 SO2, NO2, PM10, CO, O3, PM2.5 的顺序，负值为无数据 ----

    public void put(Station s, LocalDateTime hour, double[] c) {
        puts.put(s.id + "@" + hourOf(hour), c.clone());
        days.clear();
    }

    // ---- 浓度模型：区域天气过程 x 季节 x 日变化 x 站点噪声 ----

    /** A station's SO2, NO2, PM10, CO, O3, PM2.5 for hour h: what a test put in, else the model's. */
    double[] conc(Station s, long h) {
        double[] put = puts.get(s.id + "@" + h);
        if (put != null) {
            return put;
        }
        City c = s.city;
        int hod = (int) Math.floorMod(h, 24L);
        double winter = (1 + Math.cos(2 * Math.PI * (h / 24.0 - 10) / 365.2425)) / 2;
        double episode = 0.3 + 1.6 * Math.pow(smooth(c.region, h / 60.0), 2) * (0.8 + 0.4 * smooth(500 + c.index, h / 20.0));
        double pm25 = c.base * episode * (0.6 + 0.8 * winter) * (1 + 0.25 * Math.cos(2 * Math.PI * (hod - 1) / 24))
                * (0.85 + 0.3 * rnd(s.index, h, PM25));
        return new double[]{
                Math.round(3 + c.base * 0.15 * (0.4 + winter) * (0.7 + 0.6 * rnd(s.index, h, SO2))),
                Math.round(10 + c.base * 0.35 * (1 + 0.3 * Math.cos(2 * Math.PI * (hod - 21) / 24)) * (0.7 + 0.6 * rnd(s.index, h, NO2))),
                Math.round(pm25 * (1.4 + 0.5 * rnd(s.index, h, PM10)) + 8),
                Math.round((0.3 + pm25 * 0.012 * (0.9 + 0.2 * rnd(s.index, h, CO))) * 10) / 10.0,
                Math.round((15 + 110 * (1 - winter)) * (0.25 + 0.75 * Math.max(0, Math.cos(2 * Math.PI * (hod - 15) / 24)))
                        * (0.8 + 0.4 * rnd(s.index, h, O3))),
                Math.round(pm25)};
    }

    double rnd(long a, long b, long c) {
        long x = seed ^ a * 0x9E3779B97F4A7C15L ^ b * 0xC2B2AE3D27D4EB4FL ^ c * 0x165667B19E3779F9L;
        x = (x ^ (x >>> 33)) * 0xff51afd7ed558ccdL;
        x = (x ^ (x >>> 33)) * 0xc4ceb9fe1a85ec53L;
        return ((x ^ (x >>> 33)) >>> 11) * 0x1.0p-53;
    }

    private double smooth(long key, double t) {
        long i = (long) Math.floor(t);
        double f = (1 - Math.cos((t - i) * Math.PI)) / 2;
        return rnd(key, i, 99) * (1 - f) + rnd(key, i + 1, 99) * f;
    }

    // ---- 读数：多站取平均，小时与日 ----

    /** Means over the stations for hour h (-1 where none has data). */
    double[] means(List<Station> sts, long h) {
        double[] sum = new double[6];
        int[] n = new int[6];
        for (Station s : sts) {
            double[] v = conc(s, h);
            for (int p = 0; p < 6; p++) {
                sum[p] += v[p] >= 0 ? v[p] : 0;
                n[p] += v[p] >= 0 ? 1 : 0;
            }
        }
        for (int p = 0; p < 6; p++) {
            sum[p] = n[p] == 0 ? -1 : round(sum[p] / n[p], p);
        }
        return sum;
    }

    static double round(double v, int p) {
        return p == CO ? Math.round(v * 10) / 10.0 : Math.round(v);
    }

    /** O3_8 for the hour ending series[i]: mean of the O3 of the 8 hours up to it. */
    private static double o3_8(double[][] series, int i) {
        double sum = 0;
        int n = 0;
        for (int k = i - 7; k <= i; k++) {
            sum += series[k][O3] >= 0 ? series[k][O3] : 0;
            n += series[k][O3] >= 0 ? 1 : 0;
        }
        return n == 0 ? -1 : Math.round(sum / n);
    }

    private double[][] series(List<Station> sts, long from, int hours) {
        double[][] series = new double[hours][];
        for (int i = 0; i < hours; i++) {
            series[i] = means(sts, from + i);
        }
        return series;
    }

    public Reading hour(List<Station> sts, LocalDateTime t) {
        double[][] series = series(sts, hourOf(t) - 7, 8);
        double[] c = java.util.Arrays.copyOf(series[7], 7);
        c[O3_8] = o3_8(series, 7);
        return new Reading(t, c, false);
    }

    public Reading hour(City city, LocalDateTime t) {
        return hour(city.stations, t);
    }

    /** Daily reading: 24-hour means, O3 the highest hour, O3_8 the highest 8-hour mean ending 07:00-23:00. */
    public Reading day(List<Station> sts, String key, LocalDate d) {
        Reading r = days.get(key + d);
        if (r != null) {
            return r;
        }
        double[][] series = series(sts, hourOf(d.atStartOfDay()), 24);
        double[] c = new double[7];
        int[] n = new int[7];
        for (int k = 0; k < 24; k++) {
            for (int p = 0; p < 7; p++) {
                double v = p < 6 ? series[k][p] : k < 7 ? -1 : o3_8(series, k);
                if (v >= 0) {
                    c[p] = p == O3 || p == O3_8 ? Math.max(c[p], v) : c[p] + v;
                    n[p]++;
                }
            }
        }
        for (int p = 0; p < 7; p++) {
            c[p] = n[p] == 0 ? -1 : p == O3 || p == O3_8 ? c[p] : round(c[p] / n[p], p);
        }
        r = new Reading(d.atStartOfDay(), c, true);
        days.put(key + d, r);
        return r;
    }

    public Reading day(City city, LocalDate d) {
        return day(city.stations, city.name, d);
    }

    // ---- 指数计算 ----

    static int iaqi(double[] bp, double c) {
        // For O3_8 above 800 this returns 500, while HJ 633-2012 stops computing the 8-hour index
        // above 800 and reports O3 by its 1-hour IAQI instead.
        for (int i = 1; i < bp.length; i++) {
            if (c <= bp[i]) {
                return (int) Math.ceil((IAQI[i] - IAQI[i - 1]) / (bp[i] - bp[i - 1]) * (c - bp[i - 1]) + IAQI[i - 1] - 1e-9);
            }
        }
        // SO2 1小时浓度高于800时按24小时限值计，其余超出上限记500
        return bp == HOUR_BP[SO2] ? iaqi(DAY_BP[SO2], c) : 500;
    }

    public static int level(int aqi) {
        return aqi <= 0 ? 0 : aqi <= 50 ? 1 : aqi <= 100 ? 2 : aqi <= 150 ? 3 : aqi <= 200 ? 4 : aqi <= 300 ? 5 : 6;
    }
}
