/*
 * Two mutable name strings; both default to empty, so a no-argument constructor exists.
 */
package com.heytap.lab.modules.home.bean

data class TransitionName(
    var transitionName: String = "",
    var jumpName: String = ""
)
