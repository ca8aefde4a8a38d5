/*
 * Shared constants for paging and body-composition scoring. They cover BMI thresholds and curve
 * bounds, and water, fat and muscle bands split by sex and by age 30. Also included are body-age
 * and visceral-fat values, weights, the full score and the gender codes. Everything is static
 * final and holds no logic.
 */
package com.melrero.sollarix.constants;

public class MarkUtil {
	public static final int PAGE_SIZE = 15;	
	
	//体脂相关
	public static final float BMI_STANDARD = 24;		//医学标准BMI值
	/**
	 * BMI_STANDARD above and BMI_STANDARD2 both hold 24 but are separate constants, so changing
	 * one leaves the other as it is.
	 */
	public static final float BMI_STANDARD1 = 18;		//14岁以下BMI标准值
	public static final float BMI_STANDARD2 = 24;		//14岁以上BMI标准值
	
	/**
	 * Together they ascend: BMI_LOW 18.5, BMI_STANDARD 24, BMI_HIGH 28, BMI_MAX 32. As a threshold
	 * array {18.5, 24, 28}, a BMI of 24 falls in band 2.
	 */
	public static final float BMI_HIGH = 28;			//BMI偏高标准值
	public static final float BMI_LOW = 18.5f;			//BMI分析类型标准值
	public static final float BMI_MIN = 0;				//自绘图曲线最小值
	public static final float BMI_MAX = 32;				//自绘图曲线最大值
	
	
	public static final float BASAL_VALUE = 500;		//基础代谢标准值
	public static final float INFAT_VALUE = 4;			//内脏脂肪标准值
	public static final float BODYAGE_VALUE = 2;		//身体年龄与实际年龄差的绝对值的标准值
	
	public static final float WATER_MIN = 0;			//水分率曲线最小值
	public static final float WATER_MAX = 100;			//水分率曲线最大值
	
	public static final float MUSCALE_MIN = 0;			//肌肉率曲线最小值
	public static final float MUSCALE_MAX = 70;			//肌肉率曲线最大值
	
	public static final float FAT_MIN = 0;				//脂肪率曲线最小值
	public static final float FAT_MAX = 50;				//脂肪率曲线最大值
	
	//水分参数
	public static final float WATER_MAN_30DOWN_HIGH = 57;	//男人30岁以下水分率标准得分曲线最大值
	/**
	 * Each water pair spans a band. Men under 30 run 53.6 to 57 (3.4 wide) and women under 30 run
	 * 49.5 to 52.9 (3.4). Men 30 and over run 53.3 to 55.6 (2.3) and women 48.1 to 51.5 (3.4).
	 * HIGH must stay above LOW.
	 */
	public static final float WATER_MAN_30DOWN_LOW = 53.6f;	//男人30岁以下水分率标准得分曲线最小值
	public static final float WATER_WOMAN_30DOWN_HIGH = 52.9f;	//女人30岁以下水分率标准得分曲线最大值
	public static final float WATER_WOMAN_30DOWN_LOW = 49.5f;	//女人30岁以下水分率标准得分曲线最小值
	
	public static final float WATER_MAN_30UP_HIGH = 55.6f;		//男人30岁以上水分率标准得分曲线最大值
	public static final float WATER_MAN_30UP_LOW = 53.3f;		//男人30岁以上水分率标准得分曲线最小值
	public static final float WATER_WOMAN_30UP_HIGH = 51.5f;	//女人30岁以上水分率标准得分曲线最大值
	public static final float WATER_WOMAN_30UP_LOW = 48.1f;		//女人30岁以上水分率标准得分曲线最小值
	
	//脂肪参数
	public static final float FAT_MAN_30UP_OBESITY = 25;		//男人30岁以上脂肪率等级曲线--肥胖
	/**
	 * Each fat group descends from OBESITY to THIN. For men 30 and over the standard band runs 17
	 * to 23, with 16 and 24 just outside it.
	 */
	public static final float FAT_MAN_30UP_OVER_WEIGHT = 24;	//男人30岁以上脂肪率等级曲线--超重
	public static final float FAT_MAN_30UP_STANDARD2 = 23;		//男人30岁以上脂肪率等级曲线--标准上
	public static final float FAT_MAN_30UP_STANDARD1 = 17;		//男人30岁以上脂肪率等级曲线--标准下
	public static final float FAT_MAN_30UP_THIN = 16;			//男人30岁以上脂肪率等级曲线--偏瘦
	
	public static final float FAT_WOMAN_30UP_OBESITY = 30;		//女人30岁以上脂肪率等级曲线--肥胖
	public static final float FAT_WOMAN_30UP_OVER_WEIGHT = 28;	//女人30岁以上脂肪率等级曲线--超重
	public static final float FAT_WOMAN_30UP_STANDARD2 = 27;	//女人30岁以上脂肪率等级曲线--标准上
	public static final float FAT_WOMAN_30UP_STANDARD1 = 20;	//女人30岁以上脂肪率等级曲线--标准下
	public static final float FAT_WOMAN_30UP_THIN = 19;			//女人30岁以上脂肪率等级曲线--偏瘦
	
	/**
	 * For both sexes, the under-30 group keeps the obesity value of the 30-and-over group, while
	 * each lower level sits exactly 3 lower. For example, men's STANDARD1 is 14 against 17, and
	 * women's THIN is 16 against 19.
	 */
	public static final float FAT_MAN_30DOWN_OBESITY = 25;		//男人30岁以下脂肪率等级曲线--非常肥胖
	public static final float FAT_MAN_30DOWN_OVER_WEIGHT = 21;	//男人30岁以下脂肪率等级曲线--超重
	public static final float FAT_MAN_30DOWN_STANDARD2 = 20;	//男人30岁以下脂肪率等级曲线--标准上
	public static final float FAT_MAN_30DOWN_STANDARD1 = 14;	//男人30岁以下脂肪率等级曲线--标准下
	public static final float FAT_MAN_30DOWN_THIN = 13;			//男人30岁以下脂肪率等级曲线--偏瘦
	
	public static final float FAT_WOMAN_30DOWN_OBESITY = 30;	//女人30岁以下脂肪率等级曲线--肥胖
	public static final float FAT_WOMAN_30DOWN_OVER_WEIGHT = 25;	//女人30岁以下脂肪率等级曲线--超重
	public static final float FAT_WOMAN_30DOWN_STANDARD2 = 24;		//女人30岁以下脂肪率等级曲线--标准上
	public static final float FAT_WOMAN_30DOWN_STANDARD1 = 17;		//女人30岁以下脂肪率等级曲线--标准下
	public static final float FAT_WOMAN_30DOWN_THIN = 16;			//女人30岁以下脂肪率等级曲线--偏瘦
	
	//肌肉参数
	public static final float MUSCALE_MAN_LOW = 160;		//男人身高标准曲线最小值
	/**
	 * With MUSCALE_MAN_LOW above, men span heights 160 to 170 and women 150 to 160, so the women's
	 * upper bound equals the men's lower one.
	 */
	public static final float MUSCALE_MAN_HIGH = 170;		//男人身高标准曲线最大值
	public static final float MUSCALE_WOMAN_LOW = 150;		//女人身高标准曲线最小值
	public static final float MUSCALE_WOMAN_HIGH = 160;		//女人身高标准曲线最大值
	
	/**
	 * The muscle standards descend per sex: men 54.4, 48.2, 42.5 and women 39.5, 35.2, 31.9. The
	 * RANGE values are separate widths, not the gaps between these standards: for men, 54.4 - 48.2
	 * = 6.2 against RANGE3 5.
	 */
	public static final float MUSCALE_MAN_STANDARD3 = 54.4f;//男人标准曲线3
	public static final float MUSCALE_MAN_STANDARD2 = 48.2f;//男人标准曲线2
	public static final float MUSCALE_MAN_STANDARD1 = 42.5f;//男人标准曲线1
	public static final float MUSCALE_MAN_RANGE3 = 5;		//男人肌肉率等级区间--3等级和2等级
	public static final float MUSCALE_MAN_RANGE2 = 4.2f;	//男人肌肉率等级区间--2等级和1等级
	public static final float MUSCALE_MAN_RANGE1 = 4;		//男人肌肉率等级区间--1等级和0等级
	
	public static final float MUSCALE_WOMAN_STANDARD3 = 39.5f;//女人标准曲线3
	public static final float MUSCALE_WOMAN_STANDARD2 = 35.2f;//女人标准曲线2
	public static final float MUSCALE_WOMAN_STANDARD1 = 31.9f;//女人标准曲线1
	public static final float MUSCALE_WOMAN_RANGE3 = 3;		//女人肌肉率等级区间--3等级和2等级
	public static final float MUSCALE_WOMAN_RANGE2 = 2.3f;	//女人肌肉率等级区间--2等级和1等级
	public static final float MUSCALE_WOMAN_RANGE1 = 2.8f;	//女人肌肉率等级区间--1等级和0等级
	
	//身体年龄参数
	public static final float BODYAGE_SCALE = 0.5f;			//身体年龄比例
	/**
	 * Declared out of order; sorted, the age lines are 3, 10, 18, 30.
	 */
	public static final float AGE_30 = 30;					//年龄标准线1
	public static final float AGE_3 = 3;					//年龄标准线2
	public static final float AGE_18 = 18;					//年龄标准线3
	public static final float AGE_10 = 10;					//年龄标准线4
	public static final float FULL_MARKAGE = 85;			//身体年龄的基本分
	
	//内脏脂肪参数
	public static final float INFAT_SCALE = 0.2f;			//内脏脂肪比例
	
	public static final float FULL_MARK = 100;				//总分
	
	//用户性别
	public static final String MALE = "1";					//男
	/**
	 * Gender codes are strings, matching User's String gender field, so compare them with equals,
	 * not ==.
	 */
	public static final String FEMALE = "0";				//女
	
	/**
	 * With standard 20, out value 5 and in value 3, the range spans 17 to 25: max = 20 + 5 and min
	 * = 20 - 3.
	 */
	public static final float BMI_RYFIT_STANDARD = 20;			//bmi标准值
	public static final float BMI_RYFIT_OUT_VALUE = 5;			//bmi最大值和标准值的差值
	public static final float BMI_RYFIT_IN_VALUE = 3;			//bmi标准值和最小值的差值
	
	
	/**
	 * BODYAGE_SCALE 0.5, INFAT_SCALE 0.2 and this 0.3 sum to 1.0, so changing one alters that
	 * total.
	 */
	public static final float BMI_SCALE = 0.3f;				//bmi比例值
}
