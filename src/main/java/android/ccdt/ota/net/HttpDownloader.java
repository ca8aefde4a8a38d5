/*
 * Fetches a text reply or downloads a file over HTTP, resuming a partial file. download2File asks
 * FileUtil how much is already on disk, opens a connection asking for the rest, and hands the
 * stream to FileUtil.write2SDFromInput before closing it. download and download2File are
 * synchronized on the class, so only one runs at a time, which the static progress fields in
 * FileUtil rely on. stopDownload and the progress getters are not synchronized, so they can run
 * while a download holds the lock.
 */
package android.ccdt.ota.net;

import android.ccdt.utils.DvbLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

final class HttpDownloader
{
	private static final DvbLog sLog = new DvbLog(HttpDownloader.class);

	/**
	 * get the data from server 
	 * @param urlStr the url string
	 * @return the response text; empty or partial on failure
	 */
	public synchronized static String download(String urlStr)
	{
		// Lines are appended without separators, so the reply's line breaks are lost.
		StringBuffer sb = new StringBuffer();
		String line = null;
		BufferedReader buffer = null;
		try
		{
			URL url = new URL(urlStr);
			HttpURLConnection urlConn = (HttpURLConnection) url
					.openConnection();
			buffer = new BufferedReader(new InputStreamReader(urlConn
					.getInputStream()));
			while ((line = buffer.readLine()) != null)
			{
				sb.append(line);
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (null != buffer)
			{
				try
				{
					buffer.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				finally
				{
					buffer = null;
				}
			}
		}
		return sb.toString();
	}
	
	 public synchronized static int download2File(String urlStr, String path,
	          String fileName,int fileLength)
	 {
		 int ret = Common.INT_DOWNLOAD_SUCCESS;
		 // A -1 from isFileNeedDownload means the file already has fileLength bytes.
		 int startpos = FileUtil.isFileNeedDownload(path+fileName, fileLength);

		if (-1 == startpos)
		{
			// file is exist
			sLog.LOGE("File is exist!");
			return Common.INT_FILE_EXIST;
		}
		 
	     // startpos is 0 for a missing file, so the whole file is requested.
	     InputStream inputStream = getInputStreamFromURL(urlStr,startpos);
	     
	     if (null == inputStream)
	     {
	    	 // connection failed
	    	 return Common.INT_SERVER_INJECT;
	     }
	     
	     // The seek to startpos in FileUtil must match the stream's position, which
	     // getInputStreamFromURL ensures.
	     ret = FileUtil.write2SDFromInput(path, fileName, inputStream,fileLength,startpos);

		// Both branches close the stream; only on success does a close failure change the result.
		if (ret != Common.INT_DOWNLOAD_SUCCESS)
		{
			sLog.LOGE("Download File failed!ret is " + ret);
			try
			{
				inputStream.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			try
			{
				inputStream.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
				return Common.INT_CLOSE_STREAM_ERROR;
			}
			finally
			{
				inputStream = null;
			}
			sLog.LOGD("Download File success!");
			return Common.INT_DOWNLOAD_SUCCESS;

		}

		return ret;
	}

	 private static InputStream getInputStreamFromURL(String urlStr, int srcpos)
	 {
		InputStream inputStream = null;
		try
		{
			URL url = new URL(urlStr);
			HttpURLConnection urlConn = (HttpURLConnection) url
					.openConnection();
			if (null != urlConn)
			{
				// Connect and read each time out after 30 seconds; a read timeout surfaces in
				// FileUtil as INT_DOWNLOAD_TIMEOUT.
				urlConn.setConnectTimeout(30 * 1000);
				urlConn.setReadTimeout(30 * 1000);
				// Offset 400 sends "bytes=400-"; offset 0 asks for the whole file.
				urlConn.setRequestProperty("RANGE", "bytes=" + srcpos
						+ "-");
				InputStream in = urlConn.getInputStream();
				if (srcpos > 0 && urlConn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL)
				{
					// the server ignored RANGE and sends the whole file: skip the bytes already written
					long rest = srcpos, n;
					// skip may move fewer bytes than asked, so it loops: 400 may go as 256 then
					// 144. It stops early if skip returns 0.
					while (rest > 0 && (n = in.skip(rest)) > 0)
					{
						rest -= n;
					}
				}
				inputStream = in;
			}

		}
		catch (MalformedURLException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			// An error status makes getInputStream throw, so the method returns null.
			e.printStackTrace();
		}
		return inputStream;
	}
	 
	 /**
	  * Only sets FileUtil's cancel flag; the running copy stops at its next check.
	  */
	 public static void stopDownload()
	 {
		 FileUtil.cancelDownload();
	 }

	 public static int getDownloadSize()
	 {
		 // Kilobytes, not bytes.
		 return FileUtil.getDownloadSize();
	 }
	 
	 public static int getDownloadProgress()
	 {
		 return FileUtil.getDownloadProgress();
	 }
	 
	 public static long getRemainSecond()
	 {
		 return FileUtil.getRemainSecond();
	 }
}
