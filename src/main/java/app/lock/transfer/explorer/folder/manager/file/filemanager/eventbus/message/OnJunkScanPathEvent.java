/*
 * Holds one public path string that starts empty, not null.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.eventbus.message;

/***********
 * 垃圾文件扫描时提示路径
 ****************/
public class OnJunkScanPathEvent {
    public String path = "";
}
