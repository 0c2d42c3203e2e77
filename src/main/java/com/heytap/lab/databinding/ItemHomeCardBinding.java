/*
 * Holds typed references to the twenty-five views of one home card item and the Card bound to it.
 * A subclass finds the views and passes them to the constructor. The subclass also implements
 * setCard, while getCard reads the protected card field that the subclass can write.
 */
package com.heytap.lab.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.heytap.lab.data.db.entity.Card;
import com.heytap.lab.widget.FlowLayout;
import com.heytap.lab.widget.FullWithImageView;
import com.heytap.lab.widgets.PercentProgress;

/**
 * Views of one home card item plus the bound Card. The view parameters are matched by position
 * and repeat several types, so their order must be kept.
 */
public abstract class ItemHomeCardBinding extends ViewDataBinding {
  @NonNull
  public final FullWithImageView backgroundImage;

  @NonNull
  public final RelativeLayout containerLayout;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final RelativeLayout layoutContent;

  /**
   * topDivider, bottomDivider, share and more are typed only as View, so only View methods are
   * available without a cast.
   */
  @NonNull
  public final View topDivider;

  @NonNull
  public final View bottomDivider;

  @NonNull
  public final RelativeLayout footerLayout;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final ImageView arrowImage;

  @NonNull
  public final LinearLayout tagLayout;

  /**
   * PercentProgress comes from the widgets package, not the widget package that FlowLayout and
   * FullWithImageView come from.
   */
  @NonNull
  public final PercentProgress progressBar;

  @NonNull
  public final ImageView statusImage;

  /**
   * There are two FlowLayouts: tagFlowLayout here and statusContainer, which is last in the
   * constructor.
   */
  @NonNull
  public final FlowLayout tagFlowLayout;

  @NonNull
  public final TextView valueText;

  @NonNull
  public final TextView labelText;

  @NonNull
  public final LinearLayout titleSummary;

  @NonNull
  public final RelativeLayout cardview;

  @NonNull
  public final TextView description;

  @NonNull
  public final ImageView like;

  @NonNull
  public final View share;

  @NonNull
  public final View more;

  @NonNull
  public final LinearLayout layoutNextTitle;

  @NonNull
  public final LinearLayout layoutNextTitleBottom;

  @NonNull
  public final FlowLayout statusContainer;

  /**
   * For example, topDivider and bottomDivider are adjacent View parameters, and containerLayout,
   * layoutContent, footerLayout and cardview are all RelativeLayout, so swapping any such pair
   * still compiles.
   */
  protected ItemHomeCardBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FullWithImageView backgroundImage, RelativeLayout containerLayout, TextView titleText,
      TextView subtitleText, RelativeLayout layoutContent, View topDivider, View bottomDivider,
      RelativeLayout footerLayout, ImageView iconImage, ImageView arrowImage,
      LinearLayout tagLayout, PercentProgress progressBar, ImageView statusImage,
      FlowLayout tagFlowLayout, TextView valueText, TextView labelText,
      LinearLayout titleSummary, RelativeLayout cardview, TextView description, ImageView like,
      View share, View more, LinearLayout layoutNextTitle, LinearLayout layoutNextTitleBottom,
      FlowLayout statusContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backgroundImage = backgroundImage;
    this.containerLayout = containerLayout;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.layoutContent = layoutContent;
    this.topDivider = topDivider;
    this.bottomDivider = bottomDivider;
    this.footerLayout = footerLayout;
    this.iconImage = iconImage;
    this.arrowImage = arrowImage;
    this.tagLayout = tagLayout;
    this.progressBar = progressBar;
    this.statusImage = statusImage;
    this.tagFlowLayout = tagFlowLayout;
    this.valueText = valueText;
    this.labelText = labelText;
    this.titleSummary = titleSummary;
    this.cardview = cardview;
    this.description = description;
    this.like = like;
    this.share = share;
    this.more = more;
    this.layoutNextTitle = layoutNextTitle;
    this.layoutNextTitleBottom = layoutNextTitleBottom;
    this.statusContainer = statusContainer;
  }

  /**
   * Implemented by a subclass; the annotation allows null.
   */
  public abstract void setCard(@Nullable Card card);

  /**
   * Returns the card currently held in the field, or null if none has been stored.
   */
  @Nullable
  public Card getCard() {
    return card;
  }

  @Bindable
  protected Card card;
}
