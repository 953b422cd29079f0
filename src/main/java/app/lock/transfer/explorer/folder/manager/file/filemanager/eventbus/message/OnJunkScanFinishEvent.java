/*
 * Wraps one JunkSizeBean in a public field, which stays null unless assigned.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.eventbus.message;

import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.junkclean.JunkSizeBean;

/***********
 * 扫描垃圾文件大小结束
 ****************/
public class OnJunkScanFinishEvent {

    public JunkSizeBean junkSizeBean;


}
