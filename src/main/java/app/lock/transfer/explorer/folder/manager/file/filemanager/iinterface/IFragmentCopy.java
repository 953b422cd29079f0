package app.lock.transfer.explorer.folder.manager.file.filemanager.iinterface;

/**
 * 复制事件接口
 */
public interface IFragmentCopy {
}
