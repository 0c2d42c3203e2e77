package com.heytap.epona;

import android.content.Context;

import com.heytap.epona.internal.ComponentManager;

/**
 * Holds the components of this process; EponaProvider sets it up when the process starts.
 */
public final class ComponentRouter {
    private static final ComponentManager registry = new ComponentManager();

    private ComponentRouter() {
    }

    /**
     * The components live in this process, so the router keeps nothing of the context.
     */
    public static void init(Context ctx) {
    }

    public static void register(RingtoneShareState component) {
        registry.registerComponent(component);
    }

    public static RingtoneShareState getComponent(String name) {
        return registry.getComponent(name);
    }
}
