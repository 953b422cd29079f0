package app.lock.transfer.explorer.folder.manager.file.filemanager.bean.junkclean;

/**
 * Sizes of one junk scan: the selected total and the totals of the first three sections.
 */
public class JunkSizeBean {
    public long totalSize;
    public long cacheSize;
    public long adCacheSize;
    public long residualSize;
}
