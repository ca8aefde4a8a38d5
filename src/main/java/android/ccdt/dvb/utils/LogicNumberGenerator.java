/*
 * Hands out logic numbers for programs, transponders and networks while channels are stored, and
 * can renumber stored programs afterwards. getInstance creates one shared generator chosen by the
 * configured project name; subclasses replace the numbering rules, and the base class serves
 * unmatched names. A caller runs prepare to set the context and clear the three counters, asks for
 * numbers, then calls finish, which subclasses use for renumbering. Each counter is seeded from
 * the highest LogicNumber already in its table on first use after prepare, and then counts up in
 * memory. checkRebootAction runs a pending one-time action kept in a persistent system property,
 * then clears it.
 */
package android.ccdt.dvb.utils;

import android.ccdt.config.Config;
import android.ccdt.dvb.data.StChannel;
import android.ccdt.dvb.provider.Program;
import android.ccdt.utils.DvbLog;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.os.SystemProperties;

import java.util.ArrayList;

/**
 * 
 * @brief the generator of logic number.
 */
public class LogicNumberGenerator {
    protected final static DvbLog sLog = new DvbLog(LogicNumberGenerator.class);
    

    /** just reboot once 一次性的action, 只需要启动时执行一次生效, run once when reboot */
    protected final static String KeyRebootAction = "persist.sys.dvb.LNG.RebootAct";
    /**
     * Value stored in the property when no action is pending; checkRebootAction returns at once
     * when it reads this.
     */
    protected final static String InvalidRebootAction = "<n/a action>";
    
    /**
     * volatile so a thread taking the unlocked path in getInstance sees the instance fully built
     * inside the lock.
     */
    private static volatile LogicNumberGenerator msInstance = null;
    /**
     * Double-checked creation: the unlocked read returns an existing instance, and the check
     * inside the lock stops a waiting second caller from building another one.
     */
    public static LogicNumberGenerator getInstance() {
        if(msInstance != null) {
            return msInstance;
        } 
        
        synchronized(SortKeyGenerator.class) {
            if(msInstance == null) {
                Config config = Config.getInstance();
                String projectName = config.getProjectName();
                
                sLog.LOGD("getInstance(), ========= create instance of LogicNumberGenerator =========. projectName="+projectName);
                if("Common".equalsIgnoreCase(projectName)) {
                    msInstance = new LogicNumberGenerator();
                } else if("V200R301Baoding".equalsIgnoreCase(projectName)) {
                    msInstance = new LogicNumberGenerator_V200R301Baoding();
                } else if("V200R302AnGuang".equalsIgnoreCase(projectName)) {
                    msInstance = new LogicNumberGenerator_V200R302AnGuang();
                } else if("V200R303GuangXi".equalsIgnoreCase(projectName)) {
                    msInstance = new LogicNumberGenerator_V200R303GuangXi();
                } else if("V200R304Hebei".equalsIgnoreCase(projectName)) {
                    msInstance = new LogicNumberGenerator_V200R304Hebei();
                } else if("V200R302AnGuang-Liuan".equalsIgnoreCase(projectName)) {
                    msInstance = new LogicNumberGenerator_V200R302AnGuang();
                } else if("V202R201HaiWaiFta".equalsIgnoreCase(projectName)) {
                	msInstance = new LogicNumberGenerator_V202R201HaiWaiFta();
                } else {
                    sLog.LOGE("getInstance(), unknown project name!!! just use common.");
                    msInstance = new LogicNumberGenerator();
                }
                
            }
        }
        
        return msInstance;
    }
    
    
    /**
     * <p>public final void checkRebootAction(Context context)</p>
     * <p>执行一次性的action, 比如重置一些东西, 如果有的话 </p>
     * <p></p>
     * @param context 如果不等于null, 则覆盖mContext并启用(用完销毁).
     * <pre></pre>
     */
    public final void checkRebootAction(Context context) {
        // The property persists across restarts, so an action set by setRebootAction stays pending
        // until a call here has a usable context to run it.
        String action = SystemProperties.get(KeyRebootAction, InvalidRebootAction);

        if(InvalidRebootAction.equals(action)) {
            return;
        }
        
        sLog.LOGD("need reboot action first of all! action=" + action);
        boolean bNeedReset;
        
        // Remember whether a context was already held, so that a context passed only for this call
        // is dropped again by reset afterwards.
        bNeedReset = mContext == null? true: false; 
        
        if(context != null) {
            mContext = context;
        }
        
        if(mContext != null) {
            onRebootAction(action);
            // Clearing the property after the hook runs makes the action one-time. Without a
            // context it stays pending for a later call.
            setRebootAction(null);
            
            if(bNeedReset) {
                // Runs only when no context was held beforehand; reset also clears bIsPrepared, so
                // prepare is needed again before numbers can be issued.
                reset();
            }
            
        } else {
            sLog.LOGE("invalid context!");
        }
        
    }
    
    public final void setRebootAction(String action) {
        // null stores the no-action marker, which cancels any pending action.
        SystemProperties.set(KeyRebootAction, action==null? InvalidRebootAction: action);
    }
    
    /**
     * Hook for the pending action. It does nothing in this class, so here checkRebootAction only
     * clears the property.
     */
    protected void onRebootAction(String action) {
    }
    
    
    // create instance:
    // 1. check startup action.
    // 2. prepare
    // 3. do some work ...
    // 4. finish
    // if need to do several tasks, just repeat from step 2. to step 4. extra time, or they will be 
    // deal only once time ( 1. check startup action. 3. do some work .. ).
    
    protected Context mContext = null;
    /**
     * Set only by prepare when it has a context, and cleared by reset. Every get method returns -1
     * while it is false.
     */
    protected boolean bIsPrepared= false;
    
    /**
     * 0 marks a counter not yet seeded since prepare, which makes the next get method query its
     * table.
     */
    protected final static int INVALID_LOGIC_NUM = 0;
    protected int mProgramLogicNum;
    /**
     * Last transponder number given out, with the network key in the high 16 bits and the index in
     * the low 16 bits, so the next request for the same network can continue from it.
     */
    protected int mTranponderLogicNum;
    protected int mNetworkLogicNum;
    
    protected LogicNumberGenerator() {
        mContext = null;
        bIsPrepared = false;
        
        mProgramLogicNum = INVALID_LOGIC_NUM;
        mTranponderLogicNum = INVALID_LOGIC_NUM;
        mNetworkLogicNum = INVALID_LOGIC_NUM;
    }
    
    /**
     * <p>public void prepare(Context context, int flag)</p>
     * <p>reset some cache data. 
     * <br/> 清除内部缓存数据, 包括但不限于mTranponderLogicNum/mNetworkLogicNum/mProgramLogicNum等计数.
     * <br/> 在某些需要reload的地方调用.</p>
     * <p></p>
     * @param context 如果不等于null, 则覆盖mContext并启用(用完销毁).
     * @param flag 用户自定义的标识
     * <pre></pre>
     */
    public void prepare(Context context, int flag) {
        // A null context keeps the one already held. With neither, the counters and the prepared
        // flag stay as they were.
        if(context != null) {
            mContext = context;
        }
        if(mContext == null) {
            sLog.LOGE("prepare(), invalid context! ");
            return;
        }
        
        // Zeroing the counters forces each get method to reseed from the database on its next
        // call.
        mProgramLogicNum = 0;
        mTranponderLogicNum = 0;
        mNetworkLogicNum = 0;
        bIsPrepared = true;
    }
    
    /**
     * Hook called after a batch of numbering; subclasses can renumber here, and in this class it
     * does nothing.
     */
    public void finish(int flag) {
    }

    /**
     * <p>public void reset()</p>
     * <p></p>
     * <p>重置数据. 一般用不到外部调用此接口.</p>
     * <p></p>
     * <pre></pre>
     */
    public void reset() {
        // Drops the context too, so prepare must be given a context again before numbers can be
        // issued.
        bIsPrepared = false;
        mContext = null;
    }
    
    /**
     * <p>public int getProgramLogicNumber(StChannel program)</p>
     * <p></p>
     * <p>取电视的逻辑频道号</p>
     * <p></p>
     * @return 逻辑频道号, 未prepare时返回-1
     * @param program
     * <pre></pre>
     */
    public int getProgramLogicNumber(StChannel program) {
        if(bIsPrepared && mContext != null) {
            // Seeding happens only while the counter is 0: the highest LogicNumber in the programs
            // table becomes the start. A maximum of 120 makes this call return 121 and later calls
            // 122, 123 without querying. If the table is empty or its maximum is not positive, the
            // counter stays 0 and the first number is 1.
            if(mProgramLogicNum == 0) {
                // get new program logic number.
                String[] projection = new String[]{"LogicNumber"};
                String order = "LogicNumber" + " DESC";
                int logicNum;
                Cursor logicCur = mContext.getContentResolver().query(
                        Program.URI.TABLE_PROGRAMS, projection, null, 
                        null, order);
                if(logicCur != null && logicCur.moveToFirst()) {
                    logicNum = logicCur.getInt(logicCur.getColumnIndex("LogicNumber"));
                    if(logicNum > 0) {
                        mProgramLogicNum = logicNum;
                    } else {
                        sLog.LOGE("getProgramLogicNumber(), get invalid logic number! logicNum="+logicNum);
                    }
                    
                } else {
                    sLog.LOGE("getProgramLogicNumber(), prepare logicNumber Error!!");
                }
                if(logicCur != null)  logicCur.close();
            }
            
            mProgramLogicNum++;
            // program is read only for this log message, but it and its serviceIdent must be
            // non-null or the call throws.
            sLog.LOGD("getProgramLogicNumber(), logicNumber="+mProgramLogicNum
                    + ", servId="+program.serviceIdent.serviceId + ", servType="+program.serviceType + ", tpKey="+program.tpKey);
            
            return mProgramLogicNum;
            
        } else {
            sLog.LOGE("getProgramLogicNumber(), not prepare!");
            return -1;
        }
        
    }
    
    /**
     * Builds a transponder number as the low 16 bits of networkKey shifted up 16, plus tpIndex. A
     * tpIndex of 0 or more is used as given, and a negative one asks for the next index in that
     * network. tpIndex is added unmasked, so an index of 0x10000 or more carries into the network
     * half.
     */
    public int getTransponderLogicNumber(int networkKey, int tpIndex) {
        if(bIsPrepared && mContext != null) {
            if(tpIndex < 0) {
                // Continues in memory when the last number issued was for the same network, taking
                // its low 16 bits plus 1. The comparison only matches network keys from 0 to
                // 0xFFFF.
                if(mTranponderLogicNum != INVALID_LOGIC_NUM && ((mTranponderLogicNum >> 16)&0x0000FFFF) == networkKey) {
                    // last code is old network key, so allow get incremental value.
                    tpIndex = (mTranponderLogicNum&0x0000FFFF) + 1;
                } else {
                    // get new tp logic number.
                    String[] projection = new String[]{"LogicNumber"};
                    String selection = "NetworksId" + " = ?";
                    String[] selectionArgs = new String[]{String.valueOf(networkKey)};
                    String order = "LogicNumber" + " DESC";

                    // Otherwise it looks up this network's largest stored transponder number and
                    // takes its low 16 bits plus 1. A maximum of 0x00030005 for network 3 gives
                    // index 6 and result 0x00030006 (196614).
                    Cursor cur = mContext.getContentResolver().query(
                            Program.URI.TABLE_TRANSPONDERS, projection, selection
                            , selectionArgs, order);
                    
                    if(cur != null && cur.moveToFirst()) {
                        int maxlogicNum = cur.getInt(cur.getColumnIndex("LogicNumber"));
                        tpIndex = (maxlogicNum&0x0000FFFF) + 1;
                        
                    } else {
                        // A network with no stored transponders, or a failed query, starts its
                        // indexes at 0x4000.
                        tpIndex = (1<<14); // 0x4000
                        sLog.LOGE("getTransponderLogicNumber(), get max logic number failed!");
                    }
                    if(cur != null)  cur.close();
                }
            }
            
            // generate new tp logic number.
            mTranponderLogicNum = ((networkKey<<16) & 0xFFFF0000) + tpIndex;
            sLog.LOGD("getTransponderLogicNumber(), logicNumber="+mTranponderLogicNum + ", networkKey="+networkKey + ", tpIndex="+tpIndex);
            return mTranponderLogicNum;
            
        } else {
            sLog.LOGE("getTransponderLogicNumber(), not prepare!");
            return -1;
        }
        
    }

    public int getNetworkLogicNumber() {
        if(bIsPrepared && mContext != null) {
            // Seeded on first use from the largest LogicNumber in the networks table, so a maximum
            // of 4 gives 5. An empty table leaves the counter at 0, and the first number is 1.
            if(mNetworkLogicNum == 0) {
                // get new network logic number.
                String[] projection = new String[]{"LogicNumber"};
                String order = "LogicNumber" + " DESC";
                Cursor cur = mContext.getContentResolver().query(
                        Program.URI.TABLE_NETWORKS, projection, null, null, order);
                if(cur != null && cur.moveToFirst()) {
                    mNetworkLogicNum = cur.getInt(cur.getColumnIndex("LogicNumber"));
                    
                } else {
                    sLog.LOGE("getNetworkLogicNumber(), get max logic number failed!");
                }
                if(cur != null)  cur.close();
            }
            
            mNetworkLogicNum++;
            sLog.LOGD("getNetworkLogicNumber(), logicNumber="+mNetworkLogicNum);
            return mNetworkLogicNum;
            
        } else {
            sLog.LOGE("getNetworkLogicNumber(), not prepare!");
            return -1;
        }
        
    }

    /**
     * <p>public int getIdleProgramLogicNumFromDB(int serviceType, int minValue, int maxValue)</p>
     * <p></p>
     * <p>从数据库中取一个未被占用的逻辑台号</p>
     * <p></p>
     * @return 一般返回idle的合法逻辑台号,如果超出范围则返回-1.
     * @param minValue 范围的最小值.
     * @param maxValue 范围的最大值, maxValue不能小于minValue, 否则返回-1.
     * <pre></pre>
     */
    public int getIdleProgramLogicNumFromDB(int serviceType, int minValue, int maxValue) {
        // get new program logic number.
        int retLogicNum;
        
        if(bIsPrepared && mContext != null) {
            // A service type of 0xFF is refused, as is a range with minValue above maxValue.
            if(serviceType == 0xFF || minValue > maxValue) {
                sLog.LOGE("getIdleProgramLogicNumFromDB(), invalid param! serviceType=" + serviceType + ", minValue=" + minValue + ", maxValue=" + maxValue);
                return -1;
            }
            
            String[] projection = new String[]{"LogicNumber"};
            String selection = "ServiceType" + " = ?";
            String[] selectionArgs = new String[]{String.valueOf(serviceType)};
            String order = "LogicNumber" + " ASC";

            // The candidate starts at minValue, or 0 when minValue is negative. A negative
            // minValue also makes every row count in the scan below, and a negative maxValue means
            // no upper limit.
            retLogicNum = (minValue >= 0? minValue: 0);
            Cursor cur = mContext.getContentResolver().query(
                    Program.URI.TABLE_PROGRAMS, projection, selection, selectionArgs, order);
            if(cur != null) {
                // Single-pass block so break can leave early. With no matching rows, the candidate
                // is returned unchanged.
                do {
                    if(!cur.moveToFirst()) {
                        break;
                    }
                    
                    int logicNumIndex =cur.getColumnIndex("LogicNumber");
                    int testLogicNum = -1;
                    
                    // With a lower bound and at least 10 rows, a binary search first places the
                    // cursor near minValue. beginPosi only ever moves onto rows below minValue, so
                    // starting there skips only such rows; an exact hit starts at the matching row
                    // instead.
                    if(minValue >= 0 && cur.getCount() >= 10) {
                        // binary search to speed.
                        int beginPosi=0, endPosi=cur.getCount()-1;
                        int dstPosi = (beginPosi+endPosi)/2;
                        while(true) {
                            if(dstPosi <= beginPosi || dstPosi >= endPosi) {
                                cur.moveToPosition(beginPosi);
                                break;
                            }
                            cur.moveToPosition(dstPosi);
                            testLogicNum = cur.getInt(logicNumIndex);
                            if(testLogicNum == minValue) {
                                break;
                            } else if(testLogicNum < minValue) {
                                beginPosi = dstPosi;
                                dstPosi = (beginPosi+endPosi)/2;
                                
                            } else if(testLogicNum > minValue) {
                                endPosi = dstPosi;
                                dstPosi = (beginPosi+endPosi)/2;
                                
                            } else {
                                break;
                            }
                        }
                    }
                    
                    // Rows come in ascending order: each row equal to the candidate pushes it up
                    // by one, and the first row that differs shows it is free. With minValue 1 and
                    // rows 1, 2, 3, 7, the candidate goes 1, 2, 3, 4, then row 7 differs and 4 is
                    // returned.
                    do {
                        testLogicNum = cur.getInt(logicNumIndex);
                        // Rows below minValue are passed over without touching the candidate.
                        if(minValue < 0 || testLogicNum >= minValue) {
                            if(maxValue < 0 || testLogicNum <= maxValue) {
                                if(retLogicNum != testLogicNum) {
                                    // ok, test logic num is not used, just return retLogicNum.
                                    break;
                                }
        
                                retLogicNum++;
        
                            } else {
                                // past maxValue: the candidate is free unless it is above maxValue.
                                if(retLogicNum > maxValue) {
                                    retLogicNum = -1;
                                }
                                break; 
                            }
                        }
                        
                    } while(cur.moveToNext());
                    
                    // Running out of rows without a gap can also push the candidate past the
                    // range. minValue 1, maxValue 3 and rows 1, 2, 3 leave 4, so -1 is returned.
                    if(cur.isAfterLast() && maxValue >= 0 && retLogicNum > maxValue) {
                        // error now!
                        retLogicNum = -1;
                    }
                    
                } while(false);
                
                cur.close(); 
                
            } else {
                // A failed query gives -1.
                retLogicNum = -1;
            }
            
            return retLogicNum;
            
        } else {
            sLog.LOGE("getIdleProgramLogicNumFromDB(), not prepare!");
            return -1;
        }
    }
    
    /**
     * <p>public void resetProgramLogicNum(String keyColumn
     * , String selection, String[] selectionArgs, String sortOrder, int begin)</p>
     * <p>maybe call this in finish().</p>
     * <p></p>
     * @param keyColumn
     * @param selection 
     * @param sortOrder (maybe null)
     * @param begin
     * <pre></pre>
     */
    public void resetProgramLogicNum(String keyColumn
            , String selection, String[] selectionArgs, String sortOrder, int begin) {
        // Needs only a context, not prepare. Reads keyColumn as an int from the programs matching
        // selection, in sortOrder or ascending keyColumn by default. It gives them LogicNumber
        // values counting up from begin, so begin 1 and keys 101, 105, 230 give 1, 2, 3.
        if(mContext != null && keyColumn != null && selection != null) {
            sLog.LOGI("resetProgramLogicNum(), begin:"+begin);
            String[] projection = new String[] {keyColumn};
            String order = sortOrder == null? keyColumn + " ASC": sortOrder;
            ContentResolver cr = mContext.getContentResolver();
            Cursor cur = cr.query(Program.URI.TABLE_PROGRAMS, projection, selection, selectionArgs, order);
            
            if (cur != null && cur.moveToFirst()) {
                ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
                int columnIndex;
                int columnValue;
                ContentProviderOperation.Builder builder;
                
                ops.clear();
                columnIndex = cur.getColumnIndex(keyColumn);
                // If keyColumn is not in the result, nothing is updated.
                if (columnIndex >= 0) {
                    int programLogicNum = begin;
                    do {
                        columnValue = cur.getInt(columnIndex);
                        // Each update matches keyColumn only among rows within selection.
                        builder = ContentProviderOperation.newUpdate(Program.URI.TABLE_PROGRAMS)
                                .withSelection("(" + selection + ") AND " + keyColumn + " = ?", appendArg(selectionArgs, String.valueOf(columnValue)))
                                .withValue("LogicNumber", programLogicNum++);
                        // Rows that share a key value are all changed by each update for that
                        // value, so they keep the last number given to it.
                        ops.add(builder.build());
                    } while (cur.moveToNext());
                    
                    cur.close();
                    try {
                        // All updates go to the program provider in one batch. A failure is only
                        // printed, and the method still returns normally.
                        mContext.getContentResolver().applyBatch("android.ccdt.dvb.provider.ProgramProvider", ops);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    } catch (OperationApplicationException e) {
                        e.printStackTrace();
                    }
                }
                
            } else {
                if(cur != null)  cur.close();
            }
            
        } else {
            sLog.LOGE("resetProgramLogicNum(), invalid param! mContext="+mContext + ", keyColumn="+keyColumn + ", selection="+selection);
        }
        
    }

    /**
     * Copies args and adds value at the end, treating null as empty, so null and "7" give ["7"];
     * the caller's array is not changed.
     */
    private static String[] appendArg(String[] args, String value) {
        int n = args == null ? 0 : args.length;
        String[] out = new String[n + 1];
        if (n > 0) System.arraycopy(args, 0, out, 0, n);
        out[n] = value;
        return out;
    }

    /**
     * <p>public void resetProgramLogicNumAndSortKey(String keyColumn
            , String selection, String[] selectionArgs, String sortOrder, int begin)</p>
     * <p></p>
     * @param keyColumn like Program.ProgramColumns.ServiceId
     * @param selection like Program.ProgramColumns.ServiceType+"=?"
     * @param selectionArgs like new String[]{String.valueOf(ServiceType.SERVICE_TYPE_DIGITAL_TV)}
     * @param sortOrder like keyColumn+" ASC"
     * @param begin = 0
     * <pre></pre>
     */
    public void resetProgramLogicNumAndSortKey(String keyColumn
            , String selection, String[] selectionArgs, String sortOrder, int begin) {
        // Same renumbering as resetProgramLogicNum, also rewriting SortKey so it ends with the new
        // number. Here each update matches keyColumn alone, not selection, so any program with
        // that key value is changed.
        if(mContext != null && keyColumn != null && selection != null) {
            sLog.LOGI("resetProgramLogicNumAndSortKey(), begin:"+begin);
            String[] projection = new String[] {keyColumn, "SortKey"};
            String order = sortOrder == null? keyColumn + " ASC": sortOrder;
            ContentResolver cr = mContext.getContentResolver();
            Cursor cur = cr.query(Program.URI.TABLE_PROGRAMS, projection, selection, selectionArgs, order);
            
            if (cur != null && cur.moveToFirst()) {
                ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
                int columnIndex;
                int columnValue;
                int oldSortKeyIdx;
                String oldSortKey;
                
                ops.clear();
                columnIndex = cur.getColumnIndex(keyColumn);
                oldSortKeyIdx = cur.getColumnIndex("SortKey");
                // If either column is missing, the method returns and nothing is updated.
                if (columnIndex < 0 || oldSortKeyIdx < 0 ) return;
                
                int programLogicNum = begin;
                
                do {
                    // for LogicNumber
                    columnValue = cur.getInt(columnIndex);
                    oldSortKey = cur.getString(oldSortKeyIdx);
                    // Any earlier suffix from "#LgcNum" on is cut before the new one is added, so
                    // repeated runs don't stack suffixes: "abc#LgcNum4" renumbered to 2 becomes
                    // "abc#LgcNum2".
                    if(oldSortKey.contains("#LgcNum")){
                        oldSortKey = oldSortKey.substring(0, oldSortKey.indexOf("#LgcNum"));
                    }
                    
                    // for LogicNumber, SortKey.
                    ops.add(ContentProviderOperation.newUpdate(Program.URI.TABLE_PROGRAMS)
                            .withSelection(keyColumn + " = ?", new String[] {String.valueOf(columnValue)})
                            .withValue("LogicNumber", programLogicNum)
                            .withValue("SortKey", oldSortKey+"#LgcNum"+programLogicNum)
                            .build());
                            
                    programLogicNum++;
                } while (cur.moveToNext());
                
                cur.close();
                
                if(ops != null){
                    sLog.LOGI("resetProgramLogicNumAndSortKey(), ops.size = "+ops.size());
                }
                
                try {
                    mContext.getContentResolver().applyBatch(
                            "android.ccdt.dvb.provider.ProgramProvider", ops);
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (OperationApplicationException e) {
                    e.printStackTrace();
                }
                
            } else {
                sLog.LOGE("resetProgramLogicNumAndSortKey(), cur invalid !! "+ cur);
                if(cur != null)  cur.close();
            }
            
        } else {
            sLog.LOGE("resetProgramLogicNumAndSortKey(), invalid param! mContext="+mContext + ", keyColumn="+keyColumn + ", selection="+selection);
        }
    }

}
