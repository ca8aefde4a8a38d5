/*
 * Declares the contract of the program content provider: table and view names, the column names of
 * each table, and the content URIs built from them, plus small code tables for network kinds and
 * elementary stream types. Column interfaces hold only string constants, and the View classes
 * implement several of them so that one type gathers every column of a joined view. Callers reach
 * a table through a constant in URI, which joins the authority, a slash and a private table or
 * view name. The get...ColumnSet helpers fill a ContentValues with NULL for a table's columns,
 * giving callers a complete key set whose values they then replace.
 */
package android.ccdt.dvb.provider;

import android.content.ContentValues;
import android.net.Uri;

/**
 * 节目数据库相关类和接口 A class and interface for Program(TV&AM Program) DB
 * 
 */
public class Program {
    /**
     * Each constant carries a fixed key starting at 1, unlike ordinal(), which starts at 0. DVB_C
     * has ordinal 0 but getKey() 1, and DVB_S_BEGIN_KEY has ordinal 2 but key 3. Code that stores
     * or compares a network kind should use getKey(), because reordering the constants changes
     * their ordinals but not their keys.
     */
    public static enum DefaultNetwork {
        DVB_C(1), DVB_T(2), DVB_S_BEGIN_KEY(3);// 从3开始是DVB_S

        /* keys start from 1 */
        private final int networkKey;

        /**
         * Returns the key given in the constant's declaration; it is never derived from the
         * constant's position.
         */
        public int getKey() {
            return this.networkKey;
        }

        /**
         * Enum constructors are implicitly private, and the field is final, so each constant's key
         * is fixed once the enum class loads.
         */
        private DefaultNetwork(int networkKey) {
            this.networkKey = networkKey;
        }
    }

    /**
     * Plain int codes rather than an enum, so the compiler accepts any int where a type code is
     * expected; the five codes run from 0 to 4 without gaps.
     */
    public static final class EsType { // pes Type
        public static final int VIDEO = 0; // video type
        public static final int AUDIO = 1; // audio type
        public static final int TELETEXT = 2; // teletext type
        public static final int SUBTITLE = 3; // subtitle type
        public static final int BROADCAST = 4; // broadcast type
        /**
         * Equals the number of codes above, 0 through 4. It can serve as an array length indexed
         * by type, or as the exclusive bound in a check such as 0 <= t && t < MAX_VALUE, so adding
         * a type means raising it by one.
         */
        public static final int MAX_VALUE = 5;
    }

    /**
     * Private, so these names reach other classes only as path segments inside the URI constants.
     * Each string is appended after the authority and slash, so renaming one changes the URI that
     * callers send.
     */
    private static final class ProgramType {
        /* Table here for query & insert/update/delete the DB */
        public static final String TABLE_PROGRAM_PROVIDER = "Data_Program_Provider";
        public static final String TABLE_PROGRAM_NAME = "Data_Program_Name";
        public static final String TABLE_PROGRAM_ICON = "Data_Program_Icon";
        public static final String TABLE_PROGRAMS = "Data_Programs";
        public static final String TABLE_TRANSPONDERS = "Data_Transponders";
        public static final String TABLE_NETWORKS = "Data_Networks";
        public static final String TABLE_BOUQUETS = "Data_Bouquets";
        public static final String TABLE_BOUQUETS_NAME = "Data_Bouquets_Name";
        public static final String TABLE_ELEMENT_STREAM = "Data_ElementStream";
        public static final String TABLE_BOUQUET_MAPPING = "Data_BouquetMapping";
        public static final String TABLE_FAVORITE_MAPPING = "Data_FavoriteMapping";
        public static final String TABLE_CRC32 = "Data_Table_Crc32";
        public static final String TABLE_TRANSPONDERS_SEARCH_PARAM = "Data_Transponders_SearchParam";
        public static final String TABLE_NVOD = "Data_Nvod";
        public static final String TABLE_MOSAIC_MAPPING = "Data_MosaicMapping";

        /* View here for query */
        public static final String VIEW_PROGRAMS = "View_Programs";
        public static final String VIEW_TRANSPONDERS = "View_Transponders";
        public static final String VIEW_BOUQUET_PROGRAMS = "View_BouquetPrograms";
        public static final String VIEW_FAVORITE_PROGRAMS = "View_FavoritePrograms";
    }

    /**
     * LANGUAGE_CODE and PROGRAM_ID use the same stored strings, "LanguageCode" and "ProgramId", as
     * the program-name table, so one selection on those columns fits both tables.
     */
    public interface TableProgramProviderColumns {
        public static final String ID = "_id";
        public static final String PROGRAM_PROVIDER = "ProgramProvider";
        public static final String LANGUAGE_CODE = "LanguageCode";
        public static final String PROGRAM_ID = "ProgramId";
    }

    public interface TableProgramNameColumns {
        public static final String ID = "_id";
        public static final String PROGRAM_NAME = "ProgramName";
        public static final String LANGUAGE_CODE = "LanguageCode";
        public static final String PROGRAM_ID = "ProgramId";
    }

    /**
     * ICON_PATH and ICON_HASH differ from their stored names "PictureUrl" and "Hashcode", so
     * cursor lookups by column name should go through these constants rather than spelled-out
     * strings.
     */
    public interface TableProgramIconColumns {
        public static final String ID = "_id";
        public static final String ICON_PATH = "PictureUrl";
        public static final String ICON_HASH = "Hashcode";
        public static final String PROGRAM_ID = "ProgramId";
    }

    /**
     * ID here, as in every column interface in this class, is "_id". DELETE_LEVEL ("DeleteLevel")
     * also appears in the transponders and networks interfaces with the same string.
     */
    public interface TableProgramsColumns {
        public static final String ID = "_id";
        public static final String CA_SYSTEM_DESC = "CaSystemDesc";
        public static final String VIDEO_STREAM_PID = "VideoStreamPid";
        public static final String AUDIO_STREAM_PID = "AudioStreamPid";
        public static final String SKIP_FLAG = "SkipFlag";
        public static final String FAVORITE_FLAG = "FavoriteFlag";
        public static final String FTA_FLAG = "FTAFlag";
        public static final String SORT_KEY = "SortKey";
        public static final String CA_SYSTEM_ID = "CaSystemId";
        public static final String PROVIDER_NAME = "ProviderName";
        /**
         * The only column besides ID that getTableProgramsColumnSet does not put, so a
         * ContentValues built by that helper has no extIdent key unless the caller adds one.
         */
        public static final String EXT_IDENT = "extIdent";
        public static final String SUBTITLE_STREAM_PID = "SubtitleStreamPid";
        public static final String PMT_VERSION = "PmtVersion";
        public static final String PCR_PID = "PcrPid";
        public static final String PMT_PID = "PmtPid";
        /**
         * The stored name keeps the exact spelling "HdSdFLAG" with an upper-case FLAG, which does
         * not match the casing of the constant's other names.
         */
        public static final String HD_SD_FLAG = "HdSdFLAG";
        public static final String AUDIO_PES_TYPE = "AudioPesType";
        public static final String VIDEO_PES_TYPE = "VideoPesType";
        public static final String SERVICE_TYPE = "ServiceType";
        public static final String SERVICE_NAME = "ServiceName";
        public static final String SERVICE_ID = "ServiceId";
        public static final String SUBTITLE_PES_TYPE = "SubtitlePesType";
        public static final String AUDIO_FTA_FLAG = "AudioFtaFlag";
        public static final String VIDEO_FTA_FLAG = "VideoFtaFlag";
        public static final String VOL_BALANCE = "VolBalance";
        public static final String DELETE_LEVEL = "DeleteLevel";
        public static final String LOGIC_NUMBER = "LogicNumber";
        public static final String LOCK_FLAG = "LockFlag";
        public static final String VOL_COMPENSATION = "VolCompensation";
        public static final String SUBTITLE_FTA_FLAG = "SubtitleFtaFlag";
        public static final String ORG_NET_ID = "OrgNetId";
        public static final String TRANSPONDER_ID = "TransponderId";
        /**
         * Maps to the column "SubtitleStreamDesc", not a name containing LangCode;
         * TELETEXT_LANG_CODE likewise maps to "TeletextStreamDesc".
         */
        public static final String SUBTITLE_LANG_CODE = "SubtitleStreamDesc";
        public static final String TS_ID = "TsId";
        public static final String VOLUME = "Volume";
        public static final String AUDIO_LANG_CODE = "AudioLangCode";
        public static final String APP_BIT_FLAG = "AppBitFlag";
        public static final String SERVICE_ORG_TYPE = "ServiceOrgType";
        public static final String TELETEXT_STREAM_PID = "TeletextStreamPid";
        public static final String TELETEXT_FTA_FLAG = "TeletextFtaFlag";
        public static final String TELETEXT_LANG_CODE = "TeletextStreamDesc";
        public static final String TELETEXT_PES_TYPE = "TeletextPesType";
        /**
         * Mixed-case constant stored as "RefServiceId", the same string as
         * Reserve.TableReservesColumns.REF_SERVICE_ID.
         */
        public static final String RefServId = "RefServiceId";
    }

    public interface TableTranspondersColumns {
        public static final String ID = "_id";
        public static final String MODULATION = "Modulation";
        public static final String SYMBOLRATE = "SymbolRate";
        public static final String TP_GROUP = "TpGroup";
        public static final String NSDTVERSION = "NSDTVersion";
        public static final String NPATVERSION = "NPATVersion";
        public static final String DELETE_LEVEL = "DeleteLevel";
        /**
         * Stores as "LogicNumber", the same string as TableNetworksColumns.LogicNumber and
         * TableProgramsColumns.LOGIC_NUMBER.
         */
        public static final String LogicNumber = "LogicNumber";
        public static final String NCATVERSION = "NCATVersion";
        public static final String NETWORKS_ID = "NetworksId";
        public static final String FREQUENCY = "Frequency";
    }

    public interface TableNetworksColumns {
        public static final String ID = "_id";
        public static final String DELETE_LEVEL = "DeleteLevel";
        public static final String LNB_VOLTAGE = "LnbVoltage";
        public static final String LNB_TYPE = "LnbType";
        public static final String LNB_1_FREQUENCY = "Lnb1Frequency";
        public static final String LNB_2_FREQUENCY = "Lnb2Frequency";
        public static final String NETWORK_NAME = "NetworkName";
        public static final String NIT_VERSION = "NitVersion";
        public static final String LogicNumber = "LogicNumber";
        public static final String TONE_22KHZ = "Tone22KHz";
        public static final String TONE_BURST = "ToneBurst";
        public static final String SW_12V = "Sw12v";
        public static final String DISEQC_TYPE = "DiseqcType";
        public static final String DISEQC_PORT = "DiseqcPort";
        public static final String POSITIONER = "Positioner";
        public static final String SATELLITE_LONGITUDE = "SatelliteLongitude";
        public static final String ALLOW_TUNERS = "AllowTuners";
        public static final String SELECTION_FLAG = "SelectionFlag";
    }

    public interface TableElementStreamCloumns {
        public static final String ID = "_id";
        public static final String TYPE = "Type";
        public static final String PES_TYPE = "PesType";
        public static final String STREAM_PID = "StreamPid";
        public static final String LANG_CODE = "LangCode";
        public static final String FTA_FLAG = "FTAFlag";
        public static final String PROGRAM_ID = "ProgramId";
    }

    /**
     * BOUQUET_ID ("BouquetId") is a column separate from the row key ID ("_id"). BOUQUET_NAME uses
     * the same string, "BouquetName", as in the bouquet-name table.
     */
    public interface TableBouquetsColumns {
        public static final String ID = "_id";
        public static final String BOUQUET_NAME = "BouquetName";
        public static final String BAT_VERSION = "BatVersion";
        public static final String BOUQUET_ID = "BouquetId";
    }

    public interface TableBouquetsNameColumns {
        public static final String ID = "_id";
        public static final String LANGUAGE_CODE = "LanguageCode";

        /* bouquet.ID */
        public static final String BOUQUET_KEY = "BouquetKey";

        public static final String BOUQUET_NAME = "BouquetName";
    }

    /**
     * Each row links BOUQUET_KEY to a program both by PROGRAM_KEY and by the
     * ServiceId/TsId/OrgNetId triple. Those three strings equal the ones in TableProgramsColumns,
     * so a view implementing both interfaces sees each as one stored name.
     */
    public interface TableBouquetMappingColumns {
        public static final String ID = "_id";
        public static final String PROGRAM_KEY = "ProgramKey";/* program.ID */
        public static final String SERVICE_ID = "ServiceId";
        public static final String TS_ID = "TsId";/* program.TsId */
        public static final String ORG_NET_ID = "OrgNetId";/*
                                                            * program.OrgNetId
                                                            */
        public static final String BOUQUET_KEY = "BouquetKey";
    }

    /**
     * Same shape as the bouquet mapping, with FAVORITE_KEY in place of BOUQUET_KEY; its other four
     * stored names are identical strings in both interfaces.
     */
    public interface TableFavoriteMappingColumns {
        public static final String ID = "_id";
        public static final String PROGRAM_KEY = "ProgramKey";/* program.ID */
        public static final String SERVICE_ID = "ServiceId";
        public static final String TS_ID = "TsId";/* program.TsId */
        public static final String ORG_NET_ID = "OrgNetId";/*
                                                            * program.OrgNetId
                                                            */
        public static final String FAVORITE_KEY = "FavoriteKey";/*
                                                                 * favorite
                                                                 * type
                                                                 */
    }

    /**
     * For NVOD to indicate the program info table, with this you can find the
     * more info for Events
     */
    public interface TableNvodColumns {
        public static final String ID = "_id";
        public static final String REFERENCE_IDENT = "ReferenceIdent";
        public static final String TIMESHIFTED_IDENT = "TimeShiftedIdent";
    }

    /**
     * Table for the CRC32 of each table section per transponder
     */
    public interface TableCrc32Columns {
        public static final String ID = "_id";
        public static final String TableId = "TableId";
        /**
         * TpKey and SectionNum map to the longer stored names "TransponderKey" and
         * "SectionNumber"; TableId and Crc32 match their strings.
         */
        public static final String TpKey = "TransponderKey";
        public static final String Crc32 = "Crc32";
        public static final String SectionNum = "SectionNumber";
    }

    public interface TableTranspondersSearchParamColumns {
        public static final String ID = "_id";
        /**
         * Stores as "TransponderId", the same string as TableProgramsColumns.TRANSPONDER_ID.
         */
        public static final String TRANSPONDER_ID = "TransponderId";
        public static final String SEARCH_PARAM_DESC = "SearchParamDesc";
    }

    public interface TableMosaicMappingColumns {
        public static final String ID = "_id";
        public static final String MOSAIC_SERVICE_KEY = "MosaicServiceKey";/*
                                                                            * mosaicSericeTable
                                                                            * .
                                                                            * ID
                                                                            */
        public static final String REAL_SERVICE_KEY = "RealServiceKey";/*
                                                                        * programTable
                                                                        * . ID
                                                                        */
    }

    /**
     * Per-program volume settings
     */
    public interface TableProgramVolumeColumns {
        public static final String ID = "_id";
        public static final String PROGRAM_ID = "ProgramId";/* program.ID */
        public static final String AUDIO_MODE = "AudioMode";
        public static final String VOLUME = "Volume";
        /**
         * Stored as "VolCompensation", the same string as TableProgramsColumns.VOL_COMPENSATION,
         * just as VOLUME matches "Volume" there.
         */
        public static final String VOLUME_COMPENSATION = "VolCompensation";
    }

    /**
     * An empty class that only inherits constants. ID comes from all four interfaces, and
     * DELETE_LEVEL and LogicNumber from more than one, so ViewPrograms.ID or
     * ViewPrograms.DELETE_LEVEL is an ambiguous reference that does not compile; name the
     * interface instead, for example TableProgramsColumns.ID.
     */
    public static final class ViewPrograms implements TableProgramsColumns, TableTranspondersColumns,
            TableNetworksColumns, TableProgramIconColumns {
    }

    /**
     * ID, DELETE_LEVEL and LogicNumber are declared in both interfaces, so reach those fields
     * through the interface name rather than through ViewTransponders.
     */
    public static final class ViewTransponders implements TableTranspondersColumns, TableNetworksColumns {
    }

    /**
     * Besides ID, DELETE_LEVEL and LogicNumber, the fields SERVICE_ID, TS_ID and ORG_NET_ID are
     * declared both in the programs columns and in the bouquet mapping columns, so reference them
     * through one of those interfaces.
     */
    public static final class ViewBouquetProgram implements TableProgramsColumns, TableTranspondersColumns,
            TableNetworksColumns, TableBouquetMappingColumns, TableProgramIconColumns {
    }

    /**
     * Shares the same ambiguous names as ViewBouquetProgram, with the favorite mapping interface
     * supplying SERVICE_ID, TS_ID and ORG_NET_ID a second time.
     */
    public static final class ViewFavoriteProgram implements TableProgramsColumns, TableTranspondersColumns,
            TableNetworksColumns, TableFavoriteMappingColumns, TableProgramIconColumns {
    }

    public static final String AUTHORITY = "android.ccdt.dvb.provider.ProgramProvider";
    /**
     * Read while URI's static fields initialize. It ends with a slash so each table or view name
     * can be appended directly.
     */
    private static String BASE_URI = "content://" + AUTHORITY + "/";

    public static final class URI {
        /* views */
        public static final Uri VIEW_PROGRAMS = Uri.parse(BASE_URI + ProgramType.VIEW_PROGRAMS);
        public static final Uri VIEW_TRANSPONDERS = Uri.parse(BASE_URI + ProgramType.VIEW_TRANSPONDERS);
        public static final Uri VIEW_BOUQUET_PROGRAMS = Uri.parse(BASE_URI + ProgramType.VIEW_BOUQUET_PROGRAMS);
        public static final Uri VIEW_FAVORITE_PROGRAMS = Uri.parse(BASE_URI + ProgramType.VIEW_FAVORITE_PROGRAMS);
        /* tables */
        public static final Uri TABLE_PROGRAMS = Uri.parse(BASE_URI + ProgramType.TABLE_PROGRAMS);
        public static final Uri TABLE_TRANSPONDERS = Uri.parse(BASE_URI + ProgramType.TABLE_TRANSPONDERS);
        public static final Uri TABLE_TRANSPONDERS_SEARCH_PARAM = Uri.parse(BASE_URI
                + ProgramType.TABLE_TRANSPONDERS_SEARCH_PARAM);
        public static final Uri TABLE_NETWORKS = Uri.parse(BASE_URI + ProgramType.TABLE_NETWORKS);
        public static final Uri TABLE_BOUQUETS = Uri.parse(BASE_URI + ProgramType.TABLE_BOUQUETS);
        public static final Uri TABLE_BOUQUETS_NAME = Uri.parse(BASE_URI + ProgramType.TABLE_BOUQUETS_NAME);
        public static final Uri TABLE_NVOD = Uri.parse(BASE_URI + ProgramType.TABLE_NVOD);
        public static final Uri TABLE_ELEMENT_STREAM = Uri.parse(BASE_URI + ProgramType.TABLE_ELEMENT_STREAM);
        public static final Uri TABLE_BOUQUET_MAPPING = Uri.parse(BASE_URI + ProgramType.TABLE_BOUQUET_MAPPING);
        public static final Uri TABLE_FAVORITE_MAPPING = Uri.parse(BASE_URI + ProgramType.TABLE_FAVORITE_MAPPING);
        public static final Uri TABLE_CRC32 = Uri.parse(BASE_URI + ProgramType.TABLE_CRC32);
        public static final Uri TABLE_MOSAIC_MAPPING = Uri.parse(BASE_URI + ProgramType.TABLE_MOSAIC_MAPPING);
        public static final Uri TABLE_PROGRAM_ICON = Uri.parse(BASE_URI + ProgramType.TABLE_PROGRAM_ICON);
        public static final Uri TABLE_PROGRAM_NAME = Uri.parse(BASE_URI + ProgramType.TABLE_PROGRAM_NAME);
        public static final Uri TABLE_PROGRAM_PROVIDER = Uri.parse(BASE_URI + ProgramType.TABLE_PROGRAM_PROVIDER);

    }

    /**
     * Puts every column of the programs table into cvs with a NULL value;
     * creates cvs when it is null.
     */
    public static ContentValues getTableProgramsColumnSet(ContentValues cvs) {
        // A null argument yields a new ContentValues. Otherwise the caller's object is filled in
        // place and the same reference is returned, so keys that are not programs columns stay
        // untouched.
        if (null == cvs) {
            cvs = new ContentValues();
        }

        // Puts 41 keys, every programs column except ID and EXT_IDENT. ContentValues is a map, so
        // each putNull replaces any value already held under that key: set real values after this
        // call, not before, or they become NULL. Calling it twice still leaves the same 41 keys.
        cvs.putNull(TableProgramsColumns.AUDIO_LANG_CODE);
        cvs.putNull(TableProgramsColumns.AUDIO_PES_TYPE);
        cvs.putNull(TableProgramsColumns.DELETE_LEVEL);
        cvs.putNull(TableProgramsColumns.AUDIO_STREAM_PID);
        cvs.putNull(TableProgramsColumns.CA_SYSTEM_DESC);
        cvs.putNull(TableProgramsColumns.AUDIO_FTA_FLAG);
        cvs.putNull(TableProgramsColumns.HD_SD_FLAG);
        cvs.putNull(TableProgramsColumns.APP_BIT_FLAG);
        cvs.putNull(TableProgramsColumns.LOGIC_NUMBER);
        cvs.putNull(TableProgramsColumns.CA_SYSTEM_ID);
        cvs.putNull(TableProgramsColumns.VIDEO_STREAM_PID);
        cvs.putNull(TableProgramsColumns.FAVORITE_FLAG);
        cvs.putNull(TableProgramsColumns.LOCK_FLAG);
        cvs.putNull(TableProgramsColumns.SKIP_FLAG);
        cvs.putNull(TableProgramsColumns.FTA_FLAG);
        cvs.putNull(TableProgramsColumns.VIDEO_FTA_FLAG);
        cvs.putNull(TableProgramsColumns.VOL_COMPENSATION);
        cvs.putNull(TableProgramsColumns.SORT_KEY);
        cvs.putNull(TableProgramsColumns.SUBTITLE_PES_TYPE);
        cvs.putNull(TableProgramsColumns.SUBTITLE_FTA_FLAG);
        cvs.putNull(TableProgramsColumns.SUBTITLE_STREAM_PID);
        cvs.putNull(TableProgramsColumns.SUBTITLE_LANG_CODE);
        cvs.putNull(TableProgramsColumns.ORG_NET_ID);
        cvs.putNull(TableProgramsColumns.TRANSPONDER_ID);
        cvs.putNull(TableProgramsColumns.SERVICE_ID);
        cvs.putNull(TableProgramsColumns.TS_ID);
        cvs.putNull(TableProgramsColumns.VIDEO_PES_TYPE);
        cvs.putNull(TableProgramsColumns.SERVICE_TYPE);
        cvs.putNull(TableProgramsColumns.SERVICE_NAME);
        cvs.putNull(TableProgramsColumns.PROVIDER_NAME);
        cvs.putNull(TableProgramsColumns.VOL_BALANCE);
        cvs.putNull(TableProgramsColumns.VOLUME);
        cvs.putNull(TableProgramsColumns.PMT_VERSION);
        cvs.putNull(TableProgramsColumns.PMT_PID);
        cvs.putNull(TableProgramsColumns.SERVICE_ORG_TYPE);
        cvs.putNull(TableProgramsColumns.PCR_PID);
        cvs.putNull(TableProgramsColumns.TELETEXT_STREAM_PID);
        cvs.putNull(TableProgramsColumns.TELETEXT_LANG_CODE);
        cvs.putNull(TableProgramsColumns.TELETEXT_FTA_FLAG);
        cvs.putNull(TableProgramsColumns.TELETEXT_PES_TYPE);
        cvs.putNull(TableProgramsColumns.RefServId);
        return cvs;
    }

    /**
     * Puts every column of the transponders table into cvs with a NULL value;
     * creates cvs when it is null.
     */
    public static ContentValues getTableTranspondersColumnSet(ContentValues cvs) {
        // Same null handling as the programs helper. All ten non-ID transponder columns are put as
        // NULL, overwriting any values already there.
        if (null == cvs) {
            cvs = new ContentValues();
        }
        cvs.putNull(TableTranspondersColumns.DELETE_LEVEL);
        cvs.putNull(TableTranspondersColumns.FREQUENCY);
        cvs.putNull(TableTranspondersColumns.LogicNumber);
        cvs.putNull(TableTranspondersColumns.TP_GROUP);
        cvs.putNull(TableTranspondersColumns.MODULATION);
        cvs.putNull(TableTranspondersColumns.NCATVERSION);
        cvs.putNull(TableTranspondersColumns.NETWORKS_ID);
        cvs.putNull(TableTranspondersColumns.NPATVERSION);
        cvs.putNull(TableTranspondersColumns.NSDTVERSION);
        cvs.putNull(TableTranspondersColumns.SYMBOLRATE);
        return cvs;
    }

    /**
     * Puts every column of the networks table into cvs with a NULL value;
     * creates cvs when it is null.
     */
    public static ContentValues getTableNetworksColumnSet(ContentValues cvs) {
        // Same null handling. All seventeen non-ID network columns are put as NULL, so LNB and
        // DiSEqC values set earlier are lost.
        if (null == cvs) {
            cvs = new ContentValues();
        }
        cvs.putNull(TableNetworksColumns.DELETE_LEVEL);
        cvs.putNull(TableNetworksColumns.LogicNumber);
        cvs.putNull(TableNetworksColumns.NETWORK_NAME);
        cvs.putNull(TableNetworksColumns.ALLOW_TUNERS);
        cvs.putNull(TableNetworksColumns.SATELLITE_LONGITUDE);
        cvs.putNull(TableNetworksColumns.LNB_TYPE);
        cvs.putNull(TableNetworksColumns.LNB_VOLTAGE);
        cvs.putNull(TableNetworksColumns.LNB_1_FREQUENCY);
        cvs.putNull(TableNetworksColumns.LNB_2_FREQUENCY);
        cvs.putNull(TableNetworksColumns.TONE_22KHZ);
        cvs.putNull(TableNetworksColumns.TONE_BURST);
        cvs.putNull(TableNetworksColumns.SW_12V);
        cvs.putNull(TableNetworksColumns.DISEQC_TYPE);
        cvs.putNull(TableNetworksColumns.DISEQC_PORT);
        cvs.putNull(TableNetworksColumns.POSITIONER);
        cvs.putNull(TableNetworksColumns.NIT_VERSION);
        cvs.putNull(TableNetworksColumns.SELECTION_FLAG);
        return cvs;
    }

    /**
     * Puts every column of the element stream table into cvs with a NULL value;
     * creates cvs when it is null.
     */
    public static ContentValues getTableElementStreamColumnSet(ContentValues cvs) {
        // Same null handling. All six non-ID element stream columns, including PROGRAM_ID, are put
        // as NULL.
        if (null == cvs) {
            cvs = new ContentValues();
        }
        cvs.putNull(TableElementStreamCloumns.PROGRAM_ID);
        cvs.putNull(TableElementStreamCloumns.TYPE);
        cvs.putNull(TableElementStreamCloumns.STREAM_PID);
        cvs.putNull(TableElementStreamCloumns.PES_TYPE);
        cvs.putNull(TableElementStreamCloumns.LANG_CODE);
        cvs.putNull(TableElementStreamCloumns.FTA_FLAG);
        return cvs;
    }

    /**
     * Puts every column of the bouquets table into cvs with a NULL value;
     * creates cvs when it is null.
     */
    public static ContentValues getTableBouquetsColumnSet(ContentValues cvs) {
        // Same null handling. The three non-ID bouquet columns are put as NULL, BOUQUET_ID among
        // them.
        if (null == cvs) {
            cvs = new ContentValues();
        }
        cvs.putNull(TableBouquetsColumns.BOUQUET_NAME);
        cvs.putNull(TableBouquetsColumns.BOUQUET_ID);
        cvs.putNull(TableBouquetsColumns.BAT_VERSION);
        return cvs;
    }

    /**
     * Puts every column of the bouquet mapping table into cvs with a NULL
     * value; creates cvs when it is null.
     */
    public static ContentValues getTableBouquetMappingColumnSet(ContentValues cvs) {
        // Same null handling. The five non-ID mapping columns are put as NULL, so both the program
        // key and the ServiceId/TsId/OrgNetId triple start empty.
        if (null == cvs) {
            cvs = new ContentValues();
        }
        cvs.putNull(TableBouquetMappingColumns.BOUQUET_KEY);
        cvs.putNull(TableBouquetMappingColumns.PROGRAM_KEY);
        cvs.putNull(TableBouquetMappingColumns.SERVICE_ID);
        cvs.putNull(TableBouquetMappingColumns.TS_ID);
        cvs.putNull(TableBouquetMappingColumns.ORG_NET_ID);
        return cvs;
    }

    /**
     * Puts every column of the favorite mapping table into cvs with a NULL
     * value; creates cvs when it is null.
     */
    public static ContentValues getTableFavoriteMappingColumnSet(ContentValues cvs) {
        // Same null handling as the bouquet mapping helper. Its five non-ID columns are put as
        // NULL, FAVORITE_KEY in place of BOUQUET_KEY.
        if (null == cvs) {
            cvs = new ContentValues();
        }
        cvs.putNull(TableFavoriteMappingColumns.FAVORITE_KEY);
        cvs.putNull(TableFavoriteMappingColumns.PROGRAM_KEY);
        cvs.putNull(TableFavoriteMappingColumns.SERVICE_ID);
        cvs.putNull(TableFavoriteMappingColumns.TS_ID);
        cvs.putNull(TableFavoriteMappingColumns.ORG_NET_ID);
        return cvs;
    }

}
