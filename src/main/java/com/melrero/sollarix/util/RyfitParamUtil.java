/*
 * Keeps one RyfitParam per body metric in a map and fills it for display. The constructor creates
 * each entry with a caption, a lookup key, an icon, a band count and band labels. setData then
 * uses RyfitBodyDataUtil to add the user's thresholds and tip texts, and setResult copies the
 * measured values by key. getParam maps a list position to a metric through PARAM_ARRAY, so that
 * array's order decides which metric each index returns.
 */
package com.melrero.sollarix.util;

import android.content.Context;

import com.melrero.sollarix.R;
import com.melrero.sollarix.bean.RyfitParam;
import com.melrero.sollarix.bean.User;

import java.util.HashMap;
import java.util.Map;

public class RyfitParamUtil {
    /**
     * Index order for getParam: 0 is WEIGHT and 9 is BASE_META; an index outside 0 to 9 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final Params[] PARAM_ARRAY = {Params.WEIGHT, Params.FAT,
            Params.BMI, Params.MUSCLE, Params.WATER, Params.SKIN_FAT,
            Params.IN_FAT, Params.RYFIT_BONE, Params.BODY_AGE,
            Params.BASE_META
    };

    public enum Params {
        WEIGHT, FAT, BMI, MUSCLE, WATER, SKIN_FAT, IN_FAT, RYFIT_BONE, BODY_AGE, BASE_META
    }

    /**
     * The constructor puts an entry for every Params value, so map.get on an enum key returns an
     * object in setData and setResult.
     */
    private Map<Params, RyfitParam> map = new HashMap<>();

    private Map<Params, RyfitParam> getParams(){
        return map;
    }

    /**
     * Band counts match the label arrays except BODY_AGE, which has count 2 and no labels. BMI and
     * IN_FAT get fixed thresholds here, equal to RyfitBodyDataUtil's initBmiData and initInFatData
     * values. The other metrics get values only in setData.
     */
    public RyfitParamUtil() {
        map.put(Params.WEIGHT, new RyfitParam("体重(kg)", "weight",
                R.drawable.main_prompt_tizhong, 4, new String[]{"偏瘦", "标准", "超重", "肥胖"}));
        map.put(Params.FAT, new RyfitParam("体脂率(%)", "fat",
                R.drawable.main_prompt_tizhilu, 4, new String[]{"偏瘦", "标准", "超重", "肥胖"}));
        map.put(Params.BMI, new RyfitParam("BMI指数", "bmi",
                R.drawable.main_prompt_bmi, 4, new String[]{"偏瘦", "标准", "超重", "肥胖"},
                new float[]{18.5f, 24f, 28f}));
        map.put(Params.MUSCLE, new RyfitParam("肌肉比例(%)", "muscle",
                R.drawable.main_prompt_jirou, 3, new String[]{"偏低", "标准", "偏高"}));
        map.put(Params.WATER, new RyfitParam("水分含量(%)", "water",
                R.drawable.main_prompt_shui, 3, new String[]{"偏低", "标准", "偏高"}));
        map.put(Params.SKIN_FAT, new RyfitParam("皮下脂肪率(%)", "skinfat",
                R.drawable.main_prompt_pxzf, 3, new String[]{"偏低", "标准", "偏高"}));
        map.put(Params.IN_FAT, new RyfitParam("内脏脂肪率", "infat",
                R.drawable.main_prompt_nzzf, 3, new String[]{"偏低", "标准", "偏高"},
                new float[]{10f, 14f}));
        map.put(Params.RYFIT_BONE, new RyfitParam("骨量(%)", "bone",
                R.drawable.main_prompt_guliang, 3, new String[]{"偏低", "标准", "偏高"}));
        map.put(Params.BODY_AGE, new RyfitParam("身体年龄", "bodyAge",
                R.drawable.main_prompt_stnl, 2, null));
        map.put(Params.BASE_META, new RyfitParam("基础代谢率", "baseMeta",
                R.drawable.main_prompt_jcdxl, 2, new String[]{"未达标", "达标"}));
    }

    /**
     * Height, age and weight are parsed with Float.parseFloat, so they must be numeric strings.
     * Gender goes through unchanged, and "1" selects the first set in each RyfitBodyDataUtil
     * table. setResult runs last, so the results come from map1.
     */
    public void setData(Context context, User user, Map<String, String> map1) {
        RyfitBodyDataUtil util = RyfitBodyDataUtil.getInstance();
        RyfitParam p = map.get(Params.WEIGHT);
        p.setValues(util.initWeightData(Float.parseFloat(user.getHeight())));
        p.setTip(util.getWeightDesc(context, user.getWeight(), user.getHeight()));

        p = map.get(Params.FAT);
        p.setValues(util.initFatData(user.getGender(), Float.parseFloat(user.getAge())));
        p.setTip(context.getResources().getString(R.string.fat_desc));

        p = map.get(Params.BMI);
        p.setTip(context.getResources().getString(R.string.bmi_desc));

        p = map.get(Params.MUSCLE);
        p.setValues(util.initMuscaleData(user.getGender(), Float.parseFloat(user.getHeight())));
        p.setTip(context.getResources().getString(R.string.muscle_desc));

        p = map.get(Params.WATER);
        p.setValues(util.initWaterData(user.getGender(), Float.parseFloat(user.getAge())));
        p.setTip(context.getResources().getString(R.string.water_desc));

        p = map.get(Params.SKIN_FAT);
        p.setValues(util.initSkinFatData(user.getGender()));
        p.setTip(context.getResources().getString(R.string.skinFat_desc));

        p = map.get(Params.IN_FAT);
        p.setTip(context.getResources().getString(R.string.inFat_desc));

        p = map.get(Params.RYFIT_BONE);
        p.setValues(util.initBoneData(user.getGender()));
        p.setTip(context.getResources().getString(R.string.bone_desc));

        p = map.get(Params.BODY_AGE);
        // Body age stores the actual age as its single value, the value that the score and icon
        // compare body age against.
        p.setValues(new float[]{Float.parseFloat(user.getAge())});
        p.setTip(context.getResources().getString(R.string.bodyage_desc));

        p = map.get(Params.BASE_META);
        p.setValues(util.initBasalMetabolismData(user.getGender(), Float.parseFloat(user.getAge()),
                Float.parseFloat(user.getWeight())));
        p.setTip(context.getResources().getString(R.string.base_meta_desc));

        setResult(map1);
    }

    public void setResult(Map<String, String> map1) {
        RyfitParam param;
        // With no result map every entry shows "0". Otherwise each entry reads map1 under its own
        // key, and a key missing from map1 sets the result to null.
        if (map1 == null) {
            for (Params p : map.keySet()) {
                param = map.get(p);
                param.setResult("0");
            }
        } else {
            for (Params p : map.keySet()) {
                param = map.get(p);
                param.setResult(map1.get(param.getKey()));
            }
        }
    }

    public RyfitParam getParam(int index) {
        return getParams().get(PARAM_ARRAY[index]);
    }
}
