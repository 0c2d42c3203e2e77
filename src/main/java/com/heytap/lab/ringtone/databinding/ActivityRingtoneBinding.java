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
 * Holds every view of the ringtone activity layout that has an id, plus the root frame. All fields
 * are final, set once by the constructor and declared non-null.
 */
abstract public class ActivityRingtoneBinding extends ViewDataBinding {
  @NonNull
  public final LabButton btnGenerate;

  @NonNull
  public final View cardMask;

  /**
   * This scroll view and recordScroll, startRecordScroll and typeScroll share a type, so only
   * argument position tells them apart.
   */
  @NonNull
  public final HorizontalScrollView chooseScroll;

  @NonNull
  public final ContentView content;

  @NonNull
  public final View contentNav;

  @NonNull
  public final COUIDrawerLayout drawerRoot;

  @NonNull
  public final LinearLayout editChoose;

  @NonNull
  public final EditView editEdit;

  @NonNull
  public final SpeedView editSpeed;

  @NonNull
  public final VolumeView editVolume;

  @NonNull
  public final View generateNav;

  /**
   * This card is the view with the id ringtone_library.
   */
  @NonNull
  public final COUICardView libraryCard;

  @NonNull
  public final ImageView libraryDragView;

  @NonNull
  public final FrameLayout libraryFragment;

  @NonNull
  public final ImageView libraryModalViewBg;

  /**
   * The tab strip is the view with the id ringtone_library_tab_layout.
   */
  @NonNull
  public final COUITabLayout libraryTabLayout;

  /**
   * The pager is the view whose id is ringtone_library_viewPager_tab_layout, not the tab strip.
   */
  @NonNull
  public final ViewPager2 libraryViewPager;

  @NonNull
  public final ConstraintLayout llChoose;

  @NonNull
  public final ConstraintLayout llRecord;

  @NonNull
  public final LinearLayout nav;

  @NonNull
  public final View navLeft;

  @NonNull
  public final View navRight;

  @NonNull
  public final View navSeparator;

  @NonNull
  public final HorizontalScrollView recordScroll;

  @NonNull
  public final ConstraintLayout root;

  /**
   * Root of the layout. It has no entry in the id map and always arrives from slot 0.
   */
  @NonNull
  public final FrameLayout rootFrame;

  @NonNull
  public final HorizontalScrollView startRecordScroll;

  @NonNull
  public final TextView txtChoose;

  @NonNull
  public final TextView txtRecord;

  @NonNull
  public final TextView txtStartRecord;

  @NonNull
  public final TextView txtType;

  @NonNull
  public final HorizontalScrollView typeScroll;

  /**
   * Parameters follow alphabetical field order, not layout order, and the Impl passes its array
   * slots in exactly this order. Inserting or reordering one shifts every later cast.
   */
  protected ActivityRingtoneBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LabButton btnGenerate, View cardMask,
      HorizontalScrollView chooseScroll, ContentView content, View contentNav,
      COUIDrawerLayout drawerRoot, LinearLayout editChoose, EditView editEdit, SpeedView editSpeed,
      VolumeView editVolume, View generateNav, COUICardView libraryCard,
      ImageView libraryDragView, FrameLayout libraryFragment, ImageView libraryModalViewBg,
      COUITabLayout libraryTabLayout, ViewPager2 libraryViewPager, ConstraintLayout llChoose,
      ConstraintLayout llRecord, LinearLayout nav, View navLeft, View navRight, View navSeparator,
      HorizontalScrollView recordScroll, ConstraintLayout root,
      FrameLayout rootFrame,
      HorizontalScrollView startRecordScroll, TextView txtChoose, TextView txtRecord,
      TextView txtStartRecord, TextView txtType,
      HorizontalScrollView typeScroll) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnGenerate = btnGenerate;
    this.cardMask = cardMask;
    this.chooseScroll = chooseScroll;
    this.content = content;
    this.contentNav = contentNav;
    this.drawerRoot = drawerRoot;
    this.editChoose = editChoose;
    this.editEdit = editEdit;
    this.editSpeed = editSpeed;
    this.editVolume = editVolume;
    this.generateNav = generateNav;
    this.libraryCard = libraryCard;
    this.libraryDragView = libraryDragView;
    this.libraryFragment = libraryFragment;
    this.libraryModalViewBg = libraryModalViewBg;
    this.libraryTabLayout = libraryTabLayout;
    this.libraryViewPager = libraryViewPager;
    this.llChoose = llChoose;
    this.llRecord = llRecord;
    this.nav = nav;
    this.navLeft = navLeft;
    this.navRight = navRight;
    this.navSeparator = navSeparator;
    this.recordScroll = recordScroll;
    this.root = root;
    this.rootFrame = rootFrame;
    this.startRecordScroll = startRecordScroll;
    this.txtChoose = txtChoose;
    this.txtRecord = txtRecord;
    this.txtStartRecord = txtStartRecord;
    this.txtType = txtType;
    this.typeScroll = typeScroll;
  }
}
