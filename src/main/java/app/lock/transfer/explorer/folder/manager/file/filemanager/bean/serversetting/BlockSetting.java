package app.lock.transfer.explorer.folder.manager.file.filemanager.bean.serversetting;

/**
 * Server setting for an ad placement: when open, a click on the ad starts the click view for
 * block_time.
 */
public class BlockSetting {
    public boolean is_open = false;
    public long block_time = 0;
}
