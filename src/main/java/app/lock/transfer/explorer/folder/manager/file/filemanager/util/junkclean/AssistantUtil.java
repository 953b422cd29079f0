/*
 * Adds up the byte sizes of every file under a path by walking its folders recursively. The class
 * is reached through one shared instance that is created on first use.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.util.junkclean;

import java.io.File;

public class AssistantUtil {

    private static AssistantUtil instance;

    public static synchronized AssistantUtil getInstance() {
        if (instance == null) instance = new AssistantUtil();
        return instance;
    }

    /**
     * Bytes of all files under path; 0 for a path that does not exist.
     */
    public long mgetpathsize(String path) {
        return size(new File(path));
    }

    private long size(File file) {
        if (file.isFile()) return file.length();
        long total = 0;
        // listFiles returns null for a missing path or a folder that cannot be read, so such paths
        // add 0 to the total.
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) total += size(f);
        }
        return total;
    }
}
