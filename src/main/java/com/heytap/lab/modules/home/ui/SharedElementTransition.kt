/*
 * Combines bounds, image-matrix and view-transform changes into one transition set whose three
 * parts animate in parallel, for shared-element animations.
 */
package com.heytap.lab.modules.home.ui

import android.transition.ChangeBounds
import android.transition.ChangeImageTransform
import android.transition.ChangeTransform
import android.transition.TransitionSet

class SharedElementTransition : TransitionSet() {
    init {
        addTransition(ChangeBounds())
            .addTransition(ChangeImageTransform())
            .addTransition(ChangeTransform())
            .ordering = ORDERING_TOGETHER
    }
}
