/*
 * Shows a splash screen while it tries to load one native ad, then opens OperateActivity. onCreate
 * counts launches to decide whether the user is new, builds a priority list of ad types and walks
 * it through selectMode, where each failed load moves currentIndex to the next entry. A timer, an
 * 8-second progress bar for new users or a plain 4-second delay otherwise, moves on if no ad has
 * loaded by then and sets adLoadTimeout so a late ad is ignored. Once an ad shows, the skip button
 * appears and the screen stays until the user skips, or clicks the ad and comes back.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import app.lock.transfer.explorer.folder.manager.file.filemanager.manager.AdLayoutManager;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.FlurryUtil;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.SharedPreferenceUtil;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.TestDeviceManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.quick.easyswipe.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SplashActivity extends BaseActivity {

    private View rl_loading_layout;
    private ProgressBar loading_progress_bar;
    private View splashAdView;
    private FrameLayout layout_native_admob;

    /**
     * True only when the stored launch count was 0 before this launch; it picks the longer
     * progress-bar wait and, for en/IN locales, the alternate ad unit.
     */
    private boolean isNewUser = false;

    /**
     * Once set, both load callbacks drop any ad that arrives later, because launchMain has already
     * run.
     */
    private boolean adLoadTimeout = false;//广告加载超时：有可能正在加载，也有可能加载失败
    /**
     * Set by either AdListener's onAdClicked; onResume reads it when the user returns from the ad.
     */
    private boolean mAdClicked = false;//是否点击的广告


    private boolean isAdmobLoaded = false;//admob广告是否加载完毕
    private boolean isFBLoaded = false;//FB广告是否加载完毕
    /**
     * Ad types tried in order; currentIndex is the entry being loaded and grows by one on each
     * failed load.
     */
    private List<String> priorityList;
    private int currentIndex = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        FlurryUtil.flurryInterface("SplashActivity");
        SharedPreferences usePref = SharedPreferenceUtil.getStatShared(this);
        // Launch counter kept in the stat preferences, e.g. a stored 0 means first launch, so
        // isNewUser is true and 1 is written back.
        int lanuch_times = usePref.getInt("lanuch_times", 0);
        Locale mLocale = new Locale(Locale.getDefault().getLanguage(), Locale.getDefault().getCountry());
        if (lanuch_times == 0) {
            isNewUser = true;
        } else {
            isNewUser = false;
        }
        // commit() writes synchronously, and the pre-increment stores the new count rather than
        // the one just read.
        usePref.edit().putInt("lanuch_times", ++lanuch_times).commit();

        splashAdView = findViewById(R.id.rl_main);

        // Skip goes straight to the main screen; showSkipWithoutCountDown makes it visible once an
        // ad has loaded.
        findViewById(R.id.tv_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchMain();
            }
        });

        // The list must exist before getPriorityAd, because selectMode reads its size.
        initAdModel();
        getPriorityAd();

        adLoadTimeout = false;
        // New users get a progress bar whose end acts as the timeout, others a silent 4-second
        // timeout; in both cases the screen only moves on if no ad loaded.
        if (isNewUser) {
            showLoading(8 * 1000);
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isAdmobLoaded && !isFBLoaded) {
                        adLoadTimeout = true;
                        launchMain();
                    }
                }
            }, 4 * 1000);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // A click takes the user to the ad, and returning resumes here, so the splash is replaced
        // by the main screen; the flag is cleared so a later resume without a click stays.
        if (mAdClicked) {
            launchMain();
        }
        mAdClicked = false;
    }

    /**
     * Animates the bar from 0 to 10000 over duration ms, e.g. 4000 ms into an 8000 ms run it shows
     * 5000; at the end the loading layout hides and, if no ad loaded, the timeout path runs.
     */
    private void showLoading(int duration) {
        rl_loading_layout = findViewById(R.id.rl_loading_layout);
        rl_loading_layout.setVisibility(View.VISIBLE);
        loading_progress_bar = (ProgressBar) findViewById(R.id.loading_progress_bar);
        loading_progress_bar.setMax(10000);
        ValueAnimator animator = ValueAnimator.ofInt(0, 10000);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                loading_progress_bar.setProgress((Integer) animation.getAnimatedValue());
            }
        });
        animator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                rl_loading_layout.setVisibility(View.INVISIBLE);
                if (!isAdmobLoaded && !isFBLoaded) {
                    adLoadTimeout = true;
                    launchMain();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.start();
    }

    /**
     * Shows the ad container and the skip button; any exception from the views is caught and
     * ignored.
     */
    private void adLoaded() {
        try {
            splashAdView.setVisibility(View.VISIBLE);
            showSkipWithoutCountDown();
        } catch (Exception e) {
        }
    }

    private void showSkipWithoutCountDown() {
        try {
            findViewById(R.id.tv_skip).setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * finish() removes the splash, so Back from OperateActivity does not return here.
     */
    private void launchMain() {
        startActivity(new Intent(this, OperateActivity.class));
        finish();
    }

    private void initAdModel() {
        initAd();
    }

    /**
     * Fills the default order only when no list exists: native admob first, then
     * admob_interstitial, which selectMode treats like any unknown type and loads through
     * loadAdmobNativeAd.
     */
    private void initAd() {
        if (priorityList == null || priorityList.size() == 0) {
            priorityList = new ArrayList<String>();
            priorityList.add("admob");
            priorityList.add("admob_interstitial");
        }
    }

    private void getPriorityAd() {
        currentIndex = 0;
        selectMode(currentIndex);
    }

    /**
     * Loads the ad for the entry at index, and an index past the end stops the chain. With the
     * default two entries, at most two loads are tried: if the first fails, index 1 loads the
     * standard native ad, and if that fails, index 2 returns and the timer decides.
     */
    private void selectMode(int index) {

        try {
            if (index >= priorityList.size()) {
                return;
            }
            String type = "admob";
            try {
                type = priorityList.get(index);
            } catch (Exception e) {
            }
            // facebook and none load nothing and do not advance the index, so the chain stops
            // there and only the timer moves on.
            if ("facebook".equalsIgnoreCase(type)) {
            } else if ("admob".equalsIgnoreCase(type)) {
                Locale mLocale = new Locale(Locale.getDefault().getLanguage(), Locale.getDefault().getCountry());
                // Locale parts are lowercased and matched with contains, e.g. en_IN gives en and
                // in, which selects the alternate ad unit for a new user.
                if (isNewUser && mLocale.getLanguage().toLowerCase().contains("en") && mLocale.getCountry().toLowerCase().contains("in")) {
                    loadAdmobNativeAdNew();
                } else {
                    loadAdmobNativeAd();
                }
            } else if ("none".equalsIgnoreCase(type)) {
            } else {
                loadAdmobNativeAd();
            }
        } catch (Exception e) {
        }
    }

    private void loadAdmobNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(this, "ca-app-pub-XXXXXXXXXXXXXXXX/NATIVE_AD_UNIT_ID");
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // Ignore the ad if it is missing, the activity is closing, or the timeout already
                // launched the main screen.
                if (unifiedNativeAd == null || isFinishing() || adLoadTimeout) {
                    return;
                }
                populateAdmobView(unifiedNativeAd);
                // Set after the view is filled so the timers see a shown ad and stay.
                isAdmobLoaded = true;
                adLoaded();
            }
        });
        builder.withAdListener(new AdListener() {

            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (isFinishing()) {
                    return;
                }
                // Advance to the next priority entry; selectMode returns once the list is used up.
                currentIndex++;
                selectMode(currentIndex);

            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                mAdClicked = true;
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
        }).build().loadAd(TestDeviceManager.getAdRequestBuilder().build());
    }

    /**
     * Inflates admob_card, fills it through AdLayoutManager, and replaces whatever the admob frame
     * held, so a second load does not stack views.
     */
    private void populateAdmobView(UnifiedNativeAd nativeAd) {
        layout_native_admob = (FrameLayout) findViewById(R.id.layout_admob);
        UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                .inflate(R.layout.admob_card, null);
        AdLayoutManager.populateUnifiedNativeAdView(nativeAd, adView);
        layout_native_admob.removeAllViews();
        layout_native_admob.addView(adView);
        layout_native_admob.setVisibility(View.VISIBLE);
    }
    /**
     * Same flow as loadAdmobNativeAd but with the alternate ad unit and populateAdmobViewNew; its
     * failures continue the same priority chain.
     */
    private void loadAdmobNativeAdNew() {
        AdLoader.Builder builder = new AdLoader.Builder(this, "ca-app-pub-XXXXXXXXXXXXXXXX/NATIVE_AD_UNIT_ID_NEW");
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                if (unifiedNativeAd == null || isFinishing() || adLoadTimeout) {
                    return;
                }
                populateAdmobViewNew(unifiedNativeAd);
                isAdmobLoaded = true;
                adLoaded();
            }
        });
        builder.withAdListener(new AdListener() {

            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (isFinishing()) {
                    return;
                }
                currentIndex++;
                selectMode(currentIndex);
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                mAdClicked = true;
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
        }).build().loadAd(TestDeviceManager.getAdRequestBuilder().build());
    }

    /**
     * Like populateAdmobView, but it inflates admob_card_new.
     */
    private void populateAdmobViewNew(UnifiedNativeAd nativeAd) {
        layout_native_admob = (FrameLayout) findViewById(R.id.layout_admob);
        UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                .inflate(R.layout.admob_card_new, null);
        AdLayoutManager.populateUnifiedNativeAdView(nativeAd, adView);
        layout_native_admob.removeAllViews();
        layout_native_admob.addView(adView);
        layout_native_admob.setVisibility(View.VISIBLE);
    }
}
