/*
 * Carries three int indices, section, position and subposition, all set together by the only
 * constructor, so the zero field initializers are always overwritten.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.eventbus.message;

/**
 * 每次删除文件操作
 */
public class OnCleanSingleEvent {

    public int section = 0;
    public int position = 0;
    public int subposition = 0;

    public OnCleanSingleEvent(int section, int position, int subposition) {
        this.section = section;
        this.position = position;
        this.subposition = subposition;
    }
}
