package app.lock.transfer.explorer.folder.manager.file.filemanager.iinterface;

import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.AnalysisDocumentInfo;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.StorageAnalysisTitleBean;

import java.util.ArrayList;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 存储空间分析扫描回调
 */
public interface IStorageAnalysis {
    /**
     * 失败
     */
    void onFailed();

    /**
     * 扫描结束
     */
    void onScanFinish();

    /**
     * path 信息回调
     */
    void pathCall(String path);

    /**
     * 顶部信息bean
     */
    void onTitleDataCall(StorageAnalysisTitleBean documentInfo);

    /**
     * 重复文件信息
     */
    void onRepeatFileCall(ConcurrentHashMap<String, Vector<AnalysisDocumentInfo>> repeatfiles);

    /**
     * 最近文件信息
     */
    void onRecentFileCall(ArrayList<AnalysisDocumentInfo> files);

    /**
     * 大文件信息
     */
    void onBigFileCall(ArrayList<AnalysisDocumentInfo> files);


}
