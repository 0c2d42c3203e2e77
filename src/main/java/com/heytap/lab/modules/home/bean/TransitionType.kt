/*
 * Pairs a package name with an integer transition type whose default is -1.
 */
package com.heytap.lab.modules.home.bean

data class TransitionType(
    var packageName: String = "", var transitionType: Int = -1
)
