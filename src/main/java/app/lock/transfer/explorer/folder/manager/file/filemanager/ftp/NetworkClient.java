/*
 * Abstract class with no members.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.ftp;

public abstract class NetworkClient {
}
