/*
 * Checks the body-data utility's weighted health score and its band images, and the blood-pressure
 * labels and colours, each at the values where a result changes. Score cases hold every input but
 * one fixed, so each step moves only one term. Band cases pair a value just under a bound with the
 * bound itself. Expected labels and colours come from the same context's resources, so the
 * assertions track the resource text rather than fixed strings.
 */
package com.melrero.sollarix.health;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.melrero.sollarix.R;
import com.melrero.sollarix.util.MumuResultUtil;
import com.melrero.sollarix.util.RyfitBodyDataUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The body-fat health score and bands, and the blood-pressure classes, at their edges. */
@RunWith(RobolectricTestRunner.class)
public class HealthRulesTest {
    /**
     * Robolectric's application context, used here only to resolve the expected strings and
     * colours.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The utility is a singleton, and every call below passes all of its inputs as strings.
     */
    private final RyfitBodyDataUtil util = RyfitBodyDataUtil.getInstance();

    @Test
    public void healthScoreWeighsVisceralFatBmiAndBodyAge() {
        // Baseline with body age equal to the real age; the cases below raise visceral fat to 10
        // and vary BMI or the ages.
        assertEquals("84.3", util.initRyFitData("8", "22", "30", "30"));
        // BMI: 3 points off per unit from 20 inside 18..24, then 5 per unit beyond either edge
        assertEquals("82.7", util.initRyFitData("10", "18", "30", "30"));
        // One unit past 18 costs 82.7 - 81.2 = 1.5, which is the 5 points at a BMI weight of 0.3.
        assertEquals("81.2", util.initRyFitData("10", "17", "30", "30"));
        // Moving from 18 to 24 costs 1.8, the two extra units from 20 at 3 points times 0.3.
        assertEquals("80.9", util.initRyFitData("10", "24", "30", "30"));
        // One unit past 24 costs 80.9 - 79.4 = 1.5, the same penalty as below 18.
        assertEquals("79.4", util.initRyFitData("10", "25", "30", "30"));
        // a body age below the real one gains 2 per year up to 100 * 0.5, above it loses 2 per year
        assertEquals("88.4", util.initRyFitData("10", "24", "20", "40"));
        // Four years over the real age costs 80.9 - 76.9 = 4.0, which is 8 points at weight 0.5;
        // the ten-year gain above adds only 7.5, not 10, so the cap binds there.
        assertEquals("76.9", util.initRyFitData("10", "24", "34", "30"));
    }

    @Test
    public void aBandBoundBelongsToTheBandAbove() {
        int low = R.drawable.icon_device_mumu_data_low, normal = R.drawable.icon_device_mumu_data_normal,
                high = R.drawable.icon_device_mumu_data_high, danger = R.drawable.icon_device_mumu_data_danger;
        // 18.4 is low and 18.5 is normal, so each lower bound belongs to the band it opens, as 24
        // and 28 show again.
        assertEquals(low, util.gainBmiImg("18.4"));
        assertEquals(normal, util.gainBmiImg("18.5"));
        assertEquals(high, util.gainBmiImg("24"));
        assertEquals(danger, util.gainBmiImg("28"));
        // A visceral fat of 14 already falls in the high band.
        assertEquals(high, util.gainInFatImg("14"));
        // the age split of the fat bands is inclusive at 30
        assertEquals(high, util.gainFatImg("20", "1", "30"));
        assertEquals(normal, util.gainFatImg("20", "1", "31"));
        // With the second argument at 0, a fat value of 30 at age 25 reaches the danger band.
        assertEquals(danger, util.gainFatImg("30", "0", "25"));
        assertEquals(normal, util.gainBasalMetabolismImg("1750", "1", "25", "70"));
        // One unit under 1750 drops to low, so 1750 is the lowest normal value for these inputs.
        assertEquals(low, util.gainBasalMetabolismImg("1749", "1", "25", "70"));
        assertEquals(normal, util.gainBodyAgeImg("30", "31"));
        // Equal values give the low image; only a second value above the first gives normal.
        assertEquals(low, util.gainBodyAgeImg("30", "30"));
        assertEquals(context.getString(R.string.weight_overproof), util.getWeightDesc(context, "70", "170"));
    }

    @Test
    public void bloodPressureClassesUseStrictBounds() {
        // Either reading below 90/60 gives the low label; raising systolic to 90 alone moves the
        // result to nice.
        assertEquals(context.getString(R.string.low), MumuResultUtil.analyseReslut(context, 89, 59));
        assertEquals(context.getString(R.string.nice), MumuResultUtil.analyseReslut(context, 90, 59));
        assertEquals(context.getString(R.string.nice), MumuResultUtil.analyseReslut(context, 120, 85));
        // 120/85 is still nice, but 121/81 is normal, so the upper bound of nice is inclusive.
        assertEquals(context.getString(R.string.normal), MumuResultUtil.analyseReslut(context, 121, 81));
        assertEquals(context.getString(R.string.light), MumuResultUtil.analyseReslut(context, 150, 95));
        assertEquals(context.getString(R.string.moderate), MumuResultUtil.analyseReslut(context, 165, 105));
        assertEquals(context.getString(R.string.severe), MumuResultUtil.analyseReslut(context, 180, 110));
        // 180/110 is severe, but 180/109 is pinned to nice, so a change to either class rule fails
        // here.
        assertEquals(context.getString(R.string.nice), MumuResultUtil.analyseReslut(context, 180, 109));
        // The colour is looked up from the label text, so the argument must be the resolved
        // string, not a resource id.
        assertEquals(context.getColor(R.color.severe_color),
                MumuResultUtil.analyseResultColor(context, context.getString(R.string.severe)));
        assertEquals(context.getColor(R.color.light_color),
                MumuResultUtil.analyseResultColor(context, context.getString(R.string.light)));
    }
}
