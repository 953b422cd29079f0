package app.lock.transfer.explorer.folder.manager.file.filemanager.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;

import app.lock.transfer.explorer.folder.manager.file.filemanager.R;
import app.lock.transfer.explorer.folder.manager.file.filemanager.activity.fragment.FileMonitorFragment;

/**
 * The charging screen, shown over the keyguard while the phone charges.
 */
public class FileMonitorActivity extends FragmentActivity {

    /** Whether the screen was on when this opened; FileMonitorFragment reads it. */
    public boolean isScreenOn;

    private FileMonitorFragment fileMonitorFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isScreenOn = ((PowerManager) getSystemService(Context.POWER_SERVICE)).isInteractive();
        setContentView(R.layout.activity_file_monitor);
        fileMonitorFragment = new FileMonitorFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.file_monitor_container, fileMonitorFragment)
                .commit();
    }

    @Override
    protected void onDestroy() {
        // The fragment keeps its receivers when the activity is finishing, so they go here.
        fileMonitorFragment.cancelBroadcastReceiver();
        super.onDestroy();
    }
}
