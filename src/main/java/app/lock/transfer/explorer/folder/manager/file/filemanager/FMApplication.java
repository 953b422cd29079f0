/*
 * Keeps one process-wide instance and the state the screens share. onCreate records the instance,
 * starts an asynchronous roots reload and sizes the thumbnail cache; the analytics SDK, Flurry and
 * the swipe panel start only in the main process. Thumbnails are cached per Uri, and the cache is
 * emptied whenever a caller asks with a different size. Ads are loaded ahead of time: each load
 * callback stores its ad in a field and clears the dirty flag, and screens later read those
 * fields, so a read returns whatever the last finished load stored, or null.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.RemoteException;
import android.text.format.DateFormat;
import android.util.LruCache;

import app.lock.transfer.explorer.folder.manager.file.filemanager.util.EasySwipeUtil;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.RootsCache;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.TestDeviceManager;

import com.common.sdk.base.manager.CommonSDK;
import com.common.sdk.base.util.AppUtils;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * Starts the analytics SDK, Flurry and the swipe panel, and holds what the screens share: the roots
 * cache, the thumbnail cache and the ads loaded ahead of the screens that show them.
 */
public class FMApplication extends Application {

    /**
     * Set in onCreate; null until onCreate runs.
     */
    private static FMApplication instance;

    private RootsCache mRoots;
    private LruCache<Uri, Bitmap> mThumbnails;
    private Point mThumbnailsSize;

    private UnifiedNativeAd swipeAdmobNativeAd;
    private long swipeAdRefreshTime;

    private InterstitialAd admobResultInterstitialAd;
    private boolean resultInterstitialAdDirty;
    private UnifiedNativeAd admobNativeInterstitialAd;

    private Activity screenSaverActivity;

    public static FMApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // Built before initRoot runs, because initRoot reloads through mRoots.
        mRoots = new RootsCache(this);
        initRoot();
        // A quarter of the heap, counted in bytes, for thumbnails.
        mThumbnails = new LruCache<Uri, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 4)) {
            @Override
            protected int sizeOf(Uri key, Bitmap value) {
                // Weighs each entry by its bitmap's byte count to match the byte budget above; for
                // example, a 256x256 ARGB_8888 bitmap counts as 256 * 256 * 4 = 262144.
                return value.getByteCount();
            }
        };

        // The SDKs start only in the main process; any other process of the app still gets the
        // roots and thumbnail caches.
        if (AppUtils.isMainProcess(this)) {
            // Both listener callbacks are empty, so server parameter changes cause no action here.
            CommonSDK.init(this, new CommonSDK.InitDataListener() {
                @Override
                public void needInitData() {
                }

                @Override
                public void onServerParamChanged() {
                }
            });
            new FlurryAgent.Builder().build(this, getString(R.string.flurry_api_key));
            EasySwipeUtil.getInstance().init(this);
        }
    }

    /** Reloads the roots of every provider. */
    public void initRoot() {
        mRoots.updateAsync();
    }

    public static RootsCache getRootsCache(Context context) {
        // Works from any Context of this app because it casts the application context; it throws
        // ClassCastException if the application is another class.
        return ((FMApplication) context.getApplicationContext()).mRoots;
    }

    /** The thumbnail cache, emptied when asked for another thumbnail size. */
    public static LruCache<Uri, Bitmap> getThumbnailsCache(Context context, Point size) {
        final FMApplication app = (FMApplication) context.getApplicationContext();
        // Point.equals compares x and y, so a new Point of the same size keeps the cache. The
        // first call always evicts, because the stored size starts null. A null size throws
        // NullPointerException.
        if (!size.equals(app.mThumbnailsSize)) {
            app.mThumbnails.evictAll();
            app.mThumbnailsSize = size;
        }
        return app.mThumbnails;
    }

    public static ContentProviderClient acquireUnstableProviderOrThrow(ContentResolver resolver, String authority)
            throws RemoteException {
        // With an unstable client, the caller's process is not killed if the provider's process
        // dies. A null return means no provider has that authority, and it is turned into
        // RemoteException so callers handle one failure type.
        final ContentProviderClient client = resolver.acquireUnstableContentProviderClient(authority);
        if (client == null) {
            throw new RemoteException("Failed to acquire provider for " + authority);
        }
        return client;
    }

    public UnifiedNativeAd getSwipeAdmobNativeAd() {
        return swipeAdmobNativeAd;
    }

    public void setSwipeAdmobNativeAd(UnifiedNativeAd ad) {
        swipeAdmobNativeAd = ad;
        // Stamps each set with the wall-clock time, so callers can tell how long ago the swipe ad
        // was stored.
        swipeAdRefreshTime = System.currentTimeMillis();
    }

    public long getSwipeAdRefreshTime() {
        return swipeAdRefreshTime;
    }

    /** Set once the result interstitial has been shown; a newly loaded one clears it. */
    public boolean getResultInterstitialAdDirty() {
        return resultInterstitialAdDirty;
    }

    public void setResultInterstitialAdDirty(boolean dirty) {
        resultInterstitialAdDirty = dirty;
    }

    /** The loaded result interstitial, or null while none has loaded. */
    public InterstitialAd getAdmobResultInterstitialAd() {
        // Hides an ad object that exists but has not finished loading.
        return admobResultInterstitialAd != null && admobResultInterstitialAd.isLoaded() ? admobResultInterstitialAd : null;
    }

    public UnifiedNativeAd getAdmobNativeInterstitialAd() {
        return admobNativeInterstitialAd;
    }

    /**
     * Same test as getAdmobResultInterstitialAd, returned as a boolean.
     */
    public boolean FiRefreshResultInterstitialAdLoaded() {
        return admobResultInterstitialAd != null && admobResultInterstitialAd.isLoaded();
    }

    public void requestResultInterstitialAd(Context context) {
        // Built on the application context, so the pending load holds no activity.
        final InterstitialAd interstitialAd = new InterstitialAd(getApplicationContext());
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The field changes only when a load succeeds, so until then the getter keeps
                // returning the previous loaded ad or null.
                admobResultInterstitialAd = interstitialAd;
                resultInterstitialAdDirty = false;
            }
        });
        interstitialAd.loadAd(TestDeviceManager.getAdRequestBuilder().build());
    }

    public void loadAdNewNativeInterstitial(String adId, Context context) {
        new AdLoader.Builder(getApplicationContext(), adId).forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // Replaces any earlier native ad and clears the dirty flag, which
                // AdmobInterstitialNativeAdActivity sets when it shows an ad.
                admobNativeInterstitialAd = unifiedNativeAd;
                resultInterstitialAdDirty = false;
            }
        }).withAdListener(new AdListener() {
        }).build().loadAd(TestDeviceManager.getAdRequestBuilder().build());
    }

    public void setScreenSaverActivity(Activity activity) {
        screenSaverActivity = activity;
    }

    public boolean is12HourClockLocal() {
        // True when the system setting is 12-hour, the inverse of is24HourFormat.
        return !DateFormat.is24HourFormat(this);
    }
}
