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
    public final TextView infoName;
    
    public final FrameLayout infoShow;
    
    public final View waveBg;
    
    public final LoadingCircleView progress;
    
    public final LinearLayout rootLayout;
    
    @Bindable
    protected MyRingtoneInfo mRingtoneInfo;
    
    protected ItemRingtoneInfoBinding(Object _bindingComponent, View _root, int _localFieldCount,
        TextView infoName, FrameLayout infoShow, View waveBg, LoadingCircleView progress,
        LinearLayout rootLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.infoName = infoName;
        this.infoShow = infoShow;
        this.waveBg = waveBg;
        this.progress = progress;
        this.rootLayout = rootLayout;
    }
    /**
     * The subclass decides whether a new value schedules a rebind; the getter only returns the
     * stored reference.
     */
    public abstract void setRingtoneInfo(MyRingtoneInfo ringtoneInfo);

    public MyRingtoneInfo getRingtoneInfo() {
        return mRingtoneInfo;
    }

}
