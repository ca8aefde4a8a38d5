/*
 * Character encodings with int codes, plus a process-wide default, starting at GBK, that stands in
 * for unknown, Invalid or null codes. getCharsetName turns a code into a charset name string,
 * resolving through that default first.
 */
package android.ccdt.dvb.data;

public enum CharCode {
	unknown     (0),     // unknown code	
	ASCII       (1),     // 8bit char
	GB13000     (2),     // 16bit char
	GB18030     (3),
	GBK         (4),

	// Extend tables for language-specific encodings
	GB2312      (5),
	BIG5        (6),

	UNICODE     (7),     // 16bit char (ISO/IEC 10646)
	UCS2        (8),
	UCS4        (9),
	UTF8        (10),
	UTF16       (11),
	UTF32       (12),
	KSC5601     (13),
	ISO8859_1   (14),
	
	// end
	Invalid     (15);
	
	public static CharCode getEnum(int val){
		CharCode result = null;
		for(CharCode code : CharCode.values()){
			if(code.getValue() == val){
				result = code;
				break;
			}
		}
		
		return result;
	}
	
	public static void setDefaultCharCode(CharCode code){
		// Ignoring null, unknown and Invalid keeps the default a concrete encoding, so
		// getCharsetName never recurses into another placeholder.
		if(code != null && code != unknown && code != Invalid){
			defCharCode = code;
		}
	}
	
	public static CharCode getDefaultCharCode(){
		return defCharCode;
	}
	
	public String getCharsetName(){
		CharCode code = this;
		if(code == unknown || code == Invalid){
			code = defCharCode;
		}
		
		// Five codes get standard charset names, and every other code returns its constant name;
		// for example, GB2312 gives "GB2312" and UCS2 gives "UCS2".
		return (code == CharCode.ASCII) ? "US-ASCII" : 
			(code == CharCode.UTF8) ? "UTF-8" :
				(code == CharCode.UTF16) ? "UTF-16" : 
					(code == CharCode.GBK) ? "GBK" : 
						(code == CharCode.ISO8859_1) ? "ISO-8859-1" : code.toString();
	}
	
	public static String getCharsetName(CharCode code){
		if(code == null){
			code = defCharCode;
		}
		
		return code.getCharsetName();
	}
	
	public int getValue(){ return value; }	
	
	private final int value;
	/**
	 * Shared by all callers, so changing it alters later results for unknown, Invalid and null
	 * codes everywhere.
	 */
	private static CharCode defCharCode = CharCode.GBK;
	
	private CharCode(int val){ value = val; }
}
