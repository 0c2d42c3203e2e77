/*
 * Declares an open class with no members, which other classes can extend.
 */
package com.heytap.lab.data.network

open class EmptyHolder
