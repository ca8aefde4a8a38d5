/*
 * Decodes a smart-card status record from a Parcel in a fixed field order: four ints, a
 * length-prefixed work-time array, three ints, six longs, then length-prefixed serial and maker
 * arrays, and last the PIN-lock int. Each array is resized to the length the sender gives, within
 * its default capacity.
 */
package android.ccdt.cas.shuma.data;

import android.os.Parcel;

public class CasCardInfo
{
    public int bValid;
    public int bLenth;

    public int bStatus;               //只有在新正卡时才有效. 0-Left 1-Enter
    public int bRating;               //父母等级
    public byte[] abWorkTime = new byte[5]; //工作时间

    public int bReserved;             //只有在新正卡时才有效. OSD显示状态
    public int bRegionStart;          //只有在新正卡时才有效. 授权版本所在索引
    public long dwRegion;             //区域

    public long dwCardID;             //机卡绑定时为智能卡内码
    public long dwSTBCASVer;          //机顶盒CAS版本号
    public long dwSCCASVer;           //智能卡CAS版本号
    public long dwSCCOSVer;           //智能卡操作系统版本
    public long tmSCExpireDate;       //智能卡有效时间
    public long dwMotherCard;         //子智能卡所对应的母卡号,如果本卡为母卡，该字段为0xFFFFFFFF

    public byte[] abSerialNO = new byte[64];      //智能卡序列号(条码卡用来保存当前CSC索引号)
    public byte[] abSCManuName = new byte[24];    //卡厂商信息
    public int bPINLock; //红外PIN码锁定状态. 0: 智能卡没有被锁定. 1: 智能卡锁定超过PIN码尝试次数, 智能卡被锁定

    public CasCardInfo(){
    	
    }
        

    public CasCardInfo(Parcel inData) {
        readFromParcel(inData);
    }

    /**
     * Does nothing on a null or exhausted parcel. A length outside its range (5, 64 or 24) ends
     * reading at once, so every later field keeps its previous value.
     */
    public void readFromParcel(Parcel inData) {
        if (inData != null && inData.dataAvail() > 0) {
            bValid = inData.readInt();
            bLenth = inData.readInt();
            bStatus = inData.readInt();
            bRating = inData.readInt();
            int timeLen = inData.readInt();
            if(timeLen < 0 || timeLen > 5) return;
            // Steps back over the length word so that readByteArray reads the same prefix again
            // and finds it equal to the size of the array allocated just after.
            inData.setDataPosition(inData.dataPosition() - 4);
            this.abWorkTime = new byte[timeLen];
            inData.readByteArray(this.abWorkTime);
            bReserved = inData.readInt();
            bRegionStart = inData.readInt();
            // dwRegion comes from a 32-bit readInt widened to long, unlike the readLong fields
            // below, so a value with the top bit set arrives negative.
            dwRegion = inData.readInt();
            dwCardID = inData.readLong();
            dwSTBCASVer = inData.readLong();
            dwSCCASVer = inData.readLong();
            dwSCCOSVer = inData.readLong();
            tmSCExpireDate = inData.readLong();
            dwMotherCard = inData.readLong();
            int SerialNOLen = inData.readInt();
            if(SerialNOLen < 0 || SerialNOLen > 64) return;
            inData.setDataPosition(inData.dataPosition() - 4);
            this.abSerialNO = new byte[SerialNOLen];
            inData.readByteArray(this.abSerialNO);
            int abSCManuNameLen = inData.readInt();
            if(abSCManuNameLen < 0 || abSCManuNameLen > 24) return;
            this.abSCManuName = new byte[abSCManuNameLen];
            inData.setDataPosition(inData.dataPosition() - 4);
            inData.readByteArray(this.abSCManuName);
            bPINLock = inData.readInt();
        }
    }
}
