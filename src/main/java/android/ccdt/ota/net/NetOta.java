/*
 * Implements a network OTA source. onDetectUpgradeInfo posts device identity from SystemInfo to a
 * configured server and turns the headers of a "Have-a-new" reply into a cached OtaUpgradeInfo,
 * which onStartUpgradeDownload needs before it can start. A start spawns a DownloadFile thread
 * that runs HttpDownloader.download2File, maps its result code to listener callbacks and verifies
 * the file's MD5. Meanwhile a Progress thread polls HttpDownloader once a second and reports
 * progress. The volatile mbIsStartDownload flag is shared by the public methods and the download
 * thread, so a second start is refused and a cancel can stop the running download.
 */
package android.ccdt.ota.net;

import android.ccdt.ota.Ota;
import android.ccdt.ota.OtaEventListener;
import android.ccdt.ota.OtaUpgradeInfo;
import android.ccdt.utils.DvbLog;
import android.ccdt.vod.citvVod.utils.MD5Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public final class NetOta extends Ota
{

    private static final DvbLog sLog = new DvbLog(NetOta.class);

    /**
     * Cached result of the last detection, dropped once isValid() reports false; both worker
     * threads read it directly.
     */
    private OtaUpgradeInfo  mUpgradeInfo = null;
    /**
     * Set by the start method and by DownloadFile.run, and cleared when run ends or on cancel;
     * volatile because caller threads and the worker thread both read it.
     */
    private volatile boolean mbIsStartDownload = false;
    private DownloadFile mDownload = null;
    private OtaEventListener mListener = null;

    private String mLocalFilePath = null;
    private String mLocalFileName = null;
    private String mUrl = null;
    
    /**
     * Each of the three settings is read from netota.properties and falls back to a built-in
     * default when readProperty returns null for its key.
     */
    public NetOta()
    {
    	mLocalFilePath = FileUtil.readProperty("netota.properties", "local_file_path");
    	if(mLocalFilePath == null)
    	{
    		mLocalFilePath = "/cache/";
    	}
    	
    	mLocalFileName = FileUtil.readProperty("netota.properties", "local_file_name");
    	if(mLocalFileName == null)
    	{
    		mLocalFileName = "update.zip";
    	}

    	mUrl = FileUtil.readProperty("netota.properties", "server_url");
    	if(mUrl == null)
    	{
    		mUrl = "http://192.168.1.145:8080/webproject1/servlet/validate";
    	}
    }
    /**
     * Polls HttpDownloader's static counters once a second and forwards them to the listener until
     * progress reaches 100, stop() is called, or the upgrade info or listener is missing.
     */
    class Progress implements Runnable
    {
        private OtaEventListener  mListener = null;
        /**
         * Loop guard, cleared by stop() and again when run() finishes.
         */
        private boolean mRun = true;
        public Progress(OtaEventListener listener)
        {
            mListener = listener;
            mRun = true;
        }

        /**
         * @see java.lang.Runnable#run()
         */
        @Override
        public void run()
        {
            long remainSecond;
            int downloadSize, progress = 0, fileSize;
            while (progress < 100 && mRun)
            {
                // Re-checked on every pass because the outer mUpgradeInfo can be replaced while
                // this thread runs; a missing info or a non-positive size ends polling.
                if (mUpgradeInfo == null || mUpgradeInfo.imageSizeKB <= 0)
                {
                    sLog.LOGE("Progress(), invalid upgrade info! mUpgradeInfo=" + String.valueOf(mUpgradeInfo));
                    break;
                }
                if (mListener != null)
                {
                    // imageSizeKB is divided by 1024 with integer division, so 5120 gives a
                    // reported size of 5 and 1500 gives 1.
                    fileSize = mUpgradeInfo.imageSizeKB / 1024;
                    remainSecond = HttpDownloader.getRemainSecond();
                    downloadSize = HttpDownloader.getDownloadSize();
                    progress = HttpDownloader.getDownloadProgress();
                    // Clamped so the listener never sees a value above 100; reaching 100 also ends
                    // the loop after this report.
                    if(progress > 100) progress = 100;

                    if (mListener != null)
                    {
                        mListener.onImageDownloadProgress(progress, fileSize, downloadSize, (int)remainSecond);
                    }

                    sLog.LOGD("Progress(), calculdate progress. progress=" + progress + ", fileSize=" + fileSize
                        + ", downloadSize=" + downloadSize + ", remainSecond=" + remainSecond);

                    try
                    {
                        // One-second poll interval; an interrupt only shortens the wait.
                        Thread.sleep(1000);
                    }
                    catch (InterruptedException e)
                    {
                    }
                }
                else
                {
                    sLog.LOGE("Progress(), no listener exist, so no need to calculate progress");
                    break;
                }
            }
            sLog.LOGD("Progress(), finish calculdate progress! progress=" + progress);
            mRun = false;
        }

        public void stop()
        {
            mRun = false;
        }
    }

    /**
     * Performs one download on its own thread and translates the downloader's result code into
     * listener callbacks, then verifies the MD5 on success.
     */
    class DownloadFile implements Runnable
    {
        private OtaEventListener  mListener = null;
        private Progress mProgress = null;
        private OtaUpgradeInfo  mUpgradeinfo = null;
        private String mFilePath = null;
        private String mFileName = null;

        public DownloadFile(OtaEventListener listener, OtaUpgradeInfo info, String filepath, String filename)
        {
            mListener = listener;
            mFilePath = filepath;
            mFileName = filename;
            mUpgradeinfo = info;
        }

        /**
         * @see java.lang.Runnable#run()
         */
        @Override
        public void run()
        {
            int ret ;

            // Marks the download active for the whole of run(), so onStartUpgradeDownload refuses
            // another start until the result is reported.
            mbIsStartDownload = true;
            FileUtil.resetProgress();
            mProgress = new Progress(mListener);
            new Thread(mProgress).start();
            mListener.onImageDownloadStart();

            // Blocks this thread until the transfer ends or is stopped; the expected size is
            // passed in KB.
            ret = HttpDownloader.download2File(mUpgradeinfo.downloadUrl,mFilePath, mFileName, mUpgradeinfo.imageSizeKB);
            
            sLog.LOGD("DownloadFile(), download2File() returned with " + ret);
            
            // result codes of HttpDownloader.download2File()
            switch (ret){
                case Common.INT_DOWNLOAD_SUCCESS:
                    mListener.onImageDownloadOk();
                    // Moves invalidDate back to checkDate, so the validity window of the cached
                    // info ends at its detection time.
                    mUpgradeinfo.invalidDate = mUpgradeinfo.checkDate;
                    
                    mListener.onMd5CheckStart();
                    // The path is plain concatenation of directory and name, so the directory
                    // setting must end with a separator, as the '/cache/' default does.
                    if(true == checkMD5(mFilePath + mFileName, mUpgradeinfo.md5))
                    {
                    	mListener.onMd5CheckOk();
                    	mListener.onSuccess();
                    }
                    else
                    {
                    	mListener.onMd5CheckFailed();
                    }
                    break;
                case Common.INT_NO_SDCARD:
                    mListener.onFailed();
                    break;
                case Common.INT_CREATE_FILE_FAILED:
                case Common.INT_FILE_EXIST:
                    mListener.onFileOperateFailed();
                    break;
                case Common.INT_DOWNLOAD_TIMEOUT:
                    mListener.onLinkError();
                    break;
                case Common.INT_NO_SPACE_LEFT:
                    mListener.onFsSpaceFailed();
                    break;
                case Common.INT_SERVER_INJECT:
                    mListener.onImageDownloadReject();
                    break;
            }
            // Cleared before Progress is stopped, so a new start can be accepted as soon as the
            // result has been reported.
            mbIsStartDownload = false;

            if(mProgress != null)
            {
                mProgress.stop();
                mProgress = null;
            }
        }

        /**
         * Runs on the caller's thread from onCancelUpgradeDownload and asks HttpDownloader to end
         * the transfer; run() still goes through its result switch once download2File returns.
         */
        public void stop()
        {
            mbIsStartDownload = false;
            HttpDownloader.stopDownload();

            if(mProgress != null)
            {
                mProgress.stop();
                mProgress = null;
            }
        }
    }

    /**
     * Returns the cached info while isValid() holds. Otherwise it queries the server once and
     * keeps the reply only if that reply is valid, so null means either no upgrade or a failed
     * request.
     */
    @Override
    public synchronized OtaUpgradeInfo onDetectUpgradeInfo()
    {

        if (mUpgradeInfo != null && mUpgradeInfo.isValid() == false)
        {
            mUpgradeInfo = null;
        }

        if (mUpgradeInfo == null)
        {
            mUpgradeInfo = sendrequest();
            if (mUpgradeInfo != null && mUpgradeInfo.isValid() == false)
            {
                mUpgradeInfo = null;
            }
        }

        return mUpgradeInfo;
    }

    /**
     * Returns 6 if a download is already running and -6 without usable upgrade info. It returns 4
     * after notifying the listener when the info asks for background mode, and 0 once the download
     * thread is started.
     */
    @Override
    public synchronized int onStartUpgradeDownload(OtaEventListener listener)
    {
        if (mbIsStartDownload)
        {
            sLog.LOGE("onStartUpgradeDownload(), already start!");
            return 6;
        }
        else
        {
            if (mUpgradeInfo == null || mUpgradeInfo.imageSizeKB <= 0)
            {
                sLog.LOGE("onStartUpgradeDownload(), invalid upgrade info! mUpgradeInfo=" + mUpgradeInfo);
                return -6;
            }

            mListener = listener;
            
            // Replaces the configured name with the text after the last '/' of the download URL,
            // so '/img/update.zip' gives 'update.zip'; with no '/' at all, lastIndexOf gives -1
            // and the whole URL becomes the name.
            mLocalFileName = mUpgradeInfo.downloadUrl.substring(mUpgradeInfo.downloadUrl.lastIndexOf('/') + 1);
            
            if(mUpgradeInfo.bAllocBackground == false)
            {
                mDownload = new DownloadFile(mListener, mUpgradeInfo, mLocalFilePath, mLocalFileName);
                // Set before the thread starts, so a second call made before run() begins is
                // already refused.
                mbIsStartDownload = true;
                new Thread(mDownload).start();
                return 0;
            }
            else 
            {
                mListener.onNotifyRecoveryFailed();
                return 4;
            }			
        }
    }

    /**
     * Returns 0 when a running download was stopped and -1 when none was active.
     */
    @Override
    public synchronized int onCancelUpgradeDownload()
    {
        if (mbIsStartDownload)
        {
            if (mDownload != null)
            {
                mDownload.stop();
                mDownload = null;
            }
            mbIsStartDownload = false;
            return 0;
        }
        return -1;
    }

    /**
     * Posts the device fields as a UTF-8 form and builds upgrade info only for a 200 reply whose
     * trimmed body is "Have-a-new"; any other body, status or exception yields null.
     */
    private OtaUpgradeInfo sendrequest()
    {
        OtaUpgradeInfo  upgradeinfo = null;

        String url = mUrl;
        
        SystemInfo systemInfo = SystemInfo.getInstance();
        
        DefaultHttpClient hClient = null;
        HttpPost request = null;
        HttpResponse response = null;

        hClient = new DefaultHttpClient();

        request = new HttpPost(url);
                
        try
        {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("Serial-Num", systemInfo.getSerialNum()));
            params.add(new BasicNameValuePair("Software-Ver", systemInfo.getSoftwareVer()));
            params.add(new BasicNameValuePair("Hardware-Ver", systemInfo.getHardwareVer()));
            params.add(new BasicNameValuePair("Kernel-Ver", systemInfo.getKernelVer()));
            params.add(new BasicNameValuePair("Manufacturer-Code", systemInfo.getManufacturerCode()));
            params.add(new BasicNameValuePair("Cacard-Serial-num", systemInfo.getCaScardSerialNum()));
            
            request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            response = hClient.execute(request);
            
            if(response.getStatusLine().getStatusCode() == 200)
            {
                String result = EntityUtils.toString(response.getEntity()).trim();

                sLog.LOGD("sendrequest(), get IP-OTA response ok! result=" + result); 
                
                if(result.equals("Have-a-new")) 
                {
                    upgradeinfo = new OtaUpgradeInfo();
                    upgradeinfo.bNeedUpgrade = true;
                    upgradeinfo.checkDate = new Date();
                    upgradeinfo.invalidDate = new Date();
                    // Expiry is one hour after detection, and the day of month is set two days
                    // later: a 10:00 check on the 5th expires at 11:00 on the 7th, and Date
                    // carries days that overflow into the next month.
                    upgradeinfo.invalidDate.setHours(upgradeinfo.invalidDate.getHours() + 1);
                    upgradeinfo.invalidDate.setDate(upgradeinfo.checkDate.getDate() + 2);
                    // The download URL comes from the Content-Disposition header, not from the
                    // body.
                    upgradeinfo.downloadUrl = response.getFirstHeader("Content-Disposition").getValue().trim();
                    upgradeinfo.softwareVersion = response.getFirstHeader("Software-Ver").getValue().trim();
                    upgradeinfo.imageSizeKB = Integer.valueOf(response.getFirstHeader("File-Length").getValue().trim()).intValue();
                    upgradeinfo.md5 = response.getFirstHeader("File-MD5").getValue().toString().trim();
                    // A Download-mode of 0 selects a foreground download; any other number sets
                    // bAllocBackground, which onStartUpgradeDownload declines with 4.
                    if(0 == Integer.valueOf(response.getFirstHeader("Download-mode").getValue().trim()).intValue())
                    {
                        upgradeinfo.bAllocBackground = false;
                    }
                    else
                    {
                        upgradeinfo.bAllocBackground = true;
                    }
                }
                else if(result.equals("You-are-the-latest")) 
                {
                }
                else if(result.equals("Client-illegal")) 
                {
                }
                else if(result.equals("Illegal-serialnum")) 
                {
                }
            }
            else
            {
                sLog.LOGD("sendrequest(), get IP-OTA response failed!");
            }

        }
        catch (Exception e)
        {
            sLog.LOGE("sendrequest(), received exception!");
            e.printStackTrace();
            // a reply that lacks one of the upgrade headers gives no upgrade info
            upgradeinfo = null;
        }
        finally
        {
            // hClient is always non-null at this point, so the request is aborted and the
            // connection manager is shut down on every path, whether or not the reply was read.
            if (hClient != null)
            {
                request.abort();
                hClient.getConnectionManager().shutdown();
            }
        }
        return upgradeinfo;
    }

    /**
     * Returns false when the file is missing or MD5Util.check throws; otherwise the result of
     * MD5Util.check decides.
     */
    private boolean checkMD5(String filename, String md5)
    {
    	File file = null;
    	
    	file = new File(filename);
    	if(file.exists())
    	{
    		try 
    		{
				return MD5Util.check(file, md5);
			} catch (Exception e) 
			{
				e.printStackTrace();
			}
    	}
    	return false;
    }
}
