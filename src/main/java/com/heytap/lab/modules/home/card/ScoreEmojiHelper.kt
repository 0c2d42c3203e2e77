/*
 * Maps a card's score to one of seven emoji drawables and seven message strings. The bands are
 * split at 0, below 25, below 50, exactly 50, below 75, below 100 and exactly 100. bindLikeIcon
 * applies the icon to an ImageView, and getIconRes and getStringRes can also be called on their
 * own.
 */
package com.heytap.lab.modules.home.card

import android.view.View
import android.widget.ImageView
import com.heytap.lab.R
import com.heytap.lab.data.db.entity.Card

object ScoreEmojiHelper {

    /**
     * Index 0 is the lowest band and index 6 the highest. strResIds uses the same indexing, so
     * both lists must stay in band order.
     */
    private val iconResIds: ArrayList<Int> = arrayListOf(
        R.drawable.ic_emoji_bad_3,
        R.drawable.ic_emoji_bad_1,
        R.drawable.ic_emoji_bad_0,
        R.drawable.ic_emoji_0,
        R.drawable.ic_emoji_good_1,
        R.drawable.ic_emoji_good_2,
        R.drawable.ic_emoji_good_3)

    private val strResIds: ArrayList<Int> = arrayListOf(
        R.string.home_like_slider_msg1,
        R.string.home_like_slider_msg2,
        R.string.home_like_slider_msg7,
        R.string.home_like_slider_msg3,
        R.string.home_like_slider_msg6,
        R.string.home_like_slider_msg4,
        R.string.home_like_slider_msg5)

    fun bindLikeIcon(card: Card, view: View, showInSlider: Boolean) {
        // A score of -1 counts as unset and is written back to the card as 50. The card is changed
        // even if the view is not an ImageView.
        if (-1 == card.score) {
            card.score = 50
        }
        if (view is ImageView) {
            applyIcon(view, getIconRes(card.score, showInSlider))
        }
    }

    fun getIconRes(score: Int, showInSlider: Boolean = true): Int {
        // This default stays for scores above 100. A negative score is below 25, so it gets index
        // 1. For example, 60 is below 75, so it gets index 4.
        var result = R.drawable.sel_menu_like
        if (score == 0) {
            //very bad
            result = iconResIds[0]
        } else if (score < 25) {
            //mostly bad
            result = iconResIds[1]
        } else if (score < 50) {
            //little bad
            result = iconResIds[2]
        } else if (score == 50) {
            //neutral
            result = if (showInSlider) {
                // A neutral score shows the neutral emoji only in the slider. Elsewhere it falls
                // back to the menu like drawable.
                iconResIds[3]
            } else {
                R.drawable.sel_menu_like
            }
        } else if (score < 75) {
            //little good
            result = iconResIds[4]
        } else if (score < 100) {
            //mostly good
            result = iconResIds[5]
        } else if (score == 100) {
            //very good
            result = iconResIds[6]
        }
        return result
    }

    fun getStringRes(score: Int): Int {
        val result: Int
        if (score == 0) {
            //very bad
            result = strResIds[0]
        } else if (score < 25) {
            //mostly bad
            result = strResIds[1]
        } else if (score < 50) {
            //little bad
            result = strResIds[2]
        } else if (score == 50) {
            //neutral
            result = strResIds[3]
        } else if (score < 75) {
            //little good
            result = strResIds[4]
        } else if (score < 100) {
            //mostly good
            result = strResIds[5]
        } else if (score == 100) {
            //very good
            result = strResIds[6]
        } else {
            // Scores above 100 get the neutral message. Negative scores never reach here because
            // they fall into the below-25 band.
            result = strResIds[3]
        }
        return result
    }

    private fun applyIcon(view: ImageView, resId: Int) {
        // CENTER_INSIDE scales an emoji down to fit the view but never scales it up.
        view.scaleType = ImageView.ScaleType.CENTER_INSIDE
        view.setImageResource(resId)
    }

}
