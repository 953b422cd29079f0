/*
 * Connects the EasySwipe library to this app and fills its swipe view with an AdMob native ad.
 * init registers callbacks for settings navigation, for the view being shown or hidden and for
 * server-driven options, then starts the service. When the view appears, a cached ad held on
 * FMApplication is shown if it is under an hour old, and a new request starts through an ordered
 * provider list. A loaded ad is only cached, to be shown on a later appearance. The single
 * instance shares the container, provider list, list position and last-request time across these
 * callbacks.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.util;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import app.lock.transfer.explorer.folder.manager.file.filemanager.FMApplication;
import app.lock.transfer.explorer.folder.manager.file.filemanager.R;
import app.lock.transfer.explorer.folder.manager.file.filemanager.activity.SettingActivity;
import app.lock.transfer.explorer.folder.manager.file.filemanager.manager.AdLayoutManager;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.quick.easyswipe.EasySwipe;
import com.quick.easyswipe.callback.EasySwipeViewCallback;
import com.quick.easyswipe.callback.QuickSwitchCallback;
import com.quick.easyswipe.callback.ServerConfigCallback;

import java.util.ArrayList;
import java.util.List;

public class EasySwipeUtil {

    /**
     * Ad providers in the order to try, reloaded by initAd on every refresh.
     */
    private List<String> priorityList;

    /**
     * The swipe view's ad slot, set while the view is shown and null after it is hidden, so ads
     * are only inserted while the view is visible.
     */
    private FrameLayout adContainer;

    private static EasySwipeUtil instance;

    private long mLastRefreshFB = 0;

    /**
     * Time of the last AdMob request in milliseconds, allowing at most one request every two
     * minutes.
     */
    private long mLastRefreshAdmob = 0;

    /**
     * Position in priorityList of the provider being tried; getPriorityAd resets it to 0 and a
     * load failure advances it.
     */
    private int currentIndex;

    static {
        instance = new EasySwipeUtil();
    }

    private EasySwipeUtil() {
    }

    public static EasySwipeUtil getInstance() {
        return instance;
    }

    /**
     * Must be called with the Application before the swipe service can show anything. The
     * callbacks are registered before tryStartService so they are in place when the service
     * starts.
     */
    public void init(Application application) {
        EasySwipe.init(application);

        EasySwipe.setQuickSwitchCallback(new QuickSwitchCallback() {
            @Override
            public void openSettingActivity() {
                Intent intent = new Intent(FMApplication.getInstance(), SettingActivity.class);
                // The activity is started from the application context, outside any activity, so
                // it needs a new task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                FMApplication.getInstance().startActivity(intent);
            }

            @Override
            public boolean useCustomFlashlight() {
                return false;
            }
        });

        EasySwipe.setEasySwipeViewCallback(new EasySwipeViewCallback() {
            @Override
            public void swipeViewShown(FrameLayout view) {
                FlurryAgent.onStartSession(FMApplication.getInstance());
                FlurryAgent.logEvent("swipe_show");
                // A null view keeps the previously stored container.
                if (view != null) {
                    adContainer = view;
                }

                if (adContainer != null) {
                    if (FMApplication.getInstance().getSwipeAdmobNativeAd() != null) {
                        // Shows the cached ad only when it was refreshed within the last hour
                        // (3,600,000 ms).
                        if (System.currentTimeMillis() - FMApplication.getInstance().getSwipeAdRefreshTime() <  60 * 60 * 1000) {
                            showAd();
                        }
                    }
                }


                // Requests a fresh ad whether or not one was shown; it goes into the cache for the
                // next appearance.
                refreshAd();


                FlurryAgent.onEndSession(FMApplication.getInstance());
            }

            @Override
            public void swipeViewHidden() {
                if (adContainer != null) {
                    adContainer.removeAllViews();
                }
                // Dropping the container makes later populateAdmobView calls do nothing until the
                // view is shown again.
                adContainer = null;
            }
        });

        EasySwipe.setServerConfigCallback(new ServerConfigCallback() {
            @Override
            public boolean defaultEasySwipeOn() {
                // The swipe feature starts off unless "swipe_status" is true in the settings
                // preferences.
                return SharedPreferenceUtil.getSettingShared(FMApplication.getInstance()).getBoolean("swipe_status", false);
            }

            @Override
            public boolean blankClickCancelable() {
                return ServerSettingUtil.getSwipeSetting().isBlankClickCancelable;
            }

            @Override
            public boolean needDisplaySelf() {
                return ServerSettingUtil.getSwipeSetting().isDisplaySelf;
            }

            @Override
            public boolean needHideInRecent() {
                return ServerSettingUtil.getSwipeSetting().isHideSelfInRecent;
            }

            @Override
            public long delayedCloseSwipeViewTimeMillis() {
                return ServerSettingUtil.getSwipeSetting().delayCloseTime;
            }

            // The remaining callbacks return fixed values rather than server settings, with the
            // settings, flashlight, Bluetooth and touch-scale options reported as disabled.
            @Override
            public int catchViewSizeType() {
                return 0;
            }

            @Override
            public boolean enableSwipeSetting() {
                return false;
            }

            @Override
            public boolean enableFlashLight() {
                return false;
            }

            @Override
            public boolean enableBluetooth() {
                return false;
            }

            @Override
            public boolean enableScaleAnimation4Touch() {
                return false;
            }
        });

        EasySwipe.tryStartService();
    }

    /**
     * Does nothing unless the server swipe setting enables ads; otherwise it reloads the provider
     * list and starts at its first entry.
     */
    public void refreshAd() {
        if(ServerSettingUtil.getSwipeSetting().isShowAd) {
            initAd();
            getPriorityAd();
        }
    }

    /**
     * Falls back to a single "admob" entry when the lookup throws or returns nothing, so the list
     * is never empty after this call.
     */
    private void initAd() {
        try {
            priorityList = PriorityAdsManager.getPriorityList(FMApplication.getInstance().getApplicationContext(), "SWIPE_AD");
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
     * Tries the provider at the given index. "admob" and any unrecognised name start an AdMob
     * load, "none" stops without trying later entries, and an index past the end ends the chain.
     * The parameter shadows the field, which only getPriorityAd and the failure listener change.
     */
    private void selectMode(int currentIndex) {
        try {
            if (currentIndex >= priorityList.size()) {
                return;
            }
            String mode = "admob";
            try {
                mode = priorityList.get(currentIndex);
            } catch (Exception e) {
            }
            if ("admob".equalsIgnoreCase(mode)) {
                // Throttles requests to one per two minutes (120,000 ms). Because the timestamp is
                // set when a request starts, a failure reported within two minutes makes the next
                // AdMob entry skip its load.
                if (System.currentTimeMillis() - mLastRefreshAdmob > 2 * 60 * 1000) {
                    loadAdmobNativeAd();
                    mLastRefreshAdmob = System.currentTimeMillis();
                }
            } else if ("none".equalsIgnoreCase(mode)) {

            } else {// default admob
                if (System.currentTimeMillis() - mLastRefreshAdmob > 2 * 60 * 1000) {
                    loadAdmobNativeAd();
                    mLastRefreshAdmob = System.currentTimeMillis();
                }
            }
        } catch (Exception e) {
        }
    }

    public void showAd() {
        if(FMApplication.getInstance().getSwipeAdmobNativeAd() != null){
            populateAdmobView(FMApplication.getInstance().getSwipeAdmobNativeAd());
        }
    }

    private void loadAdmobNativeAd() {
        if(FMApplication.getInstance() != null) {
            // Builds a loader that delivers unified native ads to the listener below.
            AdLoader.Builder builder = new AdLoader.Builder(FMApplication.getInstance(), "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                @Override
                public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                    if (unifiedNativeAd == null) {
                        return;
                    }
                    // The ad is cached on the application object rather than shown; swipeViewShown
                    // displays it on a later appearance.
                    FMApplication.getInstance().setSwipeAdmobNativeAd(unifiedNativeAd);
                }
            });

            AdListener cusListener = new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Moves on to the next provider in the priority list.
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
                    // Once the user opens the ad, the swipe view closes and the cached ad is
                    // cleared so it is not shown again.
                    EasySwipe.hideSwipeView();
                    FMApplication.getInstance().setSwipeAdmobNativeAd(null);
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

            AdLoader adLoader = builder.withAdListener(cusListener).build();

            adLoader.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Inflates the native ad layout, fills it through AdLayoutManager and replaces whatever the
     * container held. Does nothing while the view is hidden.
     */
    private void populateAdmobView(UnifiedNativeAd ad){
        if (adContainer != null) {
            LayoutInflater inflater = (LayoutInflater) FMApplication.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            UnifiedNativeAdView unifiedNativeAdView = (UnifiedNativeAdView) inflater.inflate(R.layout.view_lockscreen_native_ad, null);
            AdLayoutManager.populateUnifiedNativeAdView(ad, unifiedNativeAdView);
            adContainer.removeAllViews();
            adContainer.addView(unifiedNativeAdView);
            adContainer.setVisibility(View.VISIBLE);
        }
    }
}
