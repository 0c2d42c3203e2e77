/*
 * Declares the ringtone list item's five view references and one bindable MyRingtoneInfo variable.
 * The views are fixed at construction. The variable is written only through the abstract
 * setRingtoneInfo; ItemRingtoneInfoBindingImpl implements it by storing the value in
 * mRingtoneInfo, which getRingtoneInfo reads back.
 */
package com.heytap.lab.ringtone.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.heytap.lab.ringtone.bean.MyRingtoneInfo;
import com.heytap.lab.ringtone.view.LoadingCircleView;

public abstract class ItemRingtoneInfoBinding extends ViewDataBinding {
    public final TextView itemRingtoneInfoName;
    
    public final FrameLayout itemRingtoneInfoShow;
    
    public final View itemRingtoneInfoWaveBg;
    
    public final LoadingCircleView progress;
    
    public final LinearLayout itemRingtoneRoot;
    
    /**
     * Protected so the subclass's setRingtoneInfo can write it; it stays null until that setter
     * runs.
     */
    @Bindable
    protected MyRingtoneInfo mRingtoneInfo;
    
    protected ItemRingtoneInfoBinding(Object _bindingComponent, View _root, int _localFieldCount,
        TextView itemRingtoneInfoName, FrameLayout itemRingtoneInfoShow, View itemRingtoneInfoWaveBg, LoadingCircleView progress,
        LinearLayout itemRingtoneRoot) {
        super(_bindingComponent, _root, _localFieldCount);
        this.itemRingtoneInfoName = itemRingtoneInfoName;
        this.itemRingtoneInfoShow = itemRingtoneInfoShow;
        this.itemRingtoneInfoWaveBg = itemRingtoneInfoWaveBg;
        this.progress = progress;
        this.itemRingtoneRoot = itemRingtoneRoot;
    }
    /**
     * Implementations must assign mRingtoneInfo, since getRingtoneInfo returns that field and
     * nothing else.
     */
    public abstract void setRingtoneInfo(MyRingtoneInfo ringtoneInfo);

    public MyRingtoneInfo getRingtoneInfo() {
        return mRingtoneInfo;
    }

}
