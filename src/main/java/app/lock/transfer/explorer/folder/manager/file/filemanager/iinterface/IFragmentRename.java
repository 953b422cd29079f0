package app.lock.transfer.explorer.folder.manager.file.filemanager.iinterface;

import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.DocumentInfo;

import java.util.List;
import java.util.Map;

/**
 * 重命名接口
 */
public interface IFragmentRename {
    /**
     * 重命名事件接口
     *
     * @param filePaths   重命名文件信息
     * @param newFileName 新文件名
     */
    void rename(List<DocumentInfo> filePaths, Map<String, String> newFileName);
}
