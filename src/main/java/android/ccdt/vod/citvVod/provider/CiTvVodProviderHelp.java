/*
 * Static bridge between callers, the VOD content provider and one shared CiTvCommunicate client.
 * While ifHaveAddr is false, each request method first runs setVodInfo with type 1, which reads
 * the server IP and user id from the vodinfo row with _id 1 and points the client at the business
 * URL; the call is then handed to the client. setServerAuthAddr instead points the client at the
 * authentication URL and clears the flag, so the next request reloads the business address. The
 * remaining methods read single settings or return provider cursors.
 */
package android.ccdt.vod.citvVod.provider;

import android.ccdt.utils.DvbLog;
import android.ccdt.vod.citvVod.data.StAuthenticationData;
import android.ccdt.vod.citvVod.data.StChannelInfo;
import android.ccdt.vod.citvVod.data.StNoticeChannelInfo;
import android.ccdt.vod.citvVod.data.StProgramInfo;
import android.ccdt.vod.citvVod.data.StRequestResult;
import android.ccdt.vod.citvVod.svc.CiTvCommunicate;
import android.ccdt.vod.citvVod.utils.ServerInfo;
import android.content.ContentResolver;
import android.database.Cursor;

import java.io.IOException;

public class CiTvVodProviderHelp 
{
    private static final DvbLog sLog = new DvbLog(CiTvVodProviderHelp.class);
    
    /**
     * Set only when setVodInfo loads the business address, and cleared when another address is
     * set. While it is set, the request methods stop re-reading the provider.
     */
    private static boolean ifHaveAddr = false;
    
    /**
     * One client serves every caller, and its address flips between the authentication and
     * business URLs. Whichever of setServerAuthAddr or setVodInfo ran last decides where the next
     * call goes.
     */
    private static final CiTvCommunicate m_Citv = new CiTvCommunicate();
    
    private static final String INVALID_IP_ADDRESS = "0.0.0.0";
    private static final int INVALID_PORT = 0;
    
    /**
     * Sends to whatever address the client holds and never reads the provider, so the
     * authentication URL must be set beforehand through setServerAuthAddr or setVodInfo with type
     * 0.
     */
    public final static StRequestResult authentication(StAuthenticationData data) throws IOException
    {
        return m_Citv.authentication(data);
       
    }
    
    public final static StRequestResult getNoticeChannel(ContentResolver resolver, 
            StNoticeChannelInfo data)
    {
        // If loading fails (null resolver, no row or an invalid IP), the flag stays false and the
        // request still goes to the client's previous address. The load is tried again on the next
        // call.
        if(!ifHaveAddr)
        {
            setVodInfo(resolver,1);
        }
        return m_Citv.getNoticeChannel(data);
    }
    
    public final static StRequestResult getChannels(ContentResolver resolver, 
            StChannelInfo data)
    {
        if(!ifHaveAddr)
        {
            setVodInfo(resolver,1);
        }
        return m_Citv.getChannels(data);
    }
    
    public final static StRequestResult getCorrelativeTVProgram(ContentResolver resolver, 
            int channelId,String programName,long startTime, StProgramInfo data)
    {
        if(!ifHaveAddr)
        {
            setVodInfo(resolver,1);
        }
        // The int channel id travels as its decimal string, so 101 becomes "101"; startTime is
        // passed on unchanged.
        return m_Citv.getCorrelativeTVProgram(channelId+"",programName,startTime, data);
    }
    
    public final static String getCorrelativeTSTVURL(ContentResolver resolver, 
            int channelId,long startTime)
    {
        if(!ifHaveAddr)
        {
            setVodInfo(resolver,1);
        }
        return m_Citv.getCorrelativeTSTVURL(channelId, startTime);
    }
    
    public final static StRequestResult getTVProgram(ContentResolver resolver, 
            int channelId, StProgramInfo data)
    {
        if(!ifHaveAddr)
        {
            setVodInfo(resolver,1);
        }
        return m_Citv.getTVProgram(channelId+"" , data);
    }
        
    /**
     * Returns the QamName column of the vodinfo row with _id 1. It returns 0 when the resolver is
     * null, the row is missing or the query throws, which callers cannot tell apart from a stored
     * 0.
     */
    public static final int getQamName(ContentResolver resolver)
    {
        int qamname =0;
        Cursor cur = null;
        
        if(resolver == null)
        {
            sLog.LOGE("getQamName(), invalid resolver object!");
        }
        else
        {
            try
            {
                String selection = VodPrograms.CommPriKey + " = ?";
                // Settings are kept in a single row, selected by _id = 1.
                String[] selectionArgs = { 1 + "" };
                cur = resolver.query(VodPrograms.ProviderUri.Vod, null, selection, selectionArgs, null);
                if(null != cur && cur.moveToFirst())
                {
                    qamname = cur.getInt(cur.getColumnIndex(VodPrograms.VodInfoCloumns.QamName));
                }
            }
            catch(Exception e)
            {
                sLog.LOGE("getQamName(), failed with exception! " + e.getMessage());
            }
            finally
            {
                if (cur != null)
                {
                    cur.close();
                }
            }
        }
        return qamname;
    }
    
    /**
     * Codes stored in the VodPlayMode column. getVodMode treats 3 (MAX_VALUE) like the -1 it uses
     * for no result and logs both as failures.
     */
    public enum VodPlayMode 
    {
        IP(0),
        IPQAM(1),
        AUTO(2),
        MAX_VALUE(3);

        private final int value;

        VodPlayMode(int value) 
        {
            this.value = value;
        }
        
        public int getValue() 
        {
            return value;
        }
        
    }
    
    public static final void setServerAuthAddr(String serverip)
    {
        if (serverip == null || serverip.equals(INVALID_IP_ADDRESS))
        {
            sLog.LOGE("getServerAddrString(), failed! " +
                    "erro address[" + serverip + "]");
        }
        else
        {
            String businessAddrString = "http://" + serverip + ":"
            		+ServerInfo.getPort() + ServerInfo.getAuthentication();
            m_Citv.setCiTvCommunicateAddr(businessAddrString);
            // Clearing the flag makes the next request method reload the business address before
            // sending.
            ifHaveAddr = false;
        }
    }
    
    /**
     * Returns 0 once the client has a new address and user id, and -1 otherwise. A business_type
     * other than 0 or 1 falls back to the authentication path.
     */
    public final static int setVodInfo(ContentResolver resolver,int business_type)
    {
        int result = -1;
        Cursor cur = null;
        String serverip ="";
        // If the row is missing these defaults stay, and the empty IP then fails the check below,
        // so the client is left as it was.
        int lastId = INVALID_PORT;
        
        if(resolver == null)
        {
            sLog.LOGE("setVodInfo(), invalid resolver object!");
        }
        else
        {	
	    	try
	        {
	            String selection = VodPrograms.CommPriKey + " = ?";
	            String[] selectionArgs = { 1 + "" };
	            cur = resolver.query(VodPrograms.ProviderUri.Vod, null, selection, selectionArgs, null);
	            if(null != cur && cur.moveToFirst())
	            {
	                serverip = cur.getString(cur.getColumnIndex(VodPrograms.VodInfoCloumns.ServerAddrIpv4));
	                lastId = cur.getInt(cur.getColumnIndex(VodPrograms.VodInfoCloumns.UserId));
	            }
	        }
	        catch(Exception e)
	        {
	            sLog.LOGE("getVodMode(), failed with exception! " + e.getMessage());
	        }
	        finally
	        {
	            if (cur != null)
	            {
	                cur.close();
	            }
	        }
	    
	        if (serverip == null || serverip.equals(INVALID_IP_ADDRESS)||serverip.equals(""))
	        {
	            sLog.LOGE("setServerAddr(), failed! " +
	                    "erro address[" + serverip + "]");
	        }
	        else
	        {
	        	String businessAddrString;
	            // 0: authentication address, 1: business address
	            switch(business_type)
	            {
	            case 0:
	            	businessAddrString = "http://" + serverip + ":"
		            		+ServerInfo.getPort() + ServerInfo.getAuthentication();
	            	break;
	            case 1:
	            	businessAddrString = "http://" + serverip + ":"
	                		+ServerInfo.getPort() + ServerInfo.getServerBusiness();
	            	break;
	            default:
	            	businessAddrString = "http://" + serverip + ":"
		            		+ServerInfo.getPort() + ServerInfo.getAuthentication();
	            	break;
	            }
	            m_Citv.setCiTvCommunicateAddr(businessAddrString);
	            // The user id goes over as a decimal string, so 42 becomes "42".
	            m_Citv.setCiTvCommunicateUserId(lastId+"");
	            result = 0;
	            // Only the business address counts as loaded, so after a type-0 call the request
	            // methods reload the business address on their own.
	            ifHaveAddr = (business_type == 1);
	        }
        }   
        return result;
    }
    
    /**
     * Returns the stored play-mode code, -1 when the row is missing or the query throws, and
     * MAX_VALUE (3) when the resolver is null. Both -1 and 3 are logged but still returned, so
     * callers must check for them.
     */
    public final static int getVodMode(ContentResolver resolver)
    {
        int mode = -1;
        
        Cursor cur = null;
        
        if(resolver == null)
        {
        	sLog.LOGE("getVodMode(), invalid resolver object!");
        	mode = VodPlayMode.MAX_VALUE.getValue();
        }
        else
        {
        	try
	        {
	            String selection = VodPrograms.CommPriKey + " = ?";
	            String[] selectionArgs = { 1 + "" };
	            cur = resolver.query(VodPrograms.ProviderUri.Vod, null, selection, selectionArgs, null);
				if(null != cur && cur.moveToFirst())
	            {
	            	mode = cur.getInt(cur.getColumnIndex(VodPrograms.VodInfoCloumns.VodPlayMode));
	            }
	        }
	        catch(Exception e)
	        {
	            sLog.LOGE("getVodMode(), failed with exception! " + e.getMessage());
	        }
	        finally
	        {
	            if (cur != null)
	            {
	                cur.close();
	            }
	        }
	        
	        if(mode == -1 || mode == 3) 
	        { 
	            sLog.LOGW("getVodMode(), failed! " +
	                "error playMode = " + mode);
	        }
        }
        return mode;
    }
    
    /**
     * Returns every tsprograms row with _id >= 1, or null for a null resolver. The caller owns the
     * cursor and must close it, and exceptions from query are not caught here.
     */
    public final static Cursor getProgramList(ContentResolver resolver)
    {
        Cursor cursorRet = null;
        
        if(resolver == null)
        {
            sLog.LOGE("getProgramList(), invalid " +
                    "resolver object!");
        }
        else
        {
            String selection = VodPrograms.CommPriKey + " >= ?";
            String[] selectionArgs = { 1 + "" };
            cursorRet = resolver.query(VodPrograms.ProviderUri.TTSP, 
                    null, selection, selectionArgs, null);     
        }
        
        return cursorRet;
    }
    
    public final static Cursor getProgram(ContentResolver resolver,String channelid)
    {
        Cursor cursorRet = null;
        
        if(resolver == null)
        {
            sLog.LOGE("getProgram(), invalid " +
                    "resolver object!");
        }
        else
        {
            // Also requires the channelid column to equal the argument, which is bound as a
            // selection argument rather than pasted into the SQL.
            String selection = VodPrograms.CommPriKey + " >= ? AND " + VodPrograms.TSPClomuns.ChannelId
            		+ "=?";
            String[] selectionArgs = { 1 + "", channelid };
            cursorRet = resolver.query(VodPrograms.ProviderUri.TTSP, 
                    null, selection, selectionArgs, null);     
        }
        
        return cursorRet;
    }
    
    /**
     * Same rows as getProgramList but limited to the given columns; ContentResolver treats a null
     * projection as all columns.
     */
    public final static Cursor getProgramListWithColumns(ContentResolver resolver,
    		String[] columns)
    {
    	Cursor cursorRet = null;
        
        if(resolver == null)
        {
        	sLog.LOGE("getProgramListWithColumns(), invalid " +
                "resolver object!");
        }
        else
        {
        	String selection = VodPrograms.CommPriKey + " >= ?";
        	String[] selectionArgs = { 1 + "" };
        	cursorRet = resolver.query(VodPrograms.ProviderUri.TTSP, 
        			columns, selection, selectionArgs, null);     
        }
        
        return cursorRet;
    }
    
    public final static Cursor getParameter(ContentResolver resolver,String key)
    {
    	Cursor cursorRet = null;
        
        if(resolver == null)
        {
        	sLog.LOGE("getParameter(), invalid " +
                "resolver object!");
        }
        else
        {
        	// Parameter rows whose key column equals the argument; the caller closes the cursor.
        	String selection = VodPrograms.CommPriKey + " >= ?" + " AND " + VodPrograms.ParametersCloumns.Key
            		+ "=?";
        	String[] selectionArgs = { 1 + "" ,key};
        	cursorRet = resolver.query(VodPrograms.ProviderUri.PA, 
        			null, selection, selectionArgs, null);     
        }
        
        return cursorRet;
    }
    
    public final static Cursor getParameters(ContentResolver resolver)
    {
    	Cursor cursorRet = null;
        
        if(resolver == null)
        {
        	sLog.LOGE("getParameter(), invalid " +
                "resolver object!");
        }
        else
        {
        	// All parameter rows with _id >= 1, returned open for the caller to close.
        	String selection = VodPrograms.CommPriKey + " >= ?";
        	String[] selectionArgs = { 1 + "" };
        	cursorRet = resolver.query(VodPrograms.ProviderUri.PA, 
        			null, selection, selectionArgs, null);     
        }
        
        return cursorRet;
    }
}
