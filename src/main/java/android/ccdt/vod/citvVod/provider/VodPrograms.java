package android.ccdt.vod.citvVod.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * <p>Column names and content URIs of the VOD content provider.</p>
 */
public final class VodPrograms 
{ 
    public static final String AUTHORITY = "android.ccdt.vod.provider.VodContentProvider";
    /**
     * Equals BaseColumns._ID, "_id"; the helper selects the settings row by _id = 1 and list rows
     * by _id >= 1.
     */
    public static final String CommPriKey = BaseColumns._ID;
    
    private final static String BASE_URI = "content://" + AUTHORITY + "/";

    public interface VodInfoCloumns
    {
        /**
         * Interface constants are implicitly public, static and final, so these names read the
         * same from any package.
         */
        final static String ServerAddrIpv4 = "ServerAddr_Ipv4";
        final static String QamName = "QamName";
        final static String VodPlayMode = "VodPlayMode";
        final static String UserId = "UserId";
    }
    
    public interface TSPClomuns
    {
        final static String ServiceId = "serviceID";
        final static String ChannelId = "channelid";
        final static String Name = "name";
        final static String ResuourceName = "resourcename";
        final static String TsId = "tsid";
        final static String Flag = "orderflag";
        final static String BroadCastIp = "broadcast_ip";
        final static String BroadCastPort = "broadcast_port";
        final static String ChannelType = "channel_type";
    }
    
    public interface TVPCloumns
    {
        final static String StartTime = "start_time";
        final static String EndTime = "end_time";
        final static String ServiceName = "programname";
        /**
         * ProgramId maps to "channelid", the same column name as TSPClomuns.ChannelId.
         */
        final static String ProgramId = "channelid";
    }
    
    /**
     * Implements both column interfaces and adds nothing, so all thirteen names from the two reach
     * callers through this one class without a clash.
     */
    public static final class VTSTVPClmuns implements TVPCloumns, TSPClomuns
    {}
    
    public interface ParametersCloumns
    {
        final static String Key = "key";
        final static String Value = "value";
        final static String Code = "code";
        final static String GroupSeq = "groupSeq";
    }
    
    public interface ZoneFreqClomuns
    {
        final static String Frequence = "frequence";
        final static String QamMode = "qam";
        final static String SymbolRate = "symbolrate";
    }
    
    public static final class ProviderUri
    {
        public final static Uri Vod = Uri.parse(BASE_URI + "vodinfo");
        
        public final static Uri TTSP = Uri.parse(BASE_URI + "tsprograms");
        
        public final static Uri TTVP = Uri.parse(BASE_URI + "tvprograms");
        
        public final static Uri PA = Uri.parse(BASE_URI + "parameters");
        
        public final static Uri ZoneFreq = Uri.parse(BASE_URI + "zonefreqs");
        
        public final static Uri VTSTVP = Uri.parse(BASE_URI + "view_tstvps");
    }
}
