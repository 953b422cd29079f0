package app.lock.transfer.explorer.folder.manager.file.filemanager.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Plain java.io file helpers: sizes and dates for display, copies into a folder, recursive
 * deletes, and the moves into and out of the trash bin.
 */
public class FileUtil {

    /**
     * Formats a byte count with two decimals in the largest fitting unit, e.g. 1536 gives
     * "1.50 KB".
     */
    public static String FormetFileSize(long size) {
        if (size < 1024) {
            return size + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f %s", value, units[unit]);
    }

    public static String getFileSzie(long size) {
        return FormetFileSize(size);
    }

    public static String getFileLastModifiedTime(File file) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(file.lastModified()));
    }

    public static String getAppNameByPackage(Context context, String packageName) throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
    }

    /** A fresh name for a recycled copy, so items of the same name never collide in the trash. */
    public static String randomName(String path) {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** Copies the file into the folder under the same name. */
    public static boolean copyFile(String srcPath, String destDir) {
        File src = new File(srcPath);
        return copy(src, new File(destDir, src.getName()));
    }

    /** Copies the folder and everything below it into destDir under the same name. */
    public static boolean copyFolder(String srcPath, String destDir) {
        File src = new File(srcPath);
        return copy(src, new File(destDir, src.getName()));
    }

    /** Copies the file into the trash folder under the given (random) name. */
    public static boolean recycleFile(String srcPath, String trashDir, String name) {
        return copy(new File(srcPath), new File(trashDir, name));
    }

    /** Copies the folder into the trash folder under the given (random) name. */
    public static boolean recycleFolder(String srcPath, String trashDir, String name) {
        return copy(new File(srcPath), new File(trashDir, name));
    }

    /** Moves a recycled file or folder back into its original folder under its original name. */
    public static boolean recycleResotre(File file, String parentPath, Context context, String name) {
        if (file.isDirectory()) {
            return recoverFolder(file.getPath(), parentPath, name);
        }
        return recoverFile(file.getPath(), parentPath, name, context);
    }

    public static boolean recoverFolder(String maskPath, String parentPath, String name) {
        return move(new File(maskPath), new File(parentPath, name));
    }

    /** Moves the file back and asks the media scanner to index it again. */
    public static boolean recoverFile(String maskPath, String parentPath, String name, Context context) {
        File dest = new File(parentPath, name);
        boolean moved = move(new File(maskPath), dest);
        if (moved && context != null) {
            MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{dest.getPath()}, null, null);
        }
        return moved;
    }

    /** Deletes a file, or a folder with everything below it. */
    public static boolean delete(String path) {
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    /** Opens the system picker for a storage tree; the result arrives as request 1000. */
    public static void requestSAF(Activity activity) {
        if (activity == null) return;
        try {
            activity.startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), 1000);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private static boolean move(File src, File dest) {
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        if (src.renameTo(dest)) {
            return true;
        }
        return copy(src, dest) && delete(src);
    }

    private static boolean copy(File src, File dest) {
        // A copy onto itself or into its own subtree would destroy or never end.
        String srcPath = src.getAbsolutePath();
        String destPath = dest.getAbsolutePath();
        if (destPath.equals(srcPath) || destPath.startsWith(srcPath + File.separator)) {
            return false;
        }
        if (src.isDirectory()) {
            if (!dest.isDirectory() && !dest.mkdirs()) {
                return false;
            }
            boolean ok = true;
            File[] children = src.listFiles();
            if (children != null) {
                for (File child : children) {
                    ok &= copy(child, new File(dest, child.getName()));
                }
            }
            dest.setLastModified(src.lastModified());
            return ok;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dest);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(in);
            close(out);
        }
        dest.setLastModified(src.lastModified());
        return true;
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
