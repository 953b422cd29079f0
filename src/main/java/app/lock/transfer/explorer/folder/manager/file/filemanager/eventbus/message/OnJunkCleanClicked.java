/*
 * Empty class with only a no-argument constructor and no fields.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.eventbus.message;

public class OnJunkCleanClicked {

    public OnJunkCleanClicked() {
    }
}
