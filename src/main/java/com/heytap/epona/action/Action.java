package com.heytap.epona.action;

/**
 * An action a component exposes.
 */
public interface Action {
}
