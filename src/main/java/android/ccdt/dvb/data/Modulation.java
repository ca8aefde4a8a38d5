/*
 * Int modulation codes laid out so that cable (0x01 to 0x05), satellite (0x06 to 0x09) and
 * terrestrial or DTMB (0x0A, 0x0B) each fill a block. The is* helpers classify a code by range or
 * by equality.
 */
package android.ccdt.dvb.data;

public final class Modulation {
    public static final int Modulation_Undefine          = 0x00;
    // Modulation type for DVB-C
    public static final int Modulation_DVBC_16QAM        = 0x01;
    public static final int Modulation_DVBC_32QAM        = 0x02;
    public static final int Modulation_DVBC_64QAM        = 0x03;
    public static final int Modulation_DVBC_128QAM       = 0x04;
    public static final int Modulation_DVBC_256QAM       = 0x05;

    // Modulation type for DVB-S
    public static final int Modulation_DVBS_Polarity_H    = 0x06;
    public static final int Modulation_DVBS_Polarity_V    = 0x07;
    public static final int Modulation_DVBS_Polarity_R    = 0x08;
    public static final int Modulation_DVBS_Polarity_L    = 0x09;

    // Modulation type for DVB-T
    public static final int Modulation_DVBT_COFDM        = 0x0A;

    // Modulation type for DTMB
    public static final int Modulation_DTMB_TDSOFDM      = 0x0B;

    /**
     * One past the highest code.
     */
    public static final int Max_Value = 0x0C;
    
    /**
     * A range test, so a cable code placed outside 0x01 to 0x05 would not be recognised.
     */
    public static boolean isCable(int modulation){
    	return (modulation >= Modulation.Modulation_DVBC_16QAM
    			&& modulation <= Modulation.Modulation_DVBC_256QAM);
    }
    
    /**
     * DTMB counts as terrestrial here; both codes are tested by equality, not by range.
     */
    public static boolean isTerrestrial(int modulation){
    	return (modulation == Modulation.Modulation_DVBT_COFDM
    			|| modulation == Modulation.Modulation_DTMB_TDSOFDM);
    }
    
    /**
     * The satellite block holds polarities rather than schemes. Modulation_Undefine (0x00) and
     * Max_Value fall in none of the three groups.
     */
    public static boolean isSatellite(int modulation){
    	return (modulation >= Modulation.Modulation_DVBS_Polarity_H
    			&& modulation <= Modulation.Modulation_DVBS_Polarity_L);
    }
    
    private Modulation(){}
    
}
