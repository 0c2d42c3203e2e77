/*
 * Gives each tab the title at its position, so titles needs an entry for every tab, or indexing
 * throws.
 */
package com.heytap.lab.ringtone.ui

import com.garberex.appcompat.widget.tablayout.COUITabLayout
import com.garberex.appcompat.widget.tablayout.COUITabLayoutMediator

class TabTitleSetter(private val titles: Array<String>): COUITabLayoutMediator.TabSetter {
    override fun setUpTab(tab: COUITabLayout.COUITab, position: Int) {
        tab.setTitle(titles[position])
    }
}
