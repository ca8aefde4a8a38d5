package android.ccdt.vod.sihuaVod.provider;

import android.net.Uri;

public final class VodPrograms { 
	public static final String AUTHORITY = "android.ccdt.vod.provider.VodContentProvider"; 
	private static final String BASE_URI = "content://"+AUTHORITY+"/";
	/**
	 * Row-key column name, kept outside the per-table column interfaces so none of them repeats
	 * it.
	 */
	public static final String TableCommonKey = "_id";
	public static final class ProviderUri{
		public static final Uri Table_VodInfo = Uri.parse(BASE_URI + TableName.VodInfo);
		public static final Uri Table_Programs = Uri.parse(BASE_URI + TableName.Programs);
		public static final Uri Table_Parameters = Uri.parse(BASE_URI + TableName.Parameters);
		public static final Uri Table_Events = Uri.parse(BASE_URI + TableName.Events);
		/**
		 * The field name and the path differ: Table_NPvrs points at the Table_UserNPvrs path,
		 * whose columns are in TableUserNPvrColumns.
		 */
		public static final Uri Table_NPvrs = Uri.parse(BASE_URI + TableName.UserNPvrs);
		/**
		 * Points at a view rather than a table; its columns are listed through
		 * ViewProgramsColumns.
		 */
		public static final Uri View_Programs = Uri.parse(BASE_URI + ViewName.Programs);
	}
	private static final class TableName{
		public static final String VodInfo = "Table_VodInfo";
		public static final String Programs = "Table_Programs";
		public static final String Parameters = "Table_Parameters";
		public static final String Events = "Table_Events";
		public static final String UserNPvrs = "Table_UserNPvrs";
	}
	private static final class ViewName {
		public static final String Programs = "View_Programs";
	}
	/**
	 * Constant names do not always match the stored strings, so queries must use the constants
	 * rather than names guessed from them; TSG_PORT, for one, maps to TsgProt.
	 */
	public static interface TableVodInfoCloumns{
		public static final String SRM_ADDR_ORIGIN = "SrmAddr_Origin";
		public static final String SRM_ADDR_IPV4 = "SrmAddr_Ipv4";
		public static final String SRM_PORT = "SrmPort";
		public static final String EPG_ADDR_ORIGIN = "EpgAddr_Origin";
		public static final String EPG_ADDR_IPV4 = "EpgAddr_Ipv4";
		public static final String EPG_PORT = "EpgPort";
		public static final String TSG_ADDR_ORIGIN = "TsgAddr_Origin";
		public static final String TSG_ADDR_IPV4 = "TsgAddr_Ipv4";
		public static final String TSG_PORT = "TsgProt";
		public static final String QAM_NAME = "QamName";
		public static final String VOD_PLAY_MODE = "VodPlayMode";
	}
	public static interface TableProgramsColumns{
		/**
		 * Named PROGRAM_ID, but the column is channelID; SERVICE_NAME, SERVICE_NUMBER and
		 * PROGRAM_CODE likewise map to channel* columns.
		 */
		public static final String PROGRAM_ID = "channelID";
		public static final String START_OVER = "isStartOver";
		public static final String NPVR = "isNPVR";
		public static final String TV_ANY_TIME = "isTVAnyTime";
		public static final String STANDARD_PROGRAM = "isStandardChannel";
		public static final String SERVICE_NAME = "channelName";
		public static final String SERVICE_NUMBER = "channelNumber";
		public static final String PROGRAM_CODE = "channelCode";
		public static final String SERVICE_LOGO = "logo";
		public static final String NPVR_ORDER_FLAG = "npvrOrderFlag";
		public static final String STARTOVER_ORDER_FLAG = "startOverOrderFlag";
		public static final String TVANYTIME_ORDER_FLAG = "tVAnyTimeOrderFlag";
	}
	public static interface TableParametersColumns{
		public static final String FREQUENCY = "frequency";
		public static final String CUSTOMER_GROUP = "customerGroup";
		public static final String SYMBOLRATE = "symbolRate";
		public static final String	MODULATION = "Qam";
		public static final String BITRATE = "bitRate";
		public static final String BROADCAST_IP = "broadcastIp";
		public static final String BROADCAST_PORT = "broadcastPort";
		public static final String TS_ID = "tsId";
		public static final String ORG_NET_ID = "onId";
		public static final String SERVICE_ID = "serviceId";
		public static final String SERVICE_KEY = "ServiceKey";
	}
	public static interface TableEventsColumns{
		public static final String EVENT_ID = "programId";
        public static final String EVENT_NAME = "programName";
        /**
         * Links an event to its channel, but the string is channelId, which differs in case from
         * the channelID of TableProgramsColumns.PROGRAM_ID.
         */
        public static final String PROGRAM_ID = "channelId";
        public static final String START_TIME = "startDateTime";
        public static final String END_TIME = "endDateTime";
        public static final String TV_ANY_TIME = "isTVAnyTime";
        public static final String STATUS = "status";
        public static final String NPVR = "isNPVR";
        public static final String ASSET_ID = "assetId";
	}
	public static interface TableUserNPvrColumns{
		public static final String Event_ID = "EventId";
		public static final String CHANNEL_ID = "channelId";
		public static final String START_TIME = "StartTime";
		public static final String END_TIME = "EndTime";
		public static final String EVENT_NAME = "EventName";
		public static final String SERVICE_ID = "ServiceId";
		public static final String SERVICE_NAME = "ServiceName";
	}
	/**
	 * Implementing both interfaces lets callers read every Programs and Parameters column as
	 * ViewProgramsColumns.X. This compiles only because the two interfaces share no constant
	 * names.
	 */
	public static final class ViewProgramsColumns implements TableProgramsColumns, TableParametersColumns{};
}
