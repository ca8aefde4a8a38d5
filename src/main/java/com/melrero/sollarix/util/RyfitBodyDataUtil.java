/*
 * Turns body-composition readings, passed as numeric strings, into reference thresholds, label
 * rows and status icons. Each metric has three methods that share one boundary array. An
 * init...Data method computes the boundaries from sex, age, height or weight. An init...Standard
 * method interleaves resource labels with those boundaries, formatted as strings, for display. A
 * gain...Img method compares the reading with the same boundaries and picks an element of
 * imgArray. Sex is compared only with "1", so every other value takes the second set of numbers,
 * and inputs are parsed with Float.parseFloat, which throws NumberFormatException on non-numeric
 * text.
 */
package com.melrero.sollarix.util;

import android.content.Context;

import com.melrero.sollarix.R;

public class RyfitBodyDataUtil {
    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static RyfitBodyDataUtil ryfitUtil;

    //0偏低1正常2偏高3 超标
    private int[] imgArray = new int[]{R.drawable.icon_device_mumu_data_low,
            R.drawable.icon_device_mumu_data_normal,
            R.drawable.icon_device_mumu_data_high,
            R.drawable.icon_device_mumu_data_danger};

    private RyfitBodyDataUtil() {
    }

    public static RyfitBodyDataUtil getInstance() {
        if (ryfitUtil == null) {
            ryfitUtil = new RyfitBodyDataUtil();
        }
        return ryfitUtil;
    }

    /**
     * Label row of the form label, boundary, label, boundary, label: labels sit at even indexes
     * and the two fixed bounds 10 and 14 at indexes 1 and 3.
     */
    public String[] initInFatStandard(Context context) {
        String[] infatStandrad = new String[5];
        float[] infatStandradValue = initInFatData();
        infatStandrad[0] = context.getResources().getString(R.string.standard);
        infatStandrad[1] = Utils.floatToString(infatStandradValue[0]);
        infatStandrad[2] = context.getResources().getString(R.string.high);
        infatStandrad[3] = Utils.floatToString(infatStandradValue[1]);
        infatStandrad[4] = context.getResources().getString(R.string.toohigh);
        return infatStandrad;
    }

    /*
region 内脏脂肪
<10 标准
10--14 稍高
>14 超标
endregion
 */
    public int gainInFatImg(String infatStr) {
        // Strict less-than tests put a reading equal to a boundary in the upper band: 10 gives
        // imgArray[1] and 14 gives imgArray[2]. The top band uses imgArray[2], never imgArray[3].
        float infat = Float.parseFloat(infatStr);
        int img;
        float[] bounds = initInFatData();
        if (infat < bounds[0]) {
            img = imgArray[0];
        } else if (infat < bounds[1]) {
            img = imgArray[1];
        } else {
            img = imgArray[2];
        }
        return img;
    }

    /**
     * Fixed visceral-fat bounds read by initInFatStandard and gainInFatImg; each call returns a
     * new array literal.
     */
    private float[] initInFatData() {
        return new float[]{10, 14};
    }

    //3.1男、2.4女
    public String[] initBoneStandard(Context context, String sex) {
        String[] boneStandrad = new String[5];
        float[] boneStandradValue = initBoneData(sex);
        boneStandrad[0] = context.getResources().getString(R.string.low);
        boneStandrad[1] = Utils.floatToString(boneStandradValue[0]);
        boneStandrad[2] = context.getResources().getString(R.string.standard);
        boneStandrad[3] = Utils.floatToString(boneStandradValue[1]);
        boneStandrad[4] = context.getResources().getString(R.string.high);
        return boneStandrad;
    }

    /**
     * Same three-band rule as the other gain methods: for sex "1" a reading of 3.2 is not below
     * 3.1 but is below 3.3, so it gives imgArray[1].
     */
    public int gainBoneImg(String boneStr, String sex) {
        float bone = Float.parseFloat(boneStr);
        float[] bounds = initBoneData(sex);
        int img;
        if (bone < bounds[0]) {
            img = imgArray[0];
        } else if (bone < bounds[1]) {
            img = imgArray[1];
        } else {
            img = imgArray[2];
        }
        return img;
    }

    /**
     * "1" picks 3.1 to 3.3 and anything else picks 2.4 to 2.6; sex must be non-null because equals
     * is called on it. Unlike most data methods, the result skips Utils.roundToOneDecimal.
     */
    public float[] initBoneData(String sex) {
        float[] boneStandradValue = new float[2];
        if (sex.equals("1")) {
            boneStandradValue[0] = 3.1f;
            boneStandradValue[1] = 3.3f;
        } else {
            boneStandradValue[0] = 2.4f;
            boneStandradValue[1] = 2.6f;
        }
        return boneStandradValue;
    }

    public String[] initSkinFatStandard(Context context, String sex) {
        String[] skinfatStandrad = new String[5];
        float[] skinfatStandradValue = initSkinFatData(sex);
        skinfatStandrad[0] = context.getResources().getString(R.string.low);
        skinfatStandrad[1] = Utils.floatToString(skinfatStandradValue[0]);
        skinfatStandrad[2] = context.getResources().getString(R.string.standard);
        skinfatStandrad[3] = Utils.floatToString(skinfatStandradValue[1]);
        skinfatStandrad[4] = context.getResources().getString(R.string.high);
        return skinfatStandrad;
    }

    //8.6-16.7 男
    //18.5-26.7 女
    public int gainSkinFatImg(String skinFatStr, String sex) {
        // Example: for a sex other than "1", a reading of 26.7 is not below 26.7, so it gives
        // imgArray[2].
        float skinFat = Float.parseFloat(skinFatStr);
        float[] bounds = initSkinFatData(sex);
        int img;
        if (skinFat < bounds[0]) {
            img = imgArray[0];
        } else if (skinFat < bounds[1]) {
            img = imgArray[1];
        } else {
            img = imgArray[2];
        }
        return img;
    }

    /**
     * Two bounds chosen only by sex; like initBoneData, the result is returned unrounded.
     */
    public float[] initSkinFatData(String sex) {
        float[] skinfatStandradValue = new float[2];
        if (sex.equals("1")) {
            skinfatStandradValue[0] = 8.6f;
            skinfatStandradValue[1] = 16.7f;
        } else {
            skinfatStandradValue[0] = 18.5f;
            skinfatStandradValue[1] = 26.7f;
        }
        return skinfatStandradValue;
    }

    /**
     * Three slots with no numeric boundaries: the middle holds a fixed prefix followed by the raw
     * age string, and the outer labels are left blank, so no Context is needed.
     */
    public String[] initBodyAgeStandard(String ageStr) {
        String[] bodyAgeStandrad = new String[3];
        bodyAgeStandrad[0] = "";
        bodyAgeStandrad[1] = "实际年龄 " + ageStr;
        bodyAgeStandrad[2] = "";
        return bodyAgeStandrad;
    }

    /**
     * Two-way choice: imgArray[1] only when actual age is strictly below body age, e.g. age 30
     * with body age 32. Equal ages or a younger body age give imgArray[0].
     */
    public int gainBodyAgeImg(String ageStr, String bodyAgeStr) {
        float age = Float.parseFloat(ageStr);
        float bodyAge = Float.parseFloat(bodyAgeStr);
        int img;
        if (age < bodyAge) {
            img = imgArray[1];
        } else {
            img = imgArray[0];
        }
        return img;
    }

    /**
     * Label, value, label around the single threshold. Age and weight are parsed here and again in
     * gainBasalMetabolismImg, so both must get the same strings for the row and the icon to agree.
     */
    public String[] initBasalMetabolismStandard(Context context, String sex, String ageStr, String weightStr) {
        String[] basalMetabolismStandrad = new String[3];
        float age = Float.parseFloat(ageStr);
        float weight = Float.parseFloat(weightStr);
        float[] basalMetabolismStandardValue = initBasalMetabolismData(sex, age, weight);
        basalMetabolismStandrad[0] = context.getResources().getString(R.string.not_standard);
        basalMetabolismStandrad[1] = Utils.floatToString(basalMetabolismStandardValue[0]);
        basalMetabolismStandrad[2] = context.getResources().getString(R.string.reach_standard);
        return basalMetabolismStandrad;
    }

    public int gainBasalMetabolismImg(String baseMetaStr, String sex, String ageStr, String weightStr) {
        float baseMeta = Float.parseFloat(baseMetaStr);
        float age = Float.parseFloat(ageStr);
        float weight = Float.parseFloat(weightStr);
        float[] bounds = initBasalMetabolismData(sex, age, weight);
        int img;
        // A reading equal to the threshold counts as reaching it and gets imgArray[1].
        if (baseMeta < bounds[0]) {
            img = imgArray[0];
        } else {
            img = imgArray[1];
        }
        return img;
    }

    //按性别和年龄段由体重计算基础代谢标准值
    public float[] initBasalMetabolismData(String sex, float age, float weight) {
        // Linear in weight, with coefficient and offset chosen by sex and an age band (<3, <10,
        // <18, <30, else). The bands use strict less-than, so age 18 falls in the <30 band.
        // Example: sex "1", age 25, weight 70 gives 15.3*70+679 = 1750.0. The result is a
        // one-element array, read at index 0 by the Standard and Img methods and stored whole by
        // RyfitParamUtil.
        float[] basalMetabolismStandardValue = new float[1];
        if (sex.equals("1")) {
            if (age < 3) {
                // Arithmetic runs in double and is cast to float before rounding.
                basalMetabolismStandardValue[0] = (float) (60.9 * weight - 54);
            } else if (age < 10) {
                basalMetabolismStandardValue[0] = (float) (22.7 * weight + 495);
            } else if (age < 18) {
                basalMetabolismStandardValue[0] = (float) (17.5 * weight + 651);
            } else if (age < 30) {
                basalMetabolismStandardValue[0] = (float) (15.3 * weight + 679);
            } else {
                basalMetabolismStandardValue[0] = (float) (11.6 * weight + 879);
            }
        } else {
            if (age < 3) {
                basalMetabolismStandardValue[0] = (float) (61.0 * weight - 51);
            } else if (age < 10) {
                basalMetabolismStandardValue[0] = (float) (22.5 * weight + 499);
            } else if (age < 18) {
                basalMetabolismStandardValue[0] = (float) (12.2 * weight + 746);
            } else if (age < 30) {
                basalMetabolismStandardValue[0] = (float) (14.7 * weight + 496);
            } else {
                basalMetabolismStandardValue[0] = (float) (8.7 * weight + 820);
            }
        }
        return Utils.roundToOneDecimal(basalMetabolismStandardValue);
    }

    /**
     * Seven entries for three boundaries, alternating label and value: thin, 18.5, standard, 24,
     * overweight, 28, obesity.
     */
    public String[] initBmiStandrad(Context context) {
        String[] bmiStandrad = new String[7];
        float[] bmiStandradValue = initBmiData();
        bmiStandrad[0] = context.getResources().getString(R.string.thin);
        bmiStandrad[1] = Utils.floatToString(bmiStandradValue[0]);
        bmiStandrad[2] = context.getResources().getString(R.string.standard);
        bmiStandrad[3] = Utils.floatToString(bmiStandradValue[1]);
        bmiStandrad[4] = context.getResources().getString(R.string.over_weight);
        bmiStandrad[5] = Utils.floatToString(bmiStandradValue[2]);
        bmiStandrad[6] = context.getResources().getString(R.string.obesity);
        return bmiStandrad;
    }

    /*
    //0偏低1正常2偏高3 超标
    < 18.5 过低
    18.5 -- 24.0 正常
    24-- 28 超重
    >28 肥胖
     */

    public int gainBmiImg(String bmiStr) {
        // The only sets of four bands use all four icons: 24.0 is not below 24 and gets
        // imgArray[2], and 28 or more gets imgArray[3].
        float bmi = Float.parseFloat(bmiStr);
        float[] bounds = initBmiData();
        int img;
        if (bmi < bounds[0]) {
            img = imgArray[0];
        } else if (bmi < bounds[1]) {
            img = imgArray[1];
        } else if (bmi < bounds[2]) {
            img = imgArray[2];
        } else {
            img = imgArray[3];
        }
        return img;
    }

    /**
     * The same cutoffs appear as multipliers in initWeightData, as literals in getWeightDesc and
     * as the BMI entry in RyfitParamUtil. Changing one set alone makes icons, labels and
     * descriptions disagree.
     */
    private float[] initBmiData() {
        return new float[]{18.5f, 24f, 28f};
    }

    /**
     * Height is taken in centimetres and turned into metres before squaring: 70 kg at 175 cm gives
     * 70 / (1.75*1.75) ≈ 22.86. A height of 0 gives Infinity, or NaN when weight is also 0, under
     * float division rather than an exception.
     */
    public float getBMi(String weightStr, String heightStr) {
        float weight = Float.parseFloat(weightStr);
        float height1 = Float.parseFloat(heightStr);
         /*
        bmi指数=体重/身高*身高
         */
        float bmi = weight / (height1 / 100 * (height1 / 100));
        return bmi;
    }

    /**
     * Score out of 100, weighted 20% visceral fat, 30% BMI and 50% body age. Example: inFat 8
     * gives (100-32)*0.2 = 13.6, BMI 22 gives (100-2*3)*0.3 = 28.2, and equal ages give 42.5, for
     * a total of 84.3.
     */
    public String initRyFitData(String inFatStr, String bmiStr, String bodyAgeStr, String ageStr) {
        float inFat = Float.parseFloat(inFatStr);
        float bmi = Float.parseFloat(bmiStr);
        float bodyAge = Float.parseFloat(bodyAgeStr);
        float age = Float.parseFloat(ageStr);
        // No floor: a visceral-fat value above 25 makes this term negative.
        float infatIndex = (100 - 4 * inFat) * (float) 0.2;
        float bmiIndex = 0;
        float bodyAgeIndex = 0;
        float inFatValue = 0;
        // Inside 18 to 24 the penalty is 3 points per unit away from 20. Outside it the curve
        // starts at 94 below 18 or 88 above 24 and drops 5 per unit, e.g. BMI 26 gives (88-10)*0.3
        // = 23.4.
        if (bmi >= 18 && bmi <= 24) {
            bmiIndex = (100 - Math.abs(bmi - 20) * 3) * (float) 0.3;
        } else if (bmi < 18) {
            bmiIndex = (94 - (18 - bmi) * 5) * (float) 0.3;
        } else {
            bmiIndex = (88 - (bmi - 24) * 5) * (float) 0.3;
        }

        // Exact float equality picks 42.5, which is 85*0.5, the same value the other branches give
        // at zero difference.
        if (bodyAge == age) {
            bodyAgeIndex = (float) 42.5;
        } else if (bodyAge > age) {
            //身体年龄大于实际年龄
            inFatValue = 85 - 2 * (bodyAge - age);
            // An older body age costs 2 points per year with no lower bound: 5 years older gives
            // (85-10)*0.5 = 37.5.
            bodyAgeIndex = inFatValue * (float) 0.5;
        } else {
            //身体年龄小于实际年龄，最高100
            inFatValue = 85 + 2 * (age - bodyAge);
            // A younger body age adds 2 points per year, capped at 100 once the gap reaches 7.5
            // years, so this term never exceeds 50.
            if (inFatValue > 100) {
                inFatValue = 100;
            }
            bodyAgeIndex = inFatValue * (float) 0.5;
        }
        float ryfit = infatIndex + bmiIndex + bodyAgeIndex;

        // Concatenating with "" turns the rounded float into its string form.
        return "" + Utils.roundToOneDecimal(ryfit);
    }

    //49.5- 52.9 女、<=30;
    //48.1 -- 51.5 女,>30
    public String[] initWaterStandard(Context context, String sex, String ageStr) {
        String[] waterStandrad = new String[5];
        float age = Float.parseFloat(ageStr);
        float[] waterStandradValue = initWaterData(sex, age);
        waterStandrad[0] = context.getResources().getString(R.string.low);
        waterStandrad[1] = Utils.floatToString(waterStandradValue[0]);
        waterStandrad[2] = context.getResources().getString(R.string.standard);
        waterStandrad[3] = Utils.floatToString(waterStandradValue[1]);
        waterStandrad[4] = context.getResources().getString(R.string.high);
        return waterStandrad;
    }

    public int gainWaterImg(String waterStr, String sex, String ageStr) {
        float water = Float.parseFloat(waterStr);
        float age = Float.parseFloat(ageStr);
        // Bounds depend on both sex and age, so the same sex and age strings must reach
        // initWaterStandard for the row to match the icon.
        float[] bounds = initWaterData(sex, age);
        int img;
        if (water < bounds[0]) {
            img = imgArray[0];
        } else if (water < bounds[1]) {
            img = imgArray[1];
        } else {
            img = imgArray[2];
        }
        return img;
    }

    /**
     * Age exactly 30 uses the younger set: sex "1", age 30 gives 53.6 and 57.0.
     */
    public float[] initWaterData(String sex, float age) {
        float[] waterStandradValue = new float[2];
        if (sex.equals("1")) {
            if (age <= 30) {
                waterStandradValue[0] = 53.6f;
                waterStandradValue[1] = 57.0f;
            } else {
                waterStandradValue[0] = 53.3f;
                waterStandradValue[1] = 55.6f;
            }
        } else {
            if (age <= 30) {
                waterStandradValue[0] = 49.5f;
                waterStandradValue[1] = 52.9f;
            } else {
                waterStandradValue[0] = 48.1f;
                waterStandradValue[1] = 51.5f;
            }
        }
        return Utils.roundToOneDecimal(waterStandradValue);
    }

    //男<=30 ：13-20-25
    // 男>30 :16-23-25
    // 女<=30 ：16-24-30
    // 女>30 ：19-27-30
    public String[] initFatStandard(Context context, String sex, String ageStr) {
        String[] fatStandrad = new String[7];
        float age = Float.parseFloat(ageStr);
        float[] fatStandradValue = initFatData(sex, age);
        fatStandrad[0] = context.getResources().getString(R.string.thin);
        fatStandrad[1] = Utils.floatToString(fatStandradValue[0]);
        fatStandrad[2] = context.getResources().getString(R.string.standard);
        fatStandrad[3] = Utils.floatToString(fatStandradValue[1]);
        fatStandrad[4] = context.getResources().getString(R.string.over_weight);
        fatStandrad[5] = Utils.floatToString(fatStandradValue[2]);
        fatStandrad[6] = context.getResources().getString(R.string.obesity);
        return fatStandrad;
    }

    /*
    0偏低、20：标准、25：偏高、>25：肥胖（男<=30）
    0偏低、23：标准、25：偏高、>25：肥胖（男>30）
    0偏低、24 ：标准、30：偏高、>30：肥胖（女<=30）
    0偏低、27：标准、30：偏高、>30：肥胖（女>30）
     */
    public int gainFatImg(String fatStr, String sex, String ageStr) {
        // Example: sex "1", age 25, fat 22 is not below 20 but is below 25, so it gives
        // imgArray[2]; 25 or more gives imgArray[3].
        float fat = Float.parseFloat(fatStr);
        float age = Float.parseFloat(ageStr);
        float[] bounds = initFatData(sex, age);
        int img;
        if (fat < bounds[0]) {
            img = imgArray[0];
        } else if (fat < bounds[1]) {
            img = imgArray[1];
        } else if (fat < bounds[2]) {
            img = imgArray[2];
        } else {
            img = imgArray[3];
        }
        return img;
    }

    /**
     * For sex "1" the top bound is 25 in both age groups while the lower two shift up by 3. The
     * other sex tops out at 30.
     */
    public float[] initFatData(String sex, float age) {
        float[] fatStandradValue = new float[3];
        if (sex.equals("1")) {
            if (age <= 30) {
                fatStandradValue[0] = 13;
                fatStandradValue[1] = 20;
                fatStandradValue[2] = 25;
            } else {
                fatStandradValue[0] = 16;
                fatStandradValue[1] = 23;
                fatStandradValue[2] = 25;
            }
        } else {
            if (age <= 30) {
                fatStandradValue[0] = 16;
                fatStandradValue[1] = 24;
                fatStandradValue[2] = 30;
            } else {
                fatStandradValue[0] = 19;
                fatStandradValue[1] = 27;
                fatStandradValue[2] = 30;
            }
        }
        return Utils.roundToOneDecimal(fatStandradValue);
    }

    //比较标准是bmi标准*身高*身高
    public String[] initWeightStandard(Context context, String heightStr) {
        String[] weightStandrad = new String[7];
        float height = Float.parseFloat(heightStr);
        float[] weightStandradValue = initWeightData(height);
        weightStandrad[0] = context.getResources().getString(R.string.thin);
        weightStandrad[1] = Utils.floatToString(weightStandradValue[0]);
        weightStandrad[2] = context.getResources().getString(R.string.standard);
        weightStandrad[3] = Utils.floatToString(weightStandradValue[1]);
        weightStandrad[4] = context.getResources().getString(R.string.over_weight);
        weightStandrad[5] = Utils.floatToString(weightStandradValue[2]);
        weightStandrad[6] = context.getResources().getString(R.string.obesity);
        return weightStandrad;
    }

    /**
     * Bands are kilograms derived from height, so weight must be in kg and height in cm, as in
     * getBMi.
     */
    public int gainWeightImg(String weightStr, String heightStr) {
        float weight = Float.parseFloat(weightStr);
        float height = Float.parseFloat(heightStr);
        float[] bounds = initWeightData(height);
        int img;
        if (weight < bounds[0]) {
            img = imgArray[0];
        } else if (weight < bounds[1]) {
            img = imgArray[1];
        } else if (weight < bounds[2]) {
            img = imgArray[2];
        } else {
            img = imgArray[3];
        }
        return img;
    }

    public float[] initWeightData(float h) {
        float[] weightStandradValue = new float[3];
        float height = h / 100;
        // The weight thresholds are the BMI cutoffs 18.5, 24 and 28 times height in metres
        // squared, so they must follow initBmiData. Example: 170 cm gives 1.7 * 1.7 = 2.89 and
        // thresholds 53.465, 69.36 and 80.92 before Utils.roundToOneDecimal.
        weightStandradValue[0] = (float) 18.5 * height * height;
        weightStandradValue[1] = 24 * height * height;
        weightStandradValue[2] = 28 * height * height;
        return Utils.roundToOneDecimal(weightStandradValue);
    }

    // 男<160,38.5-46.5
    //男>170,49.4-59.4
    //女<150,29.1-34.7
    //女>160,36.5-42.5
    public String[] initMuscleStandrad(Context context, String sex, String heightStr) {
        String[] muscleStandrad = new String[5];
        float height = Float.parseFloat(heightStr);
        float[] muscleStandradValue = initMuscaleData(sex, height);
        muscleStandrad[0] = context.getResources().getString(R.string.low);
        muscleStandrad[1] = Utils.floatToString(muscleStandradValue[0]);
        muscleStandrad[2] = context.getResources().getString(R.string.standard);
        muscleStandrad[3] = Utils.floatToString(muscleStandradValue[1]);
        muscleStandrad[4] = context.getResources().getString(R.string.high);
        return muscleStandrad;
    }

    public int gainMuscleImg(String muscleStr, String sex, String heightStr) {
        float muscle = Float.parseFloat(muscleStr);
        float height = Float.parseFloat(heightStr);
        float[] bounds = initMuscaleData(sex, height);
        int img;
        if (muscle < bounds[0]) {
            img = imgArray[0];
        } else if (muscle < bounds[1]) {
            img = imgArray[1];
        } else {
            img = imgArray[2];
        }
        return img;
    }

    /**
     * Three height bands per sex with strict tests, so the boundary heights land in the middle
     * band: 160 and 170 for sex "1", and 150 and 160 otherwise, all reach the else case.
     */
    public float[] initMuscaleData(String sex, float height) {
        float[] muscleStandradValue = new float[2];
        if (sex.equals("1")) {
            if (height < 160) {
                muscleStandradValue[0] = 38.5f;
                muscleStandradValue[1] = 46.5f;
            } else if (height > 170) {
                muscleStandradValue[0] = 49.4f;
                muscleStandradValue[1] = 59.4f;
            } else {
                muscleStandradValue[0] = 44.0f;
                muscleStandradValue[1] = 52.4f;
            }
        } else {
            if (height < 150) {
                muscleStandradValue[0] = 29.1f;
                muscleStandradValue[1] = 34.7f;
            } else if (height > 160) {
                muscleStandradValue[0] = 36.5f;
                muscleStandradValue[1] = 42.5f;
            } else {
                muscleStandradValue[0] = 32.9f;
                muscleStandradValue[1] = 37.5f;
            }
        }
        return Utils.roundToOneDecimal(muscleStandradValue);
    }

    /**
     * Recomputes BMI from the strings and compares it with literals equal to initBmiData's
     * cutoffs. NaN or Infinity from a zero height fails the first three tests and falls through to
     * the last description.
     */
    public String getWeightDesc(Context context, String weightStr, String heightStr) {
        String desc;
        float bmi = getBMi(weightStr, heightStr);
        if (bmi < 18.5) {
            desc = context.getResources().getString(R.string.weight_light);
        } else if (18.5 <= bmi && bmi < 24) {
            desc = context.getResources().getString(R.string.weight_standard);
        } else if (24 <= bmi && bmi < 28) {
            desc = context.getResources().getString(R.string.weight_overproof);
        } else {
            desc = context.getResources().getString(R.string.weight_serious);
        }
        return desc;
    }
}
