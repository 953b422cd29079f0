package app.lock.transfer.explorer.folder.manager.file.filemanager.iinterface;

/**
 * 编辑模式接口
 */
public interface IFragmentEditMode {
    /**
     * 进入编辑模式
     */
    void enterEditMode();

    /**
     * 退出编辑模式
     */
    void quitEditMode();
}
