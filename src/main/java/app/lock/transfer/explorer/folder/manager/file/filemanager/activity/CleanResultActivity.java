/*
 * Shows the screen that follows a junk clean, with an animated freed-space message, a native ad,
 * and an interstitial shown on entry or on exit. On creation it shows a ready interstitial from
 * FMApplication unless the application marks the result interstitial dirty, records the clean
 * time, and walks an ad priority list starting at index 0. Each failed native load moves
 * currentIndex to the next entry through AdmobAdListener until the list runs out. Back presses do
 * nothing until the entrance animation ends, and a back press may show the interstitial instead of
 * finishing if none was shown yet.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.lock.transfer.explorer.folder.manager.file.filemanager.FMApplication;
import app.lock.transfer.explorer.folder.manager.file.filemanager.R;
import app.lock.transfer.explorer.folder.manager.file.filemanager.manager.AdLayoutManager;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.FlurryUtil;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.SharedPreferenceUtil;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.StringUtils;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.TestDeviceManager;

import com.common.sdk.base.manager.AdPriorityManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CleanResultActivity extends BaseActivity implements View.OnClickListener {

    private FrameLayout admob_container;
    /**
     * Becomes true only when the four-step entrance animation ends, 1000 + 400 + 600 + 300 = 2300
     * ms after it starts.
     */
    private boolean canBackPress = false;

    /**
     * Ad network names in priority order, indexed by currentIndex; replaced by a single "admob"
     * entry when the manager returns nothing or throws.
     */
    private List<String>  priorityList;
    private int currentIndex = 0;
    /**
     * Times in ms of the last load per network, which selectMode uses to throttle repeated loads.
     */
    private long mLastRefreshFB = 0;
    private long mLastRefreshAdmob = 0;
    /**
     * Kept so that onDestroy can destroy the loaded native ad; AdmobNativeListener sets it after
     * the ad is shown.
     */
    UnifiedNativeAd admobNativeAd;
    private InterstitialAd admobInterstitialAd = null;
    /**
     * interstitialShow records that an interstitial was shown during this visit;
     * interstitialShowAfter records that a back press itself showed one, which keeps the activity
     * open behind it.
     */
    private boolean interstitialShow, interstitialShowAfter;


    private View ll_back, ll_title;
    private TextView tv_des;
    private ImageView iv_phone, iv_twink;
    private View rl_face;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean_result);

        FlurryUtil.flurryInterface("CleanResultActivity");

        FMApplication application = (FMApplication) getApplication();
        // A native interstitial takes precedence over the standard one, and only the standard path
        // sets the dirty flag here.
        if (!application.getResultInterstitialAdDirty()) {
            if (application.getAdmobNativeInterstitialAd() != null) {
                interstitialShow = true;
                AdmobInterstitialNativeAdActivity.launch(this);
            } else {
                admobInterstitialAd = application.getAdmobResultInterstitialAd();
                if (admobInterstitialAd != null) {
                    interstitialShow = true;
                    admobInterstitialAd.show();
                    application.setResultInterstitialAdDirty(true);
                }
            }
        }

        init();
        initAdModel();
        getPriorityAd();
        // Stores the time of this clean under last_junk_clean_time each time the screen is
        // created.
        SharedPreferenceUtil.getLocalStatShared(this).edit().putLong("last_junk_clean_time", System.currentTimeMillis()).apply();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (admobNativeAd != null) {
            admobNativeAd.destroy();
            admobNativeAd = null;
        }
    }

    @Override
    public void onBackPressed() {
        if (canBackPress) {
            // If no interstitial was shown on entry, the first allowed back press tries to show
            // one and stays on this screen if it succeeds; the next press then finishes because
            // interstitialShow is now true.
            if (!interstitialShow) {
                FMApplication application = (FMApplication) getApplication();
                if (!application.getResultInterstitialAdDirty()) {
                    if (application.getAdmobNativeInterstitialAd() != null) {
                        interstitialShow = true;
                        interstitialShowAfter = true;
                        AdmobInterstitialNativeAdActivity.launch(this);
                    } else {
                        admobInterstitialAd = application.getAdmobResultInterstitialAd();
                        if (admobInterstitialAd != null) {
                            interstitialShow = true;
                            admobInterstitialAd.show();
                            application.setResultInterstitialAdDirty(true);
                            interstitialShowAfter = true;
                        } else {
                            interstitialShowAfter = false;
                        }
                    }
                }
                // When the dirty flag is already set, nothing is shown and interstitialShowAfter
                // is still false, so the activity finishes.
                if (!interstitialShowAfter) {
                    finish();
                }
            } else {
                finish();
            }
        }
        // Written on every press, including the ones ignored before the animation ends.
        SharedPreferenceUtil.getLocalStatShared(this).edit().putBoolean("junk_result_back", true).commit();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_back) {
            onBackPressed();
        }

    }

    private void init() {
        ll_back = findViewById(R.id.ll_back);

        ll_title = findViewById(R.id.ll_title);

        tv_des = findViewById(R.id.tv_des);
        // the size JunkScanActivity hands on as "clean_junk_size"
        tv_des.setText(getString(R.string.junk_result_freed, StringUtils.valueToDiskSize(getIntent().getLongExtra("clean_junk_size", 0))));

        ll_back.setOnClickListener(this);

        rl_face = findViewById(R.id.rl_face);

        iv_phone = findViewById(R.id.iv_phone);
        iv_twink = findViewById(R.id.iv_twink);
    }

    private boolean isStartAnimation;
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs only once, on the first focus gain, when ll_title and rl_face have been measured.
        if (hasFocus && !isStartAnimation) {
            isStartAnimation = true;
            iv_phone.setAlpha(0);
            iv_twink.setAlpha(0);
            tv_des.setAlpha(0);
            tv_des.setVisibility(View.VISIBLE);
            // Centers rl_face under the title: a 1080 px title and a 400 px face give x = 540 -
            // 200 = 340, and the later translationX(0) slides the face back to its layout
            // position.
            int toDis = ll_title.getMeasuredWidth() / 2 - rl_face.getMeasuredWidth() / 2;
            rl_face.setX(toDis);
            iv_phone.animate().alpha(1).setDuration(1000).withEndAction(new Runnable() {
                @Override
                public void run() {
                    iv_twink.animate().alpha(1).setDuration(400).withEndAction(new Runnable() {
                        @Override
                        public void run() {

                            rl_face.animate().translationX(0).setDuration(600).withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                    tv_des.animate().alpha(1).setDuration(300).withEndAction(new Runnable() {
                                        @Override
                                        public void run() {
                                            canBackPress = true;
                                        }
                                    });
                                }
                            });
                        }
                    });
                }
            });

        }
    }

    private void initAdModel() {
        initAd();
    }

    private void initAd() {
        try {
            // Any exception leaves priorityList null, and the check below then replaces it with
            // the default list.
            priorityList = AdPriorityManager.getInstance().getPriorityList("RESULT_PAGE", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (priorityList == null || priorityList.size() == 0) {
            priorityList = new ArrayList<>();
            priorityList.add("admob");
        }
    }

    private void getPriorityAd() {
        currentIndex = 0;
        selectMode(currentIndex);
    }

    /**
     * Tries one entry of the priority list; an index past the end stops the chain, so a failure on
     * the last entry leaves no ad loaded.
     */
    private void selectMode(int adIndex) {
        try {
            if (adIndex >= priorityList.size()) {
                return;
            }
            String adModel = "admob";
            try {
                adModel = priorityList.get(adIndex);
            } catch (Exception e) {

            }
            if ("facebook".equalsIgnoreCase(adModel)) {
                if (System.currentTimeMillis() - mLastRefreshFB > 1000 * 60 * 10) {
                    mLastRefreshFB = System.currentTimeMillis();
                }
            } else if ("admob".equalsIgnoreCase(adModel)) {
                // Admob loads at most once every 2 minutes (120000 ms), and the time is stamped
                // right after the asynchronous request; a failure that advances to a second admob
                // entry within that window therefore skips it without loading.
                if (System.currentTimeMillis() - mLastRefreshAdmob > 1000 * 60 * 2) {
                    loadAdmobNativeAd();
                    mLastRefreshAdmob = System.currentTimeMillis();
                }
            } else if ("none".equalsIgnoreCase(adModel)) {
                // Only has an effect once populateAdmobNative has looked up the container, because
                // admob_container is assigned nowhere else.
                invisibleAdView();
            } else {
                // Any unrecognised name also loads an admob native ad, but throttled to once per
                // 10 minutes.
                if (System.currentTimeMillis() - mLastRefreshAdmob > 10 * 60 * 1000) {
                    loadAdmobNativeAd();
                    mLastRefreshAdmob = System.currentTimeMillis();
                }
            }
        } catch (Exception e) {
        }
    }

    private void loadAdmobNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(getApplicationContext(), "ca-app-pub-0000000000000000/0000000000");

        builder.forUnifiedNativeAd(new AdmobNativeListener(this));

        // The ad listener handles failures by advancing the priority list, while the native
        // listener handles a loaded ad.
        AdLoader adLoader = builder.withAdListener(new AdmobAdListener(CleanResultActivity.this)).build();

        adLoader.loadAd(TestDeviceManager.getAdRequestBuilder().build());
    }

    private void populateAdmobNative(UnifiedNativeAd nativeAd) {
        admob_container = (FrameLayout) findViewById(R.id.admob_container);
        UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.card_admob, null);
        // Without an admob_container in the layout, the inflated view is discarded and nothing is
        // shown.
        if (admob_container != null) {
            AdLayoutManager.populateUnifiedNativeAdView(nativeAd, adView);
            admob_container.removeAllViews();
            admob_container.addView(adView);
            admob_container.setVisibility(View.VISIBLE);
        }
    }

    private void invisibleAdView() {
        if (admob_container != null) {
            admob_container.setVisibility(View.GONE);
        }
    }

//region Admob Listener
    public static class AdmobNativeListener implements UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {

        /**
         * Weak references in both listeners keep a pending ad request from holding the activity
         * alive; callbacks that arrive after the activity is gone or finishing are dropped.
         */
        private WeakReference<CleanResultActivity> cleanResultActivityWeakReference;

        public AdmobNativeListener(CleanResultActivity cleanResultActivity) {
            cleanResultActivityWeakReference = new WeakReference<>(cleanResultActivity);
        }

        @Override
        public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
            CleanResultActivity cleanResultActivity = cleanResultActivityWeakReference.get();
            if (cleanResultActivity != null && !cleanResultActivity.isFinishing()) {
                if (nativeAd == null) {
                    return;
                }
                try {
                    cleanResultActivity.populateAdmobNative(nativeAd);
                    cleanResultActivity.admobNativeAd = nativeAd;
                } catch (Exception e) {
                }
            }
        }
    }

    public static class AdmobAdListener extends AdListener {

        private WeakReference<CleanResultActivity> cleanResultActivityWeakReference;

        public AdmobAdListener(CleanResultActivity cleanResultActivity){
            cleanResultActivityWeakReference = new WeakReference<>(cleanResultActivity);
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            CleanResultActivity cleanResultActivity = cleanResultActivityWeakReference.get();
            if (cleanResultActivity == null || cleanResultActivity.isFinishing()) {
                return;
            }
            // Advances to the next network in the list; with the default one-entry list, index 1
            // ends the chain in selectMode.
            cleanResultActivity.currentIndex++;
            cleanResultActivity.selectMode(cleanResultActivity.currentIndex);
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
        }
    }
}
