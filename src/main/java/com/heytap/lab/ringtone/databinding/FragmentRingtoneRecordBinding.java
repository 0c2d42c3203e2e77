/*
 * Holds typed references to the eight views of the ringtone recording screen as public final
 * fields. The class is abstract and has no binding logic; FragmentRingtoneRecordBindingImpl
 * resolves the views and passes them up through the constructor, which assigns each field once.
 */
package com.heytap.lab.ringtone.databinding;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.heytap.lab.ringtone.view.RecordProgressView;

public abstract class FragmentRingtoneRecordBinding extends ViewDataBinding {
    public final ImageView dragView;
    
    public final ImageView ringtoneRecordButton;
    
    public final ImageView ringtoneRecordDelete;
    
    public final ImageView ringtoneRecordFinish;
    
    public final RecordProgressView progressBar;
    
    public final HorizontalScrollView tipsScroll;
    
    public final TextView recordText;
    
    public final TextView recordTipsText;
    
    /**
     * Parameter order must match the argument order in FragmentRingtoneRecordBindingImpl, which
     * passes slot 1 as dragView, slot 8 as ringtoneRecordButton and so on. Swapping two ImageView
     * parameters would still compile but would bind the wrong views.
     */
    protected FragmentRingtoneRecordBinding(Object _bindingComponent, View _root, int _localFieldCount,
        ImageView dragView, ImageView ringtoneRecordButton, ImageView ringtoneRecordDelete, ImageView ringtoneRecordFinish,
        RecordProgressView progressBar, HorizontalScrollView tipsScroll, TextView recordText,
        TextView recordTipsText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.dragView = dragView;
        this.ringtoneRecordButton = ringtoneRecordButton;
        this.ringtoneRecordDelete = ringtoneRecordDelete;
        this.ringtoneRecordFinish = ringtoneRecordFinish;
        this.progressBar = progressBar;
        this.tipsScroll = tipsScroll;
        this.recordText = recordText;
        this.recordTipsText = recordTipsText;
    }
}
