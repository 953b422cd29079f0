/*
 * Full-screen screen for the native ad that FMApplication loaded in advance; it closes at once
 * when no ad has loaded yet.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.lock.transfer.explorer.folder.manager.file.filemanager.FMApplication;
import app.lock.transfer.explorer.folder.manager.file.filemanager.R;
import app.lock.transfer.explorer.folder.manager.file.filemanager.manager.AdLayoutManager;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.SharedPreferenceUtil;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

/**
 * Shows the application's loaded native ad full screen, as an interstitial. Showing it sets the
 * result ad dirty and records "native_interstitial_is_show".
 */
public class AdmobInterstitialNativeAdActivity extends BaseActivity {

    public static void launch(Context context) {
        Intent intent = new Intent(context, AdmobInterstitialNativeAdActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FMApplication application = (FMApplication) getApplication();
        UnifiedNativeAd nativeAd = application.getAdmobNativeInterstitialAd();
        // With no ad, it finishes before setContentView, so nothing is shown and neither the dirty
        // flag nor the statistic changes.
        if (nativeAd == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_admob_interstitial_native);
        AdLayoutManager.populateUnifiedNativeAdView(nativeAd, (UnifiedNativeAdView) findViewById(R.id.admob_interstitial_native));
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Marks the ad as shown. A later successful load in FMApplication clears the flag again.
        application.setResultInterstitialAdDirty(true);
        // apply writes asynchronously, and no shown code sets this flag back to false.
        SharedPreferenceUtil.getStatShared(this).edit().putBoolean("native_interstitial_is_show", true).apply();
    }
}
