package com.heytap.epona.internal;

/**
 * Empty implementation of {@link Placeholder}.
 *
 * @see Placeholder
 */
public class PlaceholderImpl implements Placeholder {
}
