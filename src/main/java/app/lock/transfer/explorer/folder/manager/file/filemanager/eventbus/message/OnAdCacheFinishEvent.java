/*
 * Empty class with only a no-argument constructor, carrying no fields.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.eventbus.message;

public class OnAdCacheFinishEvent {
    public OnAdCacheFinishEvent() {
    }
}
