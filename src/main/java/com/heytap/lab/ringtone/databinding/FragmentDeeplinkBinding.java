/*
 * Declares the seven views of the deeplink fragment layout as public final fields.
 * FragmentDeeplinkBindingImpl fills them once through the protected constructor.
 */
package com.heytap.lab.ringtone.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.heytap.lab.widgets.PercentProgress;

abstract public class FragmentDeeplinkBinding extends ViewDataBinding {
  @NonNull
  public final Button again;

  @NonNull
  public final RelativeLayout bgLayout;

  @NonNull
  public final LinearLayout layoutContent;

  @NonNull
  public final PercentProgress percentProgress;

  /**
   * Slot 0, the layout's root. bgLayout from slot 1 is also a RelativeLayout, so only argument
   * position keeps the two apart.
   */
  @NonNull
  public final RelativeLayout root;

  /**
   * summary (slot 4) and title (slot 3) are both TextViews, so swapping the two arguments would
   * still compile.
   */
  @NonNull
  public final TextView summary;

  @NonNull
  public final TextView title;

  protected FragmentDeeplinkBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button again, RelativeLayout bgLayout, LinearLayout layoutContent,
      PercentProgress percentProgress, RelativeLayout root, TextView summary, TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.again = again;
    this.bgLayout = bgLayout;
    this.layoutContent = layoutContent;
    this.percentProgress = percentProgress;
    this.root = root;
    this.summary = summary;
    this.title = title;
  }
}
