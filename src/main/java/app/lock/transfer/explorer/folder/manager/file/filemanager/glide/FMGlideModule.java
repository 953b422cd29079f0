/*
 * AppGlideModule subclass with no overrides, so Glide keeps its default configuration.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.glide;

import com.bumptech.glide.module.AppGlideModule;

public class FMGlideModule extends AppGlideModule {
}
