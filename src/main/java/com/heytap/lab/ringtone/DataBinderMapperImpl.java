/*
 * Maps inflated views of the ringtone module to their binding classes and translates between
 * layout tags, layout resource ids and property ids. getDataBinder turns a layout resource id into
 * a local number from 1 to 9, checks that the view's tag names the same layout and constructs the
 * matching binding; ids not in the table return null. Two nested holder classes keep the reverse
 * tables for the tag-to-layout and id-to-name lookups, and collectDependencies lists two further
 * mappers.
 */
package com.heytap.lab.ringtone;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.heytap.lab.ringtone.databinding.ActivityDispatchBindingImpl;
import com.heytap.lab.ringtone.databinding.ActivityRingtoneBindingImpl;
import com.heytap.lab.ringtone.databinding.FragmentDeeplinkBindingImpl;
import com.heytap.lab.ringtone.databinding.FragmentDispatchRingtoneBindingImpl;
import com.heytap.lab.ringtone.databinding.FragmentRingtoneLibraryBindingImpl;
import com.heytap.lab.ringtone.databinding.FragmentRingtoneMineBindingImpl;
import com.heytap.lab.ringtone.databinding.FragmentRingtoneRecordBindingImpl;
import com.heytap.lab.ringtone.databinding.ItemRingtoneBlankBindingImpl;
import com.heytap.lab.ringtone.databinding.ItemRingtoneInfoBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

    /**
     * Capacity 9 matches the nine entries below; numbering starts at 1 because SparseIntArray.get
     * returns 0 for a missing key, and 0 is read as a layout outside this module.
     */
    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(9);

    static {
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.heytap.lab.ringtone.R.layout.activity_dispatch, 1);

        INTERNAL_LAYOUT_ID_LOOKUP.put(com.heytap.lab.ringtone.R.layout.activity_ringtone, 2);

        INTERNAL_LAYOUT_ID_LOOKUP.put(com.heytap.lab.ringtone.R.layout.fragment_deeplink, 3);

        INTERNAL_LAYOUT_ID_LOOKUP.put(com.heytap.lab.ringtone.R.layout.fragment_dispatch_ringtone, 4);

        INTERNAL_LAYOUT_ID_LOOKUP.put(com.heytap.lab.ringtone.R.layout.fragment_ringtone_library, 5);

        INTERNAL_LAYOUT_ID_LOOKUP.put(com.heytap.lab.ringtone.R.layout.fragment_ringtone_mine, 6);

        INTERNAL_LAYOUT_ID_LOOKUP.put(com.heytap.lab.ringtone.R.layout.fragment_ringtone_record, 7);

        INTERNAL_LAYOUT_ID_LOOKUP.put(com.heytap.lab.ringtone.R.layout.item_ringtone_blank, 8);

        INTERNAL_LAYOUT_ID_LOOKUP.put(com.heytap.lab.ringtone.R.layout.item_ringtone_info, 9);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        // Only layouts of this module go on to the tag check; any other id falls through to the
        // null return.
        if (localizedLayoutId > 0) {
            final Object tag = view.getTag();
            // For a layout of this module, a view without a tag is treated as an error rather than
            // as an unknown layout.
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // Example: for R.layout.item_ringtone_info the lookup gives 9, so the tag must equal
            // layout/item_ringtone_info_0 and an ItemRingtoneInfoBindingImpl is returned; a view
            // tagged for any other layout throws IllegalArgumentException instead.
            switch (localizedLayoutId) {
                case  1: {
                    // Calling equals on the literal works for a tag of any type; a non-String tag
                    // never matches and reaches the exception.
                    if ("layout/activity_dispatch_0".equals(tag)) {
                        return new ActivityDispatchBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_dispatch is invalid. Received: " + tag);
                }
                case  2: {
                    if ("layout/activity_ringtone_0".equals(tag)) {
                        return new ActivityRingtoneBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_ringtone is invalid. Received: " + tag);
                }
                case  3: {
                    if ("layout/fragment_deeplink_0".equals(tag)) {
                        return new FragmentDeeplinkBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_deeplink is invalid. Received: " + tag);
                }
                case  4: {
                    if ("layout/fragment_dispatch_ringtone_0".equals(tag)) {
                        return new FragmentDispatchRingtoneBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_dispatch_ringtone is invalid. Received: " + tag);
                }
                case  5: {
                    if ("layout/fragment_ringtone_library_0".equals(tag)) {
                        return new FragmentRingtoneLibraryBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_ringtone_library is invalid. Received: " + tag);
                }
                case  6: {
                    if ("layout/fragment_ringtone_mine_0".equals(tag)) {
                        return new FragmentRingtoneMineBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_ringtone_mine is invalid. Received: " + tag);
                }
                case  7: {
                    if ("layout/fragment_ringtone_record_0".equals(tag)) {
                        return new FragmentRingtoneRecordBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_ringtone_record is invalid. Received: " + tag);
                }
                case  8: {
                    if ("layout/item_ringtone_blank_0".equals(tag)) {
                        return new ItemRingtoneBlankBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_ringtone_blank is invalid. Received: " + tag);
                }
                case  9: {
                    if ("layout/item_ringtone_info_0".equals(tag)) {
                        return new ItemRingtoneInfoBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_ringtone_info is invalid. Received: " + tag);
                }
            }
        }
        // Reached only for layout ids missing from the table, since every case from 1 to 9 either
        // returns or throws.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // A null or empty array returns before any lookup, so views[0] below is never read from an
        // empty array.
        if(views == null || views.length == 0) {
            return null;
        }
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
        // Null maps to 0, the same value given for an unknown tag, so 0 always means no layout.
        if (tag == null) {
            return 0;
        }
        // Example: layout/fragment_deeplink_0 returns R.layout.fragment_deeplink; the null check
        // avoids unboxing the null that HashMap.get gives for a missing key.
        Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
        return tmpVal == null ? 0 : tmpVal;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // SparseArray.get returns null for a key not in the table, so any id other than 0 or 1
        // yields null.
        String tmpVal = InnerBrLookup.sKeys.get(localId);
        return tmpVal;
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // Adds the base adapters mapper and the app module's mapper, so their layouts and ids
        // resolve through the same lookup.
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new com.heytap.lab.DataBinderMapperImpl());
        return result;
    }

    /**
     * Nested holders build their tables only on first use, through Java's lazy class
     * initialization, so getDataBinder never pays for them.
     */
    private static class InnerBrLookup {
        static final SparseArray<String> sKeys = new SparseArray<String>(2);

        static {
            sKeys.put(0, "_all");
            sKeys.put(1, "ringtoneInfo");
        }
    }

    private static class InnerLayoutIdLookup {
        /**
         * Keyed by the same tag strings that getDataBinder compares, each pointing back to its
         * R.layout id; capacity 9 matches the entries.
         */
        static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(9);

        static {
            sKeys.put("layout/activity_dispatch_0", com.heytap.lab.ringtone.R.layout.activity_dispatch);
            sKeys.put("layout/activity_ringtone_0", com.heytap.lab.ringtone.R.layout.activity_ringtone);
            sKeys.put("layout/fragment_deeplink_0", com.heytap.lab.ringtone.R.layout.fragment_deeplink);
            sKeys.put("layout/fragment_dispatch_ringtone_0", com.heytap.lab.ringtone.R.layout.fragment_dispatch_ringtone);
            sKeys.put("layout/fragment_ringtone_library_0", com.heytap.lab.ringtone.R.layout.fragment_ringtone_library);
            sKeys.put("layout/fragment_ringtone_mine_0", com.heytap.lab.ringtone.R.layout.fragment_ringtone_mine);
            sKeys.put("layout/fragment_ringtone_record_0", com.heytap.lab.ringtone.R.layout.fragment_ringtone_record);
            sKeys.put("layout/item_ringtone_blank_0", com.heytap.lab.ringtone.R.layout.item_ringtone_blank);
            sKeys.put("layout/item_ringtone_info_0", com.heytap.lab.ringtone.R.layout.item_ringtone_info);
        }
    }
}
