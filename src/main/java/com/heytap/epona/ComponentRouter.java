package com.heytap.epona;

import android.content.Context;

import com.heytap.epona.internal.ComponentManager;

/**
 * Holds the components of this process; EponaProvider sets it up when the process starts.
 */
public final class ComponentRouter {
    private static final ComponentManager registry = new ComponentManager();
    private static Context context;

    private ComponentRouter() {
    }

    public static void init(Context ctx) {
        context = ctx.getApplicationContext() == null ? ctx : ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static void register(RingtoneShareState component) {
        registry.registerComponent(component);
    }

    public static RingtoneShareState getComponent(String name) {
        return registry.getComponent(name);
    }
}
