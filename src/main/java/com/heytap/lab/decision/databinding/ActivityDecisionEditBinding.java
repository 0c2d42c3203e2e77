/*
 * Declares a binding for the decision edit screen that exposes five of its views as final,
 * non-null fields: a toolbar, a subject edit text, an option container, the root layout and a
 * delete text. It holds no bindable variables; a concrete subclass locates the views and passes
 * them to the constructor.
 */
package com.heytap.lab.decision.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.ViewDataBinding;

import com.garberex.appcompat.widget.COUIEditText;
import com.garberex.appcompat.widget.toolbar.COUIToolbar;

public abstract class ActivityDecisionEditBinding extends ViewDataBinding {

    @NonNull
    public final COUIToolbar decisionEditToolbar;

    @NonNull
    public final COUIEditText etSubject;

    @NonNull
    public final LinearLayoutCompat optionRootView;

    @NonNull
    public final LinearLayoutCompat root;

    @NonNull
    public final AppCompatTextView txtDecisionDel;

    /**
     * Each view reference is set once here and never reassigned, so callers may keep it; the base
     * constructor receives the component, the root view and the count of observed fields.
     */
    protected ActivityDecisionEditBinding(Object _bindingComponent, View _root,
        int _localFieldCount, COUIToolbar decisionEditToolbar, COUIEditText etSubject,
        LinearLayoutCompat optionRootView, LinearLayoutCompat root,
        AppCompatTextView txtDecisionDel) {
        super(_bindingComponent, _root, _localFieldCount);
        this.decisionEditToolbar = decisionEditToolbar;
        this.etSubject = etSubject;
        this.optionRootView = optionRootView;
        this.root = root;
        this.txtDecisionDel = txtDecisionDel;
    }
}
