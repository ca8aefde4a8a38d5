/*
 * Parcelable bouquet carrying an id, a display name, per-language names, batVersion and member
 * service identities. The Parcel constructor reads in exactly the order writeToParcel writes: the
 * id, the name as StTextContent, a name count then each StMultLanguageDesc, the version, then a
 * service count and each StServiceIdent. Null or empty arrays travel as a count of 0 and come back
 * as null, not as empty arrays. equals and hashCode look only at the id, version and name.
 */
package android.ccdt.dvb.data;

import android.os.Parcel;
import android.os.Parcelable;

public final class StBouquet implements Parcelable {
    public int bouquetId;
    public String bouquetName;
    public StMultLanguageDesc[] allBouquetNames;
    public int batVersion;
    public StServiceIdent[] serviceList;
    
    public StBouquet(){
    	bouquetId = -1;
    	bouquetName = null;
    	allBouquetNames = null;
    	batVersion = -1;
    	serviceList = null;
    }
    
	public StBouquet(Parcel in){
        bouquetId = in.readInt();		
        
        // Reads the name through StTextContent to mirror writeToParcel, then keeps its toString()
        // result.
        StTextContent content = new StTextContent(in);
        bouquetName = content.toString();
        
        allBouquetNames = null;
        
        int bouquetNameSize = in.readInt();
        // A count of 0 or less leaves the array null.
        if(bouquetNameSize > 0){
        	allBouquetNames = new StMultLanguageDesc[bouquetNameSize];
        	for(int i = 0; i < bouquetNameSize; i++){
        		allBouquetNames[i] = new StMultLanguageDesc(in);
        	}
        }
        
        batVersion = in.readInt();
        
        serviceList = null;
        int servListNum = in.readInt();
        if(servListNum > 0){
        	serviceList = new StServiceIdent[servListNum];
        	for(int idx = 0; idx < servListNum; idx++){
        		serviceList[idx] = new StServiceIdent(in);
        	}
        }
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(bouquetId);      
        
        // Wraps bouquetName the same way the Parcel constructor unwraps it; a null name goes into
        // StTextContent unchanged.
        StTextContent content = new StTextContent(bouquetName);
        content.writeToParcel(dest, flags);
        
        // all names, in the layout the Parcel constructor reads
        if(allBouquetNames != null && allBouquetNames.length > 0){
        	dest.writeInt(allBouquetNames.length);
        	for(StMultLanguageDesc name : allBouquetNames){
        		// Elements must be non-null, since each one is dereferenced to write it.
        		name.writeToParcel(dest, flags);
        	}
        }else{
        	dest.writeInt(0);
        }
        
        dest.writeInt(batVersion);
        
        // service list
        if(serviceList != null && serviceList.length > 0){
        	// The count comes first so the reader can size its array before reading each
        	// StServiceIdent.
        	dest.writeInt(serviceList.length);
        	for(StServiceIdent servIdent : serviceList){
        		servIdent.writeToParcel(dest, flags);
        	}
        }else{
        	dest.writeInt(0);
        }
	}
	
	public static final Parcelable.Creator<StBouquet> CREATOR = new Parcelable.Creator<StBouquet>(){
    	@Override
    	public StBouquet createFromParcel(Parcel in) {			
    		return new StBouquet(in);
    	}

    	@Override
    	public StBouquet[] newArray(int size) {
    		return new StBouquet[size];
    	}
    };
    
    @Override
    public String toString(){
    	return String.format("{id=%d, name=%s, verion=%d, serviceCount=%d}",
    			bouquetId, bouquetName, batVersion, 
    			(serviceList != null ? serviceList.length : 0));
    }
    
    @Override 
    public boolean equals(Object o) {
    	boolean result = true;
    	
    	if(o != this){
    		if(o != null && o instanceof StBouquet){
    			StBouquet tmp = (StBouquet)o;
    			// allBouquetNames and serviceList are ignored, so bouquets with different member
    			// lists but the same id, version and name compare equal.
    			if(tmp.bouquetId != bouquetId
    					|| tmp.batVersion != batVersion
    					|| !(tmp.bouquetName == null ? bouquetName == null : tmp.bouquetName.equals(bouquetName))){
    				result = false;
    			}
    		}else{
    			result = false;
    		}
    	}
    	
    	return result;
    }
    
    @Override
    public int hashCode() {
    	// Uses the same three fields as equals; for example, id 5, version 2 and a null name give
    	// 35 + 34 + 0 = 69.
    	int total = (bouquetId * 7 
    			+ batVersion * 17
    			+ (bouquetName == null ? 0 : bouquetName.hashCode() * 27));
    	
    	return total;
    }
}
