/*
 * Finds USB storage mount paths in two independent ways, and neither method shares state with or
 * calls the other. getUsbDevicePaths1 parses a path list published in system properties and keeps
 * the entries that StatFs reports as having blocks. getUsbDevicePaths lists every entry under the
 * /removable directory. The first returns null instead of an empty list when no path qualifies,
 * and the second returns null when /removable is not a directory.
 */
package android.ccdt.pvr;

import android.ccdt.utils.DvbLog;
import android.os.StatFs;
import android.os.SystemProperties;

import java.io.File;
import java.util.ArrayList;

public class UsbUtils {

	/**
	 * The count property is parsed as a decimal integer, and the path property holds either one
	 * path or several paths separated by ';'.
	 */
	public final static String PROPERTY_KEY_USB_COUNT = "persist.sys.usb.count";
	public final static String PROPERTY_KEY_USB_PATH = "persist.sys.usb.path";
	
	private static final DvbLog sLog = new DvbLog(UsbUtils.class);
	
	
	/**
	 * 获取可用的U盘路径
	 * @return null 或者非空列表
	 */	
	public static ArrayList<String> getUsbDevicePaths1()
	{
		// parseInt runs outside any try block, so a non-numeric count property throws
		// NumberFormatException to the caller.
		int mUsbCount = Integer.parseInt(SystemProperties.get(PROPERTY_KEY_USB_COUNT,"0"));
		String pathsInProperty = SystemProperties.get(PROPERTY_KEY_USB_PATH,"");
		String[] splitPaths = null;
		ArrayList<String> mountPaths = null;
		//属性记录的U盘数量大于0，或者U盘路径列表非空时，才解析路径
		if(mUsbCount > 0 || !(pathsInProperty == null || pathsInProperty.equals("")))
		{
			//pathsInProperty可能带一些格式上的空格，清除首尾的空格
			pathsInProperty = pathsInProperty.trim();
			
			//如果路径列表上有分隔符;
			if (pathsInProperty.contains(";"))
			{
				try {
					// split drops trailing empty strings, so "/mnt/a;/mnt/b;" yields two paths,
					// while a leading ';' yields an empty first entry that the check below skips.
					splitPaths = pathsInProperty.split(";");
					if(splitPaths != null && splitPaths.length > 0){
						for(String path : splitPaths){
							try{
								if((path == null) || (path.equals("")))continue;
								// A path is kept only when StatFs reports a positive block count;
								// an IllegalArgumentException from StatFs is logged and the loop
								// moves on to the next path.
								StatFs mStats = new StatFs(path);
								if(mStats.getBlockCount() > 0){
									if(mountPaths == null)mountPaths = new ArrayList<String>();
									mountPaths.add(path);
								}
							}catch(IllegalArgumentException e){
								sLog.LOGE("Report Mount Paht is Not Valid path = " + path);
							}
						}
					}
				} catch (Exception e) {
					sLog.LOGE(" Get Valid USB Device Path Error!!!");
					if(splitPaths != null){
						for(String path: splitPaths) sLog.LOGD("property valid path = " + path);
					}
				}
			}
			else if(pathsInProperty.contains("/"))
			{
				// When the value has no ';' but contains a '/', the single trimmed value is
				// returned without a StatFs check; a value with neither character leaves the
				// result null.
				mountPaths = new ArrayList<String>(1);
				mountPaths.add(pathsInProperty.toString());
			}
		}
		return mountPaths;
	}
	
	public static ArrayList<String> getUsbDevicePaths(){
		ArrayList<String> usbDevicesPaths = null;
		File usbDeviceFile = null;
		try{
			usbDeviceFile = new File("/removable");
			if(usbDeviceFile != null && usbDeviceFile.isDirectory()){
				if(usbDevicesPaths == null) usbDevicesPaths = new ArrayList<String>();
				final File[] chirldFiles = usbDeviceFile.listFiles();
				String chiirldFile = null;
				sLog.LOGD("============= List removable chirld files begain ============" + System.currentTimeMillis());
				// If listFiles returns null, this loop throws NullPointerException, which the
				// RuntimeException handler catches, so the method returns the empty list created
				// above.
				for(File file: chirldFiles){
					chiirldFile = file.getAbsolutePath();
					usbDevicesPaths.add(chiirldFile);
					sLog.LOGD("is  valide chirldFile = " + chiirldFile);
				}
				sLog.LOGD("============= List removable chirld files over ============" + System.currentTimeMillis());
			}
		}catch(RuntimeException e){
			sLog.LOGD("invalid path = /removable");
		}
		return usbDevicesPaths;
	}
}
