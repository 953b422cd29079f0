/*
 * Empty class with only a no-argument constructor and no fields.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.eventbus.message;

// 统计文件夹重复文件状态
public class OnStorageRepeatReadyEvent {
    public OnStorageRepeatReadyEvent() {
    }
}
