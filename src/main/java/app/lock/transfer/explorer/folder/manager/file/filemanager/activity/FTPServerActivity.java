/*
 * Screen that shows whether the app's FTP server is running and lets the user start or stop it,
 * plus an ad slot below. Start and stop requests go out as explicit broadcasts to
 * ConnectionsReceiver, and the screen redraws only when one of three server status actions arrives
 * through mFtpReceiver or the connection changes through mWifiReceiver. Both receivers exist only
 * between onResume and onPause, so onResume first reads the current state through updateStatus.
 * The ad slot walks priorityList in order through selectMode, and each load failure advances the
 * shared currentIndex to the next source.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.lock.transfer.explorer.folder.manager.file.filemanager.R;
import app.lock.transfer.explorer.folder.manager.file.filemanager.ftp.ConnectionUtils;
import app.lock.transfer.explorer.folder.manager.file.filemanager.ftp.ConnectionsReceiver;
import app.lock.transfer.explorer.folder.manager.file.filemanager.manager.AdLayoutManager;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.FlurryUtil;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.TestDeviceManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.ArrayList;
import java.util.List;

public class FTPServerActivity extends BaseActivity implements View.OnClickListener {

    private TextView ftp_device_to_PC;
    private TextView address;
    private TextView warning;
    private TextView status;
    private TextView action;
    private TextView wifi_status;
    private View btn_action;
    private View ll_back;


    /**
     * Ad container found on demand each time an ad is shown; it holds either the native ad view or
     * the banner, never both.
     */
    private RelativeLayout layout_native_admob;
    /**
     * Banner view, null until the "admob_banner" source is selected; it is destroyed when a native
     * ad replaces it and in onDestroy.
     */
    private AdView mAdView;

    /**
     * Ordered ad sources tried one after another; filled with defaults by initAd, which must run
     * before getPriorityAd.
     */
    private List<String> priorityList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ftp);
        FlurryUtil.flurryInterface("FTPServerActivity");
        initView();
        initAd();
        getPriorityAd();

    }

    private void initView() {
        ftp_device_to_PC = (TextView) findViewById(R.id.ftp_device_to_PC);
        wifi_status = (TextView) findViewById(R.id.wifi_status);

        ll_back = findViewById(R.id.ll_back);
        ll_back.setOnClickListener(this);

        status = (TextView) findViewById(R.id.status);
        address = (TextView) findViewById(R.id.address);
        warning = (TextView) findViewById(R.id.warning);

        action = (TextView) findViewById(R.id.action);
        action.setOnClickListener(this);
        btn_action = findViewById(R.id.action_button);
        btn_action.setOnClickListener(this);
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Status broadcasts sent while the screen was paused were not received, so the UI is
        // rebuilt from the live server state before listening again.
        updateStatus();

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mWifiReceiver, filter);

        IntentFilter ftpfilter = new IntentFilter();
        ftpfilter.addAction("app.lock.transfer.explorer.folder.manager.file.filemanager.action.FTPSERVER_STARTED_UPDATE");
        ftpfilter.addAction("app.lock.transfer.explorer.folder.manager.file.filemanager.action.FTPSERVER_STOPPED_UPDATE");
        ftpfilter.addAction("app.lock.transfer.explorer.folder.manager.file.filemanager.action.FTPSERVER_FAILEDTOSTART");
        registerReceiver(mFtpReceiver, ftpfilter);

    }

    @Override
    public void onPause() {
        super.onPause();
        // These unregistrations pair with the registrations in onResume; unregistering a receiver
        // that is not registered throws IllegalArgumentException, so the two methods must stay in
        // step.
        unregisterReceiver(mWifiReceiver);
        unregisterReceiver(mFtpReceiver);
    }

    @Override
    protected void onDestroy() {
        // Releases the banner's resources before the activity is torn down; the native ad view
        // needs no call here.
        if (mAdView != null) {
            mAdView.destroy();
            mAdView = null;
        }
        super.onDestroy();
    }

    private void startServer() {
        Intent i = new Intent("app.lock.transfer.explorer.folder.manager.file.filemanager.action.START_FTPSERVER");
        // Setting the class name makes the broadcast explicit, so only ConnectionsReceiver in this
        // package gets it; the UI is not changed here and waits for a status broadcast back.
        i.setClassName(getPackageName(), ConnectionsReceiver.class.getName());
        sendBroadcast(i);
    }

    private void stopServer() {
        Intent i = new Intent("app.lock.transfer.explorer.folder.manager.file.filemanager.action.STOP_FTPSERVER");
        i.setClassName(getPackageName(), ConnectionsReceiver.class.getName());
        sendBroadcast(i);
    }

    private void updateStatus() {
        // Shared by onResume and by nothing else, so status changes after that come from the
        // receivers.
        setStatus(ConnectionUtils.isServerRunning(FTPServerActivity.this));
    }

    private void setStatus(boolean running) {

        // When running, the address is shown and the warning is left as it is; when stopped,
        // address and warning are cleared, and setText hides both views because their text is
        // empty.
        if (running) {
            ftp_device_to_PC.setText(getString(R.string.ap_pc_connected));
            setText(address, ConnectionUtils.getFTPAddress(this));
            status.setText(getString(R.string.openftp));
            action.setText(R.string.action_on);
        } else {
            ftp_device_to_PC.setText(getString(R.string.ap_pc_not_connected));
            setText(address, "");
            setText(warning, "");

            // Refreshes the network name only in the stopped state; the running branch leaves
            // wifi_status untouched.
            wifi_status.setText(getSSID());
            status.setText(getString(R.string.closeftp));
            action.setText(R.string.action_off);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_button:
                // Starting needs an active Wi-Fi connection; without one the user sees the
                // no-Wi-Fi warning instead, while stopping has no such check.
                if (!ConnectionUtils.isServerRunning(this)) {
                    if (ConnectionUtils.isConnectedToWifi(this)) {
                        startServer();
                    } else {
                        setText(warning, getString(R.string.error_nowifi));
                        wifi_status.setText(getString(R.string.no_wifi_connected));
                    }
                } else {
                    stopServer();
                }
                break;
            case R.id.ll_back:
                onBackPressed();
                break;
        }
    }

    private void setText(TextView text, String value) {
        text.setText(value);
        // Empty or null text hides the view entirely rather than leaving a blank line, so callers
        // clear a field by passing "".
        text.setVisibility(TextUtils.isEmpty(value) ? View.GONE : View.VISIBLE);
    }

    // Returns the SSID without its surrounding quotes, or "" if it is not quoted
    private String getSSID() {
        WifiManager mWifiMgr = (WifiManager) getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        if (mWifiMgr != null) {
            WifiInfo info = mWifiMgr.getConnectionInfo();
            if (info != null) {
                String ssid = info.getSSID();
                // Length above 2 with quotes at both ends strips them, for example "\"Office\""
                // becomes Office; a bare pair of quotes or an unquoted name falls through to "".
                if (ssid.length() > 2 && ssid.charAt(0) == '"'
                        && ssid.charAt(ssid.length() - 1) == '"') {
                    return ssid.substring(1, ssid.length() - 1);
                }
            }
        }
        return "";
    }

    private BroadcastReceiver mWifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager conManager =
                    (ConnectivityManager) context
                            .getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo gives null when there is no active network, which the else
            // branch treats the same as a non-Wi-Fi network.
            NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                setText(warning, "");
                wifi_status.setText(getSSID());
            } else {
                // Losing Wi-Fi stops the server and resets the UI at once, without waiting for the
                // stopped broadcast.
                stopServer();
                setStatus(false);
                setText(address, "");
                setText(warning, getString(R.string.error_nowifi));
                wifi_status.setText(getString(R.string.no_wifi_connected));
            }
        }
    };

    private BroadcastReceiver mFtpReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This local String shadows the action TextView field, so inside this method the name
            // means the intent action.
            String action = intent.getAction();
            if ("app.lock.transfer.explorer.folder.manager.file.filemanager.action.FTPSERVER_STARTED_UPDATE".equals(action)) {
                setStatus(true);
            } else if ("app.lock.transfer.explorer.folder.manager.file.filemanager.action.FTPSERVER_FAILEDTOSTART".equals(action)) {
                setStatus(false);
                // The failure case reuses the stopped layout and then shows a message, which is
                // needed because setStatus(false) has just cleared the warning.
                setText(warning, "Oops! Something went wrong");
            } else if ("app.lock.transfer.explorer.folder.manager.file.filemanager.action.FTPSERVER_STOPPED_UPDATE".equals(action)) {
                setStatus(false);
            }
        }
    };

    //广告初始化
    private void initAd() {
        // Defaults are added only when the list is null or empty, so a list already set is kept:
        // native first, then the banner.
        if (priorityList == null || priorityList.size() == 0) {
            priorityList = new ArrayList<String>();
            priorityList.add("admob");
            priorityList.add("admob_banner");
        }

    }

    //广告
    private int currentIndex = 0;

    private void getPriorityAd() {
        // Each call restarts the chain at the first source; with the default list, a native
        // failure moves to index 1 (banner), and a banner failure reaches index 2, which is past
        // the end and stops.
        currentIndex = 0;
        selectMode(currentIndex);
    }

    // Loads the ad source at the given priority index; failures move on to the next one
    private void selectMode(int index) {
        try {
            // The catch covers a null priorityList, which ends the chain instead of crashing
            // onCreate.
            if (index >= priorityList.size()) {
                return;
            }
        } catch (Exception e) {
            return;
        }
        // If the lookup fails, mode keeps this default and a native ad is tried; "none" loads
        // nothing, and any unknown name also falls back to native.
        String mode = "admob";
        try {
            try {
                mode = priorityList.get(index);
            } catch (Exception e) {
            }
            if ("admob_banner".equalsIgnoreCase(mode)) {
                // Guard keeps a second banner from being created if the banner source is selected
                // again while one exists.
                if (mAdView == null) {
                    initAdmobView();
                    loadAdmobBanner();
                }
            } else if ("admob".equalsIgnoreCase(mode)) {
                loadAdmobNativeAd();
            } else if ("none".equalsIgnoreCase(mode)) {

            } else {
                loadAdmobNativeAd();
            }
        } catch (Exception e) {
        }
    }

    //admob native ad----------------------------------
    private void loadAdmobNativeAd() {
        /*
         * admob_native
         */
        AdLoader.Builder builder = new AdLoader.Builder(this, "YOUR_ADMOB_NATIVE_AD_UNIT_ID");
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {

            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // Skips a null ad or one arriving after the activity is finishing, so no view is
                // attached to a closing screen.
                if (unifiedNativeAd == null || isFinishing()) {
                    return;
                }
                populateAdmobView(unifiedNativeAd);

            }
        });
        AdListener adListener = new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Past this check a failure advances currentIndex, the same counter the banner
                // listener advances, so the chain order holds whichever source failed first.
                if (isFinishing()) {
                    return;
                }
                currentIndex++;
                selectMode(currentIndex);
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        };
        AdLoader adLoader = builder.withAdListener(adListener).build();
        adLoader.loadAd(TestDeviceManager.getAdRequestBuilder().build());
    }

    private void populateAdmobView(UnifiedNativeAd ad) {
        layout_native_admob = (RelativeLayout) findViewById(R.id.layout_ad);
        // Inflated with a null parent because the view is added below with explicit full-size
        // layout params.
        UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.layout_admob_native, null);
        AdLayoutManager.populateUnifiedNativeAdView(ad, adView);
        layout_native_admob.removeAllViews();
        // A banner already shown is destroyed and dropped here, since the container is about to
        // hold only the native ad.
        if (mAdView != null) {
            mAdView.destroy();
            mAdView = null;
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layout_native_admob.addView(adView, layoutParams);
        layout_native_admob.setVisibility(View.VISIBLE);
    }

    //-------------------------------admob----------------------------------
    private void initAdmobView() {
        // No banner is created for a finishing activity; loadAdmobBanner then finds mAdView null
        // and does nothing.
        if (isFinishing()) {
            return;
        }
        if (mAdView == null) {
            mAdView = new AdView(this);
            //大尺寸(300×250)
            mAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            mAdView.setAdUnitId("YOUR_ADMOB_BANNER_AD_UNIT_ID");
            // Attaching the listener here means the banner is placed on screen only from
            // onAdLoaded, not when it is created.
            mAdView.setAdListener(new AdmobBannerListener());
        }
    }

    private void loadAdmobBanner() {
        if (isFinishing()) {
            return;
        }
        // Only loads when initAdmobView produced a view; it does not add the view to the layout.
        if (mAdView != null) {
            AdRequest adRequest = TestDeviceManager.getAdRequestBuilder().build();
            mAdView.loadAd(adRequest);
        }
    }

    class AdmobBannerListener extends AdListener {
        @Override
        public void onAdClosed() {
            super.onAdClosed();
        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            // A banner failure hands over to the next source in priorityList; with the default
            // list that index is past the end, so selectMode returns.
            currentIndex++;
            selectMode(currentIndex);
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            if (isFinishing()) {
                return;
            }
            if (mAdView != null) {
                // The banner enters the container only after it has loaded, replacing whatever was
                // there, and sits centred at the top at its own size rather than filling the slot.
                layout_native_admob = (RelativeLayout) findViewById(R.id.layout_ad);
                layout_native_admob.setVisibility(View.VISIBLE);
                mAdView.setVisibility(View.VISIBLE);
                layout_native_admob.removeAllViews();
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                layout_native_admob.addView(mAdView, params);
            }
        }
    }
    //广告------------------------------------
}
