/*
 * Class with no members beyond the implicit default constructor.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.ftp;

public class NetworkFile {
}
