package app.lock.transfer.explorer.folder.manager.file.filemanager.iinterface;

/**
 * 移动事件接口
 */
public interface IFragmentCut {
}
