/*
 * Resolves a data-binding layout id and its inflated root to the matching binding class. A static
 * table turns each R.layout id into a local index from 1 to 8; getDataBinder switches on that
 * index and builds the binding only if the root carries the expected layout tag. getLayoutId goes
 * the other way, from tag to layout id, and collectDependencies hands back the library's
 * base-adapters mapper.
 */
package com.heytap.lab;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.heytap.lab.databinding.ActivityHomeBindingImpl;
import com.heytap.lab.databinding.ActivityTransitionBindingImpl;
import com.heytap.lab.databinding.FragmentDispatchBindingImpl;
import com.heytap.lab.databinding.FragmentHomeBindingImpl;
import com.heytap.lab.databinding.FragmentSlideListBindingImpl;
import com.heytap.lab.databinding.FragmentUserInfoBindingImpl;
import com.heytap.lab.databinding.ItemHomeCardBindingImpl;
import com.heytap.lab.databinding.ItemSlideCardBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Maps the app's layouts (com.heytap.lab.R) to their binding classes, checking the root view's
 * tag "layout/<name>_0" before building one. Unlisted layouts return null and are left to the
 * mappers from collectDependencies.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    /**
     * Local indexes start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 marks
     * an unknown layout.
     */
    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(8);

    static {
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_home, 1);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_slide_list, 2);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_user_info, 3);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_transition, 4);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_dispatch, 5);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_home, 6);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_home_card, 7);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_slide_card, 8);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // Example: R.layout.item_home_card gives 7, so the root's tag must equal
        // "layout/item_home_card_0" and an ItemHomeCardBindingImpl is built; a layout id not in
        // the table gives 0 and falls through to null.
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if (localizedLayoutId > 0) {
            final Object tag = view.getTag();
            // A listed layout with an untagged root throws here instead of returning null.
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // Every index in the table has a case, and each case either returns a binding or
            // throws, so only an unlisted layout reaches the final return.
            switch (localizedLayoutId) {
                case 1: {
                    if ("layout/fragment_home_0".equals(tag)) {
                        return new FragmentHomeBindingImpl(component, view);
                    }
                    // The message names the expected layout and echoes the tag that was found.
                    throw new IllegalArgumentException("The tag for fragment_home is invalid. Received: " + tag);
                }
                case 2: {
                    if ("layout/fragment_slide_list_0".equals(tag)) {
                        return new FragmentSlideListBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_slide_list is invalid. Received: " + tag);
                }
                case 3: {
                    if ("layout/fragment_user_info_0".equals(tag)) {
                        return new FragmentUserInfoBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_user_info is invalid. Received: " + tag);
                }
                case 4: {
                    if ("layout/activity_transition_0".equals(tag)) {
                        return new ActivityTransitionBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_transition is invalid. Received: " + tag);
                }
                case 5: {
                    if ("layout/fragment_dispatch_0".equals(tag)) {
                        return new FragmentDispatchBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_dispatch is invalid. Received: " + tag);
                }
                case 6: {
                    if ("layout/activity_home_0".equals(tag)) {
                        return new ActivityHomeBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_home is invalid. Received: " + tag);
                }
                case 7: {
                    if ("layout/item_home_card_0".equals(tag)) {
                        return new ItemHomeCardBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_home_card is invalid. Received: " + tag);
                }
                case 8: {
                    if ("layout/item_slide_card_0".equals(tag)) {
                        return new ItemSlideCardBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_slide_card is invalid. Received: " + tag);
                }
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // Null or empty input yields null before any lookup.
        if (views == null || views.length == 0) {
            return null;
        }
        // For a listed layout only the first view's tag is checked; every path of this method
        // returns null.
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if (localizedLayoutId > 0) {
            final Object tag = views[0].getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // Null or unknown tags give 0, the same not-found value the forward table uses.
        if (tag == null) {
            return 0;
        }
        // Example: "layout/fragment_home_0" gives R.layout.fragment_home; the eight keys match the
        // tags tested in getDataBinder one for one.
        Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
        return tmpVal == null ? 0 : tmpVal;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // Only id 0, "_all", is known; SparseArray.get returns null for every other id.
        return InnerBrLookup.sKeys.get(localId);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // The only dependency listed is the base-adapters mapper from the data-binding library.
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    /**
     * Holder class: by Java class initialisation its table is built on the first
     * convertBrIdToString call, not when the mapper loads.
     */
    private static class InnerBrLookup {
        static final SparseArray<String> sKeys = new SparseArray<String>(1);

        static {
            sKeys.put(0, "_all");
        }
    }

    /**
     * Same lazy holder for the tag-to-layout table, built on the first getLayoutId call with a
     * non-null tag.
     */
    private static class InnerLayoutIdLookup {
        static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(8);

        static {
            sKeys.put("layout/fragment_home_0", R.layout.fragment_home);
            sKeys.put("layout/fragment_slide_list_0", R.layout.fragment_slide_list);
            sKeys.put("layout/fragment_user_info_0", R.layout.fragment_user_info);
            sKeys.put("layout/activity_transition_0", R.layout.activity_transition);
            sKeys.put("layout/fragment_dispatch_0", R.layout.fragment_dispatch);
            sKeys.put("layout/activity_home_0", R.layout.activity_home);
            sKeys.put("layout/item_home_card_0", R.layout.item_home_card);
            sKeys.put("layout/item_slide_card_0", R.layout.item_slide_card);
        }
    }
}
