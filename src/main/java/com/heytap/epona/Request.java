/*
 * Immutable description of a call: target component name, action name and an argument bundle.
 */
package com.heytap.epona;

import android.os.Bundle;

/**
 * A call to the action of a component, with its arguments.
 */
public class Request {
    private final String componentName;
    private final String actionName;
    private final Bundle bundle;

    public Request(String componentName, String actionName, Bundle bundle) {
        this.componentName = componentName;
        this.actionName = actionName;
        // A null bundle becomes an empty one, so getBundle never returns null and callers can add
        // arguments without checking.
        this.bundle = bundle == null ? new Bundle() : bundle;
    }

    public String getComponent() {
        return componentName;
    }

    public String getAction() {
        return actionName;
    }

    public Bundle getBundle() {
        return bundle;
    }
}
