/*
 * Shows the installed version name, read from the package manager, and goes back when the back bar
 * is tapped.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.lock.transfer.explorer.folder.manager.file.filemanager.R;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.FlurryUtil;

/**
 * Shows the app's name and version.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        FlurryUtil.flurryInterface("AboutActivity");
        findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // If the package info cannot be read, the version view keeps whatever text the layout
        // gives it.
        try {
            ((TextView) findViewById(R.id.tv_version)).setText(
                    getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (Exception e) {
        }
    }
}
