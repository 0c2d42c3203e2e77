/*
 * Declares the binding for the decision main screen, exposing fifteen views as final, non-null
 * fields: text views for subject, option count, think, logo title, logo description and empty
 * state, two wheel views, an add icon, a recycler list, a bottom sheet and several containers. No
 * bindable variables are declared, so the class only gives typed access to views that a concrete
 * subclass finds and passes in.
 */
package com.heytap.lab.decision.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.COUIRecyclerView;

import com.heytap.lab.widget.wheelsurf.FakeWheelView;
import com.heytap.lab.widget.wheelsurf.WheelSurfView;

public abstract class ActivityDecisionMainBinding extends ViewDataBinding {

    @NonNull
    public final LinearLayoutCompat bottomSheet;

    @NonNull
    public final FakeWheelView decisionFakeWheel;

    @NonNull
    public final AppCompatTextView decisionOptionCount;

    @NonNull
    public final AppCompatTextView decisionSubject;

    @NonNull
    public final AppCompatTextView decisionThink;

    @NonNull
    public final AppCompatImageView ivAdd;

    @NonNull
    public final RelativeLayout llcContent;

    @NonNull
    public final COUIRecyclerView recyclerView;

    @NonNull
    public final RelativeLayout rlThink;

    /**
     * Typed as CoordinatorLayout, so the outer view of the inflated layout must be one, or the
     * cast in the subclass fails.
     */
    @NonNull
    public final CoordinatorLayout root;

    @NonNull
    public final AppCompatTextView tvEmpty;

    @NonNull
    public final AppCompatTextView tvLogoDes;

    @NonNull
    public final AppCompatTextView tvLogoTitle;

    @NonNull
    public final WheelSurfView wheelSurfView;

    @NonNull
    public final ConstraintLayout wheelTitle;

    /**
     * Parameters follow the alphabetical order of the fields, not layout order; because six are
     * AppCompatTextViews and two are RelativeLayouts, a swapped argument would still compile but
     * bind the wrong view, so the subclass must match each position exactly.
     */
    protected ActivityDecisionMainBinding(Object _bindingComponent, View _root,
        int _localFieldCount, LinearLayoutCompat bottomSheet, FakeWheelView decisionFakeWheel,
        AppCompatTextView decisionOptionCount, AppCompatTextView decisionSubject,
        AppCompatTextView decisionThink, AppCompatImageView ivAdd, RelativeLayout llcContent,
        COUIRecyclerView recyclerView, RelativeLayout rlThink, CoordinatorLayout root,
        AppCompatTextView tvEmpty, AppCompatTextView tvLogoDes, AppCompatTextView tvLogoTitle,
        WheelSurfView wheelSurfView, ConstraintLayout wheelTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.bottomSheet = bottomSheet;
        this.decisionFakeWheel = decisionFakeWheel;
        this.decisionOptionCount = decisionOptionCount;
        this.decisionSubject = decisionSubject;
        this.decisionThink = decisionThink;
        this.ivAdd = ivAdd;
        this.llcContent = llcContent;
        this.recyclerView = recyclerView;
        this.rlThink = rlThink;
        this.root = root;
        this.tvEmpty = tvEmpty;
        this.tvLogoDes = tvLogoDes;
        this.tvLogoTitle = tvLogoTitle;
        this.wheelSurfView = wheelSurfView;
        this.wheelTitle = wheelTitle;
    }
}
