/*
 * Holds typed references to the six views of the user info fragment layout: the root
 * RelativeLayout, an avatar ImageView and an arrow ImageView, id and name TextViews, and a
 * LinearLayout around the user info. A subclass locates the views and passes them in.
 */
package com.heytap.lab.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class FragmentUserInfoBinding extends ViewDataBinding {
  @NonNull
  public final RelativeLayout rootLayout;

  @NonNull
  public final ImageView avatarImage;

  @NonNull
  public final ImageView jumpArrow;

  @NonNull
  public final TextView idText;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final LinearLayout userInfoLayout;

  /**
   * Parameters are matched by position: avatarImage and jumpArrow share a type, as do idText and
   * nameText.
   */
  protected FragmentUserInfoBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout rootLayout, ImageView avatarImage, ImageView jumpArrow, TextView idText,
      TextView nameText, LinearLayout userInfoLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rootLayout = rootLayout;
    this.avatarImage = avatarImage;
    this.jumpArrow = jumpArrow;
    this.idText = idText;
    this.nameText = nameText;
    this.userInfoLayout = userInfoLayout;
  }
}
