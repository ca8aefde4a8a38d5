/*
 * Int service type codes following DVB service descriptor numbering, with 0x00 as unknown and 0xFF
 * as invalid.
 */
package android.ccdt.dvb.data;

public final class ServiceType {
	public static final int ServiceType_Unknown 						= 0x00;
	public static final int ServiceType_Tv              				= 0x01;
	public static final int ServiceType_AudioBroadcast  				= 0x02;
	public static final int ServiceType_Teletext        				= 0x03;
	public static final int ServiceType_NvodReference						= 0x04;
	public static final int ServiceType_NvodTimeshift						= 0x05;
	public static final int ServiceType_Mosaic          				= 0x06;
	public static final int ServiceType_PALSingnal      				= 0x07;
	public static final int ServiceType_SECAMSingnal    				= 0x08;
	public static final int ServiceType_DD2Mac          				= 0x09;
	public static final int ServiceType_ModBroadcast    				= 0x0A;
	public static final int ServiceType_NTSCSingnal     				= 0x0B;
	public static final int ServiceType_DataBroadcast	   				= 0x0C;
	public static final int ServiceType_ReserveForCmnApi				= 0x0D;
	public static final int ServiceType_RCSMapping						= 0x0E;
	public static final int ServiceType_RCSFls									= 0x0F;
	public static final int ServiceType_DvbMHP										= 0x10;
	/**
	 * Lies outside the 0x01 to 0x10 block that the other constants fill.
	 */
	public static final int ServiceType_DvbMHP_0x82						= 0x82;
	public static final int ServiceType_Invalid                   = 0xFF;
	
	/**
	 * Accepts every value from 0x01 to 0xFE, not only the named constants, so 0x20 passes; 0x00,
	 * 0xFF, negatives and values above 0xFF fail.
	 */
	public static boolean isServiceTypeValid(int type){
		return (type > ServiceType_Unknown && type < ServiceType_Invalid);
	}
	
	private ServiceType (){}
}
