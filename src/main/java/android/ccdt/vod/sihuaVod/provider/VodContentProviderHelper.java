/*
 * Reads and writes VOD server settings, program and event lists, and network-PVR rows through a
 * ContentResolver using VodPrograms provider URIs. Each settings getter picks its VodInfo row from
 * getVodConfigMode plus one, and setVodConfigMode is what stores that mode in a system property,
 * so the two must agree on the mode numbering. Most getters catch provider errors, log them
 * through sLog, and return a sentinel (0, -1, null or a default StVodInfo) instead of throwing.
 * The nPvr methods insert, delete and probe rows of Table_NPvrs, and addUserNPvr first looks up
 * the channel of a service in View_Programs.
 */
package android.ccdt.vod.sihuaVod.provider;

import android.ccdt.utils.DvbLog;
import android.ccdt.vod.sihuaVod.data.StVodInfo;
import android.ccdt.vod.sihuaVod.utils.TsgCommunicate;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemProperties;

/**
 * Static helpers over the VOD content provider. Settings reads use the VodInfo row of the current
 * config mode (_id 1 Auto, _id 2 ManualWork, which setVodInfo writes), and each getter opens and closes its own cursor. Methods that return a Cursor leave closing it to
 * the caller.
 */
public final class VodContentProviderHelper {
    
    /**
     * Single logger shared by every static helper; each message names its method so failures can
     * be told apart in the log.
     */
    private static final DvbLog sLog = new DvbLog(VodContentProviderHelper.class);
    
    /**
     * Sentinel address compared against getIpAddress results; a match is only logged, and the
     * value is still returned to the caller.
     */
    private static final String INVALID_IP_ADDRESS = "0.0.0.0";
    /**
     * Sentinel for an empty ip:port pair; getIndexAddrString returns null when the joined string
     * equals it exactly.
     */
    private static final String INVALID_INDEX_ADDRESS = "0.0.0.0:0";
    /**
     * Port value that getPort returns for every failure, so callers cannot tell a stored port of 0
     * from a lookup failure.
     */
    private static final int INVALID_PORT = 0;
    
    /**
     * Selects which server's address and port columns a getter reads (Epg, Tsg or Srm); the shown
     * switches branch on the constant itself, not on value.
     */
    public static enum VodEntryType {
        EPG_Addr(0), STG_Addr(1), SRM_Addr(2);
        
        private final int value;
        
        VodEntryType(int value) {
            this.value = value;
        }
        
        public int getValue() {
            return value;
        }
    }
    
    /**
     * Vod playback mode
     */
    public static enum VodPlayMode {
        /**
         * Values stored in the VodPlayMode column; MAX_VALUE acts as an upper bound and as a
         * failure marker in getVodMode, and setVodInfo compares against IP.
         */
        IP(0), QAM(1), AUTO(2), MAX_VALUE(3);
        
        private final int value;
        
        VodPlayMode(final int value) {
            this.value = value;
        }
        
        public int getValue() {
            return this.value;
        }
    }
    
    /**
     * Vod IP configure mode
     */
    public static enum ConfigMode {
        /**
         * The value is persisted in persist.sys.vod.net.configmode, and value plus one is the _id
         * of the VodInfo row in use, so Auto maps to row 1 and ManualWork to row 2.
         */
        Auto(0), ManualWork(1);
        
        private final int value;
        
        ConfigMode(final int value) {
            this.value = value;
        }
        
        public int getValue() {
            return this.value;
        }
    }
    
    /**
     * Returns the integer QamName column of the active VodInfo row, or 0 when the resolver is
     * null, no row matches, or the query throws.
     */
    public static final int getQamName(ContentResolver resolver) {
        int qamName = 0;
        
        if (resolver == null) {
            sLog.LOGE("getQamName(), invalid resolver object!");
            return qamName;
        }
        
        Cursor cur = null;
        try {
            final String selection = "_id = ?";
            // The row id is built as text, e.g. a stored mode of 1 yields "2"; a non-numeric
            // property makes parseInt throw inside this try, so the method falls back to 0.
            final String[] selectionArgs = new String[] {"" + (getVodConfigMode() + 1)};
            
            cur = resolver.query(VodPrograms.ProviderUri.Table_VodInfo, null, selection, selectionArgs, null);
            if (cur != null && cur.moveToFirst()) {
                qamName = cur.getInt(cur.getColumnIndex("QamName"));
            }
        } catch (Exception e) {
            sLog.LOGE("getQamName(), failed with exception! " + e.getMessage());
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        
        return qamName;
    }
    
    /**
     * Returns the port column matching type from the active VodInfo row; any failure path leaves
     * INVALID_PORT.
     */
    public static final int getPort(ContentResolver resolver, VodEntryType type) {
        int vodPort = INVALID_PORT;
        
        if (type == null || resolver == null) {
            sLog.LOGE("getPort(), invalid type or resolver object!");
            return vodPort;
        }
        
        Cursor cur = null;
        try {
            final String selection = "_id = ?";
            final String[] selectionArgs = new String[] {"" + (getVodConfigMode() + 1)};
            
            cur = resolver.query(VodPrograms.ProviderUri.Table_VodInfo, null, selection, selectionArgs, null);
            if (cur != null && cur.moveToFirst()) {
                switch (type) {
                case EPG_Addr:
                    vodPort = cur.getInt(cur.getColumnIndex("EpgPort"));
                    break;
                    
                case STG_Addr:
                    // The Tsg port column is named TsgProt in this table, and getIndexAddrString
                    // and getVodInfo read the same name, so a schema rename must change all three.
                    vodPort = cur.getInt(cur.getColumnIndex("TsgProt"));
                    break;
                    
                case SRM_Addr:
                    vodPort = cur.getInt(cur.getColumnIndex("SrmPort"));
                    break;
                    
                default:
                    sLog.LOGE("getIndexAddrString(), error type! type = " + type);
                    vodPort = INVALID_PORT;
                    break;
                }
            }
        } catch (Exception e) {
            sLog.LOGE("getPort(), failed with exception! " + e.getMessage());
            // Resets to the sentinel so an exception raised after a partial read still yields 0.
            vodPort = INVALID_PORT;
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        
        // Only logs; the 0 is still returned, so callers must test for it themselves.
        if (vodPort == INVALID_PORT) {
            sLog.LOGE("getPort(), failed! erro port[" + vodPort + "]");
        }
        
        return vodPort;
    }

    /**
     * Returns the dotted IPv4 string for type from the active VodInfo row, or null when arguments
     * are null, no row matches, or the query throws.
     */
    public static final String getIpAddress(ContentResolver resolver, VodEntryType type) {
        String vodIpAddress = null;
        
        if (type == null || resolver == null) {
            sLog.LOGE("getIpAddress(), invalid type or resolver object!");
            return vodIpAddress;
        }
        
        Cursor cur = null;
        try {
            final String selection = "_id = ?";
            final String[] selectionArgs = new String[] {"" + (getVodConfigMode() + 1)};
            
            cur = resolver.query(VodPrograms.ProviderUri.Table_VodInfo, null, selection, selectionArgs, null);
            if (cur != null && cur.moveToFirst()) {
                switch (type) {
                case EPG_Addr:
                    vodIpAddress = cur.getString(cur.getColumnIndex("EpgAddr_Ipv4"));
                    break;
                    
                case STG_Addr:
                    vodIpAddress = cur.getString(cur.getColumnIndex("TsgAddr_Ipv4"));
                    break;
                    
                case SRM_Addr:
                    vodIpAddress = cur.getString(cur.getColumnIndex("SrmAddr_Ipv4"));
                    break;
                    
                default:
                    sLog.LOGE("getIpAddress(), error type! type = " + type);
                    vodIpAddress = null;
                    break;
                }
            }
        } catch (Exception e) {
            sLog.LOGE("getIpAddress(), failed with exception! " + e.getMessage());
            vodIpAddress = null;
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        
        if (vodIpAddress == null || vodIpAddress.equals(INVALID_IP_ADDRESS)) {
            sLog.LOGE("getIpAddress(), failed! erro address[" + vodIpAddress + "]");
        }
        
        return vodIpAddress;
    }
    
    public static final String getIndexAddrString(ContentResolver resolver, VodEntryType type) {
        String indexAddr = null;
        
        if (type == null || resolver == null) {
            sLog.LOGE("getIndexAddr(), invalid type or resolver object!");
            return indexAddr;
        }
        
        Cursor cur = null;
        try {
            final String selection = "_id = ?";
            final String[] selectionArgs = new String[] {"" + (getVodConfigMode() + 1)};
            
            cur = resolver.query(VodPrograms.ProviderUri.Table_VodInfo, null, selection, selectionArgs, null);
            
            if (cur != null && cur.moveToFirst()) {
                switch (type) {
                case EPG_Addr:
                    // The port is read with getString so it joins the address as text without a
                    // separate conversion.
                    indexAddr = cur.getString(cur.getColumnIndex("EpgAddr_Ipv4")) + ":" +
                    		cur.getString(cur.getColumnIndex("EpgPort"));
                    break;
                    
                case STG_Addr:
                    indexAddr = cur.getString(cur.getColumnIndex("TsgAddr_Ipv4")) + ":" +
                    		cur.getString(cur.getColumnIndex("TsgProt"));
                    break;
                    
                case SRM_Addr:
                    indexAddr = cur.getString(cur.getColumnIndex("SrmAddr_Ipv4")) + ":" +
                    		cur.getString(cur.getColumnIndex("SrmPort"));
                    break;
                    
                default:
                    sLog.LOGE("getIndexAddrString(), error type! type = " + type);
                    indexAddr = null;
                    break;
                }
            }
        } catch (Exception e) {
            sLog.LOGE("getIndexAddrString(), failed with exception! " + e.getMessage());
            indexAddr = null;
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        
        if (indexAddr == null || indexAddr.equals(INVALID_INDEX_ADDRESS)) {
            sLog.LOGE("getIndexAddr(), failed! erro address[" + indexAddr + "]");
            return null;
        }
        
        return TsgCommunicate.getIndexUrlString(resolver, indexAddr);
    }
    
    /**
     * @param resolver
     * @return mode value (-1 or MAX_VALUE: failed; other: success)
     */
    public static final int getVodMode(ContentResolver resolver){
        // Stays -1 when no row matches or the query throws, while a null resolver returns
        // MAX_VALUE (3), so callers must reject both values, as the javadoc states.
        int playMode = -1;
        
        if (resolver == null) {
            sLog.LOGE("getIndexAddr(), invalid resolver object!");
            return VodPlayMode.MAX_VALUE.getValue();
        }
        
        Cursor cur = null;
        try {
            final String selection = "_id = ?";
            final String[] selectionArgs = new String[] {"" + (getVodConfigMode() + 1)};
            
            cur = resolver.query(VodPrograms.ProviderUri.Table_VodInfo, null, selection, selectionArgs, null);
            if (cur != null && cur.moveToFirst()) {
                playMode = cur.getInt(cur.getColumnIndex("VodPlayMode"));
            }
        } catch (Exception e) {
            sLog.LOGE("getVodMode(), failed with exception! " + e.getMessage());
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        
        // Only warns; the invalid value is still passed back to the caller.
        if (playMode == -1 || playMode == VodPlayMode.MAX_VALUE.getValue()) {
            sLog.LOGW("getVodMode(), failed! error playMode = " + playMode);
        }
        
        return playMode;
    }
    
    /**
     * Returns every View_Programs row with _id of 1 or more, all columns, in provider order; the
     * caller owns and must close the cursor, and provider exceptions are not caught here.
     */
    public static final Cursor getProgramList(ContentResolver resolver) {
        Cursor cursor = null;
        
        if (resolver == null) {
            sLog.LOGE("getProgramList(), invalid resolver object!");
            return null;
        }
        
        final String selection = "_id >= ?";
        final String[] selectionArgs = new String[] {"1"};
        
        cursor = resolver.query(VodPrograms.ProviderUri.View_Programs, null, selection, selectionArgs, null);
        
        return cursor;
    }
    
    /**
     * Same query as getProgramList but with a projection; a null columns array asks the provider
     * for all columns, as ContentResolver.query defines.
     */
    public static final Cursor getProgramListWithColumns(ContentResolver resolver, String[] columns) {
        Cursor cursor = null;
        
        if (resolver == null) {
            sLog.LOGE("getProgramList(), invalid resolver object!");
            return null;
        }
        
        final String selection = "_id >= ?";
        final String[] selectionArgs = new String[] {"1"};
        
        cursor = resolver.query(VodPrograms.ProviderUri.View_Programs, columns, selection, selectionArgs, null);
        
        return cursor;
    }
    
    /**
     * Queries Table_Events for all rows with _id of 1 or more; the caller must close the returned
     * cursor, and exceptions propagate.
     */
    public static final Cursor getEventsList(ContentResolver resolver, String[] programList) {
        
        Cursor cursor = null;
        
        if (resolver == null) {
            sLog.LOGE("getEventsList(), invalid resolver object!");
            return null;
        }
        
        final String selection = "_id >= ?";
        final String[] selectionArgs = new String[] {"1"};
        
        cursor = resolver.query(VodPrograms.ProviderUri.Table_Events, null, selection, selectionArgs, null);
        
        return cursor;
    }
    
    /**
     * @return >0: success; -1: failed
     */
    public static final int addUserNPvr(ContentResolver resolver, int serviceId, int eventId, String serviceName, String eventName, 
            String startTime, String endTime) {
        // Works in two steps: resolve serviceId to a channelID through View_Programs, then insert
        // a Table_NPvrs row, returning the new row id taken from the inserted Uri.
        int nPvrId = -1;

        if (resolver == null) {
            sLog.LOGE("addUserNPvr(), invalid resolver object!");
            return nPvrId;
        }
        
        Cursor cur = null;
        // -1 marks that no program matched, and it blocks the insert below.
        int channelId = -1;
        try {
            final String selection = "serviceId = ?";
            final String[] selectionArgs = new String[] {"" + serviceId};
            
            cur = resolver.query(VodPrograms.ProviderUri.View_Programs, null, selection, selectionArgs, null);
            if (cur != null && cur.moveToFirst()) {
                channelId = cur.getInt(cur.getColumnIndex("channelID"));
            }
        } catch (Exception e) {
            sLog.LOGE("addUserNPvr(), failed with exception! " + e.getMessage());
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        
        // Without a matching program no row is inserted, and the request details are logged for
        // diagnosis.
        if (channelId == -1) {
            sLog.LOGE("addUserNPvr() failed! serviceId[" + serviceId + "] eventName[" + eventName 
                    + "] startTime[" + startTime + "] endTime[" + endTime + "]");
            return nPvrId;
        }
        
        final ContentValues nPvrValues = new ContentValues();
        nPvrValues.put("channelId", channelId);
        nPvrValues.put("ServiceId", serviceId);
        nPvrValues.put("ServiceName", serviceName);
        nPvrValues.put("EventId", eventId);
        nPvrValues.put("EventName", eventName);
        nPvrValues.put("StartTime", startTime);
        nPvrValues.put("EndTime", endTime);
        
        try {
            final Uri addUri = resolver.insert(VodPrograms.ProviderUri.Table_NPvrs, nPvrValues);
            // The new id is the last path segment of the returned Uri, e.g. a Uri ending in /5
            // gives 5; a null Uri or non-numeric segment throws and is mapped to -1.
            nPvrId = Integer.parseInt(addUri.getLastPathSegment());
        } catch (Exception e) {
            sLog.LOGE("addUserNPvr(), failed with excpetion! " + e.getMessage());
            nPvrId = -1;
        }
        
        return nPvrId;
    }
    
    /**
     * Remove one npvr according to npvr id
     * 
     * @return >0: success; -1: failed
     */
    public static final int removeUserNPvr(ContentResolver resolver, int serviceKey) {
        // Deletes the nPvr whose _id equals serviceKey and returns the provider's deleted-row
        // count, so 0 means nothing matched; non-positive keys and exceptions return -1.
        int rst = -1;
        
        if (resolver == null || serviceKey <= 0) {
            sLog.LOGE("removeUserNPvr(), invalid resolver object! serviceKey[" + serviceKey +"]");
            return rst;
        }
        
        final String selection = "_id = ?";
        final String[] selectionArgs = new String[] {"" + serviceKey};
        
        try {
            rst = resolver.delete(VodPrograms.ProviderUri.Table_NPvrs, selection, selectionArgs);
        } catch (Exception e) {
            sLog.LOGE("removeUserNPvr(), failed with exception! " + e.getMessage());
            rst = -1;
        }
        
        return rst;
    }

    /**
     * Deletes nPvr rows matching both ServiceId and EventId and returns the deleted count; unlike
     * the single-key overload, provider exceptions propagate.
     */
    public static final int removeUserNPvr(ContentResolver resolver, int serviceId, int eventId) {
        int rst = -1;

        if (resolver == null) {
            sLog.LOGE("removeUserNPvr(), invalid resolver object! " + "serviceId[" + serviceId + "], eventId[" + eventId
                    + "]");
            return rst;
        }

        final String selection = "ServiceId = ? and EventId = ?";
        final String[] selectionArgs = new String[] { "" + serviceId, "" + eventId };

        rst = resolver.delete(VodPrograms.ProviderUri.Table_NPvrs, selection, selectionArgs);

        return rst;
    }
    
    /**
     * Remove all nPvrs
     */
    public static final int removeAllUserNPvr(ContentResolver resolver) {
        // The _id >= 0 selection matches every row with a non-negative id, clearing the table; the
        // deleted count is returned.
        int rst = -1;
        
        if (resolver == null) {
            sLog.LOGE("removeUserNPvr(), invalid resolver object!");
            return rst;
        }
        
        final String selection = "_id >= ?";
        final String[] selectionArgs = new String[] {String.valueOf(0)};
        
        rst = resolver.delete(VodPrograms.ProviderUri.Table_NPvrs, selection, selectionArgs);
        
        return rst;
    }
    
    /**
     * True when at least one nPvr row has this ServiceId and EventId; no match or an exception
     * during the query returns false, and the cursor is closed on every path.
     */
    public static final boolean isNPvrExists(ContentResolver resolver, int serviceId, int eventId) {
        if (resolver == null) {
            sLog.LOGE("isNPvrExists(), invalid resolver object! " + "serviceId[" + serviceId + "], eventId[" + eventId
                    + "]");
        }

        final String selection = "ServiceId = ? and EventId = ?";
        final String[] selectionArgs = new String[] { "" + serviceId, "" + eventId };

        Cursor cur = null;
        try {
            cur = resolver.query(VodPrograms.ProviderUri.Table_NPvrs, null, selection, selectionArgs, null);
            if (cur != null && cur.moveToFirst()) {
                return true;
            }
        } catch (Exception e) {
            sLog.LOGE("isNPvrExists(), query failed with exception!" + e.getMessage());
            return false;
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        return false;
    }
    
    /**
     * Returns all nPvr rows with _id of 1 or more, or null if the query throws; the caller must
     * close a non-null cursor.
     */
    public static final Cursor getNPvrList(ContentResolver resolver) {
        if (resolver == null) {
            sLog.LOGE("getNPvrList(), invalid resolver object! resolver[" + resolver + "]");
        }
        
        final String selection = "_id >= ?";
        final String[] selectionArgs = new String[] {"1"};
        
        Cursor cur = null;
        try {
            cur = resolver.query(VodPrograms.ProviderUri.Table_NPvrs, null, selection, selectionArgs, null);
        } catch (Exception e) {
            sLog.LOGE("getNPvrList(), failed with exception! " + e.getMessage());
        }
        
        return cur;
    }

    /**
     * Writes settings into VodInfo row 2 and edits the caller's ContentValues in place (removes
     * QamName, adds _Origin columns and _id), so callers should not reuse it expecting the
     * original contents.
     */
    public static final void setVodInfo(ContentResolver resolver, ContentValues values) {
        
        if (resolver == null || values == null) {
            sLog.LOGE("setVodInfo(), invalid object! resolver["+resolver+"], values["+values+"]");
        }
        
        // In IP mode the QamName key is dropped from the update, so any QAM name already stored in
        // the row is kept unchanged.
        if (values.containsKey("VodPlayMode")) {
            int playMode = values.getAsInteger("VodPlayMode");
            if (playMode == VodPlayMode.IP.getValue()) {
                values.remove("QamName");
            }
        }
        
        // Each dotted address is also stored in integer form in its _Origin column via
        // StVodInfo.IPV4ToInteger, so both representations change in the same update.
        if (values.containsKey("EpgAddr_Ipv4")) {
            final String ipAddr = values.getAsString("EpgAddr_Ipv4");
            values.put("EpgAddr_Origin", StVodInfo.IPV4ToInteger(ipAddr));
        }
        

        if (values.containsKey("TsgAddr_Ipv4")) {
            final String ipAddr = values.getAsString("TsgAddr_Ipv4");
            values.put("TsgAddr_Origin", StVodInfo.IPV4ToInteger(ipAddr));
        }

        if (values.containsKey("SrmAddr_Ipv4")) {
            final String ipAddr = values.getAsString("SrmAddr_Ipv4");
            values.put("SrmAddr_Origin", StVodInfo.IPV4ToInteger(ipAddr));
        }
        
        // Always targets row 2 regardless of the current config mode, so getters reflect these
        // values only while the stored mode is ManualWork.
        final String selection = "_id = ?";
        final String[] selectionArgs = new String[] {"2"};
        values.put("_id", 2);
        
        resolver.update(VodPrograms.ProviderUri.Table_VodInfo, values, selection, selectionArgs);
    }
    
    /**
     * Builds an StVodInfo from the active VodInfo row; with no matching row a default-constructed
     * object is returned, and on an exception any fields read before it stay set.
     */
    public static final StVodInfo getVodInfo(ContentResolver resolver) {
        if (resolver == null) {
            sLog.LOGE("getVodInfo(), invalid resolver object! resolver[" + resolver + "]");
        }
        
        final String selection = "_id = ?";
        // Computed outside the try block, so a non-numeric config-mode property makes parseInt
        // throw out of this method instead of being logged.
        final String[] selectionArgs = new String[] {"" + (getVodConfigMode() + 1)};
        
        StVodInfo vodInfo = new StVodInfo();
        
        Cursor cur = null;
        try {
            cur = resolver.query(VodPrograms.ProviderUri.Table_VodInfo, null, selection, selectionArgs, null);
            if (cur != null && cur.moveToFirst()) {
                vodInfo = new StVodInfo();
                vodInfo.mVodMode = cur.getInt(cur.getColumnIndex("VodPlayMode"));
                vodInfo.mEpgServerPort = cur.getInt(cur.getColumnIndex("EpgPort"));
                vodInfo.mTsgServerPort = cur.getInt(cur.getColumnIndex("TsgProt"));
                vodInfo.mSrmServerPort = cur.getInt(cur.getColumnIndex("SrmPort"));
                vodInfo.mQamName = cur.getInt(cur.getColumnIndex("QamName"));
                vodInfo.mEpgServerAddress = cur.getString(cur.getColumnIndex("EpgAddr_Ipv4"));
                vodInfo.mTsgServerAddress = cur.getString(cur.getColumnIndex("TsgAddr_Ipv4"));
                vodInfo.mSrmServerAddress = cur.getString(cur.getColumnIndex("SrmAddr_Ipv4"));
            } else {
                sLog.LOGE("format vod info failed!");
                return vodInfo;
            }
        } catch (Exception e) {
            sLog.LOGE("get vod info failed with exception! " + e.getMessage());
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        
        return vodInfo;
    }
    
    /**
     * Set vod config mode: auto or manual
     */
    public static final void setVodConfigMode(ContentResolver resolver, ConfigMode mode) {
        // Switches which VodInfo row every getter reads by persisting mode, then issues an update
        // on the selected row.
        if (resolver == null || mode == null) {
            sLog.LOGE("getVodInfo(), invalid params! mode[" + mode + "], resolver[" + resolver + "]");
        }
        
        // The property is written before the update, so getters use the new row even if the
        // provider update fails.
        SystemProperties.set("persist.sys.vod.net.configmode", "" + mode.getValue());
        
        final String selection = "_id = ?";
        final String[] selectionArgs = new String[] {"" + (mode.getValue() + 1)};
        
        final ContentValues values = new ContentValues();
        // The update sets _id to the value the selected row already has, so no stored column value
        // changes.
        values.put("_id", mode.getValue() + 1);
        
        resolver.update(VodPrograms.ProviderUri.Table_VodInfo, values, selection, selectionArgs);
    }
    
    /**
     * Reads the persisted mode; when the property is absent it returns Auto (0), which selects row
     * 1, and a non-numeric value makes Integer.parseInt throw NumberFormatException to the caller.
     */
    public static final int getVodConfigMode() {
        final String mode = SystemProperties.get("persist.sys.vod.net.configmode", null);
        
        if (mode == null) {
            // default config mode is Auto
            sLog.LOGE("getVodConfigMode(), failed! will take default config mode[Auto]!");
            return ConfigMode.Auto.getValue();
        } 
        return Integer.parseInt(mode);
    }
    
}
