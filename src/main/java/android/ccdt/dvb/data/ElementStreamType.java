/*
 * Int stream_type values as carried in an MPEG-2 transport stream program map table, grouped as
 * audio then video rather than in numeric order. Values from 0x80 up lie in the user-private
 * range, so their meaning comes from the broadcaster rather than the standard.
 */
package android.ccdt.dvb.data;

public final class ElementStreamType {	
    public static final int ElementStreamType_Audio_Mpeg1       = 0x03;
    public static final int ElementStreamType_Audio_Mpeg2       = 0x04;
    /**
     * 0x06 marks PES private data, so the value alone does not settle what the stream holds.
     */
    public static final int ElementStreamType_Audio_AC3_06      = 0x06; // also dts + subtitle
    public static final int ElementStreamType_Audio_AAC__0F     = 0x0F;
    public static final int ElementStreamType_Audio_AAC__11     = 0x11;      
    public static final int ElementStreamType_Video_Mpeg1       = 0x01;
    public static final int ElementStreamType_Video_Mpeg2       = 0x02;
    public static final int ElementStreamType_Video_AVS         = 0x42;
    public static final int ElementStreamType_Video_Mpeg4       = 0x10;
    public static final int ElementStreamType_Video_H264        = 0x1B;
    public static final int ElementStreamType_Video_VC1         = 0xEA;
    
    //set of PRIVATE_DATA
    public static final int ElementStreamType_Audio_PCM         = 0x80; //128
    /**
     * AC3 is spread over 0x06, 0x81, 0x83, 0x84, 0x87, 0x8B and 0xBD, so an AC3 test has to match
     * every one of these.
     */
    public static final int ElementStreamType_Audio_AC3__81     = 0x81; //129
    public static final int ElementStreamType_Audio_AC3__83     = 0x83; //131
    public static final int ElementStreamType_Audio_AC3__84     = 0x84; //132
    public static final int ElementStreamType_Audio_AC3__87     = 0x87; //135
    public static final int ElementStreamType_Audio_AC3_8B      = 0x8B; //139
    public static final int ElementStreamType_Audio_DTS__82     = 0x82; //130
    public static final int ElementStreamType_Audio_DTS__85     = 0x85; //133
    public static final int ElementStreamType_Audio_AC3__BD     = 0xBD; //189
    	
    private ElementStreamType(){}
}
