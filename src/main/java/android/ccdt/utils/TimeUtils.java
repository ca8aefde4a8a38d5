/*
 * Decodes a Modified Julian Date day count and a time of day packed as three BCD bytes into
 * calendar fields, Calendar objects or epoch milliseconds. Mjd converts between an MJD and
 * year/month/day in both directions, HmsBcd unpacks the time, and the two static methods combine
 * them in a Calendar. Both methods are synchronized because they share one lazily created UTC
 * Calendar. For a null zone, getCalendarFromMjdHmsbcd returns that shared Calendar itself, so the
 * next call of either method overwrites it.
 */
package android.ccdt.utils;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public final class TimeUtils
{
    private static DvbLog sLog = new DvbLog(TimeUtils.class);

    // Created lazily, guarded against a null instance before use.
    private static Calendar mUtcCalendar = null;

    /**
     * Example: MJD 45218 with 0x123456 gives the milliseconds of 1982-09-06 12:34:56 UTC.
     */
    public static synchronized long getEventBeginTime(int startMjd, int startHmsBcd)
    {
        if (mUtcCalendar == null)
        {
            mUtcCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        }

        Mjd mjd = new Mjd(startMjd);
        HmsBcd hmsBcd = new HmsBcd(startHmsBcd);

        // Calendar months start at 0, hence month - 1; milliseconds are zeroed next because this
        // set call leaves the calendar's previous millisecond value in place.
        mUtcCalendar.set(mjd.year, mjd.month - 1, mjd.day, hmsBcd.hour, hmsBcd.minute, hmsBcd.second);
        mUtcCalendar.set(Calendar.MILLISECOND, 0);

        return mUtcCalendar.getTimeInMillis();
    }

    public static synchronized Calendar getCalendarFromMjdHmsbcd(int mjd, int hmsbcd, TimeZone timezone)
    {
        Mjd _mjd = new Mjd(mjd);
        HmsBcd _hmsBcd = new HmsBcd(hmsbcd);

        // A null time zone means the shared UTC calendar is used.
        Calendar cal;
        if (timezone == null)
        {
            if (mUtcCalendar == null)
            {
                mUtcCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

            }
            cal = mUtcCalendar;
        }
        else
        {
            cal = Calendar.getInstance(timezone);
        }
        cal.set(Calendar.YEAR, _mjd.year);
        cal.set(Calendar.MONTH, _mjd.month - 1);
        cal.set(Calendar.DAY_OF_MONTH, _mjd.day);

        cal.set(Calendar.HOUR_OF_DAY, _hmsBcd.hour);
        cal.set(Calendar.MINUTE, _hmsBcd.minute);
        cal.set(Calendar.SECOND, _hmsBcd.second);
        cal.set(Calendar.MILLISECOND, 0);

        return cal;
    }

    public static final int MjdMinimumValue = 40000;

    public static final class HmsBcd
    {
        public final int hmsBcd;

        public final int hour;

        public final int minute;

        public final int second;

        /**
         * Uses the low 24 bits as hour, minute and second bytes of two BCD digits each, so
         * 0x123456 gives 12, 34 and 56. Digits are not range-checked, so a byte of 0x1A yields 20.
         */
        public HmsBcd(int hms)
        {
            this.hmsBcd = hms;

            int h = (hms >>> 16) & 0xFF;
            int m = (hms >>> 8) & 0xFF;
            int s = (hms >>> 0) & 0xFF;

            hour = ((h >>> 4) & 0x0F) * 10 + (h & 0x0F);
            minute = ((m >>> 4) & 0x0F) * 10 + (m & 0x0F);
            second = ((s >>> 4) & 0x0F) * 10 + (s & 0x0F);
        }

        public static int[] getHMSFromBcd(int hms)
        {
            int[] h_m_s = new int[3];
            int hmsBcd = hms;

            int h = (hmsBcd >>> 16) & 0xFF;
            int m = (hmsBcd >>> 8) & 0xFF;
            int s = (hmsBcd >>> 0) & 0xFF;

            h_m_s[0] = ((h >>> 4) & 0x0F) * 10 + (h & 0x0F);
            h_m_s[1] = ((m >>> 4) & 0x0F) * 10 + (m & 0x0F);
            h_m_s[2] = ((s >>> 4) & 0x0F) * 10 + (s & 0x0F);
            return h_m_s;
        }

        /**
         * Folds the decoded fields into seconds since midnight: 0x123456 gives 12*3600 + 34*60 +
         * 56 = 45296.
         */
        public static long getTotalSecondFromBcd(int hms)
        {
            int hmsBcd = hms;

            int h = (hmsBcd >>> 16) & 0xFF;
            int m = (hmsBcd >>> 8) & 0xFF;
            int s = (hmsBcd >>> 0) & 0xFF;

            long h_s = ((h >>> 4) & 0x0F) * 10 + (h & 0x0F);
            long m_s = ((m >>> 4) & 0x0F) * 10 + (m & 0x0F);
            long s_s = ((s >>> 4) & 0x0F) * 10 + (s & 0x0F);
            return (h_s * 3600 + m_s * 60 + s_s);
        }

    }

    /**
     * <p>An class that represent a calendar date.</p>
     * <p>It converts between calendar dates and MJD values.
     */
    public static final class Mjd
    {
        public final int mjd;

        public final int year;

        public final int month;

        public final int day;

        public Mjd(int mjd)
        {
            this.mjd = mjd;
            final int[] ymd = getYMDFromMjd(this.mjd);
            this.year = ymd[0];
            this.month = ymd[1];
            this.day = ymd[2];
        }

        public Mjd(Date date)
        {
            // Date counts years from 1900 and months from 0, read in the default time zone, hence
            // the +1900 and +1.
            this(date.getYear() + 1900, date.getMonth() + 1, date.getDate());
        }

        public Mjd(int year, int month, int day)
        {
            this.year = year;
            this.month = month;
            this.day = day;
            this.mjd = getMjdFromYMD(this.year, this.month, this.day);
        }

        public static int getMjdFromDate(Date date)
        {
            return getMjdFromYMD(date.getYear() + 1900, date.getMonth() + 1, date.getDate());
        }

        /**
         * January and February count as months 13 and 14 of the prior year (l = 1). For 1982-09-06
         * the terms are 14956 + 6 + 29950 + 306 = 45218, with each division truncating.
         */
        public static int getMjdFromYMD(int year, int month, int day)
        {
            int l = ((month == 1 || month == 2) ? 1 : 0);

            return 14956 + day + ((year - 1900 - l) * 36525) / 100 + ((month + 1 + l * 12) * 306001) / 10000;
        }

        public static int[] getYMDFromMjd(int mjd)
        {
            int year, month, day;

            // Values below 15079 are lifted by 65536, so a wrapped 16-bit day count continues past
            // the wrap.
            if (mjd < 15079)
            {
                mjd += 65536;
            }

            // For 45218: y = 3013980/36525 = 82 and m = 3119000/306001 = 10, so l = 0 and the
            // result is 1982, 9, 6.
            long y = (100 * mjd - 1507820) / 36525;
            long m = (10000 * mjd - 149561000 - (36525 * y / 100) * 10000) / 306001;

            long l = 0;

            // An m of 14 or 15 is January or February, which moves into the next year as month 1
            // or 2.
            if ((m == 14) || (m == 15))
            {
                l = 1;
            }

            year = (int) (y + l) + 1900;
            month = (int) (m - 1 - l * 12);
            day = (int) (mjd - 14956 - (36525 * y) / 100 - (306001 * m) / 10000);

            return new int[] {year, month, day};
        }
    }
}
