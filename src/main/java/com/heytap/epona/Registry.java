package com.heytap.epona;

import com.heytap.epona.action.Action;

/**
 * Looks up the registered components and actions by name.
 */
public interface Registry {
    RingtoneShareState getComponent(String name);

    Action getAction(String actionName);
}
