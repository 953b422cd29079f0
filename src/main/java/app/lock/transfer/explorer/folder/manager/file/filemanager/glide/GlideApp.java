/*
 * Entry point that returns Glide's request manager for a context, cast to GlideRequests so calls
 * chain into GlideRequest and GlideOptions.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.glide;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;

/**
 * Glide
 * 自定义一个扩展的GlideApp类,扩展GlideOptions和GlideRequests
 */
public final class GlideApp {
    public static GlideRequests with(@NonNull Context context) {
        return (GlideRequests) Glide.with(context);
    }
}
