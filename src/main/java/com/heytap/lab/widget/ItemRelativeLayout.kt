/*
 * Row container that animates its item_container child into view. Its alpha runs from 0 to 1, and
 * when isCluster is true its height also grows from the shared itemHeight to the slide_item_height
 * dimension. itemHeight is kept in the companion, so setItemHeight sets the start height for every
 * instance, and it is 0 until set. contentSlide is only assigned in onFinishInflate, so
 * animateShow must not run before inflation.
 */
package com.heytap.lab.widget

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.animation.PathInterpolator
import android.widget.RelativeLayout
import com.heytap.lab.BaseApp
import com.heytap.lab.R
import com.heytap.lab.utils.extensions.setHeight

class ItemRelativeLayout : RelativeLayout {
    private lateinit var contentSlide: RelativeLayout

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    override fun onFinishInflate() {
        super.onFinishInflate()
        contentSlide = findViewById(R.id.item_container)
    }

    fun animateShow(isCluster: Boolean, duration: Long) {
        val animatorSet =
            AnimatorSet().apply {
                // Read when animateShow is called, so a later setItemHeight changes only
                // animations started after it.
                val height = itemHeight
                val animator =
                    ValueAnimator.ofInt(
                        height,
                        BaseApp.INSTANCE.resources.getDimension(R.dimen.slide_item_height).toInt(),
                    )
                animator.setDuration(duration)
                animator.addUpdateListener(
                    ValueAnimator.AnimatorUpdateListener { animation ->
                        val value = animation.animatedValue as Int
                        contentSlide.setHeight(value)
                    }
                )
                val animatorAlpha = ObjectAnimator.ofFloat(contentSlide, "alpha", 0f, 1f)
                animatorAlpha.setDuration(duration)

                // Set on the AnimatorSet, so it applies to the height and alpha animators alike.
                interpolator = PathInterpolator(0.54f, 0.01f, 0.36f, 0.99f)
                if (isCluster) {
                    play(animator).with(animatorAlpha)
                } else {
                    // Without isCluster the height is left alone and only the fade runs.
                    play(animatorAlpha)
                }
            }
        animatorSet.start()
    }

    companion object {
        private var itemHeight: Int = 0

        fun setItemHeight(itemHeight: Int) {
            Companion.itemHeight = itemHeight
        }

    }
}
