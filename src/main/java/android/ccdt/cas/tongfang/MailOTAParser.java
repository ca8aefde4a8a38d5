/*
 * Decodes an OTA upgrade notice carried in a CA mail into public parameter objects, from either a
 * raw byte block or an "&"-separated key=value string. The byte constructor fills mOTAParam:
 * OTAParam turns the bytes into unsigned ints, reads a fixed 35-byte header, then builds one
 * OTAParam_File per file entry that follows. The string constructor fills mOtaMailParam instead.
 * Each constructor sets only its own field, so the other stays null, and on invalid input neither
 * is set.
 */
package android.ccdt.cas.tongfang;

import android.ccdt.utils.DvbLog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MailOTAParser {

	private static final DvbLog sLog = new DvbLog(MailOTAParser.class);

	public static final String MAIL_OTA_TITLE_FLG = "../../";
	/**
	 * Set only by the byte-array constructor, and only when the input passes its length and offset
	 * checks; null otherwise.
	 */
	public OTAParam mOTAParam;
	
	/**
	 * One file entry: a name-length byte, that many GBK name bytes, then two big-endian 16-bit
	 * versions, hardware first, so an entry spans 1 + nameLength + 4 ints.
	 */
	public class OTAParam_File{
		public static final byte FILE_TOTLE_LENG = 12;
		public static final String CharCode = "GBK";
		
		public int fileNameLeng = 0;
		public String fileName = "";
		public int fileHwVersion = 0;
		public int fileSwVersion = 0;

		/**
		 * Reads from the unsigned-int array built by OTAParam; if either length check fails it
		 * returns with the defaults (0 and an empty name), and the caller still adds the object to
		 * its list.
		 */
		public OTAParam_File(int[] mailData, int offset) {
			sLog.LOGD("OTAParam_File Parse out");
			if ((mailData == null) || (offset < 0) || (mailData.length - offset < FILE_TOTLE_LENG)){
				sLog.LOGD("parse OTAParam_File failed!! mailData=" + mailData+",offset="+offset);
				return;
			} 

			int mOffset = offset;
			int nameLeng = mailData[mOffset++];
			// After the length byte, the name and the four version bytes must fit; for example, a
			// nameLeng of 8 needs 12 more ints.
			if (mailData.length - mOffset < nameLeng + 4) {
				sLog.LOGD("parse OTAParam_File failed!! fileNameLeng=" + nameLeng+",offset="+offset);
				return;
			}
			fileNameLeng = nameLeng;

			byte[] fileNameBytes = new byte[fileNameLeng];
			for (int i = 0; i < fileNameLeng; i++) {
				fileNameBytes[i] = (byte) mailData[mOffset++];
			}
			try {
				// If GBK is not supported, the exception is printed and fileName stays empty.
				fileName = new String(fileNameBytes, CharCode);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			// Java evaluates operands left to right, so the first read is the high byte; bytes
			// 0x01 and 0x02 give 258, and since each operand is 0..255 the result stays within
			// 0..65535.
			fileHwVersion = (mailData[mOffset++] << 8) | mailData[mOffset++];
			fileSwVersion = (mailData[mOffset++] << 8) | mailData[mOffset++];

			sLog.LOGD("OTAParam_File Parse out");
		}

		/**
		 * Only logs the fields; the string it returns is Object's default identity form, not these
		 * values.
		 */
		public String toString() {
			sLog.LOGD("fileNameLeng=" + fileNameLeng+",fileName="+fileName
					+",fileHwVersion="+fileHwVersion
					+",fileSwVersion="+fileSwVersion
					);
			return super.toString();
		}
	}

	public class OTAParam{
		public int StaticFlg1 = 0;
		public int mailLeng = 0;
		public int StaticFlg2 = 0;

		public int frequency = 0;

		public int channelType = 0;
		public int reserve1 = 0;
		public int moduation = 0;

		public int symbolRate = 0;

		public int Pid = 0;
		public int updateType = 0;

		public int StaticFlg3 = 0;
		public int chipType = 0;
		public int hwVersion = 0;
		public int StaticFlg4 = 0;
		public int StaticFlg5 = 0;
		public int StaticFlg6 = 0;

		public int OTADesLeng = 0;
		public int updateFileNum = 0;

		public ArrayList<OTAParam_File> allOtaFiles = new ArrayList<OTAParam_File>();

		/**
		 * Fields are read at absolute indices 0 to 34, so the header must start at index 0, and
		 * the outer constructor guarantees at least 35 bytes so none of these reads goes out of
		 * bounds.
		 */
		public OTAParam(byte[] mailDataBytes, int offset) {
			int[] mailData = new int[mailDataBytes.length];
			for (int i=0;i<mailDataBytes.length;i++) {
				// Maps signed bytes to 0..255, so (byte)0xF3, which is -13, becomes 243, and the
				// shifts and nibble masks below see the value as sent.
				mailData[i]=(((mailDataBytes[i])>=0) ? mailDataBytes[i] : mailDataBytes[i]+256);
			}
			sLog.LOGD("OTAParam Parse in");
			
			// Header fields are read from fixed positions in the mail data
			StaticFlg1 = mailData[0];
			mailLeng = mailData[1];
			// A first byte of 0x80 or more makes this int negative.
			StaticFlg2 = (mailData[2] << 24) | (mailData[3] << 16)
					| (mailData[4] << 8) | mailData[5];
			
			// Byte 6 is taken whole as hundreds, while byte 7 holds two BCD digits; for example, 3
			// and 0x55 give (300 + 50 + 5) * 1000 = 355000.
			frequency = (mailData[6] * 100
					+ (mailData[7] >> 4) * 10 
					+ (mailData[7] & 0xF) * 1)
					* 1000;
			channelType = mailData[10];
			reserve1 = mailData[11];

			moduation = mailData[12];

			// Byte 14 counts thousands, followed by BCD digits from byte 15 and the high nibble of
			// byte 16; for example, 6, 0x87 and 0x50 give 6000 + 800 + 70 + 5 = 6875.
			symbolRate = mailData[14] * 1000
					+ (mailData[15] >> 4) * 100 
					+ (mailData[15] & 0xF) * 10 
					+ (mailData[16] >> 4);

			// Thirteen bits: all of byte 17, then the top five bits of byte 18; for example, 0x1F
			// and 0x40 give 992 | 8 = 1000.
			Pid = (mailData[17]<<5) | (mailData[18]>>3);
			// Takes bits 0-1 of the same byte; bit 2 belongs to neither field.
			updateType = mailData[18] & 0x3;

			StaticFlg3 = mailData[19];
			// The short cast sign-extends, so bytes 0xFF 0xFE yield -2 rather than 65534;
			// hwVersion and OTADesLeng behave the same way.
			chipType = ((short)((mailData[20] << 8) | mailData[21]));
			hwVersion = ((short)((mailData[22] << 8) | mailData[23]));
			StaticFlg4 = mailData[24];
			StaticFlg5 = (mailData[25] << 16) | (mailData[26] << 8)| mailData[27];
			StaticFlg6 = (mailData[28] << 24) | (mailData[29] << 16) | (mailData[30] << 8)| mailData[31];

			OTADesLeng = ((short)((mailData[32] << 8) | mailData[33]));
			updateFileNum = mailData[34];

			// File entries follow the header, each sized by its name length
			int fileOffset = 35;
			for (int i = 0; i < updateFileNum; i++) {
				// Stops rather than read past the array when updateFileNum promises more entries
				// than the remaining data holds; entries already parsed are kept.
				if (mailData.length - fileOffset < OTAParam_File.FILE_TOTLE_LENG) {
					sLog.LOGE("OTAParam file entries exceed mail data, updateFileNum=" + updateFileNum);
					break;
				}
				OTAParam_File mOTAParam_File = new OTAParam_File(mailData,fileOffset);
				
				allOtaFiles.add(mOTAParam_File);
				
				// Advances by the size taken from the entry's length byte, so a name of 8 moves 13
				// ints ahead; the raw byte is used even when OTAParam_File rejected the entry.
				fileOffset = fileOffset + 1 + mailData[fileOffset] + 4;
			}

			sLog.LOGD("OTAParam Parse out");
		}

		/**
		 * Logs the header and has each file entry log itself; returns Object's default string.
		 */
		public String toString() {
			sLog.LOGD("StaticFlg1=" + StaticFlg1
					+ ",mailLeng=" + mailLeng
					+ ",StaticFlg2=" + StaticFlg2
					+ ",frequency=" + frequency
					+ ",channelType=" + channelType
					+ ",reserve1=" + reserve1
					+ ",moduation=" + moduation
					+ ",symbolRate=" + symbolRate
					+ ",pid=" + Pid
					+ ",downloadType=" + updateType
					+ ",StaticFlg3=" + StaticFlg3
					+ ",chipType=" + chipType
					+ ",hwVersion=" + hwVersion
					+ ",StaticFlg4=" + StaticFlg4
					+ ",StaticFlg5=" + StaticFlg5
					+ ",StaticFlg6=" + StaticFlg6
					+ ",OTADesLeng=" + OTADesLeng
					+ ",updateFileNum=" + updateFileNum
					);
			
			for(OTAParam_File one : allOtaFiles){
				one.toString();
			}
			return super.toString();
		}
	}

	/**
	 * Requires at least 35 bytes so that every header index exists; an offset equal to the length
	 * still passes, and on failure mOTAParam stays null.
	 */
	public MailOTAParser(byte[] mailData, int offset) {
		super();
		if((mailData == null) || 
				(mailData.length<35) ||
				(offset<0) ||
				(offset>mailData.length)
				) {
			sLog.LOGE("mailData unValid!! "+"mailData = " + mailData+",offset="+offset);
			if(mailData != null)
				sLog.LOGD("mailData len = " + mailData.length);
		} else {

			mOTAParam = new OTAParam(mailData,offset);
		}
	}
	
	
	public class OtaMailParam {
		public String ug_ota_type = null;
		public int freq = 0;
		public int symrate = 0;
		public int mod = 0;
		public int pid = 0;
		public int table_id = 0;
		public int hw_ver = 0;
		public int sw_ver = 0;
		public int hw_type = 0;
		
		
	}
	/**
	 * Set only by the string constructor, once the input contains both '&' and '='.
	 */
	public OtaMailParam mOtaMailParam;
	
	/**
	 * Parses text such as "freq=355000&pid=1000&ug_ota_type=x" into mOtaMailParam; keys that are
	 * absent keep their defaults, 0 or null.
	 */
	public MailOTAParser(String strParam) {
		super();

		if((strParam == null) || 
				(strParam.length()<=0)
				) {
			sLog.LOGE("MailOTAParser() strParam unvalide!! "+"strParam = " + strParam);
		} else {
			
			if((!strParam.contains("&")) ||
					(!strParam.contains("="))
					) {
				sLog.LOGE("MailOTAParser() strParam unvalide, must be contains '&','='!! "+"strParam = " + strParam);
			}else {
				if(mOtaMailParam == null)
					mOtaMailParam = new OtaMailParam();
				
				Map<String,String> allParamsMap = new HashMap<String,String>();
				
				String [] params = strParam.split("&");
				// Fewer than two pieces adds nothing: "a=b&" splits into a single piece because
				// split drops trailing empty strings.
				if((params != null)&&(params.length>=2)) {
					for(String keyValues:params) {
						// Only the first two '=' parts are used, so "a=b=c" maps a to b; a piece
						// with no value is skipped, and a repeated key keeps its last value.
						String [] keyValuesStr = keyValues.split("=");
						if((keyValuesStr != null)&&(keyValuesStr.length>=2)) 
							allParamsMap.put(keyValuesStr[0], keyValuesStr[1]);
					}
				}
				
				if(allParamsMap.size()>0) {
					String ug_ota_type = allParamsMap.get("ug_ota_type");
					if(ug_ota_type != null) {
						mOtaMailParam.ug_ota_type = ug_ota_type;
					}
					String freq = allParamsMap.get("freq");
					if(freq != null) {
						try {
							// A non-numeric value is printed and ignored, which leaves the field
							// at 0; the same holds for every numeric key below.
							int ifreq = Integer.parseInt(freq);
							mOtaMailParam.freq = ifreq;
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
					String symrate = allParamsMap.get("symrate");
					if(symrate != null) {
						try {
							int isymrate = Integer.parseInt(symrate);
							mOtaMailParam.symrate = isymrate;
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}			
					String mod = allParamsMap.get("mod");
					if(mod != null) {
						try {
							int imod = Integer.parseInt(mod);
							mOtaMailParam.mod = imod;
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}					
					String pid = allParamsMap.get("pid");
					if(pid != null) {
						try {
							int ipid = Integer.parseInt(pid);
							mOtaMailParam.pid = ipid;
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}				
					String table_id = allParamsMap.get("table_id");
					if(table_id != null) {
						try {
							int itable_id = Integer.parseInt(table_id);
							mOtaMailParam.table_id = itable_id;
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}					
					String hw_ver = allParamsMap.get("hw_ver");
					if(hw_ver != null) {
						try {
							int ihw_ver = Integer.parseInt(hw_ver);
							mOtaMailParam.hw_ver = ihw_ver;
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}					
					String sw_ver = allParamsMap.get("sw_ver");
					if(sw_ver != null) {
						try {
							int isw_ver = Integer.parseInt(sw_ver);
							mOtaMailParam.sw_ver = isw_ver;
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}						
					String hw_type = allParamsMap.get("hw_type");
					if(hw_type != null) {
						try {
							int ihw_type = Integer.parseInt(hw_type);
							mOtaMailParam.hw_type = ihw_type;
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}					
				}
				sLog.LOGD("Paras strParam res:[ug_ota_type="+mOtaMailParam.ug_ota_type
						+",freq="+mOtaMailParam.freq
						+",symrate="+mOtaMailParam.symrate
						+",mod="+mOtaMailParam.mod
						+",pid="+mOtaMailParam.pid
						+",table_id="+mOtaMailParam.table_id
						+",hw_ver="+mOtaMailParam.hw_ver
						+",sw_ver="+mOtaMailParam.sw_ver
						+",hw_type="+mOtaMailParam.hw_type
						+"]");

				
			}
		}

	}	
	
}
