/*
 * Base for fragment activities: it opens a Flurry session in onCreate, closes it in onDestroy, and
 * reports user activity to AnalyticsManager on every resume.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.common.sdk.base.manager.AnalyticsManager;
import com.flurry.android.FlurryAgent;

public class BaseFragmentActivity extends FragmentActivity {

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
