package app.lock.transfer.explorer.folder.manager.file.filemanager.iinterface;

import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.DocumentInfo;

import java.util.List;

/**
 * 粘贴事件接口
 */
public interface IFragmentPaste {
    /**
     * 粘贴事件接口
     *
     * @param documentInfo 入参的DocumentInfo为待复制操作的DocumentInfo
     */
    void pasteForCopy(List<DocumentInfo> documentInfo);

    /**
     * 粘贴事件接口
     *
     * @param documentInfo 入参的DocumentInfo为待移动操作的DocumentInfo
     */
    void pasteForCut(List<DocumentInfo> documentInfo);
}
