/*
 * Argument-free callback passed with IOperate's create, rename, delete and move requests.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.iinterface;

public interface OperateCallback {
    void callback();
}
