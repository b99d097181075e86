// Stand-in for the answers of the maker's air-quality server (see AqiServer): each SOAP method's result as an ASMX
// service writes it (arrays, DataTables, OkFlag/ErrMsg/Data results), the CityInfoIndex feed, the 5-day weather and
// 3-day forecast feeds, all computed from AqiData for the request and the current hour.
package com.dorsaza.stub;

import com.dorsaza.stub.AqiData.City;
import com.dorsaza.stub.AqiData.Reading;
import com.dorsaza.stub.AqiData.Station;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.dorsaza.stub.AqiData.*;

class AqiReplies {
    static final DateTimeFormatter T = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    static final String[] INDEX = {"SO2", "NO2", "PM10", "CO", "O3", "PM2.5", "O3(8h)"};
    static final String[] SHORT = {"优", "良", "轻度", "中度", "重度", "严重"};

    /** A row of named fields, in order. */
    static class Row extends LinkedHashMap<String, String> {
        Row f(String name, Object value) {
            put(name, String.valueOf(value));
            return this;
        }
    }

    private final AqiData data;
    private final String base;

    AqiReplies(AqiData data, String base) {
        this.data = data;
        this.base = base;
    }

    /** The content of &lt;MethodResult&gt;; IllegalArgumentException for an unknown method, city or a missing parameter. */
    String soap(String method, Map<String, String> params) {
        LocalDateTime now = data.latestHour();
        LocalDate yesterday = data.yesterday();
        List<Row> rows = new ArrayList<>();
        switch (method) {
            case "selectAirStationByCityName":
                return array("AirAutomaticStation", stationRows(city(params, "CityName").stations, now));
            case "GetAirStationLiveHeBeiAround": {
                List<Station> all = new ArrayList<>();
                for (City c : data.cities.values()) {
                    all.addAll(c.bth ? c.stations : Collections.emptyList());
                }
                return array("AirAutomaticStation", stationRows(all, now));
            }
            case "GetStationHistory": {
                // vel 为所选指标的分指数（AQI 或 IAQI，无数据 -1）：QueryChart 按 AQI 分级刻度画它
                Station s = data.station(need(params, "StationName"));
                int p = Arrays.asList(INDEX).indexOf(need(params, "Index"));
                if (s == null || (p < 0 && !params.get("Index").equals("AQI"))) {
                    throw new IllegalArgumentException("无此站点或指标");
                }
                for (LocalDateTime t = yesterday.atStartOfDay(); !t.isAfter(now); t = t.plusHours(1)) {
                    Reading r = data.hour(Collections.singletonList(s), t);
                    int v = p < 0 ? r.aqi : r.iaqi[p];
                    rows.add(new Row().f("QuailtyZhiShu", v).f("QuailtyZhuangKuang", t.toLocalDate().equals(yesterday) ? "Yesterday" : "Today")
                            .f("KongQiQualityLevel", level(v)).f("Aqi", v).f("vel", v)
                            .f("date_Time", T.format(t)).f("IsIAQI", 0));
                }
                return array("StationHistory", rows);
            }
            case "SelectCityAqi":
            case "YesterdaySelectCityAqi": {
                List<Reading> rs = new ArrayList<>();
                for (City c : data.cities.values()) {
                    rs.add(method.startsWith("Yesterday") ? data.day(c, yesterday) : data.hour(c, now));
                }
                String[] order = order(rs);
                int i = 0;
                for (City c : data.cities.values()) {
                    rows.add(cityRow(c, rs.get(i), order[i++]));
                }
                // 按排名先后返回：PaimingActivity 照返回的顺序列出，并滚动到当前城市
                rows.sort((x, y) -> Integer.parseInt(x.get("StationOrder").split("/")[0]) - Integer.parseInt(y.get("StationOrder").split("/")[0]));
                return array("CityAqi", rows);
            }
            case "HBProvinceAQI_RealData": {
                List<Station> hebei = new ArrayList<>();
                for (City c : data.cities.values()) {
                    hebei.addAll(c.code.startsWith("13") ? c.stations : Collections.emptyList());
                }
                return fields(values(new Row().f("CityName", "河北省").f("date_Time", T.format(now)), data.hour(hebei, now), ""));
            }
            case "HBCityOrderInWholeCountry":
                // 近7天每天全国74个重点城市中空气质量最差的10个城市里的河北城市
                for (int k = 1; k <= 7; k++) {
                    LocalDate day = yesterday.minusDays(k - 1);
                    List<City> key = new ArrayList<>();
                    for (City c : data.cities.values()) {
                        if (!c.name.equals("辛集") && !c.name.equals("定州")) {
                            key.add(c);
                        }
                    }
                    key.sort((x, y) -> data.day(y, day).aqi - data.day(x, day).aqi);
                    List<String> hebei = new ArrayList<>();
                    for (City c : key.subList(0, 10)) {
                        if (c.code.startsWith("13")) {
                            hebei.add(c.name);
                        }
                    }
                    rows.add(new Row().f("DataDate", T.format(day.atStartOfDay())).f("Hebei_Count", hebei.size())
                            .f("Hebei_Desc", String.join("、", hebei)));
                }
                return table("HBCityOrderInWholeCountry", rows);
            case "CityAqiHistory": {
                City c = city(params, "cityName");
                String type = need(params, "type");
                if (type.equals("7d")) {
                    for (int k = 7; k >= 1; k--) {
                        rows.add(historyRow(c, data.day(c, yesterday.minusDays(k - 1))));
                    }
                } else {
                    LocalDateTime t = type.equals("1d") ? now.toLocalDate().atStartOfDay() : now.minusHours(71);
                    for (; !t.isAfter(now); t = t.plusHours(1)) {
                        rows.add(historyRow(c, data.hour(c, t)));
                    }
                }
                return array("CityAqiHistory", rows);
            }
            case "GetCityAQIStatic": {
                City c = city(params, "CityName");
                int[] count = new int[7];
                for (int k = 0; k < (need(params, "Index").equals("1y") ? 365 : 30); k++) {
                    int level = data.day(c, yesterday.minusDays(k)).level;
                    count[level == 0 ? 6 : level - 1]++;
                }
                for (int i = 0; i < 7; i++) {
                    rows.add(new Row().f("COUNT", count[i]).f("QUALITYSTATUS", i < 6 ? STATUS[i + 1] : "-"));
                }
                return resultInfo("CityAQIStatic", rows);
            }
            case "CityTongBiAnalysis": {
                // 今年1月1日至昨天，与去年同期比较各级别天数占比（%）
                City c = city(params, "CityName");
                for (int y = 1; y >= 0; y--) {
                    int[] count = new int[7];
                    int total = 0;
                    for (LocalDate day = yesterday.withDayOfYear(1).minusYears(y); !day.isAfter(yesterday.minusYears(y)); day = day.plusDays(1)) {
                        int level = data.day(c, day).level;
                        count[level]++;
                        total += level > 0 ? 1 : 0;
                    }
                    Row r = new Row().f("Year", yesterday.getYear() - y);
                    String[] names = {"You", "Liang", "QingDu", "ZhongDu", "ZhonggDu", "YanZhong"};
                    for (int i = 0; i < 6; i++) {
                        r.f(names[i], total == 0 ? 0 : Math.round(100f * count[i + 1] / total));
                    }
                    rows.add(r);
                }
                return resultInfo("CityTongBiAnalysis", rows);
            }
            case "GetCityAirRankDay": {
                LocalDate day = LocalDate.parse(need(params, "YMD").substring(0, 10));
                return rank(day, day, need(params, "order"));
            }
            case "GetCityAirRankMonth": {
                LocalDate from = LocalDate.of(now.getYear(), Integer.parseInt(need(params, "month")), 1);
                return rank(from, from.plusMonths(1).minusDays(1), need(params, "order"));
            }
            case "GetCityAirRankYear": {
                int year = Integer.parseInt(need(params, "Year"));
                return rank(LocalDate.of(year, 1, 1), LocalDate.of(year, 12, 31), need(params, "order"));
            }
            default:
                throw new IllegalArgumentException("服务器无法识别 HTTP 标头 SOAPAction 的值: http://tempuri.org/" + method);
        }
    }

    private static String need(Map<String, String> params, String name) {
        String v = params.get(name);
        if (v == null) {
            throw new IllegalArgumentException("缺少参数 " + name);
        }
        return v;
    }

    private City city(Map<String, String> params, String name) {
        City c = data.city(need(params, name));
        if (c == null) {
            throw new IllegalArgumentException("无此城市 " + params.get(name));
        }
        return c;
    }

    // ---- 行 ----

    private List<Row> stationRows(List<Station> sts, LocalDateTime now) {
        List<Row> rows = new ArrayList<>();
        for (City c : data.cities.values()) {
            List<Station> own = new ArrayList<>(c.stations);
            own.retainAll(sts);
            List<Reading> rs = new ArrayList<>();
            for (Station s : own) {
                rs.add(data.hour(Collections.singletonList(s), now));
            }
            String[] order = order(rs);
            for (int i = 0; i < own.size(); i++) {
                Station s = own.get(i);
                Reading r = rs.get(i);
                rows.add(new Row().f("ZhanID", s.id).f("CityName", c.name).f("ZhanName", s.name).f("JingDu", s.lon)
                        .f("WeiDu", s.lat).f("date_Time", T.format(r.time)).f("KongQiQualityLevel", r.level)
                        .f("PM10", four(r, PM10)).f("Aqi", r.aqi).f("IsIAQI", 0).f("QuailtyZhiShu", r.aqi)
                        .f("vel", num(r.c[PM25], PM25, "0")).f("SO2", four(r, SO2)).f("QuailtyZhuangKuang", r.status())
                        .f("ShouYaoWRW", r.primary).f("PH2_5", four(r, PM25)).f("O3", four(r, O3)).f("O3_8", four(r, O3_8))
                        .f("CO", four(r, CO)).f("NO2", four(r, NO2)).f("StationOrder", order[i]));
            }
        }
        return rows;
    }

    /** "浓度单位,(状况),IAQI,级别" as the station lists carry each pollutant. */
    private static String four(Reading r, int p) {
        if (r.c[p] < 0) {
            return "—,(—),-1,0";
        }
        int level = level(r.iaqi[p]);
        return num(r.c[p], p, "") + (p == CO ? "mg/m3" : "μg/m3") + ",(" + STATUS[level] + ")," + r.iaqi[p] + "," + level;
    }

    static String num(double v, int p, String none) {
        return v < 0 ? none : p == CO ? String.format(Locale.US, "%.1f", v) : String.valueOf((long) v);
    }

    private Row cityRow(City c, Reading r, String order) {
        Row row = new Row().f("ZhanID", c.code).f("ZhanName", c.name).f("CityName", c.name).f("date_Time", T.format(r.time));
        return values(row, r, "").f("StationOrder", order);
    }

    private static Row values(Row row, Reading r, String prefix) {
        row.f(prefix + "Aqi", r.aqi).f(prefix + "QuailtyZhiShu", r.aqi).f(prefix + "QuailtyZhuangKuang", r.status())
                .f(prefix + "KongQiQualityLevel", r.level).f(prefix + "ShouYaoWRW", r.primary);
        String[] names = {"SO2", "NO2", "PM10", "CO", "O3", prefix.isEmpty() ? "PH2_5" : "PM2_5", "O3_8"};
        for (int p = 0; p < 7; p++) {
            row.f(prefix + names[p], num(r.c[p], p, "0"));
        }
        return prefix.isEmpty() ? row.f("vel", num(r.c[PM25], PM25, "0")).f("IsIAQI", 0) : row.f("DayVel", num(r.c[PM25], PM25, "0"));
    }

    private Row historyRow(City c, Reading r) {
        return values(new Row().f("CityName", c.name).f("date_Time", T.format(r.time)), r, "");
    }

    /** Ranks in ascending AQI (1 = cleanest), ties sharing a rank, places without data last: "rank/total". */
    private static String[] order(List<Reading> rs) {
        String[] order = new String[rs.size()];
        for (int i = 0; i < rs.size(); i++) {
            int rank = 1;
            for (Reading o : rs) {
                rank += o.aqi > 0 && (rs.get(i).aqi == 0 || o.aqi < rs.get(i).aqi) ? 1 : 0;
            }
            order[i] = rank + "/" + rs.size();
        }
        return order;
    }

    // ---- 综合指数 ----

    /** Composite index over the days: the means of SO2, NO2, PM10, PM2.5, CO's 95th and O3_8's 90th percentile, each over its annual standard. */
    private Row composite(City c, LocalDate from, LocalDate to) {
        List<Reading> rs = new ArrayList<>();
        for (LocalDate day = from; !day.isAfter(to); day = day.plusDays(1)) {
            Reading r = data.day(c, day);
            if (r.aqi > 0) {
                rs.add(r);
            }
        }
        if (rs.isEmpty()) {
            return null;
        }
        double[] standard = {60, 40, 70, 4, 160, 35};
        String[] names = {"SO2", "NO2", "PM10", "CO", "O3", "PM2.5"};
        double sum = 0, max = 0, aqiSum = 0;
        int top = 0, good = 0, maxAqi = 0;
        for (int p = 0; p < 6; p++) {
            double[] v = new double[rs.size()];
            for (int i = 0; i < v.length; i++) {
                v[i] = rs.get(i).c[p == O3 ? O3_8 : p];
            }
            double index = (p == CO ? percentile(v, 0.95) : p == O3 ? percentile(v, 0.9) : Arrays.stream(v).average().orElse(0)) / standard[p];
            sum += index;
            if (index > max) {
                max = index;
                top = p;
            }
        }
        for (Reading r : rs) {
            good += r.aqi <= 100 ? 1 : 0;
            maxAqi = Math.max(maxAqi, r.aqi);
            aqiSum += r.aqi;
        }
        return new Row().f("CityName", c.name).f("MAXZS", String.format(Locale.US, "%.2f", max))
                .f("AQIPer", String.format(Locale.US, "%.1f", 100.0 * good / rs.size())).f("AQIDAY", good)
                .f("PrimaryPollutant", names[top]).f("ZHZS", String.format(Locale.US, "%.2f", sum))
                .f("MHAQI", maxAqi).f("MDAQI", Math.round(aqiSum / rs.size()));
    }

    private static double percentile(double[] v, double p) {
        Arrays.sort(v);
        double k = (v.length - 1) * p;
        int s = (int) k;
        return s + 1 < v.length ? v[s] + (v[s + 1] - v[s]) * (k - s) : v[s];
    }

    /** Composite-index ranking of all cities over the days up to yesterday; order "1" worst first, "0" best first. */
    private String rank(LocalDate from, LocalDate to, String order) {
        List<Row> rows = new ArrayList<>();
        for (City c : data.cities.values()) {
            Row r = composite(c, from, to.isAfter(data.yesterday()) ? data.yesterday() : to);
            if (r != null) {
                rows.add(r);
            }
        }
        rows.sort((x, y) -> Double.compare(Double.parseDouble(x.get("ZHZS")), Double.parseDouble(y.get("ZHZS"))));
        if (order.equals("1")) {
            Collections.reverse(rows);
        }
        return resultInfo("CityAirRank", rows);
    }

    // ---- HTTP GET 的 XML 与 JSON ----

    /** The CityInfoIndex feed: one record per Beijing-Tianjin-Hebei city, now and yesterday. */
    String cityInfoIndex() {
        LocalDateTime now = data.latestHour();
        List<City> bth = new ArrayList<>();
        List<Reading> hours = new ArrayList<>(), days = new ArrayList<>();
        for (City c : data.cities.values()) {
            if (c.bth) {
                bth.add(c);
                hours.add(data.hour(c, now));
                days.add(data.day(c, data.yesterday()));
            }
        }
        String[] order = order(hours), dayOrder = order(days);
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><ArrayOfCityInfoIndex"
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\""
                + " xmlns=\"http://tempuri.org/\">");
        for (int i = 0; i < bth.size(); i++) {
            City c = bth.get(i);
            Row row = cityRow(c, hours.get(i), order[i]).f("JingDu", c.lon).f("WeiDu", c.lat);
            Row month = composite(c, data.yesterday().withDayOfMonth(1), data.yesterday());
            row.f("ZHZS", month == null ? "0" : month.get("ZHZS"));
            values(row, days.get(i), "Day").f("DayDate_Time", T.format(days.get(i).time)).f("DayStationOrder", dayOrder[i]);
            row.f("WeatherURL", base + "/weather/" + c.code + ".json").f("BackGroundURL", c.code + ".png");
            sb.append("<CityInfoIndex>").append(fields(row)).append("</CityInfoIndex>");
        }
        return sb.append("</ArrayOfCityInfoIndex>").toString();
    }

    private City byCode(String code) {
        for (City c : data.cities.values()) {
            if (c.bth && c.code.equals(code)) {
                return c;
            }
        }
        return null;
    }

    /** The 5-day weather in the 360 layout: compact, texts as \\uXXXX escapes, day 1 without "dawn". */
    String weather(String code) {
        City c = byCode(code);
        if (c == null) {
            return null;
        }
        LocalDate today = data.latestHour().toLocalDate();
        StringBuilder sb = new StringBuilder("{\"weather\":[");
        String dawn = null;
        for (int k = 0; k < 5; k++) {
            LocalDate day = today.plusDays(k);
            double mean = 13 - 15 * Math.cos(2 * Math.PI * (day.getDayOfYear() - 15) / 365.0) - (c.lat - 38);
            String night = wx(c, day, 1, Math.round(mean - 6 + 3 * data.rnd(c.index, day.toEpochDay(), 21)), "19:30");
            sb.append(k == 0 ? "" : ",").append("{\"date\":\"").append(day).append("\",\"info\":{")
                    .append(dawn == null ? "" : "\"dawn\":" + dawn + ",")
                    .append("\"day\":").append(wx(c, day, 0, Math.round(mean + 5 + 3 * data.rnd(c.index, day.toEpochDay(), 20)), "05:30"))
                    .append(",\"night\":").append(night).append("}}");
            dawn = night;
        }
        return sb.append("]}").toString();
    }

    private String wx(City c, LocalDate day, int part, long temp, String time) {
        int[] codes = {0, 0, 1, 1, 2, 7};
        int code = part == 0 && data.day(c, day).aqi > 200 ? 53 : codes[(int) (data.rnd(c.index, day.toEpochDay(), 10 + part) * 6)];
        code = code == 7 && temp <= 2 ? 14 : code;
        String text = code == 0 ? "晴" : code == 1 ? "多云" : code == 2 ? "阴" : code == 7 ? "小雨" : code == 14 ? "小雪" : "霾";
        return "[\"" + code + "\",\"" + escape(text) + "\",\"" + temp + "\",\"" + escape("北风") + "\",\"" + escape("微风") + "\",\"" + time + "\"]";
    }

    private static String escape(String s) {
        StringBuilder sb = new StringBuilder();
        for (char ch : s.toCharArray()) {
            sb.append(String.format("\\u%04x", (int) ch));
        }
        return sb.toString();
    }

    /** The forecast of today and the next two days: AQI range around the day's value, level words, primary pollutant. */
    String forecast(String code) {
        City c = byCode(code);
        List<String> days = new ArrayList<>();
        for (int k = 0; c != null && k < 3; k++) {
            LocalDate day = data.latestHour().toLocalDate().plusDays(k);
            Reading r = data.day(c, day);
            int min = Math.max(5, (int) Math.floor(r.aqi * 0.85 / 5) * 5), max = (int) Math.ceil(r.aqi * 1.15 / 5) * 5;
            if (r.aqi > 0) {
                String low = SHORT[level(min) - 1], high = SHORT[level(max) - 1];
                days.add("{\"dataDate\":\"" + day.toString().replace("-", "") + "\",\"aqiLevel\":\""
                        + (low.equals(high) ? low : low + "-" + high) + "\",\"primaryPol\":\""
                        + (max <= 50 ? "—" : r.primary.equals("PM25") ? "PM2.5" : r.primary)
                        + "\",\"aqiMin\":" + min + ",\"aqiMax\":" + max + "}");
            }
        }
        return "[" + String.join(",", days) + "]";
    }

    // ---- ASMX 的结果形式 ----

    static String fields(Row row) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : row.entrySet()) {
            sb.append(e.getValue().isEmpty() ? "<" + e.getKey() + " />"
                    : "<" + e.getKey() + ">" + AqiServer.xml(e.getValue()) + "</" + e.getKey() + ">");
        }
        return sb.toString();
    }

    static String array(String rowName, List<Row> rows) {
        StringBuilder sb = new StringBuilder();
        for (Row r : rows) {
            sb.append("<").append(rowName).append(">").append(fields(r)).append("</").append(rowName).append(">");
        }
        return sb.toString();
    }

    /** A DataTable: its schema, then the diffgram with the rows under DocumentElement (no DocumentElement when empty). */
    static String table(String name, List<Row> rows) {
        StringBuilder sb = new StringBuilder("<xs:schema id=\"NewDataSet\" xmlns=\"\" xmlns:xs=\"http://www.w3.org/2001/XMLSchema\""
                + " xmlns:msdata=\"urn:schemas-microsoft-com:xml-msdata\"><xs:element name=\"NewDataSet\" msdata:IsDataSet=\"true\""
                + " msdata:MainDataTable=\"" + name + "\" msdata:UseCurrentLocale=\"true\"><xs:complexType>"
                + "<xs:choice minOccurs=\"0\" maxOccurs=\"unbounded\"><xs:element name=\"" + name + "\"><xs:complexType><xs:sequence>");
        for (String column : rows.isEmpty() ? Collections.<String>emptySet() : rows.get(0).keySet()) {
            sb.append("<xs:element name=\"").append(column).append("\" type=\"xs:string\" minOccurs=\"0\" />");
        }
        sb.append("</xs:sequence></xs:complexType></xs:element></xs:choice></xs:complexType></xs:element></xs:schema>")
                .append("<diffgr:diffgram xmlns:msdata=\"urn:schemas-microsoft-com:xml-msdata\"")
                .append(" xmlns:diffgr=\"urn:schemas-microsoft-com:xml-diffgram-v1\">");
        if (!rows.isEmpty()) {
            sb.append("<DocumentElement xmlns=\"\">");
            for (int i = 0; i < rows.size(); i++) {
                sb.append("<").append(name).append(" diffgr:id=\"").append(name).append(i + 1).append("\" msdata:rowOrder=\"")
                        .append(i).append("\">").append(fields(rows.get(i))).append("</").append(name).append(">");
            }
            sb.append("</DocumentElement>");
        }
        return sb.append("</diffgr:diffgram>").toString();
    }

    static String resultInfo(String name, List<Row> rows) {
        return "<OkFlag>1</OkFlag><ErrMsg /><Data>" + table(name, rows) + "</Data>";
    }
}
