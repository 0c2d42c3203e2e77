/*
 * Resolves the decision module's three layouts to their binding classes. A static table gives each
 * R.layout id a local index from 1 to 3, and getDataBinder builds the binding only when the root's
 * tag names the same layout; any other id returns null. getLayoutId turns tags back into layout
 * ids, convertBrIdToString names the two known BR ids, and collectDependencies lists the library's
 * base-adapters mapper.
 */
package com.heytap.lab.decision;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.heytap.lab.decision.databinding.ActivityDecisionEditBindingImpl;
import com.heytap.lab.decision.databinding.ActivityDecisionMainBindingImpl;
import com.heytap.lab.decision.databinding.ItemDecisionBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Maps the decision layouts (com.heytap.lab.decision.R) to their binding classes, checking the
 * root view's tag "layout/<name>_0" before building one. Other layouts return null.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    /**
     * Index 0 stays unused since SparseIntArray.get answers 0 for a missing key.
     */
    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(3);

    static {
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_decision_edit, 1);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_decision_main, 2);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_decision, 3);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // Example: R.layout.item_decision gives 3, and a root tagged "layout/item_decision_0"
        // yields an ItemDecisionBindingImpl; another tag throws IllegalArgumentException and an
        // untagged root throws RuntimeException.
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if (localizedLayoutId > 0) {
            final Object tag = view.getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch (localizedLayoutId) {
                case 1: {
                    if ("layout/activity_decision_edit_0".equals(tag)) {
                        return new ActivityDecisionEditBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_decision_edit is invalid. Received: " + tag);
                }
                case 2: {
                    if ("layout/activity_decision_main_0".equals(tag)) {
                        return new ActivityDecisionMainBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_decision_main is invalid. Received: " + tag);
                }
                case 3: {
                    if ("layout/item_decision_0".equals(tag)) {
                        return new ItemDecisionBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_decision is invalid. Received: " + tag);
                }
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        if (views == null || views.length == 0) {
            return null;
        }
        // Listed layouts only get the first view's tag checked; null is returned in every case.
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
        // Returns 0 for a null or unlisted tag.
        if (tag == null) {
            return 0;
        }
        Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
        return tmpVal == null ? 0 : tmpVal;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // 0 maps to "_all" and DecisionBrIds.decision to "decision"; other ids give null.
        return InnerBrLookup.sKeys.get(localId);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    /**
     * Lazily initialised holder: the table is filled when this nested class is first used.
     */
    private static class InnerBrLookup {
        static final SparseArray<String> sKeys = new SparseArray<String>(2);

        static {
            sKeys.put(0, "_all");
            sKeys.put(DecisionBrIds.decision, "decision");
        }
    }

    /**
     * Same holder pattern; its keys are exactly the three tags checked in getDataBinder.
     */
    private static class InnerLayoutIdLookup {
        static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(3);

        static {
            // Example: getLayoutId("layout/activity_decision_edit_0") returns
            // R.layout.activity_decision_edit, which the forward table maps to index 1.
            sKeys.put("layout/activity_decision_edit_0", R.layout.activity_decision_edit);
            sKeys.put("layout/activity_decision_main_0", R.layout.activity_decision_main);
            sKeys.put("layout/item_decision_0", R.layout.item_decision);
        }
    }
}
