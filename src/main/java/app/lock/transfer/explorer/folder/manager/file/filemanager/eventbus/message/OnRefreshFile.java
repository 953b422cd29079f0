/*
 * Deprecated holder for one toFile string, null until assigned.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.eventbus.message;

@Deprecated
public class OnRefreshFile {
    public String toFile;
}
