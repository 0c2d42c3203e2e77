/*
 * Builds an empty-state panel by inflating view_empty into this RelativeLayout. It keeps
 * references to its image, title, description and button so callers can fill them in. Every
 * constructor runs the same steps: inflate, look up children, then restart the image animation.
 * Each field stays null if the layout has no view with that id.
 */
package com.heytap.lab.widgets

import android.content.Context
import android.graphics.drawable.AnimatedVectorDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.garberex.appcompat.widget.COUIButton
import com.heytap.lab.base.R

class EmptyView : RelativeLayout {

    var img: ImageView? = null
    var title: TextView? = null
    var description: TextView? = null
    var button: COUIButton? = null

    constructor(context: Context) : super(context) {
        // Passing attachToRoot true adds the layout's children directly to this view. The
        // findViewById calls that follow depend on that.
        LayoutInflater.from(context).inflate(R.layout.view_empty, this, true)
        img = findViewById(R.id.img)
        title = findViewById(R.id.title)
        description = findViewById(R.id.description)
        button = findViewById(R.id.button)
        restartAnimation()
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        LayoutInflater.from(context).inflate(R.layout.view_empty, this, true)
        img = findViewById(R.id.img)
        title = findViewById(R.id.title)
        description = findViewById(R.id.description)
        button = findViewById(R.id.button)
        restartAnimation()
    }

    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.view_empty, this, true)
        img = findViewById(R.id.img)
        title = findViewById(R.id.title)
        description = findViewById(R.id.description)
        button = findViewById(R.id.button)
        restartAnimation()
    }

    /**
     * Calls stop before start so an animated vector image plays from its first frame. Any other
     * drawable, or a missing image, is ignored.
     */
    private fun restartAnimation() {
        img?.let {
            when (val animDrawable = img?.drawable) {
                is AnimatedVectorDrawable -> {
                    animDrawable.stop()
                    animDrawable.start()
                }
            }
        }
    }
}
