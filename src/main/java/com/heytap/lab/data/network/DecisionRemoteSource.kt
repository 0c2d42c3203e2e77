/*
 * Declares an interface with no members, so implementing it requires nothing.
 */
package com.heytap.lab.data.network

interface DecisionRemoteSource
