package app.lock.transfer.explorer.folder.manager.file.filemanager.util.junkclean;

import java.util.ArrayList;
import java.util.List;

/**
 * Path parts of folders that stay even when empty; the empty folder scan skips them.
 */
public class IgnoreEmptyFolderConstant {

    public static List<String> getIgnoreFolderList() {
        List<String> list = new ArrayList<>();
        list.add("/lost+found");
        list.add("/.android_secure");
        list.add("/LOST.DIR");
        list.add("/Android/obb");
        return list;
    }
}
