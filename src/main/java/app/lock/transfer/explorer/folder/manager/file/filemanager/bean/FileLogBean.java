package app.lock.transfer.explorer.folder.manager.file.filemanager.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of the recent-files log: the files of one kind that came into one app's or folder's
 * path on one day.
 */
public class FileLogBean implements MainFunctionBeanImpl {
    private String appName;
    private String packagePath;
    private List<FileWrap> fileDetails = new ArrayList<>();

    public FileLogBean(String appName, String packagePath) {
        this.appName = appName;
        this.packagePath = packagePath;
    }

    public String getAppName() {
        return appName;
    }

    public String getPackagePath() {
        return packagePath;
    }

    public List<FileWrap> getFileDetails() {
        return fileDetails;
    }

    @Override
    public int getFunctionType() {
        return 2;
    }
}
