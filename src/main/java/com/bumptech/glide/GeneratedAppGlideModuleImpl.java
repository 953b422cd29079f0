/*
 * Passes Glide's startup hooks to a single FMGlideModule: options, component registration and the
 * manifest-parsing switch all come from it. No module classes are excluded. Every request manager
 * that Glide builds through this factory is a GlideRequests.
 */
package com.bumptech.glide;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import java.util.Collections;
import java.util.Set;

import app.lock.transfer.explorer.folder.manager.file.filemanager.glide.FMGlideModule;
import app.lock.transfer.explorer.folder.manager.file.filemanager.glide.GlideRequests;

/**
 * What Glide's annotation processor writes for FMGlideModule: Glide finds this class by name, applies the
 * app's module, and builds GlideRequests as its request managers, so GlideApp.with can cast to them.
 */
@SuppressWarnings("unused")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    /**
     * The same instance receives both applyOptions and registerComponents.
     */
    private final FMGlideModule appGlideModule = new FMGlideModule();

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @NonNull
    @Override
    public Set<Class<?>> getExcludedModuleClasses() {
        // An empty set means no module found through manifest parsing is skipped.
        return Collections.emptySet();
    }

    @NonNull
    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        // The factory receives the Glide instance, the lifecycle the manager follows, its node in
        // the tree of request managers, and a context. All four go straight to GlideRequests.
        return new RequestManagerRetriever.RequestManagerFactory() {
            @NonNull
            @Override
            public RequestManager build(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
                                        @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
                return new GlideRequests(glide, lifecycle, treeNode, context);
            }
        };
    }
}
