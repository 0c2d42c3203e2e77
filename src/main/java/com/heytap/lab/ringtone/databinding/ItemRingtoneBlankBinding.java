/*
 * Binds a layout with no named views or variables; the constructor only forwards the component,
 * root and field count to ViewDataBinding.
 */
package com.heytap.lab.ringtone.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class ItemRingtoneBlankBinding extends ViewDataBinding {
    protected ItemRingtoneBlankBinding(Object _bindingComponent, View _root, int _localFieldCount
        ) {
        super(_bindingComponent, _root, _localFieldCount);
    }
}
