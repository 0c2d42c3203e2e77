package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.heytap.lab.utils.glide.GlideConfigure;

import java.util.Collections;
import java.util.Set;

/**
 * The app's @GlideModule as Glide's annotation processor hands it to Glide (no annotation
 * processor runs in this build): Glide loads this class by name and applies GlideConfigure.
 */
@SuppressWarnings("unused")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final GlideConfigure appGlideModule = new GlideConfigure();

    GeneratedAppGlideModuleImpl(Context context) {
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide,
            @NonNull Registry registry) {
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
