package app.lock.transfer.explorer.folder.manager.file.filemanager.util;

import android.content.Context;
import android.provider.DocumentsContract.Document;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.List;

import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.DocumentInfo;

/**
 * File names, types and the java.io work behind the documents providers.
 */
public class FileUtils {

    /** The part after the last dot of the name, or "" when there is none. */
    public static String getExtFromFilename(String filename) {
        if (filename == null) {
            return "";
        }
        final String name = getFileName(filename);
        final int dot = name.lastIndexOf('.');
        return dot >= 0 ? name.substring(dot + 1) : "";
    }

    public static String getFileExtension(String path) {
        return getExtFromFilename(path).toLowerCase();
    }

    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        return path.substring(path.lastIndexOf(File.separatorChar) + 1);
    }

    public static String getTypeForFile(File file) {
        if (file.isDirectory()) {
            return Document.MIME_TYPE_DIR;
        }
        return getTypeForName(file.getName());
    }

    public static String getTypeForName(String name) {
        final String type = MimeTypes.getMimeTypeFromExtension(getExtFromFilename(name));
        return type != null ? type : "application/octet-stream";
    }

    /** Hex MD5 of the file's bytes, or null when it can't be read. */
    public static String getFileMD5ToString(String path) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(path);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                digest.update(buffer, 0, count);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * True when a document lies on a storage volume other than the primary one, where java.io
     * writes need the user's tree grant.
     */
    public static boolean hasOtherProviderFile(Context context, List<DocumentInfo> docs) {
        if (docs == null) {
            return false;
        }
        for (StorageVolume volume : new StorageUtils(context).getStorageMounts()) {
            if (volume.isPrimary()) {
                continue;
            }
            for (DocumentInfo doc : docs) {
                if (doc.path != null && (doc.path + "/").startsWith(volume.getPath() + "/")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A name in the folder that no file has yet: "a.txt", then "a (1).txt", "a (2).txt"... */
    public static File buildUniqueFile(File parent, String displayName) {
        File file = new File(parent, displayName);
        final int dot = displayName.lastIndexOf('.');
        final String base = dot > 0 ? displayName.substring(0, dot) : displayName;
        final String ext = dot > 0 ? displayName.substring(dot) : "";
        for (int n = 1; file.exists(); n++) {
            file = new File(parent, base + " (" + n + ")" + ext);
        }
        return file;
    }

    /** Copies a file or a whole folder to target, which must not exist yet. */
    public static boolean copy(File source, File target) {
        if (source.isDirectory()) {
            if (!target.mkdirs()) {
                return false;
            }
            File[] children = source.listFiles();
            if (children != null) {
                for (File child : children) {
                    if (!copy(child, new File(target, child.getName()))) {
                        return false;
                    }
                }
            }
            return true;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(source);
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /** Moves by renaming, or by copying and deleting across volumes. */
    public static boolean move(File source, File target) {
        return source.renameTo(target) || (copy(source, target) && deleteContents(source) && source.delete());
    }

    /** Deletes everything inside a folder, leaving the folder itself. */
    public static boolean deleteContents(File dir) {
        File[] children = dir.listFiles();
        boolean success = true;
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    success &= deleteContents(child);
                }
                success &= child.delete();
            }
        }
        return success;
    }

    /** Total bytes of a file or of all the files under a folder. */
    public static long getDirectorySize(File file) {
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getDirectorySize(child);
            }
        }
        return size;
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
