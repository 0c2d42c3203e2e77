package com.garberex.appcompat.widget.tablayout;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

/**
 * Keeps a COUITabLayout in step with a ViewPager2: one tab per page, set up by a TabSetter.
 */
public class COUITabLayoutMediator {

    private final TabLayoutMediator mediator;

    public COUITabLayoutMediator(COUITabLayout tabLayout, ViewPager2 viewPager, final TabSetter tabSetter) {
        mediator = new TabLayoutMediator(tabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                tabSetter.setUpTab((COUITabLayout.COUITab) tab, position);
            }
        });
    }

    public void attach() {
        mediator.attach();
    }

    /**
     * Sets up the tab of the page at a position.
     */
    public interface TabSetter {
        void setUpTab(COUITabLayout.COUITab tab, int position);
    }
}
