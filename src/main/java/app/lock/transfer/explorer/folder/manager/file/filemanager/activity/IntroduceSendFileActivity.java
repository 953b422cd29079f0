/*
 * Shows the introduction screen for sending files by inflating activity_introduce_sendfile, then
 * reports the screen name "IntroduceSendFileActivity" through FlurryUtil once the layout is set.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.activity;

import android.os.Bundle;

import app.lock.transfer.explorer.folder.manager.file.filemanager.R;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.FlurryUtil;

public class IntroduceSendFileActivity extends BaseActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduce_sendfile);

        FlurryUtil.flurryInterface("IntroduceSendFileActivity");
    }
}
