/*
 * Wraps the native plate-recognition library and keeps one shared PlateAPI object for the process.
 * initPlateKernal starts the native kernel in one of two modes, chosen by
 * PlateInfoConfig.isTFCardAult. In the normal mode it copies the licence asset into the cache
 * directory and passes that path, a key taken from the file name, and the phone and context
 * services. In the other mode it passes the path of a removable storage volume found by
 * reflection. A static flag makes later init calls return 0 at once, and releaseKernal clears both
 * that flag and the shared instance.
 */
package com.telnero.plate;

import android.content.Context;
import android.os.storage.StorageManager;
import android.telephony.TelephonyManager;

import com.telnero.utils.PlateInfoConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 车牌模块API
 */
public class PlateAPI {

	static {
		// Loaded when the class is loaded, so the native methods below are bound before any caller
		// can reach them.
		System.loadLibrary("AndroidPlate");
	}

	private native int ETInitPlateKernal(String charDicName,
			 String licFileName, 
			String encryptKey,
			int Threadnums,int isRecogthumb,
			TelephonyManager tm,Context ctx);
	private native int ETInitPlateKernalTF(String charDicName, 
			String licFileName) ;
	private native void ETUnInitPlateKernal();


	public native String  GetVersionInfo();
	
	public native int  RecognizePlateNV21(byte[] yuvImage ,
			 int imgWidth, int imgHeight, int format, char[] plateResult
			,	int Length ,int[] plateExtInfo);
	
	public native void  ETSetPlateROI(int [] roiRect,int imgWidth, int imgHeight);
	
	public native int  RecognizeImageFile(String imageFilePath);
	
	
	public native int  RecognizePlateNV21Deep(byte[] yuvImage ,
			 int imgWidth, int imgHeight, int format, char[] plateResult
			,	int Length ,int[] plateExtInfo);
	public native int  GetPlatForm();
	
	
	public native String  GetRecogResult(int nIndex);

	public native int  SetFramePlateRecog(int nFrame);

	public native void  SetMotorPlateRecog(int nMoto);
	public native int  SavePlateImg(String filePathName,int nIndex);
	
	public native String  GetLicVersion();
	public native int  GetLicType();
	public native int  GetLicProductCount();
	public native int  GetLicProduct(int nIndex);
	public native String  GetEndTime();

	private static PlateAPI plateAPI = null;  

	/**
	 * Created lazily under the class lock; the return sits outside the lock and reads the field
	 * after the null check.
	 */
	public static PlateAPI getPlateInstance() {
		synchronized (PlateAPI.class) {
			if (plateAPI == null) {
				plateAPI = new PlateAPI();
			}
		}
		return plateAPI;
	}
	
	//当前版本号
	public String VERSION_CODE = "20241011";

	/**
	 * Static, so it is shared by every instance and is reset only by releaseKernal.
	 */
	private static boolean isInitKernal = false;

	/**
	 * Holds the last init result, and -10 until an init call runs on this object; a new instance
	 * made after releaseKernal starts at -10 again.
	 */
	private int nRet = -10;

	public int initPlateKernal(Context context, String licensFile,int aultType) {


		// Runs before the init-state check, so it happens on every call, even when the kernel is
		// already up.
		PlateInfoConfig.saveImagePath(context);

		// This checks the static instance, not this object; when it is null, as after
		// releaseKernal, neither branch runs and the stored nRet is returned unchanged.
		if (!isInitKernal && plateAPI != null) {

			if (!PlateInfoConfig.isTFCardAult)
			{
				// Copies the asset before the native call, which then reads the copy from the
				// cache directory.
				PlateAPI.initLicenseFile(context,licensFile);
				String licenseDir = context.getCacheDir().toString();
				String licenseName = new File(context.getCacheDir(), licensFile)
						.getAbsoluteFile().toString();

				TelephonyManager tm = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
			
				// The key is the name up to the first dot, so "plate.lic" gives "plate"; a name
				// with no dot is used whole.
				String[] nameStrings = licensFile.split("\\.");

				// The literal 6 goes in as Threadnums and aultType as isRecogthumb.
				nRet = plateAPI.ETInitPlateKernal(licenseDir, licenseName
						, nameStrings[0], 6
						,aultType
						,tm
						,context);
			}
			else
			{
				String tfPath = getStoragePath(context);
     			String licenseDir = context.getCacheDir().toString();
				nRet = plateAPI.ETInitPlateKernalTF(licenseDir, tfPath
						);
			}
			// Only a zero return sets the flag; any other code leaves init open to be tried again.
			if (nRet == 0) {
				isInitKernal = true;
			}
		} else if (isInitKernal && plateAPI != null) {
			return 0;
		}
		return nRet;
	}

	public int getPlateInitCode()
	{
		return nRet;
	}
	
	/**
	 * Frees the native kernel, then drops the shared instance so the next getPlateInstance builds
	 * a fresh one.
	 */
	public void releaseKernal() {
		if(plateAPI != null)
		{
			plateAPI.ETUnInitPlateKernal();
			plateAPI = null;
			isInitKernal = false;
		}
	}
	
	/**
	 * Deletes any old cached copy first, then streams the asset across in 1 KB chunks; errors are
	 * printed and not rethrown.
	 */
	public static void initLicenseFile(Context currentActivity,
			String licenseName) {
		InputStream is = null;
		FileOutputStream os = null;
		File licFile = new File(currentActivity.getCacheDir(), licenseName);
		if (licFile.exists()) {
			licFile.delete();
		}
		try {
			is = currentActivity.getAssets().open(licenseName);
			os = new FileOutputStream(licFile);
			byte[] buffer = new byte[1024];
			int count;
			while ((count = is.read(buffer)) > 0) {
				os.write(buffer, 0, count);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Streams are flushed and closed only when both were opened.
			if (is != null && os != null) {
				try {
					os.flush();
					os.close();
					is.close();
				} catch (IOException e) {
					e.fillInStackTrace();
			    }
		    }
		}
	}

	/**
	 * Returns the first volume whose isRemovable is true. With a single volume that is not
	 * removable, it returns the default text at once, and it also returns that text when
	 * reflection throws.
	 */
	private String getStoragePath(Context context) {
		String path = "未发现SD卡";
		StorageManager mStorageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);

		String storageStatePath = null;
		try {
			Class<?> storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
			Method getVolumeList = mStorageManager.getClass().getMethod(
					"getVolumeList");
			Method getPath = storageVolumeClazz.getMethod("getPath");
			Method isRemovable = storageVolumeClazz.getMethod("isRemovable");
			Object result = getVolumeList.invoke(mStorageManager);
			if (result != null) {
				final int length = Array.getLength(result);
				for (int i = 0; i < length; i++) {
					Object storageVolumeElement = Array.get(result, i);
					String mPath = (String) getPath.invoke(storageVolumeElement);
					boolean isRemovableResult = (Boolean) isRemovable.invoke(storageVolumeElement);
					if (isRemovableResult) {
						storageStatePath = mPath;
						path = storageStatePath;
						break;
					}
					if (length == 1)
					{
						return path;
					}
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		return path;
	}

}
