package app.lock.transfer.explorer.folder.manager.file.filemanager.bean;

/**
 * A listed document and whether it is selected.
 */
public class FileWrap {
    public DocumentInfo documentInfo;
    public boolean isSelected;
}
