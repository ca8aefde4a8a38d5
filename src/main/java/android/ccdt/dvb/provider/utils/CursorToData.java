/*
 * Maps the current row of an Android Cursor onto DVB data objects: transponder, LNB, tuner lock
 * parameters, channel, EIT event, and a channel paired with its lock parameters. Each method takes
 * an optional target, creates one when it is null, fills it only when CursorHelper.isReadable
 * accepts the cursor, and returns it, so callers can reuse one object across rows. Composite
 * readers call simpler ones on the same row. The lock-parameter reader calls the transponder and
 * LNB readers, and the channel-with-transponder reader calls the channel and lock-parameter
 * readers. No method here moves the cursor itself, so the caller positions it on the wanted row
 * first.
 */
package android.ccdt.dvb.provider.utils;

import android.ccdt.dvb.data.LnbType;
import android.ccdt.dvb.data.StAudioTrack;
import android.ccdt.dvb.data.StChannel;
import android.ccdt.dvb.data.StChannelWithTp;
import android.ccdt.dvb.data.StEitEvent;
import android.ccdt.dvb.data.StLnb;
import android.ccdt.dvb.data.StPidStream;
import android.ccdt.dvb.data.StServiceIdent;
import android.ccdt.dvb.data.StTransponder;
import android.ccdt.dvb.data.StTunerLockParam;
import android.ccdt.dvb.data.StVideoTrack;
import android.ccdt.utils.CursorHelper;
import android.ccdt.utils.DvbLog;
import android.database.Cursor;

import java.util.HashSet;
import java.util.Set;

public final class CursorToData {

    /**
     * Reports a cursor that CursorHelper.isReadable rejects, but only in the transponder, LNB,
     * lock-parameter and channel readers; the EIT and channel-with-transponder readers return
     * their target without logging.
     */
    private static final DvbLog sLog = new DvbLog(CursorToData.class);

    /**
     * Reads frequency, modulation, symbol rate and the PAT, SDT and CAT versions from the row. On
     * an unreadable cursor the target comes back unchanged, or new when null was passed. The NIT
     * version is not read here; CursorTo_StTunerLockParam adds it afterwards.
     */
    public static StTransponder CursorTo_StTransponder(Cursor cur, StTransponder tp) {

        if (tp == null) {
            tp = new StTransponder();
        }

        if (CursorHelper.isReadable(cur)) {
            tp.frequencyKHz = cur.getInt(cur.getColumnIndex("Frequency"));
            tp.modulation = cur.getInt(cur.getColumnIndex("Modulation"));
            tp.symbolRateKHz = cur.getInt(cur.getColumnIndex("SymbolRate"));
            tp.nPATVersion = cur.getInt(cur.getColumnIndex("NPATVersion"));
            tp.nSDTVersion = cur.getInt(cur.getColumnIndex("NSDTVersion"));
            tp.nCATVersion = cur.getInt(cur.getColumnIndex("NCATVersion"));
        } else {
            sLog.LOGE("CursorTo_StTransponder(), invalid cursor! cur=" + cur);
        }

        return tp;
    }

    /**
     * AllowTuners, both LNB frequencies and the type are read on every readable row. The switching
     * fields below are read only when the row describes an LNB. Otherwise they keep whatever the
     * passed-in object already held, so a reused target can carry values from an earlier row.
     */
    public static StLnb CursorTo_StLnb(Cursor cur, StLnb lnb) {

        if (lnb == null) {
            lnb = new StLnb();
        }

        if (CursorHelper.isReadable(cur)) {
            lnb.allowTuners = cur.getInt(cur.getColumnIndex("AllowTuners"));
            lnb.lnbFrequency1KHz = cur.getInt(cur.getColumnIndex("Lnb1Frequency"));
            lnb.lnbFrequency2KHz = cur.getInt(cur.getColumnIndex("Lnb2Frequency"));
            lnb.lnbType = cur.getInt(cur.getColumnIndex("LnbType"));

            // TODO judge only by lnbType or freq?
            if (LnbType.isValid(lnb.lnbType) || lnb.lnbFrequency1KHz > 0
                    || lnb.lnbFrequency2KHz > 0) {

                // Reached when the type is valid or either frequency is positive. For example, an
                // invalid type with Lnb1Frequency 0 and Lnb2Frequency 10600000 still enters. An
                // invalid type with both frequencies 0 skips all seven fields.
                lnb.lnbVoltage = cur.getInt(cur.getColumnIndex("LnbVoltage"));
                lnb.tone22KHz = cur.getInt(cur.getColumnIndex("Tone22KHz"));
                lnb.toneBurst = cur.getInt(cur.getColumnIndex("ToneBurst"));
                lnb.sw12v = cur.getInt(cur.getColumnIndex("Sw12v"));
                lnb.diseqcType = cur.getInt(cur.getColumnIndex("DiseqcType"));
                lnb.diseqcPort = cur.getInt(cur.getColumnIndex("DiseqcPort"));
                lnb.positioner = cur.getInt(cur.getColumnIndex("Positioner"));
            }
        } else {
            sLog.LOGE("CursorTo_StLnb(), invalid cursor! cur=" + cur);
        }

        return lnb;
    }

    /**
     * Builds tuning parameters from a row that joins transponder and LNB columns. bUseLnb and
     * lnbParam are decided by the same LNB test that CursorTo_StLnb applies.
     */
    public static StTunerLockParam CursorTo_StTunerLockParam(Cursor cur, StTunerLockParam lockParam) {

        if (lockParam == null) {
            lockParam = new StTunerLockParam();
        }

        if (CursorHelper.isReadable(cur)) {

            // A new transponder object is made on every call, so any tpParam already held by
            // lockParam is replaced rather than reused.
            lockParam.tpParam = CursorTo_StTransponder(cur, null);
            lockParam.tpParam.nNITVersion = cur.getInt(cur.getColumnIndex("NitVersion"));

            try {
                // getColumnIndexOrThrow raises IllegalArgumentException when a column is absent,
                // which sends a row without LNB columns to the catch below.
                int lnbFreq1 = cur.getInt(cur.getColumnIndexOrThrow("Lnb1Frequency"));
                int lnbFreq2 = cur.getInt(cur.getColumnIndexOrThrow("Lnb2Frequency"));
                int lnbType = cur.getInt(cur.getColumnIndexOrThrow("LnbType"));

                // This is the inverse of the test in CursorTo_StLnb: there is no LNB only when the
                // type is invalid and neither frequency is positive. Both frequencies 0 with an
                // invalid type give bUseLnb false and a null lnbParam.
                if ((false == LnbType.isValid(lnbType))
                        && (lnbFreq1 <= 0 && lnbFreq2 <= 0)) {
                    lockParam.bUseLnb = false;
                    lockParam.lnbParam = null;
                } else {
                    lockParam.bUseLnb = true;
                    // Passing null makes the LNB reader start from a new object, so its
                    // conditional fields cannot carry over from an earlier row.
                    lockParam.lnbParam = CursorTo_StLnb(cur, null);
                }
            } catch (IllegalArgumentException e) {
               // With a missing LNB column, bUseLnb and lnbParam keep their earlier values, while
               // tpParam has already been filled from this row.
               e.printStackTrace();
            }

        } else {
            sLog.LOGE("CursorTo_StTunerLockParam(), invalid cursor! cur=" + cur);
        }
        return lockParam;
    }

    /**
     * The playback fields are read on every readable row: service type, PCR and PMT PIDs, service
     * identity, one video track, one audio track and the FTA flags. When bJustForPlay is false,
     * the optional columns are read too, each with a fallback when the column is absent. When it
     * is true, those fields keep their previous values.
     */
    public static StChannel CursorTo_StChannel(Cursor cur, StChannel channel, boolean bJustForPlay) {

        if (channel == null) {
            channel = new StChannel();
        }

        if (CursorHelper.isReadable(cur)) {

            channel.serviceType = cur.getInt(cur.getColumnIndex("ServiceType"));
            channel.pcrPid = cur.getInt(cur.getColumnIndex("PcrPid"));
            channel.pmtPid = cur.getInt(cur.getColumnIndex("PmtPid"));
            channel.pmtVersion = cur.getInt(cur.getColumnIndex("PmtVersion"));

            // serviceIdent and videoTrack are reused when present, whereas audioTrack is replaced
            // with a new one-element array on every call.
            if (channel.serviceIdent == null) {
                channel.serviceIdent = new StServiceIdent();
            }
            channel.serviceIdent.serviceId = cur.getInt(cur.getColumnIndex("ServiceId"));
            channel.serviceIdent.transportStreamId = cur.getInt(cur.getColumnIndex("TsId"));
            channel.serviceIdent.originalNetworkId = cur.getInt(cur.getColumnIndex("OrgNetId"));

            if (channel.videoTrack == null) {
                channel.videoTrack = new StVideoTrack();
            }
            channel.videoTrack.streamPid = cur.getInt(cur.getColumnIndex("VideoStreamPid"));
            channel.videoTrack.pesType = cur.getInt(cur.getColumnIndex("VideoPesType"));
            int ftaFlag = cur.getInt(cur.getColumnIndex("VideoFtaFlag"));
            // Any nonzero stored value counts as true, here and for the other 0/1 flag columns.
            channel.videoTrack.ftaFlag = (ftaFlag != 0);

            channel.audioTrack = new StAudioTrack[1];
            channel.audioTrack[0] = new StAudioTrack();
            channel.audioTrack[0].streamPid = cur.getInt(cur.getColumnIndex("AudioStreamPid"));
            channel.audioTrack[0].pesType = cur.getInt(cur.getColumnIndex("AudioPesType"));
            channel.audioTrack[0].langCode = cur.getInt(cur.getColumnIndex("AudioLangCode"));
            ftaFlag = cur.getInt(cur.getColumnIndex("AudioFtaFlag"));
            channel.audioTrack[0].ftaFlag = (ftaFlag != 0);

            ftaFlag = cur.getInt(cur.getColumnIndex("FTAFlag"));
            channel.ftaFlag = (ftaFlag != 0);

            if (bJustForPlay == false) {

                // getColumnIndex returns -1 for an absent column, so these checks let cursors
                // without the optional columns use this reader.
                int columnIndex = cur.getColumnIndex("HdSdFLAG");
                if (columnIndex >= 0) {
                    channel.hdSdFlag = cur.getInt(columnIndex);
                } else {
                    channel.hdSdFlag = 0;
                }

                columnIndex = cur.getColumnIndex("LogicNumber");
                if (columnIndex >= 0) {
                    channel.logicNumber = cur.getInt(columnIndex);
                } else {
                    // Fallbacks when a column is absent: 65535 for the logic number, 255 for the
                    // service org type, -1 for both volume fields, and null for both names.
                    channel.logicNumber = 65535;
                }

                columnIndex = cur.getColumnIndex("ServiceName");
                if (columnIndex >= 0) {
                    channel.serviceName = cur.getString(columnIndex);
                } else {
                    channel.serviceName = null;
                }

                columnIndex = cur.getColumnIndex("ProviderName");
                if (columnIndex >= 0) {
                    channel.providerName = cur.getString(columnIndex);
                } else {
                    channel.providerName = null;
                }

                columnIndex = cur.getColumnIndex("ServiceOrgType");
                if (columnIndex >= 0) {
                    channel.serviceOrgType = cur.getInt(columnIndex);
                } else {
                    channel.serviceOrgType = 255;
                }

                columnIndex = cur.getColumnIndex("VolBalance");
                if (columnIndex >= 0) {
                    channel.volBalance = cur.getInt(columnIndex);
                } else {
                    channel.volBalance = -1;
                }

                columnIndex = cur.getColumnIndex("VolCompensation");
                if (columnIndex >= 0) {
                    channel.volCompensation = cur.getInt(columnIndex);
                } else {
                    channel.volCompensation = -1;
                }

                // CA system ids are stored as hex values separated by '#'
                columnIndex = cur.getColumnIndex("CaSystemId");
                // Cleared first, so a reused channel never keeps the ids of an earlier row. It
                // stays null when the column is absent, holds null, or yields no parsable id.
                channel.caSysIds = null;
                if (columnIndex >= 0) {

                    String caString = cur.getString(columnIndex);
                    // split drops trailing empty pieces but keeps leading and inner ones, such as
                    // those from "#0B00##1802".
                    String[] caStrings = caString != null ? caString.split("#") : null;

                    if (caStrings != null && caStrings.length > 0) {

                        // A set removes duplicates, so "0B00#0b00" gives one id. HashSet iteration
                        // order decides the array order, not the stored order.
                        Set<Integer> caSets = new HashSet<>();
                        for (String c : caStrings) {
                            if (c.length() > 0) {
                                try {
                                    // Each piece is parsed as hexadecimal, and a piece that fails
                                    // to parse is dropped without logging. "0B00#zz#1802" yields
                                    // 0xB00 and 0x1802.
                                    int caInt = Integer.parseInt(c, 16);
                                    caSets.add(caInt);
                                } catch (NumberFormatException e) {
                                }
                            }
                        }

                        if (!caSets.isEmpty()) {
                            channel.caSysIds = new int[caSets.size()];
                            int i = 0;
                            for (Integer in : caSets) {
                                channel.caSysIds[i++] = in;
                            }
                        }
                    }
                }

                //teletext
                columnIndex = cur.getColumnIndex("TeletextStreamPid");
                // Only the stream PID column decides whether teletext exists. When it is present,
                // a one-element array is built from the PID, PES type, StreamDesc (stored in
                // langCode) and FTA columns, and the other three columns are read without an index
                // check.
                if (columnIndex >= 0) {
                    channel.teletext = new StPidStream[1];

                    channel.teletext[0] = new StPidStream();
                    channel.teletext[0].streamPid = cur.getInt(columnIndex);

                    columnIndex = cur.getColumnIndex("TeletextPesType");
                    channel.teletext[0].pesType = cur.getInt(columnIndex);

                    columnIndex = cur.getColumnIndex("TeletextStreamDesc");
                    channel.teletext[0].langCode = cur.getInt(columnIndex);

                    columnIndex = cur.getColumnIndex("TeletextFtaFlag");
                    channel.teletext[0].ftaFlag = (cur.getInt(columnIndex) != 0);

                } else {
                    // Without the column, teletext is reset to null, so a reused channel does not
                    // keep a teletext stream from an earlier row.
                    channel.teletext = null;
                }

                //subtitle
                columnIndex = cur.getColumnIndex("SubtitleStreamPid");
                // Subtitles follow the same pattern as teletext, with their own four columns and
                // null when the PID column is absent.
                if (columnIndex >= 0) {
                    channel.subtitle = new StPidStream[1];

                    channel.subtitle[0] = new StPidStream();
                    channel.subtitle[0].streamPid = cur.getInt(columnIndex);

                    columnIndex = cur.getColumnIndex("SubtitlePesType");
                    channel.subtitle[0].pesType = cur.getInt(columnIndex);

                    columnIndex = cur.getColumnIndex("SubtitleStreamDesc");
                    channel.subtitle[0].langCode = cur.getInt(columnIndex);

                    columnIndex = cur.getColumnIndex("SubtitleFtaFlag");
                    channel.subtitle[0].ftaFlag = (cur.getInt(columnIndex) != 0);
                } else {
                    channel.subtitle = null;
                }
            }

        } else {
            sLog.LOGE("CursorTo_StChannel(), invalid cursor! cur=" + cur);
        }
        return channel;
    }

    /**
     * Reads one EIT event into event. The service identity is always a new object. The start comes
     * as separate MJD and UTC integers, and the BHasExtraDesc column feeds bHasExtraText. Unlike
     * most readers, it logs nothing when the cursor is not readable.
     */
    public static StEitEvent CursorTo_StEitEvent(Cursor cur, StEitEvent event) {

        if (event == null) {
            event = new StEitEvent();
        }

        if (CursorHelper.isReadable(cur)) {
            // The service identity is replaced on every call, unlike the channel reader, which
            // reuses an existing one.
            event.servIdent = new StServiceIdent();
            event.servIdent.serviceId = cur.getInt(cur.getColumnIndex("ServiceId"));
            event.servIdent.transportStreamId = cur.getInt(cur.getColumnIndex("TsId"));
            event.servIdent.originalNetworkId = cur.getInt(cur.getColumnIndex("OrgNetId"));

            event.eventId = cur.getInt(cur.getColumnIndex("EventId"));
            event.startMjd = cur.getInt(cur.getColumnIndex("StartMjd"));
            event.startUtc = cur.getInt(cur.getColumnIndex("StartUtc"));
            event.durationUtc = cur.getInt(cur.getColumnIndex("DurationUtc"));
            event.eventName = cur.getString(cur.getColumnIndex("EventName"));
            event.eventType = cur.getInt(cur.getColumnIndex("EventType"));
            event.parentRating = cur.getInt(cur.getColumnIndex("ParentRating"));

            int bTimeshiftEvent = cur.getInt(cur.getColumnIndex("BTimeshiftEvent"));
            event.bTimeshiftEvent = (bTimeshiftEvent != 0);

            event.refServiceId = cur.getInt(cur.getColumnIndex("RefServiceId"));
            event.refEventId = cur.getInt(cur.getColumnIndex("RefEventId"));

            int bHasText = cur.getInt(cur.getColumnIndex("BHasText"));
            event.bHasText = (bHasText != 0);

            int bHasExtraText = cur.getInt(cur.getColumnIndex("BHasExtraDesc"));
            event.bHasExtraText = (bHasExtraText != 0);

            event.reserveId = cur.getInt(cur.getColumnIndex("ReserveId"));

            int bReserve = cur.getInt(cur.getColumnIndex("Reserved"));
            event.bReserve = (bReserve != 0);

            int bRecord = cur.getInt(cur.getColumnIndex("Record"));
            event.bRecord = (bRecord != 0);

            int bPvrRecord = cur.getInt(cur.getColumnIndex("PvrRecord"));
            event.bPvrRecord = (bPvrRecord != 0);

            event.repeatType = cur.getInt(cur.getColumnIndex("Repeat"));
        }

        return event;
    }

    /**
     * Fills both parts from the same row, passing the existing inner objects down for reuse.
     * bJustForPlay affects only the channel part. On an unreadable cursor, nothing is logged and
     * the inner objects are left as they were.
     */
    public static StChannelWithTp CursorTo_StChannelWithTp(Cursor cur,
            StChannelWithTp channel, boolean bJustForPlay) {
        if (channel == null) {
            channel = new StChannelWithTp();
        }
        if (CursorHelper.isReadable(cur)) {
            channel.channel = CursorTo_StChannel(cur, channel.channel, bJustForPlay);
            // The lock-parameter reader always rebuilds tpParam, so only the lockParam object
            // itself is reused across rows.
            channel.lockParam = CursorTo_StTunerLockParam(cur, channel.lockParam);
        }
        return channel;
    }
}
