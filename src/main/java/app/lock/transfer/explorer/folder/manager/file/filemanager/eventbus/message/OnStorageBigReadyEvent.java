/*
 * Empty class; only the type of an instance carries meaning.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.eventbus.message;

public class OnStorageBigReadyEvent {
    public OnStorageBigReadyEvent() {
    }
}
