/*
 * Converts DVB scan and EIT data objects into ContentValues rows whose keys are the column names
 * of the ES, Program, Transponder and EPG tables. Each static method reads one source object and
 * builds fresh ContentValues, with no shared state between calls. The CasNameMapper and
 * SortKeyGenerator singletons are consulted only while building a full Program row. Both Program
 * methods pick subtitle, teletext and audio tracks by one rule: the first track whose langCode
 * equals the requested one, else the first track. StChannelToProgram fills every column, using
 * fixed defaults for absent tracks and blank names, while StChannelToProgramForPMTInfo writes only
 * PMT-derived columns and leaves out the keys of absent tracks.
 */
package android.ccdt.dvb.provider.utils;

import android.ccdt.cas.utils.CasNameMapper;
import android.ccdt.dvb.data.StAudioTrack;
import android.ccdt.dvb.data.StChannel;
import android.ccdt.dvb.data.StEitEvent;
import android.ccdt.dvb.data.StPidStream;
import android.ccdt.dvb.data.StTransponder;
import android.ccdt.dvb.utils.SortKeyGenerator;
import android.ccdt.utils.DvbLog;
import android.content.ContentValues;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public final class DataToContentValues {

    private static final DvbLog sLog = new DvbLog(DataToContentValues.class);

    /**
     * Convert {@code StChannel} to recordset of {@code ES} table.
     *
     * @param channel {@code StChannel} instance
     *
     * @return list of recordset of {@code ES} table
     */
    public static ArrayList<ContentValues> StChannelToElementStream(StChannel channel) {

        // Precondition: the channel already has a positive database key, because it becomes
        // ProgramId of every ES row; the assert checks this only when the JVM runs with assertions
        // enabled.
        assert (channel.key > 0);

        // Rows are appended audio first, then subtitle, then teletext, each group in array order;
        // a channel with no tracks of any kind yields an empty list, never null.
        ArrayList<ContentValues> allEsCvs = new ArrayList<>();

        // add Audio Stream
        if (null != channel.audioTrack && channel.audioTrack.length > 0) {
            for (int idx = 0; idx < channel.audioTrack.length; idx++) {
                ContentValues audio = new ContentValues();
                audio.put("ProgramId", channel.key);
                // Type tells stream kinds apart inside the shared ES table: 1 for audio here, 3
                // for subtitle and 2 for teletext in the loops below.
                audio.put("Type", 1);
                audio.put("StreamPid", channel.audioTrack[idx].streamPid);
                audio.put("PesType", channel.audioTrack[idx].pesType);
                audio.put("LangCode", channel.audioTrack[idx].langCode);
                // Audio rows store FTAFlag as 1 or 0 converted from the boolean, while the
                // subtitle and teletext rows below pass ftaFlag to put as it is.
                audio.put("FTAFlag", channel.audioTrack[idx].ftaFlag ? 1 : 0);

                allEsCvs.add(audio);
            }
        }

        // add Subtitle Stream
        if (null != channel.subtitle && channel.subtitle.length > 0) {
            for (int idx = 0; idx < channel.subtitle.length; idx++) {
                ContentValues subtitle = new ContentValues();
                subtitle.put("ProgramId", channel.key);
                subtitle.put("Type", 3);
                subtitle.put("StreamPid", channel.subtitle[idx].streamPid);
                subtitle.put("PesType", channel.subtitle[idx].pesType);
                subtitle.put("LangCode", channel.subtitle[idx].langCode);
                subtitle.put("FTAFlag", channel.subtitle[idx].ftaFlag);

                allEsCvs.add(subtitle);
            }
        }

        // add Teletext Stream
        if (null != channel.teletext && channel.teletext.length > 0) {
            for (int idx = 0; idx < channel.teletext.length; idx++) {
                ContentValues teletext = new ContentValues();
                teletext.put("ProgramId", channel.key);
                teletext.put("Type", 2);
                teletext.put("StreamPid", channel.teletext[idx].streamPid);
                teletext.put("PesType", channel.teletext[idx].pesType);
                teletext.put("LangCode", channel.teletext[idx].langCode);
                teletext.put("FTAFlag", channel.teletext[idx].ftaFlag);

                allEsCvs.add(teletext);
            }
        }

        // A new list is built on every call, so the caller owns it and may change it freely.
        return allEsCvs;
    }

    /**
     * Convert {@code StChannel} to recordset of {@code Program} table.
     *
     * @param channel {@code StChannel} instance
     *
     * @return recordset of {@code Program} table
     */
    public static ContentValues StChannelToProgram(StChannel channel, int langCode) {

        // Requires channel.serviceIdent to be non-null, since its fields are read without a check;
        // the track arrays, videoTrack and caSysIds may be null and are handled below.
        ContentValues cvs = new ContentValues();

        // STChannel##TpKey ---> Program##TransponderId
        if (channel.tpKey > 0) {
            // TransponderId is left out of the result when tpKey is zero or negative, instead of
            // being stored as that value.
            cvs.put("TransponderId", channel.tpKey);
        }

        // STChannel##LogicNumber ---> Program##LogicNumber
        cvs.put("LogicNumber", channel.logicNumber);

        // STChannel##ServiceName ---> Program##ServiceName
        cvs.put("ServiceName", (null != channel.serviceName && channel.serviceName.length() > 0 ? channel.serviceName  : ""));

        // STChannel##ProviderName ---> Program##ProviderName
        cvs.put("ProviderName", (null != channel.providerName && channel.providerName.length() > 0 ? channel.providerName : ""));

        // STChannel##ServiceType ---> Program##ServiceType
        cvs.put("ServiceType", channel.serviceType);

        // STChannel##RefServiceId ---> Program##RefServiceId
        cvs.put("RefServiceId", channel.RefServiceId);

        // STChannel##ServiceOrgType ---> Program##ServiceOrgType
        cvs.put("ServiceOrgType", channel.serviceOrgType);

        // STChannel##HdSdFLAG ---> Program##HdSdFLAG
        cvs.put("HdSdFLAG", channel.hdSdFlag);

        // STChannel##PcrPid ---> Program##PcrPid
        cvs.put("PcrPid", channel.pcrPid);

        // STChannel##PmtPid ---> Program##PmtPid
        cvs.put("PmtPid", channel.pmtPid);

        // STChannel##PmtVersion ---> Program##PmtVersion
        cvs.put("PmtVersion", channel.pmtVersion);

        // media volume default 66
        cvs.put("Volume", 66);

        // STChannel##VolBalance ---> Program##VolBalance
        cvs.put("VolBalance", channel.volBalance);

        // STChannel##VolCompensation ---> Program##VolCompensation
        cvs.put("VolCompensation", channel.volCompensation);

        // STChannel##ftaFlag ---> Program##FTAFlag
        cvs.put("FTAFlag", channel.ftaFlag ? 1 : 0);

        // not favorite
        cvs.put("FavoriteFlag", 0);

        // not locked
        cvs.put("LockFlag", 0);

        // not skipped
        cvs.put("SkipFlag", 0);

        // no app bit
        cvs.put("AppBitFlag", 0);

        // ServiceIdent##ServiceId ---> Program##ServiceId
        cvs.put("ServiceId", channel.serviceIdent.serviceId);

        // ServiceIdent##TransportstreamId ---> Program##TsId
        cvs.put("TsId", channel.serviceIdent.transportStreamId);

        // ServiceIdent##OriginalNetworkId ---> Program##OrgNetId
        cvs.put("OrgNetId", channel.serviceIdent.originalNetworkId);

        // STChannel##CaSysIds (distinct CAS names, "#name#name#") ---> Program##CaSystemDesc
        String caSysDescStr = "";
        // CaSystemDesc is a '#'-delimited list of distinct CAS names in first-seen order: ids
        // whose name is null are skipped and a repeated name is added once, so ids mapping to N1,
        // null, N1, N2 give '#N1#N2#'. If the mapper instance is null, or no id maps to a name,
        // the value stays an empty string.
        if (null != channel.caSysIds && channel.caSysIds.length > 0) {
            CasNameMapper mapper = CasNameMapper.getInstance();
            if (null != mapper) {
                Set<String> caSysDescs = new HashSet<>();
                for (int caSysId : channel.caSysIds) {
                    String caSysDesc = mapper.getCasNameFromCaSysId(caSysId);
                    if (null != caSysDesc && !caSysDescs.contains(caSysDesc)) {
                        caSysDescs.add(caSysDesc);
                        caSysDescStr += ("#" + caSysDesc);
                    }
                }
                // The closing '#' is appended only when at least one name was added, so a channel
                // whose ids map to no names still stores ''.
                if (!caSysDescStr.equals("")) {
                    caSysDescStr += "#";
                }
            }
        }
        cvs.put("CaSystemDesc", caSysDescStr);

        // STChannel##CaSysIds ---> Program##CaSystemId
        String caSysIdStr = "";
        // CaSystemId lists every id in array order, duplicates included, as lower-case hex without
        // zero padding: ids {0x0B00, 0x4A} give '#b00#4a#'. A null or empty array stores ''.
        if (null != channel.caSysIds && channel.caSysIds.length > 0) {
            for (int caSysId : channel.caSysIds) {
                caSysIdStr += ("#" + Integer.toHexString(caSysId));
            }
            if (!caSysIdStr.equals("")) {
                caSysIdStr += "#";
            }
        }
        cvs.put("CaSystemId", caSysIdStr);

        // set video stream pid
        cvs.put("VideoStreamPid", null != channel.videoTrack ? channel.videoTrack.streamPid : 8191);
        cvs.put("VideoPesType", null != channel.videoTrack ? channel.videoTrack.pesType : 255);
        cvs.put("VideoFtaFlag", null != channel.videoTrack ? (channel.videoTrack.ftaFlag ? 1 : 0) : 1);

        // set audio stream pid
        if (null != channel.audioTrack && channel.audioTrack.length > 0) {
            // Chooses the track to store: index 0 is the fallback, so the search starts at index 1
            // and stops at the first track whose langCode equals langCode. With langCode 0 or
            // below, or no match, track 0 is kept; e.g. langCodes [A, B, B] with langCode B select
            // index 1.
            StAudioTrack audio = channel.audioTrack[0];
            if (langCode > 0) {
                for (int idx = 1; idx < channel.audioTrack.length; idx++) {
                    if (channel.audioTrack[idx].langCode == langCode) {
                        audio = channel.audioTrack[idx];
                        break;
                    }
                }
            }
            cvs.put("AudioStreamPid", audio.streamPid);
            cvs.put("AudioPesType", audio.pesType);
            cvs.put("AudioLangCode", audio.langCode);
            cvs.put("AudioFtaFlag", audio.ftaFlag ? 1 : 0);
        } else {
            // With no audio tracks the columns take fixed defaults (pid 8191, PES type 255,
            // language 0, FTA 1); the same pid, PES type and FTA values fill a missing video track
            // and the empty subtitle and teletext groups.
            cvs.put("AudioStreamPid", 8191);
            cvs.put("AudioPesType", 255);
            cvs.put("AudioLangCode", 0);
            cvs.put("AudioFtaFlag", 1);
        }

        // set subtitle stream pid
        if (null != channel.subtitle && channel.subtitle.length > 0) {
            // Same first-match-else-first selection as audio; the chosen track's langCode is
            // stored under SubtitleStreamDesc rather than a LangCode column.
            StPidStream subtitle = channel.subtitle[0];
            if (langCode > 0) {
                for (int idx = 1; idx < channel.subtitle.length; idx++) {
                    if (channel.subtitle[idx].langCode == langCode) {
                        subtitle = channel.subtitle[idx];
                        break;
                    }
                }
            }
            cvs.put("SubtitleStreamPid", subtitle.streamPid);
            cvs.put("SubtitlePesType", subtitle.pesType);
            cvs.put("SubtitleStreamDesc", subtitle.langCode);
            cvs.put("SubtitleFtaFlag", subtitle.ftaFlag);
        } else {
            cvs.put("SubtitleStreamPid", 8191);
            cvs.put("SubtitlePesType", 255);
            cvs.put("SubtitleStreamDesc", 0);
            cvs.put("SubtitleFtaFlag", 1);
        }

        // set teletext stream pid
        if (null != channel.teletext && channel.teletext.length > 0) {
            // Same selection again; the teletext langCode goes to TeletextStreamDesc.
            StPidStream teletext = channel.teletext[0];
            if (langCode > 0) {
                for (int idx = 1; idx < channel.teletext.length; idx++) {
                    if (channel.teletext[idx].langCode == langCode) {
                        teletext = channel.teletext[idx];
                        break;
                    }
                }
            }
            cvs.put("TeletextStreamPid", teletext.streamPid);
            cvs.put("TeletextPesType", teletext.pesType);
            cvs.put("TeletextStreamDesc", teletext.langCode);
            cvs.put("TeletextFtaFlag", teletext.ftaFlag);
        } else {
            cvs.put("TeletextStreamPid", 8191);
            cvs.put("TeletextPesType", 255);
            cvs.put("TeletextStreamDesc", 0);
            cvs.put("TeletextFtaFlag", 1);
        }

        // set sort key
        cvs.put("SortKey", SortKeyGenerator.getInstance().getProgramSortKey(channel));

        return cvs;
    }

    /**
     * Builds a partial Program row holding only PMT-derived columns: PCR pid, PMT pid and version,
     * FTA flag and the selected video, audio, subtitle and teletext tracks. Unlike
     * StChannelToProgram it writes no defaults, so a missing or empty track leaves its keys out of
     * the result entirely. langCode picks tracks with the same first-match-else-first rule.
     */
    public static ContentValues StChannelToProgramForPMTInfo(StChannel channel, int langCode) {

        ContentValues cvs = new ContentValues();

        // STChannel##PcrPid ---> Program##PcrPid
        cvs.put("PcrPid", channel.pcrPid);

        // STChannel##PmtPid ---> Program##PmtPid
        cvs.put("PmtPid", channel.pmtPid);

        // STChannel##PmtVersion ---> Program##PmtVersion
        cvs.put("PmtVersion", channel.pmtVersion);

        // STChannel##ftaFlag ---> Program##FTAFlag
        cvs.put("FTAFlag", channel.ftaFlag ? 1 : 0);

        // set video stream pid
        if (null != channel.videoTrack) {
            cvs.put("VideoStreamPid", channel.videoTrack.streamPid);
            cvs.put("VideoPesType", channel.videoTrack.pesType);
            cvs.put("VideoFtaFlag", channel.videoTrack.ftaFlag ? 1 : 0);
        }

        // set audio stream pid
        if (null != channel.audioTrack && channel.audioTrack.length > 0) {
            // Identical selection to StChannelToProgram, so both methods store the same audio
            // track for the same channel and langCode.
            StAudioTrack audio = channel.audioTrack[0];
            if (langCode > 0) {
                for (int idx = 1; idx < channel.audioTrack.length; idx++) {
                    if (channel.audioTrack[idx].langCode == langCode) {
                        audio = channel.audioTrack[idx];
                        break;
                    }
                }
            }
            cvs.put("AudioStreamPid", audio.streamPid);
            cvs.put("AudioPesType", audio.pesType);
            cvs.put("AudioLangCode", audio.langCode);
            cvs.put("AudioFtaFlag", audio.ftaFlag ? 1 : 0);
        }

        // set subtitle stream pid
        if (null != channel.subtitle && channel.subtitle.length > 0) {
            StPidStream subtitle = channel.subtitle[0];
            if (langCode > 0) {
                for (int idx = 1; idx < channel.subtitle.length; idx++) {
                    if (channel.subtitle[idx].langCode == langCode) {
                        subtitle = channel.subtitle[idx];
                        break;
                    }
                }
            }
            cvs.put("SubtitleStreamPid", subtitle.streamPid);
            cvs.put("SubtitlePesType", subtitle.pesType);
            cvs.put("SubtitleStreamDesc", subtitle.langCode);
            cvs.put("SubtitleFtaFlag", subtitle.ftaFlag);
        }

        // set teletext stream pid
        if (null != channel.teletext && channel.teletext.length > 0) {
            StPidStream teletext = channel.teletext[0];
            if (langCode > 0) {
                for (int idx = 1; idx < channel.teletext.length; idx++) {
                    if (channel.teletext[idx].langCode == langCode) {
                        teletext = channel.teletext[idx];
                        break;
                    }
                }
            }
            cvs.put("TeletextStreamPid", teletext.streamPid);
            cvs.put("TeletextPesType", teletext.pesType);
            cvs.put("TeletextStreamDesc", teletext.langCode);
            cvs.put("TeletextFtaFlag", teletext.ftaFlag);
        }

        return cvs;
    }

    /**
     * Convert {@code StTransponder} to recordset of {@code Transponder} table.
     *
     * @param tp          {@code StTransponder} instance
     * @param networkKey  the network id
     * @param logicNum    the logic index
     *
     * @return {@code ContentValues} which represents a recodeset of {@code Transponder} table
     */
    public static ContentValues StTransponderToTransponder(StTransponder tp, int networkKey, int logicNum) {

        // Frequency and symbol rate are stored exactly as held in kHz, with no unit conversion;
        // NetworksId and LogicNumber come from the caller's arguments, not from tp.
        ContentValues cvs = new ContentValues();

        // networkKey ---> Transponder##NetworksId
        cvs.put("NetworksId", networkKey);

        // logicNum ---> Transponder##LogicNumber
        cvs.put("LogicNumber", logicNum);

        // STTranspnder##FrequencyKHz ---> Transponder##Frequecny
        cvs.put("Frequency", tp.frequencyKHz);

        // STTransponder##Modulation ---> Transponder##Modulation
        cvs.put("Modulation", tp.modulation);

        // STTransponder##SymbolRateKHz ---> Transponder##SymbolRate
        cvs.put("SymbolRate", tp.symbolRateKHz);

        // STTransponder##nPATVersion ---> Transponder##NPATVersion
        cvs.put("NPATVersion", tp.nPATVersion);

        // STTransponder##nSDTVersion ---> Transponder##NSDTVersion
        cvs.put("NSDTVersion", tp.nSDTVersion);

        // STTransponder##nCATVersion ---> Transponder##NCATVersion
        cvs.put("NCATVersion", tp.nCATVersion);

        return cvs;
    }

    /**
     * Convert {@code StEitEvent} to recordset of {@code EPG} table.
     *
     * @param event {@code StEitEvent} instance
     *
     * @return {@code ContentValues} which represents a recordset of {@code EPG} table
     */

    public static ContentValues StEitEventToEpg(StEitEvent event) {

        // NO_RECORD is simply 0, the value stored for every false boolean in this row, while true
        // is stored as 1.
        final int NO_RECORD = 0;

        // Requires event.servIdent to be non-null; EventName is put as given, so a null name gives
        // a null column value. Note that bHasExtraText feeds the BHasExtraDesc column and bReserve
        // and bRecord feed Reserved and Record.
        ContentValues cvs = new ContentValues();

        // servIdent.serviceId
        cvs.put("ServiceId", event.servIdent.serviceId);

        // servIdent.transportStreamId
        cvs.put("TsId", event.servIdent.transportStreamId);

        // servIdent.originalNetworkId
        cvs.put("OrgNetId", event.servIdent.originalNetworkId);

        // eventId
        cvs.put("EventId", event.eventId);

        // durationUtc
        cvs.put("DurationUtc", event.durationUtc);

        // eventName
        cvs.put("EventName", event.eventName);

        // eventType
        cvs.put("EventType", event.eventType);

        // parentRating
        cvs.put("ParentRating", event.parentRating);

        // bTimeshiftEvent
        cvs.put("BTimeshiftEvent", event.bTimeshiftEvent ? 1 : NO_RECORD);

        // refServiceId
        cvs.put("RefServiceId", event.refServiceId);

        // refEventId
        cvs.put("RefEventId", event.refEventId);

        // startMjd
        cvs.put("StartMjd", event.startMjd);

        // startUtc
        cvs.put("StartUtc", event.startUtc);

        // bHasText
        cvs.put("BHasText", event.bHasText ? 1 : NO_RECORD);

        // bHasExtraDesc
        cvs.put("BHasExtraDesc", event.bHasExtraText ? 1 : NO_RECORD);

        ////////////////////////////////////////////////////////////////////////////////////
        // reserve info
        ////////////////////////////////////////////////////////////////////////////////////
        // reserveId
        cvs.put("ReserveId", event.reserveId);

        // bReserve
        cvs.put("Reserved", event.bReserve ? 1 : NO_RECORD);

        ////////////////////////////////////////////////////////////////////////////////////
        // record info
        ////////////////////////////////////////////////////////////////////////////////////
        // bRecord
        cvs.put("Record", event.bRecord ? 1 : NO_RECORD);

        // repeatType
        cvs.put("Repeat", event.repeatType);

        return cvs;
    }

}
