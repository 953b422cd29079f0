package app.lock.transfer.explorer.folder.manager.file.filemanager.bean;

import java.io.Serializable;

/**
 * One file or folder as the path-based pickers list it. It travels in a result Intent, so it is
 * Serializable. type is 1 for a folder and 2 for a file; lastModified is already formatted for
 * display.
 */
public class FileBean implements Serializable {

    public String path;
    public String name;
    public String suffix;
    public String lastModified;
    public long size;
    public boolean isDirectory;
    public int type;
    public int subItemCount;
}
