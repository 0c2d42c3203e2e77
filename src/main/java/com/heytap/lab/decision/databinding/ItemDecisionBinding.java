/*
 * Declares the list-item binding for a decision: one text view field plus a bindable
 * DecisionEntity that a subclass turns into the displayed subject.
 */
package com.heytap.lab.decision.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.heytap.lab.data.db.entity.DecisionEntity;

public abstract class ItemDecisionBinding extends ViewDataBinding {

    @NonNull
    public final AppCompatTextView subjectText;

    @Bindable
    protected DecisionEntity mDecisionEntity;

    protected ItemDecisionBinding(Object _bindingComponent, View _root, int _localFieldCount,
        AppCompatTextView subjectText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.subjectText = subjectText;
    }

    /**
     * The implementation stores the entity, marks the binding dirty and requests a rebind; null is
     * accepted.
     */
    public abstract void setDecisionEntity(@Nullable DecisionEntity decisionEntity);
}
