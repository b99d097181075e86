/*
 * Maps an air quality level string to texts on health effects and advised measures, and turns
 * per-level day counts into pie-chart angles. Both lookups go through index, which sends any
 * unparseable or out-of-range level to the blank slot 0 instead of throwing.
 */
package com.dorsaza.help;

/**
 * 空气质量级别（1-6）的健康影响和建议措施，依据《环境空气质量指数（AQI）技术规定》（HJ 633-2012）
 */
public class AirStationHelp {

	/** 对健康的影响情况，下标为级别 */
	private static final String[] AFFECT = { "",
			"空气质量令人满意，基本无空气污染",
			"空气质量可接受，但某些污染物可能对极少数异常敏感人群健康有较弱影响",
			"易感人群症状有轻度加剧，健康人群出现刺激症状",
			"进一步加剧易感人群症状，可能对健康人群心脏、呼吸系统有影响",
			"心脏病和肺病患者症状显著加剧，运动耐受力降低，健康人群普遍出现症状",
			"健康人群运动耐受力降低，有明显强烈症状，提前出现某些疾病" };

	/** 建议采取的措施，下标为级别 */
	private static final String[] MEASURE = { "",
			"各类人群可正常活动",
			"极少数异常敏感人群应减少户外活动",
			"儿童、老年人及心脏病、呼吸系统疾病患者应减少长时间、高强度的户外锻炼",
			"儿童、老年人及心脏病、呼吸系统疾病患者避免长时间、高强度的户外锻炼，一般人群适量减少户外运动",
			"儿童、老年人和心脏病、肺病患者应停留在室内，停止户外运动，一般人群减少户外运动",
			"儿童、老年人和病人应当留在室内，避免体力消耗，一般人群应避免户外活动" };

	/**
	 * 对健康的建议：该级别下建议采取的措施（AffectDetailActivity显示在tv_measure）
	 */
	public static String GetDuiHealthyyxByKqquailtyLevel(String level) {
		return MEASURE[index(level)];
	}

	/**
	 * 该级别对健康的影响情况（AffectDetailActivity显示在tv_affect）
	 */
	public static String GetAffectLevel(String level) {
		return AFFECT[index(level)];
	}

	/** 级别"1"-"6"，其他（无数据）为0 */
	private static int index(String level) {
		try {
			// The level is trimmed first, so " 3 " reads as 3. A null level throws inside the try
			// and also gives 0.
			int i = Integer.parseInt(level.trim());
			return i >= 1 && i <= 6 ? i : 0;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 饼图数据：各级别天数换算成扇形角度，合计360度（没有天数时全为0）
	 */
	public static int[] getPieData(int[] days) {
		int[] angles = new int[days.length];
		int total = 0;
		for (int d : days) {
			total += d;
		}
		// With no days at all, every angle stays 0 instead of dividing by zero. An empty array
		// comes back empty.
		if (total == 0) {
			return angles;
		}
		int sum = 0;
		int max = 0;
		for (int i = 0; i < days.length; i++) {
			angles[i] = Math.round(days[i] * 360f / total);
			sum += angles[i];
			if (days[i] > days[max]) {
				max = i;
			}
		}
		// 四舍五入的误差补在最大的扇形上
		angles[max] += 360 - sum;
		return angles;
	}
}
