/*
 * Abstract base for the item_slide_card binding: holds the nine views as public final fields plus
 * the last Card set. Subclasses supply setCard, which stores the card and schedules the views to
 * be refreshed; getCard returns whatever was stored, null before the first call.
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
import com.heytap.lab.widget.ItemRelativeLayout;

/**
 * Views of one card of the slide list (item_slide_card) plus the bound Card.
 */
public abstract class ItemSlideCardBinding extends ViewDataBinding {
  @NonNull
  public final ItemRelativeLayout container;

  @NonNull
  public final RelativeLayout layoutContent;

  @NonNull
  public final ImageView backgroundImage;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final RelativeLayout contentLayout;

  @NonNull
  public final LinearLayout titleSummary;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView summary;

  @NonNull
  public final TextView status;

  protected ItemSlideCardBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ItemRelativeLayout container, RelativeLayout layoutContent, ImageView backgroundImage,
      ImageView icon, RelativeLayout contentLayout, LinearLayout titleSummary, TextView title,
      TextView summary, TextView status) {
    // The local field count goes to ViewDataBinding; the views are only stored here, unchecked, so
    // a subclass must cast each array slot to the matching parameter.
    super(_bindingComponent, _root, _localFieldCount);
    this.container = container;
    this.layoutContent = layoutContent;
    this.backgroundImage = backgroundImage;
    this.icon = icon;
    this.contentLayout = contentLayout;
    this.titleSummary = titleSummary;
    this.title = title;
    this.summary = summary;
    this.status = status;
  }

  public abstract void setCard(@Nullable Card card);

  @Nullable
  public Card getCard() {
    return card;
  }

  @Bindable
  protected Card card;
}
