/*
 * Serialises an init configuration into a Parcel for the CAS side. It writes four ints, five
 * longs, then a 32-entry version block, and the reader must expect that exact order.
 */
package android.ccdt.cas.tongfang.data;

import android.os.Parcel;

public class CasInitConfig {
	 public int bValid;
	 public int bTotalLenth;
     public  int  reserved;
     public  int  dwNvmType;
     public  long dwNvmAddr;
     public long  dwNvmSize;
     public  long  dwStbID;
     public long dwTaskPriority;
     public  long  dwPrintMask;
     public byte abVersion[]= new byte[32];
     
     
     public void dataToParcel(Parcel dest) {
     	// The assert only runs when assertions are enabled; otherwise a null dest fails at the
     	// first writeInt.
     	assert dest != null;
     	dest.writeInt(bValid);
     	dest.writeInt(bTotalLenth);
     	dest.writeInt(reserved);
     	dest.writeInt(dwNvmType);
     	dest.writeLong(dwNvmAddr);
     	dest.writeLong(dwNvmSize);
     	dest.writeLong(dwStbID);
     	dest.writeLong(dwTaskPriority);
     	dest.writeLong(dwPrintMask);
     	// Writes a fixed count of 32 and then each byte widened to an int, so abVersion must hold
     	// at least 32 entries.
     	dest.writeInt(32);
     	for(int i=0;i<32;i++) {
     		dest.writeInt(abVersion[i]);
     	}
     }
}
