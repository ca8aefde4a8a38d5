/*
 * Converts between packed integers and text, with hour and minute held in the high and low bytes
 * of an int, and date fields held in bit ranges of an int or a long.
 */
package android.ccdt.cas.taixin.data;

public final class Utils {
    /**
     * time like 0x0723
     *
     * @return 07:23
     */
    public static String convertIntToTime(int time) {
        // The hour is shifted out and the minute masked off, and both are printed in decimal. For
        // example, 0x0717 gives 7 and 23, so "07:23".
        int hour = time >> 8;
        int minute = time & 0x00FF;
        return String.format("%02d", hour) + ":" + String.format("%02d", minute);
    }

    /**
     * ${time} like 07:23 return 0x0723
     */
    public static int convertTimeToInt(int hour, int minute) {
        // Each field becomes two hex digits, so hour 7 and minute 23 give "0717", which parses to
        // 0x0717. This undoes convertIntToTime for fields up to 255.
        String s = String.format("%02X", hour) + String.format("%02X", minute);
        return Integer.parseInt(s, 16);
    }

    /**
     * time like 0x13DA
     */
    public static String convertIntToyyyyMMdd(int time) {
        int year = time >> 12;
        int month = (time & 0x0F00) >> 8;
        int day = time & 0x00FF;
        return Integer.valueOf(year + 2010) + "-" + Integer.valueOf(month) + "-" + Integer.valueOf(day);
    }

    /**
     * 时间转换
     */
    public static String convertIntToyyyyMMdd(long time) {
        int year = (int) (time >> 16);
        int month = (int) ((time & 0x0000FF00) >> 8);
        int day = (int) (time & 0x000000FF);
        return year + "-" + month + "-" + day;
    }
}
