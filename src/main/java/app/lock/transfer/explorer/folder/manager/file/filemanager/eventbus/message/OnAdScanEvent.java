/*
 * Holds one public long size, which is zero until assigned.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.eventbus.message;

public class OnAdScanEvent {
    public long size = 0;
    public OnAdScanEvent() {
    }
}
