package com.heytap.epona.internal;

import com.heytap.epona.Registry;
import com.heytap.epona.RingtoneShareState;
import com.heytap.epona.action.Action;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Default implementation of the {@link Registry} interface.
 * <p>
 * {@link ComponentManager} holds instances of {@link RingtoneShareState} and
 * {@link Action} in thread-safe maps and looks them up by name.
 * </p>
 *
 * @see Registry
 * @see RingtoneShareState
 * @see Action
 */
public class ComponentManager implements Registry {

    // Target Component Container: lookup for components by name
    private final ConcurrentHashMap<String, RingtoneShareState> components = new ConcurrentHashMap<>();

    // Exposed Action Container: lookup for actions by name
    private final ConcurrentHashMap<String, Action> actions = new ConcurrentHashMap<>();

    /**
     * Registers a component under its name; a later one with the same name replaces it.
     *
     * @param component The component to register.
     */
    public void registerComponent(RingtoneShareState component) {
        components.put(component.getName(), component);
    }

    /**
     * Retrieves a component by its unique name.
     *
     * @param name The name of the component to retrieve.
     * @return The {@link RingtoneShareState} associated with the given name, or null if not found.
     */
    @Override
    public RingtoneShareState getComponent(String name) {
        // A null name makes ConcurrentHashMap throw NullPointerException rather than return null.
        // An unknown name returns null.
        return components.get(name);
    }

    /**
     * Retrieves an action by its unique action name.
     *
     * @param actionName The name of the action to retrieve.
     * @return The {@link Action} associated with the given action name, or null if not found.
     */
    @Override
    public Action getAction(String actionName) {
        // As with components, a null action name throws NullPointerException and an unknown one
        // returns null.
        return actions.get(actionName);
    }
}
