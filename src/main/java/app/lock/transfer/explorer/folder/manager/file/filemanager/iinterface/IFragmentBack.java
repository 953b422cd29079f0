/*
 * Lets a fragment report whether it consumed the back press itself.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.iinterface;

public interface IFragmentBack {
    /**
     * 返回事件是否被接受并处理
     */
    boolean onBackListener();
}
