/*
 * Holds initialization settings that can be written to or read from a Parcel. dataToParcel lays
 * out abVersion as 32 plain ints, while readFromParcel expects a length-prefixed byte array, so
 * one does not decode what the other writes.
 */
package android.ccdt.cas.shuma.data;

import android.os.Parcel;

public class CasInitialize {
    public int bValid;
    public int bTotalLenth;
    public int reserved;  
    public int  dwNvmType;
    public long dwNvmSectorSize;
    public long dwNvmAddr;  
    public long dwNvmSize;
    public long dwBakNvmAddr;  
    public long dwBakNvmSize;
    public long dwStbID;
    public long dwTaskPriority;
    public long dwPrintMask;
    public byte[]abVersion = new byte[32];
    public long dwFunctionSupport;
    public long dwPlatformSupport;
    public long dwFrameworkSupport;
        
    public CasInitialize() {

    }

    public CasInitialize(Parcel inData) {
        readFromParcel(inData);
    }
    
    public void dataToParcel(Parcel dest) {
    	assert(dest != null);
    	// Writing starts at position 0, overwriting whatever dest already held from the beginning.
    	dest.setDataPosition(0);
		dest.writeInt(bValid);
		dest.writeInt(bTotalLenth);
		dest.writeInt(reserved);
		dest.writeInt(dwNvmType);
		dest.writeLong(dwNvmSectorSize);
		dest.writeLong(dwNvmAddr);
		dest.writeLong(dwNvmSize);
		dest.writeLong(dwBakNvmAddr);
		dest.writeLong(dwBakNvmSize);
		dest.writeLong(dwStbID);
		dest.writeLong(dwTaskPriority);
		dest.writeLong(dwPrintMask);
		// abVersion goes out as 32 separate ints with no length prefix, each byte sign-extended.
		// abVersion must hold at least 32 elements.
		for(int i=0;i<32;i++)
		{
			dest.writeInt(abVersion[i]);
		}
		dest.writeLong(dwFunctionSupport);
		dest.writeLong(dwPlatformSupport);
		dest.writeLong(dwFrameworkSupport);
    }

    public void readFromParcel(Parcel in) {    	
        if (in != null && in.dataAvail() > 0) {
        	bValid = in.readInt();
        	bTotalLenth = in.readInt();
        	reserved = in.readInt();
        	dwNvmType = in.readInt();
            dwNvmSectorSize = in.readLong();
            dwNvmAddr  = in.readLong();
            dwNvmSize = in.readLong();
            dwBakNvmAddr = in.readLong();
            dwBakNvmSize = in.readLong();
            dwStbID = in.readLong();
            dwTaskPriority = in.readLong();
            dwPrintMask = in.readLong();
            int len = in.readInt();
            // Java asserts are off unless enabled, so this check usually does nothing.
            // The stored bytes fill abVersion from the start.
            assert(len <= 32);
            in.setDataPosition(in.dataPosition() - 4);
            // createByteArray reads the length prefix and that many bytes into a new array. The
            // copy below needs that array to be at most 32 long, and bytes of abVersion past its
            // length keep their earlier values.
            byte[] abStored = in.createByteArray();
            System.arraycopy(abStored, 0, abVersion, 0, abStored.length);
            dwFunctionSupport = in.readLong();
            dwPlatformSupport = in.readLong();
            dwFrameworkSupport = in.readLong();      
        }
    }

}
