package com.heytap.lab.ringtone.ui

import com.garberex.appcompat.widget.tablayout.COUITabLayout
import com.garberex.appcompat.widget.tablayout.b_2

class TabTitleSetter(private val titles: Array<String>): b_2.a_2 {
    override fun b(tab: COUITabLayout.COUITab, position: Int) {
        // position must be within titles, otherwise an index exception is thrown.
        tab.setTitle(titles[position])
    }
}
