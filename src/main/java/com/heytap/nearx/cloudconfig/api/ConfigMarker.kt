/*
 * Empty marker interface that declares no members for implementers to provide.
 */
package com.heytap.nearx.cloudconfig.api

interface ConfigMarker
