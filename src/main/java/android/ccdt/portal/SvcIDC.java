/*
 * Static entry point that loads main and EPG entrance data through one shared Communicate client
 * and can poll the server on a Timer. connect sets the server address, then fills the shared main
 * and epg objects on a new thread. setAutoUpdate must run before onStart so that a Timer exists.
 * onStart queues a one-shot task; that task refetches whichever XML the client reports as changed,
 * notifies the listener, then calls onStart again to queue the next run. onStop cancels the Timer
 * and turns auto update off, which ends the cycle.
 */
package android.ccdt.portal;

import android.ccdt.portal.data.EpgEntrance;
import android.ccdt.portal.data.MainEntrance;
import android.ccdt.portal.data.Result;
import android.ccdt.portal.utils.Communicate;
import android.ccdt.utils.DvbLog;
import android.os.SystemClock;
import android.os.SystemProperties;

import java.util.Timer;
import java.util.TimerTask;

public class SvcIDC{

	private static DvbLog sLog=new DvbLog(SvcIDC.class);
	private static MainEntrance main=new MainEntrance();
	private static EpgEntrance epg=new EpgEntrance();
	/**
	 * The one client shared by connect, both fetch methods and the timer task; each of those paths
	 * recreates it if it is null.
	 */
	private static Communicate m_client=new Communicate();
	
	/**
	 * Gates whether onStart schedules anything; onStop resets it to false.
	 */
	private static boolean isAutoUpdate=false;  //不需要自动更新
	/**
	 * Delay in milliseconds before the next poll; the default is 600000, which is ten minutes.
	 */
	private static int mTimeInterval=10*60*1000;
	private static Timer mTimer=null;
	/**
	 * Holds only the most recently queued task, so that onStart can cancel a run that is still
	 * pending.
	 */
	private static TimerTask mTask=null;
	private static OnEventListener mListener=null;
	
	/**
	 * The default methods are empty, so a subclass overrides only the events it needs.
	 */
	public static abstract class OnEventListener{
	    public void onMainXmlUpdate(){
        }
	    public void onEpgXmlUpdate(){
        }
        public void onFailed(){
        }
	}
	private SvcIDC(){
	}
	//获取main的入口
	public static Result getMainEntrance(MainEntrance me){
		// Fills me in place from the server and returns the client's result.
		if(m_client==null)
            m_client=new Communicate();
		return m_client.getMainEntrance(me);
	}
	/**
	 * Same pattern as getMainEntrance, but for the EPG entrance data.
	 */
	public static Result getEpgEntrance(EpgEntrance ee){
		Result rs=new Result();
		rs.result = "failure";
		if(m_client==null)
            m_client=new Communicate();
        return m_client.getEpgEntrance(ee);
	}
	
	/**
	 * Returns the shared object that connect and the timer task fill in place, so callers see
	 * later updates through the same reference.
	 */
	public static EpgEntrance getEpgEntrance(){
		return epg;
	}

	//设置自动更新
	public static synchronized void setAutoUpdate(boolean isUpdate,int time) {
		// A time of 0 keeps the previous interval.
		sLog.LOGI("setAutoUpdate(), isUpdate:"+isUpdate+", time:"+time);
		isAutoUpdate=isUpdate;
		//设置的时间间隔,如果为0不变
		if(time!=0)
			mTimeInterval=time;
		// Makes the Timer when there is none (first call, or after onStop). onStart relies on
		// this, and without it only logs and returns.
		if(mTimer==null)
			mTimer=new Timer();
	}
	
	//开始
	public static synchronized void onStart() {
			sLog.LOGI("onStart(), time:"+SystemClock.uptimeMillis());
		// Short intervals are doubled until they reach 240000 ms. For example, 60000 becomes
		// 120000, then 240000, and then stays there; the default 600000 is never doubled. This
		// check runs on every call, including each reschedule made from the task.
		if(mTimeInterval<240000)
			mTimeInterval=mTimeInterval*2;
		if(isAutoUpdate){
			//主动更新,定时器,默认本地已经初始化了
			if(mTimer==null){
				sLog.LOGI("should init mTimer first!");
				return;
			}
			// Cancels a task that has not run yet, so only one run is queued at a time.
			if(mTask!=null)
				mTask.cancel();
			// Runs once on the Timer's thread and writes into the shared main and epg objects.
			mTask=new TimerTask(){
				@Override
				public void run(){
					sLog.LOGI("TimerTask run");
					
					if(m_client.isMainXmlUpdate()){
						sLog.LOGI("onMainXmlUpdate()");
						getMainEntrance(main);
						if(mListener!=null)
							mListener.onMainXmlUpdate();
					}
					
					if(m_client.isEpgXmlUpdate()){
						sLog.LOGI("onEpgXmlUpdate()");
						getEpgEntrance(epg);
						if(mListener!=null)
							mListener.onEpgXmlUpdate();
					}
					// Queues the next run; after onStop, isAutoUpdate is false, so this call
					// schedules nothing.
					onStart();
				}
			};
			// A single delayed run, not a repeating one; repetition comes only from the task
			// calling onStart.
			mTimer.schedule(mTask,mTimeInterval);
		}
	}
	public static synchronized void onStop() {
        sLog.LOGI("onStop()");
        if(mTimer!=null){
        	// A cancelled Timer cannot schedule again, so the field is cleared to let
        	// setAutoUpdate build a new one.
        	mTimer.cancel();
        	mTimer=null;
        }
        isAutoUpdate=false;
	}

	public static void setEventListener(OnEventListener listener) {
		sLog.LOGI("setEventListener(), listener:"+listener);
		// A null listener is ignored, so this method cannot remove an existing listener.
		if(listener!=null)
			mListener=listener;
	}
    
	//设置服务器URL，连接服务器.
	public static boolean connect(final String url) throws Exception{//能否获取xml
		// Only a null url is rejected. true comes back before the background fetches finish, and a
		// fetch failure is only logged.
		boolean isConnect=false;
		final String m_serverUrl =url;
		sLog.LOGD("url="+m_serverUrl);
		if(m_serverUrl==null){
			System.out.println("the main url is invalid, please reset!");
			return isConnect;
		}
		
		new Thread(){
			public void run(){
				if(m_client==null)
	                m_client=new Communicate();
		        // The address is set on the same thread, before both fetches that follow.
		        m_client.setCommunicateAddr(m_serverUrl);
		        MainEntrance ne=new MainEntrance();
		        if(getMainEntrance(main).result!="success"){
		            sLog.LOGD("getMainEntrance failed!!!");
		        }
		        if(getEpgEntrance(epg).result!="success"){                
		            sLog.LOGD("getEpgEntrance failed!!!");
		        }	
		        //连接服务器的工作完成，才能获取各个XML的地址
		        
			}
			}.start();
			isConnect=true;
			return isConnect;
	}
	
	/**
     * Get the value for a system property.
     *
     * @param key the key to lookup
     * @return null for a null or empty key, otherwise the property's value
     */
	public static String getProperty(String key){
		if(key!=null&&!key.equals(""))
			return SystemProperties.get(key);
		else
			return null;
	}
	
    /**
     * Unlike getProperty, the key is passed through without any null or empty check.
     */
    public static void setProperty(String key, String value){
    	SystemProperties.set(key, value);
    }
}
