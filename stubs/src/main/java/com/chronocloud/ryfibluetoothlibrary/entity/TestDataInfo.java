// Stand-in for the chronocloud scale SDK (com.chronocloud.ryfibluetoothlibrary): one body-fat test result,
// every value as numeric text.
package com.chronocloud.ryfibluetoothlibrary.entity;

public class TestDataInfo {
    private final String weight, bmr, bodyage, bone, bf, infat, muscle, sfat, watrer;

    public TestDataInfo(String weight, String bmr, String bodyage, String bone, String bf, String infat,
                        String muscle, String sfat, String watrer) {
        this.weight = weight;
        this.bmr = bmr;
        this.bodyage = bodyage;
        this.bone = bone;
        this.bf = bf;
        this.infat = infat;
        this.muscle = muscle;
        this.sfat = sfat;
        this.watrer = watrer;
    }

    public String getWeight() { return weight; }
    public String getBmr() { return bmr; }
    public String getBodyage() { return bodyage; }
    public String getBone() { return bone; }
    public String getBf() { return bf; }
    public String getInfat() { return infat; }
    public String getMuscle() { return muscle; }
    public String getSfat() { return sfat; }
    public String getWatrer() { return watrer; }

    @Override
    public String toString() {
        return "TestDataInfo{weight=" + weight + ", bf=" + bf + ", muscle=" + muscle + ", water=" + watrer
                + ", bone=" + bone + ", infat=" + infat + ", sfat=" + sfat + ", bmr=" + bmr + ", bodyage=" + bodyage + "}";
    }
}
