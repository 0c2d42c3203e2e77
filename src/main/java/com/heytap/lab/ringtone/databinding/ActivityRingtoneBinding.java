/*
 * Declares the ringtone screen's views as public final fields, from the drawer and edit views to
 * the library card, its tab layout and its pager. ActivityRingtoneBindingImpl maps the layout into
 * a 32-slot array and hands each slot to the protected constructor. That constructor copies every
 * argument into the field of the same name. Parameters run in alphabetical order except rootFrame,
 * which sits between ringtoneRoot and ringtoneStartRecord, so callers must match positions rather
 * than slot numbers.
 */
package com.heytap.lab.ringtone.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;
import androidx.widget.COUIDrawerLayout;

import com.garberex.appcompat.widget.cardview.COUICardView;
import com.garberex.appcompat.widget.tablayout.COUITabLayout;
import com.heytap.lab.ringtone.view.ContentView;
import com.heytap.lab.ringtone.view.EditView;
import com.heytap.lab.ringtone.view.SpeedView;
import com.heytap.lab.ringtone.view.VolumeView;
import com.heytap.lab.widgets.LabButton;

/**
 * Holds every view of the ringtone activity layout that has an id, plus the ringtoneRoot frame. All fields
 * are final, set once by the constructor and declared non-null.
 */
abstract public class ActivityRingtoneBinding extends ViewDataBinding {
  /**
   * Filled from slot 24, the view with id ringtone_btn_generate.
   */
  @NonNull
  public final LabButton ringtoneBtnGenerate;

  /**
   * Typed only as View and filled from slot 23, so any view class under that id passes the cast.
   */
  @NonNull
  public final View ringtoneCardMask;

  /**
   * This scroll view and ringtoneRecord, ringtoneStartRecord and ringtoneType share a type, so only
   * argument position tells them apart.
   */
  @NonNull
  public final HorizontalScrollView ringtoneChoose;

  /**
   * The custom content view from slot 3.
   */
  @NonNull
  public final ContentView ringtoneContent;

  /**
   * A plain View from slot 11. ringtoneGenerateNav from slot 25 shares its type.
   */
  @NonNull
  public final View ringtoneContentNav;

  /**
   * Slot 1, the first entry in the Impl's id map.
   */
  @NonNull
  public final COUIDrawerLayout ringtoneDrawerRoot;

  /**
   * A LinearLayout from slot 12, the same type as ringtoneNav from slot 4.
   */
  @NonNull
  public final LinearLayout ringtoneEditChoose;

  /**
   * The edit, speed and volume views read slots 8, 9 and 10, in that order.
   */
  @NonNull
  public final EditView ringtoneEditEdit;

  @NonNull
  public final SpeedView ringtoneEditSpeed;

  @NonNull
  public final VolumeView ringtoneEditVolume;

  @NonNull
  public final View ringtoneGenerateNav;

  /**
   * The card reads slot 26. The drag view, fragment frame and modal background read slots 29, 28
   * and 27.
   */
  @NonNull
  public final COUICardView ringtoneLibrary;

  @NonNull
  public final ImageView ringtoneLibraryDragView;

  @NonNull
  public final FrameLayout ringtoneLibraryFragment;

  @NonNull
  public final ImageView ringtoneLibraryModalViewBg;

  /**
   * The tab layout reads slot 31 and the pager reads slot 30, the reverse of their declaration
   * order.
   */
  @NonNull
  public final COUITabLayout ringtoneLibraryTabLayout;

  @NonNull
  public final ViewPager2 ringtoneLibraryViewPagerTabLayout;

  /**
   * ringtoneLlChoose reads slot 13 and ringtoneLlRecord reads slot 18. Both are ConstraintLayouts,
   * like ringtoneRoot.
   */
  @NonNull
  public final ConstraintLayout ringtoneLlChoose;

  @NonNull
  public final ConstraintLayout ringtoneLlRecord;

  @NonNull
  public final LinearLayout ringtoneNav;

  /**
   * ringtoneNavLeft, ringtoneNavRight and ringtoneNavSeparator are plain Views from slots 5, 6 and
   * 7, so only position separates them.
   */
  @NonNull
  public final View ringtoneNavLeft;

  @NonNull
  public final View ringtoneNavRight;

  @NonNull
  public final View ringtoneNavSeparator;

  /**
   * The scroll views read slots 21 here, 19 for ringtoneStartRecord, 14 for ringtoneChoose and 16
   * for ringtoneType.
   */
  @NonNull
  public final HorizontalScrollView ringtoneRecord;

  /**
   * Slot 2, a view found by its id. The layout's root is rootFrame, not this one.
   */
  @NonNull
  public final ConstraintLayout ringtoneRoot;

  /**
   * Slot 0, the inflated root. The Impl fills it from the root's tag rather than from an id, then
   * clears that tag.
   */
  @NonNull
  public final FrameLayout rootFrame;

  @NonNull
  public final HorizontalScrollView ringtoneStartRecord;

  /**
   * The four TextViews read slots 15, 22, 20 and 17: choose, record, start record and type.
   */
  @NonNull
  public final TextView ringtoneTxtChoose;

  @NonNull
  public final TextView ringtoneTxtRecord;

  @NonNull
  public final TextView ringtoneTxtStartRecord;

  @NonNull
  public final TextView ringtoneTxtType;

  @NonNull
  public final HorizontalScrollView ringtoneType;

  /**
   * Takes 32 view parameters, one for each slot from 0 to 31. Each feeds exactly one field,
   * assigned below in the same order.
   */
  protected ActivityRingtoneBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LabButton ringtoneBtnGenerate, View ringtoneCardMask,
      HorizontalScrollView ringtoneChoose, ContentView ringtoneContent, View ringtoneContentNav,
      COUIDrawerLayout ringtoneDrawerRoot, LinearLayout ringtoneEditChoose, EditView ringtoneEditEdit, SpeedView ringtoneEditSpeed,
      VolumeView ringtoneEditVolume, View ringtoneGenerateNav, COUICardView ringtoneLibrary,
      ImageView ringtoneLibraryDragView, FrameLayout ringtoneLibraryFragment, ImageView ringtoneLibraryModalViewBg,
      COUITabLayout ringtoneLibraryTabLayout, ViewPager2 ringtoneLibraryViewPagerTabLayout, ConstraintLayout ringtoneLlChoose,
      ConstraintLayout ringtoneLlRecord, LinearLayout ringtoneNav, View ringtoneNavLeft, View ringtoneNavRight, View ringtoneNavSeparator,
      HorizontalScrollView ringtoneRecord, ConstraintLayout ringtoneRoot,
      FrameLayout rootFrame,
      HorizontalScrollView ringtoneStartRecord, TextView ringtoneTxtChoose, TextView ringtoneTxtRecord,
      TextView ringtoneTxtStartRecord, TextView ringtoneTxtType,
      HorizontalScrollView ringtoneType) {
    // _localFieldCount arrives as 0 from the Impl, since no observable fields are tracked.
    super(_bindingComponent, _root, _localFieldCount);
    this.ringtoneBtnGenerate = ringtoneBtnGenerate;
    this.ringtoneCardMask = ringtoneCardMask;
    this.ringtoneChoose = ringtoneChoose;
    this.ringtoneContent = ringtoneContent;
    this.ringtoneContentNav = ringtoneContentNav;
    this.ringtoneDrawerRoot = ringtoneDrawerRoot;
    this.ringtoneEditChoose = ringtoneEditChoose;
    this.ringtoneEditEdit = ringtoneEditEdit;
    this.ringtoneEditSpeed = ringtoneEditSpeed;
    this.ringtoneEditVolume = ringtoneEditVolume;
    this.ringtoneGenerateNav = ringtoneGenerateNav;
    this.ringtoneLibrary = ringtoneLibrary;
    this.ringtoneLibraryDragView = ringtoneLibraryDragView;
    this.ringtoneLibraryFragment = ringtoneLibraryFragment;
    this.ringtoneLibraryModalViewBg = ringtoneLibraryModalViewBg;
    this.ringtoneLibraryTabLayout = ringtoneLibraryTabLayout;
    this.ringtoneLibraryViewPagerTabLayout = ringtoneLibraryViewPagerTabLayout;
    this.ringtoneLlChoose = ringtoneLlChoose;
    this.ringtoneLlRecord = ringtoneLlRecord;
    this.ringtoneNav = ringtoneNav;
    this.ringtoneNavLeft = ringtoneNavLeft;
    this.ringtoneNavRight = ringtoneNavRight;
    this.ringtoneNavSeparator = ringtoneNavSeparator;
    this.ringtoneRecord = ringtoneRecord;
    this.ringtoneRoot = ringtoneRoot;
    this.rootFrame = rootFrame;
    this.ringtoneStartRecord = ringtoneStartRecord;
    this.ringtoneTxtChoose = ringtoneTxtChoose;
    this.ringtoneTxtRecord = ringtoneTxtRecord;
    this.ringtoneTxtStartRecord = ringtoneTxtStartRecord;
    this.ringtoneTxtType = ringtoneTxtType;
    this.ringtoneType = ringtoneType;
  }
}
