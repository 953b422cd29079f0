package app.lock.transfer.explorer.folder.manager.file.filemanager.util;

import android.provider.DocumentsContract.Document;

import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.ArchiveStringBean;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads and extracts zip archives. Entry names use "/" and folder entries end with it, e.g.
 * "docs/" and "docs/a.txt".
 */
public class ZipUtils {

    /**
     * The lower-case extension of the path, without the dot; "" when it has none.
     */
    public static String getExtension(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
    }

    /**
     * The entries directly under the prefix ("/" for the top level, else a folder path ending
     * with "/"). Folders that have no entry of their own but hold entries are listed too. An
     * archive that cannot be read gives an empty list.
     */
    public static List<ArchiveStringBean> getZipStructure(String zipPath, String beginString) {
        String prefix = "/".equals(beginString) ? "" : beginString;
        Map<String, ArchiveStringBean> beans = new LinkedHashMap<>();
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(zipPath);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String name = entry.getName();
                if (!name.startsWith(prefix) || name.length() == prefix.length()) {
                    continue;
                }
                String rest = name.substring(prefix.length());
                int slash = rest.indexOf('/');
                boolean isDirectory = slash >= 0;
                String fileName = isDirectory ? rest.substring(0, slash) : rest;
                ArchiveStringBean bean = beans.get(fileName);
                if (bean == null) {
                    bean = new ArchiveStringBean();
                    bean.fileName = fileName;
                    bean.isDirectory = isDirectory;
                    bean.mimeType = isDirectory ? Document.MIME_TYPE_DIR : FileUtils.getTypeForName(fileName);
                    bean.time = entry.getTime();
                    bean.size = isDirectory ? 0 : Math.max(entry.getSize(), 0);
                    beans.put(fileName, bean);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(zipFile);
        }
        return new ArrayList<>(beans.values());
    }

    /**
     * Extracts the whole archive into the folder. Throws when the archive or a file cannot be
     * read or written.
     */
    public static void unzipFile(String zipPath, String outputPath) throws IOException {
        ZipFile zipFile = new ZipFile(zipPath);
        try {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                extract(zipFile, entries.nextElement(), outputPath);
            }
        } finally {
            close(zipFile);
        }
    }

    /**
     * Extracts the entry named by the keyword (a path inside the archive, without the trailing
     * "/" for a folder) and, for a folder, everything in it, keeping their paths under the
     * output folder. Throws when nothing in the archive has that name.
     */
    public static void unzipFileByKeyword(String zipPath, String outputPath, String keyword) throws IOException {
        ZipFile zipFile = new ZipFile(zipPath);
        try {
            boolean found = false;
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String name = entry.getName();
                if (name.equals(keyword) || name.startsWith(keyword + "/")) {
                    extract(zipFile, entry, outputPath);
                    found = true;
                }
            }
            if (!found) {
                throw new FileNotFoundException(keyword + " not in " + zipPath);
            }
        } finally {
            close(zipFile);
        }
    }

    private static void extract(ZipFile zipFile, ZipEntry entry, String outputPath) throws IOException {
        File outDir = new File(outputPath);
        File target = new File(outDir, entry.getName());
        String outCanonical = outDir.getCanonicalPath();
        String targetCanonical = target.getCanonicalPath();
        if (!targetCanonical.equals(outCanonical)
                && !targetCanonical.startsWith(outCanonical + File.separator)) {
            throw new IOException("Entry outside output folder: " + entry.getName());
        }
        if (entry.isDirectory()) {
            if (!target.isDirectory() && !target.mkdirs()) {
                throw new IOException("Cannot create " + target);
            }
            return;
        }
        File parent = target.getParentFile();
        if (!parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("Cannot create " + parent);
        }
        InputStream in = zipFile.getInputStream(entry);
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    private static void close(ZipFile zipFile) {
        if (zipFile != null) {
            try {
                zipFile.close();
            } catch (IOException e) {
            }
        }
    }
}
