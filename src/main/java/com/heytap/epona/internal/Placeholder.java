package com.heytap.epona.internal;

/**
 * Marker interface without methods.
 *
 * @see PlaceholderImpl
 */
public interface Placeholder {
}
