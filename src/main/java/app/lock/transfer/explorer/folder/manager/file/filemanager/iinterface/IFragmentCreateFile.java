package app.lock.transfer.explorer.folder.manager.file.filemanager.iinterface;

/**
 * 创建文件接口
 */
public interface IFragmentCreateFile {
    /**
     * 创建文件事件接口
     *
     * @param displayName 文件名称
     */
    void createFile(String displayName);
}
