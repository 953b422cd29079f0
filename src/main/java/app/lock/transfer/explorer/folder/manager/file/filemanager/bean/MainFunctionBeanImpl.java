package app.lock.transfer.explorer.folder.manager.file.filemanager.bean;

/**
 * A row of the home screen; its function type is the row's view type in MainAdapter.
 */
public interface MainFunctionBeanImpl {
    int getFunctionType();
}
