/*
 * Holds a list of programme entries, each with channel id, name, start and end times and programme
 * id as strings. Entries compare and hash by their times alone, so hash-based collections treat
 * entries with the same times as one.
 */
package android.ccdt.vod.citvVod.data;

import android.text.TextUtils;

import java.util.List;

public final class StProgramInfo 
{
    public List<ProgramInfo> programInfos;

    public static final class ProgramInfo 
    {
        public String channelId = null;
        public String programName = null;
        public String startTime = null; 
        public String endTime = null;
        public String programId = null; 
        
        /**
         * Two entries are equal when both start and end times match, with two nulls counting as a
         * match. Channel, name and id are ignored, so entries at the same times on different
         * channels are equal.
         */
        @Override
        public boolean equals(Object o)
        {
            boolean res = (o == this);
            if (!res && o instanceof ProgramInfo)
            {
                ProgramInfo other = (ProgramInfo)o;
                if (TextUtils.equals(other.startTime, startTime)
                        && TextUtils.equals(other.endTime, endTime))
                {
                    res = true;
                }
            }
            return res;
        }
        
        /**
         * Starts at -1 and adds the hashes of whichever times are set. A result of -1 is
         * mapped to 0.
         */
        @Override
        public int hashCode()
        {
            int hashcode = -1;
            if (startTime != null)
            {
                hashcode += startTime.hashCode();
            }
            if (endTime != null)
            {
                hashcode += endTime.hashCode();
            }
            if (hashcode == -1)
            {
                hashcode = 0;
            }
            return hashcode;
        }
        
        @Override
        public String toString() 
        {
            return "[channelId=" + channelId + ", programName=" + programName
                    + ", startTime=" + startTime + ", endTime=" + endTime + ", programId="
                    + programId + "]";
        }
    }
}
