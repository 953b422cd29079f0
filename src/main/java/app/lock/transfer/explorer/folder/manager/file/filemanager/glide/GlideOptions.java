/*
 * Subclass of Glide's RequestOptions whose setters return GlideOptions instead of RequestOptions,
 * so a chain of option calls keeps this type. Each override calls the parent and casts the result;
 * the cast relies on the parent returning this object or a clone of it, and a clone keeps the
 * GlideOptions class. GlideRequest and GlideRequests copy plain RequestOptions into this type, so
 * their setters can call these methods directly. Inherited setters not overridden here still
 * return RequestOptions.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.glide;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

public final class GlideOptions extends RequestOptions implements Cloneable {

    /**
     * Scales the target size, and Glide rejects values outside 0 to 1 with
     * IllegalArgumentException; with 0.5 a 200x100 target loads at 100x50.
     */
    @NonNull
    @CheckResult
    @Override
    public final GlideOptions sizeMultiplier(float sizeMultiplier) {
        return (GlideOptions) super.sizeMultiplier(sizeMultiplier);
    }

    /**
     * When true, animated resources are loaded on Glide's animation thread pool instead of its
     * regular source pool.
     */
    @NonNull
    @CheckResult
    @Override
    public final GlideOptions useAnimationPool(boolean useAnimationPool) {
        return (GlideOptions) super.useAnimationPool(useAnimationPool);
    }

    /**
     * Chooses which forms of the image, original data or decoded and transformed result, are
     * written to and read from the disk cache.
     */
    @NonNull
    @CheckResult
    @Override
    public final GlideOptions diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        return (GlideOptions) super.diskCacheStrategy(strategy);
    }

    @NonNull
    @CheckResult
    @Override
    public final GlideOptions priority(@NonNull Priority priority) {
        return (GlideOptions) super.priority(priority);
    }

    /**
     * Shown in the target while the load runs; the resource id overload below sets the same
     * placeholder from a drawable resource.
     */
    @NonNull
    @CheckResult
    @Override
    public final GlideOptions placeholder(@Nullable Drawable drawable) {
        return (GlideOptions) super.placeholder(drawable);
    }

    @NonNull
    @CheckResult
    @Override
    public final GlideOptions placeholder(@DrawableRes int resourceId) {
        return (GlideOptions) super.placeholder(resourceId);
    }

    /**
     * Drawable resource shown in the target when the load fails.
     */
    @NonNull
    @CheckResult
    @Override
    public final GlideOptions error(@DrawableRes int resourceId) {
        return (GlideOptions) super.error(resourceId);
    }

    /**
     * When true, the result is neither read from nor stored in the memory cache; the disk cache
     * still follows diskCacheStrategy.
     */
    @NonNull
    @CheckResult
    @Override
    public final GlideOptions skipMemoryCache(boolean skip) {
        return (GlideOptions) super.skipMemoryCache(skip);
    }

    /**
     * Loads at this pixel size instead of the target view's size, for example 100 by 100 for a
     * square thumbnail.
     */
    @NonNull
    @CheckResult
    @Override
    public final GlideOptions override(int width, int height) {
        return (GlideOptions) super.override(width, height);
    }

    /**
     * Adds this key to the cache key, so changing it makes earlier cached results miss.
     */
    @NonNull
    @CheckResult
    @Override
    public final GlideOptions signature(@NonNull Key signature) {
        return (GlideOptions) super.signature(signature);
    }

    /**
     * Returns a copy whose later changes leave this one alone; this is also how locked options can
     * be edited.
     */
    @CheckResult
    @Override
    public final GlideOptions clone() {
        return (GlideOptions) super.clone();
    }

    /**
     * Stores a value for a single decoder or encoder option.
     */
    @NonNull
    @CheckResult
    @Override
    public final <T> GlideOptions set(@NonNull Option<T> option, @NonNull T value) {
        return (GlideOptions) super.set(option, value);
    }

    @NonNull
    @CheckResult
    @Override
    public final GlideOptions decode(@NonNull Class<?> resourceClass) {
        return (GlideOptions) super.decode(resourceClass);
    }

    /**
     * Chooses how the decoder shrinks large images toward the target size.
     */
    @NonNull
    @CheckResult
    @Override
    public final GlideOptions downsample(@NonNull DownsampleStrategy strategy) {
        return (GlideOptions) super.downsample(strategy);
    }

    /**
     * Optional transforms apply only to resource types that have a matching transformation and
     * skip the rest instead of failing.
     */
    @NonNull
    @CheckResult
    @Override
    public final GlideOptions optionalCenterCrop() {
        return (GlideOptions) super.optionalCenterCrop();
    }

    @NonNull
    @CheckResult
    @Override
    public final GlideOptions optionalFitCenter() {
        return (GlideOptions) super.optionalFitCenter();
    }

    /**
     * Scales to fit inside the target while keeping the aspect ratio: a 400x200 image in a 100x100
     * target becomes 100x50.
     */
    @NonNull
    @CheckResult
    @Override
    public final GlideOptions fitCenter() {
        return (GlideOptions) super.fitCenter();
    }

    @NonNull
    @CheckResult
    @Override
    public final GlideOptions optionalCenterInside() {
        return (GlideOptions) super.optionalCenterInside();
    }

    /**
     * Replaces any earlier transformations with this bitmap transformation.
     */
    @NonNull
    @CheckResult
    @Override
    public final GlideOptions transform(@NonNull Transformation<Bitmap> transformation) {
        return (GlideOptions) super.transform(transformation);
    }

    /**
     * Copies the values set in options over this object's values.
     */
    @NonNull
    @CheckResult
    @Override
    public final GlideOptions apply(@NonNull RequestOptions options) {
        return (GlideOptions) super.apply(options);
    }

    /**
     * After locking, any setter throws IllegalStateException; clone first to change locked
     * options.
     */
    @NonNull
    @Override
    public final GlideOptions lock() {
        return (GlideOptions) super.lock();
    }

    /**
     * Makes each later setter work on a clone and return it, leaving this instance unchanged.
     */
    @NonNull
    @Override
    public final GlideOptions autoClone() {
        return (GlideOptions) super.autoClone();
    }
}
