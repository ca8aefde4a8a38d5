/*
 * Writes a download stream into a local file, resuming at a byte offset, and keeps the progress of
 * that download in static fields. write2SDFromInput sets the expected size, start offset and start
 * time, then updates the byte counters as it copies; getDownloadSize, getDownloadProgress and
 * getRemainSecond compute their results from those same fields. cancelDownload sets a volatile
 * flag that the copy loop checks, and the loop's finally block clears it again. Smaller helpers
 * create files and directories, check whether a file must be fetched, hash a file and read a
 * property.
 */
package android.ccdt.ota.net;

import android.ccdt.utils.DvbLog;
import android.ccdt.vod.citvVod.utils.MD5Util;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.Date;
import java.util.Properties;

final class FileUtil {
	private static final DvbLog sLog = new DvbLog(FileUtil.class);
	
	private static final int BUFFER_SIZE = 2048;
	/**
	 * Filled once in the static block from the external storage directory plus a trailing "/", and
	 * prefixed only by createSDDir.
	 */
	private static String SDPATH = null;
	/**
	 * Volatile because cancelDownload may set it from another thread while the copy loop reads it.
	 * A cancel issued while no copy is running stays set and stops the next copy at its first
	 * check.
	 */
	private static volatile boolean mCancelDownload = false;
	/**
	 * Expected full length of the file being written.
	 */
	private static int mFileSize = 0;
	/**
	 * Bytes in the file so far, including the resumed start offset.
	 */
	private static int mTotalDownloadSize = 0;
	/**
	 * Bytes copied in this run only, used for the speed in getRemainSecond.
	 */
	private static int mDownloadSize = 0;
	/**
	 * Epoch milliseconds at which the current copy began.
	 */
	private static long mStartTime = 0;

	static {
		SDPATH = Environment.getExternalStorageDirectory() + "/";
	}

	public static String getSDPATH() {
		return SDPATH;
	}

	/**
	 * whether this system have the mounted sdcard
	 */
	private static boolean hasSdcard() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * Uses the name as given, without SDPATH; if the file already exists, createNewFile's false
	 * result is ignored and that file is returned.
	 */
	public static File createSDFile(String fileName) throws IOException {
		File file = new File(fileName);
		file.createNewFile();
		return file;
	}

	public static File createSDDir(String dirName) {
		File dir = new File(SDPATH + dirName);
		dir.mkdir();
		return dir;
	}

	public static boolean isFileExist(String fileName) {
		File file = new File(fileName);
		return file.exists();
	}

	/**
	 * Returns -1 when the file is complete, else the resume offset: expected 1000 with 400 on disk
	 * gives 400, a missing or empty file gives 0.
	 */
	public static int isFileNeedDownload(String fileName, int fileLength) {
		File file = new File(fileName);
		if (file.exists()) {
			if (file.length() == fileLength) {
				return -1;
			} else {
				return (int) file.length();
			}
		}
		return 0;
	}

	/**
	 * Copies input into path plus fileName from offset startpos until filesize bytes are present,
	 * cancel is requested or the stream ends. It does not close input; the caller owns it.
	 */
	public static int write2SDFromInput(String path, String fileName,
			InputStream input, int filesize,int startpos) {
		int ret = Common.INT_DOWNLOAD_SUCCESS;
		BufferedRandomAccessFile output = null;
		try {
			if (!hasSdcard()) {
			}
			new File(path).mkdirs();
			mFileSize = filesize;

			// Starting the total at startpos makes progress count resumed bytes, while
			// mDownloadSize counts only bytes new in this run.
			mTotalDownloadSize = startpos;
			mDownloadSize = 0;
			output = new BufferedRandomAccessFile(path + fileName, "rw");
			
			// Writes resume after the existing bytes instead of overwriting the file's head.
			output.seek(mTotalDownloadSize);

			byte buffer[] = new byte[BUFFER_SIZE];
			int len = -1;

			Date start = new Date();
			mStartTime = start.getTime();

			// Short-circuiting stops reading once the size is reached or a cancel is set. The last
			// read may pass filesize, since up to 2048 bytes are written at once.
			while ((mTotalDownloadSize < mFileSize) && (!mCancelDownload)
					&& ((len = input.read(buffer, 0, buffer.length)) != -1)) {
				output.write(buffer, 0, len);
				mTotalDownloadSize += len;
				mDownloadSize += len;
				if (mCancelDownload) {
					// Returning here still runs finally, which clears the flag and closes the
					// file.
					return Common.INT_CANCEL_DOWNLOAD;
				}
			}

		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			ret = Common.INT_DOWNLOAD_TIMEOUT;
		} catch (IOException e) {
			e.printStackTrace();
			// String.valueOf turns a null message into "null", which falls through to
			// INT_OTHER_ERROR.
			String message = String.valueOf(e.getMessage());
			if (message.contains("ENOSPC")) {
				ret = Common.INT_NO_SPACE_LEFT;
			} else if (message.contains("ENOENT")) {
				ret = Common.INT_CREATE_FILE_FAILED;
			} else {
				ret = Common.INT_OTHER_ERROR;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			ret = Common.INT_OTHER_ERROR;
		} finally {
			mCancelDownload = false;
			if (null != output) {
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					output = null;
				}
			}
		}
		return ret;
	}

	public static String getFileMD5(File file) throws Exception {
		return MD5Util.getFileMD5String(file);
	}

	public static int getDownloadSize() {
		// Whole kilobytes, rounded down: 1536 bytes gives 1.
		return mTotalDownloadSize / 1024;
	}

	public static long getRemainSecond() {
		long remainSecond = 0;
		Date end = new Date();
		long usetime = end.getTime() - mStartTime;
		sLog.LOGE("use time " + usetime);
		if (mDownloadSize != 0) {
			// Elapsed time scaled by remaining over new bytes: 10000 ms, 2 MB new, 6 MB left gives
			// 10000 × 3 / 1000 = 30 seconds. It is 0 until a byte arrives.
			remainSecond = (Double.valueOf(usetime
					* (((mFileSize - mTotalDownloadSize) * 1.0) / mDownloadSize)
					/ 1000).longValue());
		}
		return remainSecond;
	}

	/** Forgets the sizes of the last download, so that the next one's progress starts from 0. */
	static void resetProgress() {
		mFileSize = 0;
		mTotalDownloadSize = 0;
		mDownloadSize = 0;
	}

	public static int getDownloadProgress() {
		// 750 of 1000 bytes gives 75. After resetProgress both values are 0, 0.0/0 is NaN and
		// intValue gives 0.
		return Double.valueOf(
				((mTotalDownloadSize * 1.0) / mFileSize * 100)).intValue();
	}

	public static void cancelDownload() {
		mCancelDownload = true;
	}

	/**
	 * Returns null when the file can't be opened or loaded or the key is absent.
	 */
	public static String readProperty(String filename, String key) {
		Properties props = new Properties();
		String property = null;
		InputStream in = null;
		try {
			in = new BufferedInputStream(new FileInputStream(
					filename));
			props.load(in); // 加载属性列表
			property = props.getProperty(key);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != in) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return property;
	}

	private FileUtil() {
	}
}
