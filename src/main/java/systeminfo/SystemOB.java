/*
 * Static helpers that read and change device state through Android system services, the Settings
 * tables, sysfs files and shell commands. They cover external storage space, Wi-Fi, GPS,
 * auto-rotation, ringer mode, stream volume, brightness, build and memory figures, CPU frequency
 * and load, screen size and rotation, and cellular network type and signal. Each call fetches its
 * service or ContentResolver afresh from the Context, so no state is kept between calls. Results
 * come back as plain values or are filled into StorageInfo, BoardInfo and RuntimeInfo holders.
 * getRuntimeInfo chains getRamInfo and getAppMemInfo onto one RuntimeInfo, while getCpuInfo fills
 * a caller-supplied one separately.
 */
package systeminfo;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.evnetix.utils.StringUtil;
import com.meltevan.preference.MeltevanProviderPreference;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.List;

public class SystemOB {


	/**
	 * Holds no state; getBoardId is the only member that needs an instance, and all the others are
	 * static.
	 */
	public SystemOB() {
	}

	
	
	/**
	 * 获得手机外部存储信息
	 * 
	 * @return
	 */
	public static StorageInfo getSystemStorageInfo()
	{
		// When no card is mounted only hasSDCard is set (to false), so the size fields keep
		// whatever StorageInfo starts them with.
		StorageInfo si=new StorageInfo();
		
		// Only the exact MEDIA_MOUNTED state counts, so storage mounted read-only is treated as
		// having no card.
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		long availableBlocks=0;
		long blockSize =0;
		long blockCounts=0;

		if (sdCardExist)
		{
			si.hasSDCard=true;
		}
		else
		{
			si.hasSDCard=false;
		}

		if (si.hasSDCard)
		{
			android.os.StatFs statFs = new android.os.StatFs(Environment
					.getExternalStorageDirectory().getPath());
			blockSize = statFs.getBlockSize();
			blockCounts = statFs.getBlockCount();
			availableBlocks = statFs.getAvailableBlocks();
			
			
			// Both factors are long, so the product cannot overflow int: 4096-byte blocks ×
			// 7,000,000 blocks = 28,672,000,000 bytes, well past the int range.
			long totalspace = blockSize * blockCounts;
			long availablespace = blockSize * availableBlocks;
			si.totalSize=totalspace;
			si.availableSize=availablespace;
			
			si.availableSizeStr= StringUtil.getFileSizeStr(availablespace);
			si.totalSizeStr=StringUtil.getFileSizeStr(totalspace);
			
		} 
		

		return si;
	}
	
	/**
	 * These values equal AudioManager's own STREAM_SYSTEM, STREAM_MUSIC and STREAM_ALARM
	 * constants, so either set can be passed to getVolume.
	 */
	public static final int STREAM_SYSTEM=1;
	public static final int STREAM_MUSIC=3;
	public static final int STREAM_ALARM=4;
	
	// --------------------------GPS功能--------------------------

	/**
	 * 设置WiFi开关
	 * 
	 * @param context
	 * @param enable
	 */
	public static void setWifiEnable(Context context, boolean enable) {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		// Returns quietly with no Wi-Fi service; the boolean from setWifiEnabled is ignored, so
		// the caller learns nothing of success.
		if (wifiManager == null) {
			return;
		}
		wifiManager.setWifiEnabled(enable);
	}

	/* 获取GPS状态 */
	// True：打开false：关闭
	public static boolean getGPSState(Context context) {
		
		// Checks only the GPS provider, so location from the network provider alone still yields
		// false.
		if(Settings.Secure.isLocationProviderEnabled(context.getContentResolver(), android.location.LocationManager.GPS_PROVIDER))
		{
			return true;
		}
		else
		{
			return false;
		}
		  
	}

	public static void setGPSEnable(Context context, boolean enable) {
		try {
			// Any exception, such as a SecurityException when the app may not write secure
			// settings, is printed and swallowed, so the caller gets no failure signal.
			Settings.Secure.setLocationProviderEnabled(context.getContentResolver(), LocationManager.GPS_PROVIDER, enable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// --------------------------自动旋转--------------------------

	/* 获取自动旋转 */
	// True: 打开 false: 关闭
	public static boolean getRotation(Context context) {
		int ret = 0;
		try {
			ret = Settings.System.getInt(context.getContentResolver(),
					Settings.System.ACCELEROMETER_ROTATION);
		} catch (SettingNotFoundException e) {
			e.printStackTrace();
			// A device that lacks the setting is reported as rotation off.
			return false;
		}
		if (ret == 1)
			return true;
		else
			return false;
	}

	public static void setRotation(Context context, boolean enable) {
		ContentResolver cr = context.getContentResolver();
		Uri uri = Settings.System.getUriFor("accelerometer_rotation");

		// The key string is the same one as Settings.System.ACCELEROMETER_ROTATION; notifyChange
		// then wakes observers registered on that setting's URI.
		Settings.System.putInt(cr, "accelerometer_rotation", (enable) ? 1 : 0);
		cr.notifyChange(uri, null);
	}

	// --------------------------静音模式--------------------------
	/* 获取静音模式 */
	public static int getMuteMode(Context context) {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		return audioManager.getRingerMode();
	}

	/* 判断是否处于静音模式 */
	// True：静音打开False：静音关闭
	public static boolean getMute(Context context) {
		int mutemode = getMuteMode(context);
		// Any mode other than normal counts as muted, so vibrate mode returns true as well as
		// silent.
		if (mutemode != AudioManager.RINGER_MODE_NORMAL)
			return true;
		else
			return false;
	}

	/* 设置静音模式 */
	// True：静音打开False：静音关闭
	public static void setMute(Context context, boolean mute) {
		if (mute)
			setMuteMode(context, AudioManager.RINGER_MODE_SILENT);
		else
			setMuteMode(context, AudioManager.RINGER_MODE_NORMAL);
	}

	public static void setMuteMode(Context context, int mutemode) {
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// mutemode is passed straight through and should be one of the AudioManager RINGER_MODE_*
		// values.
		am.setRingerMode(mutemode);
	}

	// --------------------------音量--------------------------
	
	
	private static int[] getVolume(Context context,int streamtype)
	{
		AudioManager audioMgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Index 0 holds the current volume and index 1 the maximum; any unknown stream type falls
		// back to the music stream.
		int v[] = { 0, 0 };
		
		switch(streamtype)
		{
		case STREAM_ALARM:
			v[1] = audioMgr.getStreamMaxVolume(AudioManager.STREAM_ALARM);
			v[0] = audioMgr.getStreamVolume(AudioManager.STREAM_ALARM);
			break;
		case STREAM_SYSTEM:
			v[1] = audioMgr.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
			v[0] = audioMgr.getStreamVolume(AudioManager.STREAM_SYSTEM);
			break;
		case STREAM_MUSIC:
			v[1] = audioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			v[0] = audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
			break;
			default:
				v[1] = audioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				v[0] = audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
			break;
		}
		
		return v;
	}
	
	public static void  setVolumeInTenMax(Context context,int streamtype, int v)
	{
		AudioManager audioMgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Multiplying before dividing keeps integer precision: max 15 and v 7 give 15*7=105, then
		// 105/10=10. v is not range-checked, so values outside 0..10 scale past the ends.
		v=audioMgr.getStreamMaxVolume(streamtype)*v/10;
		// Flags 0 changes the volume without showing the system volume panel.
		audioMgr.setStreamVolume(streamtype, v, 0);
	}
	
	public static void setVolume(Context context, int streamtype, int volume) {
		AudioManager audioMgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		audioMgr.setStreamVolume(streamtype, volume, 0);
	}

	
	public static void setMusicVolumeInTenMax(Context context,int v)
	{
		setVolumeInTenMax(context, AudioManager.STREAM_MUSIC,v);
	}
	
	public static void setMusicVolume(Context context, int volume) {
		setVolume(context,AudioManager.STREAM_MUSIC,volume);
	}

	public static int[] getMusicVolume(Context context) {
		return getVolume(context, AudioManager.STREAM_MUSIC);
	}

	// --------------------------背光--------------------------
	public static int getBrightnessMode(Context context) {
		// Stays -1 when the setting is missing; otherwise it is the stored manual or automatic
		// mode value.
		int ret = -1;
		try {
			ret = Settings.System.getInt(context.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS_MODE);
		} catch (SettingNotFoundException e) {
			e.printStackTrace();
		}
		return ret;
	}

	public static void setBrightnessMode(Context context, int brightmode) {
		ContentResolver resolver = context.getContentResolver();
		// Writing to Settings.System requires the app to hold the write-settings permission.
		Settings.System
				.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
						brightmode);
	}

	public static int getBrightness(Context context) {
		int ret = -1;
		try {
			ret = Settings.System.getInt(context.getContentResolver(),Settings.System.SCREEN_BRIGHTNESS);
		} catch (SettingNotFoundException e) {
			e.printStackTrace();
		}
		return ret;
	}

	public static void setBrightness(Context context,int brightness) {
		// Clamps into the 0..255 range the setting uses: 300 becomes 255 and -5 becomes 0.
		if (brightness < 0)
			brightness = 0;
		else if (brightness > 255)
			brightness = 255;
		ContentResolver resolver = context.getContentResolver();
		Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS,brightness);
	}

	// --------------------------获取时间--------------------------
	public static long getSystemTime(Context context) {
		// Wall-clock milliseconds since the epoch.
		return System.currentTimeMillis();
	}

	// --------------------------设置时间--------------------------
	/***此处不做处理
	 * @param context
	 * @param timestamp
	 */
	public static void setSystemTime(Context context, long timestamp) {
	}

	// --------------------------设置休眠--------------------------
	public static void screenSleep(Context context) {
		Intent closeAdtvIntent = new Intent("android.action.adtv.sleep");
		// The second argument is a receiver permission, so only receivers holding that permission
		// get the broadcast.
		context.sendBroadcast(closeAdtvIntent, "com.permission.MyBroadcast");
	}

	public static void screenWake(Context context) {
		Intent openAdtvIntent = new Intent("android.action.adtv.wakeup");
		context.sendBroadcast(openAdtvIntent, "com.permission.MyBroadcast");
	}

	// --------------------------获取系统信息--------------------------
	/***系统板信息
	 * @return
	 */
	public static BoardInfo getBoardInfo() 
	{
		BoardInfo ret=new BoardInfo();
		ret.product = android.os.Build.PRODUCT;//平台
		ret.cpu_abi = android.os.Build.CPU_ABI;//CPU_ABI
		ret.tags = android.os.Build.TAGS;//TAGS
		ret.device = android.os.Build.DEVICE;//设备基板
		// A fixed text, not read from Build like the other fields.
		ret.version_code_base ="1";//版本代码库
		ret.model = android.os.Build.MODEL;
		ret.sdk=android.os.Build.VERSION.SDK_INT;//SDK的版本
		ret.version_release = android.os.Build.VERSION.RELEASE;//操作系统版本
		ret.display = android.os.Build.DISPLAY;
		ret.brand = android.os.Build.BRAND;
		ret.board = android.os.Build.BOARD;
		ret.fingerprint = android.os.Build.FINGERPRINT;
		ret.id = android.os.Build.ID;
		ret.manufacturer = android.os.Build.MANUFACTURER;
		ret.user = android.os.Build.USER;
		return ret;
	}
	
	/***系统运行内存信息
	 * @param context
	 * @return
	 */
	public static RuntimeInfo getRuntimeInfo(Context context)
	{
		// Fills RAM figures first, then this process's heap figures, into the same object; the CPU
		// fields are left for getCpuInfo.
		RuntimeInfo ri=new RuntimeInfo();
		
		//android内存
		getRamInfo(context, ri);
		//程序内存
		getAppMemInfo(ri);

		
		return ri;
	}
	
	//android內存
	public static RuntimeInfo getRamInfo(Context context,RuntimeInfo ri)
	{
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		// getMemoryInfo fills the MemoryInfo passed in, rather than returning a new one.
		activityManager.getMemoryInfo(memoryInfo);
		
		ri.ramFree=memoryInfo.availMem;
		ri.ramSize=memoryInfo.totalMem;
		
		ri.ramFreeStr=StringUtil.getFileSizeStr(ri.ramFree);
		ri.ramSizeStr=StringUtil.getFileSizeStr(ri.ramSize);
		return ri;
	}
	
	//程序内存
	public static RuntimeInfo getAppMemInfo(RuntimeInfo ri)
	{
		// totalMemory is the heap this VM has reserved so far, not its ceiling; freeMemory is the
		// unused part of that, so used heap is the difference.
		ri.appMemSize=Runtime.getRuntime().totalMemory();//获取程序总内存

		ri.appMemFree=Runtime.getRuntime().freeMemory();//获取程序剩余内存

		ri.appMemSizeStr=StringUtil.getFileSizeStr(ri.appMemSize);
		ri.appMemFreeStr=StringUtil.getFileSizeStr(ri.appMemFree);
		
		return ri;
	}
	
	/***设置Android 的最小堆的大小
	 * @param size
	 */
	@Deprecated
	public static void setMinHeapSize(long size) 
	{
        try {  
            // Reaches the runtime class by reflection; any failure, including a missing class or
            // method, is printed and swallowed, so the call then has no effect.
            Class<?> cls = Class.forName("dalvik.system.VMRuntime");  
            Object obj = cls.getMethod("getRuntime").invoke(null);  
            if (obj == null) {  
                System.err.println("obj is null");  
            } else {  
                System.out.println(obj.getClass().getName());  
                Method med = obj.getClass().getMethod("setMinimumHeapSize",new Class<?>[] {long.class});  
                med.invoke(obj, size);  
            }  
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
	}


	/***Cpu参数信息
	 * @param ri
	 * @return
	 */
	public static RuntimeInfo getCpuInfo(RuntimeInfo ri)
	{
		// Each frequency is read on its own, so one may be "N/A" while the others succeed.
		ri.cpuMaxFreq=getCpuMaxFreq();
		ri.cpuMinFreq=getCpuMinFreq();
		ri.cpuCurrFreq=getCpuCurrFreq();
		return ri;
	}
	
	/***手机cpu最大频率
	 * @return
	 */
	public static String getCpuMaxFreq()
    {
		String result = "";
		ProcessBuilder cmd;
		InputStream in = null;
		try
		{
			// Runs cat as a separate process; the sysfs file holds cpu0's frequency in kHz.
			String[] args={"/system/bin/cat","/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"};
			cmd = new ProcessBuilder(args);
			
			Process process = cmd.start();
			in = process.getInputStream();
			// Each chunk turns the whole 24-byte buffer into text, so unfilled bytes become NUL
			// characters; the final trim removes them along with the trailing newline.
			byte[] re = new byte[24];
			while(in.read(re) != -1)
			{
				result = result + new String(re);
			}
			in.close();
		}catch(IOException e)
		{
			e.printStackTrace();
			result = "N/A";
		}
		return result.trim();		
    }
	
	/***手机cpu最小频率
	 * @return
	 */
    public static String getCpuMinFreq()
    {
		String result = "";
		ProcessBuilder cmd;
		InputStream in = null;
		try
		{
			// Same read as getCpuMaxFreq, but of the minimum-frequency file.
			String[] args={"/system/bin/cat","/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq"};
			cmd = new ProcessBuilder(args);
			
			Process process = cmd.start();
			in = process.getInputStream();
			byte[] re = new byte[24];
			while (in.read(re) != -1) {
				result = result + new String(re);
			}
			in.close();
		} catch (IOException e) 
		{
			e.printStackTrace();
			result = "N/A";
		}
		return result.trim();
	}
    
    /***手机当前工作频率
     * @return
     */
    public static String getCpuCurrFreq() {
		// Keeps "N/A" when the file cannot be opened or read; this one reads the file directly
		// instead of through cat.
		String result="N/A";
		FileReader fr = null;
		BufferedReader br = null;
		try {
			fr = new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq");
			br = new BufferedReader(fr);
			String text=br.readLine();
			result=text.trim();
			br.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
    
    
    public static String runShellCommand(String cmdstr) throws IOException
    {
		// exec splits the string on whitespace and runs it without a shell, so pipes and
		// redirection are not interpreted. Output is read byte by byte until the process closes it
		// and decoded with the default charset.
		InputStream in=Runtime.getRuntime().exec(cmdstr).getInputStream();
		ByteArrayOutputStream baos=new ByteArrayOutputStream();		
		
		int c;
		while((c=in.read())!=-1)
		baos.write(c);
		baos.close();
		in.close();
		return new String(baos.toByteArray());

    }
    
    /***获得手机当前屏幕旋转信息
     * 依次读取 sys_rotate、Screen_Rotation，都没有时读取 persist.sys.hwrotation
     * @param context
     * @return
     * @throws Exception
     */
	public static int getScreenRotate(Context context) throws Exception 
	{
		
		int rotation =0;
		String cmdStr;
		
		// Each source is tried in turn, and -1 is the default that means the setting is absent; a
		// sys_rotate value is returned as stored.
		rotation=Settings.System.getInt(context.getContentResolver(), "sys_rotate",-1);
		if(rotation!=-1)return rotation;
		
		rotation=(int)Settings.System.getLong(context.getContentResolver(),"Screen_Rotation",-1);
		if(rotation!=-1)
		{
			// Screen_Rotation is a 0-3 index, with 1 and 3 swapped before scaling: 1 becomes
			// 4-1=3, giving 270; 3 becomes 1, giving 90; 2 gives 180 and 0 gives 0.
			if(rotation%2!=0)rotation=4-rotation;//如果是 1,3 90度,270度
			return rotation*90;
		}
		cmdStr="getprop persist.sys.hwrotation";

		String rets=runShellCommand(cmdStr);
		// Drops the trailing newline before parsing; empty output makes substring(0,-1) throw, and
		// non-numeric output throws NumberFormatException to the caller.
		return Integer.parseInt(rets.substring(0,rets.length()-1));
	}

	public static int[] getScreenInfo(Context context)
	{
	  	WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display=windowManager.getDefaultDisplay();
		Point point=new Point();
		// getRealSize counts the full panel, including areas taken by system bars, in pixels for
		// the current orientation; index 0 is width and 1 is height.
		display.getRealSize(point);
	  
	  	int[] ints=new int[2];
	  	ints[0]=point.x;
	  	ints[1]=point.y;
	  	return ints;

	}
	
	public static String getNetWorkTypeAndStrength(Context context)
	{
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String strRet;
		
		switch(tm.getNetworkType())
		{
		case TelephonyManager.NETWORK_TYPE_HSPAP:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		case TelephonyManager.NETWORK_TYPE_EHRPD:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_HSPA:
			// 3G types report a fixed 0 dbm; no signal strength is read for them.
			strRet="3G " + 0+"dbm";
			break;
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:	
		case TelephonyManager.NETWORK_TYPE_IDEN:
			{
				// Signal strength is read from the first cell in the reported list, a GSM or a CDMA
				// one; 0 dbm with no such cell.
				CellInfo cell=firstCell(tm);
				int dbm=cell instanceof CellInfoCdma?((CellInfoCdma)cell).getCellSignalStrength().getDbm()
						:cell instanceof CellInfoGsm?((CellInfoGsm)cell).getCellSignalStrength().getDbm():0;
				strRet="2G " +dbm+"dbm";
			}
			break;
		case TelephonyManager.NETWORK_TYPE_LTE:
			{
				// Signal is read only when the first reported cell is an LTE cell; otherwise it
				// shows 0 dbm.
				CellInfo lte=firstCell(tm);
				int dbm=lte instanceof CellInfoLte?((CellInfoLte)lte).getCellSignalStrength().getDbm():0;
				strRet="4G "+dbm+"dbm";
			}
			break;
			default:
				// Any type not listed, including unknown, gives "Unknown".
				strRet="Unknown";
				
		}
		return strRet;
		
	}

	private static CellInfo firstCell(TelephonyManager tm)
	{
		List<CellInfo> cells=tm.getAllCellInfo();
		// Returns null for a null or empty list, which the callers' instanceof tests turn into 0
		// dbm.
		return cells==null||cells.isEmpty()?null:cells.get(0);
	}

	// 通过 top 命令获取 CPU 的 User 占用率
	public static String getCpuUtilization()
	{
		
		String ret="Error CPU";
		try 
		{
			// One iteration of top with a 1-second delay; only the first non-blank output line is
			// parsed.
			Process process=Runtime.getRuntime().exec("top -d 1 -n 1");
			BufferedReader reader=new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line=null;
			while((line=reader.readLine())!=null)
			{
				if(line.trim().length()<1)continue;
				
				// Expects a line such as "User 5%, System 3%": splitting on '%' gives "User 5" and
				// ", System 3", and splitting the first on "User" leaves " 5", so the result is
				// "5%". A line without "User" or a second part throws an index error, caught
				// below, which leaves "Error CPU".
				String[] datastrs=line.split("%");
				//cpu
				String[] cpu=datastrs[0].split("User");
				datastrs[1].split("System");
				ret =cpu[1].trim()+ "%";
				break;
			}
		} catch (IOException | RuntimeException e) {
		}
		
		return ret;
	}
	
	
	/***获取外部存储的已用大小/总大小
	 * @return
	 */
	public static String getInternalMemorySizeRate()
	{
		StatFs statFs = new android.os.StatFs(Environment.getExternalStorageDirectory().getPath());
		long blockSize = statFs.getBlockSize();
		long blockCounts = statFs.getBlockCount();
		long availableBlocks = statFs.getAvailableBlocks();
		
		long totalspace = blockSize * blockCounts;
		long availablespace = blockSize * availableBlocks;
		// Used = total - available; both are then formatted with up to two decimals and joined as
		// "used/total", e.g. "3.5G/16G".
		long usedSize=totalspace-availablespace;
		return formatFileSize(usedSize, false)+"/"+formatFileSize(totalspace,false);
	}
	
	
	
	public static String formatFileSize(long fileS, boolean isInteger) {
		DecimalFormat df = null;
		if (isInteger)
			df = new DecimalFormat("#0");
		else
			df = new DecimalFormat("#0.##");

		String fileSizeString = "";
		// Zero and negative sizes fail the first test and drop to the K branch, so 0 prints "0K".
		// Examples: 1536 gives "1.5K", and 1,610,612,736 gives "1.5G".
		if (fileS < 1024 && fileS > 0) {
			fileSizeString = df.format((double) fileS) + "B";
		} else if (fileS < 1048576) {
			fileSizeString = df.format((double) fileS / 1024) + "K";
		} else if (fileS < 1073741824) {
			fileSizeString = df.format((double) fileS / 1048576) + "M";
		} else {
			fileSizeString = df.format((double) fileS / 1073741824) + "G";
		}
		return fileSizeString;
	}
	

	// 通过keycode控制声音
	/***
	 * keycode 156 为减一 157 为加一
	 * 
	 * @param context
	 * @param keyCode
	 * @param event
	 */
	public static void setVolume(Context context, int keyCode, KeyEvent event) {
		// Acts only on key release, so one press changes the volume by one step.
		if (event.getAction() != KeyEvent.ACTION_UP)
			return;
		if (keyCode == KeyEvent.KEYCODE_NUMPAD_SUBTRACT || keyCode == KeyEvent.KEYCODE_NUMPAD_ADD) {
			AudioManager mAudioManager = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
			int lowerVolume = 0;
			try {
				// lowerVolume is a floor for key-driven volume-down; a stored value that is not a
				// number falls back to 0.
				lowerVolume = Integer.parseInt(MeltevanProviderPreference
						.getMeltevanPreference(context, "lowerVolume"));
			} catch (NumberFormatException e) {
				lowerVolume = 0;
			}
			int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			int cur = mAudioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			switch (keyCode) {
			case KeyEvent.KEYCODE_NUMPAD_SUBTRACT:
				Log.i("setVolume", "声音减一");
				cur--;
				// The floor also lifts: with lowerVolume 5 and current 2, a down press sets 1 and
				// then clamps it to 5.
				if (cur < lowerVolume)
					cur = lowerVolume;
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, cur,
						AudioManager.FLAG_SHOW_UI);
				break;
			case KeyEvent.KEYCODE_NUMPAD_ADD:
				Log.i("setVolume", "声音加一");
				cur++;
				// Up presses stop at the stream maximum; the floor is not applied on this path.
				if (cur > max)
					cur = max;
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, cur,
						AudioManager.FLAG_SHOW_UI);
				break;
			}
		}
	}

	
	
	/**
	 * 根据序列号生成15位的板卡ID，序列号为空时返回当前时间的md5
	 * @return
	 */
	public String getBoardId() {
		String serial = Build.SERIAL;// sys property

		if (serial == null || "".equals(serial)) 
		{
			// With no serial the result varies from call to call, since it hashes the current
			// time.
			return StringUtil.md5(Long.toString(System.currentTimeMillis()));
		}

		StringBuilder sbGuid = new StringBuilder(serial);

		// A 10-character serial gets its first 5 characters appended to reach 15, a shorter one is
		// repeated up to 15; a longer one is cut to 15.
		int leftLen = serial.length() - 15;
		// Example: serial "ABC123" has length 6, so leftLen is -9 and chars at i%6 for i from 0 to
		// 8 are appended, giving "ABC123ABC123ABC".
		if (leftLen < 0)
			for (int i = 0; i < -leftLen; i++)
				sbGuid.append(serial.charAt(i % serial.length()));
		else if (leftLen > 0)
			sbGuid.setLength(15);

		return sbGuid.toString();
	}
	
	
}
