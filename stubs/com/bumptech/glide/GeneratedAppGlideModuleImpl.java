// Stand-in for the GeneratedAppGlideModuleImpl that Glide's annotation processor would generate
// (the processor does not run in this build).
package com.bumptech.glide;

import android.content.Context;
import android.support.annotation.NonNull;

import com.renvozo.wide.framework.component.glide.WideGlideModule;

import java.util.Collections;
import java.util.Set;

/**
 * Stands in for the class Glide's annotation processor (com.github.bumptech.glide:compiler) would
 * generate for the app's AppGlideModule; the processor does not run in this build. Glide finds it
 * by this name and hands it options and components, so WideGlideModule is loaded.
 */
@SuppressWarnings("unused")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final WideGlideModule appGlideModule = new WideGlideModule();

    GeneratedAppGlideModuleImpl() {
    }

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
    Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }
}
