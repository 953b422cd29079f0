package app.lock.transfer.explorer.folder.manager.file.filemanager.iinterface;

import android.support.v4.app.Fragment;

import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.DocumentInfo;
import app.lock.transfer.explorer.folder.manager.file.filemanager.service.FDataService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * Host operations used by fragments: the fragment stack, edit mode, and file operations that
 * report back through OperateCallback.
 */
public interface IOperate {
    /**
     * 获取数据服务
     */
    FDataService getDataService(Fragment fragment);

    /**
     * 判断当前目录是否需要进入编辑模式
     *
     * @return 可以开启
     */
    boolean wantEnterEditMode(Fragment fragment);

    /**
     * 判断当前目录是否需要关闭编辑模式
     *
     * @return 可以关闭
     */
    boolean wantQuitEditMode(Fragment fragment);

    /***
     * 底部文件操作fragment 是否显示
     */
    boolean isBottomViewShow();

    /**
     * 根据名称从堆栈中取出对应的fragment
     *
     * @param fragmentTag fragment tag
     */
    void popFragmentWithName(String fragmentTag);

    /**
     * 取出栈中上一个
     */
    void popLastFragment();

    /**
     * 开启一个新的fragment
     */
    void startFragment(Fragment fragment);

    /**
     * 获取当前栈fragment
     */
    Stack<Fragment> getFragmentStack();


    /**
     * 文件操作选中后的相关操作回调,包含: rename/delete/createfile/copy/cut/paset 事件
     */
    void onCreateFileRequested(DocumentInfo documentInfo, String mimeType, String name, OperateCallback callback);

    /**
     * Same as onCreateFileRequested, but without a mime type argument.
     */
    void onCreateFileRequestedWithName(DocumentInfo documentInfo, String name,OperateCallback callback);

    void onRenameFilesRequested(DocumentInfo parent, List<DocumentInfo> target, Map<String,String> newFileName, OperateCallback callback);

    /**
     * When toRecycle is true, delete moves the files to the recycle bin first, as in
     * IFragmentDelete; when it is false they are deleted for good.
     */
    void onDeleteFilesRequested(List<DocumentInfo> target, OperateCallback callback, boolean toRecycle);

    /**
     * The parent is the folder that holds the files, and toRecycle follows the same rule as above.
     */
    void onDeleteFilesRequested(DocumentInfo parent, List<DocumentInfo> file, OperateCallback callback, boolean toRecycle);

    /**
     * When deleteAfter is true, the source is moved into target. When it is false, the source is
     * copied there.
     */
    void onMoveRequested(ArrayList<DocumentInfo> source, DocumentInfo target, boolean deleteAfter, OperateCallback callback);

    /**
     * 所有fragment返回操作（物理或者手机屏幕上的返回按钮）
     */
    void onBack();

    /**
     * 关闭所有 window
     */
    void closeAllWindow(Fragment fragment);

    /**
     * 文件选择
     */
    void pick(ArrayList<DocumentInfo> files);
}
