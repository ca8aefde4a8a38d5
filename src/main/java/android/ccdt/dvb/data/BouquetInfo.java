/*
 * Mutable bouquet record whose identity is bouquetKey alone.
 */
package android.ccdt.dvb.data;

public class BouquetInfo {
	public int bouquetKey;
    public int bouquetId;
    public String bouquetName;
    public int batVersion;
	
	/**
	 * The -1 values and the empty name mark an unset record.
	 */
	public BouquetInfo(){
		bouquetKey = -1;
		bouquetId = -1;
		bouquetName = "";
		batVersion = -1;
	}
	 
	@Override
	public String toString(){
		return String.format("{key=%d, id=%d, name=%s, version=%d}", 
				bouquetKey, bouquetId, bouquetName, batVersion);
	}
	
	@Override
	public boolean equals(Object o) {
		boolean result = false;
		
		if(o != null){
			if(this == o){
				result = true;
			}else{
				if(o instanceof BouquetInfo){
					// Only bouquetKey is compared, so records that differ in id, name or version
					// are equal; hashCode returns the same key to match.
					result = (bouquetKey == ((BouquetInfo)o).bouquetKey);
				}
			}
		}
		
		return result;
	};
	
	@Override
	public int hashCode() {
		return bouquetKey;
	}
}
