/*
 * Holds one broadcast service's description (identity, names in several languages, type, stream
 * PIDs, audio, video, teletext and subtitle tracks, CA system ids, NVOD references and volume
 * settings) and moves it between processes as an Android Parcelable. writeToParcel and the Parcel
 * constructor must stay in step: they handle the same fields in the same order, and every array or
 * list is preceded by an int count. isValid decides what toString prints. isPlayParamSame compares
 * only the identity, free-to-air flag, PCR PID and tracks of two channels.
 */
package android.ccdt.dvb.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Vector;

/**
 * A structure indicates the service (channel) information.
 */
public final class StChannel implements Parcelable {

    /**
     * Indicate programme's service, it will be set to -1,
     * when construct service structure.
     */
    public int key = -1;
    
    /**
     * Transport stream key, it will be set to -1,
     * when construct service structure.
     */
    public int tpKey = -1;
    /**
     * Optional list of extra integers. It is serialized last, as a count followed by the values,
     * and is left null after reading when that count is zero or less.
     */
    public Vector<Integer> PrivData = null;
    /**
     * A unique description for the programme.
     */
    public StServiceIdent serviceIdent = null;
    /**
     * Specify the service name.
     */
    public String serviceName = null;
    
    /**
     * Specify the all service name in different languages. 
     */
    public StMultLanguageDesc[] allServiceName = null;
    
    /**
     * Specifies the category (service type) of this
     * programme.
     */
    public int serviceType = 255;
    
    /**
     * Specifies the service type in the stream.
     */
    public int serviceOrgType = 255;
    
    /**
     * Specifies the service type is HD or SD.
     */
    public int hdSdFlag = 0;
    
    /**
     * Specifiy the service provider's name.
     */
    public String providerName = null;
    
    /**
     * Specify the all provider name in different languages. 
     */
    public StMultLanguageDesc[] allProviderName = null;
    
    /**
     * Video track stream, specify the attributes of video stream track.
     */
    public StVideoTrack videoTrack = null;
    
    /**
     * Audio track stream, specify the attributes of audio stream tracks.
     */
    public StAudioTrack[] audioTrack = null;
    
    /**
     * This PID contains program clock reference information for this
     * service (if any). The default value is 0x1FFF.
     */
    public int pcrPid = 0x1FFF;
    
    /**
     * Teletext data streams, or null if none.
     */
    public StPidStream[] teletext = null;
    
    /**
     * Subtitle data streams, or null if none.
     */
    public StPidStream[] subtitle = null;

    /**
     * Indicate the service is free to air.
     */
    public boolean ftaFlag = true;
    
    /**
     * Ca system ids, or null if none.
     */
    public int[] caSysIds = null;
    
    /**
     * List number. The default value is 0xffff.
     */
    public int logicNumber = 0xFFFF;

    /**
     * Perform event services. If none NVOD service given, it will be set to null.
     */
    public StServiceIdent[] nvodTimeshiftServices = null;
    
    /**
     * ProgramMapTable PID of the service. The default
     * is 0x1FFF.
     */
    public int pmtPid = 0x1FFF;
    
    /**
     * ProgramMapTable Version of the service.
     * The default value is -1.
     */
    public int pmtVersion = -1;

    /**
     * Default volume balance.
     */
    public int volBalance = -1;

    /**
     * Loudness compensation.
     */
    public int volCompensation = -1;

    /**
     * Volume, the default value is 0.
     */
    public int volume = 0;

    /**
     * Specify refer service id.
     */
    public int RefServiceId = -1;
    
    /**
     * True when ServiceType accepts serviceType and one of these holds: the type is 4, a video
     * track object exists (its contents are not checked), or at least one audio track exists.
     */
    public boolean isValid() {
        return ServiceType.isServiceTypeValid(serviceType) && ((serviceType == 4)
                || (videoTrack != null) || ((audioTrack != null) && (audioTrack.length > 0)));
    }
    
    /**
     * Unlike isValid, this checks the tracks themselves: it needs a non-null video track whose
     * isValid holds, or a valid first audio track. Audio tracks after index 0 are never consulted,
     * so audio [invalid, valid] gives false when there is no valid video.
     */
    public boolean isAvPlayable() {
        return ((videoTrack != null) && (videoTrack.isValid())) || ((audioTrack != null) && (audioTrack.length >= 1) && (audioTrack[0].isValid()));
    }
    
    public StChannel() {}
    
    /**
     * Rebuilds a channel in exactly the order writeToParcel emits it. Each array is read as a
     * count and then that many elements, and a count of zero or less leaves the field null rather
     * than an empty array. key and tpKey are not in the stream and stay -1. The video track is
     * read unconditionally, so a channel read back always has a non-null videoTrack.
     */
    public StChannel(Parcel in) {
        serviceIdent = new StServiceIdent(in);
        serviceName = new StTextContent(in).toString();
        allServiceName = null;
        int serviceNameCnt = in.readInt();
        if (serviceNameCnt > 0) {
            allServiceName = new StMultLanguageDesc[serviceNameCnt]; 
            for (int i = 0; i < serviceNameCnt; ++i) {
                allServiceName[i] = new StMultLanguageDesc(in);
            }            
        }
        serviceType = in.readInt();
        serviceOrgType = in.readInt();
        hdSdFlag = in.readInt();
        providerName = new StTextContent(in).toString();
        allProviderName = null;
        int serviceProviderCnt = in.readInt();
        if (serviceProviderCnt > 0) {
            allProviderName = new StMultLanguageDesc[serviceProviderCnt]; 
            for (int i = 0; i < serviceProviderCnt; ++i) {
                allProviderName[i] = new StMultLanguageDesc(in);
            }            
        }
        videoTrack = new StVideoTrack(in);
        audioTrack = null;
        int audioTrackNum = in.readInt();
        if (audioTrackNum > 0) {
            audioTrack = new StAudioTrack[audioTrackNum];
            for (int i = 0; i < audioTrackNum; ++i) {
                audioTrack[i] = new StAudioTrack(in);
            }            
        }
        pcrPid = in.readInt();
        teletext = null;
        int teletextNum = in.readInt();
        if (teletextNum > 0) {
            teletext = new StPidStream[teletextNum];
            for (int i = 0; i < teletextNum; ++i) {
                teletext[i] = new StPidStream(in);
            }
        }
        subtitle = null;
        int subtitleNum = in.readInt();
        if (subtitleNum > 0) {
            subtitle = new StPidStream[subtitleNum];
            for (int i = 0; i < subtitleNum; ++i) {
                subtitle[i] = new StPidStream(in);
            }
        }
        // Any nonzero int means free to air; writeToParcel emits 1 or 0.
        ftaFlag = (in.readInt() != 0) ? true : false;
        caSysIds = null;
        int caSysIdNum = in.readInt();
        if (caSysIdNum > 0) {
            caSysIds = new int[caSysIdNum];
            for (int i = 0; i < caSysIdNum; ++i) {
                caSysIds[i] = in.readInt();
            }
        }
        logicNumber = in.readInt();
        nvodTimeshiftServices = null;
        int nvodTmServNum = in.readInt();
        if (nvodTmServNum > 0) {
            nvodTimeshiftServices = new StServiceIdent[nvodTmServNum];
            for (int i = 0; i < nvodTmServNum; ++i) {
                nvodTimeshiftServices[i] = new StServiceIdent(in);
            }
        }
        pmtPid = in.readInt();
        pmtVersion = in.readInt();
        volBalance = in.readInt();
        volCompensation = in.readInt();
        volume = in.readInt();
        RefServiceId = in.readInt();
        PrivData = null;
        int privDataNum = in.readInt();
        if (privDataNum > 0) {
            PrivData = new Vector<Integer>();
            for (int idx = 0; idx < privDataNum; ++idx) {
                PrivData.add(in.readInt());
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }
    
    /**
     * Requires serviceIdent to be non-null, since its writeToParcel is called directly. Null and
     * empty arrays are both written as a count of 0, which the reader turns into null, so an empty
     * array comes back as null after a round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        serviceIdent.writeToParcel(dest, flags);
        new StTextContent(serviceName).writeToParcel(dest, flags);
        if ((allServiceName != null) && (allServiceName.length > 0)) {
            dest.writeInt(allServiceName.length);
            for (StMultLanguageDesc name: allServiceName) {
                name.writeToParcel(dest, flags); 
            }
        } else {
            dest.writeInt(0);
        }
        dest.writeInt(serviceType);
        dest.writeInt(serviceOrgType);
        dest.writeInt(hdSdFlag);
        new StTextContent(providerName).writeToParcel(dest, flags);
        if ((allProviderName != null) && (allProviderName.length > 0)) {
            dest.writeInt(allProviderName.length);
            for (StMultLanguageDesc name: allProviderName) {
                name.writeToParcel(dest, flags); 
            }
        } else {
            dest.writeInt(0);
        }
        // The reader always expects a video track, so a null one is written as a
        // default-constructed StVideoTrack. This keeps the fields that follow aligned.
        if (videoTrack != null) {
            videoTrack.writeToParcel(dest, flags);
        } else {
            new StVideoTrack().writeToParcel(dest, flags);
        }
        if ((audioTrack != null) && (audioTrack.length > 0)) {
            dest.writeInt(audioTrack.length);
            for (StAudioTrack aud : audioTrack) {
                aud.writeToParcel(dest, flags);
            }
        } else {
            dest.writeInt(0);
        }
        dest.writeInt(pcrPid);
        if ((teletext != null) && (teletext.length > 0)) {
            dest.writeInt(teletext.length);
            for (StPidStream tel : teletext) {
                tel.writeToParcel(dest, flags);
            }
        } else {
            dest.writeInt(0);
        }
        if ((subtitle != null) && (subtitle.length > 0)) {
            dest.writeInt(subtitle.length);
            for (StPidStream sub : subtitle) {
                sub.writeToParcel(dest, flags);
            }
        } else {
            dest.writeInt(0);
        }
        dest.writeInt(ftaFlag ? 1 : 0);
        if ((caSysIds != null) && (caSysIds.length > 0)) {
            dest.writeInt(caSysIds.length);
            for (int temp : caSysIds) {
                dest.writeInt(temp);
            }
        } else {
            dest.writeInt(0);
        }
        dest.writeInt(logicNumber);
        if ((nvodTimeshiftServices != null) && (nvodTimeshiftServices.length > 0)) {
            dest.writeInt(nvodTimeshiftServices.length);
            for (StServiceIdent servIdent: nvodTimeshiftServices) {
                servIdent.writeToParcel(dest, flags);
            }
        } else {
            dest.writeInt(0);
        }
        
        dest.writeInt(pmtPid);
        dest.writeInt(pmtVersion);
        dest.writeInt(volBalance);
        dest.writeInt(volCompensation);
        dest.writeInt(volume);
        dest.writeInt(RefServiceId);
        // The Vector is written by index as plain ints, so it must not hold null elements.
        if ((PrivData != null) && !(PrivData.isEmpty())) {
            int privDataNum = PrivData.size();
            dest.writeInt(privDataNum);
            for (int idx = 0; idx < privDataNum; ++idx) {
                dest.writeInt(PrivData.get(idx));
            }
        } else {
            dest.writeInt(0);
        }
    }
    
    /**
     * Creator used by Parcel to recreate channels; createFromParcel delegates to the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<StChannel> CREATOR =
            new Parcelable.Creator<StChannel>() {
        public StChannel createFromParcel(Parcel in) {
            return new StChannel(in);
        }
        
        public StChannel[] newArray(int size) {
            return new StChannel[size];
        }
    };
    
    @Override
    public String toString() {
        // Only channels that pass isValid print their identity, type and name; any other channel
        // prints <invalid>.
        return !isValid() ? "<invalid>" : ("{servIdent=" + serviceIdent + ", type=" + serviceType + ", name=" + serviceName + "}");
    }

    /**
     * Compares the fields that drive playback inside a do/while(false) block whose breaks act as
     * early exits. same is set only when every check passes, and a null argument gives false. The
     * serviceIdent check is skipped when this channel has none.
     */
    public boolean isPlayParamSame(StChannel serv) {
        boolean same = false;
        if (serv != null) do {
            if ((serviceIdent != null) && (!serviceIdent.equals(serv.serviceIdent))) break;
            if (ftaFlag != serv.ftaFlag) break;
            // Differing PCR PIDs still match when both lie outside 0..0x1FFE: 0x1FFF against -1
            // passes, while 0x100 against 0x1FFF fails.
            if (pcrPid != serv.pcrPid) {
                if (!(pcrPid < 0 || pcrPid >= 0x1FFF)) break;
                if (!(serv.pcrPid < 0 || serv.pcrPid >= 0x1FFF)) break;
            }
            // Video tracks must be both absent, or both present and equal.
            if ((videoTrack == null) != (serv.videoTrack == null)) break;
            if ((videoTrack != null) && (!videoTrack.equals(serv.videoTrack))) break;
            boolean curAudioValid = ((audioTrack != null) && (audioTrack.length > 0));
            boolean othAudioValid = ((serv.audioTrack != null) && (serv.audioTrack.length > 0));
            if (curAudioValid != othAudioValid) break;
            // Only this channel's first audio track is looked up, anywhere in the other channel's
            // list. This [A] against other [B, A] matches, but this [B, A] against other [A] does
            // not, so the test is not symmetric.
            if (curAudioValid) {
                boolean bFindAudio = false;
                for (StAudioTrack audio : serv.audioTrack) {
                    if (audio.equals((audioTrack[0]))) {
                        bFindAudio = true;
                        break;
                    }
                }
                if (!bFindAudio) break;
            }
            same = true;
        } while (false);
        return same;
    }
}
