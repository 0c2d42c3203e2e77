/*
 * Home-screen margins in pixels and animation curves, all computed once when the object is first
 * accessed. BaseApp.INSTANCE must therefore already be set, and the values do not change with
 * later density or configuration changes.
 */
package com.heytap.lab.modules.home

import android.view.animation.PathInterpolator
import com.heytap.lab.BaseApp
import com.heytap.lab.R
import com.heytap.lab.utils.device.DisplayUtil

object HomeConstants {
    val cardMarginTop = DisplayUtil.dpToPx(30f)
    private val cardMarginSmall = DisplayUtil.dpToPx(15f)
    val cardMarginBottom = DisplayUtil.dpToPx(30f)

    val cardMarginLarge = DisplayUtil.dpToPx(100f)

    val cardTitleSummaryMarginBottom = BaseApp.INSTANCE.resources.getDimension(R.dimen.home_card_title_summary_margin_bottom)
    private val operationBarMarginBottom = BaseApp.INSTANCE.resources.getDimension(R.dimen.home_operationbar_marginbottom)

    val usageMarginBottom = BaseApp.INSTANCE.resources.getDimension(R.dimen.home_usage_marginbottom)

    /**
     * The arguments are control points x1, y1, x2, y2 of a cubic curve running from (0,0) to
     * (1,1).
     */
    val standardInterpolator = PathInterpolator(0.33f, 0f, 0.33f, 1f)
    val exitInterpolator = PathInterpolator(0.80f, 0f, 0.9f, 0.6f)
}
