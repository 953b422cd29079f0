package app.lock.transfer.explorer.folder.manager.file.filemanager.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Helpers of the junk scan: storage roots, package patterns, APK folders and the files that hand
 * scan results between the screen and the service.
 */
public class JunkScanUtil {

    private static final String SCAN_JUNK_FILE = "scan_junk.json";
    private static final String CLEAN_JUNK_FILE = "clean_junk.json";
    private static final String SINGLE_CLEAN_JUNK_FILE = "single_clean_junk.json";

    /**
     * Storage roots the rules' relative paths are appended to.
     */
    public static List<String> getSearchPathList(Context context) {
        List<String> list = new ArrayList<>();
        list.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        return list;
    }

    /**
     * True when child is parent or lies below it.
     */
    public static boolean isChildDir(String child, String parent) {
        return child.equals(parent) || child.startsWith(parent + "/");
    }

    public static boolean isCommonPattern(String pattern, String text) {
        return Pattern.compile(pattern).matcher(text).matches();
    }

    /**
     * Packages whose Android/data cache is never offered for cleaning.
     */
    public static List<String> getUndeleteSystemCache() {
        return Arrays.asList("com.android.providers.media", "com.android.providers.downloads",
                "com.google.android.gms");
    }

    /**
     * Packages whose whole files folder holds only SDK caches.
     */
    public static boolean isCommonCachePattern(String pkg) {
        return isCommonPattern("com.gameloft(.*)", pkg) || isCommonPattern("com.ea.game(.*)", pkg);
    }

    public static boolean isMobiCommonCachePattern(String pkg) {
        return isCommonPattern("com.mobi(.*)", pkg);
    }

    /**
     * Folders (below a storage root) where backup apps keep APK files on purpose.
     */
    public static List<String> getWhiteListforApk() {
        return Arrays.asList("/backups/apps", "/App_Backup");
    }

    public static boolean isDefaultWhilteListforApk(String folder) {
        for (String path : getWhiteListforApk()) {
            if (folder.endsWith(path)) return true;
        }
        return false;
    }

    /**
     * True when folder is one of paths, or, with includeDefault, a default white list folder.
     */
    public static boolean isWhiteListforApk(Context context, String folder, List<String> paths, boolean includeDefault) {
        return paths.contains(folder) || (includeDefault && isDefaultWhilteListforApk(folder));
    }

    public static Bitmap getVideoThumbnail(String path, int width, int height, int kind) {
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, kind);
        if (bitmap == null) return null;
        return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    public static void writeScanJunkFile(Context context, String content) {
        write(context, SCAN_JUNK_FILE, content);
    }

    public static String readScanJunkFile(Context context) {
        return read(context, SCAN_JUNK_FILE);
    }

    public static void writeCleanJunkFile(Context context, String content) {
        write(context, CLEAN_JUNK_FILE, content);
    }

    public static String readCleanJunkFile(Context context) {
        return read(context, CLEAN_JUNK_FILE);
    }

    public static void writeSingleCleanJunkFile(Context context, String content) {
        write(context, SINGLE_CLEAN_JUNK_FILE, content);
    }

    public static String readSingleCleanJunkFile(Context context) {
        return read(context, SINGLE_CLEAN_JUNK_FILE);
    }

    private static synchronized void write(Context context, String name, String content) {
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), name))) {
            out.write(content.getBytes("UTF-8"));
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "" when the file is missing or unreadable.
     */
    private static synchronized String read(Context context, String name) {
        File file = new File(context.getFilesDir(), name);
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) break;
                off += n;
            }
            in.close();
            return new String(data, 0, off, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
