/*
 * Holds one public long size, starting at zero until set.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.eventbus.message;

public class OnApkScanEvent {

    public long size = 0;
    public OnApkScanEvent() {
    }
}
