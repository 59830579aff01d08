/*
 * Builds the folder layout under a top folder named by WINALLPATH, and finds resource files on an
 * extra storage volume before falling back to primary external storage. At class load, the static
 * block sets the playlist, log, upgrade, demandlist and inside-resource paths from primary
 * storage. init must run before the resource, demand, gasket and outside paths take their
 * volume-based values, and it also creates the directories. Volumes are listed through
 * StorageManager by reflection. The first one that is not primary, has no "usb" in its path and
 * passes a write or read check is picked.
 */
package com.meltevan.preference;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class NiisPlayerFilePath {
    public final static String WINALLPATH = "/Meltevan";
    private static final String SDCARD;
    private static String USABLEPATH;
    private static String RESOURCEPATH = "/resource";
    private static String DEMANDPATH = "/demand";
    private static String CAN_READ_INSIDE_PATH;
    private static String CAN_READ_OUTSIDE_PATH;
    private static String DEMANDLIST;
    private static String PLAYLISTPATH;
    private static String LOGPATH;
    private static String UPGRADES;
    public static String GASKETPATH = "/gasket";

    private static Context mContext;

    static {
        // The primary storage path is read once at class load, so later mount changes are not
        // seen.
        SDCARD = Environment.getExternalStorageDirectory().getPath();
        PLAYLISTPATH = SDCARD + WINALLPATH + "/playlist";
        LOGPATH = SDCARD + WINALLPATH + "/log";
        UPGRADES = SDCARD + WINALLPATH + "/upgrade";
        DEMANDLIST = SDCARD + WINALLPATH + "/demandlist";
        // Ends with a slash so checkFile can append a bare file name.
        CAN_READ_INSIDE_PATH = Environment.getExternalStorageDirectory().getPath() + "/Meltevan/resource/";
    }

    public static String getSDcard() {
        return SDCARD;
    }

    public static String getGASKETPATH() {
        return GASKETPATH;
    }

    public static String getUsablePath() {
        return USABLEPATH;
    }

    public static String getDemandPath() {
        return DEMANDPATH;
    }

    public static void init(Context c) {
        // The null check makes the path building run only once. A second pass would prefix the
        // already built RESOURCEPATH again. With usable volume /storage/sd1, RESOURCEPATH becomes
        // /storage/sd1/Meltevan/resource and DEMANDPATH becomes that plus /demand.
        if (USABLEPATH == null) {
            USABLEPATH = getUsableResource(c);
            RESOURCEPATH = USABLEPATH + WINALLPATH + RESOURCEPATH;
            DEMANDPATH = RESOURCEPATH + DEMANDPATH;
            // When no other readable volume exists, getOutlaySDCard returns null and the
            // concatenation yields "null/Meltevan/resource/".
            CAN_READ_OUTSIDE_PATH = getOutlaySDCard(c) + WINALLPATH + "/resource/";
            // Built on primary storage, not on the volume chosen by getUsableResource.
            GASKETPATH = getSDcard() + WINALLPATH + GASKETPATH;
        }
        // The mkdirs calls run on every init, which recreates any folders deleted since. Their
        // results are ignored, so a folder that cannot be made causes no error here.
        File f = new File(USABLEPATH);
        f.mkdirs();

        f = new File(RESOURCEPATH);
        f.mkdirs();

        f = new File(PLAYLISTPATH);
        f.mkdirs();

        f = new File(LOGPATH);
        f.mkdirs();

        f = new File(UPGRADES);
        f.mkdirs();

        f = new File(DEMANDPATH);
        f.mkdirs();

        //<demandlist path
        f = new File(DEMANDLIST);
        f.mkdirs();

        f = new File(GASKETPATH);
        f.mkdirs();
    }

    public static String getResourcePath() {
        return RESOURCEPATH;
    }

    //<demandlist
    public static String getDemandList() {
        return DEMANDLIST;
    }

    public static String getPlayListPath() {
        return PLAYLISTPATH;
    }

    public static String getLogPath() {
        return LOGPATH;
    }

    public static String getUpgradesPath() {
        return UPGRADES;
    }


    /**
     * getVolumePaths is reached by reflection. On any of the caught reflection failures the stack
     * trace is printed and null is returned, which both callers treat as no extra volumes.
     */
    public static String[] getVolumePath(Context context) {
        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        try {
            Method getVolumePaths = sm.getClass().getMethod("getVolumePaths");
            String[] paths = (String[]) getVolumePaths.invoke(sm);
            return paths;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    // 必须执行一次，以后不再执行
    private static String getUsableResource(Context c) {
        // Example: for volumes [/storage/emulated/0, /storage/usbotg, /storage/sd1] where
        // /storage/emulated/0 is primary, /storage/sd1 is returned if writable. Otherwise primary
        // storage is returned, so the result is never null.
        String[] pathList = getVolumePath(c);
        if (pathList != null) {
            for (String p : pathList) {
                if (!p.equals(Environment.getExternalStorageDirectory().getPath()) && !p.contains("usb") && new File(p).canWrite()) {
                    return p;
                }
            }
        }
        return Environment.getExternalStorageDirectory().getPath();
    }

    /**
     * Same filter as getUsableResource, but it needs only read access, and it returns null instead
     * of primary storage when nothing qualifies.
     */
    private static String getOutlaySDCard(Context c) {
        String[] pathList = getVolumePath(c);
        if (pathList != null && pathList.length > 0) {
            for (String p : pathList) {
                if (!p.equals(Environment.getExternalStorageDirectory().getPath()) && !p.contains("usb") && new File(p).canRead()) {
                    return p;
                }
            }
        }
        return null;
    }

    // 只查找内，外置卡的resource 下的资源
    public static String checkFile(String file) {
        // The outside volume is tried first and the primary copy second; null means neither holds
        // a regular file with that name.
        String path = CAN_READ_OUTSIDE_PATH + file;
        File f = new File(path);
        if (f.isFile() && f.exists()) {
            return path;
        } else {
            path = CAN_READ_INSIDE_PATH + file;
            f = new File(path);
            if (f.isFile() && f.exists()) {
                return path;
            }
        }
        return null;
    }

    //点播
    public static String checkFileDemand(String file) {
        // Same lookup order as checkFile, inside a demand subfolder of each resource folder.
        String path = CAN_READ_OUTSIDE_PATH + "demand/" + file;
        File f = new File(path);
        if (f.isFile() && f.exists()) {
            return path;
        } else {
            path = CAN_READ_INSIDE_PATH + "demand/" + file;
            f = new File(path);
            if (f.isFile() && f.exists()) {
                return path;
            }
        }
        return null;
    }

}
