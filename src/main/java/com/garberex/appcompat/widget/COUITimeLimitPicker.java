package com.garberex.appcompat.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garberex.appcompat.util.ViewUtil;

import coui.support.appcompat.R;

import java.util.Calendar;
import java.util.Locale;

public class COUITimeLimitPicker
  extends FrameLayout
{
  /**
   * A no-op listener installed during construction, so notifyTimeChanged has a target until a
   * caller supplies one.
   */
  private static final OnTimeChangedListener DUMMY_LISTENER = new OnTimeChangedListener()
  {
    @Override
    public void onTimeChanged(COUITimeLimitPicker paramAnonymousCOUITimeLimitPicker, int paramAnonymousInt1, int paramAnonymousInt2) {}
  };
  private final String[] amPmStrings;
  private final Button amPmButton;
  private final COUINumberPicker amPmPicker;
  private Calendar calendar;
  private final COUINumberPicker hourPicker;
  private final COUINumberPicker minutePicker;
  private OnTimeChangedListener onTimeChangedListener;
  private int selectedBackgroundRadius;
  private int selectedBackgroundHorizontalPadding;
  private boolean is24HourView;
  private boolean isPm;
  private Locale locale;
  private Context mContext;
  private TextView minuteText;
  private TextView hourText;
  private LinearLayout timePickers;
  private boolean mIsEnabled = true;
  int firstPickerIndex = -1;
  int lastPickerIndex = -1;
  
  public COUITimeLimitPicker(Context paramContext)
  {
    this(paramContext, null);
  }
  
  public COUITimeLimitPicker(Context paramContext, AttributeSet paramAttributeSet)
  {
    this(paramContext, paramAttributeSet, R.attr.couiTimePickerStyle);
  }
  
  public COUITimeLimitPicker(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
  {
    super(paramContext, paramAttributeSet, paramInt);
    ViewUtil.setForceDarkAllowed(this, false);
    setCurrentLocale(Locale.getDefault());
    ((LayoutInflater)paramContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.coui_time_limit_picker, this, true);
    minuteText = findViewById(R.id.coui_timepicker_minute_text);
    hourText = findViewById(R.id.coui_timepicker_hour_text);
    hourPicker = findViewById(R.id.hour);
    hourPicker.setOnValueChangedListener(new COUINumberPicker.OnValueChangeListener()
    {
      @Override
      public void onValueChange(COUINumberPicker paramAnonymousCOUINumberPicker, int paramAnonymousInt1, int paramAnonymousInt2)
      {
        COUITimeLimitPicker.this.notifyTimeChanged();
      }
    });
    hourPicker.setOnScrollingStopListener(new COUINumberPicker.OnScrollingStopListener()
    {
      @Override
      public void onScrollingStop()
      {
        // Sent once scrolling settles.
        COUITimeLimitPicker.this.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
      }
    });
    hourPicker.setUnitText(getResources().getString(R.string.coui_hour_abbreviation));
    minuteText.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
    hourText.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
    timePickers = findViewById(R.id.time_pickers);
    minutePicker = findViewById(R.id.minute);
    minutePicker.setTwoDigitFormatter();
    minutePicker.setMinValue(0);
    minutePicker.setMaxValue(59);
    minutePicker.setUnitText(getResources().getString(R.string.coui_minute_abbreviation));
    minutePicker.setOnLongPressUpdateInterval(100L);
    minutePicker.setOnValueChangedListener(new COUINumberPicker.OnValueChangeListener()
    {
      @Override
      public void onValueChange(COUINumberPicker paramAnonymousCOUINumberPicker, int paramAnonymousInt1, int paramAnonymousInt2)
      {
        COUITimeLimitPicker.this.notifyTimeChanged();
      }
    });
    minutePicker.setOnScrollingStopListener(new COUINumberPicker.OnScrollingStopListener()
    {
      @Override
      public void onScrollingStop()
      {
        COUITimeLimitPicker.this.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
      }
    });
    amPmStrings = getContext().getResources().getStringArray(R.array.coui_time_picker_ampm);
    View amPmView = findViewById(R.id.amPm);
    // The layout decides which AM/PM view exists. Exactly one of amPmPicker and amPmButton is
    // non-null from here on, and later code branches on that.
    if ((amPmView instanceof Button))
    {
      amPmPicker = null;
      amPmButton = ((Button)amPmView);
      amPmButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View paramAnonymousView)
        {
          paramAnonymousView.requestFocus();
          isPm = !isPm;
          COUITimeLimitPicker.this.updateAmPmView();
        }
      });
    }
    else
    {
      amPmButton = null;
      amPmPicker = ((COUINumberPicker)amPmView);
      amPmPicker.setMinValue(0);
      amPmPicker.setMaxValue(1);
      amPmPicker.setDisplayedValues(amPmStrings);
      amPmPicker.setOnValueChangedListener(new COUINumberPicker.OnValueChangeListener()
      {
        @Override
        public void onValueChange(COUINumberPicker paramAnonymousCOUINumberPicker, int paramAnonymousInt1, int paramAnonymousInt2)
        {
          paramAnonymousCOUINumberPicker.requestFocus();
          isPm = !isPm;
          COUITimeLimitPicker.this.updateAmPmView();
          COUITimeLimitPicker.this.notifyTimeChanged();
        }
      });
      amPmPicker.setOnScrollingStopListener(new COUINumberPicker.OnScrollingStopListener()
      {
        @Override
        public void onScrollingStop()
        {
          COUITimeLimitPicker.this.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
        }
      });
    }
    // Order matters: the hour range must be set before the first setCurrentHour, and a listener
    // must be in place before notifyTimeChanged runs.
    updateHourPickerRange();
    updateAmPmView();
    setOnTimeChangedListener(DUMMY_LISTENER);
    setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
    setCurrentMinute(calendar.get(Calendar.MINUTE));
    if (!isEnabled()) {
      setEnabled(false);
    }
    reorderAmPmPicker();
    // Talkback descriptions are set only if accessibility was enabled when the view was built.
    if (hourPicker.isAccessibilityEnabled())
    {
      String talkbackTip = paramContext.getResources().getString(R.string.picker_talkback_tip);
      hourPicker.setTalkbackDescription(paramContext.getString(R.string.coui_hour) + talkbackTip);
      minutePicker.setTalkbackDescription(paramContext.getString(R.string.coui_minute) + talkbackTip);
      if (amPmPicker != null) {
        amPmPicker.setTalkbackDescription(talkbackTip);
      }
    }
    selectedBackgroundRadius = paramContext.getResources().getDimensionPixelOffset(R.dimen.coui_selected_background_radius);
    selectedBackgroundHorizontalPadding = paramContext.getResources().getDimensionPixelOffset(R.dimen.coui_selected_background_horizontal_padding);
    setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
    mContext = paramContext;
  }
  
  private void reorderAmPmPicker()
  {
    // A best "hm" pattern starting with "a" means the locale puts the AM/PM marker before the
    // hour. Otherwise the picker is removed and re-added so it becomes the last child of its
    // parent. This applies only to the picker variant.
    if (!DateFormat.getBestDateTimePattern(Locale.getDefault(), "hm").startsWith("a"))
    {
      if (amPmPicker != null)
      {
        ViewGroup parent = (ViewGroup)amPmPicker.getParent();
        parent.removeView(amPmPicker);
        parent.addView(amPmPicker);
      }
    }
  }
  
  public void setTextVisibility(boolean paramBoolean)
  {
    if (paramBoolean)
    {
      minuteText.setVisibility(View.VISIBLE);
      hourText.setVisibility(View.VISIBLE);
    }
    else
    {
      minuteText.setVisibility(View.GONE);
      hourText.setVisibility(View.GONE);
    }
  }
  
  @Override
  public void setEnabled(boolean paramBoolean)
  {
    // Repeated calls with the current state do nothing, and the child views are not touched.
    if (mIsEnabled == paramBoolean) {
      return;
    }
    super.setEnabled(paramBoolean);
    minutePicker.setEnabled(paramBoolean);
    hourPicker.setEnabled(paramBoolean);
    if (amPmPicker != null) {
      amPmPicker.setEnabled(paramBoolean);
    } else {
      amPmButton.setEnabled(paramBoolean);
    }
    mIsEnabled = paramBoolean;
  }
  
  @Override
  public boolean isEnabled()
  {
    return mIsEnabled;
  }
  
  @Override
  protected void onConfigurationChanged(Configuration paramConfiguration)
  {
    super.onConfigurationChanged(paramConfiguration);
    setCurrentLocale(paramConfiguration.locale);
  }
  
  @Override
  protected void dispatchDraw(Canvas paramCanvas)
  {
    Paint localPaint = new Paint();
    localPaint.setColor(hourPicker.getBackgroundColor());
    float f1 = selectedBackgroundHorizontalPadding;
    // Draws a rounded band behind the children, 2 × radius tall and centred vertically, inset by
    // the padding on both sides. For example, height 300 and radius 20 give top 130 and bottom
    // 170. It is drawn before super so the pickers paint over it.
    float f2 = getHeight() / 2.0F - selectedBackgroundRadius;
    float f3 = getWidth() - selectedBackgroundHorizontalPadding;
    float f4 = getHeight() / 2.0F;
    int i = selectedBackgroundRadius;
    paramCanvas.drawRoundRect(f1, f2, f3, f4 + i, i, i, localPaint);
    super.dispatchDraw(paramCanvas);
  }
  
  /**
   * A new Calendar is created only when the locale actually changes. The calendar is read only for
   * the initial hour and minute.
   */
  private void setCurrentLocale(Locale paramLocale)
  {
    if (paramLocale.equals(locale)) {
      return;
    }
    locale = paramLocale;
    calendar = Calendar.getInstance(paramLocale);
  }
  
  @Override
  protected Parcelable onSaveInstanceState()
  {
    // The hour is stored as returned by getCurrentHour, so restoring it goes through the same
    // 12/24-hour conversion in setCurrentHour.
    return new SavedState(super.onSaveInstanceState(), getCurrentHour(), getCurrentMinute());
  }
  
  @Override
  protected void onRestoreInstanceState(Parcelable paramParcelable)
  {
    SavedState localSavedState = (SavedState)paramParcelable;
    super.onRestoreInstanceState(localSavedState.getSuperState());
    setCurrentHour(localSavedState.getHour());
    setCurrentMinute(localSavedState.getMinute());
  }
  
  @Override
  protected void onLayout(boolean paramBoolean, int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    super.onLayout(paramBoolean, paramInt1, paramInt2, paramInt3, paramInt4);
    paramInt2 = getWidth();
    int i = minutePicker.getWidth();
    int j = hourPicker.getWidth();
    int k = amPmPicker != null ? amPmPicker.getWidth() : amPmButton.getWidth();
    // Half of the width left over after the three pickers goes to each side. For example, width
    // 1000 with pickers 300, 300 and 200 gives 100 px of padding on each side.
    paramInt1 = (paramInt2 - i - j - k) / 2;
    for (paramInt2 = 0; paramInt2 < timePickers.getChildCount(); paramInt2++) {
      if (((timePickers.getChildAt(paramInt2) instanceof COUINumberPicker)) && (timePickers.getChildAt(paramInt2).getVisibility() == View.VISIBLE))
      {
        // firstPickerIndex is only taken while it is still -1, so it keeps its first value across
        // layouts; lastPickerIndex is rewritten on every pass.
        if (firstPickerIndex == -1) {
          firstPickerIndex = paramInt2;
        }
        lastPickerIndex = paramInt2;
      }
    }
    i = lastPickerIndex;
    j = firstPickerIndex;
    // In right-to-left locales the two indices are swapped, so "first" and "last" follow the
    // visual order.
    if (isRtlLocale())
    {
      firstPickerIndex = i;
      lastPickerIndex = j;
    }
    i = ((COUINumberPicker)timePickers.getChildAt(firstPickerIndex)).getNumberPickerPaddingLeft();
    j = ((COUINumberPicker)timePickers.getChildAt(lastPickerIndex)).getNumberPickerPaddingRight();
    // Padding is applied only while both outer paddings are still zero, so once set it is not
    // recomputed on later layouts.
    if ((i == 0) && (j == 0))
    {
      if ((timePickers.getChildAt(firstPickerIndex) instanceof COUINumberPicker)) {
        ((COUINumberPicker)timePickers.getChildAt(firstPickerIndex)).setNumberPickerPaddingLeft(paramInt1);
      }
      if ((timePickers.getChildAt(lastPickerIndex) instanceof COUINumberPicker)) {
        ((COUINumberPicker)timePickers.getChildAt(lastPickerIndex)).setNumberPickerPaddingRight(paramInt1);
      }
    }
  }
  
  public void setOnTimeChangedListener(OnTimeChangedListener paramOnTimeChangedListener)
  {
    onTimeChangedListener = paramOnTimeChangedListener;
  }
  
  public Integer getCurrentHour()
  {
    int i = hourPicker.getValue();
    if (is24HourView()) {
      return i;
    }
    if (isPm) {
      return i % 12;
    }
    return i % 12 + 12;
  }
  
  public void setCurrentHour(Integer paramInteger)
  {
    // A null hour is ignored.
    if ((paramInteger == null) || (paramInteger == getCurrentHour())) {
      return;
    }
    if (!is24HourView())
    {
      // Hours above 12 drop by 12 and 0 becomes 12, so the value fits the 1–12 range of the
      // 12-hour picker.
      if (paramInteger >= 12)
      {
        isPm = false;
        if (paramInteger > 12) {
          paramInteger = paramInteger - 12;
        }
      }
      else
      {
        isPm = true;
        if (paramInteger == 0) {
          paramInteger = 12;
        }
      }
      updateAmPmView();
    }
    // In 24-hour mode the value is passed through unchanged and must lie in 0–23.
    hourPicker.setValue(paramInteger);
    notifyTimeChanged();
  }
  
  public void setIs24HourView(Boolean paramBoolean)
  {
    if (is24HourView == paramBoolean) {
      return;
    }
    // Capture the hour before flipping the mode, because getCurrentHour reads the picker value
    // differently in 12- and 24-hour mode; the range is then updated before setCurrentHour so the
    // converted value fits the new bounds.
    int i = getCurrentHour();
    is24HourView = paramBoolean;
    updateHourPickerRange();
    setCurrentHour(i);
    updateAmPmView();
    hourPicker.requestLayout();
  }
  
  public boolean is24HourView()
  {
    return is24HourView;
  }
  
  public Integer getCurrentMinute()
  {
    return minutePicker.getValue();
  }
  
  public void setCurrentMinute(Integer paramInteger)
  {
    // The minute must not be null, and it must lie in 0–59.
    if (paramInteger.equals(getCurrentMinute())) {
      return;
    }
    minutePicker.setValue(paramInteger);
    notifyTimeChanged();
  }
  
  @Override
  public int getBaseline()
  {
    return hourPicker.getBaseline();
  }
  
  @Override
  public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent paramAccessibilityEvent)
  {
    // Returning true stops the children from adding their own text, so the event carries only the
    // combined time string built below.
    onPopulateAccessibilityEvent(paramAccessibilityEvent);
    return true;
  }
  
  @Override
  public void onPopulateAccessibilityEvent(AccessibilityEvent paramAccessibilityEvent)
  {
    super.onPopulateAccessibilityEvent(paramAccessibilityEvent);
    String str1;
    if (isPm) {
      str1 = amPmStrings[0];
    } else {
      str1 = amPmStrings[1];
    }
    if (is24HourView) {
      str1 = getCurrentHour().toString() + mContext.getString(R.string.coui_hour) + getCurrentMinute() + mContext.getString(R.string.coui_minute);
    } else {
      str1 = str1 + hourPicker.getValue() + mContext.getString(R.string.coui_hour) + getCurrentMinute() + mContext.getString(R.string.coui_minute);
    }
    paramAccessibilityEvent.getText().add(str1);
  }
  
  private void updateHourPickerRange()
  {
    if (is24HourView())
    {
      hourPicker.setMinValue(0);
      hourPicker.setMaxValue(23);
      hourPicker.setTwoDigitFormatter();
    }
    else
    {
      hourPicker.setMinValue(1);
      hourPicker.setMaxValue(12);
    }
    // Both wheels wrap, so scrolling past the last value continues from the first.
    hourPicker.setWrapSelectorWheel(true);
    minutePicker.setWrapSelectorWheel(true);
  }
  
  private void updateAmPmView()
  {
    if (is24HourView())
    {
      if (amPmPicker != null) {
        amPmPicker.setVisibility(View.GONE);
      } else {
        amPmButton.setVisibility(View.GONE);
      }
    }
    else
    {
      // The same index selects both the picker value and the button label in amPmStrings.
      int i = isPm ? 0 : 1;
      if (amPmPicker != null)
      {
        amPmPicker.setValue(i);
        amPmPicker.setVisibility(View.VISIBLE);
      }
      else
      {
        amPmButton.setText(amPmStrings[i]);
        amPmButton.setVisibility(View.VISIBLE);
      }
    }
  }
  
  public boolean isRtlLocale()
  {
    // This checks the default locale, not the view's own layout direction.
    if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
      return true;
    }
    return false;
  }
  
  private void notifyTimeChanged()
  {
    if (onTimeChangedListener != null) {
      onTimeChangedListener.onTimeChanged(this, getCurrentHour(), getCurrentMinute());
    }
  }
  
  public void setRowNumber(int paramInt)
  {
    // Non-positive row counts are ignored. The count is applied only when the AM/PM picker exists,
    // not with the button.
    if (paramInt <= 0) {
      return;
    }
    if ((hourPicker != null) && (minutePicker != null) && (amPmPicker != null))
    {
      hourPicker.setPickerRowNumber(paramInt);
      minutePicker.setPickerRowNumber(paramInt);
      amPmPicker.setPickerRowNumber(paramInt);
    }
  }
  
  public void setNormalTextColor(int paramInt)
  {
    if (hourPicker != null) {
      hourPicker.setNormalTextColor(paramInt);
    }
    if (minutePicker != null) {
      minutePicker.setNormalTextColor(paramInt);
    }
    if (amPmPicker != null) {
      amPmPicker.setNormalTextColor(paramInt);
    }
  }
  
  /**
   * Receives the hour as returned by getCurrentHour and the minute in 0–59.
   */
  public static abstract interface OnTimeChangedListener
  {
    public abstract void onTimeChanged(COUITimeLimitPicker paramCOUITimeLimitPicker, int paramInt1, int paramInt2);
  }
  
  private static class SavedState
    extends View.BaseSavedState
  {
    public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator()
    {
      @Override
      public COUITimeLimitPicker.SavedState createFromParcel(Parcel paramAnonymousParcel)
      {
        return new COUITimeLimitPicker.SavedState(paramAnonymousParcel);
      }
      
      @Override
      public COUITimeLimitPicker.SavedState[] newArray(int paramAnonymousInt)
      {
        return new COUITimeLimitPicker.SavedState[paramAnonymousInt];
      }
    };
    private final int savedHour;
    private final int savedMinute;
    
    private SavedState(Parcelable paramParcelable, int paramInt1, int paramInt2)
    {
      super(paramParcelable);
      savedHour = paramInt1;
      savedMinute = paramInt2;
    }
    
    private SavedState(Parcel paramParcel)
    {
      // Fields are read in the same order writeToParcel writes them; the two must stay in step.
      super(paramParcel);
      savedHour = paramParcel.readInt();
      savedMinute = paramParcel.readInt();
    }
    
    int getHour()
    {
      return savedHour;
    }
    
    int getMinute()
    {
      return savedMinute;
    }
    
    @Override
    public void writeToParcel(Parcel paramParcel, int paramInt)
    {
      super.writeToParcel(paramParcel, paramInt);
      paramParcel.writeInt(savedHour);
      paramParcel.writeInt(savedMinute);
    }
  }
}
