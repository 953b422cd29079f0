/*
 * Empty class; an instance carries no data beyond its type.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.eventbus.message;

public class OnAdmobInterstitialNativeOpenedEvent {
    public OnAdmobInterstitialNativeOpenedEvent() {
    }
}
