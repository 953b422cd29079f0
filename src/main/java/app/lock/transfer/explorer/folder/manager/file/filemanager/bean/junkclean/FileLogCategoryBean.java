package app.lock.transfer.explorer.folder.manager.file.filemanager.bean.junkclean;

import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.MainFunctionBeanImpl;

/**
 * A time header of the recent-files log: the start of the day its groups belong to.
 */
public class FileLogCategoryBean implements MainFunctionBeanImpl {
    private long timeStamp;

    public FileLogCategoryBean(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    @Override
    public int getFunctionType() {
        return 4;
    }
}
