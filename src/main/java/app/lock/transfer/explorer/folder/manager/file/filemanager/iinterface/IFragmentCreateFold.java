package app.lock.transfer.explorer.folder.manager.file.filemanager.iinterface;

/**
 * 创建文件夹接口
 */
public interface IFragmentCreateFold {
    /**
     * 创建文件夹事件接口
     *
     * @param displayName 文件夹名称
     */
    void createFold(String displayName);
}
