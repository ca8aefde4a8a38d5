/*
 * Records a tuner's status: lock state, the frequency, symbol rate and modulation it reports, and
 * signal strength, quality and bit error rate. All seven values cross a Parcel as ints in a fixed
 * order, the lock flag first. equals() and hashCode() treat every unlocked state as the same, and
 * compare the other six values only when the tuner is locked.
 */
package android.ccdt.dvb.data;

import android.os.Parcel;
import android.os.Parcelable;

public final class StTunerState implements Parcelable {
/********************************************************************************
 * Variable Definition
 ********************************************************************************/
    public boolean lockState;
    public int     frequencyKHz;  /*中心频率(KHz)*/
    public int     symbolRateKHz; /*符号率(KHz)*/
    public int     modulation;    /*调制方式*/
    public int     signalStrength;/*信号强度*/
    public int     signalQuality; /*信号质量*/
    public int     bitErrorRate;  /*PRBS BER*/

/********************************************************************************
 * Method Definition
 ********************************************************************************/
    //Constructor
    public StTunerState() {
        lockState = false;
        frequencyKHz = -1;
        symbolRateKHz = -1;
        modulation = -1;
        signalStrength = 0;
        signalQuality = 0;
        // The default state is unlocked, with -1 tuning values, zero signal and this bit error
        // rate.
        bitErrorRate = 10000000;
    }

    public StTunerState(Parcel source) {
        // The lock flag is read as an int where any non-zero value means locked; the order matches
        // writeToParcel().
        lockState = ( source.readInt() != 0 );
        frequencyKHz = source.readInt();
        symbolRateKHz = source.readInt();
        modulation = source.readInt();
        signalStrength = source.readInt();
        signalQuality = source.readInt();
        bitErrorRate = source.readInt();
    }

    //Parcelable impl
    public void writeToParcel(Parcel dest, int fl) {
        dest.writeInt(lockState?1:0);
        dest.writeInt(frequencyKHz);
        dest.writeInt(symbolRateKHz);
        dest.writeInt(modulation);
        dest.writeInt(signalStrength);
        dest.writeInt(signalQuality);
        dest.writeInt(bitErrorRate);
    }

    public final static Parcelable.Creator<StTunerState> CREATOR = new Parcelable.Creator<StTunerState>() {
        public StTunerState createFromParcel(Parcel source) {
            return new StTunerState(source);
        }

        public StTunerState[] newArray(int size) {
            return new StTunerState[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    //Object impl
    public String toString() {
        return String.format("{lockState=%b, freqKHz=%d, symbKHz=%d, modu=%d, signalStrength=%d, signalQuality=%d, bitErrorRate=%d}", 
                lockState, frequencyKHz, symbolRateKHz, modulation, signalStrength, signalQuality, bitErrorRate);
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = true;
        // instanceof is false for null, so comparing with null returns false without any separate
        // check.
        if ( !(obj instanceof StTunerState) ) {
            result = false;
        }else {
            StTunerState thatStateParam = (StTunerState)obj;
            result = (lockState == thatStateParam.lockState);
            // When both states are unlocked the check stops here, so unlocked states are equal
            // whatever their other fields hold.
            if (result && lockState) {
                result &= ( frequencyKHz == thatStateParam.frequencyKHz &&
                        symbolRateKHz == thatStateParam.symbolRateKHz &&
                        modulation == thatStateParam.modulation &&
                        signalStrength == thatStateParam.signalStrength &&
                        signalQuality == thatStateParam.signalQuality &&
                        bitErrorRate == thatStateParam.bitErrorRate );
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Every unlocked state hashes to 0, which keeps the hash consistent with equals(), where
        // all unlocked states are equal.
        if (!lockState) {
            return 0;
        }
        // Hashes exactly the six fields that equals() compares for locked states.
        return java.util.Arrays.hashCode(new int[] { frequencyKHz, symbolRateKHz, modulation,
                signalStrength, signalQuality, bitErrorRate });
    }


}
