package app.lock.transfer.explorer.folder.manager.file.filemanager.eventbus.message;

/***********
 * 垃圾文件开始扫描
 ****************/
public class OnJunkScanStartEvent {
}
