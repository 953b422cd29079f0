package app.lock.transfer.explorer.folder.manager.file.filemanager.util;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

/**
 * Memory cache of installed apps' icons as bitmaps, keyed by package name. A miss loads the icon
 * in the background and hands it to the callback.
 */
public class BitmapImageCache {
    private static BitmapImageCache sInstance;

    private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(
            (int) Math.min(Runtime.getRuntime().maxMemory() / 16, Integer.MAX_VALUE)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public interface NativeImageCallBack {
        void onImageLoader(Bitmap bitmap, String url);
    }

    public static synchronized BitmapImageCache getInstance() {
        if (sInstance == null) {
            sInstance = new BitmapImageCache();
        }
        return sInstance;
    }

    /**
     * Returns the cached icon, or null after starting a load whose result goes to the callback on
     * the handler's thread (the main thread when the handler is null).
     */
    public Bitmap loadImage(final String packageName, final int width, final int height, final PackageManager pm,
                            Handler handler, final NativeImageCallBack callBack) {
        final Bitmap cached = mCache.get(packageName);
        if (cached != null) {
            return cached;
        }
        final Handler target = handler != null ? handler : new Handler(Looper.getMainLooper());
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    Drawable icon = pm.getApplicationIcon(packageName);
                    bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    icon.setBounds(0, 0, width, height);
                    icon.draw(new Canvas(bitmap));
                    mCache.put(packageName, bitmap);
                } catch (Exception e) {
                    bitmap = null;
                }
                final Bitmap result = bitmap;
                target.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callBack != null) {
                            callBack.onImageLoader(result, packageName);
                        }
                    }
                });
            }
        });
        return null;
    }
}
