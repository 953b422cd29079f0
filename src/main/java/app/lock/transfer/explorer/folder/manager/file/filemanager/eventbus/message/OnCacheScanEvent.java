/*
 * Holds one public long size, zero until the sender assigns it.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.eventbus.message;

/**
 * 统计缓存文件大小
 */
public class OnCacheScanEvent {

    public long size = 0;
    public OnCacheScanEvent() {
    }
}
