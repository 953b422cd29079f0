/*
 * Empty class; only the type of an instance carries meaning.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.eventbus.message;

/**
 * 上报一键清理
 */
public class OnCleanAllEvent {
    public OnCleanAllEvent() {
    }
}
