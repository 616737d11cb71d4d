package com.bumptech.glide;

import android.content.Context;
import java.util.Collections;
import java.util.Set;

/**
 * Hands the app's AppGlideModule to Glide, which looks this class up by name (Glide's annotation processor
 * would write it; nothing generates code here).
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final com.renvalor.debridxtreamiptv.util.AppGlideModule appGlideModule =
            new com.renvalor.debridxtreamiptv.util.AppGlideModule();

    public GeneratedAppGlideModuleImpl(Context context) { }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }

    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }
}
