package app.lock.transfer.explorer.folder.manager.file.filemanager.iinterface;

import android.support.v4.app.Fragment;

/**
 * 此处需要使用到父Activity的一些事件
 */
public interface IOperatePathSelector {
    /**
     * 取消事件
     */
    void onCancel();

    /**
     * 选择事件
     */
    void onOk(String path);

    /**
     * 启动再一个Fragment
     */
    void startFragment(Fragment fragment);

    /**
     * 返回事件
     */
    void onBack();
}
