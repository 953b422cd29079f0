package app.lock.transfer.explorer.folder.manager.file.filemanager.bean;

/**
 * Bytes per file category found by the storage analysis scan.
 */
public class StorageAnalysisTitleBean {
    public long apkSize;
    public long archiveSize;
    public long audioSize;
    public long videoSize;
    public long textSize;
    public long imageSize;
    public long otherSize;
}
