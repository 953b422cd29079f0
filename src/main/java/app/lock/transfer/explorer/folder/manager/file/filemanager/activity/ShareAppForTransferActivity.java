/*
 * Shows the activity_share_price layout and passes its own name to FlurryUtil.flurryInterface when
 * created; it has no other behavior.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.activity;

import android.os.Bundle;

import app.lock.transfer.explorer.folder.manager.file.filemanager.R;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.FlurryUtil;

public class ShareAppForTransferActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_price);
        FlurryUtil.flurryInterface("ShareAppForTransferActivity");
    }
}
