package app.lock.transfer.explorer.folder.manager.file.filemanager.activity;

import android.app.Activity;
import android.os.Bundle;

import app.lock.transfer.explorer.folder.manager.file.filemanager.service.FDataService;

import com.common.sdk.base.manager.AnalyticsManager;
import com.flurry.android.FlurryAgent;

/**
 * Starts a Flurry session in onCreate and ends it in onDestroy for each activity instance, and
 * reports the user active on each resume, as BaseFragmentActivity does for fragment hosts.
 */
public class BaseActivity extends Activity {

    /**
     * The browsing state the screens build; it is FDataService's State, whose CREATOR builds this
     * class.
     */
    public static class State extends FDataService.State {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlurryAgent.onStartSession(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsManager.onUserActive();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FlurryAgent.onEndSession(this);
    }
}
