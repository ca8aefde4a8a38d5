/*
 * Skips a service during the search when the smart card status is readable but the service's
 * authorization product is not among the card's product ids. prepare fetches the CAS helper once,
 * caches the product ids until finish clears them, and rereads the card status on each call.
 * filterProcessProgram then checks the first private data value against those ids. If prepare has
 * not run, caStatus stays -1 and every service with private data is kept.
 */
package android.ccdt.dvb.utils;

import android.ccdt.cas.irdeto.IrdetoCASHelper;
import android.ccdt.cas.irdeto.data.CasScardInfo;
import android.ccdt.dvb.data.StChannel;
import android.content.Context;

import java.util.ArrayList;

class LiveSearchProgramFilter_V200R304Hebei extends LiveSearchProgramFilter
{
    private IrdetoCASHelper mCasHelper = null;
    private ArrayList<Integer> allProductIds = null;
    /**
     * Stays -1 until a card read succeeds; a failed read in a later prepare keeps the previous
     * value.
     */
    private int caStatus = -1;
    
    @Override
    public void prepare(Context context, int flag)
    {
    	super.prepare(context, flag);
    	
        if (mCasHelper == null)
        {
            mCasHelper = (IrdetoCASHelper)IrdetoCASHelper.getInstance(context);
            if (mCasHelper == null)
            {
                sLog.LOGD("prepare(), mCasHelper=" + mCasHelper);
                return;
            }
        }
        
        if (allProductIds == null && mCasHelper != null)
        {
            allProductIds = mCasHelper.getAllProductIds();
        }
        
        CasScardInfo cardInfo = new CasScardInfo();
        int ret = mCasHelper.getSCardInfo(cardInfo);
        if(ret == 0){
        	caStatus = cardInfo.wStatus;
        }
        
        sLog.LOGD("prepare(),caStatus = " + caStatus + ", ret = " + ret);

        if (allProductIds != null)
        {
            sLog.LOGD("==================================================================");
            sLog.LOGD("prepare(),allProductIds = {" + allProductIds.toString() + "}");
            sLog.LOGD("==================================================================");
        }
    }
    
    @Override
    public void finish(int flag)
    {
    	if (allProductIds!= null)
    	{
    		allProductIds.clear();
    		allProductIds = null;
    	}
    	super.finish(flag);
    }
    
    @Override
    public FilterResult filterProcessProgram(StChannel program)
    {
    	FilterResult result;
    	// Unlike the other filters, this one discards a null program.
    	if(program == null){
    		sLog.LOGE("filterProcessProgram(), invalid param! program=" + program);
    		return FilterResult.DiscardService;
    	}

    	// the first private data entry holds the service's authorization product id
    	if(program.PrivData != null && !program.PrivData.isEmpty()){
    		int authorizationPocketNo = program.PrivData.get(0);
    		sLog.LOGD("This service serviceId = " + (program.serviceIdent != null ? String.valueOf(program.serviceIdent.serviceId) : "null") + ",authorizationPocketNo = " + authorizationPocketNo);
    		
    		// A status of -1 or 4, or an empty product list, keeps the service. Example: a first
    		// value of 17 with products {5,17} and status 0 gives NotSkipForAuthority, while
    		// products {5} give NeedSkip.
    		if(caStatus != -1 && caStatus != 4){
    			if (allProductIds != null && !allProductIds.isEmpty()){
        			if(allProductIds.contains(authorizationPocketNo)){
        				result = FilterResult.NotSkipForAuthority;
        			}else{
        				sLog.LOGD("Skip one service !");
        				result = FilterResult.NeedSkip;
        			}
        		}else{
        			result = FilterResult.NotSkipForAuthority;
        		}
    		}else{
    			result = FilterResult.NotSkipForAuthority;
    		}
    	}else {
    		sLog.LOGW("filterProcessProgram(),program's privte data is null or size is 0");
    		result = FilterResult.DoNothing;
    	}	
    	return result;
    }
}
