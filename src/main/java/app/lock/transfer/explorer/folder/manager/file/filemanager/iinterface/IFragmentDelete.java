package app.lock.transfer.explorer.folder.manager.file.filemanager.iinterface;

import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.DocumentInfo;

import java.util.List;

/**
 * 删除事件接口
 */
public interface IFragmentDelete {
    /**
     * 删除事件接口
     *
     * @param toRecycle 为true的时候, 删除动作应该为 移动到回收站
     */
    void delete(List<DocumentInfo> filePaths, boolean toRecycle);
}
